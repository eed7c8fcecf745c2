/*
 * Shows a note's reminder time on a clickable bar in the editor. showReminder passes the millis to
 * updateTime, which hides the bar for zero or less. A past time is shown struck through and
 * unselected. A future time is shown selected and, when it falls today or tomorrow, reworded as
 * that day plus a time. applyTheme sets the colors whose selected state updateTime toggles.
 */
package app.notes.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.task.notes.R;

import app.common.AppUtils;
import app.event.ThemeManager;
import utils.ColorUtils2;

import java.util.Calendar;
import java.util.Date;

import net.calrorex.notes.activity.NoteEditActivity;

public class ReminderPanel {
    private NoteEditActivity activity;
    private ImageView reminderIcon;
    private TextView reminderTime;
    private View reminderView;

    public ReminderPanel(NoteEditActivity noteEditActivity, View view) {
        this.activity = noteEditActivity;
        this.reminderView = view.findViewById(R.id.add_reminder);
        this.reminderIcon = this.reminderView.findViewById(R.id.note_editor_alert_image);
        this.reminderTime = this.reminderView.findViewById(R.id.note_editor_alert_time);
        this.reminderView.setOnClickListener(this.activity);
    }

    private void updateTime(long reminderMills) {
        // Non-positive millis mean no reminder, so the bar is hidden rather than showing a date.
        if (reminderMills > 0) {
            reminderView.setVisibility(View.VISIBLE);
            String reminderStr = AppUtils.formatYearOnly(reminderMills);
            if (reminderMills < System.currentTimeMillis()) {
                reminderIcon.setSelected(false);
                reminderTime.setText(reminderStr);
                // Past reminders keep the full date, are struck through, and return before the
                // today and tomorrow checks.
                reminderTime.getPaint().setFlags(reminderTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                reminderTime.setSelected(false);
                return;
            }
            reminderIcon.setSelected(true);
            reminderTime.setSelected(true);
            reminderTime.setText(reminderStr);
            // The strike-through flag is cleared because the same TextView may have been struck by
            // an earlier past time.
            reminderTime.getPaint().setFlags(reminderTime.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            Calendar currentDate = Calendar.getInstance();
            Calendar alertDate = Calendar.getInstance();
            // The alert day is parsed back from the formatted string rather than taken from the
            // millis; if parsing throws, showReminder catches it.
            alertDate.setTime(new Date(reminderStr));
            if (currentDate.getTime().getYear() == alertDate.getTime().getYear()
                    && currentDate.getTime().getMonth() == alertDate.getTime().getMonth()
                    && currentDate.getTime().getDate() == alertDate.getTime().getDate()) {
                String formatTimeOnly = AppUtils.formatTimeOnly(reminderMills);
                String remind_today_str = activity.getString(R.string.remind_today);
                reminderTime.setText(remind_today_str + " " + formatTimeOnly);
                return;
            }
            // Adding one day rolls over months and years, e.g. 31 December becomes 1 January; if
            // the alert is neither today nor tomorrow, the date text set earlier stays.
            currentDate.add(Calendar.DATE, 1);
            if (currentDate.getTime().getYear() == alertDate.getTime().getYear()
                    && currentDate.getTime().getMonth() == alertDate.getTime().getMonth()
                    && currentDate.getTime().getDate() == alertDate.getTime().getDate()) {
                String formatTimeOnly = AppUtils.formatTimeOnly(reminderMills);
                String remind_tomorrow_str = activity.getString(R.string.note_reminder_dialog_date_tomorrow);
                reminderTime.setText(remind_tomorrow_str + " " + formatTimeOnly);
            }
        } else {
            reminderView.setVisibility(View.GONE);
        }
    }

    public void applyTheme(int color) {
        reminderView.setBackgroundResource(color == Color.WHITE ? R.drawable.search_item_selector_night : R.drawable.search_item_selector);
        // White selects the night selector and one fixed gray, any other color a different gray;
        // the link color is the second color in both state lists.
        int base_text_color = color == Color.WHITE ? 0xFF707070 : 0xFF929292;
        int accentColor = ThemeManager.getInstance().getTheme().getLinkColor();
        ImageViewCompat.setImageTintList(reminderIcon, ColorUtils2.createColorStateList(base_text_color, accentColor));
        reminderTime.setTextColor(ColorUtils2.createColorStateList(base_text_color, accentColor));
    }

    /**
     * Display reminder text on screen
     */
    public void showReminder(long reminderMills) {
        try {
            updateTime(reminderMills);
        } catch (Exception e) {
            // Any exception from updateTime is printed and dropped, so the bar may be left partly
            // updated.
            e.printStackTrace();
        }
    }
}
