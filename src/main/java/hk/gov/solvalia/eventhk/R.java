package hk.gov.solvalia.eventhk;

public final class R {
    private R() {}

    public static final class anim {
        public static int fade_in=0x7f01001c;
        public static int fade_out=0x7f01001d;
        public static int google_now=0x7f01001f;
        public static int list_layout_controller=0x7f010024;
        public static int list_layout_controller_nothing=0x7f010025;
        public static int nothing=0x7f010031;
        public static int nothing_with_duration=0x7f010032;
        public static int translate_down_in=0x7f010033;
        public static int translate_down_out=0x7f010034;
        public static int translate_top=0x7f010035;
        public static int translate_up_in=0x7f010036;
        public static int translate_up_out=0x7f010037;

        private anim() {}
    }
    public static final class array {
        public static int addFavouriteMenuItems=0x7f030000;
        public static int hot_venues=0x7f030001;
        public static int locationBubbleMenuItems=0x7f030002;
        public static int mainSlideMenuBottomItems=0x7f030003;
        public static int mainSlideMenuItems=0x7f030004;
        public static int searchSlideMenuItems=0x7f030005;
        public static int set_reminder_menu_items=0x7f030006;
        public static int settings_font_size_list=0x7f030007;
        public static int settings_font_size_values=0x7f030008;
        public static int settings_lang_list=0x7f030009;
        public static int settings_lang_values=0x7f03000a;
        public static int viewSlideMenuItems=0x7f03000b;

        private array() {}
    }
    public static final class attr {
        public static int currentColor=0x7f040161;
        public static int dividerColor=0x7f04018c;
        public static int dividerDrawable=0x7f04018d;
        public static int dividerMarginBottom=0x7f040191;
        public static int dividerMarginTop=0x7f040192;
        public static int gap=0x7f040228;
        public static int icon=0x7f040243;
        public static int otherColor=0x7f040379;
        public static int radius=0x7f0403b6;

        private attr() {}
    }
    public static final class bool {
        public static int tablet_layout=0x7f050004;

        private bool() {}
    }
    public static final class color {
        public static int default_circle_indicator_current_color=0x7f06003b;
        public static int default_circle_indicator_other_color=0x7f06003c;
        public static int details_bg=0x7f060063;
        public static int dialog_button_divider=0x7f060064;
        public static int dialog_title=0x7f060065;
        public static int event_details_header=0x7f06006c;
        public static int event_details_text=0x7f06006d;
        public static int event_list_desc=0x7f06006e;
        public static int event_list_others=0x7f06006f;
        public static int event_list_title=0x7f060070;
        public static int list_bg=0x7f060077;
        public static int list_hidden_bg=0x7f060078;
        public static int list_hidden_text=0x7f060079;
        public static int list_item_border=0x7f06007a;
        public static int list_item_default_bg=0x7f06007b;
        public static int list_overscroll=0x7f06007c;
        public static int overview_highlights_title=0x7f06030e;
        public static int pressed_eventhk=0x7f060310;
        public static int settings_bg=0x7f06031f;
        public static int toast_bg=0x7f060326;
        public static int toast_text=0x7f060327;

        private color() {}
    }
    public static final class dimen {
        public static int default_circle_indicator_gap=0x7f07005f;
        public static int default_circle_indicator_radius=0x7f070060;
        public static int shadow_width=0x7f070329;
        public static int slide_menu_width=0x7f07032a;

        private dimen() {}
    }
    public static final class drawable {
        public static int ab_bg_black=0x7f080028;
        public static int ab_bottom_solid_eventhk=0x7f080029;
        public static int ab_solid_eventhk=0x7f08002a;
        public static int ab_solid_grey=0x7f08002b;
        public static int ab_solid_white=0x7f08002c;
        public static int ab_stacked_solid_eventhk=0x7f08002d;
        public static int ab_transparent_eventhk=0x7f08002e;
        public static int action_bar_general_bg=0x7f08007e;
        public static int bg_striped=0x7f080081;
        public static int bg_striped_1=0x7f080082;
        public static int bg_striped_img=0x7f080083;
        public static int bg_striped_split=0x7f080084;
        public static int bg_striped_split_img=0x7f080085;
        public static int bg_tile=0x7f080086;
        public static int bg_tile_repeat=0x7f080087;
        public static int bg_tile_repeat_lightgray=0x7f080088;
        public static int btn_cab_done_default_eventhk=0x7f080089;
        public static int btn_cab_done_eventhk=0x7f08008a;
        public static int btn_cab_done_focused_eventhk=0x7f08008b;
        public static int btn_cab_done_pressed_eventhk=0x7f08008c;
        public static int btn_calendar=0x7f08008d;
        public static int cab_background_bottom_eventhk=0x7f080096;
        public static int cab_background_top_eventhk=0x7f080097;
        public static int calendar_date_holiday_bg=0x7f080098;
        public static int calendar_date_holiday_bg_pressed=0x7f080099;
        public static int calendar_date_holiday_bg_selector=0x7f08009a;
        public static int calendar_date_normal_bg=0x7f08009b;
        public static int calendar_date_normal_bg_pressed=0x7f08009c;
        public static int calendar_date_normal_bg_selector=0x7f08009d;
        public static int category_place_holder=0x7f0800a1;
        public static int details_ab_bg_white=0x7f0800bc;
        public static int dialog_button_bg=0x7f0800bd;
        public static int dialog_button_selected_bg=0x7f0800be;
        public static int dialog_button_unselected_bg=0x7f0800bf;
        public static int dialog_title=0x7f0800c0;
        public static int divider=0x7f0800c1;
        public static int empty_coverflow=0x7f0800c3;
        public static int event_details_card_bg=0x7f0800c4;
        public static int event_details_images_bg=0x7f0800c5;
        public static int event_details_top_border=0x7f0800c6;
        public static int event_list_checked_selector=0x7f0800c7;
        public static int event_list_checked_selector_checked=0x7f0800c8;
        public static int event_list_item_bg=0x7f0800c9;
        public static int event_list_selector=0x7f0800ca;
        public static int event_list_selector_focused=0x7f0800cb;
        public static int event_list_selector_pressed=0x7f0800cc;
        public static int header_bg=0x7f0800cf;
        public static int header_logo=0x7f0800d0;
        public static int highlight_name_bg=0x7f0800d1;
        public static int highlights_default=0x7f0800d2;
        public static int home_as_up=0x7f0800d3;
        public static int ic_action_bar_menu=0x7f0800d4;
        public static int ic_action_search=0x7f0800d5;
        public static int ic_add_favourite=0x7f0800d6;
        public static int ic_add_to_calendar=0x7f0800d7;
        public static int ic_calendar=0x7f0800da;
        public static int ic_calendar_light=0x7f0800db;
        public static int ic_cancel=0x7f0800e2;
        public static int ic_cancelled=0x7f0800e3;
        public static int ic_category=0x7f0800e4;
        public static int ic_close_white=0x7f0800e7;
        public static int ic_datetime=0x7f0800e8;
        public static int ic_drag=0x7f0800e9;
        public static int ic_ended=0x7f0800ea;
        public static int ic_enrol=0x7f0800eb;
        public static int ic_favourite=0x7f0800ec;
        public static int ic_filter=0x7f0800ed;
        public static int ic_help=0x7f0800ee;
        public static int ic_home=0x7f0800ef;
        public static int ic_import_holidays=0x7f0800f0;
        public static int ic_keepmeupdate=0x7f0800f1;
        public static int ic_keyword=0x7f0800f3;
        public static int ic_launcher=0x7f0800f4;
        public static int ic_launcher_uat=0x7f0800f5;
        public static int ic_list=0x7f0800f6;
        public static int ic_location=0x7f0800f7;
        public static int ic_mappin=0x7f0800fb;
        public static int ic_navigate_top=0x7f080100;
        public static int ic_price=0x7f080101;
        public static int ic_refresh=0x7f080102;
        public static int ic_remove_favourite=0x7f080103;
        public static int ic_search=0x7f080104;
        public static int ic_search_action=0x7f080105;
        public static int ic_setting=0x7f080107;
        public static int ic_settings_about=0x7f080108;
        public static int ic_settings_copyright=0x7f080109;
        public static int ic_settings_disclaimer=0x7f08010a;
        public static int ic_settings_fontsize=0x7f08010b;
        public static int ic_settings_lang=0x7f08010c;
        public static int ic_settings_notes=0x7f08010d;
        public static int ic_settings_privacy=0x7f08010e;
        public static int ic_settings_version=0x7f08010f;
        public static int ic_share=0x7f080110;
        public static int ic_shortcut_keepmeupdate=0x7f080111;
        public static int ic_shortcut_keyword=0x7f080112;
        public static int ic_shortcut_today_special=0x7f080113;
        public static int ic_shortcut_venue=0x7f080114;
        public static int ic_show_map=0x7f080115;
        public static int ic_stat_alarm=0x7f080116;
        public static int ic_stat_error=0x7f080117;
        public static int ic_today_special=0x7f080118;
        public static int ic_updated=0x7f08011b;
        public static int ic_venue=0x7f08011c;
        public static int ic_voice=0x7f08011d;
        public static int ic_website=0x7f08011e;
        public static int image_download=0x7f080122;
        public static int image_download_light=0x7f080123;
        public static int image_failed=0x7f080124;
        public static int image_failed_light=0x7f080125;
        public static int image_shadow=0x7f080126;
        public static int list_focused_eventhk=0x7f080128;
        public static int list_item_checked_bg=0x7f080129;
        public static int list_selector=0x7f08012a;
        public static int list_selector_normal=0x7f08012b;
        public static int location_bubble=0x7f08012c;
        public static int location_list_selector=0x7f08012d;
        public static int location_list_selector_focused=0x7f08012e;
        public static int location_list_selector_pressed=0x7f08012f;
        public static int location_name_bg=0x7f080130;
        public static int location_place_holder=0x7f080131;
        public static int menu_dropdown_panel_eventhk=0x7f080147;
        public static int overview_shortcut_bg_pressed=0x7f08017b;
        public static int overview_shortcut_bg_selector=0x7f08017c;
        public static int overview_shortcut_icon_bg=0x7f08017d;
        public static int overview_shortcut_icon_bg_pressed=0x7f08017e;
        public static int overview_shortcut_icon_bg_selector=0x7f08017f;
        public static int overview_shortcut_text_bg=0x7f080180;
        public static int panel_bg_holo_light=0x7f080181;
        public static int pressed_background_eventhk=0x7f080183;
        public static int progress_bg_eventhk=0x7f080184;
        public static int progress_horizontal_eventhk=0x7f080185;
        public static int progress_primary_eventhk=0x7f080186;
        public static int progress_secondary_eventhk=0x7f080187;
        public static int search_criteria_bg_selector=0x7f080188;
        public static int search_criteria_bg_selector_normal=0x7f080189;
        public static int search_criteria_bg_selector_pressed=0x7f08018a;
        public static int section_header=0x7f08018b;
        public static int selectable_background_eventhk=0x7f08018c;
        public static int settings_header_bg_selector=0x7f08018d;
        public static int settings_list_selector=0x7f08018e;
        public static int settings_list_selector_focused=0x7f08018f;
        public static int settings_list_selector_pressed=0x7f080190;
        public static int shadow=0x7f080191;
        public static int shadow_horizontal_left=0x7f080192;
        public static int shadow_vertical_down=0x7f080193;
        public static int shadow_vertical_up=0x7f080194;
        public static int slide_menu_bg=0x7f080195;
        public static int slide_menu_header_bg=0x7f080196;
        public static int slidemenu_bg_selector=0x7f080197;
        public static int slidemenu_selector=0x7f080198;
        public static int slidemenu_selector_checked=0x7f080199;
        public static int slidemenu_selector_normal=0x7f08019a;
        public static int slidemenu_selector_pressed=0x7f08019b;
        public static int spinner_ab_default_eventhk=0x7f08019c;
        public static int spinner_ab_disabled_eventhk=0x7f08019d;
        public static int spinner_ab_focused_eventhk=0x7f08019e;
        public static int spinner_ab_pressed_eventhk=0x7f08019f;
        public static int spinner_background_ab_eventhk=0x7f0801a0;
        public static int splash=0x7f0801a1;
        public static int splash_govhk=0x7f0801a2;
        public static int tab_divider=0x7f0801a3;
        public static int tab_general=0x7f0801a4;
        public static int tab_indicator_ab_eventhk=0x7f0801a5;
        public static int tab_selected_eventhk=0x7f0801a6;
        public static int tab_selected_focused_eventhk=0x7f0801a7;
        public static int tab_selected_focused_general=0x7f0801a8;
        public static int tab_selected_focused_holo=0x7f0801a9;
        public static int tab_selected_general=0x7f0801aa;
        public static int tab_selected_holo=0x7f0801ab;
        public static int tab_selected_pressed_eventhk=0x7f0801ac;
        public static int tab_selected_pressed_focused_holo=0x7f0801ad;
        public static int tab_selected_pressed_general=0x7f0801ae;
        public static int tab_selected_pressed_holo=0x7f0801af;
        public static int tab_unselected_focused_eventhk=0x7f0801b0;
        public static int tab_unselected_focused_general=0x7f0801b1;
        public static int tab_unselected_focused_holo=0x7f0801b2;
        public static int tab_unselected_general=0x7f0801b3;
        public static int tab_unselected_holo=0x7f0801b4;
        public static int tab_unselected_pressed_eventhk=0x7f0801b5;
        public static int tab_unselected_pressed_focused_holo=0x7f0801b6;
        public static int tab_unselected_pressed_general=0x7f0801b7;
        public static int tab_unselected_pressed_holo=0x7f0801b8;

        private drawable() {}
    }
    public static final class id {
        public static int activation_req_code=0x7f090043;
        public static int activity_details_menu_refresh=0x7f090045;
        public static int alertTitle=0x7f090049;
        public static int btn_activate=0x7f09005f;
        public static int btn_clear_filter=0x7f090060;
        public static int btn_hide_list=0x7f090061;
        public static int button1=0x7f090064;
        public static int button2=0x7f090065;
        public static int button3=0x7f090066;
        public static int buttonPanel=0x7f090067;
        public static int calendar_container=0x7f090068;
        public static int calendar_events_calendar=0x7f090069;
        public static int calendar_events_date=0x7f09006a;
        public static int calendar_events_date_container=0x7f09006b;
        public static int calendar_events_drag=0x7f09006c;
        public static int calendar_events_events=0x7f09006d;
        public static int calendar_events_events_container=0x7f09006e;
        public static int calendar_events_holiday=0x7f09006f;
        public static int calendar_events_top_padding=0x7f090070;
        public static int calendar_progress=0x7f090071;
        public static int calendars_spinner=0x7f090072;
        public static int categories_empty=0x7f090075;
        public static int categories_grid=0x7f090076;
        public static int categories_progress=0x7f090077;
        public static int category_container=0x7f090078;
        public static int category_image=0x7f090079;
        public static int category_list_container=0x7f09007a;
        public static int category_list_empty=0x7f09007b;
        public static int category_list_pager=0x7f09007c;
        public static int category_list_progress=0x7f09007d;
        public static int category_list_scrolling_tabs=0x7f09007e;
        public static int category_list_top_padding=0x7f09007f;
        public static int category_text=0x7f090080;
        public static int checkbox_anydate=0x7f090089;
        public static int contentPanel=0x7f090096;
        public static int coverflow_empty=0x7f09009b;
        public static int coverflow_pager=0x7f09009c;
        public static int coverflow_progress=0x7f09009d;
        public static int coverflow_title=0x7f09009e;
        public static int customPanel=0x7f0900a1;
        public static int date_picker=0x7f0900a4;
        public static int details_container=0x7f0900b1;
        public static int details_detect_2pane=0x7f0900b2;
        public static int details_fragment_container=0x7f0900b3;
        public static int edit_passcode=0x7f0900c5;
        public static int emptyimageView=0x7f0900ca;
        public static int event_calendar_row_title=0x7f0900d1;
        public static int event_details_add_calendar=0x7f0900d2;
        public static int event_details_contact_header=0x7f0900d3;
        public static int event_details_content_container=0x7f0900d4;
        public static int event_details_details=0x7f0900d5;
        public static int event_details_details_header=0x7f0900d6;
        public static int event_details_details_text=0x7f0900d7;
        public static int event_details_email_text=0x7f0900d8;
        public static int event_details_empty=0x7f0900d9;
        public static int event_details_enrolment_header=0x7f0900da;
        public static int event_details_enrolment_text=0x7f0900db;
        public static int event_details_fax_text=0x7f0900dc;
        public static int event_details_images=0x7f0900dd;
        public static int event_details_images_container=0x7f0900de;
        public static int event_details_images_progress=0x7f0900df;
        public static int event_details_indicator=0x7f0900e0;
        public static int event_details_location=0x7f0900e1;
        public static int event_details_location_container=0x7f0900e2;
        public static int event_details_location_icon=0x7f0900e3;
        public static int event_details_organizer_header=0x7f0900e4;
        public static int event_details_organizer_text=0x7f0900e5;
        public static int event_details_pager=0x7f0900e6;
        public static int event_details_price=0x7f0900e7;
        public static int event_details_price_container=0x7f0900e8;
        public static int event_details_price_icon=0x7f0900e9;
        public static int event_details_progressContainer=0x7f0900ea;
        public static int event_details_remark_header=0x7f0900eb;
        public static int event_details_remark_text=0x7f0900ec;
        public static int event_details_show_map=0x7f0900ed;
        public static int event_details_show_website=0x7f0900ee;
        public static int event_details_src_header=0x7f0900ef;
        public static int event_details_src_logo=0x7f0900f0;
        public static int event_details_src_name=0x7f0900f1;
        public static int event_details_tel_text=0x7f0900f2;
        public static int event_details_time=0x7f0900f3;
        public static int event_details_time_icon=0x7f0900f4;
        public static int event_details_title=0x7f0900f5;
        public static int event_details_title_container=0x7f0900f6;
        public static int event_details_updated=0x7f0900f7;
        public static int event_list_calendar=0x7f0900f8;
        public static int event_list_calendar_date=0x7f0900f9;
        public static int event_list_calendar_list=0x7f0900fa;
        public static int event_list_calendar_view=0x7f0900fb;
        public static int event_list_empty=0x7f0900fc;
        public static int event_list_list=0x7f0900fd;
        public static int event_list_progress=0x7f0900fe;
        public static int event_row_content=0x7f0900ff;
        public static int event_row_favourite=0x7f090100;
        public static int event_row_image=0x7f090101;
        public static int event_row_location=0x7f090102;
        public static int event_row_text_content=0x7f090103;
        public static int event_row_time=0x7f090104;
        public static int event_row_title=0x7f090105;
        public static int event_row_title_fav=0x7f090106;
        public static int event_row_updated=0x7f090107;
        public static int favourite_events_events=0x7f09010c;
        public static int favourite_events_top_padding=0x7f09010d;
        public static int filter_end_date=0x7f090112;
        public static int filter_end_date_calendar=0x7f090113;
        public static int filter_start_date=0x7f090114;
        public static int filter_start_date_calendar=0x7f090115;
        public static int fragment_container=0x7f090120;
        public static int fragment_container_area=0x7f090121;
        public static int fragment_container_shadow=0x7f090122;
        public static int icon=0x7f090134;
        public static int iconpref=0x7f090138;
        public static int image_gallary_pager=0x7f09013d;
        public static int import_holidays_desc=0x7f09013e;
        public static int location_events_events=0x7f090154;
        public static int location_events_top_padding=0x7f090155;
        public static int location_img=0x7f090156;
        public static int location_list_container=0x7f090157;
        public static int location_list_empty=0x7f090158;
        public static int location_list_pager=0x7f090159;
        public static int location_list_progress=0x7f09015a;
        public static int location_list_scrolling_tabs=0x7f09015b;
        public static int location_list_top_padding=0x7f09015c;
        public static int main_container=0x7f09015f;
        public static int menu_add_favourite=0x7f09017a;
        public static int menu_filter=0x7f09017b;
        public static int menu_overview_refresh=0x7f09017c;
        public static int menu_refresh=0x7f09017d;
        public static int menu_remove_favourite=0x7f09017e;
        public static int menu_search=0x7f09017f;
        public static int menu_share=0x7f090180;
        public static int message=0x7f090181;
        public static int overview_highlights=0x7f0901c5;
        public static int overview_highlights_indicator=0x7f0901c6;
        public static int overview_highlights_title=0x7f0901c7;
        public static int overview_my_favourites=0x7f0901c8;
        public static int overview_search=0x7f0901c9;
        public static int overview_shortcuts=0x7f0901ca;
        public static int overview_today_special=0x7f0901cb;
        public static int overview_top_padding=0x7f0901cc;
        public static int overview_venues=0x7f0901cd;
        public static int parentPanel=0x7f0901d1;
        public static int region_text=0x7f0901e6;
        public static int search_close_btn=0x7f0901ff;
        public static int search_events_criteria=0x7f090201;
        public static int search_events_criteria_text=0x7f090202;
        public static int search_events_events=0x7f090203;
        public static int search_events_hint=0x7f090204;
        public static int search_hint_container=0x7f090206;
        public static int search_src_text=0x7f090209;
        public static int search_text_container=0x7f09020a;
        public static int search_voice_btn=0x7f09020b;
        public static int search_voice_btn_container=0x7f09020c;
        public static int selection_items=0x7f090212;
        public static int settings_container=0x7f090215;
        public static int slide_menu=0x7f09021d;
        public static int slide_menu_item_icon=0x7f09021e;
        public static int slide_menu_item_title=0x7f09021f;
        public static int slide_menu_top_padding=0x7f090220;
        public static int splash=0x7f09022c;
        public static int splash_govhk=0x7f09022d;
        public static int summary=0x7f090242;
        public static int tab_triangle=0x7f090245;
        public static int time_picker=0x7f090265;
        public static int title=0x7f090266;
        public static int titleDivider=0x7f090267;
        public static int title_template=0x7f090269;
        public static int topPanel=0x7f09026c;
        public static int user_calendar_ac_type=0x7f09027e;
        public static int user_calendar_name=0x7f09027f;
        public static int web_view=0x7f090287;
        public static int web_view_empty=0x7f090288;
        public static int web_view_frameLayout=0x7f090289;
        public static int web_view_progress=0x7f09028a;

        private id() {}
    }
    public static final class integer {
        public static int category_grid_cols=0x7f0a0005;
        public static int location_grid_cols=0x7f0a000b;
        public static int versioncode=0x7f0a0049;

        private integer() {}
    }
    public static final class layout {
        public static int actionbar_bg=0x7f0c001c;
        public static int actionbar_title=0x7f0c001d;
        public static int activation=0x7f0c001e;
        public static int activity_main=0x7f0c001f;
        public static int calendar_events=0x7f0c0020;
        public static int category_grid_item=0x7f0c0022;
        public static int category_list=0x7f0c0023;
        public static int category_tab_scrolling=0x7f0c0024;
        public static int coverflow=0x7f0c0025;
        public static int custom_dialog=0x7f0c0026;
        public static int date_picker=0x7f0c0027;
        public static int date_time_picker=0x7f0c0028;
        public static int dialog_webview=0x7f0c0038;
        public static int dummy=0x7f0c0039;
        public static int event_calendar_row=0x7f0c003a;
        public static int event_details=0x7f0c003b;
        public static int event_details_1=0x7f0c003c;
        public static int event_details_2=0x7f0c003d;
        public static int event_details_container=0x7f0c003e;
        public static int event_list=0x7f0c003f;
        public static int event_list_calendar=0x7f0c0040;
        public static int event_list_item=0x7f0c0041;
        public static int event_list_loading=0x7f0c0042;
        public static int event_search=0x7f0c0043;
        public static int event_search_filter=0x7f0c0044;
        public static int events_overview=0x7f0c0045;
        public static int events_overview_top=0x7f0c0046;
        public static int favourite_events=0x7f0c0048;
        public static int image_gallary=0x7f0c004a;
        public static int import_holidays_select_calendar=0x7f0c004d;
        public static int location_events=0x7f0c004f;
        public static int location_grid=0x7f0c0050;
        public static int location_grid_content=0x7f0c0051;
        public static int location_grid_item=0x7f0c0052;
        public static int location_grid_progress=0x7f0c0053;
        public static int location_list=0x7f0c0054;
        public static int location_tab_scrolling=0x7f0c0055;
        public static int map_container=0x7f0c005b;
        public static int preference_icon=0x7f0c009f;
        public static int refresh_progress=0x7f0c00aa;
        public static int search_events=0x7f0c00ab;
        public static int search_view=0x7f0c00ac;
        public static int settings_container=0x7f0c00b0;
        public static int slide_menu=0x7f0c00b2;
        public static int slide_menu_group_header=0x7f0c00b3;
        public static int slide_menu_item=0x7f0c00b4;
        public static int splash=0x7f0c00b8;
        public static int user_calendar_option=0x7f0c00ba;
        public static int web_view=0x7f0c00bb;

        private layout() {}
    }
    public static final class menu {
        public static int activity_details=0x7f0e0000;
        public static int activity_main=0x7f0e0001;
        public static int dummy=0x7f0e0002;
        public static int event_details=0x7f0e0003;
        public static int event_list=0x7f0e0004;
        public static int events_calendar=0x7f0e0005;
        public static int events_overview=0x7f0e0006;
        public static int favourite_events=0x7f0e0007;
        public static int image_gallary=0x7f0e0008;
        public static int location_events=0x7f0e0009;
        public static int search_events=0x7f0e000a;

        private menu() {}
    }
    public static final class raw {
        public static int certstore=0x7f100000;

        private raw() {}
    }
    public static final class string {
        public static int DETAILS=0x7f110000;
        public static int ENQUIRY=0x7f110001;
        public static int ENROLMENT_DATE=0x7f110002;
        public static int ORGANIZER=0x7f110003;
        public static int REMARK=0x7f110004;
        public static int SEARCH=0x7f110005;
        public static int SYSTEM=0x7f110006;
        public static int VIEW=0x7f110007;
        public static int about=0x7f110023;
        public static int abs__action_bar_home_description=0x7f110024;
        public static int abs__action_bar_up_description=0x7f110025;
        public static int abs__searchview_description_clear=0x7f110026;
        public static int abs__searchview_description_voice=0x7f110027;
        public static int add=0x7f110028;
        public static int add_calendar=0x7f110029;
        public static int add_favourite=0x7f11002a;
        public static int add_or_delete_holidays=0x7f11002b;
        public static int added_favourite=0x7f11002c;
        public static int alarm_date_time=0x7f11002d;
        public static int any_date=0x7f11002f;
        public static int app_changes_required=0x7f110030;
        public static int app_name=0x7f110031;
        public static int app_new_version_available=0x7f110032;
        public static int app_not_supported=0x7f110033;
        public static int app_to_market=0x7f110034;
        public static int apply=0x7f110036;
        public static int calendar=0x7f11003d;
        public static int cancel=0x7f110046;
        public static int cancelled=0x7f110047;
        public static int categories=0x7f110048;
        public static int confirm_delete_holidays=0x7f11005f;
        public static int copyright=0x7f110061;
        public static int date=0x7f110062;
        public static int date_with_week=0x7f110063;
        public static int default_font_scale=0x7f110064;
        public static int delete=0x7f110065;
        public static int detail_map=0x7f110066;
        public static int disclaimer=0x7f110067;
        public static int email=0x7f110068;
        public static int ended=0x7f110069;
        public static int enter_keyword=0x7f11006a;
        public static int event_date=0x7f11006d;
        public static int event_details_date=0x7f11006e;
        public static int event_list_full_date=0x7f11006f;
        public static int event_list_full_date_access=0x7f110070;
        public static int event_list_short_date=0x7f110071;
        public static int event_list_short_date_access=0x7f110072;
        public static int exist_holidays_delete=0x7f110073;
        public static int exit=0x7f110074;
        public static int failed_process_request=0x7f110079;
        public static int failed_to_update=0x7f11007a;
        public static int favourites_purged=0x7f11007b;
        public static int fax=0x7f11007c;
        public static int fee=0x7f11007d;
        public static int filter=0x7f11007e;
        public static int find_directions=0x7f11007f;
        public static int from=0x7f110080;
        public static int google_calendar=0x7f110081;
        public static int highlights=0x7f110083;
        public static int holidays_deleted=0x7f110084;
        public static int holidays_imported=0x7f110085;
        public static int holidays_period=0x7f110086;
        public static int hong_kong=0x7f110087;
        public static int hong_kong_public_holidays=0x7f110088;
        public static int import_public_holidays=0x7f11008a;
        public static int in_progress=0x7f11008b;
        public static int info_provided_by=0x7f11008c;
        public static int keyword=0x7f11008e;
        public static int kowloon=0x7f11008f;
        public static int list=0x7f110090;
        public static int loading_next_page=0x7f110091;
        public static int local_calendar=0x7f110092;
        public static int location=0x7f110093;
        public static int major_venues=0x7f1100a4;
        public static int map_and_direction=0x7f1100a5;
        public static int menu=0x7f1100bc;
        public static int missing_required_app=0x7f1100bd;
        public static int my_favourites=0x7f1100fc;
        public static int name=0x7f1100fd;
        public static int no_data=0x7f1100fe;
        public static int no_matching_events=0x7f1100ff;
        public static int no_matching_results=0x7f110100;
        public static int notes=0x7f110102;
        public static int nt=0x7f110103;
        public static int ok=0x7f110104;
        public static int open_link=0x7f110105;
        public static int os_not_supported=0x7f110106;
        public static int other=0x7f110107;
        public static int planned_attend=0x7f11010d;
        public static int please_select_event=0x7f11010e;
        public static int poster=0x7f11010f;
        public static int privacy=0x7f110111;
        public static int refresh=0x7f110112;
        public static int remove_favourite=0x7f110113;
        public static int removed_favourite=0x7f110114;
        public static int search=0x7f110115;
        public static int select_calendar_import_holidays=0x7f11011a;
        public static int set=0x7f11011b;
        public static int set_reminder=0x7f11011c;
        public static int settings=0x7f11011d;
        public static int settings_font_size=0x7f11011e;
        public static int settings_info=0x7f11011f;
        public static int settings_lang=0x7f110120;
        public static int settings_lang_en=0x7f110121;
        public static int settings_lang_sc=0x7f110122;
        public static int settings_lang_tc=0x7f110123;
        public static int settings_ui=0x7f110124;
        public static int share=0x7f110125;
        public static int start_date_missing=0x7f110128;
        public static int tel=0x7f11012b;
        public static int to=0x7f11012c;
        public static int today_special=0x7f11012d;
        public static int too_many_results=0x7f11012e;
        public static int updated=0x7f11012f;
        public static int venue=0x7f110132;
        public static int version=0x7f110133;
        public static int version_num=0x7f110134;
        public static int yes=0x7f110135;

        private string() {}
    }
    public static final class style {
        public static int ActionBarTabStyle_Eventhk=0x7f120002;
        public static int ActionBar_Solid_Eventhk=0x7f120000;
        public static int ActionBar_Transparent_Eventhk=0x7f120001;
        public static int ActionButtonStyle_Eventhk=0x7f120004;
        public static int ActionButton_CloseMode_Eventhk=0x7f120003;
        public static int AppTheme=0x7f120010;
        public static int CalendarView=0x7f120126;
        public static int DropDownListView_Eventhk=0x7f12012a;
        public static int DropDownNav_Eventhk=0x7f12012b;
        public static int MainActivity=0x7f12012c;
        public static int PopupMenu_Eventhk=0x7f12014f;
        public static int PreferenceHeaderListStyle=0x7f12016b;
        public static int PreferenceListHeader=0x7f12016c;
        public static int PreferenceScreen=0x7f12016d;
        public static int PreferencesTheme_ActionBarTheme=0x7f120172;
        public static int ProgressBar_Eventhk=0x7f120173;
        public static int TextAppearance_Medium_CalendarViewMonthView=0x7f12023d;
        public static int TextAppearance_Medium_CalendarViewSelectedDayView=0x7f12023e;
        public static int TextAppearance_Medium_CalendarViewWeekDayView=0x7f12023f;
        public static int TextAppearance_Medium_MonthDayText=0x7f120240;
        public static int TextAppearance_Medium_SettingsRightTitle=0x7f120241;
        public static int TextAppearance_Small_CalendarViewMonthView=0x7f120242;
        public static int TextAppearance_Small_CalendarViewWeekDayView=0x7f120243;
        public static int Theme_Eventhk=0x7f120263;
        public static int Theme_Eventhk_Widget=0x7f120264;
        public static int Theme_General=0x7f120265;
        public static int Theme_General_Settings=0x7f120266;
        public static int Theme_Styled=0x7f1202b4;
        public static int Widget_General_ActionBar=0x7f12037d;
        public static int Widget_General_ActionBar_TitleTextStyle=0x7f12037e;
        public static int Widget_Styled_ActionBar=0x7f1204a8;
        public static int custom_dialog=0x7f1204aa;
        public static int datepicker=0x7f1204ab;
        public static int dialog_subtitle=0x7f1204ac;
        public static int dialog_text=0x7f1204ad;
        public static int empty_data_text=0x7f1204ae;
        public static int event_details_header=0x7f1204af;
        public static int event_details_main_text=0x7f1204b0;
        public static int event_details_text=0x7f1204b1;
        public static int overview_shortcut=0x7f1204b2;
        public static int overview_shortcut_container=0x7f1204b3;
        public static int overview_shortcut_icon=0x7f1204b4;
        public static int slide_menu_header=0x7f1204b5;

        private style() {}
    }
    public static final class styleable {
        public static int[] CirclePageIndicator={
            0x010100d4, 0x7f040161, 0x7f040228, 0x7f040379,
            0x7f0403b6
        };
        public static int CirclePageIndicator_android_background=0;
        public static int CirclePageIndicator_currentColor=1;
        public static int CirclePageIndicator_gap=2;
        public static int CirclePageIndicator_otherColor=3;
        public static int CirclePageIndicator_radius=4;
        public static int[] IconPreferenceScreen={
            0x7f040243
        };
        public static int IconPreferenceScreen_icon=0;
        public static int[] ScrollingTabsView={
            0x7f04018c, 0x7f04018d, 0x7f040191, 0x7f040192
        };
        public static int ScrollingTabsView_dividerColor=0;
        public static int ScrollingTabsView_dividerDrawable=1;
        public static int ScrollingTabsView_dividerMarginBottom=2;
        public static int ScrollingTabsView_dividerMarginTop=3;

        private styleable() {}
    }
    public static final class xml {
        public static int authenticator=0x7f140000;
        public static int network_security_config=0x7f140001;
        public static int preference_headers=0x7f140002;
        public static int preference_headers_legacy=0x7f140003;
        public static int preferences=0x7f140004;
        public static int preferences_info=0x7f140005;
        public static int preferences_ui=0x7f140006;

        private xml() {}
    }
}
