package fontutils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;

import utils.DensityUtils;

/**
 * Font preview images: remote previews are cached by Glide, local ones are read from the
 * unpacked font folder and never cached (the folder can be unpacked again).
 */
public class FontImageLoader {

    private static boolean isGone(Context context) {
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadLocal(Context context, String path, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).load(new File(path))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * radiusDp rounds the corners of the image.
     */
    public static void load(Context context, String url, ImageView imageView, int radiusDp) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).load(url)
                .transform(new RoundedCorners(DensityUtils.dp2px(context, radiusDp)))
                .into(imageView);
    }
}
