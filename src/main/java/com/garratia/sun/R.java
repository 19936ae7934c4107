package com.garratia.sun;

public final class R {
    public static final class styleable {
        public static final int[] ChipEditTextView = { 2130771969, 2130771970,
                2130771971, 2130771972, 2130771973, 2130771974 };

        public static final int[] CircleIndicator = { 2130771975, 2130771976,
                2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
                2130771982, 2130771983 };

        public static final int[] CustomEditText = { 2130771984 };

        public static final int[] CustomTheme = { 2130771985 };

        public static final int[] LoadingImageView = { 2130771986, 2130771987,
                2130771988 };

        public static final int[] PhoneListView = { 2130771989, 2130771990 };

        public static final int[] RoundTextView = { 2130771991, 2130771992,
                2130771993 };

        public static final int[] TriangleIconSpinner = { 2130771994 };

        public static final int[] ViewPager = { 2130771995 };

        public static final int[] swipelistviewstyle = { 2130771996, 2130771997 };

        public static final int[] switchbutton = { 2130771998, 2130771999 };

        public static final int ChipEditTextView_chipBackground = 0;

        public static final int ChipEditTextView_chipBackgroundPressed = 1;

        public static final int ChipEditTextView_chipDelete = 2;

        public static final int ChipEditTextView_chipFontSize = 5;

        public static final int ChipEditTextView_chipHeight = 4;

        public static final int ChipEditTextView_chipPadding = 3;

        public static final int CircleIndicator_ci_animator = 3;

        public static final int CircleIndicator_ci_animator_reverse = 4;

        public static final int CircleIndicator_ci_drawable = 5;

        public static final int CircleIndicator_ci_drawable_unselected = 6;

        public static final int CircleIndicator_ci_gravity = 8;

        public static final int CircleIndicator_ci_height = 1;

        public static final int CircleIndicator_ci_margin = 2;

        public static final int CircleIndicator_ci_orientation = 7;

        public static final int CircleIndicator_ci_width = 0;

        public static final int CustomEditText_defaultFrameVisible = 0;

        public static final int CustomTheme_chipEditTextViewStyle = 0;

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int PhoneListView_addDrawable = 0;

        public static final int PhoneListView_deleteDrawable = 1;

        public static final int RoundTextView_isShowFrame = 0;

        public static final int RoundTextView_text = 1;

        public static final int RoundTextView_textSize = 2;

        public static final int TriangleIconSpinner_drawableLeft = 0;

        public static final int ViewPager_orientation = 0;

        public static final int swipelistviewstyle_isSwipeable = 1;

        public static final int swipelistviewstyle_right_width = 0;

        public static final int switchbutton_textOff = 1;

        public static final int switchbutton_textOn = 0;

    }

    public static final class style {
        public static final int ActionSheet = 0x7f0d0000;

        public static final int ActionSheet02 = 0x7f0d0001;

        public static final int ActionSheetAnimation = 0x7f0d0002;

        public static final int AppCustomThemeLight = 0x7f0d0003;

        public static final int AppTheme = 0x7f0d0004;

        public static final int Bubble_TextAppearance_Dark = 0x7f0d0005;

        public static final int Bubble_TextAppearance_Light = 0x7f0d0006;

        public static final int Chat_Big_Theme = 0x7f0d0007;

        /**
         * 聊天界面主题配置
         */
        public static final int Chat_Normal_Theme = 0x7f0d0008;

        public static final int Chat_Small_Theme = 0x7f0d0009;

        public static final int ClusterIcon_TextAppearance = 0x7f0d000a;

        public static final int CustomDialog = 0x7f0d000b;

        public static final int CustomProgressDialog = 0x7f0d000c;

        public static final int CustomTransparentProgressDialog = 0x7f0d000d;

        public static final int InCallScreen = 0x7f0d000e;

        public static final int MyDialog = 0x7f0d000f;

        public static final int Theme_PopupMenu = 0x7f0d0010;

        public static final int about_app_item = 0x7f0d0011;

        public static final int activityAnimation = 0x7f0d0012;

        public static final int base_edittext_style = 0x7f0d0013;

        public static final int blue_button = 0x7f0d0014;

        public static final int bottom_menu_animstyle = 0x7f0d0015;

        public static final int business_card_attr = 0x7f0d0016;

        public static final int business_card_info = 0x7f0d0017;

        public static final int business_card_list_hint = 0x7f0d0018;

        public static final int business_card_set = 0x7f0d0019;

        public static final int button_blue_large = 0x7f0d001a;

        public static final int dialogUpload = 0x7f0d001b;

        public static final int dot_style = 0x7f0d001c;

        public static final int downloadprogressBarHorizontal_color = 0x7f0d001d;

        public static final int edittext_large_style = 0x7f0d001e;

        public static final int email_sender_subject = 0x7f0d001f;

        public static final int index_textcolor = 0x7f0d0020;

        public static final int index_textcolor_down = 0x7f0d0021;

        public static final int leftEnter_leftExit_animation = 0x7f0d0022;

        public static final int like_toast_dialog_style = 0x7f0d0023;

        public static final int main_menu_animstyle = 0x7f0d0024;

        public static final int message_center_header_base = 0x7f0d0025;

        public static final int message_center_header_detail_attr = 0x7f0d0026;

        public static final int message_center_header_detail_value = 0x7f0d0027;

        public static final int message_center_header_hide_show = 0x7f0d0028;

        public static final int my_business_background = 0x7f0d0029;

        public static final int my_business_personalInfo = 0x7f0d002a;

        public static final int mycheckbox = 0x7f0d002b;

        public static final int mycheckbox02 = 0x7f0d002c;

        public static final int mypopwindow_anim_style = 0x7f0d002d;

        public static final int mypopwindow_anim_styles3 = 0x7f0d002e;

        public static final int mystyle = 0x7f0d002f;

        public static final int password_input_style = 0x7f0d0030;

        public static final int person_business_card_info_attrName = 0x7f0d0031;

        public static final int person_business_card_info_attrValue = 0x7f0d0032;

        public static final int person_business_card_info_attrValue_unEdit = 0x7f0d0033;

        public static final int person_business_card_info_item_style = 0x7f0d0034;

        public static final int personal_business_card_info = 0x7f0d0035;

        public static final int personal_info_attributeName = 0x7f0d0036;

        public static final int personal_info_attributeValue = 0x7f0d0037;

        public static final int personal_phone_index = 0x7f0d0038;

        public static final int personal_phone_num = 0x7f0d0039;

        public static final int pop_anim = 0x7f0d003a;

        public static final int round_tv_large_style = 0x7f0d003b;

        public static final int round_tv_style = 0x7f0d003c;

        public static final int server_rtab_style = 0x7f0d003d;

        public static final int server_tab_style = 0x7f0d003e;

        public static final int session_info_anim_styles = 0x7f0d003f;

        public static final int session_send_button = 0x7f0d0040;

        public static final int set_activity_textview = 0x7f0d0041;

        public static final int style_white_small = 0x7f0d0042;

        public static final int takePicture_competence_style = 0x7f0d0043;

        public static final int text_orange_nomal = 0x7f0d0044;

        public static final int translucent = 0x7f0d0045;

        public static final int transparentFrameWindowStyle = 0x7f0d0046;

        public static final int worklog_info_bottom = 0x7f0d0047;

        public static final int worklog_info_style = 0x7f0d0048;

        public static final int worklog_log_content_detail = 0x7f0d0049;

        public static final int worklog_log_content_title = 0x7f0d004a;

        public static final int worklog_selection_box = 0x7f0d004b;

        public static final int worklog_spinner_item = 0x7f0d004c;

        public static final int worklog_type_item_style = 0x7f0d004d;

        public static final int worklogs_filter_style = 0x7f0d004e;

    }
}
