package com.sysaren.linkme.app.service;

public final class R {
	public static final class attr {
		public static final int Paint_Color=0x2301004b;
		public static final int Paint_In_Background_Color=0x2301004d;
		public static final int Paint_Out_Background_Color=0x2301004c;
		public static final int Paint_Txt_Color=0x2301004e;
		public static final int Paint_Width=0x2301004a;
		public static final int animate=0x23010079;
		public static final int arraySize=0x23010014;
		public static final int barColor=0x23010035;
		public static final int barLength2=0x2301003d;
		public static final int barWidth=0x2301003c;
		public static final int bg_off=0x2301008d;
		public static final int bg_on=0x2301008c;
		public static final int borderWidth=0x23010074;
		public static final int border_color=0x23010005;
		public static final int border_width=0x23010004;
		public static final int cb_radius=0x23010003;
		public static final int cen_y_padding_bottom=0x23010013;
		public static final int centerText=0x23010087;
		public static final int circleColor=0x2301003a;
		public static final int circle_padding=0x23010012;
		public static final int circle_spacing=0x23010002;
		public static final int contourColor=0x2301003e;
		public static final int contourSize=0x2301003f;
		public static final int count=0x23010042;
		public static final int delayMillis=0x23010039;
		public static final int empty=0x23010043;
		public static final int fill=0x23010048;
		public static final int fill_color=0x23010083;
		public static final int hint_text_size=0x23010054;
		public static final int indicator=0x23010000;
		public static final int indicator_color=0x23010001;
		public static final int inner_circle_padding=0x23010050;
		public static final int isCardNumber=0x23010006;
		public static final int isDefaultOn=0x2301007a;
		public static final int isFill=0x23010049;
		public static final int isMoneyNumber=0x23010008;
		public static final int layout_heightPercent=0x23010021;
		public static final int layout_marginBottomPercent=0x23010026;
		public static final int layout_marginEndPercent=0x23010028;
		public static final int layout_marginLeftPercent=0x23010023;
		public static final int layout_marginPercent=0x23010022;
		public static final int layout_marginRightPercent=0x23010025;
		public static final int layout_marginStartPercent=0x23010027;
		public static final int layout_marginTopPercent=0x23010024;
		public static final int layout_maxHeightPercent=0x2301002b;
		public static final int layout_maxWidthPercent=0x2301002a;
		public static final int layout_minHeightPercent=0x2301002d;
		public static final int layout_minWidthPercent=0x2301002c;
		public static final int layout_paddingBottomPercent=0x23010030;
		public static final int layout_paddingLeftPercent=0x23010031;
		public static final int layout_paddingPercent=0x2301002e;
		public static final int layout_paddingRightPercent=0x23010032;
		public static final int layout_paddingTopPercent=0x2301002f;
		public static final int layout_textSizePercent=0x23010029;
		public static final int layout_widthPercent=0x23010020;
		public static final int leftBtnBackgound=0x23010088;
		public static final int margin=0x23010041;
		public static final int max=0x23010047;
		public static final int maxx=0x2301000f;
		public static final int numOfSteps=0x23010073;
		public static final int number_text_size=0x23010052;
		public static final int offBorderColor=0x23010075;
		public static final int offColor=0x23010076;
		public static final int onColor=0x23010077;
		public static final int outter_circle_padding=0x2301004f;
		public static final int picRatio=0x23010045;
		public static final int pivBorderColor=0x23010019;
		public static final int pivBorderRadius=0x2301001b;
		public static final int pivBorderWidth=0x2301001a;
		public static final int pivPasswordColor=0x2301001c;
		public static final int pivPasswordLength=0x2301001f;
		public static final int pivPasswordRadius=0x2301001e;
		public static final int pivPasswordWidth=0x2301001d;
		public static final int progress_reached_bar_height=0x23010057;
		public static final int progress_reached_color=0x23010056;
		public static final int progress_text_color=0x2301005a;
		public static final int progress_text_offset=0x2301005b;
		public static final int progress_text_size=0x23010059;
		public static final int progress_text_visibility=0x2301005c;
		public static final int progress_unreached_bar_height=0x23010058;
		public static final int progress_unreached_color=0x23010055;
		public static final int progressbar_radius=0x2301005d;
		public static final int radius=0x2301003b;
		public static final int rb_color=0x2301007c;
		public static final int rb_duration=0x2301007f;
		public static final int rb_radius=0x2301007e;
		public static final int rb_rippleAmount=0x23010080;
		public static final int rb_scale=0x23010081;
		public static final int rb_strokeWidth=0x2301007d;
		public static final int rb_type=0x23010082;
		public static final int relative=0x23010046;
		public static final int rightBtnBackgound=0x23010089;
		public static final int rightBtnText=0x2301008a;
		public static final int rimColor=0x23010036;
		public static final int rimWidth=0x23010037;
		public static final int riv_border_color=0x23010064;
		public static final int riv_border_width=0x23010063;
		public static final int riv_corner_radius=0x2301005e;
		public static final int riv_corner_radius_bottom_left=0x23010061;
		public static final int riv_corner_radius_bottom_right=0x23010062;
		public static final int riv_corner_radius_top_left=0x2301005f;
		public static final int riv_corner_radius_top_right=0x23010060;
		public static final int riv_mutate_background=0x23010065;
		public static final int riv_oval=0x23010066;
		public static final int riv_tile_mode=0x23010067;
		public static final int riv_tile_mode_x=0x23010068;
		public static final int riv_tile_mode_y=0x23010069;
		public static final int roundColor=0x2301000a;
		public static final int roundProgressColor=0x2301000b;
		public static final int roundWidth=0x2301000c;
		public static final int scrollable_autoMaxScroll=0x23010071;
		public static final int scrollable_autoMaxScrollViewId=0x23010072;
		public static final int scrollable_closeUpAnimationMillis=0x2301006f;
		public static final int scrollable_closeUpAnimatorInterpolator=0x23010070;
		public static final int scrollable_considerIdleMillis=0x2301006c;
		public static final int scrollable_defaultCloseUp=0x2301006d;
		public static final int scrollable_friction=0x2301006e;
		public static final int scrollable_maxScroll=0x2301006a;
		public static final int scrollable_scrollerFlywheel=0x2301006b;
		public static final int selected=0x23010044;
		public static final int showCenterTitle=0x23010085;
		public static final int showLeftBtn=0x23010084;
		public static final int showLoading=0x2301007b;
		public static final int showRightBtn=0x23010086;
		public static final int show_progress=0x23010034;
		public static final int size=0x23010040;
		public static final int slipper_black_btn=0x2301008f;
		public static final int slipper_btn=0x2301008e;
		public static final int spinSpeed=0x23010038;
		public static final int splitNumber=0x23010007;
		public static final int spotColor=0x23010078;
		public static final int style=0x23010011;
		public static final int text=0x23010033;
		public static final int textColor=0x2301000d;
		public static final int textGravity=0x2301008b;
		public static final int textIsDisplayable=0x23010010;
		public static final int textSize=0x2301000e;
		public static final int unit_text_size=0x23010053;
		public static final int whRatio=0x23010009;
		public static final int white_circle_width=0x23010051;
		public static final int wnkv_deleteBackgroundColor=0x23010018;
		public static final int wnkv_deleteDrawable=0x23010015;
		public static final int wnkv_deleteHeight=0x23010017;
		public static final int wnkv_deleteWidth=0x23010016;
	}
	public static final class drawable {
		public static final int activity_icon=0x23020000;
		public static final int bg_dialog=0x23020001;
		public static final int city_list_btn_bg=0x23020002;
		public static final int city_list_btn_bg_pressed=0x23020003;
		public static final int city_list_btn_bg_unpressed=0x23020004;
		public static final int close_icon=0x23020005;
		public static final int earnflow_common_bg=0x23020006;
		public static final int earnflow_common_gray=0x23020007;
		public static final int earnflow_common_red=0x23020008;
		public static final int error_base_bg=0x23020009;
		public static final int ic_refresh_normal=0x2302000a;
		public static final int ic_sym_yellow=0x2302000b;
		public static final int icon_service_defult=0x2302000c;
		public static final int icon_video_play=0x2302000d;
		public static final int img_close=0x2302000e;
		public static final int img_reward=0x2302000f;
		public static final int lead_line=0x23020010;
		public static final int link_line_left=0x23020011;
		public static final int news_default_big_bg=0x23020012;
		public static final int news_default_small_bg=0x23020013;
		public static final int news_icon=0x23020014;
		public static final int news_review_icon=0x23020015;
		public static final int pb_continue_blue=0x23020016;
		public static final int pb_download=0x23020017;
		public static final int pb_pause_blue=0x23020018;
		public static final int selector_gridview_list=0x23020019;
		public static final int selector_subtitle=0x2302001a;
		public static final int service_app_icon_more=0x2302001b;
		public static final int service_app_icon_no=0x2302001c;
		public static final int service_btn_app_more=0x2302001d;
		public static final int service_def_app_icon=0x2302001e;
		public static final int service_ic_app_normal=0x2302001f;
		public static final int service_ic_apptag_install=0x23020020;
		public static final int service_ic_badge=0x23020021;
		public static final int service_ic_download_error=0x23020022;
		public static final int service_ic_download_pause=0x23020023;
		public static final int service_ic_download_play=0x23020024;
		public static final int service_ic_symbol_yellow=0x23020025;
		public static final int service_layer_list_progress_drawable=0x23020026;
		public static final int service_loadfail_icon_srv=0x23020027;
		public static final int service_pb_shape=0x23020028;
		public static final int service_selector_bg_download_btn_state=0x23020029;
		public static final int service_selector_list_item_textcolor=0x2302002a;
		public static final int service_selector_probar_bg_color=0x2302002b;
		public static final int service_selector_probar_color=0x2302002c;
		public static final int service_selectot_list_item_textcolor=0x2302002d;
		public static final int service_seleter_gird_item_bg=0x2302002e;
		public static final int service_seleter_list_item_bg=0x2302002f;
		public static final int service_seletor_grid_item_bg=0x23020030;
		public static final int service_shape_above_app_icon=0x23020031;
		public static final int service_shape_above_bg=0x23020032;
		public static final int service_shape_download_btn_state_n=0x23020033;
		public static final int service_shape_download_btn_state_p=0x23020034;
		public static final int service_shape_progressbar_bg=0x23020035;
		public static final int service_shape_progressbar_progress=0x23020036;
		public static final int setting_btn_common_selector=0x23020037;
		public static final int setting_list_common_selector=0x23020038;
		public static final int setting_view_common_selector=0x23020039;
		public static final int shape_banner_point_selected=0x2302003a;
		public static final int shape_banner_point_unselected=0x2302003b;
		public static final int shape_btn_pop_bg=0x2302003c;
		public static final int shape_btn_refresh_pressed=0x2302003d;
		public static final int shape_btn_refresh_srv=0x2302003e;
		public static final int shape_btn_refresh_unpressed=0x2302003f;
		public static final int shape_grey_point_srv=0x23020040;
		public static final int shape_gridview_bg=0x23020041;
		public static final int shape_oval_refresh=0x23020042;
		public static final int shape_oval_refresh_grey=0x23020043;
		public static final int slide_down_pic=0x23020044;
		public static final int smile=0x23020045;
		public static final int srv_floating_ball=0x23020046;
		public static final int srv_msg_center=0x23020047;
		public static final int srv_msg_center_red=0x23020048;
		public static final int srv_no_info=0x23020049;
		public static final int srv_red_wallet=0x2302004a;
		public static final int srv_self_center=0x2302004b;
		public static final int srv_slide_item_bg=0x2302004c;
		public static final int srv_top_arrow=0x2302004d;
		public static final int srv_top_city_locate=0x2302004e;
		public static final int srv_top_logo=0x2302004f;
		public static final int txt_k=0x23020050;
		public static final int txt_n=0x23020051;
		public static final int txt_u=0x23020052;
		public static final int vd_play_icon=0x23020053;
		public static final int video_circle=0x23020054;
		public static final int video_play_press=0x23020055;
		public static final int video_play_pressed=0x23020056;
		public static final int video_play_unpress=0x23020057;
		public static final int video_title_bg=0x23020058;
		public static final int white_circle=0x23020059;
		public static final int white_circle_rect=0x2302005a;
		public static final int wifi=0x2302005b;
	}
	public static final class id {
		public static final int BallPulse=0x23070000;
		public static final int BallScaleMultiple=0x23070001;
		public static final int FILL=0x23070002;
		public static final int STROKE=0x23070003;
		public static final int appview=0x2307002f;
		public static final int banner_img=0x23070066;
		public static final int banner_item_points=0x2307002d;
		public static final int beijing_btn=0x2307004b;
		public static final int btn_cal=0x2307000b;
		public static final int btn_cancle=0x23070008;
		public static final int btn_dialog=0x2307000f;
		public static final int btn_download=0x23070007;
		public static final int btn_share=0x2307000c;
		public static final int btn_toast=0x23070010;
		public static final int btn_toast_icon=0x23070011;
		public static final int btn_upload=0x2307000a;
		public static final int chengdu_btn=0x23070052;
		public static final int city_locate_btn=0x23070045;
		public static final int city_locate_tv=0x23070044;
		public static final int city_select_title_underline=0x23070013;
		public static final int guangzhou_btn=0x2307004d;
		public static final int gv_service=0x23070059;
		public static final int hot_city_tv=0x2307004a;
		public static final int indicator=0x23070078;
		public static final int invisible=0x23070004;
		public static final int item_pic_1=0x23070062;
		public static final int item_pic_2=0x23070063;
		public static final int item_pic_3=0x23070064;
		public static final int iv_activity_srv=0x23070027;
		public static final int iv_appicon=0x23070030;
		public static final int iv_big=0x23070065;
		public static final int iv_download_state=0x2307003a;
		public static final int iv_install=0x2307003b;
		public static final int iv_item_grid=0x23070035;
		public static final int iv_k=0x23070072;
		public static final int iv_k_srv=0x2307001d;
		public static final int iv_l=0x2307001f;
		public static final int iv_l_srv=0x2307001b;
		public static final int iv_link_line_left=0x23070085;
		public static final int iv_link_line_right=0x23070084;
		public static final int iv_local_location_icon=0x23070058;
		public static final int iv_n=0x23070071;
		public static final int iv_n_srv=0x2307001c;
		public static final int iv_pic=0x2307005a;
		public static final int iv_play=0x2307008c;
		public static final int iv_pull_refresh_linkme=0x2307006e;
		public static final int iv_service_app_badge=0x23070039;
		public static final int iv_service_icon=0x23070036;
		public static final int iv_service_item_grid=0x23070033;
		public static final int iv_slide_down=0x2307007d;
		public static final int iv_slide_img=0x23070088;
		public static final int iv_smile=0x23070074;
		public static final int iv_smile_srv=0x23070020;
		public static final int iv_wifi=0x23070073;
		public static final int iv_wifi_srv=0x2307001e;
		public static final int lanzhou_btn=0x23070053;
		public static final int layout_none=0x2307003e;
		public static final int ll_acitivity_srv=0x23070076;
		public static final int ll_banner=0x23070012;
		public static final int ll_banner_imgs=0x2307002b;
		public static final int ll_srv_top_city=0x23070018;
		public static final int ll_tv_update=0x23070021;
		public static final int ll_webcontain=0x2307000e;
		public static final int locating_city=0x23070049;
		public static final int logo_refresh_view=0x23070081;
		public static final int lv_special_list=0x23070069;
		public static final int news_list=0x23070017;
		public static final int no_locate_city=0x23070046;
		public static final int no_locate_permission=0x23070047;
		public static final int none_image=0x2307003f;
		public static final int pro_download=0x23070006;
		public static final int pro_upload=0x23070009;
		public static final int pullscrollview_header_content=0x2307006d;
		public static final int quickIndexView=0x23070015;
		public static final int recyclerView=0x23070014;
		public static final int rl_ads_area=0x2307005c;
		public static final int rl_clk_watch_video=0x23070082;
		public static final int rl_locate_area=0x23070043;
		public static final int rl_locating_city=0x23070048;
		public static final int rl_location=0x23070056;
		public static final int rl_net_error=0x23070029;
		public static final int rl_networkImageView=0x2307008a;
		public static final int rl_no_info_view=0x23070028;
		public static final int rl_no_latest_news=0x23070080;
		public static final int rl_slide_down=0x2307007c;
		public static final int rl_srv_blank=0x2307002e;
		public static final int rl_top_city=0x23070023;
		public static final int rl_txt_icon=0x2307006f;
		public static final int rl_txt_icon_srv=0x23070019;
		public static final int rl_txt_l_wifi=0x23070070;
		public static final int rl_txt_l_wifi_srv=0x2307001a;
		public static final int rl_video_area=0x2307008b;
		public static final int rl_view_blank=0x2307007e;
		public static final int scrollView2=0x2307000d;
		public static final int shanghai_btn=0x2307004c;
		public static final int shenzhen_btn=0x2307004e;
		public static final int status_bar=0x23070016;
		public static final int textWord=0x23070054;
		public static final int text_city=0x23070042;
		public static final int tianjin_btn=0x23070050;
		public static final int title_view=0x23070041;
		public static final int top_city_arrow=0x23070025;
		public static final int tv_DisplayTime=0x2307008d;
		public static final int tv_app_name=0x23070031;
		public static final int tv_appname=0x2307003c;
		public static final int tv_city=0x23070024;
		public static final int tv_clk_video=0x23070086;
		public static final int tv_earn_flow_banner_ad=0x2307005d;
		public static final int tv_installapptittle=0x23070032;
		public static final int tv_location=0x23070057;
		public static final int tv_more=0x2307006a;
		public static final int tv_no_more_news=0x2307007a;
		public static final int tv_noneinstallapp=0x23070040;
		public static final int tv_ok=0x23070087;
		public static final int tv_popup=0x2307006c;
		public static final int tv_review_times=0x2307005f;
		public static final int tv_service_app_download_state=0x2307003d;
		public static final int tv_service_connect_change_state=0x23070075;
		public static final int tv_service_first_tittle=0x23070037;
		public static final int tv_service_item_grid=0x23070034;
		public static final int tv_service_name=0x23070055;
		public static final int tv_service_second_tittle=0x23070038;
		public static final int tv_show_times=0x2307008f;
		public static final int tv_slide_img=0x23070089;
		public static final int tv_sp_title=0x23070068;
		public static final int tv_src=0x2307005e;
		public static final int tv_srv=0x23070026;
		public static final int tv_tab_name=0x23070083;
		public static final int tv_time=0x23070060;
		public static final int tv_title=0x2307005b;
		public static final int tv_top_toast=0x23070077;
		public static final int tv_update=0x23070022;
		public static final int tv_video_src=0x2307008e;
		public static final int v_btm_line=0x2307006b;
		public static final int v_line=0x23070061;
		public static final int v_top_line=0x23070067;
		public static final int vi_blank2=0x2307007b;
		public static final int view_blank=0x2307007f;
		public static final int view_manual_banner=0x2307002a;
		public static final int viewfilpper=0x2307002c;
		public static final int visible=0x23070005;
		public static final int vp_pager=0x23070079;
		public static final int wuhan_btn=0x2307004f;
		public static final int xian_btn=0x23070051;
	}
	public static final class string {
		public static final int ap_list_loading=0x23040000;
		public static final int ap_list_pull_to_refresh=0x23040001;
		public static final int ap_list_refresh_succeed=0x23040002;
		public static final int ap_list_release_to_refresh=0x23040003;
		public static final int loading=0x23040004;
		public static final int more=0x23040005;
		public static final int ptr_last_updated=0x23040006;
		public static final int ptr_pull_to_refresh=0x23040007;
		public static final int ptr_refreshing=0x23040008;
		public static final int ptr_release_to_refresh=0x23040009;
		public static final int pull_to_refresh=0x2304000a;
		public static final int refresh_fail=0x2304000b;
		public static final int refresh_succeed=0x2304000c;
		public static final int refreshing=0x2304000d;
		public static final int release_to_refresh=0x2304000e;
		public static final int service_apk_err=0x2304000f;
		public static final int service_app=0x23040010;
		public static final int service_app_list_expect=0x23040011;
		public static final int service_app_list_none=0x23040012;
		public static final int service_app_list_title_install=0x23040013;
		public static final int service_app_list_title_uninstall=0x23040014;
		public static final int service_continue_download=0x23040015;
		public static final int service_dialog_download_title=0x23040016;
		public static final int service_download_again=0x23040017;
		public static final int service_download_fail=0x23040018;
		public static final int service_max_task_tips=0x23040019;
		public static final int service_net_state_pa_mobile=0x2304001a;
		public static final int service_net_state_wifi=0x2304001b;
		public static final int service_no_install_tips=0x2304001c;
		public static final int service_pb_continue=0x2304001d;
		public static final int service_pb_download=0x2304001e;
		public static final int service_pb_open=0x2304001f;
		public static final int service_pb_pause=0x23040020;
		public static final int service_sure_download=0x23040021;
		public static final int service_use_flownet_tips=0x23040022;
		public static final int service_use_mobilenet_tip=0x23040023;
		public static final int service_use_mobilenet_tips=0x23040024;
		public static final int will_show=0x23040025;
	}
	public static final class color {
		public static final int ap_list_common_btn_color=0x23060000;
		public static final int base_theme_color=0x23060001;
		public static final int bg_black_999999_style=0x23060002;
		public static final int bg_red_fc5d4a_style=0x23060003;
		public static final int btn_bg_transparent_color=0x23060004;
		public static final int dialog_cancel_bg_pressed=0x23060005;
		public static final int edit_hint=0x23060006;
		public static final int edit_text_content=0x23060007;
		public static final int grey_bg=0x23060008;
		public static final int pb_blue=0x23060009;
		public static final int point_unselected2=0x2306000a;
		public static final int pull_ovalcolor=0x2306000b;
		public static final int pull_textcolor=0x2306000c;
		public static final int service_activity_bg=0x2306000d;
		public static final int service_selector_btn_text=0x23060018;
		public static final int setting_pressed_color=0x2306000e;
		public static final int textColor_878787_style=0x2306000f;
		public static final int textColor_f8f8f8_style=0x23060010;
		public static final int text_black=0x23060011;
		public static final int text_net_err=0x23060012;
		public static final int text_net_err2=0x23060013;
		public static final int textcolor_e5e5e5_style=0x23060014;
		public static final int textcolor_ebebeb_style=0x23060015;
		public static final int textcolor_ebeff0_style=0x23060016;
		public static final int transparent=0x23060017;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x23050000;
		public static final int activity_vertical_margin=0x23050002;
		public static final int earn_flow_ads_big_pic_max_height=0x23050001;
		public static final int news_div_height=0x23050003;
	}
	public static final class layout {
		public static final int activity_main=0x23030000;
		public static final int banner_item=0x23030001;
		public static final int banner_item_no_gravity=0x23030002;
		public static final int city_select_layout=0x23030003;
		public static final int error_base=0x23030004;
		public static final int fg_news=0x23030005;
		public static final int home_service_content_four_pic=0x23030006;
		public static final int item_commonly_app_gridview=0x23030007;
		public static final int item_grid_commonly_app=0x23030008;
		public static final int item_grid_selected=0x23030009;
		public static final int item_gridview_local_service=0x2303000a;
		public static final int item_gridview_service=0x2303000b;
		public static final int item_service_app_gridview=0x2303000c;
		public static final int layout_city=0x2303000d;
		public static final int layout_head=0x2303000e;
		public static final int layout_word=0x2303000f;
		public static final int listview_footer_with_progressbar=0x23030010;
		public static final int local_grid_bar=0x23030011;
		public static final int logo_refresh=0x23030012;
		public static final int news_item_1pic=0x23030013;
		public static final int news_item_3pic=0x23030014;
		public static final int news_item_bigpic=0x23030015;
		public static final int news_item_none=0x23030016;
		public static final int news_item_single_pic=0x23030017;
		public static final int news_item_special=0x23030018;
		public static final int popuplayout=0x23030019;
		public static final int pull_scrollview_head_linkme=0x2303001a;
		public static final int service_item=0x2303001b;
		public static final int srv_fragment=0x2303001c;
		public static final int srv_news_fg=0x2303001d;
		public static final int srv_popup_dialog=0x2303001e;
		public static final int srv_slide_img_banner=0x2303001f;
		public static final int video_channal_ad_item=0x23030020;
		public static final int video_channel_item=0x23030021;
		public static final int video_item=0x23030022;
	}
	public static final class styleable {
		public static final int[] AVLoadingIndicatorView={
			0x23010000, 0x23010001
		};
		public static final int AVLoadingIndicatorView_indicator=0;
		public static final int AVLoadingIndicatorView_indicator_color=1;
		public static final int[] BallGridPulseIndicator={
			0x23010002
		};
		public static final int BallGridPulseIndicator_circle_spacing=0;
		public static final int[] CircleBackground={
			0x23010003
		};
		public static final int CircleBackground_cb_radius=0;
		public static final int[] CircleImageView={
			0x23010004, 0x23010005
		};
		public static final int CircleImageView_border_color=1;
		public static final int CircleImageView_border_width=0;
		public static final int[] CircleLoadingView={
			0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac
		};
		public static final int CircleLoadingView_cl_bg_corner_radius=3;
		public static final int CircleLoadingView_cl_circleRadius=0;
		public static final int CircleLoadingView_cl_circleStrokeSize=2;
		public static final int CircleLoadingView_cl_fillAnimationDuration=1;
		public static final int CircleLoadingView_cl_src=4;
		public static final int[] CirclePageIndicator={
			0x10100c4, 0x10100d4, 0x7f010000, 0x7f010005, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 
			0x7f0100b0
		};
		public static final int CirclePageIndicator_android_background=1;
		public static final int CirclePageIndicator_android_orientation=0;
		public static final int CirclePageIndicator_centered=2;
		public static final int CirclePageIndicator_fillColor=4;
		public static final int CirclePageIndicator_pageColor=5;
		public static final int CirclePageIndicator_snap=6;
		public static final int CirclePageIndicator_strokeColor=7;
		public static final int CirclePageIndicator_strokeWidth=3;
		public static final int[] ClearEditText={
			0x23010006, 0x23010007, 0x23010008, 0x7f0100b4, 0x7f0100b5
		};
		public static final int ClearEditText_hintText=4;
		public static final int ClearEditText_isCardNumber=0;
		public static final int ClearEditText_isMoneyNumber=2;
		public static final int ClearEditText_isNumber=3;
		public static final int ClearEditText_splitNumber=1;
		public static final int[] ClipSquareImageView={
			0x23010009
		};
		public static final int ClipSquareImageView_whRatio=0;
		public static final int[] FSRoundProgressBar={
			0x2301000a, 0x2301000b, 0x2301000c, 0x2301000d, 0x2301000e, 0x2301000f, 0x23010010, 
			0x23010011
		};
		public static final int FSRoundProgressBar_maxx=5;
		public static final int FSRoundProgressBar_roundColor=0;
		public static final int FSRoundProgressBar_roundProgressColor=1;
		public static final int FSRoundProgressBar_roundWidth=2;
		public static final int FSRoundProgressBar_style=7;
		public static final int FSRoundProgressBar_textColor=3;
		public static final int FSRoundProgressBar_textIsDisplayable=6;
		public static final int FSRoundProgressBar_textSize=4;
		public static final int[] HomeAnimView={
			0x23010012, 0x23010013
		};
		public static final int HomeAnimView_cen_y_padding_bottom=1;
		public static final int HomeAnimView_circle_padding=0;
		public static final int[] LinePageIndicator={
			0x10100d4, 0x7f010000, 0x7f010004, 0x7f010005, 0x7f010007, 0x7f0100cf, 0x7f0100d0
		};
		public static final int LinePageIndicator_android_background=0;
		public static final int LinePageIndicator_centered=1;
		public static final int LinePageIndicator_gapWidth=6;
		public static final int LinePageIndicator_lineWidth=5;
		public static final int LinePageIndicator_selectedColor=2;
		public static final int LinePageIndicator_strokeWidth=3;
		public static final int LinePageIndicator_unselectedColor=4;
		public static final int[] MyView={
			0x23010014
		};
		public static final int MyView_arraySize=0;
		public static final int[] NavBar={
			0x7f010006, 0x7f01002c, 0x7f0100db, 0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df, 
			0x7f0100e0, 0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5, 0x7f0100e6, 
			0x7f0100e7
		};
		public static final int NavBar_backgroundColor=9;
		public static final int NavBar_leftIcon=6;
		public static final int NavBar_leftSenIcon=7;
		public static final int NavBar_rightIcon=8;
		public static final int NavBar_rightText=12;
		public static final int NavBar_rightTextSize=13;
		public static final int NavBar_rightTxtColor=14;
		public static final int NavBar_showLeftIcon=2;
		public static final int NavBar_showRightIcon=5;
		public static final int NavBar_showRightText=4;
		public static final int NavBar_showSenLeftIcon=3;
		public static final int NavBar_showTitle=1;
		public static final int NavBar_title=0;
		public static final int NavBar_titleColor=10;
		public static final int NavBar_titleSize=11;
		public static final int[] NumberKeyboardView={
			0x23010015, 0x23010016, 0x23010017, 0x23010018
		};
		public static final int NumberKeyboardView_wnkv_deleteBackgroundColor=3;
		public static final int NumberKeyboardView_wnkv_deleteDrawable=0;
		public static final int NumberKeyboardView_wnkv_deleteHeight=2;
		public static final int NumberKeyboardView_wnkv_deleteWidth=1;
		public static final int[] PasswordInputView={
			0x23010019, 0x2301001a, 0x2301001b, 0x2301001c, 0x2301001d, 0x2301001e, 0x2301001f
		};
		public static final int PasswordInputView_pivBorderColor=0;
		public static final int PasswordInputView_pivBorderRadius=2;
		public static final int PasswordInputView_pivBorderWidth=1;
		public static final int PasswordInputView_pivPasswordColor=3;
		public static final int PasswordInputView_pivPasswordLength=6;
		public static final int PasswordInputView_pivPasswordRadius=5;
		public static final int PasswordInputView_pivPasswordWidth=4;
		public static final int[] PercentLayout_Layout={
			0x23010020, 0x23010021, 0x23010022, 0x23010023, 0x23010024, 0x23010025, 0x23010026, 
			0x23010027, 0x23010028, 0x23010029, 0x2301002a, 0x2301002b, 0x2301002c, 0x2301002d, 
			0x2301002e, 0x2301002f, 0x23010030, 0x23010031, 0x23010032
		};
		public static final int PercentLayout_Layout_layout_heightPercent=1;
		public static final int PercentLayout_Layout_layout_marginBottomPercent=6;
		public static final int PercentLayout_Layout_layout_marginEndPercent=8;
		public static final int PercentLayout_Layout_layout_marginLeftPercent=3;
		public static final int PercentLayout_Layout_layout_marginPercent=2;
		public static final int PercentLayout_Layout_layout_marginRightPercent=5;
		public static final int PercentLayout_Layout_layout_marginStartPercent=7;
		public static final int PercentLayout_Layout_layout_marginTopPercent=4;
		public static final int PercentLayout_Layout_layout_maxHeightPercent=11;
		public static final int PercentLayout_Layout_layout_maxWidthPercent=10;
		public static final int PercentLayout_Layout_layout_minHeightPercent=13;
		public static final int PercentLayout_Layout_layout_minWidthPercent=12;
		public static final int PercentLayout_Layout_layout_paddingBottomPercent=16;
		public static final int PercentLayout_Layout_layout_paddingLeftPercent=17;
		public static final int PercentLayout_Layout_layout_paddingPercent=14;
		public static final int PercentLayout_Layout_layout_paddingRightPercent=18;
		public static final int PercentLayout_Layout_layout_paddingTopPercent=15;
		public static final int PercentLayout_Layout_layout_textSizePercent=9;
		public static final int PercentLayout_Layout_layout_widthPercent=0;
		public static final int[] ProgressBarButton={
			0x23010033, 0x23010034
		};
		public static final int ProgressBarButton_show_progress=1;
		public static final int ProgressBarButton_text=0;
		public static final int[] ProgressWheel={
			0x23010035, 0x23010036, 0x23010037, 0x23010038, 0x23010039, 0x2301003a, 0x2301003b, 
			0x2301003c, 0x2301003d, 0x2301003e, 0x2301003f
		};
		public static final int ProgressWheel_barColor=0;
		public static final int ProgressWheel_barLength2=8;
		public static final int ProgressWheel_barWidth=7;
		public static final int ProgressWheel_circleColor=5;
		public static final int ProgressWheel_contourColor=9;
		public static final int ProgressWheel_contourSize=10;
		public static final int ProgressWheel_delayMillis=4;
		public static final int ProgressWheel_radius=6;
		public static final int ProgressWheel_rimColor=1;
		public static final int ProgressWheel_rimWidth=2;
		public static final int ProgressWheel_spinSpeed=3;
		public static final int[] Rating={
			0x23010040, 0x23010041, 0x23010042, 0x23010043, 0x23010044
		};
		public static final int Rating_count=2;
		public static final int Rating_empty=3;
		public static final int Rating_margin=1;
		public static final int Rating_selected=4;
		public static final int Rating_size=0;
		public static final int[] RatioLayout={
			0x23010045, 0x23010046
		};
		public static final int RatioLayout_picRatio=0;
		public static final int RatioLayout_relative=1;
		public static final int[] RoundProgressBarWidthNumber={
			0x23010055, 0x23010056, 0x23010057, 0x23010058, 0x23010059, 0x2301005a, 0x2301005b, 
			0x2301005c, 0x2301005d
		};
		public static final int RoundProgressBarWidthNumber_progress_reached_bar_height=2;
		public static final int RoundProgressBarWidthNumber_progress_reached_color=1;
		public static final int RoundProgressBarWidthNumber_progress_text_color=5;
		public static final int RoundProgressBarWidthNumber_progress_text_offset=6;
		public static final int RoundProgressBarWidthNumber_progress_text_size=4;
		public static final int RoundProgressBarWidthNumber_progress_text_visibility=7;
		public static final int RoundProgressBarWidthNumber_progress_unreached_bar_height=3;
		public static final int RoundProgressBarWidthNumber_progress_unreached_color=0;
		public static final int RoundProgressBarWidthNumber_progressbar_radius=8;
		public static final int[] RoundProgressBar={
			0x23010047, 0x23010048, 0x23010049, 0x2301004a, 0x2301004b, 0x2301004c, 0x2301004d, 
			0x2301004e, 0x2301004f, 0x23010050, 0x23010051, 0x23010052, 0x23010053, 0x23010054
		};
		public static final int RoundProgressBar_fill=1;
		public static final int RoundProgressBar_hint_text_size=13;
		public static final int RoundProgressBar_inner_circle_padding=9;
		public static final int RoundProgressBar_isFill=2;
		public static final int RoundProgressBar_max=0;
		public static final int RoundProgressBar_number_text_size=11;
		public static final int RoundProgressBar_outter_circle_padding=8;
		public static final int RoundProgressBar_Paint_Color=4;
		public static final int RoundProgressBar_Paint_In_Background_Color=6;
		public static final int RoundProgressBar_Paint_Out_Background_Color=5;
		public static final int RoundProgressBar_Paint_Txt_Color=7;
		public static final int RoundProgressBar_Paint_Width=3;
		public static final int RoundProgressBar_unit_text_size=12;
		public static final int RoundProgressBar_white_circle_width=10;
		public static final int[] RoundedImageView={
			0x101011d, 0x2301005e, 0x2301005f, 0x23010060, 0x23010061, 0x23010062, 0x23010063, 
			0x23010064, 0x23010065, 0x23010066, 0x23010067, 0x23010068, 0x23010069
		};
		public static final int RoundedImageView_android_scaleType=0;
		public static final int RoundedImageView_riv_border_color=7;
		public static final int RoundedImageView_riv_border_width=6;
		public static final int RoundedImageView_riv_corner_radius=1;
		public static final int RoundedImageView_riv_corner_radius_bottom_left=4;
		public static final int RoundedImageView_riv_corner_radius_bottom_right=5;
		public static final int RoundedImageView_riv_corner_radius_top_left=2;
		public static final int RoundedImageView_riv_corner_radius_top_right=3;
		public static final int RoundedImageView_riv_mutate_background=8;
		public static final int RoundedImageView_riv_oval=9;
		public static final int RoundedImageView_riv_tile_mode=10;
		public static final int RoundedImageView_riv_tile_mode_x=11;
		public static final int RoundedImageView_riv_tile_mode_y=12;
		public static final int[] ScrollableLayout={
			0x2301006a, 0x2301006b, 0x2301006c, 0x2301006d, 0x2301006e, 0x2301006f, 0x23010070, 
			0x23010071, 0x23010072
		};
		public static final int ScrollableLayout_scrollable_autoMaxScroll=7;
		public static final int ScrollableLayout_scrollable_autoMaxScrollViewId=8;
		public static final int ScrollableLayout_scrollable_closeUpAnimationMillis=5;
		public static final int ScrollableLayout_scrollable_closeUpAnimatorInterpolator=6;
		public static final int ScrollableLayout_scrollable_considerIdleMillis=2;
		public static final int ScrollableLayout_scrollable_defaultCloseUp=3;
		public static final int ScrollableLayout_scrollable_friction=4;
		public static final int ScrollableLayout_scrollable_maxScroll=0;
		public static final int ScrollableLayout_scrollable_scrollerFlywheel=1;
		public static final int[] StateButton={
			0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a, 0x7f01015b, 0x7f01015c, 0x7f01015d, 
			0x7f01015e, 0x7f01015f, 0x7f010160, 0x7f010161, 0x7f010162, 0x7f010163, 0x7f010164, 
			0x7f010165, 0x7f010166, 0x7f010167
		};
		public static final int StateButton_animationDuration=16;
		public static final int StateButton_backgroundRadius=14;
		public static final int StateButton_backgroundRound=15;
		public static final int StateButton_normalBackgroundColor=11;
		public static final int StateButton_normalStrokeColor=8;
		public static final int StateButton_normalStrokeWidth=5;
		public static final int StateButton_normalTextColor=0;
		public static final int StateButton_pressedBackgroundColor=12;
		public static final int StateButton_pressedStrokeColor=9;
		public static final int StateButton_pressedStrokeWidth=6;
		public static final int StateButton_pressedTextColor=1;
		public static final int StateButton_strokeDashGap=4;
		public static final int StateButton_strokeDashWidth=3;
		public static final int StateButton_unableBackgroundColor=13;
		public static final int StateButton_unableStrokeColor=10;
		public static final int StateButton_unableStrokeWidth=7;
		public static final int StateButton_unableTextColor=2;
		public static final int[] StateImageView={
			0x7f010168, 0x7f010169, 0x7f01016a, 0x7f01016b
		};
		public static final int StateImageView_AnimationDuration=3;
		public static final int StateImageView_normalBackground=0;
		public static final int StateImageView_pressedBackground=1;
		public static final int StateImageView_unableBackground=2;
		public static final int[] StepsView={
			0x23010073
		};
		public static final int StepsView_numOfSteps=0;
		public static final int[] TitlePageIndicator={
			0x1010095, 0x1010098, 0x10100d4, 0x7f010004, 0x7f010178, 0x7f010179, 0x7f01017a, 
			0x7f01017b, 0x7f01017c, 0x7f01017d, 0x7f01017e, 0x7f01017f, 0x7f010180, 0x7f010181, 
			0x7f010182
		};
		public static final int TitlePageIndicator_android_background=2;
		public static final int TitlePageIndicator_android_textColor=1;
		public static final int TitlePageIndicator_android_textSize=0;
		public static final int TitlePageIndicator_clipPadding=4;
		public static final int TitlePageIndicator_footerColor=5;
		public static final int TitlePageIndicator_footerIndicatorHeight=8;
		public static final int TitlePageIndicator_footerIndicatorStyle=7;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=9;
		public static final int TitlePageIndicator_footerLineHeight=6;
		public static final int TitlePageIndicator_footerPadding=10;
		public static final int TitlePageIndicator_linePosition=11;
		public static final int TitlePageIndicator_selectedBold=12;
		public static final int TitlePageIndicator_selectedColor=3;
		public static final int TitlePageIndicator_titlePadding=13;
		public static final int TitlePageIndicator_topPadding=14;
		public static final int[] ToggleButton={
			0x23010074, 0x23010075, 0x23010076, 0x23010077, 0x23010078, 0x23010079, 0x2301007a, 
			0x2301007b
		};
		public static final int ToggleButton_animate=5;
		public static final int ToggleButton_borderWidth=0;
		public static final int ToggleButton_isDefaultOn=6;
		public static final int ToggleButton_offBorderColor=1;
		public static final int ToggleButton_offColor=2;
		public static final int ToggleButton_onColor=3;
		public static final int ToggleButton_showLoading=7;
		public static final int ToggleButton_spotColor=4;
		public static final int[] UnderlinePageIndicator={
			0x10100d4, 0x7f010004, 0x7f01019c, 0x7f01019d, 0x7f01019e
		};
		public static final int UnderlinePageIndicator_android_background=0;
		public static final int UnderlinePageIndicator_fadeDelay=3;
		public static final int UnderlinePageIndicator_fadeLength=4;
		public static final int UnderlinePageIndicator_fades=2;
		public static final int UnderlinePageIndicator_selectedColor=1;
		public static final int[] ViewPagerIndicator={
			0x7f0101a4, 0x7f0101a5, 0x7f0101a6, 0x7f0101a7, 0x7f0101a8, 0x7f0101a9
		};
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=4;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=3;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;
		public static final int[] VpnSwitchView={
			0x2301007c, 0x2301007d, 0x2301007e, 0x2301007f, 0x23010080, 0x23010081, 0x23010082
		};
		public static final int VpnSwitchView_rb_color=0;
		public static final int VpnSwitchView_rb_duration=3;
		public static final int VpnSwitchView_rb_radius=2;
		public static final int VpnSwitchView_rb_rippleAmount=4;
		public static final int VpnSwitchView_rb_scale=5;
		public static final int VpnSwitchView_rb_strokeWidth=1;
		public static final int VpnSwitchView_rb_type=6;
		public static final int[] custom={
			0x23010083
		};
		public static final int custom_fill_color=0;
		public static final int[] topView={
			0x23010084, 0x23010085, 0x23010086, 0x23010087, 0x23010088, 0x23010089, 0x2301008a, 
			0x2301008b
		};
		public static final int topView_centerText=3;
		public static final int topView_leftBtnBackgound=4;
		public static final int topView_rightBtnBackgound=5;
		public static final int topView_rightBtnText=6;
		public static final int topView_showCenterTitle=1;
		public static final int topView_showLeftBtn=0;
		public static final int topView_showRightBtn=2;
		public static final int topView_textGravity=7;
		public static final int[] verificationCodeInput={
			0x7f0101ba, 0x7f0101bb, 0x7f0101bc, 0x7f0101bd, 0x7f0101be, 0x7f0101bf, 0x7f0101c0
		};
		public static final int verificationCodeInput_box=0;
		public static final int verificationCodeInput_box_bg_focus=4;
		public static final int verificationCodeInput_box_bg_normal=5;
		public static final int verificationCodeInput_child_h_padding=1;
		public static final int verificationCodeInput_child_v_padding=2;
		public static final int verificationCodeInput_inputType=6;
		public static final int verificationCodeInput_padding=3;
		public static final int[] wiperSwitch={
			0x2301008c, 0x2301008d, 0x2301008e, 0x2301008f
		};
		public static final int wiperSwitch_bg_off=1;
		public static final int wiperSwitch_bg_on=0;
		public static final int wiperSwitch_slipper_black_btn=3;
		public static final int wiperSwitch_slipper_btn=2;
	}
}
