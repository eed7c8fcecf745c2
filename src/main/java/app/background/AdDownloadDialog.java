/*
 * Shows a bottom dialog with a thumbnail, a status line and a progress bar for one download, which
 * is matched by its tag. The static instance is set in onCreateView and cleared in onDestroyView,
 * so the static notify methods can forward download events to whichever dialog is showing. Events
 * for other tags are ignored, and so is every event when thumbResId is 0. A successful finish
 * keeps the dialog up for 4 seconds before it dismisses itself, while a failed one dismisses it at
 * once.
 */
package app.background;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import download.DownloadListener;

import com.bumptech.glide.Glide;
import com.prisario.adv.NativeAdsContainer;
import com.task.notes.R;

import utils.StringUtils;
import utils.DensityUtils;
import app.common.ColorUtils;

import ui.dialog.ThemedBottomFragment;

import image.ImageLoader;

/**
 * 下载原生广告提示框
 */
public class AdDownloadDialog extends ThemedBottomFragment implements View.OnClickListener, DownloadListener {
    /**
     * The dialog the static notify methods reach. When it is null, no dialog view exists and the
     * events are dropped.
     */
    private static AdDownloadDialog instance;
    private ProgressBar progressBar;
    private TextView downloadText;
    private String downloadTag = "";
    /**
     * Stays 0 when no arguments were given, and a 0 here turns every listener method below into a
     * no-op.
     */
    private int thumbResId = 0;
    /**
     * Posted on the progress bar so it runs on the UI thread. dismissAllowingStateLoss does not
     * throw when the fragment state has already been saved.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    /**
     * The values travel in the arguments bundle, so they survive fragment recreation, and
     * onCreateView reads them back.
     */
    public static AdDownloadDialog newInstance(String downloadTag, int thumbResId) {
        Bundle bundle = new Bundle();
        bundle.putString("downloadTag", downloadTag);
        bundle.putInt("thumbResId", thumbResId);
        AdDownloadDialog dialog = new AdDownloadDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The three notify methods do nothing while no dialog view exists.
     */
    public static void notifyDownloadFinished(String tag, int errorCode) {
        if (instance != null) {
            instance.onDownloadFinished(tag, errorCode);
        }
    }

    public static void notifyDownloadProgress(String tag, long count, long total) {
        if (instance != null) {
            instance.onDownloadProgress(tag, count, total);
        }
    }

    public static void notifyDownloadStarted(String tag) {
        if (instance != null) {
            instance.onDownloadStarted(tag);
        }
    }

    @Override
    protected void configureWindow(WindowManager.LayoutParams params) {
        super.configureWindow(params);
        // Shifts the window's y offset by 32 dp, converted to pixels for the screen density.
        params.y = -DensityUtils.dp2px(activity, 32.0f);
    }

    @Override
    public void onDownloadProgress(String headerTag, long downloaded, long total) {
        if (thumbResId != 0 && StringUtils.equals(headerTag, downloadTag)) {
            // Float division keeps fractions, so 512 of 2048 bytes with a max of 100 gives 0.25 *
            // 100 = 25. Integer division would give 0 here.
            progressBar.setProgress((int) ((float) downloaded / total * progressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStarted(String headerTag) {
        if (thumbResId != 0 && StringUtils.equals(headerTag, downloadTag)) {
            downloadText.setText(R.string.effect_downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadFinished(String headerTag, int errorCode) {
        if (thumbResId != 0 && StringUtils.equals(headerTag, downloadTag)) {
            // Set on error too, but in that case the dialog closes straight away.
            downloadText.setText(R.string.effect_downloaded);
            if (errorCode == 0) {
                progressBar.setProgress(100);
                // Any pending dismiss is dropped first, so a repeated finish event restarts the
                // 4000 ms wait instead of queuing a second dismissal.
                progressBar.removeCallbacks(dismissRunnable);
                progressBar.postDelayed(dismissRunnable, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            downloadTag = bundle.getString("downloadTag");
            thumbResId = bundle.getInt("thumbResId", 0);
        }
        // With a null parent, the root's layout params are ignored, and the dialog window decides
        // the size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ad_download, null);
        view.findViewById(R.id.close_dialog).setOnClickListener(this);
        ImageView thumbView = view.findViewById(R.id.iv_download_icon);
        // Glide is given the activity only when ImageLoader reports it is not destroyed. Otherwise
        // the thumbnail is left unloaded.
        if (!ImageLoader.isActivityDestroyed(activity)) {
            Glide.with(activity).load(thumbResId)
                .placeholder(R.drawable.note_bg_color_009)
                .into(thumbView);
        }
        downloadText = view.findViewById(R.id.tv_download_text);
        progressBar = view.findViewById(R.id.download_progress_bar);
        // Set after the views are looked up, so forwarded events never find downloadText or
        // progressBar still null.
        instance = this;
        View divider = view.findViewById(R.id.divider);
        ((NativeAdsContainer) view.findViewById(R.id.native_ads_container)).setOnNativeViewChangedListener(adsView -> divider.setVisibility(View.VISIBLE));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the instance and the pending dismiss stops late events and the delayed runnable
        // from touching a view being torn down.
        instance = null;
        progressBar.removeCallbacks(dismissRunnable);
        super.onDestroyView();
    }

    @Override
    protected Drawable createBackground() {
        return ColorUtils.createRoundRectDrawable(DensityUtils.dp2px(activity, 14.0f), -1);
    }
}
