package hk.gov.solvalia.view.calview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar: a header with the month name and previous/next month buttons, a row of
 * weekday names and a grid of week rows. It marks today, the selected day and the holidays (and
 * Sundays) with the colours of its attributes.
 */
public class CalendarView extends LinearLayout 
{
	public interface OnDateChangeListener
	{
		/**
		 * Called when the user taps a day. editMode is true when the tap selects another day, and
		 * false when it taps the day already selected.
		 */
		void onDaySelected(Calendar calendar, boolean editMode);
	}
	
	/** Key format of the holiday map: yyyyMMdd in the default time zone. */
	public static final SimpleDateFormat DATE_KEY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
	
	private int mFirstDayOfWeek;
	private int mShownWeekCount;
	private boolean mScrollToTopOnDaySelected = false;
	
	private int mFocusedMonthDateColor;
	private int mUnfocusedMonthDateColor;
	private int mTodayDateColor;
	private int mTodayBackgroundColor;
	private int mSelectedDateColor;
	private int mSelectedDateBackgroundColor;
	private int mHighlightDateBackgroundColor;
	private int mWeekSeparatorLineColor;
	private int mPressedDateBackgroundColor;
	private int mDateTextSize;
	private int mDateTextPaddingLeft;
	private int mDateTextPaddingTop;
	private int mWeekDayTextAppearance;
	
	/** The selected day, at midnight. */
	private Calendar mSelectedDay;
	/** The first day of the month shown in the header. */
	private Calendar mMonth;
	/** The first day of the top week row. */
	private Calendar mFirstShownDay;
	private SparseArray<String> mHolidays;
	private OnDateChangeListener mListener;
	
	private SimpleDateFormat mMonthFormat;
	private TextView mMonthName;
	private LinearLayout mDayNames;
	private WeeksView mWeeks;
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView, 
				R.attr.calendarViewStyle, R.style.CalendarView);
		mFirstDayOfWeek = a.getInt(R.styleable.CalendarView_firstDayOfWeek, Calendar.SUNDAY);
		mShownWeekCount = a.getInt(R.styleable.CalendarView_shownWeekCount, 6);
		mFocusedMonthDateColor = a.getColor(R.styleable.CalendarView_focusedMonthDateColor, 0);
		mUnfocusedMonthDateColor = a.getColor(R.styleable.CalendarView_unfocusedMonthDateColor, 0);
		mTodayDateColor = a.getColor(R.styleable.CalendarView_todayDateColor, 0);
		mTodayBackgroundColor = a.getColor(R.styleable.CalendarView_todayBackgroundColor, 0);
		mSelectedDateColor = a.getColor(R.styleable.CalendarView_selectedDateColor, 0);
		mSelectedDateBackgroundColor = a.getColor(R.styleable.CalendarView_selectedDateBackgroundColor, 0);
		mHighlightDateBackgroundColor = a.getColor(R.styleable.CalendarView_highlightDateBackgroundColor, 0);
		mWeekSeparatorLineColor = a.getColor(R.styleable.CalendarView_weekSeparatorLineColor, 0);
		mDateTextSize = a.getDimensionPixelSize(R.styleable.CalendarView_dateTextSize, 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mDateTextPaddingLeft = a.getDimensionPixelSize(R.styleable.CalendarView_dateTextPaddingLeft, 0);
		mDateTextPaddingTop = a.getDimensionPixelSize(R.styleable.CalendarView_dateTextPaddingTop, 0);
		int monthTextAppearance = a.getResourceId(R.styleable.CalendarView_monthTextAppearance, 0);
		mWeekDayTextAppearance = a.getResourceId(R.styleable.CalendarView_weekDayTextAppearance, 0);
		a.recycle();
		mPressedDateBackgroundColor = getResources().getColor(R.color.calendar_date_pressed_bg);
		
		// The month header follows the language of the resources, not the device default.
		Locale locale = getResources().getConfiguration().locale;
		mMonthFormat = new SimpleDateFormat(getResources().getString(R.string.calendar_month), locale);
		
		LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);
		mMonthName = (TextView) findViewById(R.id.month_name);
		if (monthTextAppearance != 0) {
			mMonthName.setTextAppearance(context, monthTextAppearance);
		}
		mDayNames = (LinearLayout) findViewById(R.id.day_names);
		mWeeks = (WeeksView) findViewById(R.id.list);
		mWeeks.mOwner = this;
		
		findViewById(R.id.btn_prev_mth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		findViewById(R.id.btn_next_mth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		
		mSelectedDay = startOfDay(Calendar.getInstance());
		showMonthOf(mSelectedDay);
		setupDayNames();
	}
	
	public void setFirstDayOfWeek(int firstDayOfWeek) {
		mFirstDayOfWeek = firstDayOfWeek;
		setupDayNames();
		showMonthOf(mMonth);
	}
	
	/**
	 * The number of week rows sharing the height of the grid; a month that needs more weeks gets
	 * more rows.
	 */
	public void setShownWeekCount(int count) {
		mShownWeekCount = count;
		updateWeeks();
	}
	
	/** When true, a tapped day's week becomes the top row, and its month the shown month. */
	public void setScrollToTopOnDaySelected(boolean scrollToTop) {
		mScrollToTopOnDaySelected = scrollToTop;
	}
	
	/** Selects the day of the given time and shows its month, without calling the listener. */
	public void setDate(long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		mSelectedDay = startOfDay(c);
		showMonthOf(mSelectedDay);
	}
	
	/** Holiday names keyed by yyyyMMdd ints (see DATE_KEY_FORMAT). */
	public void setHolidays(SparseArray<String> holidays) {
		mHolidays = holidays;
		mWeeks.invalidate();
	}
	
	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mListener = listener;
	}
	
	private void moveMonth(int months) {
		Calendar c = (Calendar) mMonth.clone();
		c.add(Calendar.MONTH, months);
		showMonthOf(c);
	}
	
	private void showMonthOf(Calendar day) {
		mMonth = startOfDay(day);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mFirstShownDay = startOfWeek(mMonth);
		mMonthName.setText(mMonthFormat.format(mMonth.getTime()));
		updateWeeks();
	}
	
	private void updateWeeks() {
		mWeeks.requestLayout();
		mWeeks.invalidate();
	}
	
	private void setupDayNames() {
		String[] names = DateFormatSymbols.getInstance(getResources().getConfiguration().locale).getShortWeekdays();
		mDayNames.removeAllViews();
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(getContext());
			if (mWeekDayTextAppearance != 0) {
				name.setTextAppearance(getContext(), mWeekDayTextAppearance);
			}
			name.setGravity(Gravity.CENTER);
			// Calendar's days of week run from SUNDAY (1) to SATURDAY (7).
			name.setText(names[(mFirstDayOfWeek - 1 + i) % 7 + 1]);
			mDayNames.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
	
	/** Rows: the shown week count, or more when the month needs them. */
	private int getRowCount() {
		Calendar lastDay = (Calendar) mMonth.clone();
		lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH));
		int weeks = 0;
		Calendar c = (Calendar) mFirstShownDay.clone();
		while (!c.after(lastDay)) {
			weeks++;
			c.add(Calendar.DATE, 7);
		}
		return Math.max(mShownWeekCount, weeks);
	}
	
	private void onDayTapped(int index) {
		Calendar day = (Calendar) mFirstShownDay.clone();
		day.add(Calendar.DATE, index);
		boolean editMode = getDateKey(day) != getDateKey(mSelectedDay);
		mSelectedDay = day;
		if (mScrollToTopOnDaySelected) {
			showMonthOf(day);
			mFirstShownDay = startOfWeek(day);
			updateWeeks();
		} else {
			mWeeks.invalidate();
		}
		if (mListener != null) {
			mListener.onDaySelected((Calendar) day.clone(), editMode);
		}
	}
	
	private Calendar startOfWeek(Calendar day) {
		Calendar c = startOfDay(day);
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7));
		return c;
	}
	
	private static Calendar startOfDay(Calendar day) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
	
	/** The yyyyMMdd int of a day, the same as DATE_KEY_FORMAT gives for it. */
	private static int getDateKey(Calendar c) {
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * The grid of week rows (id list in calendar_view): seven day cells a row, the date number
	 * drawn at the cell's top left.
	 */
	public static class WeeksView extends View
	{
		private CalendarView mOwner;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/** The cell under the finger, or -1. */
		private int mPressedIndex = -1;
		
		public WeeksView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Without a given height each row gets room for about two lines of date text.
			int rowHeight = mOwner.mDateTextPaddingTop + mOwner.mDateTextSize * 3;
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 
					resolveSize(rowHeight * mOwner.getRowCount(), heightMeasureSpec));
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			CalendarView o = mOwner;
			int rows = o.getRowCount();
			float cellWidth = (float) getWidth() / 7;
			float rowHeight = (float) getHeight() / rows;
			int today = getDateKey(Calendar.getInstance());
			int selected = getDateKey(o.mSelectedDay);
			int month = o.mMonth.get(Calendar.MONTH);
			mPaint.setTextSize(o.mDateTextSize);
			float textTop = o.mDateTextPaddingTop - mPaint.ascent();
			
			Calendar day = (Calendar) o.mFirstShownDay.clone();
			for (int i = 0; i < rows * 7; i++) {
				float left = (i % 7) * cellWidth;
				float top = (i / 7) * rowHeight;
				int key = getDateKey(day);
				int background = 0;
				int textColor = day.get(Calendar.MONTH) == month ? o.mFocusedMonthDateColor : o.mUnfocusedMonthDateColor;
				if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || (o.mHolidays != null && o.mHolidays.get(key) != null)) {
					background = o.mHighlightDateBackgroundColor;
				}
				if (key == today) {
					background = o.mTodayBackgroundColor;
					textColor = o.mTodayDateColor;
				}
				if (key == selected) {
					background = o.mSelectedDateBackgroundColor;
					textColor = o.mSelectedDateColor;
				}
				if (i == mPressedIndex) {
					background = o.mPressedDateBackgroundColor;
				}
				if (background != 0) {
					mPaint.setColor(background);
					canvas.drawRect(left, top, left + cellWidth, top + rowHeight, mPaint);
				}
				mPaint.setColor(textColor);
				canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + o.mDateTextPaddingLeft, top + textTop, mPaint);
				day.add(Calendar.DATE, 1);
			}
			
			mPaint.setColor(o.mWeekSeparatorLineColor);
			for (int r = 1; r < rows; r++) {
				canvas.drawLine(0, r * rowHeight, getWidth(), r * rowHeight, mPaint);
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int index = getIndexAt(event.getX(), event.getY());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressedIndex = index;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Leaving the pressed cell cancels the tap.
				if (mPressedIndex != -1 && index != mPressedIndex) {
					mPressedIndex = -1;
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mPressedIndex != -1 && index == mPressedIndex) {
					mPressedIndex = -1;
					mOwner.onDayTapped(index);
				}
				mPressedIndex = -1;
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				mPressedIndex = -1;
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}
		
		private int getIndexAt(float x, float y) {
			int rows = mOwner.getRowCount();
			if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
				return -1;
			}
			int col = (int) (x * 7 / getWidth());
			int row = (int) (y * rows / getHeight());
			return row * 7 + col;
		}
	}
}
