package hk.gov.solvalia.view.calview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int calendarViewStyle = 2130968739;
        public static int dateTextAppearance = 2130968943;
        public static int dateTextPaddingLeft = 2130968944;
        public static int dateTextPaddingTop = 2130968945;
        public static int dateTextSize = 2130968946;
        public static int firstDayOfWeek = 2130969075;
        public static int focusedMonthDateColor = 2130969110;
        public static int highlightDateBackgroundColor = 2130969145;
        public static int maxDate = 2130969380;
        public static int minDate = 2130969392;
        public static int monthTextAppearance = 2130969404;
        public static int selectedDateBackgroundColor = 2130969558;
        public static int selectedDateColor = 2130969559;
        public static int selectedDateTextAppearance = 2130969560;
        public static int selectedDateVerticalBar = 2130969561;
        public static int selectedWeekBackgroundColor = 2130969562;
        public static int showWeekNumber = 2130969593;
        public static int shownWeekCount = 2130969594;
        public static int textAllCaps = 2130969703;
        public static int textAppearance = 2130969704;
        public static int textColor = 2130969742;
        public static int textColorHighlight = 2130969744;
        public static int textColorHint = 2130969745;
        public static int textColorLink = 2130969746;
        public static int textSize = 2130969758;
        public static int textStyle = 2130969760;
        public static int todayBackgroundColor = 2130969805;
        public static int todayDateColor = 2130969806;
        public static int typeface = 2130969843;
        public static int unfocusedMonthDateColor = 2130969852;
        public static int weekDayTextAppearance = 2130969873;
        public static int weekNumberColor = 2130969874;
        public static int weekSeparatorLineColor = 2130969875;

        private attr() {
        }
    }

    public static final class color {
        public static int calendar_date_pressed_bg = 2131099689;
        public static int image_btn_pressed_bg = 2131099766;

        private color() {
        }
    }

    public static final class drawable {
        public static int calendar_view_body_bg = 2131230878;
        public static int calendar_view_month_bg = 2131230879;
        public static int calendar_view_weeknum_bg = 2131230880;
        public static int day_picker_week_view_dayline_holo = 2131230901;
        public static int divider_horizontal = 2131230914;
        public static int ic_triangle_left = 2131231001;
        public static int ic_triangle_right = 2131231002;
        public static int image_btn_bg_selector = 2131231007;
        public static int image_btn_bg_selector_focused = 2131231008;
        public static int image_btn_bg_selector_pressed = 2131231009;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_next_mth = 2131296354;
        public static int btn_prev_mth = 2131296355;
        public static int day_names = 2131296422;
        public static int list = 2131296592;
        public static int monospace = 2131296644;
        public static int month_name = 2131296646;
        public static int normal = 2131296687;
        public static int sans = 2131296752;
        public static int serif = 2131296788;

        private id() {
        }
    }

    public static final class layout {
        public static int calendar_view = 2131492897;

        private layout() {
        }
    }

    public static final class string {
        public static int calendar_month = 2131820606;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886096;
        public static int CalendarView = 2131886374;
        public static int TextAppearance_Medium_CalendarViewMonthView = 2131886653;
        public static int TextAppearance_Medium_CalendarViewSelectedDayView = 2131886654;
        public static int TextAppearance_Medium_CalendarViewWeekDayView = 2131886655;
        public static int TextAppearance_Small_CalendarViewMonthView = 2131886658;
        public static int TextAppearance_Small_CalendarViewWeekDayView = 2131886659;

        private style() {
        }
    }

    public static final class styleable {
        public static int CalendarView_dateTextAppearance = 0;
        public static int CalendarView_dateTextPaddingLeft = 1;
        public static int CalendarView_dateTextPaddingTop = 2;
        public static int CalendarView_dateTextSize = 3;
        public static int CalendarView_firstDayOfWeek = 4;
        public static int CalendarView_focusedMonthDateColor = 5;
        public static int CalendarView_highlightDateBackgroundColor = 6;
        public static int CalendarView_maxDate = 7;
        public static int CalendarView_minDate = 8;
        public static int CalendarView_monthTextAppearance = 9;
        public static int CalendarView_selectedDateBackgroundColor = 10;
        public static int CalendarView_selectedDateColor = 11;
        public static int CalendarView_selectedDateTextAppearance = 12;
        public static int CalendarView_selectedDateVerticalBar = 13;
        public static int CalendarView_selectedWeekBackgroundColor = 14;
        public static int CalendarView_showWeekNumber = 15;
        public static int CalendarView_shownWeekCount = 16;
        public static int CalendarView_todayBackgroundColor = 17;
        public static int CalendarView_todayDateColor = 18;
        public static int CalendarView_unfocusedMonthDateColor = 19;
        public static int CalendarView_weekDayTextAppearance = 20;
        public static int CalendarView_weekNumberColor = 21;
        public static int CalendarView_weekSeparatorLineColor = 22;
        public static int TextAppearance_android_fontFamily = 10;
        public static int TextAppearance_android_shadowColor = 6;
        public static int TextAppearance_android_shadowDx = 7;
        public static int TextAppearance_android_shadowDy = 8;
        public static int TextAppearance_android_shadowRadius = 9;
        public static int TextAppearance_android_textColor = 3;
        public static int TextAppearance_android_textColorHint = 4;
        public static int TextAppearance_android_textColorLink = 5;
        public static int TextAppearance_android_textFontWeight = 11;
        public static int TextAppearance_android_textSize = 0;
        public static int TextAppearance_android_textStyle = 2;
        public static int TextAppearance_android_typeface = 1;
        public static int TextAppearance_fontFamily = 12;
        public static int TextAppearance_fontVariationSettings = 13;
        public static int TextAppearance_textAllCaps = 14;
        public static int TextAppearance_textColor = 15;
        public static int TextAppearance_textColorHighlight = 16;
        public static int TextAppearance_textColorHint = 17;
        public static int TextAppearance_textColorLink = 18;
        public static int TextAppearance_textLocale = 19;
        public static int TextAppearance_textSize = 20;
        public static int TextAppearance_textStyle = 21;
        public static int TextAppearance_typeface = 22;
        public static int[] CalendarView = {R.attr.dateTextAppearance, R.attr.dateTextPaddingLeft, R.attr.dateTextPaddingTop, R.attr.dateTextSize, R.attr.firstDayOfWeek, R.attr.focusedMonthDateColor, R.attr.highlightDateBackgroundColor, R.attr.maxDate, R.attr.minDate, R.attr.monthTextAppearance, R.attr.selectedDateBackgroundColor, R.attr.selectedDateColor, R.attr.selectedDateTextAppearance, R.attr.selectedDateVerticalBar, R.attr.selectedWeekBackgroundColor, R.attr.showWeekNumber, R.attr.shownWeekCount, R.attr.todayBackgroundColor, R.attr.todayDateColor, R.attr.unfocusedMonthDateColor, R.attr.weekDayTextAppearance, R.attr.weekNumberColor, R.attr.weekSeparatorLineColor};
        public static int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969112, 2130969121, R.attr.textAllCaps, R.attr.textColor, R.attr.textColorHighlight, R.attr.textColorHint, R.attr.textColorLink, 2130969757, R.attr.textSize, R.attr.textStyle, R.attr.typeface};

        private styleable() {
        }
    }
}
