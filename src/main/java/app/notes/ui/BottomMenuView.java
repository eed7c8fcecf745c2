/*
 * Wraps the bottom action bar of the notes screen, which has archive, delete, add label, color and
 * more items. The constructor looks up each item, registers this object as the click listener of
 * all five, and leaves the bar hidden. Clicks are passed on to the listener given at construction.
 * applyTheme sets the bar background, then hands the view tree to ThemeManager with this object as
 * the ViewThemer, so applyTo styles the views tagged "bottomMenuLayout" or "bottomMenu".
 * setArchived switches the archive item's icon and label between the archive and unarchive forms.
 */
package app.notes.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.task.notes.R;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

public class BottomMenuView implements OnClickListener, ViewThemer {

    private final TextView archiveText;
    private final ImageView archiveIcon;
    private View layout;
    private OnClickListener clickListener;

    public BottomMenuView(View bottomMenu, OnClickListener listener, boolean isArchive) {
        layout = bottomMenu.findViewById(R.id.bottom_menu_layout);
        this.clickListener = listener;
        View archiveLayout = layout.findViewById(R.id.bottom_menu_archive);
        archiveIcon = archiveLayout.findViewById(R.id.image);
        archiveText = archiveLayout.findViewById(R.id.text);
        // Runs only after archiveIcon and archiveText are assigned, because it writes to both of
        // them.
        setArchived(isArchive);
        archiveLayout.setOnClickListener(this);
        layout.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        layout.findViewById(R.id.bottom_menu_add_label).setOnClickListener(this);
        layout.findViewById(R.id.bottom_menu_color).setOnClickListener(this);
        layout.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
        // GONE rather than INVISIBLE, so the bar takes no layout space until setVisible(true) is
        // called.
        setVisible(false);
    }

    public void applyTheme(Theme theme) {
        layout.setBackground(theme.getBackgroundDrawable());
        // Passing this as the ViewThemer routes tagged views to applyTo below.
        ThemeManager.getInstance().applyTree(layout, theme, this);
    }

    public void setArchived(boolean isArchived) {
        archiveIcon.setImageResource(isArchived ? R.drawable.bottom_menu_unarchive : R.drawable.bottom_menu_archive);
        archiveText.setText(isArchived ? R.string.unarchive : R.string.archive);
    }

    public void setVisible(boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean applyTo(Theme theme, Object tagText, View view) {
        if ("bottomMenuLayout".equals(tagText)) {
            // Light mode makes the background fully transparent; otherwise it is opaque dark grey.
            view.setBackgroundColor(theme.isLightMode() ? 0x0 : 0xFF303030);
            return true;
        }
        if ("bottomMenu".equals(tagText)) {
            // Light mode uses black text and icons at alpha 0x8A, about 54 percent; dark mode uses
            // white.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightMode() ? 0xFF000000 : 0xFFFFFFFF);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightMode() ? 0x8A000000 : 0xFFFFFFFF);
            }
            return true;
        }
        // Returning false reports that this handler did not style the view.
        return false;
    }

    @Override
    public void onClick(View view) {
        // With a null listener, clicks on every item are dropped.
        if (clickListener != null)
            clickListener.onClick(view);
    }
}
