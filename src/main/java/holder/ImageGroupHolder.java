/*
 * Shows a group of image entities as a two-column grid nested inside an editor row, with a preview
 * on tap and a picture menu plus drag on long press. The inner adapter keeps the entity's own
 * child list instead of making a copy, so onItemMove reorders that list in place. Long-press drag
 * is off on the callback, so dragging starts only from onLongClick, which also shows the
 * PictureMenu. The first move then dismisses that menu through the shared popupMenu field.
 */
package holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import app.decoration2.GridSpacingItemDecoration;
import drag.DragCallback;
import drag.DragEventListener;
import drag.DragMoveListener;
import image.ImageLoader;
import menu.PictureMenu;
import app.common.CollectionUtils;
import app.common.ColorUtils;
import utils.DensityUtils;
import util.FileUtils;
import utils.ToastUtils;
import utils.ViewUtils;

import java.util.List;

public class ImageGroupHolder extends BaseItemHolder {
    private ItemTouchHelper dragHelper;
    private PictureMenu popupMenu;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;

    public ImageGroupHolder(View itemView, RichTextEditor editor) {
        super(itemView, editor);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView_group);
        GridLayoutManager lm = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(lm, DensityUtils.dp2px(activity, 8.0f), 0, DensityUtils.dp2px(activity, 8.0f)));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        // Long-press drag is disabled here so that a long press can show the menu first and then
        // start the drag explicitly through dragHelper.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        dragHelper = new ItemTouchHelper(dragCallback);
        dragHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void bind(DataEntity entity, int position) {
        super.bind(entity, position);
        // Rebinding replaces the adapter's list and refreshes the whole grid.
        adapter.setItems(entity.getChildList());
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> implements DragMoveListener {
        private List<DataEntity> items;
        private LayoutInflater inflater;

        public ImageAdapter() {
            inflater = activity.getLayoutInflater();
        }

        public void setItems(List<DataEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(inflater.inflate(R.layout.layout_rich_text_editor_image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.getSize(items);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // A move is ignored when there is no list or when either index is out of range.
            if (items == null || CollectionUtils.isInvalidIndex(items, fromPosition) || CollectionUtils.isInvalidIndex(items, toPosition))
                return;
            // Once an image actually moves, the menu opened by the long press is dismissed and the
            // reference is dropped.
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            // Removing and then inserting shifts the items in between: moving 0 to 2 in [A, B, C]
            // gives [B, C], then [B, C, A].
            DataEntity dataEntity = this.items.remove(fromPosition);
            this.items.add(toPosition, dataEntity);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, DragEventListener {
        private ImageView imageView;
        private DataEntity entity;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            View overlay = itemView.findViewById(R.id.overlay);
            ViewUtils.setBackground(overlay, ColorUtils.createSelector(0x00000000, 0x1AFFFFFF, DensityUtils.dp2px(activity, 8.0f)));
            overlay.setOnClickListener(this);
            overlay.setOnLongClickListener(this);
        }

        public void bind(DataEntity entity) {
            this.entity = entity;
            // Alpha is reset because a recycled view may still be at the 0.6 drag alpha.
            itemView.setAlpha(1.0f);
            ImageLoader.loadImage(activity, imageView, this.entity);
        }

        @Override
        public void onClick(View v) {
            // A missing file shows a toast instead of opening the preview.
            if (!FileUtils.exists(entity.getMediaPath())) {
                ToastUtils.show(activity, R.string.image_file_not_exists);
                return;
            }
            editor.openImagePreview(entity);
        }

        @Override
        public boolean onLongClick(View v) {
            popupMenu = new PictureMenu(activity, entity);
            popupMenu.show(v);
            // The menu is shown before the drag starts, and returning true consumes the long press
            // so no click follows it.
            dragHelper.startDrag(this);
            return true;
        }

        @Override
        public void onDragStart() {
            // A dragged item is dimmed to 60 percent opacity until onDragEnd restores full
            // opacity.
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
        }
    }

}
