/*
 * Hosts the text styling panel, made of text style, text color, title style and font type sections
 * inflated from one layout. Editor state, theme and the host activity are passed on to these
 * sections, and a search string goes to the font section. Showing and hiding go through the
 * overridden setVisibility. It refreshes the font selection when the main section is visible and
 * reports the change to a NoteEditActivity host.
 */
package net.calrorex.notes.view.inputstyle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.richeditorlibrary.editor.EditorAction;
import com.prisario.richeditorlibrary.editor.span.HeadlineSpan;
import com.task.notes.R;

import app.common.AppUtils;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;

import app.event.Theme;

public class InputStyleLayout extends FrameLayout {
    public enum InputStyleMode {
        MAIN
    }

    private TextStyleLayout textStyleLayout;
    private TextColorLayout textColorLayout;
    private TitleStyleLayout titleStyleLayout;
    private FontTypeLayout fontTypeLayout;

    private final View mainLayout;

    private EditorAction fontStyle = EditorAction.DEFAULT;
    /**
     * Stays -1 until applyTheme first sets a panel color; getBackgroundColor returns this stored
     * value.
     */
    private int backgroundColor = -1;

    private BaseActivity activity;

    public InputStyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputStyleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_input_style, this);

        mainLayout = findViewById(R.id.input_style_main_layout);

        textStyleLayout = mainLayout.findViewById(R.id.input_style_text_style_layout);
        textColorLayout = mainLayout.findViewById(R.id.input_style_text_color_layout);
        titleStyleLayout = mainLayout.findViewById(R.id.input_style_title_style_layout);
        fontTypeLayout = mainLayout.findViewById(R.id.input_style_text_size_layout);
    }

    public void setFontStyle(EditorAction action) {
        this.fontStyle = action;
        textStyleLayout.updateFromEditor(action);
        textColorLayout.updateFromEditor(action);
        titleStyleLayout.updateFromEditor(action);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void search(String s) {
        fontTypeLayout.search(s);
    }

    public void applyTheme(Theme theme) {
        // Light mode gets a white panel; other themes get a dark one.
        backgroundColor = theme.isLightMode() ? Color.WHITE: 0xFF202225;
        setBackgroundColor(backgroundColor);
        // Section backgrounds use the same per-mode values as the normal background of the font
        // tiles.
        int backgroundSolid = theme.isLightMode() ? 218103808 : 234881023;
        textStyleLayout.setBackgroundColor(backgroundSolid);
        textColorLayout.setBackgroundColor(backgroundSolid);
        titleStyleLayout.setBackgroundColor(backgroundSolid);
        textStyleLayout.applyTheme(theme);
        titleStyleLayout.applyTheme(theme);
        fontTypeLayout.onStyleChanged(theme);
    }

    public void applyHeadline(int headline) {
        // Invalid headline values leave the text style section unchanged. For valid ones, style
        // slot 0 takes the headline's bold flag and the font size is copied.
        if (HeadlineSpan.isValid(headline)) {
            textStyleLayout.setStyleSelected(0, HeadlineSpan.isBold(headline));
            textStyleLayout.setFontSize(HeadlineSpan.getFontSize(headline));
        }
    }

    public void show(boolean b) {
        if (b) {
            // An animated show starts fully transparent and fades in over 200 ms.
            setAlpha(0);
            animate().alpha(1).setDuration(200).start();
        } else {
            // Cancelling first stops an earlier fade from leaving alpha partway when the panel is
            // shown without animation.
            animate().cancel();
            setAlpha(1);
        }
        // Set after alpha so the panel appears at its starting alpha; the call goes through the
        // override below.
        setVisibility(View.VISIBLE);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public EditorAction getFontStyle() {
        return fontStyle;
    }

    public void setMode(InputStyleMode mode) {
        if (mode == InputStyleMode.MAIN) {
            AppUtils.setVisibility(mainLayout, VISIBLE);
        } else {
            AppUtils.setVisibility(mainLayout, GONE);
        }
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        textStyleLayout.setActivity(activity);
        textColorLayout.setActivity(activity);
        titleStyleLayout.setActivity(activity);
        fontTypeLayout.setActivity(activity);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // isShowing reads the visibility just set, so the font selection is refreshed only when
        // both this panel and its main section are visible.
        if (this.isShowing() && mainLayout.getVisibility() == VISIBLE) {
            fontTypeLayout.refreshSelection();
        }

        // The activity is told the panel is visible only for VISIBLE; INVISIBLE and GONE both
        // report false.
        if (activity instanceof NoteEditActivity) {
            ((NoteEditActivity) activity).onInputStyleVisibilityChanged(this, visibility == VISIBLE);
        }
    }
}
