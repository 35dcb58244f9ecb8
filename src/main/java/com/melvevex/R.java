package com.melvevex;

public final class R {

    public static final class attr {

        public static final int accountSignOutButtonStyle = 0x7f010007;
        public static final int addAccountIcon = 0x7f010006;
        public static final int buttonBarButtonStyle = 0x7f010005;
        public static final int buttonBarStyle = 0x7f010004;
        public static final int fitScreenWidth = 0x7f01000d;
        public static final int gravity = 0x7f01000e;
        public static final int hint = 0x7f01000f;
        public static final int inputType = 0x7f010010;
        public static final int text = 0x7f010011;
        public static final int textColorHintFocused = 0x7f010013;
        public static final int textColorHintUnFocused = 0x7f010014;
        public static final int textSize = 0x7f010012;
    }

    public static final class array {

        public static final int address_types = 0x7f080000;
        public static final int ca_province_codes = 0x7f080001;
        public static final int ca_provinces = 0x7f080002;
        public static final int countries = 0x7f080004;
        public static final int country_codes = 0x7f080005;
        public static final int servers_entries = 0x7f080009;
        public static final int servers_values = 0x7f08000a;
        public static final int us_state_codes = 0x7f08000d;
        public static final int us_states = 0x7f08000e;
    }

    public static final class color {

        public static final int background_holo_dark = 0x7f0a0003;
        public static final int background_holo_light = 0x7f0a0004;
        public static final int bg_popup = 0x7f0a001c;
        public static final int bright_foreground_disabled_holo_dark = 0x7f0a0024;
        public static final int bright_foreground_disabled_holo_light = 0x7f0a0025;
        public static final int bright_foreground_holo_dark = 0x7f0a0026;
        public static final int bright_foreground_holo_light = 0x7f0a0027;
        public static final int bright_foreground_inverse_holo_dark = 0x7f0a0028;
        public static final int bright_foreground_inverse_holo_light = 0x7f0a0029;
        public static final int btn_focused = 0x7f0a0033;
        public static final int btn_normal = 0x7f0a0037;
        public static final int btn_pressed = 0x7f0a0038;
        public static final int choose_account_button_color = 0x7f0a0045;
        public static final int choose_account_button_text_color = 0x7f0a0046;
        public static final int com_mixpanel_android_selected = 0x7f0a004c;
        public static final int dim_foreground_disabled_holo_dark = 0x7f0a005f;
        public static final int dim_foreground_disabled_holo_light = 0x7f0a0060;
        public static final int dim_foreground_holo_dark = 0x7f0a0061;
        public static final int dim_foreground_holo_light = 0x7f0a0062;
        public static final int dim_foreground_inverse_disabled_holo_dark = 0x7f0a0063;
        public static final int dim_foreground_inverse_disabled_holo_light = 0x7f0a0064;
        public static final int dim_foreground_inverse_holo_dark = 0x7f0a0065;
        public static final int dim_foreground_inverse_holo_light = 0x7f0a0066;
        public static final int highlighted_text_holo_dark = 0x7f0a0073;
        public static final int highlighted_text_holo_light = 0x7f0a0074;
        public static final int hint_foreground_holo_dark = 0x7f0a0075;
        public static final int hint_foreground_holo_light = 0x7f0a0076;
        public static final int holo_blue_bright = 0x7f0a0077;
        public static final int holo_blue_dark = 0x7f0a0078;
        public static final int holo_blue_light = 0x7f0a0079;
        public static final int holo_green_dark = 0x7f0a007a;
        public static final int holo_green_light = 0x7f0a007b;
        public static final int holo_orange_dark = 0x7f0a007c;
        public static final int holo_orange_light = 0x7f0a007d;
        public static final int holo_purple = 0x7f0a007e;
        public static final int holo_red_dark = 0x7f0a007f;
        public static final int holo_red_light = 0x7f0a0080;
        public static final int link_text_holo_dark = 0x7f0a0090;
        public static final int link_text_holo_light = 0x7f0a0091;
        public static final int popup_separator = 0x7f0a0097;
        public static final int popup_text = 0x7f0a0098;
        public static final int primary_text_holo_dark = 0x7f0a00bb;
        public static final int primary_text_holo_light = 0x7f0a00bc;
        public static final int section_header_text = 0x7f0a009b;
        public static final int step_pager_next_tab_color = 0x7f0a009d;
        public static final int step_pager_previous_tab_color = 0x7f0a009e;
        public static final int step_pager_selected_last_tab_color = 0x7f0a009f;
        public static final int step_pager_selected_tab_color = 0x7f0a00a0;
        public static final int text_light = 0x7f0a00a3;
        public static final int transparent = 0x7f0a00a7;
        public static final int wizard_finish = 0x7f0a00b2;
        public static final int wizard_header_text = 0x7f0a00b3;
    }

    public static final class dimen {

        public static final int compat_list_preferred_item_height_small = 0x7f0b0010;
        public static final int compat_list_preferred_item_padding_left = 0x7f0b0011;
        public static final int compat_list_preferred_item_padding_right = 0x7f0b0012;
        public static final int image_picker_gridview_horizontal_spacing = 0x7f0b0036;
        public static final int image_picker_gridview_padding = 0x7f0b0037;
        public static final int image_picker_gridview_vertical_spacing = 0x7f0b0038;
        public static final int image_picker_thumbnail_height = 0x7f0b003b;
        public static final int image_picker_thumbnail_width = 0x7f0b003c;
        public static final int step_pager_tab_height = 0x7f0b0041;
        public static final int step_pager_tab_spacing = 0x7f0b0042;
        public static final int step_pager_tab_width = 0x7f0b0043;
        public static final int wizard_header_text_size = 0x7f0b0047;
        public static final int wizard_header_text_size_small = 0x7f0b0048;
    }

    public static final class drawable {

        public static final int activated_background_holo_dark = 0x7f020000;
        public static final int activated_background_holo_light = 0x7f020001;
        public static final int bg_popup = 0x7f02001e;
        public static final int bg_undo_button = 0x7f020023;
        public static final int bg_undo_button_focused = 0x7f020024;
        public static final int bg_undo_button_pressed = 0x7f020025;
        public static final int com_mixpanel_android_arrowleft = 0x7f020031;
        public static final int com_mixpanel_android_arrowleft_faded = 0x7f020032;
        public static final int com_mixpanel_android_arrowleft_insets = 0x7f020033;
        public static final int com_mixpanel_android_arrowleft_states = 0x7f020034;
        public static final int com_mixpanel_android_arrowright = 0x7f020035;
        public static final int com_mixpanel_android_arrowright_faded = 0x7f020036;
        public static final int com_mixpanel_android_arrowright_insets = 0x7f020037;
        public static final int com_mixpanel_android_arrowright_states = 0x7f020038;
        public static final int com_mixpanel_android_checkmark = 0x7f020039;
        public static final int com_mixpanel_android_checkmark_states = 0x7f02003a;
        public static final int com_mixpanel_android_choice_first_states = 0x7f02003b;
        public static final int com_mixpanel_android_choice_last_states = 0x7f02003c;
        public static final int com_mixpanel_android_choice_middle_states = 0x7f02003d;
        public static final int com_mixpanel_android_close = 0x7f02003e;
        public static final int com_mixpanel_android_cta_button = 0x7f02003f;
        public static final int com_mixpanel_android_cta_button_highlight = 0x7f020040;
        public static final int com_mixpanel_android_logo = 0x7f020041;
        public static final int com_mixpanel_android_nocolor_list = 0x7f020042;
        public static final int com_mixpanel_android_rounded_bottom = 0x7f020043;
        public static final int com_mixpanel_android_rounded_bottom_selected = 0x7f020044;
        public static final int com_mixpanel_android_rounded_top = 0x7f020045;
        public static final int com_mixpanel_android_rounded_top_selected = 0x7f020046;
        public static final int com_mixpanel_android_square = 0x7f020047;
        public static final int com_mixpanel_android_square_dropshadow = 0x7f020048;
        public static final int com_mixpanel_android_square_nodropshadow = 0x7f020049;
        public static final int com_mixpanel_android_square_selected = 0x7f02004a;
        public static final int com_mixpanel_android_text_answer_border = 0x7f02004b;
        public static final int finish_background = 0x7f020050;
        public static final int ic_action_accept_light = 0x7f020055;
        public static final int ic_action_add_dark = 0x7f020058;
        public static final int ic_action_add_light = 0x7f020059;
        public static final int ic_action_cancel_light = 0x7f02005a;
        public static final int ic_action_undo = 0x7f020061;
        public static final int ic_library = 0x7f0200a3;
        public static final int ic_undobar_undo = 0x7f0200c2;
        public static final int image_picker = 0x7f0200c6;
        public static final int item_background_holo_dark = 0x7f0200c7;
        public static final int item_background_holo_light = 0x7f0200c8;
        public static final int list_activated_holo = 0x7f0200c9;
        public static final int list_divider_holo_dark = 0x7f0200ca;
        public static final int list_divider_holo_light = 0x7f0200cb;
        public static final int list_focused_holo = 0x7f0200cc;
        public static final int list_longpressed_holo = 0x7f0200cd;
        public static final int list_pressed_holo_dark = 0x7f0200ce;
        public static final int list_pressed_holo_light = 0x7f0200cf;
        public static final int list_selector_background_transition_holo_dark = 0x7f0200d0;
        public static final int list_selector_background_transition_holo_light = 0x7f0200d1;
        public static final int list_selector_disabled_holo_dark = 0x7f0200d2;
        public static final int list_selector_disabled_holo_light = 0x7f0200d3;
        public static final int progress_large_holo = 0x7f0200d8;
        public static final int progress_small_holo = 0x7f0200d9;
        public static final int screen_background_holo_dark = 0x7f02011a;
        public static final int screen_background_holo_light = 0x7f02011b;
        public static final int section_header = 0x7f0200dd;
        public static final int spinner_16_inner_holo = 0x7f0200f8;
        public static final int spinner_16_outer_holo = 0x7f0200f9;
        public static final int spinner_76_inner_holo = 0x7f0200fa;
        public static final int spinner_76_outer_holo = 0x7f0200fb;
        public static final int tooltip_arrow_down = 0x7f0200fd;
        public static final int tooltip_arrow_up = 0x7f0200fe;
        public static final int tooltip_bottom_frame = 0x7f0200ff;
        public static final int tooltip_top_frame = 0x7f020100;
        public static final int tooltips_drop_shadow = 0x7f020101;
        public static final int transparent = 0x7f02011c;
        public static final int undobar = 0x7f020107;
        public static final int undobar_button = 0x7f020108;
        public static final int undobar_button_focused = 0x7f020109;
        public static final int undobar_button_pressed = 0x7f02010a;
        public static final int undobar_divider = 0x7f02010b;
    }

    public static final class id {

        public static final int account_name = 0x7f0c0100;
        public static final int action_submit = 0x7f0c013b;
        public static final int actionbar_cancel = 0x7f0c000f;
        public static final int actionbar_done = 0x7f0c0010;
        public static final int center = 0x7f0c0005;
        public static final int check_mark = 0x7f0c0101;
        public static final int com_mixpanel_android_activity_survey_id = 0x7f0c0062;
        public static final int com_mixpanel_android_button_exit = 0x7f0c0067;
        public static final int com_mixpanel_android_button_exit_wrapper = 0x7f0c005c;
        public static final int com_mixpanel_android_button_next = 0x7f0c0065;
        public static final int com_mixpanel_android_button_previous = 0x7f0c0063;
        public static final int com_mixpanel_android_multiple_choice_answer_text = 0x7f0c0068;
        public static final int com_mixpanel_android_notification_bottom_wrapper = 0x7f0c005d;
        public static final int com_mixpanel_android_notification_button = 0x7f0c0060;
        public static final int com_mixpanel_android_notification_gradient = 0x7f0c005b;
        public static final int com_mixpanel_android_notification_image = 0x7f0c0061;
        public static final int com_mixpanel_android_notification_subtext = 0x7f0c005f;
        public static final int com_mixpanel_android_notification_title = 0x7f0c005e;
        public static final int com_mixpanel_android_progress_text = 0x7f0c0064;
        public static final int com_mixpanel_android_question_card_holder = 0x7f0c0066;
        public static final int delete = 0x7f0c0108;
        public static final int error = 0x7f0c0015;
        public static final int floating_label_edit_text = 0x7f0c012e;
        public static final int floating_label_hint = 0x7f0c012d;
        public static final int fragment_container = 0x7f0c0035;
        public static final int full = 0x7f0c0003;
        public static final int gridview = 0x7f0c00bf;
        public static final int half = 0x7f0c0004;
        public static final int image = 0x7f0c00e0;
        public static final int left = 0x7f0c0006;
        public static final int menu_add_account = 0x7f0c012f;
        public static final int normal = 0x7f0c0008;
        public static final int progress = 0x7f0c0014;
        public static final int progress_frame = 0x7f0c0013;
        public static final int right = 0x7f0c0007;
        public static final int sign_out = 0x7f0c0011;
        public static final int text = 0x7f0c00e1;
        public static final int textPassword = 0x7f0c0009;
        public static final int tooltip_bottomframe = 0x7f0c0126;
        public static final int tooltip_contentholder = 0x7f0c0123;
        public static final int tooltip_contenttv = 0x7f0c0124;
        public static final int tooltip_pointer_down = 0x7f0c0127;
        public static final int tooltip_pointer_up = 0x7f0c0122;
        public static final int tooltip_shadow = 0x7f0c0125;
        public static final int tooltip_topframe = 0x7f0c0121;
        public static final int undo = 0x7f0c012c;
        public static final int undobar = 0x7f0c0129;
        public static final int undobar_button = 0x7f0c012b;
        public static final int undobar_message_textview = 0x7f0c012a;
        public static final int webview = 0x7f0c0012;
    }

    public static final class layout {

        public static final int ab_cancel_light = 0x7f030000;
        public static final int ab_done_cancel_light = 0x7f030001;
        public static final int ab_done_light = 0x7f030002;
        public static final int act_accounts = 0x7f030003;
        public static final int act_authenticator = 0x7f030004;
        public static final int act_image_picker = 0x7f03000e;
        public static final int com_mixpanel_android_activity_notification_full = 0x7f030024;
        public static final int com_mixpanel_android_activity_notification_mini = 0x7f030025;
        public static final int com_mixpanel_android_activity_survey = 0x7f030026;
        public static final int com_mixpanel_android_first_choice_answer = 0x7f030027;
        public static final int com_mixpanel_android_last_choice_answer = 0x7f030028;
        public static final int com_mixpanel_android_middle_choice_answer = 0x7f030029;
        public static final int com_mixpanel_android_question_card = 0x7f03002a;
        public static final int frag_image_picker = 0x7f030042;
        public static final int frag_wizard_page = 0x7f030051;
        public static final int li_account = 0x7f03005b;
        public static final int li_image_picker = 0x7f030066;
        public static final int li_review = 0x7f030069;
        public static final int supertooltip = 0x7f03006f;
        public static final int undo_bar = 0x7f030071;
        public static final int undo_popup = 0x7f030072;
        public static final int weddingparty_floatlabel_edittext = 0x7f030073;
    }

    public static final class menu {

        public static final int act_choose_account = 0x7f100000;
        public static final int cab_image_picker = 0x7f100006;
        public static final int ctx_delete_account = 0x7f100007;
    }

    public static final class anim {

        public static final int com_mixpanel_android_fade_in = 0x7f040000;
        public static final int com_mixpanel_android_fade_out = 0x7f040001;
        public static final int com_mixpanel_android_slide_down = 0x7f040002;
        public static final int popup_hide = 0x7f040003;
        public static final int popup_show = 0x7f040004;
        public static final int weddingparty_floatlabel_slide_from_bottom = 0x7f040009;
        public static final int weddingparty_floatlabel_slide_to_bottom = 0x7f04000a;
    }

    public static final class string {

        public static final int account_label = 0x7f070002;
        public static final int choose_account_title = 0x7f070035;
        public static final int com_mixpanel_android_close = 0x7f070051;
        public static final int com_mixpanel_android_done = 0x7f070052;
        public static final int com_mixpanel_android_exit = 0x7f070053;
        public static final int com_mixpanel_android_logo = 0x7f070054;
        public static final int com_mixpanel_android_next = 0x7f070055;
        public static final int com_mixpanel_android_notification_image = 0x7f070056;
        public static final int com_mixpanel_android_previous = 0x7f070057;
        public static final int done = 0x7f070091;
        public static final int image_picker_files_selected = 0x7f0700eb;
        public static final int image_picker_submit = 0x7f0700ec;
        public static final int log_out = 0x7f0700fc;
        public static final int menu_add_account = 0x7f0700ff;
        public static final int next = 0x7f07010e;
        public static final int prev = 0x7f070121;
        public static final int unable_load_url = 0x7f07016a;
        public static final int undo = 0x7f07016b;
        public static final int undo_multiple_accounts = 0x7f07016d;
        public static final int undoall = 0x7f07016e;
    }

    public static final class style {

        public static final int AccountSignOutButton = 0x7f0f0000;
        public static final int BaseTheme = 0x7f0f000b;
        public static final int BaseTheme_Light = 0x7f0f000c;
        public static final int BaseTheme_Light_DarkActionBar = 0x7f0f000d;
        public static final int Button = 0x7f0f000e;
        public static final int Button_Holo = 0x7f0f000f;
        public static final int Button_Holo_Borderless = 0x7f0f0010;
        public static final int Button_Holo_Borderless_Small = 0x7f0f0011;
        public static final int Compat_ButtonBar = 0x7f0f003d;
        public static final int Compat_ButtonBarButton = 0x7f0f003e;
        public static final int Compat_IndeterminateProgress = 0x7f0f003f;
        public static final int HoloButtonBar = 0x7f0f0050;
        public static final int ImagePicker = 0x7f0f0053;
        public static final int NoParent = 0x7f0f005f;
        public static final int SectionHeader = 0x7f0f0072;
        public static final int TextAppearanceFinish = 0x7f0f0089;
        public static final int UndoBar = 0x7f0f008e;
        public static final int UndoBarButton = 0x7f0f008f;
        public static final int UndoBarMessage = 0x7f0f0090;
        public static final int Widget_Holo_ProgressBar_Large = 0x7f0f0092;
        public static final int WizardFormLabel = 0x7f0f009a;
        public static final int WizardPageContainer = 0x7f0f009b;
        public static final int WizardPageTitle = 0x7f0f009c;
        public static final int WizardPageTitleBase = 0x7f0f009e;
        public static final int WizardPageTitle_Small = 0x7f0f009d;
        public static final int com_mixpanel_android_SurveyActivityAnimation = 0x7f0f009f;
        public static final int com_mixpanel_android_SurveyActivityTheme = 0x7f0f00a0;
        public static final int fade_animation = 0x7f0f00a2;
    }

    public static final class styleable {

        public static final int[] BaseTheme = {
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int BaseTheme_accountSignOutButtonStyle = 3;
        public static final int BaseTheme_addAccountIcon = 2;
        public static final int BaseTheme_buttonBarButtonStyle = 1;
        public static final int BaseTheme_buttonBarStyle = 0;
        public static final int[] FloatLabelEditText = {
                0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014
        };
        public static final int FloatLabelEditText_fitScreenWidth = 0;
        public static final int FloatLabelEditText_gravity = 1;
        public static final int FloatLabelEditText_hint = 2;
        public static final int FloatLabelEditText_inputType = 3;
        public static final int FloatLabelEditText_text = 4;
        public static final int FloatLabelEditText_textColorHintFocused = 6;
        public static final int FloatLabelEditText_textColorHintUnFocused = 7;
        public static final int FloatLabelEditText_textSize = 5;
    }
}
