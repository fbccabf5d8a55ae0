/*
 * Maps drawable resource names to fixed int ids in the Android resource-id form, one public static
 * final field for each of the 393 resources listed. Most fields hold a literal written on their
 * own line and are compile-time constants. Fourteen are declared without a value and get it from
 * the static initializer at the bottom, which runs once, the first time the class is initialized.
 * Nothing here changes a value after that, so the fields are read-only state shared by the whole
 * process, and the class does nothing but hold these numbers.
 */
package com.support.appcompat;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated; every member is reached through the class name, and every field is a plain int
 * with no behaviour attached.
 */
public final class R$drawable {
    /**
     * Every id in this class has 0x7f08 as its upper sixteen bits and differs only in the lower
     * sixteen, so all values are positive ints: 0x7f080000 is 2131230720, and the largest value
     * here, 0x7f08031e on the last field, is 2131231518. Fields like this one that carry an inline
     * literal are compile-time constants, so javac copies the number into every class that reads
     * them; a changed literal reaches those readers only after they are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08016e;
    public static final int abc_action_bar_item_background_material = 0x7f08016f;
    public static final int abc_btn_borderless_material = 0x7f080170;
    public static final int abc_btn_check_material = 0x7f080171;
    public static final int abc_btn_check_material_anim = 0x7f080172;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080173;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080174;
    public static final int abc_btn_colored_material = 0x7f080175;
    public static final int abc_btn_default_mtrl_shape = 0x7f080176;
    public static final int abc_btn_radio_material = 0x7f080177;
    public static final int abc_btn_radio_material_anim = 0x7f080178;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080179;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08017a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08017b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08017c;
    public static final int abc_cab_background_internal_bg = 0x7f08017d;
    public static final int abc_cab_background_top_material = 0x7f08017e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08017f;
    public static final int abc_control_background_material = 0x7f080180;
    public static final int abc_dialog_material_background = 0x7f080181;
    public static final int abc_edit_text_material = 0x7f080182;
    public static final int abc_ic_ab_back_material = 0x7f080183;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080184;
    public static final int abc_ic_clear_material = 0x7f080185;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080186;
    public static final int abc_ic_go_search_api_material = 0x7f080187;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080188;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080189;
    public static final int abc_ic_menu_overflow_material = 0x7f08018a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08018b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08018c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08018d;
    public static final int abc_ic_search_api_material = 0x7f08018e;
    public static final int abc_ic_voice_search_api_material = 0x7f08018f;
    public static final int abc_item_background_holo_dark = 0x7f080190;
    public static final int abc_item_background_holo_light = 0x7f080191;
    public static final int abc_list_divider_material = 0x7f080192;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080193;
    public static final int abc_list_focused_holo = 0x7f080194;
    public static final int abc_list_longpressed_holo = 0x7f080195;
    public static final int abc_list_pressed_holo_dark = 0x7f080196;
    public static final int abc_list_pressed_holo_light = 0x7f080197;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080198;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080199;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08019a;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08019b;
    public static final int abc_list_selector_holo_dark = 0x7f08019c;
    public static final int abc_list_selector_holo_light = 0x7f08019d;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08019e;
    public static final int abc_popup_background_mtrl_mult = 0x7f08019f;
    /**
     * Logs and debuggers usually print an id in decimal, so it will not match the hex written
     * here: 0x7f0801a0 is 2131230720 plus 0x1a0 (416), which is 2131231136.
     */
    public static final int abc_ratingbar_indicator_material = 0x7f0801a0;
    public static final int abc_ratingbar_material = 0x7f0801a1;
    public static final int abc_ratingbar_small_material = 0x7f0801a2;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0801a3;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0801a4;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0801a5;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0801a6;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f0801a7;
    public static final int abc_seekbar_thumb_material = 0x7f0801a8;
    public static final int abc_seekbar_tick_mark_material = 0x7f0801a9;
    public static final int abc_seekbar_track_material = 0x7f0801aa;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f0801ab;
    public static final int abc_spinner_textfield_background_material = 0x7f0801ac;
    public static final int abc_star_black_48dp = 0x7f0801ad;
    public static final int abc_star_half_black_48dp = 0x7f0801ae;
    public static final int abc_switch_thumb_material = 0x7f0801af;
    public static final int abc_switch_track_mtrl_alpha = 0x7f0801b0;
    public static final int abc_tab_indicator_material = 0x7f0801b1;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f0801b2;
    public static final int abc_text_cursor_material = 0x7f0801b3;
    public static final int abc_text_select_handle_left_mtrl = 0x7f0801b4;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f0801b5;
    public static final int abc_text_select_handle_right_mtrl = 0x7f0801b6;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f0801b7;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f0801b8;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f0801b9;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f0801ba;
    public static final int abc_textfield_search_material = 0x7f0801bb;
    /**
     * Across the whole class the values strictly ascend in declaration order, so no two fields
     * share an id, but the run has breaks: this field is 0x7f0801bc and the next is 0x7f0801be.
     * Code must take each id from its own field rather than adding an offset to a neighbour's.
     */
    public static final int abc_vector_test = 0x7f0801bc;
    public static final int avd_hide_password = 0x7f0801be;
    public static final int avd_show_password = 0x7f0801bf;
    /**
     * Another break in the sequence: the field above ends at 0x7f0801bf and this one starts at
     * 0x7f0801c2, so 0x7f0801c0 and 0x7f0801c1 belong to no field in this class.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0801c2;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0801c3;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0801c4;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0801c5;
    public static final int btn_radio_off_mtrl = 0x7f0801c6;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0801c7;
    public static final int btn_radio_on_mtrl = 0x7f0801c8;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0801c9;
    /**
     * From 0x7f0801c9 on the line above to 0x7f0801d7 here the values skip thirteen numbers. The
     * coui_ entries that start here run to 0x7f0802b6, and thirteen of the fourteen fields filled
     * in by the static block are among them.
     */
    public static final int coui_activity_title_bar = 0x7f0801d7;
    public static final int coui_alert_bottom_dialog_corner_button_background = 0x7f0801d8;
    public static final int coui_alert_dialog_background = 0x7f0801d9;
    /**
     * No initializer here: as a blank static final it must be assigned exactly once in the static
     * block, where it gets 0x7f0801da. Because it is not a constant variable, it cannot serve as a
     * switch case label or as an annotation element value, though the fields with inline literals
     * around it can; compare it with == or look it up in a map instead.
     */
    public static final int coui_alert_dialog_builder_background;
    public static final int coui_alert_dialog_builder_bottom_background = 0x7f0801db;
    public static final int coui_alert_dialog_item_background = 0x7f0801dc;
    public static final int coui_alert_dialog_tiny_background = 0x7f0801dd;
    public static final int coui_alert_dialog_tiny_builder_background = 0x7f0801de;
    public static final int coui_alertdialog_button_background = 0x7f0801df;
    public static final int coui_alertdialog_content_background = 0x7f0801e0;
    public static final int coui_alertdialog_content_full_background = 0x7f0801e1;
    public static final int coui_alertdialog_list_area = 0x7f0801e2;
    public static final int coui_alertdialog_title_bar = 0x7f0801e3;
    public static final int coui_app_expander_close = 0x7f0801e4;
    public static final int coui_app_expander_close_default = 0x7f0801e5;
    public static final int coui_app_expander_open = 0x7f0801e6;
    public static final int coui_app_expander_open_default = 0x7f0801e7;
    /**
     * A read of this field from another class is a real field access at run time, not an inlined
     * number, and that first access triggers initialization of this class, which runs the static
     * block and sets the value before the read completes. Reading a constant field such as
     * coui_back_arrow_disabled below does not trigger initialization, since its value is already
     * copied into the caller.
     */
    public static final int coui_back_arrow;
    public static final int coui_back_arrow_disabled = 0x7f0801e9;
    public static final int coui_back_arrow_normal = 0x7f0801ea;
    public static final int coui_back_arrow_pressed = 0x7f0801eb;
    public static final int coui_bottom_alert_dialog_bg = 0x7f0801ec;
    /**
     * This field is set in the static block while coui_bottom_tool_navigation_item_bg_dark on the
     * next line is an inline constant; both are plain ints at run time, but only the second can be
     * used where Java demands a constant expression.
     */
    public static final int coui_bottom_tool_navigation_item_bg;
    public static final int coui_bottom_tool_navigation_item_bg_dark = 0x7f0801ee;
    /**
     * The literals are only numbers, and nothing in this class checks that a given value still
     * belongs to the resource its field names; a change must keep every value distinct and keep
     * the ascending order that the rest of the table follows.
     */
    public static final int coui_btn_check = 0x7f0801ef;
    public static final int coui_btn_check_mark = 0x7f0801f0;
    public static final int coui_btn_check_off_disabled = 0x7f0801f1;
    public static final int coui_btn_check_off_normal = 0x7f0801f2;
    public static final int coui_btn_check_on_disabled = 0x7f0801f3;
    public static final int coui_btn_check_on_normal = 0x7f0801f4;
    public static final int coui_btn_eye_off = 0x7f0801f5;
    public static final int coui_btn_eye_off_anim = 0x7f0801f6;
    public static final int coui_btn_eye_on = 0x7f0801f7;
    public static final int coui_btn_eye_on_anim = 0x7f0801f8;
    public static final int coui_btn_next = 0x7f0801f9;
    public static final int coui_btn_next_disabled = 0x7f0801fa;
    public static final int coui_btn_next_normal = 0x7f0801fb;
    public static final int coui_btn_next_pressed = 0x7f0801fc;
    public static final int coui_btn_part_check_on_disabled = 0x7f0801fd;
    public static final int coui_btn_part_check_on_normal = 0x7f0801fe;
    public static final int coui_btn_radio = 0x7f0801ff;
    public static final int coui_btn_radio_off = 0x7f080200;
    public static final int coui_btn_radio_off_disabled = 0x7f080201;
    public static final int coui_btn_radio_off_to_on_animation = 0x7f080202;
    public static final int coui_btn_radio_on = 0x7f080203;
    public static final int coui_btn_radio_on_disabled = 0x7f080204;
    public static final int coui_btn_radio_on_to_off_animation = 0x7f080205;
    public static final int coui_btn_select = 0x7f080206;
    public static final int coui_btn_select_disable = 0x7f080207;
    public static final int coui_btn_select_normal = 0x7f080208;
    public static final int coui_btn_select_pressed = 0x7f080209;
    public static final int coui_center_alert_dialog_bg = 0x7f08020a;
    public static final int coui_checkbox_part_to_selected = 0x7f08020b;
    public static final int coui_checkbox_part_to_unselected = 0x7f08020c;
    public static final int coui_checkbox_selected_to_part = 0x7f08020d;
    public static final int coui_checkbox_selected_to_unselected = 0x7f08020e;
    public static final int coui_checkbox_state = 0x7f08020f;
    public static final int coui_checkbox_unselected_to_part = 0x7f080210;
    public static final int coui_checkbox_unselected_to_selected = 0x7f080211;
    public static final int coui_date_picker_expand_icon_down = 0x7f080212;
    public static final int coui_detail_floating_arrow_down = 0x7f080213;
    public static final int coui_detail_floating_arrow_up = 0x7f080214;
    public static final int coui_detail_floating_background = 0x7f080215;
    public static final int coui_divider_horizontal_default = 0x7f080216;
    public static final int coui_divider_horizontal_without_padding = 0x7f080217;
    /**
     * Blank final set in the static block; a case label naming it does not compile, so a switch
     * over drawable ids has to test it in an if branch or default branch instead.
     */
    public static final int coui_divider_preference_default;
    public static final int coui_edittext_default_background = 0x7f080219;
    public static final int coui_edittext_default_background_focus = 0x7f08021a;
    public static final int coui_edittext_default_background_focus_tint = 0x7f08021b;
    public static final int coui_edittext_default_background_normal = 0x7f08021c;
    public static final int coui_edittext_password_icon = 0x7f08021d;
    public static final int coui_edittext_warning_background = 0x7f08021e;
    public static final int coui_edittext_warning_background_normal = 0x7f08021f;
    public static final int coui_expander_group = 0x7f080220;
    public static final int coui_fast_scroller_message_background = 0x7f080221;
    public static final int coui_fast_scroller_slide_bar_background = 0x7f080222;
    public static final int coui_fast_scroller_union = 0x7f080223;
    /**
     * Blank final set in the static block, between coui_fast_scroller_union (0x7f080223) and
     * coui_grid_selector_background (0x7f080225) in value order.
     */
    public static final int coui_free_bottom_alert_dialog_background;
    public static final int coui_grid_selector_background = 0x7f080225;
    public static final int coui_grid_selector_background_focus = 0x7f080226;
    public static final int coui_grid_selector_background_pressed = 0x7f080227;
    public static final int coui_ic_chevron_end = 0x7f080228;
    public static final int coui_ic_chevron_start = 0x7f080229;
    public static final int coui_icon_btn_check = 0x7f08022a;
    public static final int coui_icon_btn_check_off_normal = 0x7f08022b;
    public static final int coui_icon_btn_check_on_normal = 0x7f08022c;
    public static final int coui_icon_btn_selected_to_unselected = 0x7f08022d;
    public static final int coui_icon_btn_unselected_to_selected = 0x7f08022e;
    public static final int coui_install_load_progress_circle_load = 0x7f08022f;
    public static final int coui_install_load_progress_circle_pause = 0x7f080230;
    public static final int coui_install_load_progress_circle_reload = 0x7f080231;
    public static final int coui_list_preference_bg = 0x7f080232;
    public static final int coui_list_selector_background = 0x7f080233;
    public static final int coui_list_selector_background_disabled = 0x7f080234;
    public static final int coui_list_selector_background_transition = 0x7f080235;
    public static final int coui_list_statusbar_bg = 0x7f080236;
    public static final int coui_list_toolbar_bg = 0x7f080237;
    public static final int coui_lock_pattern_inner_circle = 0x7f080238;
    public static final int coui_lock_pattern_outer_circle = 0x7f080239;
    public static final int coui_menu_background = 0x7f08023a;
    public static final int coui_menu_dropdown_panel = 0x7f08023b;
    public static final int coui_menu_ic_cancel = 0x7f08023c;
    public static final int coui_menu_ic_cancel_disable = 0x7f08023d;
    public static final int coui_menu_ic_cancel_normal = 0x7f08023e;
    public static final int coui_menu_ic_checkbox = 0x7f08023f;
    public static final int coui_menu_ic_checkbox_selected = 0x7f080240;
    public static final int coui_menu_ic_save = 0x7f080241;
    public static final int coui_menu_ic_save_disable = 0x7f080242;
    public static final int coui_menu_ic_save_normal = 0x7f080243;
    public static final int coui_navigation_item_icon = 0x7f080244;
    public static final int coui_navigation_popup_bg = 0x7f080245;
    public static final int coui_number_keyboard_blur_circle = 0x7f080246;
    public static final int coui_number_keyboard_delete = 0x7f080247;
    public static final int coui_number_keyboard_normal_circle = 0x7f080248;
    public static final int coui_number_text_cursor_default = 0x7f080249;
    public static final int coui_number_text_select_middle_tint = 0x7f08024a;
    public static final int coui_page_indicator_dot = 0x7f08024b;
    public static final int coui_page_indicator_dot_stroke = 0x7f08024c;
    public static final int coui_pane_fold_normal = 0x7f08024d;
    public static final int coui_pane_icon_bg = 0x7f08024e;
    public static final int coui_panel_bg_with_shadow = 0x7f08024f;
    /**
     * This field and the next are consecutive blank finals; the static block gives them 0x7f080250
     * and 0x7f080251, which fill the space between coui_panel_bg_with_shadow (0x7f08024f) and
     * coui_panel_nine_patch_bg_with_shadow (0x7f080252).
     */
    public static final int coui_panel_bg_without_shadow;
    /**
     * Like the field above, its value comes only from the static block, so other classes always
     * read the value held here at run time rather than a copy made when they were compiled.
     */
    public static final int coui_panel_drag_view;
    public static final int coui_panel_nine_patch_bg_with_shadow = 0x7f080252;
    public static final int coui_popup_list_bottom_normal = 0x7f080253;
    public static final int coui_popup_list_bottom_pressed = 0x7f080254;
    public static final int coui_popup_list_bottom_selector = 0x7f080255;
    public static final int coui_popup_list_center_normal = 0x7f080256;
    public static final int coui_popup_list_center_pressed = 0x7f080257;
    public static final int coui_popup_list_center_selector = 0x7f080258;
    public static final int coui_popup_list_selector = 0x7f080259;
    public static final int coui_popup_list_top_normal = 0x7f08025a;
    public static final int coui_popup_list_top_pressed = 0x7f08025b;
    public static final int coui_popup_list_top_selector = 0x7f08025c;
    /**
     * Blank final set in the static block; it sits between the coui_popup_list_ selectors and
     * coui_preference_bg_selector in value order.
     */
    public static final int coui_popup_window_bg;
    public static final int coui_preference_bg_selector = 0x7f08025e;
    public static final int coui_progress_horizontal = 0x7f08025f;
    public static final int coui_progress_indeterminate_horizontal = 0x7f080260;
    public static final int coui_progressbar_bg_full = 0x7f080261;
    public static final int coui_progressbar_indeterminate1 = 0x7f080262;
    public static final int coui_progressbar_indeterminate2 = 0x7f080263;
    public static final int coui_progressbar_indeterminate3 = 0x7f080264;
    public static final int coui_progressbar_progress_full = 0x7f080265;
    public static final int coui_rate_star_big_half = 0x7f080266;
    public static final int coui_rate_star_big_off = 0x7f080267;
    public static final int coui_rate_star_big_on = 0x7f080268;
    public static final int coui_rate_star_small_half = 0x7f080269;
    public static final int coui_rate_star_small_off = 0x7f08026a;
    public static final int coui_rate_star_small_on = 0x7f08026b;
    public static final int coui_ratingbar_drawable_big = 0x7f08026c;
    public static final int coui_ratingbar_drawable_small = 0x7f08026d;
    /**
     * This field and the next are blank finals given 0x7f08026e and 0x7f08026f by the static
     * block, after coui_ratingbar_drawable_small (0x7f08026d) and before
     * coui_scrollbar_handle_vertical (0x7f080270).
     */
    public static final int coui_recommended_last_bg;
    public static final int coui_round_image_view_shadow;
    public static final int coui_scrollbar_handle_vertical = 0x7f080270;
    public static final int coui_scrollbar_handle_vertical_dark = 0x7f080271;
    public static final int coui_scrollbar_thumb = 0x7f080272;
    public static final int coui_search_clear_selector = 0x7f080273;
    public static final int coui_search_view_close_button_selector = 0x7f080274;
    public static final int coui_search_view_cursor = 0x7f080275;
    public static final int coui_search_view_icon = 0x7f080276;
    public static final int coui_searchview_cancel_button_bg = 0x7f080277;
    public static final int coui_searchview_corner_rect_bg = 0x7f080278;
    public static final int coui_searchview_edit_background = 0x7f080279;
    public static final int coui_searchview_textfield_default = 0x7f08027a;
    public static final int coui_searchview_textfield_disable = 0x7f08027b;
    public static final int coui_searchview_voice = 0x7f08027c;
    public static final int coui_searchview_voice_normal = 0x7f08027d;
    public static final int coui_searchview_voice_pressed = 0x7f08027e;
    public static final int coui_seek_thumb = 0x7f08027f;
    public static final int coui_seek_thumb_disable = 0x7f080280;
    public static final int coui_seek_thumb_normal = 0x7f080281;
    public static final int coui_shape_btn_check = 0x7f080282;
    public static final int coui_shape_btn_check_off_disabled = 0x7f080283;
    public static final int coui_shape_btn_check_off_normal = 0x7f080284;
    public static final int coui_shape_checkbox_part_to_unselected = 0x7f080285;
    public static final int coui_shape_checkbox_selected_to_unselected = 0x7f080286;
    public static final int coui_shape_checkbox_state = 0x7f080287;
    public static final int coui_shape_checkbox_unselected_to_part = 0x7f080288;
    public static final int coui_shape_checkbox_unselected_to_selected = 0x7f080289;
    public static final int coui_simple_lock_filled_rectangle_icon = 0x7f08028a;
    public static final int coui_simple_lock_outlined_rectangle_icon = 0x7f08028b;
    public static final int coui_simple_lock_transparent_filled_rectangle_icon = 0x7f08028c;
    public static final int coui_simple_lock_transparent_outlined_rectangle_icon = 0x7f08028d;
    public static final int coui_slide_copy_background = 0x7f08028e;
    public static final int coui_slide_delete_background = 0x7f08028f;
    public static final int coui_slide_rename_background = 0x7f080290;
    public static final int coui_slide_view_delete = 0x7f080291;
    public static final int coui_snack_bar_background = 0x7f080292;
    public static final int coui_spinner_dropdown_background = 0x7f080293;
    public static final int coui_spinner_dropdown_background_down = 0x7f080294;
    public static final int coui_spinner_dropdown_background_up = 0x7f080295;
    public static final int coui_support_menu_item_cover = 0x7f080296;
    public static final int coui_tab_navigation_view_bg = 0x7f080297;
    public static final int coui_tab_navigation_view_bg_dark = 0x7f080298;
    public static final int coui_tablayout_bg = 0x7f080299;
    public static final int coui_tablayout_bg_dark = 0x7f08029a;
    public static final int coui_text_cursor_default = 0x7f08029b;
    public static final int coui_text_select_left_default = 0x7f08029c;
    public static final int coui_text_select_left_tint = 0x7f08029d;
    public static final int coui_text_select_middle_default = 0x7f08029e;
    public static final int coui_text_select_middle_tint = 0x7f08029f;
    public static final int coui_text_select_right_default = 0x7f0802a0;
    public static final int coui_text_select_right_tint = 0x7f0802a1;
    public static final int coui_tool_tips_arrow_down = 0x7f0802a2;
    public static final int coui_tool_tips_arrow_left = 0x7f0802a3;
    public static final int coui_tool_tips_arrow_right = 0x7f0802a4;
    public static final int coui_tool_tips_arrow_up = 0x7f0802a5;
    public static final int coui_tool_tips_background = 0x7f0802a6;
    public static final int coui_tool_tips_delete_icon = 0x7f0802a7;
    /**
     * Blank final set in the static block; the coui_toolbar_menu_icon_more fields after it are
     * inline constants and keep counting up from 0x7f0802a9.
     */
    public static final int coui_toolbar_menu_bg;
    public static final int coui_toolbar_menu_icon_more = 0x7f0802a9;
    public static final int coui_toolbar_menu_icon_more_disable = 0x7f0802aa;
    public static final int coui_toolbar_menu_icon_more_normal = 0x7f0802ab;
    public static final int coui_toolbar_menu_icon_more_pressed = 0x7f0802ac;
    /**
     * This field and coui_touch_search_popup_bg on the next line are consecutive blank finals, set
     * in the static block to 0x7f0802ad and 0x7f0802ae.
     */
    public static final int coui_toolbar_text_menu_bg;
    public static final int coui_touch_search_popup_bg;
    public static final int coui_touchsearch_collect_normal = 0x7f0802af;
    public static final int coui_touchsearch_point = 0x7f0802b0;
    public static final int coui_touchsearch_second_name_background = 0x7f0802b1;
    public static final int coui_touchsearch_second_name_bg = 0x7f0802b2;
    public static final int coui_window_background_selector = 0x7f0802b3;
    public static final int coui_window_background_with_card_selector = 0x7f0802b4;
    public static final int coui_window_bg_with_card = 0x7f0802b5;
    public static final int coui_with_card_toolbar_bg = 0x7f0802b6;
    /**
     * The coui_ run ends at 0x7f0802b6 on the line above; values resume at 0x7f0802b9, skipping
     * two numbers.
     */
    public static final int design_fab_background = 0x7f0802b9;
    public static final int design_ic_visibility = 0x7f0802ba;
    public static final int design_ic_visibility_off = 0x7f0802bb;
    public static final int design_password_eye = 0x7f0802bc;
    public static final int design_snackbar_background = 0x7f0802bd;
    /**
     * Two more breaks follow: 0x7f0802bd jumps to 0x7f0802c0 here, and after ic_coui_btn_next
     * (0x7f0802c2) the next value is 0x7f0802c4.
     */
    public static final int ic_arrow_down_24dp = 0x7f0802c0;
    public static final int ic_clock_black_24dp = 0x7f0802c1;
    public static final int ic_coui_btn_next = 0x7f0802c2;
    public static final int ic_edit_text_delete = 0x7f0802c4;
    public static final int ic_edit_text_delete_search_view = 0x7f0802c5;
    public static final int ic_keyboard_black_24dp = 0x7f0802c6;
    public static final int ic_m3_chip_check = 0x7f0802c9;
    public static final int ic_m3_chip_checked_circle = 0x7f0802ca;
    public static final int ic_m3_chip_close = 0x7f0802cb;
    public static final int ic_mtrl_checked_circle = 0x7f0802cc;
    public static final int ic_mtrl_chip_checked_black = 0x7f0802cd;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0802ce;
    public static final int ic_mtrl_chip_close_circle = 0x7f0802cf;
    public static final int ic_search_clear_normal = 0x7f0802d2;
    public static final int ic_search_clear_pressed = 0x7f0802d3;
    /**
     * The widest break in this stretch: ic_search_clear_pressed ends at 0x7f0802d3 and this field
     * starts at 0x7f0802da, six numbers later.
     */
    public static final int m3_appbar_background = 0x7f0802da;
    public static final int m3_popupmenu_background_overlay = 0x7f0802db;
    public static final int m3_radiobutton_ripple = 0x7f0802dc;
    public static final int m3_selection_control_ripple = 0x7f0802dd;
    public static final int m3_tabs_background = 0x7f0802de;
    public static final int m3_tabs_line_indicator = 0x7f0802df;
    public static final int m3_tabs_rounded_line_indicator = 0x7f0802e0;
    public static final int m3_tabs_transparent_background = 0x7f0802e1;
    public static final int material_cursor_drawable = 0x7f0802e2;
    public static final int material_ic_calendar_black_24dp = 0x7f0802e3;
    public static final int material_ic_clear_black_24dp = 0x7f0802e4;
    public static final int material_ic_edit_black_24dp = 0x7f0802e5;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802e6;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802e7;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802e8;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802e9;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802ea;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802eb;
    /**
     * Values jump again, from 0x7f0802eb on the line above to 0x7f0802ee here.
     */
    public static final int mtrl_dialog_background = 0x7f0802ee;
    public static final int mtrl_dropdown_arrow = 0x7f0802ef;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0802f0;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0802f1;
    public static final int mtrl_ic_cancel = 0x7f0802f2;
    public static final int mtrl_ic_error = 0x7f0802f3;
    public static final int mtrl_navigation_bar_item_background = 0x7f0802f4;
    public static final int mtrl_popupmenu_background = 0x7f0802f5;
    public static final int mtrl_popupmenu_background_overlay = 0x7f0802f6;
    public static final int mtrl_tabs_default_indicator = 0x7f0802f7;
    public static final int navigation_empty_icon = 0x7f0802f8;
    /**
     * Follows navigation_empty_icon (0x7f0802f8) after a break of two numbers; the entries from
     * here to 0x7f080306 are consecutive.
     */
    public static final int notification_action_background = 0x7f0802fb;
    public static final int notification_bg = 0x7f0802fc;
    public static final int notification_bg_low = 0x7f0802fd;
    public static final int notification_bg_low_normal = 0x7f0802fe;
    public static final int notification_bg_low_pressed = 0x7f0802ff;
    public static final int notification_bg_normal = 0x7f080300;
    public static final int notification_bg_normal_pressed = 0x7f080301;
    public static final int notification_icon_background = 0x7f080302;
    public static final int notification_template_icon_bg = 0x7f080303;
    public static final int notification_template_icon_low_bg = 0x7f080304;
    public static final int notification_tile_bg = 0x7f080305;
    public static final int notify_panel_notification_icon_bg = 0x7f080306;
    /**
     * Skips 0x7f080307; this field and the next are consecutive literals, and
     * red_dot_stroke_circle after them is set in the static block.
     */
    public static final int preference_list_divider_material = 0x7f080308;
    public static final int recommended_text_ripple_bg = 0x7f080309;
    /**
     * The only blank final outside the coui_ group; the static block gives it 0x7f08030a, between
     * 0x7f080309 above and 0x7f08030b below.
     */
    public static final int red_dot_stroke_circle;
    public static final int search_linear_divider = 0x7f08030b;
    /**
     * Skips 0x7f08030c and 0x7f08030d; the switch_ entries that start here run without breaks to
     * 0x7f080317.
     */
    public static final int switch_custom_track_off = 0x7f08030e;
    public static final int switch_custom_track_off_disable = 0x7f08030f;
    public static final int switch_custom_track_on = 0x7f080310;
    public static final int switch_custom_track_on_disable = 0x7f080311;
    public static final int switch_loading = 0x7f080312;
    public static final int switch_themed_checked_drawable = 0x7f080313;
    public static final int switch_themed_loading_checked_background = 0x7f080314;
    public static final int switch_themed_loading_unchecked_background = 0x7f080315;
    public static final int switch_themed_unchecked_drawable = 0x7f080316;
    public static final int switch_track_background = 0x7f080317;
    /**
     * Skips 0x7f080318; this field and the next two are consecutive, ending at 0x7f08031b.
     */
    public static final int test_custom_background = 0x7f080319;
    public static final int test_level_drawable = 0x7f08031a;
    public static final int text_ripple_bg = 0x7f08031b;
    public static final int tooltip_frame_dark = 0x7f08031d;
    /**
     * Largest id in the class, 0x7f08031e; tooltip_frame_dark above is 0x7f08031d, after a break
     * at 0x7f08031c.
     */
    public static final int tooltip_frame_light = 0x7f08031e;

    // Assigned here so these ids are not inlined as compile-time constants.
    static {
        // Runs after the literal fields above have their values, when the class is first
        // initialized. Each field here must get exactly one assignment: dropping a line, or
        // assigning a field a second time, is a compile error, because a blank static final must
        // be definitely assigned once by the end of static initialization. Each value continues
        // the ascending order of the declarations; this one sits between 0x7f0801d9 and
        // 0x7f0801db.
        coui_alert_dialog_builder_background = 0x7f0801da;
        // 0x7f0801e8 fills the gap between coui_app_expander_open_default (0x7f0801e7) and
        // coui_back_arrow_disabled (0x7f0801e9).
        coui_back_arrow = 0x7f0801e8;
        coui_bottom_tool_navigation_item_bg = 0x7f0801ed;
        coui_divider_preference_default = 0x7f080218;
        coui_free_bottom_alert_dialog_background = 0x7f080224;
        // This line and the next are in declaration order and give adjacent values, matching the
        // neighbouring literals 0x7f08024f before and 0x7f080252 after.
        coui_panel_bg_without_shadow = 0x7f080250;
        coui_panel_drag_view = 0x7f080251;
        coui_popup_window_bg = 0x7f08025d;
        // This pair takes 0x7f08026e and 0x7f08026f, the two numbers between the rating-bar ids
        // and the scrollbar id.
        coui_recommended_last_bg = 0x7f08026e;
        coui_round_image_view_shadow = 0x7f08026f;
        // The three toolbar and touch-search assignments that start here match the unassigned
        // numbers among the coui_toolbar_ and coui_touchsearch_ literals: 0x7f0802a8, then
        // 0x7f0802ad and 0x7f0802ae.
        coui_toolbar_menu_bg = 0x7f0802a8;
        coui_toolbar_text_menu_bg = 0x7f0802ad;
        coui_touch_search_popup_bg = 0x7f0802ae;
        // Last of the fourteen assignments; like the thirteen above, it gives its field a value no
        // other field in the class holds.
        red_dot_stroke_circle = 0x7f08030a;
    }

    /**
     * Private and empty, so no instance can be made from outside the class; all access goes
     * through the static fields.
     */
    private R$drawable() {
    }
}
