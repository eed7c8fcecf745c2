package support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.richeditorlibrary.editor.EditorTextUtils;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;

import app.common.AppUtils;
import app.common.BitmapUtils;
import app.common.TextMeasure;
import util.FileUtils;
import utils.DensityUtils;
import utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;

/**
 * Helpers for the home-screen widgets and their in-app preview: skin bitmaps with rounded
 * corners, the note thumbnail, the title date and the rows of note content.
 */
public class NoteUtil {

    /**
     * The skin of a widget without a title bar: all four corners are rounded. Returns null when
     * the resource has no intrinsic size or cannot be drawn, so the caller uses the plain resource.
     */
    public static Bitmap createSkinBitmap(Context context, int resId, int radius) {
        return createRoundBitmap(context, resId, radius, true, true);
    }

    /**
     * The main background below a title bar: only the bottom corners are rounded.
     */
    public static Bitmap createMainBitmap(Context context, int resId, int radius) {
        return createRoundBitmap(context, resId, radius, false, true);
    }

    /**
     * The title bar background: only the top corners are rounded.
     */
    public static Bitmap createTitleBitmap(Context context, int resId, int radius) {
        return createRoundBitmap(context, resId, radius, true, false);
    }

    private static Bitmap createRoundBitmap(Context context, int resId, int radius, boolean top, boolean bottom) {
        try {
            Drawable drawable = AppCompatResources.getDrawable(context, resId);
            if (drawable == null) {
                return null;
            }
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(source));

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float t = top ? radius : 0;
            float b = bottom ? radius : 0;
            // x/y pairs in addRoundRect order: top-left, top-right, bottom-right, bottom-left.
            float[] radii = {t, t, t, t, b, b, b, b};
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
            new Canvas(result).drawPath(path, paint);
            source.recycle();
            return result;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The note's first image, or a frame of its first video, sampled down to fit half the screen
     * width. Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (!FileUtils.exists(path)) {
            return null;
        }
        int size = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 2);
        Bitmap bitmap = BitmapUtils.decodeSampledFile(path, size, size);
        if (bitmap == null) {
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static String formatDate(long time) {
        return AppUtils.formatYearOnly(time);
    }

    public static List<DataEntity> loadEntities(Context context, Note note, int maxLength) {
        return getDataEntities(context, note, maxLength);
    }

    /**
     * The rows a widget shows for the note: titles, text and checklist items with text, and
     * dividers; media, audio and files are left out. The text of all rows together is cut to
     * maxLength characters, so a long note does not fill the widget host's memory.
     */
    public static List<DataEntity> getDataEntities(Context context, Note note, int maxLength) {
        List<DataEntity> result = new ArrayList<>();
        if (note == null) {
            return result;
        }
        int remaining = maxLength;
        for (DataEntity entity : NoteRawJsonUtil.parse(note.getData())) {
            if (remaining <= 0) {
                break;
            }
            if (entity.isDivider()) {
                result.add(entity);
                continue;
            }
            if (!entity.isNormal() && !entity.isTitle() && !entity.isCheckList()) {
                continue;
            }
            String text = entity.getText();
            if (!entity.isCheckList() && StringUtils.isEmptyText(text)) {
                continue;
            }
            int length = text.length();
            if (length > remaining) {
                result.add(cutEntity(context, entity, remaining));
                break;
            }
            result.add(entity);
            remaining -= length;
        }
        return result;
    }

    /**
     * A copy of the entity holding only its first length characters, spans included.
     */
    private static DataEntity cutEntity(Context context, DataEntity entity, int length) {
        SpannableStringBuilder text = SpanSerializer.deserialize(context, entity.getText(), entity.getSpan());
        CharSequence head = EditorTextUtils.substring(text, 0, length);
        DataEntity cut = new DataEntity(entity.getType());
        cut.setChecked(entity.isChecked());
        cut.setText(head.toString());
        cut.setSpan(head instanceof Spanned ? SpanSerializer.serialize((Spanned) head) : "");
        return cut;
    }

    /**
     * The top margin that centres the check box (measured at textSize - 2 sp) on the first line
     * of text at textSize sp.
     */
    public static int getCheckTopMargin(Context context, int textSize) {
        int lineHeight = TextMeasure.measureTextHeight(DensityUtils.sp2px(context, textSize));
        int checkSize = TextMeasure.measureTextHeight(DensityUtils.sp2px(context, textSize - 2));
        return Math.max(0, (lineHeight - checkSize) / 2);
    }

    public static int getCheckMargin(Context context, int textSize) {
        return getCheckTopMargin(context, textSize);
    }
}
