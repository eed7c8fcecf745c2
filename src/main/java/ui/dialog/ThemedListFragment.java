/*
 * Fragment that re-themes its root view each time a Theme arrives through onResult, and listens on
 * EventBus between onViewCreated and onDestroyView. onViewCreated applies the current theme right
 * away when theming is on, then registers for events. onDestroyView unregisters before the base
 * teardown. applyTo handles no namespace, so subclasses override it to style tagged views.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.View;

import app.common.EventBus;
import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;
import app.fragment.sheet.BaseActivityFragment;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class ThemedListFragment extends BaseActivityFragment<BaseActivity> implements EventBus.Listener, ViewThemer {

    @Override
    public boolean applyTo(Theme theme, Object namespace, View view) {
        return false;
    }

    protected boolean isThemeApplied() {
        return true;
    }


    @Override
    public void onResult(Theme theme) {
        // A theme delivered while there is no root view is dropped, and onThemeChanged is not
        // called.
        if (rootView != null) {
            ThemeManager.getInstance().applyTree(rootView, theme, this);
            onThemeChanged(theme);
        }
    }

    public void onThemeChanged(Theme theme) {
    }

    @Override
    public void onEvent(Object event) {
        // Forwards every bus event to handleEvent, which does nothing unless a subclass overrides
        // it.
        handleEvent(event);
    }

    public void handleEvent(Object event) {
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView stops events from reaching a fragment whose
        // view is being torn down.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // The current theme is applied before registering, so the first styling does not wait for
        // an event.
        if (isThemeApplied())
            onResult(ThemeManager.getInstance().getTheme());
        EventBus.getInstance().register(this);
    }
}
