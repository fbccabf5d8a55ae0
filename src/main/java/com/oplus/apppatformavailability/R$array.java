/*
 * Holds identifiers of array resources, with 0x03 as the type byte and low indices that skip
 * values, for example from 0x0003 to 0x0007.
 */
package com.oplus.apppatformavailability;

public final class R$array {
    
    private R$array() {}

    public static final int coui_number_keyboard_letters = 0x7f030002;
    public static final int coui_solor_mounth = 0x7f030003;
    public static final int coui_theme_arrays_first = 0x7f030007;
    public static final int coui_theme_arrays_fourth = 0x7f030008;
    public static final int coui_theme_arrays_second = 0x7f03000a;
    public static final int coui_theme_arrays_single = 0x7f03000b;
    public static final int coui_theme_arrays_third = 0x7f03000c;
    public static final int coui_time_picker_ampm = 0x7f03000d;
    /**
     * Indices rise with the alphabetical order of the names, from 0x0002 up to 0x001a.
     */
    public static final int normal_touchsearch_keys = 0x7f030016;
    public static final int special_touchsearch_keys = 0x7f03001a;

}
