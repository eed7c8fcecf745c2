/*
 * Backs the custom-color view of the brush panel: a ColorPickerView plus up to six recently used
 * colors, kept in AppSettings as a semicolon-separated string. setCurrentColor reloads that list
 * and seeds the picker. Picker changes and swatch taps set currentColor and forward it to
 * BrushSettingsPanel.selectColor. commitColors runs when the view closes and prepends the current
 * color to the saved list unless it is already there.
 */
package app.doodle.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.prisario.richeditorlibrary.view.colorpicker.ColorPickerView;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.StringUtils;

import app.prefs.store.AppSettings;

import app.common.ColorUtils;

import listener.ColorChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectPanel implements View.OnClickListener, ColorChangeListener {

    private DoodleActivity activity;
    private ColorPickerView colorPicker;
    private BrushSettingsPanel brushPanel;
    /**
     * Sized from the static itemIds, which is initialised with the class before any instance
     * field, so the array has seven slots.
     */
    private final ImageView[] colorViews = new ImageView[itemIds.length];
    private List<Integer> recentColors;
    private int currentColor = Color.TRANSPARENT;
    private static final int[] itemIds = BrushSettingsPanel.colorItemIds;
    private static final int otherIndex = BrushSettingsPanel.otherItemIndex;


    public ColorSelectPanel(DoodleActivity delegate, BrushSettingsPanel rootPanel, View pickerView) {
        activity = delegate;
        brushPanel = rootPanel;
        pickerView.findViewById(R.id.close).setOnClickListener(this);
        colorPicker = (ColorPickerView) pickerView.findViewById(R.id.color_picker);
        colorPicker.setOnColorChangeListener(this);

        View palette = pickerView.findViewById(R.id.color_select_list);
        for (int i = 0; i < itemIds.length; i++) {
            colorViews[i] = (ImageView) palette.findViewById(itemIds[i]);
            colorViews[i].setOnClickListener(this);
        }
        colorViews[otherIndex].setBackground(BrushSettingsPanel.createGradientDrawable());
    }

    /**
     * Reads at most six colors. The text before any slash in each segment is parsed with
     * Color.parseColor; blank segments are skipped, and unparsable ones are skipped after their
     * stack trace is printed.
     */
    private List<Integer> loadRecentColors() {
        String saved = AppSettings.getInstance().getRecentColors();
        List<Integer> result = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            String[] segments = saved.split(";");
            for (String seg : segments) {
                if (StringUtils.isBlank(seg)) {
                    continue;
                }
                try {
                    String[] parts = seg.split("/");
                    if (parts.length >= 1) {
                        result.add(Color.parseColor(parts[0]));
                    }
                    if (result.size() >= 6) {
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Expects setCurrentColor to have loaded recentColors first. A color already in the list is
     * not saved again and does not move to the front.
     */
    private void saveRecentColors() {
        if (CollectionUtils.size(recentColors) > 0) {
            for (Integer value : recentColors) {
                if (currentColor == value) {
                    return;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // 更新最近使用的颜色
        recentColors.add(0, currentColor);
        // Writes only the first six entries. With six saved colors plus the new one, indexes 0 to
        // 5 are written and the oldest drops out. With fewer, the i below 5 check leaves a
        // trailing separator, which loadRecentColors skips as a blank segment.
        for (int i = 0; i < recentColors.size(); i++) {
            if (i < 6) {
                int value = recentColors.get(i);
                String hex = ColorUtils.toHexString(value);
                sb.append(hex);
                if (i < 5) sb.append(";");
            }
        }
        AppSettings.getInstance().setRecentColors(sb.toString());
    }

    /**
     * Covers the six recent-color slots, not the last custom slot. Empty slots go INVISIBLE so the
     * row keeps its spacing, white colors get a shadowed background, and the slot matching the
     * given color is marked selected.
     */
    private void updateColorViews(int color) {
        for (int i = 0; i < colorViews.length - 1; i++) {
            ImageView iv = colorViews[i];
            boolean hasColor = i < recentColors.size();
            int colorValue = hasColor ? recentColors.get(i) : 0;

            if (hasColor) {
                iv.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
                iv.setVisibility(View.VISIBLE);
                if (ColorUtils.isWhite(colorValue)) {
                    iv.setBackgroundResource(R.drawable.color_select_item_bg_shadow);
                } else {
                    iv.setBackgroundResource(R.drawable.color_select_item_bg);
                }
                iv.setSelected(color == colorValue);
            } else {
                iv.setVisibility(View.INVISIBLE);
                iv.setSelected(false);
            }
        }
    }

    @Override
    public void onColorChanged(int color, boolean resetSelected) {
        currentColor = color;
        if (!resetSelected) {
            updateColorViews(color);
        }
        brushPanel.selectColor(color);
    }

    public void setCurrentColor(int color) {
        recentColors = loadRecentColors();
        updateColorViews(color);
        currentColor = color;
        colorPicker.setColor(currentColor);
    }

    public void commitColors() {
        saveRecentColors();
    }

    /**
     * An out-of-range index, such as a slot with no recent color, only clears the selection and
     * leaves the color unchanged.
     */
    public void selectIndex(int index) {
        for (int i = 0; i < colorViews.length; i++) {
            colorViews[i].setSelected(index == i);
        }
        if (index >= 0 && index < recentColors.size()) {
            currentColor = recentColors.get(index);
            colorPicker.setColor(currentColor);
            brushPanel.selectColor(currentColor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_1:
                selectIndex(0);
                break;
            case R.id.item_2:
                selectIndex(1);
                break;
            case R.id.item_3:
                selectIndex(2);
                break;
            case R.id.item_4:
                selectIndex(3);
                break;
            case R.id.item_5:
                selectIndex(4);
                break;
            case R.id.item_6:
                selectIndex(5);
                break;
            // Closing goes through the brush panel so the recent colors get committed.
            case R.id.close:
                brushPanel.showColorPanel(false);
                break;
        }
    }

}
