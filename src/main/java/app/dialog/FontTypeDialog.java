/*
 * Lets the user pick the app font from a grid. Fonts come from FontManager2 in doInBackground and
 * reach the adapter in onLoadFinished, with one extra last cell that opens FontStoreActivity.
 * selectedFont is the state shared by the holders, the adapter and applyFont. A tap on a font or a
 * result from the store changes it and redraws the grid; when it differs from FontManager's value,
 * it is saved there and FontChangedEvent is posted. The dialog listens on EventBus while its view
 * exists, reloads on FontDownloadEvent, and keeps the selection across recreation.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FontStoreActivity;
import com.task.notes.R;

import app.common.CollectionUtils;
import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.StringUtils;
import utils.ViewUtils;

import androidx.appcompat.content.res.AppCompatResources;

import app.common.EventBus;
import app.common.FontManager;
import app.common.FontManager2;

import ui.dialog.ThemedFragment;

import app.decoration2.GridSpacingItemDecoration;

import app.event.Theme;
import app.event.ThemeManager;

import app.events.FontChangedEvent;
import app.events.FontDownloadEvent;

import image.ImageLoader;

import java.util.List;

public class FontTypeDialog extends ThemedFragment implements View.OnClickListener, EventBus.Listener {
    /**
     * Set in createContentView and read by both holder types when they build their backgrounds, so
     * holders must be created after it is set.
     */
    private Theme theme;
    private FontAdapter adapter;
    /**
     * Compared with FontData.getName to decide which cell is shown as selected.
     */
    private String selectedFont;
    private RecyclerView fontList;
    private RecyclerView.ItemDecoration itemDecoration;
    private GridLayoutManager layoutManager;

    public static FontTypeDialog newInstance() {
        return new FontTypeDialog();
    }

    @Override
    protected Drawable createBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        int resId = theme.isLightBackground() ? R.drawable.dialog_default_font_size_bg_w : R.drawable.dialog_default_font_size_bg_b;
        return AppCompatResources.getDrawable(activity, resId);
    }

    @Override
    protected int getContentHeight(Configuration configuration) {
        // The content takes half the screen height, for example 1000 px on a 2000 px screen.
        return ScreenUtils.getScreenHeight(activity) / 2;
    }

    @Override
    public void applyTheme(Theme t) {
    }

    @Override
    protected Object doInBackground(Object data) {
        return FontManager2.getInstance().getFontList();
    }

    @Override
    protected void onLoadFinished(Object data, Object response) {
        List<FontManager2.FontData> fontList = (List<FontManager2.FontData>) response;
        adapter.setFonts(fontList);
        // Scrolls the current selection into view once the list arrives; findFontPosition gives 0
        // when the list is empty.
        this.fontList.scrollToPosition(adapter.findFontPosition(selectedFont));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group, Bundle saveInstanceState) {
        theme = ThemeManager.getInstance().getTheme();
        // On first creation the selection starts from FontManager's stored value. After recreation
        // the saved value is used, with "system" when the key is missing.
        if (saveInstanceState == null) {
            selectedFont = FontManager.getInstance().getFontPath();
        } else {
            selectedFont = saveInstanceState.getString("DEFAULT_FONT_TYPE", "system");
        }
        View view = inflater.inflate(R.layout.dialog_default_font_type, group, false);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        fontList = view.findViewById(R.id.recyclerView);
        updateLayoutManager(landscape);
        // The adapter is created before startLoad and before registering for events, because
        // onLoadFinished and the reload on FontDownloadEvent both use it.
        adapter = new FontAdapter();
        fontList.setAdapter(adapter);
        startLoad();
        // Paired with unregister in onDestroyView, so events arrive only while the view exists.
        EventBus.getInstance().register(this);
        return view;
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        updateLayoutManager(landscape);
    }

    private void updateLayoutManager(boolean landscape) {
        // Does nothing before fontList is found, because the method returns early while fontList
        // is null.
        if (fontList != null) {
            // The decoration is removed before being added back, so it is never attached twice
            // when the orientation changes.
            if (itemDecoration != null) {
                fontList.removeItemDecoration(itemDecoration);
            }
            // Three columns in portrait and five in landscape. The existing layout manager and
            // decoration are reused, and only the span count changes.
            int spanCount = landscape ? 5 : 3;
            if (layoutManager == null) {
                layoutManager = new GridLayoutManager(activity, spanCount);
                fontList.setLayoutManager(layoutManager);
            } else {
                layoutManager.setSpanCount(spanCount);
            }
            if (itemDecoration == null) {
                int dp8 = DensityUtils.dp2px(activity, 8f);
                itemDecoration = new GridSpacingItemDecoration(layoutManager, dp8, 0, 0);
            }
            fontList.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10101 is the request code the add cell passes to FontStoreActivity.startFromFragment.
        // Only an OK result that carries data is handled.
        if (requestCode == 10101 && resultCode == Activity.RESULT_OK && data != null) {
            String fontName = data.getStringExtra(FontStoreActivity.EXTRA_FONT_NAME);
            // Picking the already selected font in the store changes nothing. A different font is
            // selected, the grid is redrawn, scrolled to it, and the font is applied.
            if (!StringUtils.isEqual(this.selectedFont, fontName)) {
                this.selectedFont = fontName;
                adapter.notifyDataSetChanged();
                fontList.scrollToPosition(adapter.findFontPosition(fontName));
                applyFont();
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in createContentView.
        outState.putString("DEFAULT_FONT_TYPE", selectedFont);
    }

    @Override
    public void onEvent(Object action) {
        // FontDownloadEvent reloads the list through startLoad; other events are ignored.
        if (action instanceof FontDownloadEvent) {
            startLoad();
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * The last grid cell: a theme-colored round rect with a grey or white icon that opens the font
     * store on tap.
     */
    private class AddFontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddFontViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            int radius = DensityUtils.dp2px(activity, 6f);
            int color = theme.isLightBackground() ? 0x0D000000 : 0x0DFFFFFF;
            ViewUtils.setBackground(itemView, ColorUtils.createRoundRectDrawable(color, theme.getSurfaceColor(), radius));
            ImageView picture = itemView.findViewById(R.id.font_type);
            picture.setColorFilter(theme.isLightBackground() ? 0xFF888888 : 0xFFFFFFFF);
        }

        @Override
        public void onClick(View v) {
            if (activity != null) {
                Rect rect = new Rect();
                // If the cell is only partly visible, its visible rect is shorter than its height,
                // so the list scrolls it fully into view before the store opens.
                itemView.getLocalVisibleRect(rect);
                if (rect.height() < itemView.getHeight()) {
                    fontList.smoothScrollToPosition(getAdapterPosition());
                }
                FontStoreActivity.startFromFragment(activity, FontTypeDialog.this, 10101);
            }
        }
    }

    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView fontIcon;
        private TextView fontName;
        /**
         * bind sets item and position and onClick reads them, so a click acts on the font last
         * bound to this holder.
         */
        private FontManager2.FontData item;
        private int position;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontIcon = itemView.findViewById(R.id.font_type);
            fontName = itemView.findViewById(R.id.font_type_name);
            itemView.setOnClickListener(this);
            int radius = DensityUtils.dp2px(activity, 6f);
            int color = theme.isLightBackground() ? 0x0D000000 : 0x0DFFFFFF;
            int backgroundColor = theme.getSurfaceColor();
            Drawable realBgColor = ColorUtils.createRoundRectDrawable(color, backgroundColor, radius);
            Drawable selectedBgColor = ColorUtils.createRoundRectDrawable(theme.getLinkColor(), 0x1a000000, radius);
            // The selector pairs the neutral round rect with a link-colored one, and setSelected
            // in bind switches the cell between them.
            ViewUtils.setBackground(itemView, ColorUtils2.createSelector(realBgColor, selectedBgColor, null));
        }

        public void bind(FontManager2.FontData data, int pos) {
            this.item = data;
            this.position = pos;
            // Local fonts show their thumb text, and other fonts an image loaded into fontIcon;
            // only one of the two views is visible.
            if (data.isLocal()) {
                fontIcon.setVisibility(View.GONE);
                fontName.setVisibility(View.VISIBLE);
                fontName.setText(data.getThumb());
            } else {
                fontIcon.setVisibility(View.VISIBLE);
                fontName.setVisibility(View.GONE);
                ImageLoader.loadFontThumb(fontIcon, data);
            }
            itemView.setSelected(StringUtils.isEqual(data.getName(), selectedFont));
            // White is used on a selected cell or on any dark background. Black is used only for
            // unselected cells on a light background.
            int color = (itemView.isSelected() || !theme.isLightBackground()) ? 0xFFFFFFFF : 0xFF000000;
            fontIcon.setColorFilter(color);
            fontName.setTextColor(color);
        }

        @Override
        public void onClick(View v) {
            Rect rect = new Rect();
            itemView.getLocalVisibleRect(rect);
            if (rect.height() < itemView.getHeight()) {
                fontList.smoothScrollToPosition(position);
            }
            // notifyDataSetChanged redraws every cell so the previously selected one loses its
            // highlight. Tapping the current font only scrolls.
            if (!StringUtils.isEqual(selectedFont, item.getName())) {
                selectedFont = item.getName();
                adapter.notifyDataSetChanged();
                applyFont();
            }
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater = activity.getLayoutInflater();
        private List<FontManager2.FontData> fonts;

        public FontAdapter() {
        }

        /**
         * Returns 0 while no fonts are loaded; otherwise returns CollectionUtils.indexOf for a
         * name match.
         */
        public int findFontPosition(final String name) {
            if (CollectionUtils.isEmpty(fonts)) {
                return 0;
            }
            return CollectionUtils.indexOf(fonts, new CollectionUtils.ItemMatcher<FontManager2.FontData>() {
                @Override
                public boolean matches(FontManager2.FontData font) {
                    return StringUtils.isEqual(font.getName(), name);
                }
            });
        }

        public void setFonts(List<FontManager2.FontData> fonts) {
            this.fonts = fonts;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra item for the add cell. With 4 fonts the count is 5, and position 4 is that
            // cell.
            return CollectionUtils.size(fonts) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // the last position holds the item that opens the font store
            return position == getItemCount() - 1 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only font cells are bound. Since the add cell is last, positions 0 to size - 1 map
            // straight onto fonts.
            if (holder.getItemViewType() == 0) {
                ((FontViewHolder) holder).bind(fonts.get(position), position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == 1 ? new AddFontViewHolder(inflater.inflate(R.layout.dialog_default_font_type_add_item, parent, false))
                    : new FontViewHolder(inflater.inflate(R.layout.dialog_default_font_type_item, parent, false));
        }
    }

    private void applyFont() {
        // FontManager is written and FontChangedEvent posted only when the selection differs from
        // the stored value, so repeated calls with the same font do nothing.
        String fontPath = FontManager.getInstance().getFontPath();
        if (!StringUtils.isEqual(selectedFont, fontPath)) {
            FontManager.getInstance().setFontPath(activity, selectedFont);
            EventBus.getInstance().post(new FontChangedEvent());
        }
    }
}
