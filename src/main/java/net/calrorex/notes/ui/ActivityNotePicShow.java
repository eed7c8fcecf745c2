/*
 * Shows the note's pictures full screen in a ViewPager and keeps a "current/total" label above
 * them. The list of paths comes from the "INTENT_NOTE_PIC_NAME" extra, and the adapter, its view
 * holders, the label and the click handler all read that same list. Delete removes the current
 * path from the list in place, posts a PictureEvent on AppEventBus and refreshes the pager. Save
 * copies the current file in a background task and then registers the copy with the gallery on the
 * main thread. onCreate must fill picPaths before initViews runs, because initViews reads the list
 * size for the label.
 */
package net.calrorex.notes.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;
import com.lb.library.pager.HolderPagerAdapter;
import com.task.notes.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.calrorex.notes.tool.AppEventBus;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.base.ActivityBase;
import core.image.loader.ImageLoader;
import note.app.main.NoteIntentExtras;
import note.app.main.event.PictureEvent;

public class ActivityNotePicShow extends ActivityBase implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Shared by the pager adapter, the holders and onClick. Deletions shrink this list directly,
     * and getCount treats null as zero pages.
     */
    private ArrayList<String> picPaths;

    private PicPagerAdapter adapter;

    private ViewPager viewPager;

    private LinearLayout titleLayout;

    private TextView labelsTitle;

    /**
     * Wires every click target to onClick and page changes to onPageSelected, then attaches the
     * adapter before selecting the starting page.
     */
    private void initViews() {
        titleLayout = findViewById(R.id.note_pic_show_title_layout);
        viewPager = findViewById(R.id.note_pic_viewpager);
        viewPager.setOnPageChangeListener(this);
        findViewById(R.id.note_pic_show_back).setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.frame_layout).setOnClickListener(this);
        findViewById(R.id.save_album_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        labelsTitle = findViewById(R.id.labels_title);

        adapter = new PicPagerAdapter();
        viewPager.setAdapter(adapter);

        // show the picture at the position passed in the intent
        Intent intent = getIntent();
        // The position defaults to 0. For example, position 2 with five paths selects the third
        // page and sets the label to "3/5".
        int index = intent.getIntExtra(NoteIntentExtras.KEY_PIC_POSITION, 0);
        viewPager.setCurrentItem(index);
        labelsTitle.setText((viewPager.getCurrentItem() + 1) + "/" + picPaths.size());
    }

    /**
     * Uses a day-level pattern, so two saves of the same picture on the same day produce the same
     * target name.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_pic_show_back:
                AndroidUtil.end(this);
                break;
            case R.id.frame_layout:
                // Tapping the picture area shows or hides the title bar.
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    titleLayout.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.save_album_btn:
                // The same millisecond value is stored in the task and later used as the gallery
                // entry's title argument.
                long time = System.currentTimeMillis();
                // The target is the source's absolute path followed by "_" and the date, and the
                // task appends ".jpg". The copy therefore lands beside the source file.
                String name = new File(picPaths.get(viewPager.getCurrentItem())).getAbsolutePath() + "_" + dateFormat.format(new Date(time));
                SaveImageTask task = new SaveImageTask(time, picPaths.get(viewPager.getCurrentItem()), name);
                task.execute();
                break;
            case R.id.share_btn:
                ViewUtils.shareImage(this, picPaths.get(viewPager.getCurrentItem()));
                break;
            case R.id.delete_btn:
                // remove(int) returns the removed path, and the event posted with false carries
                // that path to other listeners. The adapter is then notified so the remaining
                // pages rebind.
                String path = picPaths.remove(viewPager.getCurrentItem());
                AppEventBus.getInstance().post(new PictureEvent(path, false));
                if (picPaths.size() == 0) {
                    finish();
                }
                adapter.notifyDataSetChanged();
                // The label is rebuilt from the pager's current index and the shortened list size.
                labelsTitle.setText((viewPager.getCurrentItem() + 1) + "/" + picPaths.size());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_pic_show);
        applyActionBarHeight();
        picPaths = getIntent().getStringArrayListExtra("INTENT_NOTE_PIC_NAME");
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The position is 0-based, so page 0 of 4 reads "1/4".
        labelsTitle.setText((arg0 + 1) + "/" + picPaths.size());
    }


    /**
     * Holds one page's ImageView. currentPath remembers which path was last loaded into it, and
     * needsRebind compares against that.
     */
    class PicViewHolder extends HolderPagerAdapter.ViewHolder {
        public String currentPath;
        private ImageView picImage;

        public PicViewHolder(View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.note_pic_show);
        }

        public void bindPicture() {
            // Looks up the path by the holder's current position before loading it through
            // ImageLoader, so currentPath always matches what the image was asked to show.
            currentPath = picPaths.get(getPosition());
            if (picPaths != null) {
                ImageLoader.with(ActivityNotePicShow.this).load(currentPath).into(picImage);
            }
        }
    }

    @Override
    public void onPageLoaded() {

    }

    /**
     * Page count follows picPaths. After a deletion a holder is rebound only when its position now
     * points at a different path.
     */
    class PicPagerAdapter extends HolderPagerAdapter {

        @Override
        public int getCount() {
            return picPaths == null ? 0 : picPaths.size();
        }

        // rebind when the holder shows a different picture than its position now holds
        @Override
        public boolean needsRebind(HolderPagerAdapter.ViewHolder abstractViewHolder) {
            // Returns true when the path at the holder's position differs from the path it last
            // loaded. For example, after deleting page 1, the holder at position 1 now sees the
            // old page 2 path and reloads.
            return !picPaths.get(abstractViewHolder.getPosition()).equals(((PicViewHolder) abstractViewHolder).currentPath);
        }

        @Override
        public void onBindViewHolder(HolderPagerAdapter.ViewHolder abstractViewHolder) {
            ((PicViewHolder) abstractViewHolder).bindPicture();
        }

        @Override
        public HolderPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PicViewHolder(LayoutInflater.from(ActivityNotePicShow.this).inflate(R.layout.note_item_pic_image, viewGroup, false));
        }
    }

    /**
     * Copies one picture to a new file off the main thread. The execute arguments are unused
     * because every input is set in the constructor.
     */
    class SaveImageTask extends AsyncTask<String, Void, String> {
        long timestamp;
        String sourcePath;
        String targetName;

        public SaveImageTask(long timestamp, String sourcePath, String targetName) {
            this.timestamp = timestamp;
            this.targetName = targetName;
            this.sourcePath = sourcePath;
        }

        @Override
        protected String doInBackground(String... strings) {
            String path = targetName + ".jpg";
            // The target file is created before the copy, so copyFile writes into an existing
            // path.
            FileUtil.createFile(path, true);
            ViewUtils.copyFile(sourcePath, path);
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after the copy. It registers the copied file with the
            // gallery, passing the click time as a string, then shows a toast offset by 40dp.
            ViewUtils.insertImageToGallery(getContentResolver(), ActivityNotePicShow.this, timestamp + "", s);
            ViewUtils.showToast(ActivityNotePicShow.this, getResources().getString(R.string.save_image), DensityUtil.dp2px(ActivityNotePicShow.this, 40));
        }
    }

}
