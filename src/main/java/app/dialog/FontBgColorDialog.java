/*
 * Grid dialog for choosing a text background color. Item 0 clears the color, items 1 to 13 are
 * BG_COLORS entries, and the last item opens ColorPickerDialog. selectColor maps the current color
 * to a grid index, and bind draws the checkmark from it. Preset picks dismiss and report through
 * OnColorPickedListener. Custom picks report from the picker's callback and leave this dialog
 * open. When the picker closes, the grid is rebound.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import util.ArrayUtils;
import app.common.ColorUtils;
import utils.DensityUtils;
import utils.ViewUtils;

import app.decoration2.GridSpacingItemDecoration;
import app.event.Theme;
import app.event.ThemeManager;

import ui.dialog.ThemedDialog;

import net.calrorex.notes.activity.base.BaseActivity;

public class FontBgColorDialog extends ThemedDialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    /**
     * Drawn as a sweep gradient on the custom item. The first and last entries are equal, so the
     * ring has no seam.
     */
    public static final int[] GRADIENT_COLORS = {0xFFFB0CEF, 0xFFFED61A, 0xFF28FE14, 0xFF06FBF1, 0xFF5891FE, 0xFFFC11E8, 0xFFFB0CEF};
    /**
     * Fourteen entries plus the custom item make 15 cells. Index 0 shares its position with the
     * clear item.
     */
    public static final int[] BG_COLORS = {0x00000000, 0xFF7AFFA6, 0xFF54CAFF, 0xFF81AFFF, 0xFFD28DFF, 0xFFFFAAA7, 0xFFFFD600, 0xFF788AFF, 0xFFFD14C1, 0xFF002F8D, 0xFFB8FB00, 0xFFFFA74E, 0xFF6EFFF0, 0xFF9956FF,};
    private ColorAdapter colorAdapter;
    private OnColorPickedListener listener;
    /**
     * Adapter position of the selected cell; selectColor sets it in the constructor, so it is
     * always 0 to 14 afterwards.
     */
    private int selectedIndex = -1;
    /**
     * Last chosen color, passed to ColorPickerDialog as its starting value.
     */
    private int color;

    public FontBgColorDialog(@NonNull BaseActivity activity, int color, OnColorPickedListener listener) {
        super(activity);
        this.listener = listener;
        selectColor(color);
    }

    private void selectColor(int color) {
        this.color = color;
        // A color not in BG_COLORS maps to index 14, the custom cell, so a picked custom color
        // shows the checkmark there.
        this.selectedIndex = ArrayUtils.indexOf(BG_COLORS, color);
        // Colors outside the palette select the trailing custom color item
        if (selectedIndex == -1) {
            selectedIndex = BG_COLORS.length;
        }
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        if ("Title".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0x8A000000 : 0x8AFFFFFF);
            }
            return true;
        }
        if ("Close".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightTheme() ? 0x8A000000 : 0x8AFFFFFF);
                ViewUtils.setBackground(view, ColorUtils.createSelector(Color.TRANSPARENT, theme.getTitleColor()));
            }
            return true;
        }
        return super.applyTo(theme, tag, view);
    }

    @Override
    public View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_font_bg_color, null);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Five columns, so the 15 cells form three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager, DensityUtils.dpToPx(activity, 30), DensityUtils.dpToPx(activity, 18), DensityUtils.dpToPx(activity, 30)));
        recyclerView.setAdapter(colorAdapter = new ColorAdapter());
        return view;
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView colorView;
        private ImageView selectView;
        private int position;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
            selectView = itemView.findViewById(R.id.select);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            if (position == 0) {
                // First item clears the background color
                colorView.setImageResource(R.drawable.vector_clear_color);
                int tint;
                // The clear icon is tinted with the link color only while it is the selection; it
                // never shows a checkmark.
                if (selectedIndex == 0) {
                    Theme theme = ThemeManager.getInstance().getTheme();
                    tint = theme.getLinkColor();
                } else {
                    tint = 0x40000000;
                }
                colorView.setColorFilter(tint);
                selectView.setVisibility(View.GONE);
            } else {
                colorView.clearColorFilter();
                GradientDrawable gradientDrawable = new GradientDrawable();
                // Positions inside BG_COLORS are solid ovals; the single position past the end is
                // the gradient custom cell.
                if (position < BG_COLORS.length) {
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setColor(BG_COLORS[position]);
                } else {
                    gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setColors(GRADIENT_COLORS);
                }
                colorView.setImageDrawable(gradientDrawable);
                selectView.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Last item opens the custom color picker
            if (position == colorAdapter.getItemCount() - 1) {
                // Height is 0 if the content view does not exist yet.
                int height = contentView == null ? 0 : contentView.getHeight();
                ColorPickerDialog pickerDialog = new ColorPickerDialog(activity, color, height, new ColorPickerDialog.ColorCallback() {
                    @Override
                    public void onColorSelected(int color) {
                        // Updates the selection and reports the color without dismissing this
                        // dialog.
                        selectColor(color);

                        if (listener != null) {
                            listener.onColorPicked(color);
                        }
                    }

                    @Override
                    public void onDismiss() {

                        // Rebinding on close moves the checkmark to the custom cell or to a
                        // matching preset.
                        if (colorAdapter != null) {
                            colorAdapter.notifyDataSetChanged();
                        }
                    }
                });
                pickerDialog.show();
            } else {
                // Every non-custom tap closes the dialog before reporting.
                dismiss();

                // The clear item always reports, even when already selected.
                if (position == 0) {
                    if (listener != null) {
                        listener.onColorPicked(BG_COLORS[position]);
                    }

                } else if (selectedIndex != position) {
                    colorAdapter.setSelectedIndex(position);

                    if (listener != null) {
                        listener.onColorPicked(BG_COLORS[position]);
                    }
                }
            }
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private LayoutInflater inflater;

        public ColorAdapter() {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ColorViewHolder(inflater.inflate(R.layout.dialog_font_bg_color_item, viewGroup, false));
        }

        public void setSelectedIndex(int newIndex) {
            // Refreshes only the old and new cells, each within bounds, instead of rebinding the
            // whole grid.
            int oldIndex = selectedIndex;
            selectedIndex = newIndex;

            if (0 <= oldIndex && oldIndex < getItemCount()) {
                colorAdapter.notifyItemChanged(oldIndex);
            }

            if (0 <= newIndex && newIndex < getItemCount()) {
                colorAdapter.notifyItemChanged(newIndex);
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for the custom color picker after the presets.
            return BG_COLORS.length + 1;
        }
    }
}
