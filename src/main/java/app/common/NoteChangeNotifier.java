/*
 * Manages launcher shortcuts for notes. createShortcuts installs four dynamic "create" shortcuts
 * that open NoteEditActivity. addNotesToHomeScreen first checks the purchase status and then
 * either pins one shortcut per note on the quick executor or shows an unlock dialog. Per-note
 * shortcuts, pinned or updated by addDynamicNoteShortcut, are built by buildNoteShortcut with the
 * note id as the shortcut id and a shared cached icon. Failures are logged under "ShortcutUtil";
 * pinning also shows a toast.
 */
package app.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.task.notes.R;

import app.dialog.DialogHelper;
import app.executor.ThreadPools;
import app.permission.PermissionGuideDialog;
import app.prefs.store.AppSettings;
import app.prefs.store.PlainTextExporter;
import app.purchase.PurchaseManager;
import app.purchase.PurchaseStatus;
import androidx.appcompat.content.res.AppCompatResources;
import app.util.Logger2;
import utils.ScreenUtils;
import app.util.SdkVersions;
import utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

public class NoteChangeNotifier {
    /**
     * Icon bitmaps keyed by resource id, kept for the life of the process and read and written
     * only inside the synchronized getShortcutIcon.
     */
    private static Map<Integer, Bitmap> iconCache = new HashMap<>();

    public static void createShortcuts(Context context) {
        // Dynamic shortcuts need API 25.
        if (!SdkVersions.isAtLeast(25)) return;
        try {
            List<ShortcutInfoCompat> shortcutInfos = ShortcutManagerCompat.getDynamicShortcuts(context);
            // If the first existing dynamic shortcut already targets NoteEditActivity, the set is
            // taken as installed and left alone; any other existing set is removed before the four
            // are added again.
            if (!shortcutInfos.isEmpty()) {
                ComponentName cn = shortcutInfos.get(0).getActivity();
                if (cn != null) {
                    String name = NoteEditActivity.class.getName();
                    if (name.equals(cn.getClassName())) return;
                }
                ShortcutManagerCompat.removeAllDynamicShortcuts(context);
            }

            // The create intents pass 1, 2 and 3 as the third argument; the record shortcut reuses
            // 1 and adds openRecordOnCreate, and only the attachment shortcut adds fromShortcut.
            List<ShortcutInfoCompat> list = new ArrayList<>(4);
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, "shortcut_create_note")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_create_note))
                    .setShortLabel(context.getString(R.string.shortcut_create_note))
                    .setLongLabel(context.getString(R.string.shortcut_create_note))
                    .setIntent(NoteEditActivity.getCreateIntent(context, null, 1).putExtra("hideEnterAd", true))
                    .build();
            list.add(shortcutInfo);

            shortcutInfo = new ShortcutInfoCompat.Builder(context, "shortcut_create_note_list")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_create_note_list))
                    .setShortLabel(context.getString(R.string.shortcut_create_note_list))
                    .setLongLabel(context.getString(R.string.shortcut_create_note_list))
                    .setIntent(NoteEditActivity.getCreateIntent(context, null, 2).putExtra("hideEnterAd", true))
                    .build();
            list.add(shortcutInfo);

            shortcutInfo = new ShortcutInfoCompat.Builder(context, "shortcut_create_note_attachment")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_create_note_attachment))
                    .setShortLabel(context.getString(R.string.shortcut_create_note_attachment))
                    .setLongLabel(context.getString(R.string.shortcut_create_note_attachment))
                    .setIntent(NoteEditActivity.getCreateIntent(context, null, 3).putExtra("hideEnterAd", true).putExtra("fromShortcut", true))
                    .build();
            list.add(shortcutInfo);

            shortcutInfo = new ShortcutInfoCompat.Builder(context, "shortcut_create_note_record")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_create_note_record))
                    .setShortLabel(context.getString(R.string.shortcut_create_note_record))
                    .setLongLabel(context.getString(R.string.shortcut_create_note_record))
                    .setIntent(NoteEditActivity.getCreateIntent(context, null, 1).putExtra("hideEnterAd", true).putExtra("openRecordOnCreate", true))
                    .build();
            list.add(shortcutInfo);

            ShortcutManagerCompat.addDynamicShortcuts(context, list);
        } catch (Exception e) {
            Logger2.logException("ShortcutUtil", e);
        }
    }

    private static void pinNoteShortcut(Context context, Note note) {
        try {
            // 设置图标
            Bitmap shortcutIcon = getShortcutIcon(context, R.mipmap.shortcut_icon);
            // Without an icon no shortcut is built, and the user gets the same failure toast as a
            // refused pin request.
            if (shortcutIcon == null) {
                ToastUtils.showToast(context, R.string.send_home_screen_failed);
                return;
            }

            ShortcutInfoCompat shortcutInfo = buildNoteShortcut(context, note, shortcutIcon);
            // requestPinShortcut returns false when the launcher cannot pin, for example when
            // pinning is unsupported.
            if (!ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)) {
                ToastUtils.showToast(context, R.string.send_home_screen_failed);
                return;
            }
        } catch (Exception e) {
            Logger2.logException("ShortcutUtil", e);
        }
    }

    public static void addNotesToHomeScreen(final Activity activity, final List<Note> notes) {
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        PurchaseStatus purchaseStatus = purchaseManager.getStatus(activity, 16);
        // The dialog is shown when the state is 1, or when it is 2 and the unlock-dialog setting
        // is still on; any other state pins right away, so a state of 2 with the setting off also
        // pins.
        if (purchaseStatus.getState() != 1 && (purchaseStatus.getState() != 2 || !AppSettings.getInstance().isShowUnlockDialog())) {
            // Each note is pinned in turn on a background thread, which keeps icon creation and
            // the pin requests off the UI thread.
            ThreadPools.getQuickExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (Note note : notes) {
                        pinNoteShortcut(activity, note);
                    }
                }
            });
        } else {
            showPinDialog(activity, purchaseManager, purchaseStatus);
        }
    }

    public static void addNoteToHomeScreen(final Activity activity, final Note note) {
        addNotesToHomeScreen(activity, Arrays.asList(note));
    }

    private static ShortcutInfoCompat buildNoteShortcut(Context context, Note note, Bitmap bitmap) {
        IconCompat icon = IconCompat.createWithBitmap(bitmap);

        // The edit intent is opened with unlockIfNeed set, after IntentUtils applies its launch
        // options.
        Intent intentMain = NoteEditActivity.getEditIntent(context, note.getId());
        IntentUtils.applyLaunchOptions(intentMain, true, true);

        intentMain.putExtra("unlockIfNeed", true);
        String title = new PlainTextExporter(context, note).getPreview().toString();
        // The label is the first 10 characters of the plain-text preview: "Shopping list for May"
        // becomes "Shopping l". A blank preview falls back to "untitled".
        if (title.length() > 10) {
            title = title.substring(0, 10);
        }
        if (TextUtils.isEmpty(title)) {
            title = "untitled";
        }

        // Using the note id as the shortcut id makes a later build for the same note address the
        // same shortcut, which addDynamicNoteShortcut relies on.
        return new ShortcutInfoCompat.Builder(context, String.valueOf(note.getId()))
                .setIcon(icon)
                .setShortLabel(title)
                .setLongLabel(title)
                .setIntent(intentMain).build();
    }

    private static Bitmap createIconBitmap(Context context, int resId, int size) {
        Bitmap bitmap = null;
        try {
            // RGB_565 has no alpha, so an opaque dark fill is drawn before the drawable to keep
            // transparent areas from rendering black. If createBitmap itself throws, null is
            // returned.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context, resId);
            drawable.setBounds(0, 0, size, size);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff252525);
            drawable.draw(canvas);
        } catch (Exception e) {
            Logger2.logException("ShortcutUtil", e);
        }
        return bitmap;
    }

    private static synchronized Bitmap getShortcutIcon(Context context, int resId) {
        // A cached bitmap that has been recycled can no longer be drawn, so it is dropped and
        // built again.
        Bitmap bitmap = iconCache.get(resId);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                return bitmap;
            } else {
                iconCache.remove(resId);
            }
        }
        // The icon side is one fifth of the screen width, e.g. 1080 px gives a 216 px square.
        int size = ScreenUtils.getScreenWidth(context) / 5;
        bitmap = createIconBitmap(context, R.mipmap.shortcut_icon, size);
        if (bitmap == null) {
            return null;
        }
        iconCache.put(resId, bitmap);
        return bitmap;
    }

    private static void showPinDialog(final Activity activity, final PurchaseManager purchaseManager, final PurchaseStatus purchaseStatus) {
        new PermissionGuideDialog(4).createDialog(activity, false, (dialog, which) -> {
            // The dialog is dismissed before the unlock request; turning the setting off means a
            // later call with state 2 pins directly instead of showing this dialog again.
            dialog.dismiss();
            purchaseManager.requestUnlock(activity, purchaseStatus);
            AppSettings.getInstance().setShowUnlockDialog(false);
            DialogHelper.refresh();
        }, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void addDynamicNoteShortcut(Context context, Note note) {
        try {
            // 设置图标
            Bitmap shortcutIcon = getShortcutIcon(context, R.mipmap.shortcut_icon);
            if (shortcutIcon == null) {
                return;
            }
            ShortcutInfoCompat shortcutInfo = buildNoteShortcut(context, note, shortcutIcon);
            List<ShortcutInfoCompat> list = new ArrayList<>();
            list.add(shortcutInfo);
            // updateShortcuts only changes shortcuts that already exist with the same id, so this
            // refreshes the label and icon of a note shortcut created earlier and adds nothing
            // new.
            ShortcutManagerCompat.updateShortcuts(context, list);
        } catch (Exception e) {
            Logger2.logException("ShortcutUtil", e);
        }
    }
}
