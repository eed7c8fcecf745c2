/*
 * Shows an entity's child entities as a two-column grid inside one editor row. bind hands the
 * child list to an inner adapter. The adapter makes one tile per child and loads its picture from
 * the child's media path. Each tile keeps its child, so a tap on the overlay opens the video
 * through the editor unless the file is missing. A long press opens the video menu.
 */
package holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import app.common.CollectionUtils;
import app.common.ColorUtils;
import app.decoration2.GridSpacingItemDecoration;
import image.ImageLoader;
import menu.VideoMenu;
import util.FileUtils;
import utils.DensityUtils;
import utils.ToastUtils;
import utils.ViewUtils;

import java.util.List;

/**
 * Shows an entity's child videos as a two-column grid of first frames. A tap plays the video, a
 * long press opens its menu.
 */
public class VideoGroupItemHolder extends BaseItemHolder {
    /**
     * Made once per holder and reused across binds; only its item list changes.
     */
    private final VideoAdapter adapter;

    public VideoGroupItemHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView_group);
        GridLayoutManager lm = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(lm, DensityUtils.dp2px(activity, 8.0f), 0, DensityUtils.dp2px(activity, 8.0f)));
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(DataEntity entity, int position) {
        super.bind(entity, position);
        // Each bind replaces the adapter's list with the entity's own child list and redraws every
        // tile.
        adapter.setItems(entity.getChildList());
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        private List<DataEntity> items;
        private final LayoutInflater inflater = activity.getLayoutInflater();

        public void setItems(List<DataEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Tiles reuse the editor's image item layout, which supplies the image and overlay
            // views.
            return new VideoViewHolder(inflater.inflate(R.layout.layout_rich_text_editor_image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.getSize(items);
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView imageView;
        /**
         * Set on every bind, so a recycled tile acts on the child it currently shows.
         */
        private DataEntity entity;

        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            View overlay = itemView.findViewById(R.id.overlay);
            // The overlay sits over the picture with a selector built from two colors and an 8dp
            // radius. It shows the press and takes both kinds of click.
            ViewUtils.setBackground(overlay, ColorUtils.createSelector(0x00000000, 0x1AFFFFFF, DensityUtils.dp2px(activity, 8.0f)));
            overlay.setOnClickListener(this);
            overlay.setOnLongClickListener(this);
        }

        public void bind(DataEntity entity) {
            this.entity = entity;
            ImageLoader.loadImage(activity, imageView, entity);
        }

        @Override
        public void onClick(View v) {
            // The file may have been deleted after the note was built, so a toast is shown instead
            // of opening a missing path.
            if (!FileUtils.exists(entity.getMediaPath())) {
                ToastUtils.show(activity, R.string.file_not_exist);
                return;
            }
            editor.openVideo(entity);
        }

        @Override
        public boolean onLongClick(View v) {
            new VideoMenu(activity, entity).show(v);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
