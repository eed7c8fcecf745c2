// Stands in for the maker's in-house app-wall SDK's animated sidebar entry, not served here: no animation.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppWallSidebarAnimLayout extends LinearLayout {
    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
    }
}
