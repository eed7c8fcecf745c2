/*
 * Horizontal strip of default text sizes, each drawn at its own size. The current size comes from
 * FontManager, or from saved state after recreation. Tapping a size applies it at once:
 * saveFontSize writes it to FontManager and posts FontSizeChangedEvent. The OK button only closes
 * the dialog. The holders read and write the outer fontSize field, and notifyDataSetChanged
 * rebinds every item so the selected mark follows.
 */
package app.dialog;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import util.ArrayUtils;
import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.DensityUtils;
import utils.ReceiverRegistrar;

import app.common.EventBus;
import app.common.FontManager;
import app.decoration2.LinearSpacingItemDecoration;
import app.event.Theme;
import app.event.ThemeManager;
import app.events.FontSizeChangedEvent;
import app.theme2.ThemeConfig;
import androidx.appcompat.content.res.AppCompatResources;

import ui.dialog.ThemedFragment;

import net.calrorex.notes.activity.base.BaseActivity;

public class DefaultFontSizeDialog extends ThemedFragment implements View.OnClickListener {

    /**
     * The adapter's item positions index this array directly.
     */
    public static final int[] FONT_SIZES = ThemeConfig.fontSizes;

    public static DefaultFontSizeDialog newInstance() {
        return new DefaultFontSizeDialog();
    }

    private RecyclerView recyclerView;
    private FontSizeAdapter fontSizeAdapter;
    /**
     * The size currently marked in the list; it is compared with FontManager before anything is
     * saved.
     */
    private int fontSize;

    /**
     * Writes and posts only when the value differs from FontManager's, so repeat calls with the
     * same size do nothing.
     */
    private void saveFontSize() {
        int fontSize = FontManager.getInstance().getTextSize();
        if (fontSize != this.fontSize) {
            FontManager.getInstance().setTextSize(context, this.fontSize);
            EventBus.getInstance().post(new FontSizeChangedEvent());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh open reads the stored size; after recreation the unsaved pick from
        // onSaveInstanceState wins.
        if (savedInstanceState == null) {
            this.fontSize = FontManager.getInstance().getTextSize();
        } else {
            this.fontSize = savedInstanceState.getInt("DEFAULT_FONT_SIZE");
        }
        View rootView = inflater.inflate(R.layout.dialog_default_font_size, container, false);
        View okBtn = rootView.findViewById(R.id.dialog_button_ok);
        okBtn.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        int mediumSpacing = DensityUtils.dpToPx(context, 8);
        int edgeSpacing = DensityUtils.dpToPx(context, 16);
        LinearSpacingItemDecoration itemDecoration = new LinearSpacingItemDecoration(mediumSpacing, edgeSpacing, edgeSpacing, false);
        // Spacing is mirrored for right-to-left layouts.
        itemDecoration.setReverse(ReceiverRegistrar.isRtl(context));

        recyclerView.addItemDecoration(itemDecoration);
        fontSizeAdapter = new FontSizeAdapter();
        recyclerView.setAdapter(fontSizeAdapter);
        // Scrolls so the current size's item sits 128dp from the start edge.
        layoutManager.scrollToPositionWithOffset(ArrayUtils.indexOf(FONT_SIZES, fontSize), DensityUtils.dpToPx(context, 128));
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog; a tap on a size has already applied it.
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("DEFAULT_FONT_SIZE", fontSize);
    }

    @Override
    protected Drawable createBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // Background drawable depends on whether the theme background is light.
        return AppCompatResources.getDrawable(context, theme.isLightBackground() ? R.drawable.dialog_default_font_size_bg_w : R.drawable.dialog_default_font_size_bg_b);
    }

    private class FontSizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView sizeView;
        private int position;

        FontSizeViewHolder(View itemView) {
            super(itemView);
            sizeView = itemView.findViewById(R.id.font_size);
            itemView.setOnClickListener(this);

            // The theme is read once per holder, so a theme change needs new holders to show.
            Theme theme = ThemeManager.getInstance().getTheme();
            int radius = DensityUtils.dpToPx(context, 4);
            int colorSurface = theme.isDark() ? 0x1AFFFFFF : 0x1A000000;
            int titleColor = theme.getTitleColor();
            Drawable normalDrawable = ColorUtils.createRoundedDrawable(colorSurface, titleColor, radius);
            int linkColor = androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getLinkColor(), 57);
            Drawable pressedDrawable = ColorUtils.createRoundedDrawable(linkColor, theme.getTitleColor(), radius);
            // The selector's normal and pressed drawables share the title color and a 4dp radius.
            // Selection state is set per item in bind.
            sizeView.setBackground(ColorUtils2.createSelector(normalDrawable, pressedDrawable, null));
            sizeView.setTextColor(theme.getOnPrimaryColor());
        }

        public void bind(int position) {
            this.position = position;
            int textSize = FONT_SIZES[position];
            // TextView.setTextSize(float) uses sp, so each item previews its own size.
            sizeView.setTextSize(textSize);
            sizeView.setText(String.valueOf(textSize));
            sizeView.setSelected(fontSize == textSize);
        }

        @Override
        public void onClick(View v) {
            Rect rect = new Rect();
            // A visible rect narrower than the item means it is partly clipped at an edge.
            itemView.getLocalVisibleRect(rect);

            // Bring a partly hidden item fully into view
            if (rect.width() < itemView.getWidth()) {
                recyclerView.smoothScrollToPosition(position);
            }

            int fontSize = FONT_SIZES[position];
            // Tapping the already chosen size does nothing.
            if (DefaultFontSizeDialog.this.fontSize != fontSize) {
                DefaultFontSizeDialog.this.fontSize = FONT_SIZES[position];
                // The whole list is rebound so both the old and new items update their selected
                // state.
                fontSizeAdapter.notifyDataSetChanged();
                saveFontSize();
            }
        }
    }

    private class FontSizeAdapter extends RecyclerView.Adapter<FontSizeViewHolder> {
        private final LayoutInflater inflater;

        public FontSizeAdapter() {
            // Requires the host context to be a BaseActivity.
            this.inflater = ((BaseActivity) context).getLayoutInflater();
        }

        @Override
        public void onBindViewHolder( FontSizeViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public FontSizeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new FontSizeViewHolder(inflater.inflate(R.layout.dialog_default_font_size_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // One item per entry of FONT_SIZES.
            return FONT_SIZES.length;
        }
    }
}
