// Stand-in for the vendor UI library's jump preference: a COUIPreference row that shows a forward
// arrow in its widget frame, marking that a click opens another page.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.lanmenix.wellbeing.R;

public class COUIJumpPreference extends COUIPreference {

    public COUIJumpPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.coui_preference_widget_jump);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.coui_preference_widget_jump);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.coui_preference_widget_jump);
    }
}
