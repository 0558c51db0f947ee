package com.tallalix.sc.clean.task;

public final class R {
    public static final class anim {
        public static final int c_round_loading = 0x7f040000;
    }

    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        /**
         * 上下滑动的面板布局 *
         */
        public static final int panelHeight = 0x7f010003;
        public static final int shadowHeight = 0x7f010004;
        public static final int paralaxOffset = 0x7f010005;
        public static final int fadeColor = 0x7f010006;
        public static final int flingVelocity = 0x7f010007;
        public static final int dragView = 0x7f010008;
        public static final int overlay = 0x7f010009;
        public static final int anchorPoint = 0x7f01000a;
        public static final int initialState = 0x7f01000b;
        public static final int imageAspectRatioAdjust = 0x7f01000c;
        public static final int imageAspectRatio = 0x7f01000d;
        public static final int circleCrop = 0x7f01000e;
        public static final int buttonSize = 0x7f010011;
        public static final int colorScheme = 0x7f010012;
        public static final int scopeUris = 0x7f010013;
        /**
         * 滑动显示tab颜色属性 *
         */
        public static final int pstsIndicatorColor = 0x7f010015;
        public static final int pstsUnderlineColor = 0x7f010016;
        public static final int pstsDividerColor = 0x7f010017;
        public static final int pstsIndicatorHeight = 0x7f010018;
        public static final int pstsUnderlineHeight = 0x7f010019;
        public static final int pstsDividerPadding = 0x7f01001a;
        public static final int pstsTabPaddingLeftRight = 0x7f01001b;
        public static final int pstsScrollOffset = 0x7f01001c;
        public static final int pstsTabBackground = 0x7f01001d;
        public static final int pstsShouldExpand = 0x7f01001e;
        public static final int pstsTextAllCaps = 0x7f01001f;
        public static final int tabTextColor = 0x7f010020;
        public static final int selectedTabTextColor = 0x7f010021;
        /**
         * 自定义控件中渐显效果 *
         */
        public static final int rippleColor = 0x7f010022;
        public static final int alphaFactor = 0x7f010023;
        public static final int hover = 0x7f010024;
        /**
         * 自定义渐显效果 *
         */
        public static final int rv_alpha = 0x7f010025;
        public static final int rv_framerate = 0x7f010026;
        public static final int rv_rippleDuration = 0x7f010027;
        public static final int rv_zoomDuration = 0x7f010028;
        public static final int rv_color = 0x7f010029;
        public static final int rv_centered = 0x7f01002a;
        public static final int rv_type = 0x7f01002b;
        public static final int rv_ripplePadding = 0x7f01002c;
        public static final int rv_zoom = 0x7f01002d;
        public static final int rv_zoomScale = 0x7f01002e;
        /**
         * 自定义switchButton控件 *
         */
        public static final int frameDrawable = 0x7f01002f;
        public static final int stateDrawable = 0x7f010030;
        public static final int stateMaskDrawable = 0x7f010031;
        public static final int sliderDrawable = 0x7f010032;
        public static final int withTextInterval = 0x7f010033;
        public static final int background = 0x7f010034;
        public static final int leftIcon = 0x7f010035;
        public static final int rightIcon = 0x7f010036;
        public static final int leftTitle = 0x7f010037;
        public static final int rightTitle = 0x7f010038;
        public static final int centerTitle = 0x7f010039;
        public static final int leftTitleColor = 0x7f01003a;
        public static final int rightTitleColor = 0x7f01003b;
        public static final int centerTitleColor = 0x7f01003c;
        public static final int leftTitleSize = 0x7f01003d;
        public static final int centerTitleSize = 0x7f01003e;
        public static final int rightTitleSize = 0x7f01003f;
        public static final int showLeftTitle = 0x7f010040;
        public static final int showCenterTitle = 0x7f010041;
        public static final int showRightTitle = 0x7f010042;
        public static final int showRightIcon = 0x7f010044;
        public static final int showLeftIcon = 0x7f010043;
        public static final int centerTitleCanClick = 0x7f010045;
    }

    public static final class color {
        public static final int c_app_null_color = 0x7f0a0001;
        public static final int c_app_size_color = 0x7f0a0002;
        public static final int c_background_color = 0x7f0a0003;
        public static final int c_background_tab_pressed = 0x7f0a0004;
        public static final int c_color_1d1d1d = 0x7f0a0005;
        public static final int c_color_21a63b = 0x7f0a0006;
        public static final int c_color_55ccbe = 0x7f0a0007;
        public static final int c_color_939393 = 0x7f0a0008;
        public static final int c_divider_color = 0x7f0a0009;
        public static final int c_expand_color = 0x7f0a000a;
        public static final int c_expand_view_bg_color = 0x7f0a000b;
        public static final int c_fold_normal = 0x7f0a000c;
        public static final int c_get_app_list_text_color = 0x7f0a000d;
        public static final int c_layout_head_backgroud_color = 0x7f0a000e;
        public static final int c_layout_head_home_select_color = 0x7f0a000f;
        public static final int c_layout_head_tab_color = 0x7f0a0010;
        public static final int c_layout_head_title_color = 0x7f0a0011;
        public static final int c_listview_item_color = 0x7f0a0012;
        public static final int c_main_activity_bg = 0x7f0a0013;
        public static final int c_main_activity_bg_green = 0x7f0a0014;
        public static final int c_main_activity_bg_red = 0x7f0a0015;
        public static final int c_main_red = 0x7f0a0016;
        public static final int c_operate_color = 0x7f0a0017;
        public static final int c_pager_sliding_tab_strip_background_pressed = 0x7f0a0018;
        public static final int c_pop_menu_backgroud_color = 0x7f0a0019;
        public static final int c_rippel_color = 0x7f0a001a;
        public static final int c_sort_name_color = 0x7f0a001b;
        public static final int c_status_bar_transparent_color = 0x7f0a001c;
        public static final int c_status_bar_transparent_guide1_color = 0x7f0a001d;
        public static final int c_status_bar_transparent_guide2_color = 0x7f0a001e;
        public static final int c_status_bar_transparent_guide3_color = 0x7f0a001f;
        public static final int c_status_bar_transparent_mark_eight_color = 0x7f0a0020;
        public static final int c_status_bar_transparent_mark_fifth_color = 0x7f0a0021;
        public static final int c_status_bar_transparent_mark_first_color = 0x7f0a0022;
        public static final int c_status_bar_transparent_mark_forth_color = 0x7f0a0023;
        public static final int c_status_bar_transparent_mark_second_color = 0x7f0a0024;
        public static final int c_status_bar_transparent_mark_seventh_color = 0x7f0a0025;
        public static final int c_status_bar_transparent_mark_sixth_color = 0x7f0a0026;
        public static final int c_status_bar_transparent_mark_third_color = 0x7f0a0027;
        public static final int c_status_bar_transparent_mark_zero_color = 0x7f0a0028;
        public static final int c_status_bar_transparent_red_color = 0x7f0a0029;
        public static final int c_status_bar_transparent_security_color = 0x7f0a002a;
        public static final int c_status_bar_transparent_security_red_color = 0x7f0a002b;
        public static final int c_summary_color = 0x7f0a002c;
        public static final int c_tab_color = 0x7f0a002d;
        public static final int c_tab_split_color = 0x7f0a002e;
        public static final int c_tab_text_color_normal = 0x7f0a002f;
        public static final int c_tab_text_color_selected = 0x7f0a0030;
        public static final int c_tab_under_line_color = 0x7f0a0031;
        public static final int c_title_bar_select_color = 0x7f0a0032;
        public static final int c_title_bar_transparent_color = 0x7f0a0033;
        public static final int c_transparent = 0x7f0a0034;
        public static final int c_transparent_select = 0x7f0a0035;
        public static final int c_white = 0x7f0a0036;
        /**
         * 谷歌验证控件颜色属性
         */
        public static final int common_google_signin_btn_text_dark = 0x7f0a008c;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0a0037;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0a0038;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0a0039;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0a003a;
        public static final int common_google_signin_btn_text_light = 0x7f0a008d;
        public static final int common_google_signin_btn_text_light_default = 0x7f0a003b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0a003c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0a003d;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0a003e;
        public static final int common_plus_signin_btn_text_dark = 0x7f0a008e;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0a003f;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0a0040;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0a0041;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0a0042;
        public static final int common_plus_signin_btn_text_light = 0x7f0a008f;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0a0043;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0a0044;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0a0045;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0a0046;
        public static final int ct_activity_bg = 0x7f0a0047;
        public static final int ct_app_hint_color = 0x7f0a0048;
        public static final int ct_app_name_color = 0x7f0a0049;
        public static final int ct_app_num_color = 0x7f0a004a;
        public static final int ct_app_space_color = 0x7f0a004b;
        public static final int ct_clean_lay_color = 0x7f0a004c;
        public static final int ct_color_transparent = 0x7f0a004d;
        public static final int ct_line_color = 0x7f0a004e;
        public static final int ct_pro_num_color = 0x7f0a004f;
        public static final int ct_relative_finish_color = 0x7f0a0050;
        public static final int ct_scanning_color = 0x7f0a0051;
        public static final int ct_settings_lay_color = 0x7f0a0052;
        public static final int ct_titleBar2_color = 0x7f0a0053;
        public static final int ct_white_color = 0x7f0a0054;
    }

    public static final class dimen {
        public static final int c_activity_horizontal_margin = 0x7f06003f;
        public static final int c_activity_vertical_margin = 0x7f06005b;
        public static final int c_ct_toast_margin_panel_dp = 0x7f06005c;
        public static final int c_ct_toast_margin_view_dp = 0x7f06005d;
        public static final int c_ct_toast_text_sp = 0x7f06005e;
        /**
         * c_l_dialog dimen *
         */
        public static final int c_l_box_width = 0x7f060005;
        public static final int c_l_button_height = 0x7f060006;
        public static final int c_l_button_margin_left = 0x7f060007;
        public static final int c_l_button_width = 0x7f060008;
        public static final int c_l_l_bottom = 0x7f060009;
        public static final int c_l_l_top = 0x7f06000a;
        public static final int c_l_message_line_spacing = 0x7f06000b;
        public static final int c_l_message_margin_left = 0x7f06000c;
        public static final int c_l_message_margin_right = 0x7f06000d;
        public static final int c_l_message_text_size = 0x7f06000e;
        public static final int c_l_position_top = 0x7f06000f;
        public static final int c_l_title_bottom = 0x7f060010;
        public static final int c_l_title_text_size = 0x7f060011;
        public static final int c_l_title_top = 0x7f060012;
        public static final int c_loading_px_35_dp = 0x7f06005f;
        public static final int c_title_bar_height = 0x7f060060;
        public static final int c_title_bar_texp_gap = 0x7f060061;
        public static final int c_title_bar_text_size = 0x7f06003a;
        public static final int ct_app_tv_hint_size = 0x7f06003b;
        public static final int ct_app_tv_size = 0x7f06003c;
        public static final int ct_btn_tv_size = 0x7f060062;
        public static final int ct_icon_margintop = 0x7f060063;
        public static final int ct_img_circle1_marginleft = 0x7f060013;
        public static final int ct_img_circle1_margintop = 0x7f060014;
        public static final int ct_img_circle2_marginleft = 0x7f060015;
        public static final int ct_img_circle2_margintop = 0x7f060016;
        public static final int ct_img_circle3_marginleft = 0x7f060017;
        public static final int ct_img_circle3_margintop = 0x7f060018;
        public static final int ct_img_circle4_marginleft = 0x7f060019;
        public static final int ct_img_circle4_margintop = 0x7f06001a;
        public static final int ct_img_circle_marginleft = 0x7f06001b;
        public static final int ct_img_circle_margintop = 0x7f06001c;
        public static final int ct_img_meter_margintop = 0x7f06001d;
        public static final int ct_img_ok_margintop = 0x7f06001e;
        public static final int ct_img_re_marginbottom = 0x7f06001f;
        public static final int ct_img_re_marginright = 0x7f060020;
        public static final int ct_line_height = 0x7f060064;
        public static final int ct_linear_marginbottom = 0x7f060021;
        public static final int ct_linear_show_marginbottom = 0x7f060022;
        public static final int ct_linear_sp = 0x7f060023;
        public static final int ct_mem_lay_margintop = 0x7f060065;
        public static final int ct_mem_lay_width = 0x7f060066;
        public static final int ct_plane_lay_margintop = 0x7f060067;
        public static final int ct_scanning_margintop = 0x7f060068;
        public static final int ct_selfstart_info_sp = 0x7f060024;
        public static final int ct_setting_icon = 0x7f060069;
        public static final int ct_text_recommend_height = 0x7f060025;
        public static final int ct_text_recommend_sp = 0x7f060026;
        public static final int ct_text_recommend_width = 0x7f060027;
        public static final int ct_titleBar2_margintop = 0x7f060028;
        public static final int ct_tv_13_sp = 0x7f06006a;
        public static final int ct_view_50_dp = 0x7f06003d;
        public static final int ct_view_60_dp = 0x7f06006b;
        public static final int ct_view_margin_10_dp = 0x7f06006c;
        public static final int ct_view_margin_20_dp = 0x7f06006d;
        public static final int ct_view_margin_21_dp = 0x7f06006e;
        public static final int ct_view_margin_3_dp = 0x7f06006f;
        public static final int ct_view_margin_4_dp = 0x7f060070;
        public static final int ct_view_margin_5_dp = 0x7f060071;
        public static final int ct_view_margin_6_dp = 0x7f060072;
        public static final int ct_view_margin_8_dp = 0x7f060073;
        public static final int ct_view_margin_9_dp = 0x7f060074;
    }

    public static final class drawable {
        public static final int c_above_shadow = 0x7f020005;
        public static final int c_arrow_right = 0x7f020006;
        /**
         * 自启动引导界面内容图片 *
         */
        public static final int c_autorun_hint = 0x7f020007;
        public static final int c_back = 0x7f020008;
        /**
         * 上下滑动的面板控件中面板下边shadow背景 *
         */
        public static final int c_below_shadow = 0x7f020009;
        /**
         * 自定义button的背景色 *
         */
        public static final int c_btn_cancel_bg = 0x7f02000a;
        public static final int c_btn_cancel_bg_press = 0x7f02000b;
        public static final int c_btn_disable_bg = 0x7f02000c;
        public static final int c_btn_disable_bg_state = 0x7f02000d;
        public static final int c_btn_divider_white_bg = 0x7f02000e;
        public static final int c_btn_enable_bg = 0x7f02000f;
        public static final int c_btn_enable_bg_press = 0x7f020010;
        public static final int c_btn_enable_bg_state = 0x7f020011;
        public static final int c_btn_enable_red_bg = 0x7f020012;
        public static final int c_btn_enable_red_bg_press = 0x7f020013;
        public static final int c_btn_enable_red_bg_state = 0x7f020014;
        public static final int c_btn_white_bg = 0x7f020015;
        public static final int c_checkbox_cancel = 0x7f020016;
        public static final int c_checkbox_disable = 0x7f020017;
        public static final int c_checkbox_drawable = 0x7f020018;
        public static final int c_checkbox_enable = 0x7f020019;
        public static final int c_checkbox_off = 0x7f02001a;
        public static final int c_checkbox_on = 0x7f02001b;
        public static final int c_checkbox_state = 0x7f02001c;
        public static final int c_chextbox_check_state = 0x7f02001d;
        public static final int c_corner_list_item_down_bg = 0x7f02001e;
        public static final int c_corner_list_item_head_bg = 0x7f02001f;
        public static final int c_corner_list_item_middle_bg = 0x7f020020;
        public static final int c_corner_list_item_s_corner_bg = 0x7f020021;
        public static final int c_corner_list_item_s_right_angle_bg = 0x7f020022;
        public static final int c_corner_list_item_single_bg = 0x7f020023;
        /**
         * 自定义dialog框背景色图片添加 *
         */
        public static final int c_dialog_left = 0x7f020024;
        public static final int c_dialog_left_press = 0x7f020025;
        public static final int c_dialog_right = 0x7f020026;
        public static final int c_dialog_right_press = 0x7f020027;
        public static final int c_dialog_right_selector = 0x7f020028;
        public static final int c_dialoh_left_selector = 0x7f020029;
        public static final int c_ic_launcher = 0x7f02002a;
        public static final int c_img_list_divide_normal = 0x7f02002b;
        public static final int c_img_toast = 0x7f02002c;
        public static final int c_img_toast_bg = 0x7f02002d;
        public static final int c_l_box_bg = 0x7f02002e;
        public static final int c_l_buttoon_green = 0x7f02002f;
        public static final int c_l_buttoon_white = 0x7f020030;
        public static final int c_l_green = 0x7f020031;
        public static final int c_l_green_press = 0x7f020032;
        public static final int c_l_white = 0x7f020033;
        public static final int c_l_white_press = 0x7f020034;
        public static final int c_list_item_down = 0x7f020035;
        public static final int c_list_item_head = 0x7f020036;
        public static final int c_list_item_middle = 0x7f020037;
        public static final int c_list_item_s_corner = 0x7f020038;
        public static final int c_list_item_s_right_angle = 0x7f020039;
        public static final int c_list_item_single = 0x7f02003a;
        public static final int c_listview_bg = 0x7f02003b;
        public static final int c_listview_bg_press = 0x7f02003c;
        public static final int c_listview_bg_state = 0x7f02003d;
        public static final int c_listview_bottom = 0x7f02003e;
        public static final int c_listview_bottom_press = 0x7f02003f;
        public static final int c_listview_bottom_state = 0x7f020040;
        public static final int c_listview_bottom_underline = 0x7f020041;
        public static final int c_listview_divider = 0x7f020042;
        public static final int c_listview_middle = 0x7f020043;
        public static final int c_listview_middle_color_focus = 0x7f020044;
        public static final int c_listview_middle_no_underline = 0x7f020045;
        public static final int c_listview_middle_no_underline_press = 0x7f020046;
        public static final int c_listview_middle_normal = 0x7f020047;
        public static final int c_listview_middle_state = 0x7f020048;
        public static final int c_listview_middle_underline = 0x7f020049;
        public static final int c_listview_press_corner = 0x7f02004a;
        public static final int c_listview_top = 0x7f02004b;
        public static final int c_listview_top_no_underline = 0x7f02004c;
        public static final int c_listview_top_no_underline_press = 0x7f02004d;
        public static final int c_listview_top_no_underline_press_corner = 0x7f02004e;
        public static final int c_listview_top_state = 0x7f02004f;
        public static final int c_loading = 0x7f020050;
        public static final int c_loading_funnel = 0x7f020051;
        public static final int c_loading_funnel_small = 0x7f020052;
        public static final int c_loading_small = 0x7f020053;
        public static final int c_menu = 0x7f020055;
        public static final int c_notification = 0x7f020056;
        /**
         * 自定义PagerSlidingTabStrip tab背景色 *
         */
        public static final int c_pager_sliding_tab_strip_background = 0x7f020057;
        public static final int c_safe_icon = 0x7f020058;
        /**
         * 自定义switchButton控件 *
         */
        public static final int c_selector_switch_slider = 0x7f020059;
        public static final int c_selector_switch_state = 0x7f02005a;
        public static final int c_selector_switch_state_blue = 0x7f02005b;
        public static final int c_selector_switch_state_gray = 0x7f02005c;
        public static final int c_setting = 0x7f02005d;
        public static final int c_state_above = 0x7f02005e;
        public static final int c_state_bottom = 0x7f02005f;
        public static final int c_switch_frame = 0x7f020060;
        public static final int c_switch_slider_disable = 0x7f020061;
        public static final int c_switch_slider_normal = 0x7f020062;
        public static final int c_switch_slider_normal_bak = 0x7f020063;
        public static final int c_switch_state_blue = 0x7f020064;
        public static final int c_switch_state_disable = 0x7f020065;
        public static final int c_switch_state_disable_blue = 0x7f020066;
        public static final int c_switch_state_disable_gray = 0x7f020067;
        public static final int c_switch_state_gray = 0x7f020068;
        public static final int c_switch_state_mask = 0x7f020069;
        public static final int c_switch_state_normal = 0x7f02006a;
        public static final int c_tip_box = 0x7f02006b;
        public static final int c_tip_button_left_normal = 0x7f02006c;
        public static final int c_tip_button_left_pressed = 0x7f02006d;
        public static final int c_tip_button_left_style = 0x7f02006e;
        public static final int c_tip_button_right_normal = 0x7f02006f;
        public static final int c_tip_button_right_pressed = 0x7f020070;
        public static final int c_tip_button_right_style = 0x7f020071;
        public static final int c_tip_cb_normal = 0x7f020072;
        public static final int c_tip_cb_pressed = 0x7f020073;
        public static final int c_tip_check_box_style = 0x7f020074;
        /**
         * 自定义标题头背景 *
         */
        public static final int c_title_bar_bg = 0x7f020075;
        public static final int c_title_bar_selector_background = 0x7f020076;
        /**
         * 谷歌验证控件背景属性
         */
        public static final int common_full_open_on_phone = 0x7f02007b;
        public static final int common_google_signin_btn_icon_dark = 0x7f02007c;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02007d;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02007e;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02007f;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020080;
        public static final int common_google_signin_btn_icon_light = 0x7f020081;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020082;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020083;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020084;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020085;
        public static final int common_google_signin_btn_text_dark = 0x7f020086;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020087;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020088;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020089;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02008a;
        public static final int common_google_signin_btn_text_light = 0x7f02008b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f02008c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02008d;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02008e;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02008f;
        public static final int common_ic_googleplayservices = 0x7f020090;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020091;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020092;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020093;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020094;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020095;
        public static final int common_plus_signin_btn_icon_light = 0x7f020096;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020097;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020098;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020099;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02009a;
        public static final int common_plus_signin_btn_text_dark = 0x7f02009b;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f02009c;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f02009d;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f02009e;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f02009f;
        public static final int common_plus_signin_btn_text_light = 0x7f0200a0;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0200a1;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0200a2;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f0200a3;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0200a4;
        public static final int ct_background = 0x7f0200a5;
        public static final int ct_eight = 0x7f0200a6;
        public static final int ct_five = 0x7f0200a7;
        public static final int ct_four = 0x7f0200a8;
        public static final int ct_img_bg = 0x7f0200a9;
        public static final int ct_img_lightning = 0x7f0200aa;
        public static final int ct_img_meter = 0x7f0200ab;
        public static final int ct_img_recommend = 0x7f0200ac;
        public static final int ct_img_self_start_bg = 0x7f0200ad;
        public static final int ct_img_toast = 0x7f0200ae;
        public static final int ct_img_toast_bg = 0x7f0200af;
        public static final int ct_img_wheel_ok = 0x7f0200b0;
        public static final int ct_mem_background = 0x7f0200b1;
        public static final int ct_meter_bg = 0x7f0200b2;
        public static final int ct_nine = 0x7f0200b3;
        public static final int ct_one = 0x7f0200b4;
        public static final int ct_pointer = 0x7f0200b5;
        public static final int ct_seven = 0x7f0200b6;
        public static final int ct_six = 0x7f0200b7;
        public static final int ct_three = 0x7f0200b8;
        public static final int ct_two = 0x7f0200b9;
        public static final int ct_unit = 0x7f0200ba;
        public static final int ct_zero = 0x7f0200bb;
        public static final int inside_wheel = 0x7f0200ed;
        public static final int sc_logo = 0x7f02016b;
        public static final int screen_circle = 0x7f020178;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0b0128;
        public static final int adjust_width = 0x7f0b0129;
        public static final int anchored = 0x7f0b0124;
        public static final int app_lay = 0x7f0b0000;
        public static final int auto = 0x7f0b012e;
        public static final int bannerads_clear = 0x7f0b013b;
        public static final int cLodingWidget1 = 0x7f0b0135;
        public static final int cTitleBar1 = 0x7f0b0134;
        public static final int c_action_settings = 0x7f0b0003;
        public static final int c_ic_title = 0x7f0b0004;
        public static final int c_l_dialog_cancel = 0x7f0b0005;
        public static final int c_l_dialog_ok = 0x7f0b0006;
        public static final int c_l_ll_bottom = 0x7f0b0007;
        public static final int c_l_tv_message = 0x7f0b0008;
        public static final int c_l_tv_position = 0x7f0b0009;
        public static final int c_l_tv_title = 0x7f0b000a;
        public static final int c_loading_iv_funnel = 0x7f0b000b;
        public static final int c_loading_iv_pic = 0x7f0b000c;
        public static final int c_loading_tv_title = 0x7f0b000d;
        public static final int c_pager = 0x7f0b000e;
        public static final int c_pb = 0x7f0b000f;
        public static final int c_rb_name = 0x7f0b0010;
        public static final int c_rb_time = 0x7f0b0011;
        public static final int c_rg_category = 0x7f0b0012;
        public static final int c_tabs = 0x7f0b0013;
        public static final int c_title_bar_center_title = 0x7f0b0014;
        public static final int c_title_bar_left_icon = 0x7f0b0015;
        public static final int c_title_bar_left_title = 0x7f0b0016;
        public static final int c_title_bar_ll_center = 0x7f0b0017;
        public static final int c_title_bar_ll_left = 0x7f0b0018;
        public static final int c_title_bar_ll_right = 0x7f0b0019;
        public static final int c_title_bar_right_icon = 0x7f0b001a;
        public static final int c_title_bar_right_title = 0x7f0b001b;
        public static final int c_title_bar_rl = 0x7f0b001c;
        public static final int clear_setting_adView = 0x7f0b0136;
        public static final int collapsed = 0x7f0b0125;
        public static final int ct_appList = 0x7f0b001d;
        public static final int ct_appPro_lay = 0x7f0b001e;
        public static final int ct_app_Num = 0x7f0b001f;
        public static final int ct_app_hint = 0x7f0b0020;
        public static final int ct_app_list = 0x7f0b0021;
        public static final int ct_app_name = 0x7f0b0022;
        public static final int ct_app_pro_list = 0x7f0b0023;
        public static final int ct_app_setting_name = 0x7f0b0024;
        public static final int ct_app_space = 0x7f0b0025;
        public static final int ct_app_tr_list = 0x7f0b0026;
        public static final int ct_auto_clean = 0x7f0b0027;
        public static final int ct_auto_clean_lay = 0x7f0b0028;
        public static final int ct_auto_clean_tv = 0x7f0b0029;
        public static final int ct_cache_lay = 0x7f0b002a;
        public static final int ct_cache_size = 0x7f0b002b;
        public static final int ct_cache_tv = 0x7f0b002c;
        public static final int ct_can_speed = 0x7f0b002d;
        public static final int ct_clean_btn = 0x7f0b002e;
        public static final int ct_clean_btn_lay = 0x7f0b002f;
        public static final int ct_cleantask_list = 0x7f0b0139;
        public static final int ct_cleantask_toast_img = 0x7f0b0030;
        public static final int ct_cleantask_toast_text = 0x7f0b0031;
        public static final int ct_free_mem = 0x7f0b0032;
        public static final int ct_free_mem_unit = 0x7f0b0033;
        public static final int ct_icon = 0x7f0b0034;
        public static final int ct_img_bg_id = 0x7f0b0035;
        public static final int ct_img_meter_id = 0x7f0b0036;
        public static final int ct_img_ok_id = 0x7f0b0037;
        public static final int ct_img_re_id = 0x7f0b0038;
        public static final int ct_img_wheel = 0x7f0b0039;
        public static final int ct_inner_wheel = 0x7f0b0138;
        public static final int ct_ins_num = 0x7f0b003a;
        public static final int ct_inside_wheel = 0x7f0b0137;
        public static final int ct_iv_proApp = 0x7f0b003b;
        public static final int ct_iv_trApp = 0x7f0b003c;
        public static final int ct_line_1 = 0x7f0b003d;
        public static final int ct_line_2 = 0x7f0b003e;
        public static final int ct_linear_show_id = 0x7f0b003f;
        public static final int ct_linear_speed_id = 0x7f0b0040;
        public static final int ct_list_bg = 0x7f0b0041;
        public static final int ct_list_hide = 0x7f0b0042;
        public static final int ct_lock_screen = 0x7f0b0043;
        public static final int ct_lock_screen_lay = 0x7f0b0044;
        public static final int ct_low_memory = 0x7f0b0045;
        public static final int ct_low_memory_lay = 0x7f0b0046;
        public static final int ct_lowmem_btn = 0x7f0b0047;
        public static final int ct_mem_lay = 0x7f0b0048;
        public static final int ct_mem_num_lay = 0x7f0b0049;
        public static final int ct_mem_num_one = 0x7f0b004a;
        public static final int ct_mem_num_two = 0x7f0b004b;
        public static final int ct_meter_bg = 0x7f0b004c;
        public static final int ct_plane_lay = 0x7f0b004d;
        public static final int ct_pointer = 0x7f0b004e;
        public static final int ct_pro_num = 0x7f0b004f;
        public static final int ct_relative_finish = 0x7f0b0050;
        public static final int ct_relative_ok_id = 0x7f0b0051;
        public static final int ct_relative_recommend = 0x7f0b0052;
        public static final int ct_relative_recommend_id = 0x7f0b0053;
        public static final int ct_rl_center = 0x7f0b0054;
        public static final int ct_rl_wheel = 0x7f0b0055;
        public static final int ct_scanning = 0x7f0b0056;
        public static final int ct_scanning_num = 0x7f0b0057;
        public static final int ct_screen_btn = 0x7f0b0058;
        public static final int ct_select = 0x7f0b0059;
        public static final int ct_select_all = 0x7f0b005a;
        public static final int ct_setTitlebar = 0x7f0b005b;
        public static final int ct_setting_icon = 0x7f0b005c;
        public static final int ct_settings_middle = 0x7f0b005d;
        public static final int ct_settings_top = 0x7f0b005e;
        public static final int ct_showtApp = 0x7f0b005f;
        public static final int ct_sliding_layout = 0x7f0b0060;
        public static final int ct_state_sbtn = 0x7f0b0061;
        public static final int ct_text_clean_waste = 0x7f0b0062;
        public static final int ct_text_recommend_btn_id = 0x7f0b0063;
        public static final int ct_text_recommend_id = 0x7f0b0064;
        public static final int ct_text_speed_percent_id = 0x7f0b0065;
        public static final int ct_text_toast = 0x7f0b0066;
        public static final int ct_titleBar2 = 0x7f0b0067;
        public static final int ct_titlebar = 0x7f0b0068;
        public static final int ct_tr_cache = 0x7f0b0069;
        public static final int ct_tr_text = 0x7f0b006a;
        public static final int ct_trashApp = 0x7f0b006b;
        public static final int ct_trash_lay = 0x7f0b006c;
        public static final int ct_trash_select_all = 0x7f0b006d;
        public static final int ct_white_list = 0x7f0b006e;
        public static final int ct_white_num = 0x7f0b006f;
        public static final int dark = 0x7f0b012f;
        public static final int doubleRipple = 0x7f0b0131;
        public static final int expanded = 0x7f0b0126;
        public static final int hidden = 0x7f0b0127;
        public static final int icon_only = 0x7f0b012b;
        public static final int light = 0x7f0b0130;
        public static final int main_clear_native_adview = 0x7f0b013c;
        public static final int none = 0x7f0b012a;
        public static final int point_view = 0x7f0b013a;
        public static final int rectangle = 0x7f0b0132;
        public static final int simpleRipple = 0x7f0b0133;
        public static final int standard = 0x7f0b012c;
        public static final int wide = 0x7f0b012d;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0000;
    }

    public static final class layout {
        public static final int c_activity_main = 0x7f030002;
        public static final int c_cleantask_mytoast = 0x7f030003;
        public static final int c_l_dialog = 0x7f030004;
        public static final int c_loading = 0x7f030005;
        public static final int c_loading_layout = 0x7f030006;
        /**
         * 自定义头布局 *
         */
        public static final int c_title_bar_layout = 0x7f030007;
        public static final int c_toast_layout = 0x7f030008;
        public static final int ct_cleantask_ads_list_item = 0x7f030009;
        public static final int ct_cleantask_finish = 0x7f03000a;
        public static final int ct_cleantask_list = 0x7f03000b;
        public static final int ct_cleantask_list_item = 0x7f03000c;
        public static final int ct_cleantask_main = 0x7f03000d;
        public static final int ct_cleantask_plane = 0x7f03000e;
        public static final int ct_settings = 0x7f03000f;
        public static final int ct_settings_listview_item = 0x7f030010;
    }

    public static final class string {
        public static final int accept = 0x7f07010e;
        public static final int c_action_settings = 0x7f070110;
        public static final int c_app_name = 0x7f070111;
        public static final int c_hello_world = 0x7f070112;
        public static final int c_my_common_loading = 0x7f070014;
        public static final int common_google_play_services_enable_button = 0x7f070000;
        public static final int common_google_play_services_enable_text = 0x7f070001;
        public static final int common_google_play_services_enable_title = 0x7f070002;
        public static final int common_google_play_services_install_button = 0x7f070003;
        public static final int common_google_play_services_install_text_phone = 0x7f070004;
        public static final int common_google_play_services_install_text_tablet = 0x7f070005;
        public static final int common_google_play_services_install_title = 0x7f070006;
        public static final int common_google_play_services_notification_ticker = 0x7f070007;
        public static final int common_google_play_services_unknown_issue = 0x7f070008;
        public static final int common_google_play_services_unsupported_text = 0x7f070009;
        public static final int common_google_play_services_unsupported_title = 0x7f07000a;
        public static final int common_google_play_services_update_button = 0x7f07000b;
        public static final int common_google_play_services_update_text = 0x7f07000c;
        public static final int common_google_play_services_update_title = 0x7f07000d;
        public static final int common_google_play_services_updating_text = 0x7f07000e;
        public static final int common_google_play_services_updating_title = 0x7f07000f;
        public static final int common_google_play_services_wear_update_text = 0x7f070010;
        public static final int common_open_on_phone = 0x7f070011;
        public static final int common_signin_button_text = 0x7f070012;
        public static final int common_signin_button_text_long = 0x7f070013;
        public static final int create_calendar_message = 0x7f070113;
        public static final int create_calendar_title = 0x7f070114;
        public static final int ct_app_process = 0x7f070015;
        public static final int ct_app_trash = 0x7f070016;
        public static final int ct_auto_clean = 0x7f070017;
        public static final int ct_auto_clean_tips = 0x7f070018;
        public static final int ct_cache = 0x7f070019;
        public static final int ct_can_speed = 0x7f07001a;
        public static final int ct_clean_btn = 0x7f07001b;
        public static final int ct_cleantask_app = 0x7f07001c;
        public static final int ct_cleantask_is_ok = 0x7f07001d;
        public static final int ct_cleantask_list_text = 0x7f07001e;
        public static final int ct_cleantask_text = 0x7f07001f;
        public static final int ct_cleantask_text_toast_string = 0x7f070020;
        public static final int ct_dialog_msg = 0x7f070021;
        public static final int ct_dialog_ok = 0x7f070022;
        public static final int ct_dialog_postion = 0x7f070023;
        public static final int ct_dialog_setting = 0x7f070024;
        public static final int ct_dialog_title = 0x7f070025;
        public static final int ct_tallalix_os_name = 0x7f070115;
        public static final int ct_lock_screen = 0x7f070026;
        public static final int ct_low_memory = 0x7f070027;
        public static final int ct_recently = 0x7f070028;
        public static final int ct_release = 0x7f070029;
        public static final int ct_scan_complete = 0x7f07002a;
        public static final int ct_scanning = 0x7f07002b;
        public static final int ct_selfstart_increase_string = 0x7f07002c;
        public static final int ct_selfstart_info_string = 0x7f07002d;
        public static final int ct_selfstart_string = 0x7f07002e;
        public static final int ct_settings = 0x7f07002f;
        public static final int ct_speedup_string = 0x7f070030;
        public static final int ct_titleBar2_strings = 0x7f070031;
        public static final int ct_tr_cache = 0x7f070032;
        public static final int ct_unit = 0x7f070116;
        public static final int ct_waste_string = 0x7f070033;
        public static final int ct_white_list = 0x7f070034;
        public static final int ct_white_list_app = 0x7f070035;
        public static final int ct_white_list_tips = 0x7f070036;
        public static final int ct_with_memory = 0x7f070037;
        public static final int decline = 0x7f070117;
        public static final int store_picture_message = 0x7f07012b;
        public static final int store_picture_title = 0x7f07012c;
    }
    /**
     * 自定义风格
     *
     */
    public static final class style {
        public static final int CT_CustomCheckboxTheme = 0x7f080004;
        public static final int Theme_IAPTheme = 0x7f080005;
        public static final int c_app_base_theme = 0x7f080002;
        public static final int c_app_theme = 0x7f080006;
        public static final int c_loading_dialog_style = 0x7f080007;
        public static final int ct_dialog = 0x7f080008;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] C_sliding_up_panel_layout = {
                0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b
        };
        public static final int C_sliding_up_panel_layout_anchorPoint = 7;
        public static final int C_sliding_up_panel_layout_dragView = 5;
        public static final int C_sliding_up_panel_layout_fadeColor = 3;
        public static final int C_sliding_up_panel_layout_flingVelocity = 4;
        public static final int C_sliding_up_panel_layout_initialState = 8;
        public static final int C_sliding_up_panel_layout_overlay = 6;
        public static final int C_sliding_up_panel_layout_panelHeight = 0;
        public static final int C_sliding_up_panel_layout_paralaxOffset = 2;
        public static final int C_sliding_up_panel_layout_shadowHeight = 1;
        public static final int[] LoadingImageView = {
                0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * <p>This symbol is the offset where the {@link com.tallalix.sc.clean.task.R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.tallalix.sc.clean.task:imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link com.tallalix.sc.clean.task.R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         *
         * @attr name com.tallalix.sc.clean.task:imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
                0x7f010011, 0x7f010012, 0x7f010013
        };
        /**
         * <p>This symbol is the offset where the {@link com.tallalix.sc.clean.task.R.attr#buttonSize}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.tallalix.sc.clean.task:buttonSize
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.tallalix.sc.clean.task.R.attr#colorScheme}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.tallalix.sc.clean.task:colorScheme
         */
        public static final int SignInButton_colorScheme = 1;
        /**
         * <p>This symbol is the offset where the {@link com.tallalix.sc.clean.task.R.attr#scopeUris}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.tallalix.sc.clean.task:scopeUris
         */
        public static final int SignInButton_scopeUris = 2;
        public static final int[] c_pager_sliding_tab_strip = {
                0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
                0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
                0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
                0x7f010021
        };
        public static final int c_pager_sliding_tab_strip_pstsDividerColor = 2;
        public static final int c_pager_sliding_tab_strip_pstsDividerPadding = 5;
        public static final int c_pager_sliding_tab_strip_pstsIndicatorColor = 0;
        public static final int c_pager_sliding_tab_strip_pstsIndicatorHeight = 3;
        public static final int c_pager_sliding_tab_strip_pstsScrollOffset = 7;
        public static final int c_pager_sliding_tab_strip_pstsShouldExpand = 9;
        public static final int c_pager_sliding_tab_strip_pstsTabBackground = 8;
        public static final int c_pager_sliding_tab_strip_pstsTabPaddingLeftRight = 6;
        public static final int c_pager_sliding_tab_strip_pstsTextAllCaps = 10;
        public static final int c_pager_sliding_tab_strip_pstsUnderlineColor = 1;
        public static final int c_pager_sliding_tab_strip_pstsUnderlineHeight = 4;
        public static final int c_pager_sliding_tab_strip_selectedTabTextColor = 12;
        public static final int c_pager_sliding_tab_strip_tabTextColor = 11;
        public static final int[] c_ripple_button = {
                0x7f010022, 0x7f010023, 0x7f010024
        };
        public static final int c_ripple_button_alphaFactor = 1;
        public static final int c_ripple_button_hover = 2;
        public static final int c_ripple_button_rippleColor = 0;
        public static final int[] c_ripple_view = {
                0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
                0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
                0x7f01002d, 0x7f01002e
        };
        public static final int c_ripple_view_rv_alpha = 0;
        public static final int c_ripple_view_rv_centered = 5;
        public static final int c_ripple_view_rv_color = 4;
        public static final int c_ripple_view_rv_framerate = 1;
        public static final int c_ripple_view_rv_rippleDuration = 2;
        public static final int c_ripple_view_rv_ripplePadding = 7;
        public static final int c_ripple_view_rv_type = 6;
        public static final int c_ripple_view_rv_zoom = 8;
        public static final int c_ripple_view_rv_zoomDuration = 3;
        public static final int c_ripple_view_rv_zoomScale = 9;
        public static final int[] c_switch_button = {
                0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
                0x7f010033
        };
        public static final int c_switch_button_frameDrawable = 0;
        public static final int c_switch_button_sliderDrawable = 3;
        public static final int c_switch_button_stateDrawable = 1;
        public static final int c_switch_button_stateMaskDrawable = 2;
        public static final int c_switch_button_withTextInterval = 4;
        public static final int[] c_title_bar_attrs = {
                0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
                0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
                0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
                0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043,
                0x7f010044, 0x7f010045
        };
        public static final int c_title_bar_attrs_background = 0;
        public static final int c_title_bar_attrs_centerTitle = 4;
        public static final int c_title_bar_attrs_centerTitleCanClick = 17;
        public static final int c_title_bar_attrs_centerTitleColor = 7;
        public static final int c_title_bar_attrs_centerTitleSize = 10;
        public static final int c_title_bar_attrs_leftIcon = 1;
        public static final int c_title_bar_attrs_leftTitle = 3;
        public static final int c_title_bar_attrs_leftTitleColor = 6;
        public static final int c_title_bar_attrs_leftTitleSize = 9;
        public static final int c_title_bar_attrs_rightIcon = 2;
        public static final int c_title_bar_attrs_rightTitle = 5;
        public static final int c_title_bar_attrs_rightTitleColor = 8;
        public static final int c_title_bar_attrs_rightTitleSize = 11;
        public static final int c_title_bar_attrs_showCenterTitle = 13;
        public static final int c_title_bar_attrs_showLeftIcon = 15;
        public static final int c_title_bar_attrs_showLeftTitle = 12;
        public static final int c_title_bar_attrs_showRightIcon = 16;
        public static final int c_title_bar_attrs_showRightTitle = 14;
    }
}
