/*
 * Shows the media picker's folder list as an animated overlay inside the given container. show
 * stores the folder list, refreshes the adapter and slides the overlay in. Tapping a row tells the
 * MediaPickerActivity which folder was picked and slides the overlay out. The adapter applies the
 * current theme to each row as it binds, tinting views tagged divider.
 */
package app.doodle.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.activity.MediaPickerActivity;
import com.prisario.richeditorlibrary.entity.Media;
import com.prisario.richeditorlibrary.entity.MediaFolder;
import com.task.notes.R;

import util.AnimationListenerAdapter;
import app.common.CollectionUtils;

import java.util.List;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

import image.ImageLoader;

public class MediaFolderPopup {

    private MediaPickerActivity activity;
    private View rootView;
    private FolderAdapter adapter;
    private List<MediaFolder> folders;

    /**
     * Inflated without attaching, then added by hand and hidden until show. The touch listener
     * consumes every touch, so taps on empty parts of the overlay do not reach views behind it.
     */
    public MediaFolderPopup(MediaPickerActivity galleryActivity, FrameLayout container) {
        this.activity = galleryActivity;
        LayoutInflater inflater = galleryActivity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.activity_media_picker_folder, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(galleryActivity));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);

        container.addView(rootView);
        rootView.setVisibility(View.GONE);
        rootView.setOnTouchListener((view, motionEvent) -> true);
    }

    /**
     * clearAnimation first cancels any running animation. Showing sets VISIBLE before animating,
     * while hiding sets GONE only when the animation ends, so isShowing stays true while the hide
     * animation runs.
     */
    private void animateView(View target, boolean showing) {
        target.clearAnimation();
        if (showing) {
            target.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.video_group_top_show);
            target.startAnimation(animation);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    target.clearAnimation();
                }
            });
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.video_group_top_hide);
            target.startAnimation(animation);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setVisibility(View.GONE);
                    target.clearAnimation();
                }
            });
        }
    }

    public void hide() {
        animateView(rootView, false);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * The list is kept by reference, and the adapter reads it on each bind and count.
     */
    public void show(List<MediaFolder> folders) {
        this.folders = folders;
        adapter.notifyDataSetChanged();
        animateView(rootView, true);
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MediaFolder folder;
        private ImageView thumbnail;
        private TextView nameView;
        private TextView countView;

        public FolderViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image);
            nameView = view.findViewById(R.id.name);
            countView = view.findViewById(R.id.count);
            view.setOnClickListener(this);
        }

        /**
         * Uses the folder from this holder's latest bind, since holders are reused across rows.
         */
        @Override
        public void onClick(View view) {
            activity.selectFolder(folder);
            hide();
        }

        public void bind(MediaFolder folder) {
            this.folder = folder;
            nameView.setText(folder.getName());
            countView.setText(String.valueOf(folder.getCount()));
            // A folder with no first media passes a null URL, with the failure drawable given as
            // both placeholder and error image.
            Media media = folder.getFirstMedia();
            String url = media != null ? media.getData() : null;
            ImageLoader.load(thumbnail, url, R.drawable.load_image_fail, R.drawable.load_image_fail);
        }

    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> implements ViewThemer {

        private LayoutInflater inflater;

        public FolderAdapter() {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            // The theme is applied on every bind, so recycled rows pick up the current mode.
            ThemeManager.getInstance().applyWith(holder.itemView, this);
            holder.bind(folders.get(position));
        }

        @Override
        public boolean applyTo(Theme theme, Object viewTag, View view) {
            if ("divider".equals(viewTag)) {
                // Dividers are 0x0A alpha, about 4 percent: black in light mode, white otherwise.
                // Only views tagged "divider" are handled here.
                int color = theme.isLightMode() ? 0x0A000000 : 0x0AFFFFFF;
                view.setBackgroundColor(color);
                return true;
            }
            return false;
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_media_picker_folder_item, parent, false));
        }

        /**
         * folders is null until the first show call.
         */
        @Override
        public int getItemCount() {
            return CollectionUtils.size(folders);
        }

    }

}
