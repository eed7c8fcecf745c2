/*
 * Refreshes the launcher shortcut for a note. createShortcut takes a square icon from a static
 * cache, drawing it on first use. It then builds shortcut info whose id is the note id and whose
 * intent opens the note editor, and passes it to ShortcutManagerCompat.updateShortcuts. The cache
 * is shared by all calls. Any failure is logged, and then no shortcut is updated.
 */
package notes.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.oldnotes.entity.Note;
import com.task.notes.R;

import app.util.Logger2;
import utils.ScreenUtils;

import app.common.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calrorex.notes.activity.NoteEditActivity;

/**
 * 桌面快捷方式工具
 */
public class ShortcutHelper {

    /**
     * Keyed by drawable resource id. A recycled bitmap is removed on lookup and drawn again.
     */
    private static Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    private static ShortcutInfoCompat buildShortcut(Context context, Note item, Bitmap bitmap) {
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent shortcutIntent = NoteEditActivity.getEditIntent(context, item.getId());
        IntentUtils.applyLaunchOptions(shortcutIntent, true, true);
        shortcutIntent.putExtra("unlockIfNeed", true);
        String title = NoteTextExtractor.getNoteTitle(item, context);
        // Labels are cut to their first 10 chars: "Groceries for the week" (22 chars) becomes
        // "Groceries ".
        if(title.length() > 10){
            title = title.substring(0,10);
        }
        // The note id is the shortcut id, so updateShortcuts replaces the shortcut already
        // registered for this note.
        return new ShortcutInfoCompat.Builder(context, String.valueOf(item.getId()))
                .setIcon(icon)
                .setShortLabel(title)
                .setLongLabel(title)
                .setIntent(shortcutIntent)
                .build();
    }

    private static Bitmap createIcon(Context context, int id, int size) {
        Bitmap bitmap = null;
        try {
            // RGB_565 has no alpha channel. The canvas is first filled with an opaque dark color,
            // which shows through the transparent parts of the drawable.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context,id);
            drawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF252525);
            drawable.draw(canvas);
        } catch (Exception e) {
            Logger2.error("ShortcutUtil", e);
        }
        return bitmap;
    }

    private static Bitmap getCachedIcon(Context context, int id) {
        Bitmap bitmap = bitmapCache.get(id);
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                bitmapCache.remove(id);
            } else {
                return bitmap;
            }
        }
        // The icon side is one fifth of the screen width, so a 1080 px wide screen gives a 216×216
        // bitmap.
        bitmap = createIcon(context, R.mipmap.shortcut_icon, ScreenUtils.getScreenWidth(context) / 5);
        if (bitmap == null) {
            return null;
        }
        bitmapCache.put(id, bitmap);
        return bitmap;
    }

    public static void createShortcut(Context context, Note note) {
        try {
            Bitmap bitmap = getCachedIcon(context, R.mipmap.shortcut_icon);
            // A null bitmap means the bitmap could not be created, and then nothing is sent to the
            // shortcut manager.
            if(bitmap!= null){
                ShortcutInfoCompat shortcutInfo = buildShortcut(context, note, bitmap);
                List<ShortcutInfoCompat> shortcutInfoList = new ArrayList<>();
                shortcutInfoList.add(shortcutInfo);
                ShortcutManagerCompat.updateShortcuts(context, shortcutInfoList);
            }
        } catch (Exception e) {
            Logger2.error("ShortcutUtil", e);
        }
    }
}
