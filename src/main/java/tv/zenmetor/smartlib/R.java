package tv.zenmetor.smartlib;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fragment_fast_out_extra_slow_in=2130772008;
        private anim() {}
    }

    public static final class attr {
        public static int alpha=2130968630;
        public static int font=2130969227;
        public static int fontProviderAuthority=2130969229;
        public static int fontProviderCerts=2130969230;
        public static int fontProviderFetchStrategy=2130969232;
        public static int fontProviderFetchTimeout=2130969233;
        public static int fontProviderPackage=2130969234;
        public static int fontProviderQuery=2130969235;
        public static int fontStyle=2130969237;
        public static int fontVariationSettings=2130969238;
        public static int fontWeight=2130969239;
        public static int ttcIndex=2130970129;
        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter=2131100668;
        public static int notification_icon_bg_color=2131100669;
        public static int ripple_material_light=2131100681;
        public static int secondary_text_default_material_light=2131100683;
        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material=2131165308;
        public static int compat_button_inset_vertical_material=2131165309;
        public static int compat_button_padding_horizontal_material=2131165310;
        public static int compat_button_padding_vertical_material=2131165311;
        public static int compat_control_corner_material=2131165312;
        public static int compat_notification_large_icon_max_height=2131165313;
        public static int compat_notification_large_icon_max_width=2131165314;
        public static int notification_action_icon_size=2131166340;
        public static int notification_action_text_size=2131166341;
        public static int notification_big_circle_margin=2131166342;
        public static int notification_content_margin_start=2131166343;
        public static int notification_large_icon_height=2131166344;
        public static int notification_large_icon_width=2131166345;
        public static int notification_main_column_padding_top=2131166346;
        public static int notification_media_narrow_margin=2131166347;
        public static int notification_right_icon_size=2131166348;
        public static int notification_right_side_padding_top=2131166349;
        public static int notification_small_icon_background_padding=2131166350;
        public static int notification_small_icon_size_as_large=2131166351;
        public static int notification_subtext_size=2131166352;
        public static int notification_top_pad=2131166353;
        public static int notification_top_pad_large_text=2131166354;
        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background=2131231339;
        public static int notification_bg=2131231340;
        public static int notification_bg_low=2131231341;
        public static int notification_bg_low_normal=2131231342;
        public static int notification_bg_low_pressed=2131231343;
        public static int notification_bg_normal=2131231344;
        public static int notification_bg_normal_pressed=2131231345;
        public static int notification_icon_background=2131231346;
        public static int notification_template_icon_bg=2131231348;
        public static int notification_template_icon_low_bg=2131231349;
        public static int notification_tile_bg=2131231350;
        public static int notify_panel_notification_icon_bg=2131231351;
        private drawable() {}
    }

    public static final class id {
        public static int accessibility_action_clickable_span=2131361808;
        public static int accessibility_custom_action_0=2131361809;
        public static int accessibility_custom_action_1=2131361810;
        public static int accessibility_custom_action_10=2131361811;
        public static int accessibility_custom_action_11=2131361812;
        public static int accessibility_custom_action_12=2131361813;
        public static int accessibility_custom_action_13=2131361814;
        public static int accessibility_custom_action_14=2131361815;
        public static int accessibility_custom_action_15=2131361816;
        public static int accessibility_custom_action_16=2131361817;
        public static int accessibility_custom_action_17=2131361818;
        public static int accessibility_custom_action_18=2131361819;
        public static int accessibility_custom_action_19=2131361820;
        public static int accessibility_custom_action_2=2131361821;
        public static int accessibility_custom_action_20=2131361822;
        public static int accessibility_custom_action_21=2131361823;
        public static int accessibility_custom_action_22=2131361824;
        public static int accessibility_custom_action_23=2131361825;
        public static int accessibility_custom_action_24=2131361826;
        public static int accessibility_custom_action_25=2131361827;
        public static int accessibility_custom_action_26=2131361828;
        public static int accessibility_custom_action_27=2131361829;
        public static int accessibility_custom_action_28=2131361830;
        public static int accessibility_custom_action_29=2131361831;
        public static int accessibility_custom_action_3=2131361832;
        public static int accessibility_custom_action_30=2131361833;
        public static int accessibility_custom_action_31=2131361834;
        public static int accessibility_custom_action_4=2131361835;
        public static int accessibility_custom_action_5=2131361836;
        public static int accessibility_custom_action_6=2131361837;
        public static int accessibility_custom_action_7=2131361838;
        public static int accessibility_custom_action_8=2131361839;
        public static int accessibility_custom_action_9=2131361840;
        public static int action_container=2131361852;
        public static int action_divider=2131361854;
        public static int action_image=2131361855;
        public static int action_text=2131361861;
        public static int actions=2131361862;
        public static int async=2131361891;
        public static int blocking=2131361911;
        public static int chronometer=2131362009;
        public static int dialog_button=2131362055;
        public static int forever=2131362187;
        public static int fragment_container_view_tag=2131362188;
        public static int icon=2131362213;
        public static int icon_group=2131362215;
        public static int info=2131362247;
        public static int italic=2131362251;
        public static int line1=2131362271;
        public static int line3=2131362272;
        public static int normal=2131362424;
        public static int notification_background=2131362426;
        public static int notification_main_column=2131362427;
        public static int notification_main_column_container=2131362428;
        public static int right_icon=2131362486;
        public static int right_side=2131362487;
        public static int tag_accessibility_actions=2131362595;
        public static int tag_accessibility_clickable_spans=2131362596;
        public static int tag_accessibility_heading=2131362597;
        public static int tag_accessibility_pane_title=2131362598;
        public static int tag_screen_reader_focusable=2131362603;
        public static int tag_transition_group=2131362606;
        public static int tag_unhandled_key_event_manager=2131362607;
        public static int tag_unhandled_key_listeners=2131362608;
        public static int text=2131362610;
        public static int text2=2131362611;
        public static int time=2131362737;
        public static int title=2131362738;
        public static int view_tree_lifecycle_owner=2131362845;
        public static int visible_removing_fragment_view_tag=2131362851;
        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum=2131427412;
        private integer() {}
    }

    public static final class layout {
        public static int custom_dialog=2131558439;
        public static int notification_action=2131558640;
        public static int notification_action_tombstone=2131558641;
        public static int notification_template_custom_big=2131558648;
        public static int notification_template_icon_group=2131558649;
        public static int notification_template_part_chronometer=2131558653;
        public static int notification_template_part_time=2131558654;
        private layout() {}
    }

    public static final class string {
        public static int app_name=2131886109;
        public static int status_bar_notification_info_overflow=2131886604;
        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification=2131952236;
        public static int TextAppearance_Compat_Notification_Info=2131952237;
        public static int TextAppearance_Compat_Notification_Line2=2131952239;
        public static int TextAppearance_Compat_Notification_Time=2131952242;
        public static int TextAppearance_Compat_Notification_Title=2131952244;
        public static int Widget_Compat_NotificationActionContainer=2131952659;
        public static int Widget_Compat_NotificationActionText=2131952660;
        private style() {}
    }

    public static final class styleable {
        public static int[] ColorStateListItem=new int[]{16843173, 16843551, 16844359, 2130968630, 2130969369};
        public static int ColorStateListItem_alpha=3;
        public static int ColorStateListItem_android_alpha=1;
        public static int ColorStateListItem_android_color=0;
        public static int ColorStateListItem_android_lStar=2;
        public static int ColorStateListItem_lStar=4;
        public static int[] FontFamily=new int[]{2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236};
        public static int FontFamilyFont_android_font=0;
        public static int[] FontFamilyFont=new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969227, 2130969237, 2130969238, 2130969239, 2130970129};
        public static int FontFamilyFont_android_fontStyle=2;
        public static int FontFamilyFont_android_fontVariationSettings=4;
        public static int FontFamilyFont_android_fontWeight=1;
        public static int FontFamilyFont_android_ttcIndex=3;
        public static int FontFamilyFont_font=5;
        public static int FontFamilyFont_fontStyle=6;
        public static int FontFamilyFont_fontVariationSettings=7;
        public static int FontFamilyFont_fontWeight=8;
        public static int FontFamilyFont_ttcIndex=9;
        public static int FontFamily_fontProviderAuthority=0;
        public static int FontFamily_fontProviderCerts=1;
        public static int FontFamily_fontProviderFallbackQuery=2;
        public static int FontFamily_fontProviderFetchStrategy=3;
        public static int FontFamily_fontProviderFetchTimeout=4;
        public static int FontFamily_fontProviderPackage=5;
        public static int FontFamily_fontProviderQuery=6;
        public static int FontFamily_fontProviderSystemFontFamily=7;
        public static int[] Fragment=new int[]{16842755, 16842960, 16842961};
        public static int[] FragmentContainerView=new int[]{16842755, 16842961};
        public static int FragmentContainerView_android_name=0;
        public static int FragmentContainerView_android_tag=1;
        public static int Fragment_android_id=1;
        public static int Fragment_android_name=0;
        public static int Fragment_android_tag=2;
        public static int[] GradientColor=new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem=new int[]{16843173, 16844052};
        public static int GradientColorItem_android_color=0;
        public static int GradientColorItem_android_offset=1;
        public static int GradientColor_android_centerColor=7;
        public static int GradientColor_android_centerX=3;
        public static int GradientColor_android_centerY=4;
        public static int GradientColor_android_endColor=1;
        public static int GradientColor_android_endX=10;
        public static int GradientColor_android_endY=11;
        public static int GradientColor_android_gradientRadius=5;
        public static int GradientColor_android_startColor=0;
        public static int GradientColor_android_startX=8;
        public static int GradientColor_android_startY=9;
        public static int GradientColor_android_tileMode=6;
        public static int GradientColor_android_type=2;
        private styleable() {}
    }
}
