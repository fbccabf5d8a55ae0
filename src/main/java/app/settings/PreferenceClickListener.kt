package app.settings

/**
 * Asked before a task row's switch or check box changes: false refuses the change.
 */
interface PreferenceClickListener {
    fun canModify(): Boolean
}
