/*
 * Drives the editor's "more" popup from a custom layout. Three fixed header views (reminder, lock,
 * pin) are wired to onClick, and below them is a generated list of send, export, favorite, widget,
 * label, read-mode, archive, delete, search and details entries. Icons and labels are chosen from
 * the note's dates and the editor's read mode when the menu is built. Both the header views and
 * the list entries close the popup and pass their view id and the anchor to the activity's
 * handleMenuAction, so that one handler dispatches every action. Colors come from ThemeManager,
 * which calls this class's applyTo for tagged views.
 */
package app.menu;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.task.notes.R;

import utils.DensityUtils;
import app.common.ColorUtils;
import utils.ColorUtils2;

import app.prefs.store.WidgetRegistry;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;
import app.message.MessageSpec;
import app.theme2.ThemeConfig;
import ui.dialog.TouchListAdapter;

public class NoteEditMoreMenu extends TouchListAdapter<NoteEditActivity> implements View.OnClickListener, ViewThemer {

    private RichTextEditor editor;
    private Note note;

    /**
     * The editor is read only for its read mode and the note only for its dates, both at build
     * time. The menu shows the state at construction and is not refreshed afterwards.
     */
    public NoteEditMoreMenu(NoteEditActivity activity, RichTextEditor editor, Note note) {
        super(activity, false);
        this.editor = editor;
        this.note = note;
        initContent();

        // These views must exist in popup_edit_menu_more, which getLayoutResId supplies. If they
        // are missing, findViewById returns null and the listener calls fail.
        View reminder = rootView.findViewById(R.id.add_reminder);
        View lock = rootView.findViewById(R.id.lock_note);
        View pin = rootView.findViewById(R.id.pin_note);
        reminder.setOnClickListener(this);
        lock.setOnClickListener(this);
        pin.setOnClickListener(this);
        ((ImageView) reminder.findViewById(R.id.menu_reminder_icon)).setImageResource(this.note.getAlertDate() == 0 ? R.drawable.vector_menu_reminder : R.drawable.vector_menu_reminder_edit);
        ((ImageView) lock.findViewById(R.id.menu_lock_icon)).setImageResource(this.note.getLockDate() > 0 ? R.drawable.vector_menu_locked : R.drawable.vector_menu_lock);
        ((ImageView) pin.findViewById(R.id.menu_pin_icon)).setImageResource(this.note.getPinDate() > 0 ? R.drawable.vector_menu_pined : R.drawable.vector_menu_pin);
        ((TextView) pin.findViewById(R.id.menu_pin_title)).setText(this.note.getPinDate() > 0 ? R.string.unpin : R.string.pin);

        // Theming runs after the header icons and texts are set, and passes this menu as the
        // ViewThemer whose applyTo handles the tagged views.
        ThemeManager.getInstance().applyWith(rootView, this);
    }

    @Override
    protected List<MessageSpec> createMenuItems() {
        ArrayList<MessageSpec> items = new ArrayList<MessageSpec>();
        // Send and export entries are built with fromResIdStyled, unlike the plain entries, and
        // their view ids lead the activity to open the SendAsMenu or ExportMenu.
        items.add(MessageSpec.fromResIdStyled(R.id.open_send_menu).withText(getText(R.string.send)).withPriority(R.drawable.vector_menu_send));
        items.add(MessageSpec.fromResIdStyled(R.id.open_export_menu).withText(getText(R.string.export)).withPriority(R.drawable.vector_menu_pdf));
        // A favorite date above zero means the note is already a favorite, so the entry reads
        // unfavorite and uses the favorited icon.
        items.add(MessageSpec.fromResId(R.id.favorite_note).withText(getText(note.getFavoriteDate() > 0 ? R.string.unfavorite :R.string.favorite))
                .withPriority(note.getFavoriteDate() > 0 ? R.drawable.vector_menu_favorited : R.drawable.vector_menu_favorite));
        if (WidgetRegistry.isPinWidgetSupported(activity)) {
            items.add(MessageSpec.fromResId(R.id.add_widget).withText(getText(R.string.dlg_add_widget)).withPriority(R.drawable.vector_menu_add_widget));
        }
        items.add(MessageSpec.fromResId(R.id.edit_label).withText(getText(R.string.edit_labels)).withPriority(R.drawable.vector_menu_label));
        // The label names the mode the user would switch to: reading mode while editing, and
        // editing mode while reading.
        items.add(MessageSpec.fromResId(R.id.read_mode).withText(getText(editor.isReadMode() ? R.string.editing_mode : R.string.reading_mode))
                .withPriority(editor.isReadMode() ? R.drawable.vector_edit_mode : R.drawable.vector_read_mode));
        // An archive date above zero means the note is archived, so the entry offers to unarchive.
        items.add(MessageSpec.fromResId(R.id.archive_note).withText(getText(note.getArchiveDate() > 0 ? R.string.unarchive : R.string.archive))
                .withPriority(note.getArchiveDate() > 0 ? R.drawable.vector_menu_archived : R.drawable.vector_menu_archive));
        items.add(MessageSpec.fromResId(R.id.delete_note).withText(getText(R.string.delete)).withPriority(R.drawable.vector_menu_delete));
        items.add(MessageSpec.fromResId(R.id.open_search).withText(getText(R.string.search)).withPriority(R.drawable.vector_search));
        items.add(MessageSpec.fromResId(R.id.open_details).withText(getText(R.string.note_details)).withPriority(R.drawable.vector_menu_details));
        return items;
    }

    @Override
    protected void onMenuItemClick(MessageSpec item) {
        dismiss();
        // Shares the action path with onClick. Each id must be handled by handleMenuAction, or the
        // click only closes the popup.
        activity.handleMenuAction(item.getResId(), anchor);
    }

    @Override
    protected int getMinWidth() {
        return DensityUtils.dp2px(activity, 260);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Header views use their layout ids as action codes, so add_reminder, lock_note and
        // pin_note reach the same handler as the list entries.
        activity.handleMenuAction(v.getId(), anchor);
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        // Returns true for the three tags it styles and false for any other tag. Views tagged
        // menuItem are styled by type: images are tinted, texts take the theme's status bar color,
        // and other views get a selector from transparent to the navigation color.
        if ("menuItem".equals(tag)) {
            if (view instanceof ImageView) {
                ThemeConfig.tintImage((ImageView) view, theme.isShadowEnabled());
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getStatusBarColor());
            } else {
                view.setBackground(ColorUtils.createSelector(Color.TRANSPARENT, theme.getNavigationColor()));
            }
            return true;
        } else if ("menuItemLock".equals(tag)) {
            // Lock views use black when the theme's shadow flag is set and white otherwise, with a
            // half-alpha pressed state.
            int lockColor = theme.isShadowEnabled() ? Color.BLACK : Color.WHITE;
            // Alpha 127 of 255 is about half. For example, white 0xFFFFFFFF becomes 0x7FFFFFFF
            // when pressed.
            int lockPressedColor = androidx.core.graphics.ColorUtils.setAlphaComponent(lockColor, 127);
            if (view instanceof ImageView) {
                // The icon is also dimmed as a whole, to 0.5 with shadow and 0.7 without, on top
                // of the tint.
                view.setAlpha(theme.isShadowEnabled() ? 0.5f : 0.7f);
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtils2.createColorStateList(lockColor, lockPressedColor));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils2.createColorStateList(lockColor, lockPressedColor));
            }
            return true;
        } else if ("divider".equals(tag)) {
            // Both colors have alpha 0x1a (26 of 255, about 10%), so the divider is a faint black
            // or white line, depending on the shadow flag.
            view.setBackgroundColor(theme.isShadowEnabled() ? 0x1a000000 : 0x1affffff);
            return true;
        }
        return false;
    }


    @Override
    protected int getLayoutResId() {
        // Supplies the custom layout holding the three header views that the constructor looks up.
        return R.layout.popup_edit_menu_more;
    }
}
