/*
 * Hosts a DrawFragment in activity_draw_container and registers itself as the fragment's
 * DrawCallback. Each drawing result's path is forwarded to NoteEditActivity.launchDrawEditor.
 */
package net.calrorex.notes.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.core.notes.draw.DrawCallback;

import com.task.notes.R;

import net.calrorex.notes.ui.base.ActivityBase;

public class ActivityDraw extends ActivityBase implements DrawCallback {

    private FrameLayout container;
    private DrawFragment drawFragment;

    @Override
    public void onDrawResult(String path, boolean current, boolean background) {
        NoteEditActivity.launchDrawEditor(path, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        container = (FrameLayout) findViewById(R.id.activity_draw_container);

        drawFragment = DrawFragment.newInstance("");
        applyActionBarHeight();
        // Registered before the fragment is added, so the callback is already in place whenever
        // the fragment reports a result.
        drawFragment.setCallback(this);
        FragmentTransaction transaction = B().a();
        transaction.o(R.id.activity_draw_container, drawFragment);
        transaction.i();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls release on the fragment created in onCreate. The null check covers a destroy that
        // comes before the fragment exists.
        if (drawFragment != null) {
            drawFragment.release();
        }
    }
}
