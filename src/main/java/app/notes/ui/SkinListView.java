/*
 * Shows two horizontal pickers of wallpaper skins, one for colour skins and one for image skins,
 * that share a single selected skin. setSkins fills both adapters from SkinCatalog for a category
 * and records the selection. Tapping an item in either list replaces the shared selection and
 * tells the activity if it is a SkinChangeListener. It then rebinds both adapters, so the check
 * mark follows the selection from one list to the other.
 */
package app.notes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decoration2.LinearSpacingItemDecoration;
import app.event.Theme;
import app.prefs.store.WallpaperTheme;

import com.task.notes.R;

import app.common.ColorUtils;
import app.common.CollectionUtils;
import app.common.CollectionUtils.ItemMatcher;
import utils.DensityUtils;
import utils.ReceiverRegistrar;

import app.skin.SkinChangeListener;

import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

import skin.SkinCatalog;

public class SkinListView {

    private final BaseActivity activity;
    private final SkinAdapter colorAdapter;
    private final SkinAdapter imageAdapter;
    private final RecyclerView colorList;
    private final RecyclerView imageList;
    /**
     * Shared by both lists and matched by reference (==) everywhere, so a skin only shows as
     * checked if it is the same instance the catalog put in the list.
     */
    private WallpaperTheme selectedSkin;

    /**
     * Both lists get the same setup: a horizontal LinearLayoutManager and an 8dp spacing
     * decoration, reversed when the activity's layout is right-to-left. The adapters hold no skins
     * until setSkins is called.
     */
    public SkinListView(BaseActivity activity, View view, Bundle savedInstanceState) {
        this.activity = activity;
        View layout_widget_skin_list = view.findViewById(R.id.layout_widget_skin_list);
        int spacing = DensityUtils.dp2px(activity, 8);
        this.colorList = layout_widget_skin_list.findViewById(R.id.recyclerView_color);
        this.colorList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        LinearSpacingItemDecoration spacingItemDecoration = new LinearSpacingItemDecoration(spacing, 0, 0, false);
        spacingItemDecoration.setReverse(ReceiverRegistrar.isLayoutRtl(activity));
        this.colorList.addItemDecoration(spacingItemDecoration);
        // true puts this adapter in colour mode, so it creates ColorSkinHolder rows from the
        // colour item layout; the image adapter below passes false.
        this.colorAdapter = new SkinAdapter(true);
        this.colorList.setAdapter(this.colorAdapter);

        this.imageList = layout_widget_skin_list.findViewById(R.id.recyclerView_image);
        this.imageList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        LinearSpacingItemDecoration spacingItemDecoration2 = new LinearSpacingItemDecoration(spacing, 0, 0, false);
        spacingItemDecoration2.setReverse(ReceiverRegistrar.isLayoutRtl(activity));
        this.imageList.addItemDecoration(spacingItemDecoration2);
        this.imageAdapter = new SkinAdapter(false);
        this.imageList.setAdapter(this.imageAdapter);
    }

    public WallpaperTheme getSelectedSkin() {
        return selectedSkin;
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Rebinds every row of both lists so thumbnails and check marks are redrawn after a theme
     * change.
     */
    public void onThemeChanged(Theme theme) {
        if (this.colorAdapter != null) {
            this.colorAdapter.notifyDataSetChanged();
        }
        if (this.imageAdapter != null) {
            this.imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The boolean passed to SkinCatalog.getThemes picks the group: false fills the image list and
     * true fills the colour list. Both adapter setters notify their lists, so both redraw with the
     * new selection.
     */
    public void setSkins(WallpaperTheme skin, int category, boolean fromIntent) {
        this.selectedSkin = skin;
        this.imageAdapter.setSkins(SkinCatalog.getThemes(category, false));
        this.colorAdapter.setSkins(SkinCatalog.getThemes(category, true));
        // Only when fromIntent is set does each list scroll to where the selected skin sits. A
        // skin is normally in one list only, so the index for the other list comes from a failed
        // lookup.
        if (fromIntent) {
            // Identity comparison, matching how the holders decide which row is checked.
            ItemMatcher<WallpaperTheme> itemMatcher = item -> item == skin;
            int colorPosition = CollectionUtils.indexOf(this.colorAdapter.getSkins(), itemMatcher);
            int imagePosition = CollectionUtils.indexOf(this.imageAdapter.getSkins(), itemMatcher);
            this.colorList.scrollToPosition(colorPosition);
            this.imageList.scrollToPosition(imagePosition);
        }
    }


    /**
     * One colour-skin row: bindSkin stores the skin and draws its thumbnail, and a tap selects it.
     */
    private class ColorSkinHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WallpaperTheme skin;
        private ImageView imageView;
        private ImageView checkView;

        public ColorSkinHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkView = itemView.findViewById(R.id.check);
            View clicker = itemView.findViewById(R.id.clicker);
            clicker.setOnClickListener(this);
            // The click area gets a selector built by ColorUtils.createSelector from 0, the
            // translucent black 0x1A000000 and an 8dp value.
            clicker.setBackground(ColorUtils.createSelector(0, 0x1A000000, DensityUtils.dp2px(activity, 8)));
        }

        public void bindSkin(WallpaperTheme skin) {
            this.skin = skin;
            imageView.setImageResource(this.skin.getThumbRes());
            // The check shows only on the row whose skin is the shared selection, so at most one
            // row across both lists is marked.
            checkView.setVisibility(selectedSkin == skin ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Tapping the skin that is already selected does nothing, so the listener is not
            // called twice for the same skin.
            if (selectedSkin != skin) {
                selectedSkin = skin;
                if (activity instanceof SkinChangeListener) {
                    ((SkinChangeListener) activity).onSkinChanged(this.skin);
                }
                // Both adapters are refreshed because the previous selection may sit in the other
                // list. Refreshing only this one would leave a stale check mark there.
                colorAdapter.notifyDataSetChanged();
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Behaves the same as ColorSkinHolder for the image list, with the same selection, listener
     * call and refresh of both lists.
     */
    private class ImageSkinHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WallpaperTheme skin;
        private ImageView imageView;
        private ImageView checkView;

        public ImageSkinHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            checkView = itemView.findViewById(R.id.check);
            View clicker = itemView.findViewById(R.id.clicker);
            clicker.setOnClickListener(this);
            clicker.setBackground(ColorUtils.createSelector(0, 0x1A000000, DensityUtils.dp2px(activity, 8)));
        }

        public void bindSkin(WallpaperTheme skin) {
            this.skin = skin;
            imageView.setImageResource(this.skin.getThumbRes());
            checkView.setVisibility(selectedSkin == skin ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (selectedSkin != this.skin) {
                selectedSkin = this.skin;
                if (activity instanceof SkinChangeListener) {
                    ((SkinChangeListener) activity).onSkinChanged(this.skin);
                }
                colorAdapter.notifyDataSetChanged();
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One adapter type serves both lists. colorMode, fixed at construction, decides which holder
     * class every row of that adapter uses.
     */
    private class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final boolean colorMode;
        private List<WallpaperTheme> skins;

        public SkinAdapter(boolean colorMode) {
            this.inflater = activity.getLayoutInflater();
            this.colorMode = colorMode;
        }

        public List<WallpaperTheme> getSkins() {
            return skins;
        }

        public void setSkins(List<WallpaperTheme> skins) {
            this.skins = skins;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.getSize(this.skins);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            // The adapter is typed to the generic ViewHolder, so binding dispatches on the
            // holder's class. Both branches take the skin at the same position.
            if (h instanceof ImageSkinHolder) {
                ImageSkinHolder holder = (ImageSkinHolder) h;
                holder.bindSkin(this.skins.get(position));
            } else if (h instanceof ColorSkinHolder) {
                ColorSkinHolder holder2 = (ColorSkinHolder) h;
                holder2.bindSkin(this.skins.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Colour mode inflates the colour item layout into ColorSkinHolder; otherwise the
            // image item layout goes into ImageSkinHolder.
            if (this.colorMode) {
                return new ColorSkinHolder(this.inflater.inflate(R.layout.layout_widget_skin_list_item_color, parent, false));
            } else {
                return new ImageSkinHolder(this.inflater.inflate(R.layout.layout_widget_skin_list_item, parent, false));
            }
        }
    }


}
