/*
 * Backs a RecyclerView of feedback image attachments from a Uri list that setData rebuilds
 * wholesale. Binding turns each row into a Glide-loaded picture with its remove mark shown, or
 * into the add tile with a stock plus icon and no remove mark. Every row's click goes through its
 * holder to the one adapter listener, with the bound Uri and the position, so a listener can
 * compare against ADD_URI to tell the add tile from a picture.
 */
package app.feedback.attachment;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.task.notes.R;

import ui.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked images of a feedback, each with a remove mark, followed by one add tile (ADD_URI)
 * while fewer than MAX_IMAGES are picked. A click hands the item's Uri to the listener.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {
    /**
     * A marker, not a real image; bind and listeners match it with equals.
     */
    public static final Uri ADD_URI = Uri.parse("feedback://add");
    /**
     * FeedbackManager refuses to send more than 6 images.
     */
    private static final int MAX_IMAGES = 6;

    private final LayoutInflater inflater;
    private final List<Uri> items = new ArrayList<>();
    private ItemClickListener<Uri> onItemClickListener;

    public AttachmentAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * The list is copied, so later changes to images show only after the next call. Null means no
     * images.
     */
    public void setData(List<Uri> images) {
        items.clear();
        if (images != null) {
            items.addAll(images);
        }
        // With 5 images the list holds 6 items, the last being the add tile; with 6 or more, every
        // image is kept and no add tile follows.
        if (items.size() < MAX_IMAGES) {
            items.add(ADD_URI);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Uri> listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public AttachmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttachmentHolder(inflater.inflate(R.layout.activity_feedback_attachment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so onClick reads the adapter's current listener; one set after binding still
     * gets the clicks.
     */
    class AttachmentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final View removeView;
        private Uri uri;

        AttachmentHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_attachment_image);
            removeView = itemView.findViewById(R.id.item_attachment_remove);
            itemView.setOnClickListener(this);
        }

        void bind(Uri uri) {
            this.uri = uri;
            if (ADD_URI.equals(uri)) {
                // A recycled holder may still have a Glide load pending from a picture row, which
                // could later overwrite the plus icon.
                Glide.with(imageView).clear(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(android.R.drawable.ic_input_add);
                removeView.setVisibility(View.GONE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(imageView).load(uri).into(imageView);
                removeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the item was removed
            // while a layout is pending.
            if (onItemClickListener != null && uri != null) {
                onItemClickListener.onItemClick(uri, v, getAdapterPosition());
            }
        }
    }
}
