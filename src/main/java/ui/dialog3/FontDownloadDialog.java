/*
 * A bottom dialog that shows download progress for one font, passed in through the fragment
 * arguments. It acts as a DownloadListener: each callback is ignored unless its name equals the
 * font's URL, so events for other downloads leave it untouched. A successful finish shows the done
 * text, fills the bar and closes the dialog 4000 ms later; a failed finish closes it at once, and
 * the close button closes it at any time.
 */
package ui.dialog3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.photoeditor.entity.FontEntity;
import com.task.notes.R;

import download.DownloadListener;

import app.resource.FontPaths;

import fontutils.FontImageLoader;

import ui.dialog.ThemedBottomFragment;

import app.common.ColorUtils;
import utils.DensityUtils;
import utils.StringUtils;

public class FontDownloadDialog extends ThemedBottomFragment implements View.OnClickListener, DownloadListener {

    private FontEntity font;

    private TextView statusText;

    private ProgressBar progressBar;

    /**
     * Posted on the progress bar so the delayed close can be cancelled in onDestroyView;
     * dismissAllowingStateLoss lets the close go through even after the fragment's state has been
     * saved.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    public static FontDownloadDialog newInstance(FontEntity entity) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_FONT", entity);
        FontDownloadDialog dialog = new FontDownloadDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Drawable createBackground() {
        return ColorUtils.createRoundedDrawable(DensityUtils.dp2px(activity, 14.0F), -1);
    }

    @Override
    protected void configureWindow(WindowManager.LayoutParams attributes) {
        super.configureWindow(attributes);
        // Applies the base window settings first, then offsets the window by -32 dp on y.
        attributes.y = -DensityUtils.dp2px(activity, 32.0F);
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // font is read here, so download callbacks that arrive before the view is created see
            // null and are ignored.
            font = getArguments().getParcelable("KEY_FONT");
        }
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ad_download, null);
        root.findViewById(R.id.close_dialog).setOnClickListener(this);
        ImageView imageView = root.findViewById(R.id.iv_download_icon);
        FontImageLoader.load(activity, FontPaths.getRemoteRoot() + font.getThumbPath(), imageView, 8);
        statusText = root.findViewById(R.id.tv_download_text);
        progressBar = root.findViewById(R.id.download_progress_bar);
        View dividerView = root.findViewById(R.id.divider);
        NativeAdsContainer adsContainer = root.findViewById(R.id.native_ads_container);
        // The divider stays in its layout state until the native ad view changes, then becomes
        // visible.
        adsContainer.setOnNativeViewChangedListener(adView -> dividerView.setVisibility(View.VISIBLE));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Removing the pending close stops it from firing after the view is gone.
        progressBar.removeCallbacks(dismissRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDownloadProgress(String name, long read, long total) {
        if (font != null && StringUtils.equals(name, font.getUrl())) {
            // Progress is scaled to the bar's max: 512 read of 2048 total with max 100 gives 0.25
            // * 100 = 25.
            progressBar.setProgress((int) (read / ((float) total) * progressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStarted(String name) {
        if (font != null && StringUtils.equals(name, font.getUrl())) {
            statusText.setText(R.string.p_downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadFinished(String name, int exceptionCode) {
        if (font != null && StringUtils.equals(name, font.getUrl())) {
            if (exceptionCode == 0) {
                statusText.setText(R.string.p_downloaded);
                progressBar.setProgress(100);
                progressBar.removeCallbacks(dismissRunnable);
                // Any close already pending is removed before posting, so only one 4000 ms close
                // is queued.
                progressBar.postDelayed(dismissRunnable, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

}
