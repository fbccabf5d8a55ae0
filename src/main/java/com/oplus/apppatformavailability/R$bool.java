/*
 * Holds identifiers of boolean resources, packed as 0x7f, type byte 0x05 and an entry index; each
 * constant names a resource, not its true or false value.
 */
package com.oplus.apppatformavailability;

public final class R$bool {
    
    private R$bool() {}

    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;
    public static final int coui_button_anim_enable = 0x7f050003;
    public static final int coui_config_actionMenuItemAllCaps = 0x7f050004;
    public static final int coui_switch_theme_enable = 0x7f050006;
    public static final int is_dialog_preference_immersive = 0x7f050009;
    /**
     * The index jumps from 0x0009 to 0x000f between these neighbours.
     */
    public static final int list_status_white_enabled = 0x7f05000f;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f050010;

}
