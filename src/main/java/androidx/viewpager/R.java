package androidx.viewpager;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 2130903095;

    public static int font = 2130903646;

    public static int fontProviderAuthority = 2130903648;

    public static int fontProviderCerts = 2130903649;

    public static int fontProviderFetchStrategy = 2130903651;

    public static int fontProviderFetchTimeout = 2130903652;

    public static int fontProviderPackage = 2130903653;

    public static int fontProviderQuery = 2130903654;

    public static int fontStyle = 2130903656;

    public static int fontVariationSettings = 2130903657;

    public static int fontWeight = 2130903658;

    public static int ttcIndex = 2130904522;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 2131035071;

    public static int notification_icon_bg_color = 2131035072;

    public static int ripple_material_light = 2131035084;

    public static int secondary_text_default_material_light = 2131035086;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131099747;

    public static int compat_button_inset_vertical_material = 2131099748;

    public static int compat_button_padding_horizontal_material = 2131099749;

    public static int compat_button_padding_vertical_material = 2131099750;

    public static int compat_control_corner_material = 2131099751;

    public static int compat_notification_large_icon_max_height = 2131099752;

    public static int compat_notification_large_icon_max_width = 2131099753;

    public static int notification_action_icon_size = 2131100771;

    public static int notification_action_text_size = 2131100772;

    public static int notification_big_circle_margin = 2131100773;

    public static int notification_content_margin_start = 2131100774;

    public static int notification_large_icon_height = 2131100775;

    public static int notification_large_icon_width = 2131100776;

    public static int notification_main_column_padding_top = 2131100777;

    public static int notification_media_narrow_margin = 2131100778;

    public static int notification_right_icon_size = 2131100779;

    public static int notification_right_side_padding_top = 2131100780;

    public static int notification_small_icon_background_padding = 2131100781;

    public static int notification_small_icon_size_as_large = 2131100782;

    public static int notification_subtext_size = 2131100783;

    public static int notification_top_pad = 2131100784;

    public static int notification_top_pad_large_text = 2131100785;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 2131165635;

    public static int notification_bg = 2131165636;

    public static int notification_bg_low = 2131165637;

    public static int notification_bg_low_normal = 2131165638;

    public static int notification_bg_low_pressed = 2131165639;

    public static int notification_bg_normal = 2131165640;

    public static int notification_bg_normal_pressed = 2131165641;

    public static int notification_icon_background = 2131165642;

    public static int notification_template_icon_bg = 2131165644;

    public static int notification_template_icon_low_bg = 2131165645;

    public static int notification_tile_bg = 2131165646;

    public static int notify_panel_notification_icon_bg = 2131165647;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 2131296315;

    public static int action_divider = 2131296317;

    public static int action_image = 2131296318;

    public static int action_text = 2131296324;

    public static int actions = 2131296325;

    public static int async = 2131296345;

    public static int blocking = 2131296360;

    public static int chronometer = 2131296443;

    public static int forever = 2131296566;

    public static int icon = 2131296591;

    public static int icon_group = 2131296592;

    public static int info = 2131296602;

    public static int italic = 2131296606;

    public static int line1 = 2131296652;

    public static int line3 = 2131296653;

    public static int normal = 2131296754;

    public static int notification_background = 2131296756;

    public static int notification_main_column = 2131296757;

    public static int notification_main_column_container = 2131296758;

    public static int right_icon = 2131296828;

    public static int right_side = 2131296829;

    public static int tag_transition_group = 2131296930;

    public static int tag_unhandled_key_event_manager = 2131296931;

    public static int tag_unhandled_key_listeners = 2131296932;

    public static int text = 2131296934;

    public static int text2 = 2131296935;

    public static int time = 2131296950;

    public static int title = 2131296951;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131361867;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 2131493011;

    public static int notification_action_tombstone = 2131493012;

    public static int notification_template_custom_big = 2131493013;

    public static int notification_template_icon_group = 2131493014;

    public static int notification_template_part_chronometer = 2131493015;

    public static int notification_template_part_time = 2131493016;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131820900;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131886654;

    public static int TextAppearance_Compat_Notification_Info = 2131886655;

    public static int TextAppearance_Compat_Notification_Line2 = 2131886656;

    public static int TextAppearance_Compat_Notification_Time = 2131886657;

    public static int TextAppearance_Compat_Notification_Title = 2131886658;

    public static int Widget_Compat_NotificationActionContainer = 2131887188;

    public static int Widget_Compat_NotificationActionText = 2131887189;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha = 0x00000003;

    public static int ColorStateListItem_android_alpha = 0x00000001;

    public static int ColorStateListItem_android_color = 0x00000000;

    public static int ColorStateListItem_android_lStar = 0x00000002;

    public static int ColorStateListItem_lStar = 0x00000004;

    public static int FontFamilyFont_android_font = 0x00000000;

    public static int FontFamilyFont_android_fontStyle = 0x00000002;

    public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

    public static int FontFamilyFont_android_fontWeight = 0x00000001;

    public static int FontFamilyFont_android_ttcIndex = 0x00000003;

    public static int FontFamilyFont_font = 0x00000005;

    public static int FontFamilyFont_fontStyle = 0x00000006;

    public static int FontFamilyFont_fontVariationSettings = 0x00000007;

    public static int FontFamilyFont_fontWeight = 0x00000008;

    public static int FontFamilyFont_ttcIndex = 0x00000009;

    public static int FontFamily_fontProviderAuthority = 0x00000000;

    public static int FontFamily_fontProviderCerts = 0x00000001;

    public static int FontFamily_fontProviderFallbackQuery = 0x00000002;

    public static int FontFamily_fontProviderFetchStrategy = 0x00000003;

    public static int FontFamily_fontProviderFetchTimeout = 0x00000004;

    public static int FontFamily_fontProviderPackage = 0x00000005;

    public static int FontFamily_fontProviderQuery = 0x00000006;

    public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;

    public static int GradientColorItem_android_color = 0x00000000;

    public static int GradientColorItem_android_offset = 0x00000001;

    public static int GradientColor_android_centerColor = 0x00000007;

    public static int GradientColor_android_centerX = 0x00000003;

    public static int GradientColor_android_centerY = 0x00000004;

    public static int GradientColor_android_endColor = 0x00000001;

    public static int GradientColor_android_endX = 0x0000000a;

    public static int GradientColor_android_endY = 0x0000000b;

    public static int GradientColor_android_gradientRadius = 0x00000005;

    public static int GradientColor_android_startColor = 0x00000000;

    public static int GradientColor_android_startX = 0x00000008;

    public static int GradientColor_android_startY = 0x00000009;

    public static int GradientColor_android_tileMode = 0x00000006;

    public static int GradientColor_android_type = 0x00000002;

    public static int[] ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130903095, 2130903779 };

    public static int[] FontFamily = new int[] { 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655 };

    public static int[] FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903646, 2130903656, 2130903657, 2130903658, 2130904522 };

    public static int[] GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

    public static int[] GradientColorItem = new int[] { 16843173, 16844052 };

    private styleable() {}
  }
}
