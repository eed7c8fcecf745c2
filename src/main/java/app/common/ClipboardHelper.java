/*
 * Reads the first text item of the system clipboard, and tracks which text was last seen by
 * storing its hash in app settings. The clipboard manager is looked up on first use and then
 * cached.
 */
package app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.prefs.store.AppSettings;

public final class ClipboardHelper {

    private Context context;
    private ClipboardManager clipboardManager;

    public ClipboardHelper(Context context) {
        this.context = context;
    }

    private ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    /**
     * Only compares and records the hash of the text in AppSettings. It returns true when the hash
     * differs from the stored one, so the same text reported twice gives true and then false. Null
     * gives false and leaves the stored hash unchanged.
     */
    public boolean setIfChanged(CharSequence text) {
        if (text == null) {
            return false;
        }
        int lastHash = AppSettings.getInstance().getClipboardHash();
        int hash = text.toString().hashCode();
        if (hash == lastHash) {
            return false;
        }
        AppSettings.getInstance().setClipboardHash(hash);
        return true;
    }

    public CharSequence getText() {
        // Any exception while reading the clip is printed and gives null, as does a missing or
        // empty clip.
        try {
            ClipboardManager clipboardManager = getClipboardManager();
            if (clipboardManager != null) {
                ClipData data = clipboardManager.getPrimaryClip();
                if (data != null && data.getItemCount() > 0) {
                    return data.getItemAt(0).getText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
