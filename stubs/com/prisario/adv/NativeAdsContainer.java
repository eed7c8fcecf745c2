// Stands in for the maker's in-house ad SDK's native-ad container view, not served here: stays empty.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** No native ad ever arrives, so the listener is kept but never called. */
public class NativeAdsContainer extends FrameLayout {
    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(View adView);
    }

    private OnNativeViewChangedListener listener;

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }
}
