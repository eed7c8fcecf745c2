/*
 * Offers four heading-style buttons and reports the chosen one to a NoteEditActivity host as an
 * index from 0 to 3. A click selects one button and dispatches its index, while updateFromEditor
 * selects the editor's current heading without dispatching. applyTheme colors all four labels from
 * the theme. setActivity must be called before taps have any effect beyond the selection.
 */
package net.calrorex.notes.view.inputstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.richeditorlibrary.editor.EditorAction;
import com.task.notes.R;

import app.event.Theme;

import utils.ColorUtils2;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;

public class TitleStyleLayout extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView headlineView;
    private TextView subtitleView;
    private TextView subtitle1View;
    private BaseActivity activity;

    public TitleStyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleStyleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.layout_input_style_title_style, this);
        titleView = findViewById(R.id.title);
        titleView.setOnClickListener(this);
        headlineView = findViewById(R.id.headline);
        headlineView.setOnClickListener(this);
        subtitleView = findViewById(R.id.subtitle);
        subtitleView.setOnClickListener(this);
        subtitle1View = findViewById(R.id.subtitle_1);
        subtitle1View.setOnClickListener(this);
    }

    /**
     * Every button is set on each call, so at most one stays selected; an index outside 0 to 3,
     * such as an editor value with no matching button, clears them all. dispatch is false when
     * mirroring the editor, so the editor gets no callback for a state it already has.
     */
    private void setSelectedStyle(int index, boolean dispatch) {
        titleView.setSelected(index == 0);
        headlineView.setSelected(index == 1);
        subtitleView.setSelected(index == 2);
        subtitle1View.setSelected(index == 3);
        if (dispatch && activity instanceof NoteEditActivity) {
            ((NoteEditActivity) activity).onHeadlineSelected(this, index);
        }
    }

    public void updateFromEditor(EditorAction action) {
        setSelectedStyle(action.headline, false);
    }

    public void applyTheme(Theme theme) {
        // 0x00FFFFFF + 0xFF000000 is 0xFFFFFFFF, so labels are opaque white in dark themes and
        // opaque black in light ones.
        int color = theme.isLightMode() ? 0xFF000000 : 0x00FFFFFF + 0xFF000000;
        int accentTextColor = theme.getLinkColor();
        // Each label's state list combines that color with the theme's link color.
        titleView.setTextColor(ColorUtils2.createColorStateList(color, accentTextColor));
        headlineView.setTextColor(ColorUtils2.createColorStateList(color, accentTextColor));
        subtitleView.setTextColor(ColorUtils2.createColorStateList(color, accentTextColor));
        subtitle1View.setTextColor(ColorUtils2.createColorStateList(color, accentTextColor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                setSelectedStyle(0, true);
                break;
            case R.id.headline:
                setSelectedStyle(1, true);
                break;
            case R.id.subtitle:
                setSelectedStyle(2, true);
                break;
            case R.id.subtitle_1:
                setSelectedStyle(3, true);
                break;
        }
    }

    /**
     * Without a NoteEditActivity here, clicks still move the selection but reach no handler.
     */
    public void setActivity(BaseActivity iMainActivity) {
        this.activity = iMainActivity;
    }
}
