/*
 * Shows and hides a view inside a parent ViewGroup that is supplied at show time.
 */
package ui.dialog2;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class BasePanel {
    protected BaseActivity activity;
    private AtomicBoolean hidden = new AtomicBoolean(true);
    protected View view;

    public BasePanel(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * On first show the view comes from getView, and it is added only when detached, so repeated
     * calls do not add it twice. hide removes it from whatever parent holds it.
     */
    public void show(ViewGroup parent) {
        this.hidden.set(false);
        if (this.view == null)
            this.view = getView();
        if (this.view.getParent() == null)
            parent.addView(this.view);
    }

    public void hide() {
        this.hidden.set(true);
        if (this.view != null && this.view.getParent() != null)
            ((ViewGroup)this.view.getParent()).removeView(this.view);
    }

    public View getView() {
        return this.view;
    }
}
