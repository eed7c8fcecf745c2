/*
 * Panel listing the fonts of one category, each row with a preview and a download button. The
 * constructor builds the RecyclerView and starts loadFonts, which queries the font DAO on the IO
 * thread and hands the list to the adapter on the UI thread. A FontChangedEvent, delivered through
 * the main-thread bus only while the panel is shown, repeats that load. Each FontViewHolder binds
 * one font, maps its FontChecker state onto the button, and acts as download listener: it updates
 * progress, unzips finished files, posts a FontDownloadEvent, and mirrors events to the
 * FontDownloadDialog when the theme config is enabled. Tapping a row starts a download or returns
 * a ready font to FontStoreActivity.
 */
package font.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FontStoreActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.task.notes.R;

import app.common.EventBus;
import app.bus.MainThreadBus;
import app.decoration.SpacingItemDecoration;
import app.events.FontDownloadEvent;
import app.executor.ThreadPools;
import app.rendanex.FontDao;
import app.theme2.ThemeConfig;
import download.DownloadListener;
import download.DownloadManager;
import app.resource.FontChecker;
import app.resource.FontPaths;
import app.events.FontChangedEvent;
import utils.DensityUtils;
import utils.NetworkUtils;
import utils.ToastUtils;
import util.FileUtils;
import fontutils.FontDownloadHelper;
import fontutils.FontImageLoader;
import ui.dialog2.BasePanel;
import ui.dialog3.FontDownloadDialog;
import com.squareup.otto.Subscribe;

import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class FontStorePage extends BasePanel {


    /**
     * Passed as the language key to getFontsByLanguage.
     */
    private String category;
    private List<FontEntity> fonts;
    private RecyclerView recyclerView;
    private FontAdapter adapter;
    /**
     * Shared by all holders and replaced on each tap that opens one; holders forward only events
     * for their own URL, and only while it is visible.
     */
    private FontDownloadDialog dialog;

    public FontStorePage(BaseActivity activity, String category) {
        super(activity);
        this.category = category;
        // initView must run first, because the UI-thread callback in loadFonts calls
        // adapter.notifyDataSetChanged and adapter is assigned there.
        initView();

        loadFonts();
    }

    /**
     * The query runs on the IO thread; fonts is assigned and the adapter is told only on the
     * UI thread. Until then getItemCount reports zero.
     */
    private void loadFonts() {
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<FontEntity> loaded = FontDao.getInstance().getFontsByLanguage(category);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fonts = loaded;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initView() {
        view = activity.getLayoutInflater().inflate(R.layout.layout_shop_text_type_pager, null);
        int spacing = DensityUtils.dp2px(activity, 4.0F);
        recyclerView = view.findViewById(R.id.rv_font);
        // The same 4 dp converted to pixels is used for each spacing argument.
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, false, true, spacing, spacing));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FontAdapter(activity);
        recyclerView.setAdapter(adapter);


    }


    @Override
    public void show(ViewGroup parent) {
        super.show(parent);
        // Subscribed only between show and hide, so font change events sent while hidden do not
        // reach this panel.
        MainThreadBus.getInstance().register(this);
    }


    @Override
    public void hide() {
        MainThreadBus.getInstance().unregister(this);
        super.hide();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Subscribe
    public void onFontUpdate(FontChangedEvent event) {
        loadFonts();
    }

    public class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {

        private BaseActivity activity;

        public FontAdapter(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_font_download, parent, false));
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position, List<Object> payloads) {
            // A non-empty payload refreshes only the button state, skipping the preview load and
            // unzip in bind; an empty one falls back to the full two-argument bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState(position);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero until the first loadFonts result arrives, so bind never runs against a
            // null list.
            return fonts == null ? 0 : fonts.size();
        }
    }

    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView preview;
        private ButtonProgressView downloadButton;
        private FontEntity font;

        public FontViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_preview);
            downloadButton = itemView.findViewById(R.id.btn_download);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String url, long bytesRead, long totalBytes) {
            // Events for other URLs are ignored, so a recycled holder now showing a different font
            // does not draw this download's progress.
            if (font != null && font.getDownloadUrl() != null && font.getDownloadUrl().equals(url)) {
                // For example, 512 of 2048 bytes gives 0.25 × 100 = 25; the float cast before
                // dividing keeps the fraction.
                downloadButton.setProgress((float) bytesRead / totalBytes * 100);
                if (ThemeConfig.isEnabled() && dialog != null && dialog.isVisible()) {
                    dialog.onDownloadProgress(url, bytesRead, totalBytes);
                }
            }
        }

        @Override
        public void onDownloadStarted(String url) {
            if (font != null && font.getDownloadUrl() != null && font.getDownloadUrl().equals(url)) {
                downloadButton.setProgress(0);
                if (ThemeConfig.isEnabled() && dialog != null && dialog.isVisible()) {
                    dialog.onDownloadStarted(url);
                }
            }
        }

        @Override
        public void onDownloadFinished(String url, int code) {
            if (font != null && font.getDownloadUrl() != null && font.getDownloadUrl().equals(url)) {
                // Code 2 resets the button and leaves the error to FontChecker; code 0 unzips and
                // posts a FontDownloadEvent once unzip runs its callback; any other code shows a
                // failure toast and resets the button.
                if (code == 2) {
                    downloadButton.setState(0);
                    FontChecker.handleDownloadError(activity);
                } else {
                    if (code == 0) {
                        FontDownloadHelper.unzip(font.getSavePath(), font.getUnzipPath(), new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getInstance().post(new FontDownloadEvent());
                            }
                        });
                    } else {
                        ToastUtils.show(activity, R.string.p_download_failed, 500);
                        downloadButton.setState(0);
                    }
                }
                if (ThemeConfig.isEnabled() && dialog != null && dialog.isVisible()) {
                    dialog.onDownloadFinished(url, code);
                }
            }
        }

        public void bind(int position) {
            // Holders are remembered per font, so the download listener methods compare against
            // the font bound last.
            font = fonts.get(position);
            int type = FontChecker.getState(font.getDownloadUrl(), font.getSavePath());
            // In state 3 the preview comes from the unzipped folder if it exists; otherwise the
            // remote preview is shown and the saved file is unzipped, with a FontDownloadEvent
            // posted afterwards.
            if (type == 3) {
                if (FileUtils.exists(font.getUnzipPath())) {
                    FontImageLoader.loadLocal(activity, font.getUnzipPath() + "/preview", preview);
                } else {
                    FontImageLoader.loadUrl(activity, FontPaths.getRemoteRoot() + font.getPreviewPath(), preview);
                    FontDownloadHelper.unzip(font.getSavePath(), font.getUnzipPath(), new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().post(new FontDownloadEvent());
                        }
                    });
                }
            } else {
                FontImageLoader.loadUrl(activity, FontPaths.getRemoteRoot() + font.getPreviewPath(), preview);
            }
            updateState(position);
        }

        public void updateState(int position) {

            // Checker states map to the button: 0 resets it, 1 sets progress 0, 2 registers this
            // holder on the URL so later progress reaches it, and 3 sets button state 2, which
            // onClick treats as selectable. Any other value leaves the button as it was.
            switch (FontChecker.getState(font.getDownloadUrl(), font.getSavePath())) {
                case 0:
                    downloadButton.setState(0);
                    break;
                case 1:
                    downloadButton.setProgress(0);
                    break;
                case 2:
                    DownloadManager.addListener(font.getDownloadUrl(), this);
                    break;
                case 3:
                    downloadButton.setState(2);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Button state 0 starts a download after a connectivity check, with this holder as
            // listener; any state other than 0 or 2 ignores the tap.
            if (downloadButton.getState() == 0) {
                if (!NetworkUtils.isConnected(activity)) {
                    ToastUtils.show(activity, R.string.p_network_request_exception, 500);
                } else {
                    downloadButton.setProgress(0);
                    FontChecker.download(font.getDownloadUrl(), font.getSavePath(), true, this);
                    if (ThemeConfig.isEnabled()) {
                        // A new dialog is created per tap and stored in the page's shared field.
                        dialog = FontDownloadDialog.newInstance(font);
                        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                    }
                }
            } else if (downloadButton.getState() == 2) {
                // If the files are not ready, the button goes back to 0 so the next tap downloads
                // again.
                if (FontDownloadHelper.isReady(font.getSavePath(), font.getUnzipPath())) {
                    ((FontStoreActivity) activity).returnFont(font);
                } else {
                    downloadButton.setState(0);
                }
            }
        }
    }
}
