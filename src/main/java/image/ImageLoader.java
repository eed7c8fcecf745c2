/*
 * Wraps Glide loads for note media, covers, backgrounds and font thumbnails. Every load first
 * calls isDestroyed. isDestroyed unwraps ContextWrapper layers until it reaches an Activity, and
 * the load is skipped if that activity is finishing or destroyed. Contexts that lead to no
 * activity always pass. Loads of files that can change on disk add fileSignature, a cache key of
 * path plus last-modified time, so an edited file is fetched again instead of being served from
 * cache.
 */
package image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.entity.ImageEntity;

import java.io.File;

import app.common.FontManager2;
import app.imagefx.NoteBackgroundTransform;
import net.calrorex.notes.entity.Cover;

/**
 * Glide wrapper. Nothing is loaded for a destroyed activity, since Glide rejects it.
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static boolean isDestroyed(Context context) {
        // A view's context may wrap the activity, as a themed context does, so wrappers are peeled
        // until an Activity or a plain context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && isActivityDestroyed((Activity) context);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void load(ImageView view, String path) {
        if (isDestroyed(view.getContext())) return;
        // Glide.with(view) ties the request to the lifecycle of the fragment or activity holding
        // the view.
        Glide.with(view).load(path).into(view);
    }

    public static void load(ImageView view, String path, int placeholder, int error) {
        if (isDestroyed(view.getContext())) return;
        Glide.with(view).load(path).placeholder(placeholder).error(error).into(view);
    }

    public static void load(Context context, ImageView view, Cover cover) {
        if (isDestroyed(context)) return;
        // The signature makes a cover replaced at the same path load fresh.
        Glide.with(context).load(cover.getPath()).signature(fileSignature(cover.getPath())).into(view);
    }

    public static void load(Context context, String path, Target<Drawable> target, Transformation<Bitmap> transform) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(path).transform(transform).into(target);
    }

    public static void loadImage(ImageView view, String path) {
        load(view, path);
    }

    public static void loadImage(Context context, ImageView view, DataEntity entity) {
        if (isDestroyed(context)) return;
        String path = entity.getMediaPath();
        Glide.with(context).load(path).signature(fileSignature(path)).into(view);
    }

    public static void loadEntity(Context context, ImageView view, ImageEntity entity) {
        if (isDestroyed(context)) return;
        Glide.with(context).load(entity.path).signature(fileSignature(entity.path)).into(view);
    }

    /**
     * A preset background: fitted to the width and aligned to the bottom, as on the note cards.
     */
    public static void loadBackground(ImageView view, String path) {
        if (isDestroyed(view.getContext())) return;
        Glide.with(view).load(path).transform(NoteBackgroundTransform.BOTTOM_ALIGN).into(view);
    }

    /**
     * A picture the user chose; it may be replaced in place, so the file date keys the cache.
     */
    public static void loadCustomBackground(ImageView view, String path) {
        if (isDestroyed(view.getContext())) return;
        Glide.with(view).load(path).signature(fileSignature(path)).into(view);
    }

    public static void displayThumb(ImageView view, FontManager2.FontData font) {
        // Same as loadFontThumb: both load the thumb path with no signature.
        load(view, font.getThumb());
    }

    public static void loadFontThumb(ImageView view, FontManager2.FontData font) {
        load(view, font.getThumb());
    }

    private static ObjectKey fileSignature(String path) {
        // A missing file has lastModified 0, so it gives path@0. For example, /a.png modified at
        // 1000 gives the key /a.png@1000.
        long modified = path == null ? 0 : new File(path).lastModified();
        return new ObjectKey(path + "@" + modified);
    }
}
