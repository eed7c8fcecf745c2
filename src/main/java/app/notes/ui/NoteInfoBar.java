/*
 * Fills a note's info strip with a modification time text and pin and lock flag icons. The
 * constructor shows the current time and hides both flags. updatePinFlag and updateLockFlag
 * compute a flag from the note's dates, but the setters they call leave the icon GONE whatever
 * they are given. setTint colors the text and both icons, and onStyleChanged has an empty body.
 */
package app.notes.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.task.notes.R;

import app.util.DateFormatter;

import app.common.AppUtils;

import java.util.Calendar;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

public class NoteInfoBar {

    private final View root;
    private final TextView createTimeText;
    private final ImageView pinIcon;
    private final ImageView lockIcon;
    private final BaseActivity activity;

    public NoteInfoBar(BaseActivity baseActivity, View root) {
        this.activity = baseActivity;
        this.root = root;
        createTimeText = root.findViewById(R.id.create_time);
        pinIcon = root.findViewById(R.id.flag_pin);
        lockIcon = root.findViewById(R.id.flag_lock);
        updateCreateTime(null);
        onStyleChanged(0);
        setPinVisible(false);
        setLockVisible(false);
    }

    // The lock flag is always hidden.
    private void setLockVisible(boolean visible) {
        lockIcon.setVisibility(View.GONE);
    }

    // The pin flag is always hidden.
    private void setPinVisible(boolean visible) {
        pinIcon.setVisibility(View.GONE);
    }

    public void setTint(int tint) {
        // Only pure white selects the light text color; any other tint gives dark text at the same
        // 0x8A alpha. For example, tint 0xFF000000 gives 0x8A000000. The icons get the tint
        // unchanged.
        createTimeText.setTextColor(tint == 0xFFFFFFFF ? 0x8AFFFFFF : 0x8A000000);
        pinIcon.setColorFilter(tint);
        lockIcon.setColorFilter(tint);
    }

    public void onStyleChanged(int style) {
    }

    @SuppressLint("SetTextI18n")
    public void updateCreateTime(Note note) {
        // A null note falls back to the current time, which is how the constructor shows a "today"
        // label before any note is bound.
        long modifyTime = note == null ? System.currentTimeMillis() : note.getModifiedDate();
        Calendar now = Calendar.getInstance();
        // Picks one of three formats: the same day gives the today label plus the time pattern,
        // and the same year gives getDatePattern(null) plus the time. Any other year gives
        // getDatePattern("yyyy") plus the time.
        if (AppUtils.isSameDay(now, modifyTime)) {
            String todayText = activity.getString(R.string.remind_today);
            // The label and the formatted time are joined with no separator, so any spacing must
            // come from the string resource or the pattern.
            createTimeText.setText(todayText + DateFormatter.format(modifyTime, AppUtils.getDateTimePattern()));
        } else if (AppUtils.isSameYear(now, modifyTime)) {
            createTimeText.setText(DateFormatter.format(modifyTime, AppUtils.getDatePattern(null) + AppUtils.getDateTimePattern()));
        } else {
            createTimeText.setText(DateFormatter.format(modifyTime, AppUtils.getDatePattern("yyyy") + AppUtils.getDateTimePattern()));
        }
    }

    public void updateLockFlag(Note note) {
        // Unlike updateCreateTime, this dereferences the note, so it needs a non-null note.
        setLockVisible(note.getLockDate() > 0);
    }

    public void updatePinFlag(Note note) {
        setPinVisible(note.getPinDate() > 0);
    }
}
