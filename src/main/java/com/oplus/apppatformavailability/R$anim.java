/*
 * Holds integer identifiers for animation and interpolator resources as public static final
 * constants in a final class that cannot be instantiated. Each value packs three fields: a high
 * byte 0x7f common to every constant here, a second byte 0x01 shared by the whole file, and a low
 * 16-bit index. The index grows in the same order as the names are listed, which is alphabetical.
 */
package com.oplus.apppatformavailability;

public final class R$anim {
    
    /**
     * The private constructor leaves the class usable only through its static fields, and because
     * the class is also final, no subclass can supply an instance either.
     */
    private R$anim() {}

    /**
     * Each constant is a compile-time int, so javac copies the literal value into every class that
     * reads it; a changed value here only reaches callers after they are recompiled as well.
     * Example: abc_fade_in splits into 0x7f, type 0x01 and index 0x0000.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int android_alert_dialog_enter = 0x7f01000c;
    public static final int android_alert_dialog_exit = 0x7f01000d;
    public static final int android_decelerate_quint = 0x7f01000e;
    public static final int android_grow_fade_in = 0x7f01000f;
    public static final int android_shrink_fade_out = 0x7f010010;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010012;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010013;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010014;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010015;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010016;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010017;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010018;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010019;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001a;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001b;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001c;
    public static final int coui_bottom_dialog_enter = 0x7f01001d;
    /**
     * Indices are not contiguous: coui_bottom_dialog_enter is 0x001d and this next constant is
     * 0x0020, so no code should derive one identifier from another by adding an offset.
     */
    public static final int coui_bottom_dialog_exit = 0x7f010020;
    public static final int coui_center_dialog_enter = 0x7f010025;
    public static final int coui_center_dialog_exit = 0x7f010026;
    public static final int coui_close_slide_enter = 0x7f010027;
    public static final int coui_close_slide_enter_alpha_interpolator = 0x7f010028;
    public static final int coui_close_slide_enter_translate_interpolator = 0x7f01002a;
    public static final int coui_close_slide_exit = 0x7f01002b;
    public static final int coui_close_slide_exit_alpha_interpolator = 0x7f01002c;
    public static final int coui_curve_opacity_inout = 0x7f01002e;
    public static final int coui_decelerate_cubic = 0x7f01002f;
    /**
     * Another jump, from 0x002f on coui_decelerate_cubic to 0x0034 here, shows that even names
     * that sort next to each other can be several indices apart.
     */
    public static final int coui_fade_in_fast = 0x7f010034;
    public static final int coui_fade_out_fast = 0x7f010035;
    public static final int coui_grow_fade_in_from_bottom = 0x7f010037;
    public static final int coui_open_slide_alpha_interpolator = 0x7f010039;
    public static final int coui_open_slide_enter = 0x7f01003a;
    public static final int coui_open_slide_exit = 0x7f01003c;
    public static final int coui_open_slide_translate_interpolator = 0x7f01003f;
    public static final int coui_push_down_exit = 0x7f010042;
    public static final int coui_push_down_exit_activitydialog = 0x7f010043;
    public static final int coui_push_down_interpolator = 0x7f010044;
    public static final int coui_push_up_enter_activitydialog = 0x7f010045;
    public static final int coui_push_up_interpolator = 0x7f010046;
    public static final int coui_shrink_fade_out_from_bottom = 0x7f010047;
    public static final int coui_slide_interpolator = 0x7f010048;
    public static final int coui_task_close_slide_enter = 0x7f010049;
    public static final int coui_task_close_slide_exit = 0x7f01004a;
    public static final int coui_task_open_slide_enter = 0x7f01004b;
    public static final int coui_task_open_slide_exit = 0x7f01004c;
    public static final int coui_task_scale_down = 0x7f01004d;
    public static final int coui_task_scale_up = 0x7f01004e;
    public static final int coui_task_slide = 0x7f01004f;
    public static final int coui_zoom_fade_enter = 0x7f010050;
    public static final int design_bottom_sheet_slide_in = 0x7f010051;
    public static final int design_bottom_sheet_slide_out = 0x7f010052;
    public static final int design_snackbar_in = 0x7f010053;
    public static final int design_snackbar_out = 0x7f010054;
    public static final int fragment_fast_out_extra_slow_in = 0x7f010055;
    public static final int interpolator_panel = 0x7f010056;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f010057;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f010058;
    /**
     * The last index, 0x0059, is 89 in decimal, yet only 71 constants appear in this class, so the
     * indices from 0x0000 to 0x0059 are not all taken.
     */
    public static final int mtrl_card_lowers_interpolator = 0x7f010059;

}
