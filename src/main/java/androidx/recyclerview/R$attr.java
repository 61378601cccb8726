/*
 * Exposes one generated integer attribute resource id constant for the RecyclerView package.
 */
package androidx.recyclerview;

public abstract class R$attr
{

	public static int recyclerViewStyle = 0x7f0403bb;
}
