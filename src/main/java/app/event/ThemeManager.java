package app.event;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class ThemeManager {
    private ThemeProvider provider;
    private final Set<Object> registeredTags = new HashSet<>();
    /**
     * This guards creating and replacing the provider, separately from the class lock used by the
     * singleton.
     */
    private final byte[] lock = new byte[0];
    /**
     * This must be volatile for the double-checked locking below to publish a fully built
     * instance.
     */
    private static volatile ThemeManager instance;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void applyDefault(View rootView) {
        applyTree(rootView, getTheme(), null);
    }

    public void applyWith(View rootView, ViewThemer themer) {
        applyTree(rootView, getTheme(), themer);
    }

    public void applyTree(View rootView, Theme theme, ViewThemer themer) {
        if (rootView == null) return;
        Object tag = rootView.getTag();
        if ("ignore".equals(tag)) {
            return; // skip this view and its children
        }

        // Untagged views are not themed themselves, but their children are still visited.
        if (tag != null) {
            dispatchTag(rootView, theme, themer, tag);
        }
        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyTree(vg.getChildAt(i), theme, themer);
            }
        }
    }

    /**
     * The caller's themer goes first. The provider's themer runs only if the caller's is null or
     * returns false. provider is read here without the lock; applyDefault and applyWith call
     * getTheme() first, which installs it.
     */
    private void dispatchTag(View view, Theme theme, ViewThemer themer, Object tag) {
        // 优先使用用户传入的themer。
        if (themer != null && themer.applyTo(theme, tag, view))
            return;

        // 交给总的themer处理。
        themer = provider.getViewThemer();
        if (themer != null) {
            themer.applyTo(theme, tag, view);
        }
    }

    /**
     * Unlike dispatchTag, a non-null themer is used on its own, even if it returns false.
     */
    public void applyTag(View view, Theme theme, ViewThemer themer, Object tag) {
        if (themer == null) {
            themer = provider.getViewThemer();
        }
        if (themer != null) {
            themer.applyTo(theme, tag, view);
        }
    }

    public Theme getTheme() {
        if (provider == null) {
            synchronized (lock) {
                if (provider == null) {
                    // A DatePickerDialog is installed lazily as the default provider when none was
                    // set.
                    provider = new DatePickerDialog();
                }
            }
        }
        return provider.getTheme();
    }

    public void setProvider(ThemeProvider provider, boolean force) {
        synchronized (lock) {
            // Without force, this only fills an empty slot and will not replace the provider
            // already installed by getTheme().
            if (force || (this.provider == null))
                this.provider = provider;
        }
    }
}
