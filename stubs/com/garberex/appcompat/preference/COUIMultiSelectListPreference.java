// Stand-in for the vendor UI library's multi-select list preference: an androidx
// MultiSelectListPreference. A click makes the hosting PreferenceFragmentCompat show its multi-choice
// dialog (MultiSelectListPreferenceDialogFragmentCompat), which hands the chosen Set<String> to the
// change listener.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

public class COUIMultiSelectListPreference extends MultiSelectListPreference {

    public COUIMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
