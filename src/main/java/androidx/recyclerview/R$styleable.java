/*
 * Holds integer index constants and integer arrays of attribute resource ids, used together when
 * reading styled attributes. Each RecyclerView_* index selects a position in the RecyclerView
 * array, while the other arrays have no index constants here.
 */
package androidx.recyclerview;

public abstract class R$styleable
{

	/**
	 * The twelve indexes cover 0 to 11 but are not declared in order; for example
	 * RecyclerView_android_orientation is 0, so it reads the array's first entry.
	 */
	public static int RecyclerView_android_clipToPadding = 1;
	public static int RecyclerView_android_descendantFocusability = 2;
	public static int RecyclerView_android_orientation = 0;
	public static int RecyclerView_fastScrollEnabled = 3;
	public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
	public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
	public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
	public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
	public static int RecyclerView_layoutManager = 8;
	public static int RecyclerView_reverseLayout = 9;
	public static int RecyclerView_spanCount = 10;
	public static int RecyclerView_stackFromEnd = 11;
	public static int[] ColorStateListItem = { 0x010101A5, 0x0101031F, 0x01010647, 0x7f040033, 0x7f040282 };
	public static int[] FontFamily = { 0x7f040219, 0x7f04021A, 0x7f04021B, 0x7f04021C, 0x7f04021D, 0x7f04021E, 0x7f04021F };
	public static int[] FontFamilyFont = {
	    0x01010532, 0x01010533, 0x0101053F, 0x0101056f, 0x01010570, 0x7f040217, 0x7f040220,
	    0x7f040221, 0x7f040222, 0x7f0404F2
	};
	public static int[] GradientColor =
	{ 0x0101019D, 0x0101019E, 0x010101A1, 0x010101A2, 0x010101A3, 0x010101A4, 0x01010201, 0x0101020B, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
	public static int[] GradientColorItem = { 0x010101A5, 0x01010514 };
	/**
	 * Reordering the entries of this array would make the RecyclerView_* indexes above select
	 * different entries.
	 */
	public static int[] RecyclerView = {
	    0x010100C4, 0x010100EB, 0x010100F1, 0x7f0401EB, 0x7f0401EC, 0x7f0401ED, 0x7f0401EE,
	    0x7f0401EF, 0x7f040290, 0x7f0403C1, 0x7f04040B, 0x7f040415
	};
}
