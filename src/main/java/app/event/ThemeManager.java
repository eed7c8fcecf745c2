/*
 * A singleton that applies the current Theme to Android view trees and keeps toolbars and
 * listeners in step with theme changes. The theme comes from a ThemeProvider; getTheme installs
 * app.theme.ThemeManager as the provider lazily if setProvider was not called first. applyTree
 * walks a view and its descendants depth-first and offers each tagged view to the caller's
 * ViewThemer and then to the provider's; a view tagged "ignore" is skipped together with its
 * subtree. Listeners reach EventBus through adapters kept in a map, and bound toolbars are held
 * weakly and re-tinted by one shared listener.
 */
package app.event;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.common.EventBus;
import app.common.ToolbarTinter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ThemeManager {
    private ThemeProvider provider;
    private final Set<Object> registeredTags = new HashSet<>();
    /**
     * A zero-length array used only as a monitor; it guards provider, boundToolbars and
     * toolbarListener.
     */
    private final byte[] lock = new byte[0];
    private static volatile ThemeManager instance;
    /**
     * Keeps each listener's EventBus adapter so that removeListener can unregister the same
     * object.
     */
    private final Map<ThemeListener, EventBus.Listener> themeListeners = new HashMap<>();
    /**
     * Weakly keyed, so a toolbar that is not referenced anywhere else can be collected without a
     * call to unbindToolbar.
     */
    private final Set<Toolbar> boundToolbars = Collections.newSetFromMap(new WeakHashMap<Toolbar, Boolean>());
    private ThemeListener toolbarListener;

    private ThemeManager() {
    }

    /**
     * Because instance is volatile, this double-checked creation publishes a fully built object.
     */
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

    /**
     * The same theme value is passed down unchanged, so the whole tree is styled with one theme.
     */
    public void applyTree(View rootView, Theme theme, ViewThemer themer) {
        if (rootView == null) return;
        Object tag = rootView.getTag();
        if ("ignore".equals(tag)) {
            return; // skip this view and its children
        }

        // An untagged view is not styled itself, but its children are still visited.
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
     * Reads provider directly, so a provider must already be installed; applyDefault and applyWith
     * ensure this by calling getTheme before the walk. A caller themer that returns false falls
     * through as well.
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
     * Unlike dispatchTag, this uses the provider's themer only when no themer is passed, and a
     * passed themer that returns false gets no fallback.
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
                    // The app's theme provider is installed lazily as the default when none was
                    // set.
                    provider = app.theme.ThemeManager.getInstance();
                }
            }
        }
        return provider.getTheme();
    }

    /**
     * Without force, an existing provider is kept, including the default that getTheme installs
     * lazily.
     */
    public void setProvider(ThemeProvider provider, boolean force) {
        synchronized (lock) {
            if (force || (this.provider == null))
                this.provider = provider;
        }
    }

    public Theme getCurrentTheme() {
        return getTheme();
    }

    /**
     * The stored theme mode decides; mode 1 resolves to the dark theme.
     */
    public boolean isNightMode() {
        return getTheme().isDark();
    }

    public boolean isDarkTheme() {
        return isNightMode();
    }

    public void setNightMode(boolean nightMode) {
        // Writes mode 1 for night and 0 otherwise, while isNightMode reads isDark from the current
        // provider's theme, so the two agree only when that provider is app.theme.ThemeManager.
        app.theme.ThemeManager.getInstance().setThemeMode(nightMode ? 1 : 0);
    }

    public int getTextColor() {
        return getTheme().getTitleColor();
    }

    public int getThemeColor() {
        return getTheme().getTitleColor();
    }

    public void applyTheme(View rootView) {
        applyDefault(rootView);
    }

    public void applyTo(View rootView) {
        applyDefault(rootView);
    }

    public void applyView(View rootView) {
        applyDefault(rootView);
    }

    /**
     * Tints the toolbar now and again on every theme change, until unbindToolbar is called or the
     * toolbar is collected.
     */
    public void applyToolbarTheme(Toolbar toolbar) {
        if (toolbar == null) return;
        ToolbarTinter.applyTheme(toolbar, getTheme());
        synchronized (lock) {
            boundToolbars.add(toolbar);
            // One listener serves every bound toolbar and is registered only once.
            if (toolbarListener == null) {
                toolbarListener = new ThemeListener() {
                    @Override
                    public void onThemeChanged() {
                        // Iterates over a copy, so toolbars bound or unbound during tinting cannot
                        // disturb the loop.
                        for (Toolbar bound : new HashSet<>(boundToolbars)) {
                            ToolbarTinter.applyTheme(bound, getTheme());
                        }
                    }
                };
                addListener(toolbarListener);
            }
        }
    }

    public void applyToolbar(Toolbar toolbar) {
        applyToolbarTheme(toolbar);
    }

    public void unbindToolbar(Toolbar toolbar) {
        synchronized (lock) {
            boundToolbars.remove(toolbar);
        }
    }

    /**
     * The listener hears every theme applied through app.theme.ThemeManager; adding it twice has
     * no effect.
     */
    public void addListener(final ThemeListener listener) {
        if (listener == null || themeListeners.containsKey(listener)) return;
        EventBus.Listener adapter = new EventBus.Listener() {
            @Override
            public void onResult(Theme theme) {
                listener.onThemeChanged();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onEvent(Object event) {
            }
        };
        themeListeners.put(listener, adapter);
        EventBus.getInstance().register(adapter);
    }

    public void removeListener(ThemeListener listener) {
        // Removing a listener that was never added does nothing.
        EventBus.Listener adapter = themeListeners.remove(listener);
        if (adapter != null) {
            EventBus.getInstance().unregister(adapter);
        }
    }

    public interface ThemeListener {
        void onThemeChanged();
    }
}
