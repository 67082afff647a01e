package com.torbero.puzrelicmatch;

public final class R {
    public static final class attr {
        public static final int com_facebook_auxiliary_view_position=0x7f010004;
        public static final int com_facebook_confirm_logout=0x7f010006;
        public static final int com_facebook_foreground_color=0x7f010000;
        public static final int com_facebook_horizontal_alignment=0x7f010005;
        public static final int com_facebook_is_cropped=0x7f01000b;
        public static final int com_facebook_login_text=0x7f010007;
        public static final int com_facebook_logout_text=0x7f010008;
        public static final int com_facebook_object_id=0x7f010001;
        public static final int com_facebook_object_type=0x7f010002;
        public static final int com_facebook_preset_size=0x7f01000a;
        public static final int com_facebook_style=0x7f010003;
        public static final int com_facebook_tooltip_mode=0x7f010009;
    }
    public static final class color {
        public static final int com_facebook_blue=0x7f060000;
        public static final int com_facebook_button_background_color=0x7f060001;
        public static final int com_facebook_button_background_color_disabled=0x7f060002;
        public static final int com_facebook_button_background_color_pressed=0x7f060003;
        public static final int com_facebook_button_like_background_color_selected=0x7f060004;
        public static final int com_facebook_button_login_silver_background_color=0x7f060005;
        public static final int com_facebook_button_login_silver_background_color_pressed=0x7f060006;
        public static final int com_facebook_button_send_background_color=0x7f060007;
        public static final int com_facebook_button_send_background_color_pressed=0x7f060008;
        public static final int com_facebook_likeboxcountview_border_color=0x7f060009;
        public static final int com_facebook_likeboxcountview_text_color=0x7f06000a;
        public static final int com_facebook_likeview_text_color=0x7f06000b;
        public static final int com_facebook_share_button_text_color=0x7f06000c;
    }
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius=0x7f070000;
        public static final int com_facebook_likeboxcountview_border_width=0x7f070001;
        public static final int com_facebook_likeboxcountview_caret_height=0x7f070002;
        public static final int com_facebook_likeboxcountview_caret_width=0x7f070003;
        public static final int com_facebook_likeboxcountview_text_padding=0x7f070004;
        public static final int com_facebook_likeboxcountview_text_size=0x7f070005;
        public static final int com_facebook_likeview_edge_padding=0x7f070006;
        public static final int com_facebook_likeview_internal_padding=0x7f070007;
        public static final int com_facebook_likeview_text_size=0x7f070008;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f070009;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f07000a;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f07000b;
        public static final int com_facebook_share_button_compound_drawable_padding=0x7f07000c;
        public static final int com_facebook_share_button_padding_bottom=0x7f07000d;
        public static final int com_facebook_share_button_padding_left=0x7f07000e;
        public static final int com_facebook_share_button_padding_right=0x7f07000f;
        public static final int com_facebook_share_button_padding_top=0x7f070010;
        public static final int com_facebook_share_button_text_size=0x7f070011;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f070012;
    }
    public static final class drawable {
        public static final int appicon=0x7f020000;
        public static final int bignotif=0x7f020001;
        public static final int com_facebook_button_background=0x7f020002;
        public static final int com_facebook_button_icon=0x7f020003;
        public static final int com_facebook_button_like_background=0x7f020004;
        public static final int com_facebook_button_like_icon_selected=0x7f020005;
        public static final int com_facebook_button_login_silver_background=0x7f020006;
        public static final int com_facebook_button_send_background=0x7f020007;
        public static final int com_facebook_button_send_icon=0x7f020008;
        public static final int com_facebook_close=0x7f020009;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02000a;
        public static final int com_facebook_profile_picture_blank_square=0x7f02000b;
        public static final int com_facebook_tooltip_black_background=0x7f02000c;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f02000d;
        public static final int com_facebook_tooltip_black_topnub=0x7f02000e;
        public static final int com_facebook_tooltip_black_xout=0x7f02000f;
        public static final int com_facebook_tooltip_blue_background=0x7f020010;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020011;
        public static final int com_facebook_tooltip_blue_topnub=0x7f020012;
        public static final int com_facebook_tooltip_blue_xout=0x7f020013;
        public static final int gc_overlay_spinner=0x7f020014;
        public static final int messenger_bubble_large_blue=0x7f020015;
        public static final int messenger_bubble_large_white=0x7f020016;
        public static final int messenger_bubble_small_blue=0x7f020017;
        public static final int messenger_bubble_small_white=0x7f020018;
        public static final int messenger_button_blue_bg_round=0x7f020019;
        public static final int messenger_button_blue_bg_selector=0x7f02001a;
        public static final int messenger_button_send_round_shadow=0x7f02001b;
        public static final int messenger_button_white_bg_round=0x7f02001c;
        public static final int messenger_button_white_bg_selector=0x7f02001d;
        public static final int notif=0x7f02001e;
        public static final int rounded_corners=0x7f02001f;
        public static final int spinner_1=0x7f020020;
        public static final int spinner_10=0x7f020021;
        public static final int spinner_11=0x7f020022;
        public static final int spinner_12=0x7f020023;
        public static final int spinner_2=0x7f020024;
        public static final int spinner_3=0x7f020025;
        public static final int spinner_4=0x7f020026;
        public static final int spinner_5=0x7f020027;
        public static final int spinner_6=0x7f020028;
        public static final int spinner_7=0x7f020029;
        public static final int spinner_8=0x7f02002a;
        public static final int spinner_9=0x7f02002b;
    }
    public static final class id {
        public static final int automatic=0x7f09000c;
        public static final int bottom=0x7f090006;
        public static final int box_count=0x7f090003;
        public static final int button=0x7f090004;
        public static final int center=0x7f090009;
        public static final int com_facebook_body_frame=0x7f090014;
        public static final int com_facebook_button_xout=0x7f090016;
        public static final int com_facebook_fragment_container=0x7f090012;
        public static final int com_facebook_login_activity_progress_bar=0x7f090013;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f090018;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f090017;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f090015;
        public static final int display_always=0x7f09000d;
        public static final int inline=0x7f090007;
        public static final int large=0x7f09000f;
        public static final int left=0x7f09000a;
        public static final int messenger_send_button=0x7f090019;
        public static final int modal_alert_container=0x7f09001a;
        public static final int modal_overlay_container=0x7f09001b;
        public static final int never_display=0x7f09000e;
        public static final int normal=0x7f090010;
        public static final int open_graph=0x7f090000;
        public static final int page=0x7f090001;
        public static final int right=0x7f09000b;
        public static final int small=0x7f090011;
        public static final int standard=0x7f090005;
        public static final int top=0x7f090008;
        public static final int unknown=0x7f090002;
    }
    public static final class layout {
        public static final int com_facebook_activity_layout=0x7f030000;
        public static final int com_facebook_login_fragment=0x7f030001;
        public static final int com_facebook_tooltip_bubble=0x7f030002;
        public static final int messenger_button_send_blue_large=0x7f030003;
        public static final int messenger_button_send_blue_round=0x7f030004;
        public static final int messenger_button_send_blue_small=0x7f030005;
        public static final int messenger_button_send_white_large=0x7f030006;
        public static final int messenger_button_send_white_round=0x7f030007;
        public static final int messenger_button_send_white_small=0x7f030008;
        public static final int modal_alert_container=0x7f030009;
        public static final int modal_overlay_container=0x7f03000a;
    }
    public static final class raw {
        public static final int amazon_gc_prototype=0x7f040000;
    }
    public static final class string {
        public static final int achievement_beloved=0x7f050011;
        public static final int achievement_booster_collector=0x7f050012;
        public static final int achievement_great_leveller=0x7f050013;
        public static final int achievement_master_collector=0x7f050014;
        public static final int achievement_master_of_gifts=0x7f050015;
        public static final int achievement_object_finder=0x7f050016;
        public static final int achievement_potion_addict=0x7f050017;
        public static final int achievement_super_sleuth=0x7f050018;
        public static final int app_id=0x7f050019;
        public static final int app_name=0x7f05001a;
        public static final int com_facebook_image_download_unknown_error=0x7f050000;
        public static final int com_facebook_internet_permission_error_message=0x7f050001;
        public static final int com_facebook_internet_permission_error_title=0x7f050002;
        public static final int com_facebook_like_button_liked=0x7f050003;
        public static final int com_facebook_like_button_not_liked=0x7f050004;
        public static final int com_facebook_loading=0x7f050005;
        public static final int com_facebook_loginview_cancel_action=0x7f050006;
        public static final int com_facebook_loginview_log_in_button=0x7f050007;
        public static final int com_facebook_loginview_log_in_button_long=0x7f050008;
        public static final int com_facebook_loginview_log_out_action=0x7f050009;
        public static final int com_facebook_loginview_log_out_button=0x7f05000a;
        public static final int com_facebook_loginview_logged_in_as=0x7f05000b;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f05000c;
        public static final int com_facebook_send_button_text=0x7f05000d;
        public static final int com_facebook_share_button_text=0x7f05000e;
        public static final int com_facebook_tooltip_default=0x7f05000f;
        public static final int messenger_send_button_text=0x7f050010;
        public static final int facebook_app_id=0x7f05001b;
        public static final int google_app_id=0x7f05001c;
        public static final int leaderboard_antiques_shop_level_1=0x7f05001d;
        public static final int leaderboard_antiques_shop_level_2=0x7f05001e;
        public static final int leaderboard_antiques_shop_level_3=0x7f05001f;
        public static final int leaderboard_antiques_shop_level_4=0x7f050020;
        public static final int leaderboard_antiques_shop_level_5=0x7f050021;
        public static final int leaderboard_antiques_shop_level_6=0x7f050022;
        public static final int leaderboard_antiques_shop_level_7=0x7f050023;
        public static final int leaderboard_antiques_shop_level_8=0x7f050024;
        public static final int leaderboard_candy_shop_level_1=0x7f050025;
        public static final int leaderboard_candy_shop_level_2=0x7f050026;
        public static final int leaderboard_candy_shop_level_3=0x7f050027;
        public static final int leaderboard_candy_shop_level_4=0x7f050028;
        public static final int leaderboard_candy_shop_level_5=0x7f050029;
        public static final int leaderboard_candy_shop_level_6=0x7f05002a;
        public static final int leaderboard_candy_shop_level_7=0x7f05002b;
        public static final int leaderboard_candy_shop_level_8=0x7f05002c;
        public static final int leaderboard_casino_level_1=0x7f05002d;
        public static final int leaderboard_casino_level_2=0x7f05002e;
        public static final int leaderboard_casino_level_3=0x7f05002f;
        public static final int leaderboard_casino_level_4=0x7f050030;
        public static final int leaderboard_casino_level_5=0x7f050031;
        public static final int leaderboard_casino_level_6=0x7f050032;
        public static final int leaderboard_casino_level_7=0x7f050033;
        public static final int leaderboard_casino_level_8=0x7f050034;
        public static final int leaderboard_cruise_ship_level_1=0x7f050035;
        public static final int leaderboard_cruise_ship_level_2=0x7f050036;
        public static final int leaderboard_cruise_ship_level_3=0x7f050037;
        public static final int leaderboard_cruise_ship_level_4=0x7f050038;
        public static final int leaderboard_cruise_ship_level_5=0x7f050039;
        public static final int leaderboard_cruise_ship_level_6=0x7f05003a;
        public static final int leaderboard_cruise_ship_level_7=0x7f05003b;
        public static final int leaderboard_cruise_ship_level_8=0x7f05003c;
        public static final int leaderboard_egyptian_museum_level_1=0x7f05003d;
        public static final int leaderboard_egyptian_museum_level_2=0x7f05003e;
        public static final int leaderboard_egyptian_museum_level_3=0x7f05003f;
        public static final int leaderboard_egyptian_museum_level_4=0x7f050040;
        public static final int leaderboard_egyptian_museum_level_5=0x7f050041;
        public static final int leaderboard_egyptian_museum_level_6=0x7f050042;
        public static final int leaderboard_egyptian_museum_level_7=0x7f050043;
        public static final int leaderboard_egyptian_museum_level_8=0x7f050044;
        public static final int leaderboard_excavation_site_level_1=0x7f050045;
        public static final int leaderboard_excavation_site_level_2=0x7f050046;
        public static final int leaderboard_excavation_site_level_3=0x7f050047;
        public static final int leaderboard_excavation_site_level_4=0x7f050048;
        public static final int leaderboard_excavation_site_level_5=0x7f050049;
        public static final int leaderboard_excavation_site_level_6=0x7f05004a;
        public static final int leaderboard_excavation_site_level_7=0x7f05004b;
        public static final int leaderboard_excavation_site_level_8=0x7f05004c;
        public static final int leaderboard_greek_history_museum_level_1=0x7f05004d;
        public static final int leaderboard_greek_history_museum_level_2=0x7f05004e;
        public static final int leaderboard_greek_history_museum_level_3=0x7f05004f;
        public static final int leaderboard_greek_history_museum_level_4=0x7f050050;
        public static final int leaderboard_greek_history_museum_level_5=0x7f050051;
        public static final int leaderboard_greek_history_museum_level_6=0x7f050052;
        public static final int leaderboard_greek_history_museum_level_7=0x7f050053;
        public static final int leaderboard_greek_history_museum_level_8=0x7f050054;
        public static final int leaderboard_jewelry_store_level_1=0x7f050055;
        public static final int leaderboard_jewelry_store_level_2=0x7f050056;
        public static final int leaderboard_jewelry_store_level_3=0x7f050057;
        public static final int leaderboard_jewelry_store_level_4=0x7f050058;
        public static final int leaderboard_jewelry_store_level_5=0x7f050059;
        public static final int leaderboard_jewelry_store_level_6=0x7f05005a;
        public static final int leaderboard_jewelry_store_level_7=0x7f05005b;
        public static final int leaderboard_jewelry_store_level_8=0x7f05005c;
        public static final int leaderboard_library_level_1=0x7f05005d;
        public static final int leaderboard_library_level_2=0x7f05005e;
        public static final int leaderboard_library_level_3=0x7f05005f;
        public static final int leaderboard_library_level_4=0x7f050060;
        public static final int leaderboard_library_level_5=0x7f050061;
        public static final int leaderboard_library_level_6=0x7f050062;
        public static final int leaderboard_library_level_7=0x7f050063;
        public static final int leaderboard_library_level_8=0x7f050064;
        public static final int leaderboard_modern_art_museum_level_1=0x7f050065;
        public static final int leaderboard_modern_art_museum_level_2=0x7f050066;
        public static final int leaderboard_modern_art_museum_level_3=0x7f050067;
        public static final int leaderboard_modern_art_museum_level_4=0x7f050068;
        public static final int leaderboard_modern_art_museum_level_5=0x7f050069;
        public static final int leaderboard_modern_art_museum_level_6=0x7f05006a;
        public static final int leaderboard_modern_art_museum_level_7=0x7f05006b;
        public static final int leaderboard_modern_art_museum_level_8=0x7f05006c;
        public static final int leaderboard_patisserie_level_1=0x7f05006d;
        public static final int leaderboard_patisserie_level_2=0x7f05006e;
        public static final int leaderboard_patisserie_level_3=0x7f05006f;
        public static final int leaderboard_patisserie_level_4=0x7f050070;
        public static final int leaderboard_patisserie_level_5=0x7f050071;
        public static final int leaderboard_patisserie_level_6=0x7f050072;
        public static final int leaderboard_patisserie_level_7=0x7f050073;
        public static final int leaderboard_patisserie_level_8=0x7f050074;
        public static final int leaderboard_pawn_shop_level_1=0x7f050075;
        public static final int leaderboard_pawn_shop_level_2=0x7f050076;
        public static final int leaderboard_pawn_shop_level_3=0x7f050077;
        public static final int leaderboard_pawn_shop_level_4=0x7f050078;
        public static final int leaderboard_pawn_shop_level_5=0x7f050079;
        public static final int leaderboard_pawn_shop_level_6=0x7f05007a;
        public static final int leaderboard_pawn_shop_level_7=0x7f05007b;
        public static final int leaderboard_pawn_shop_level_8=0x7f05007c;
        public static final int leaderboard_sculpture_park_level_1=0x7f05007d;
        public static final int leaderboard_sculpture_park_level_2=0x7f05007e;
        public static final int leaderboard_sculpture_park_level_3=0x7f05007f;
        public static final int leaderboard_sculpture_park_level_4=0x7f050080;
        public static final int leaderboard_sculpture_park_level_5=0x7f050081;
        public static final int leaderboard_sculpture_park_level_6=0x7f050082;
        public static final int leaderboard_sculpture_park_level_7=0x7f050083;
        public static final int leaderboard_sculpture_park_level_8=0x7f050084;
        public static final int leaderboard_storage_locker_level_1=0x7f050085;
        public static final int leaderboard_storage_locker_level_2=0x7f050086;
        public static final int leaderboard_storage_locker_level_3=0x7f050087;
        public static final int leaderboard_storage_locker_level_4=0x7f050088;
        public static final int leaderboard_storage_locker_level_5=0x7f050089;
        public static final int leaderboard_storage_locker_level_6=0x7f05008a;
        public static final int leaderboard_storage_locker_level_7=0x7f05008b;
        public static final int leaderboard_storage_locker_level_8=0x7f05008c;
        public static final int leaderboard_tailor_level_1=0x7f05008d;
        public static final int leaderboard_tailor_level_2=0x7f05008e;
        public static final int leaderboard_tailor_level_3=0x7f05008f;
        public static final int leaderboard_tailor_level_4=0x7f050090;
        public static final int leaderboard_tailor_level_5=0x7f050091;
        public static final int leaderboard_tailor_level_6=0x7f050092;
        public static final int leaderboard_tailor_level_7=0x7f050093;
        public static final int leaderboard_tailor_level_8=0x7f050094;
        public static final int leaderboard_zoo_level_1=0x7f050095;
        public static final int leaderboard_zoo_level_2=0x7f050096;
        public static final int leaderboard_zoo_level_3=0x7f050097;
        public static final int leaderboard_zoo_level_4=0x7f050098;
        public static final int leaderboard_zoo_level_5=0x7f050099;
        public static final int leaderboard_zoo_level_6=0x7f05009a;
        public static final int leaderboard_zoo_level_7=0x7f05009b;
        public static final int leaderboard_zoo_level_8=0x7f05009c;
        public static final int package_name=0x7f05009d;
        public static final int title_facebook_login=0x7f05009e;
    }
    public static final class style {
        public static final int GCAlert=0x7f080000;
        public static final int GCOverlay=0x7f080001;
        public static final int MessengerButton=0x7f080002;
        public static final int MessengerButtonText=0x7f080009;
        public static final int MessengerButtonText_Blue=0x7f08000a;
        public static final int MessengerButtonText_Blue_Large=0x7f08000b;
        public static final int MessengerButtonText_Blue_Small=0x7f08000c;
        public static final int MessengerButtonText_White=0x7f08000d;
        public static final int MessengerButtonText_White_Large=0x7f08000e;
        public static final int MessengerButtonText_White_Small=0x7f08000f;
        public static final int MessengerButton_Blue=0x7f080003;
        public static final int MessengerButton_Blue_Large=0x7f080004;
        public static final int MessengerButton_Blue_Small=0x7f080005;
        public static final int MessengerButton_White=0x7f080006;
        public static final int MessengerButton_White_Large=0x7f080007;
        public static final int MessengerButton_White_Small=0x7f080008;
        public static final int Presage_Theme_Transparent=0x7f080010;
        public static final int com_facebook_button=0x7f080011;
        public static final int com_facebook_button_like=0x7f080012;
        public static final int com_facebook_button_send=0x7f080013;
        public static final int com_facebook_button_share=0x7f080014;
        public static final int com_facebook_loginview_default_style=0x7f080015;
        public static final int com_facebook_loginview_silver_style=0x7f080016;
        public static final int tooltip_bubble_text=0x7f080017;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_facebook_like_view.
           @see #com_facebook_like_view_com_facebook_auxiliary_view_position
           @see #com_facebook_like_view_com_facebook_foreground_color
           @see #com_facebook_like_view_com_facebook_horizontal_alignment
           @see #com_facebook_like_view_com_facebook_object_id
           @see #com_facebook_like_view_com_facebook_object_type
           @see #com_facebook_like_view_com_facebook_style
         */
        public static final int[] com_facebook_like_view = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_auxiliary_view_position}
          attribute's value can be found in the {@link #com_facebook_like_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_auxiliary_view_position
        */
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_foreground_color}
          attribute's value can be found in the {@link #com_facebook_like_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_foreground_color
        */
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_horizontal_alignment}
          attribute's value can be found in the {@link #com_facebook_like_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_horizontal_alignment
        */
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_object_id}
          attribute's value can be found in the {@link #com_facebook_like_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_object_id
        */
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_object_type}
          attribute's value can be found in the {@link #com_facebook_like_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_object_type
        */
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_style}
          attribute's value can be found in the {@link #com_facebook_like_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_style
        */
        public static final int com_facebook_like_view_com_facebook_style = 3;
        /** Attributes that can be used with a com_facebook_login_view.
           @see #com_facebook_login_view_com_facebook_confirm_logout
           @see #com_facebook_login_view_com_facebook_login_text
           @see #com_facebook_login_view_com_facebook_logout_text
           @see #com_facebook_login_view_com_facebook_tooltip_mode
         */
        public static final int[] com_facebook_login_view = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_confirm_logout}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_confirm_logout
        */
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_login_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_login_text
        */
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_logout_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_logout_text
        */
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_tooltip_mode}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_tooltip_mode
        */
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        /** Attributes that can be used with a com_facebook_profile_picture_view.
           @see #com_facebook_profile_picture_view_com_facebook_is_cropped
           @see #com_facebook_profile_picture_view_com_facebook_preset_size
         */
        public static final int[] com_facebook_profile_picture_view = {
            0x7f01000a, 0x7f01000b
        };
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_is_cropped}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_is_cropped
        */
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        /**
          <p>This symbol is the offset where the {@link com.torbero.puzrelicmatch.R.attr#com_facebook_preset_size}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
          @attr name com.torbero.puzrelicmatch:com_facebook_preset_size
        */
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    };
}
