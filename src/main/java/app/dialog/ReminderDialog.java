/*
 * A bottom sheet that sets, changes or removes a reminder on one or more notes. The note list
 * travels through CacheStore under one key: newInstance stores it, onCreateView takes it, and
 * onSaveInstanceState stores it again for recreation. A single Calendar holds the chosen date and
 * time. Shortcut buttons and the date and time pickers (through onDateSet and onTimeSet) write
 * into it, and the update methods mark whichever shortcut matches. OK writes the alert time and
 * repeat type to each note, saves them in a batch, starts sync and enqueues reminder work, while
 * delete clears them. The ringtone is an app-wide setting chosen with the system ringtone picker.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.richeditorlibrary.model.workmanager.ReminderWork;
import com.task.notes.R;

import util.CacheStore;
import app.common.ClickThrottle;
import app.common.CollectionUtils;
import app.common.ColorUtils;
import utils.ColorUtils2;
import app.util.DateFormatter;
import utils.DensityUtils;
import utils.ToastUtils;
import utils.ViewUtils;

import app.cloudsync.SyncManager;
import app.common.EventBus;
import app.common.RingtonePlayer;
import app.dao.NoteDao;
import app.executor.ThreadPools;
import app.permission.NotificationPermission;
import app.common.DialogHelper;
import app.popup.DialogBuilder;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteUtils;
import app.event.Theme;
import app.event.ViewThemer;

import ui.dialog.ThemedBottomFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

public class ReminderDialog extends ThemedBottomFragment implements View.OnClickListener, ViewThemer, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
        * 构造提醒弹窗，并把需要提醒的 Note 列表暂存到 CacheStore
        */
       public static ReminderDialog newInstance(List<Note> notes) {
        ReminderDialog dialog = new ReminderDialog();
        // onCreateView reads the list back under this same key.
        CacheStore.put("DialogReminder_noteList", notes);
        return dialog;
    }

    /**
        * 为单个 Note 创建提醒弹窗
        */
       public static ReminderDialog newInstanceForNote(Note note) {
        return newInstance(CollectionUtils.asList(note));
    }

    /**
     * Notes being edited. It is set non-null in onCreateView, but may be empty.
     */
    private List<Note> noteList;

       private Calendar calendar; // 代表当前提醒对话框选区的日历实例

       /**
        * 预设的时间/日期快捷值
        */
       private int todayYear, todayMonth, todayDay;

       /**
        * 预设的时间/日期快捷值
        */
       private int tomorrowYear, tomorrowMonth, tomorrowDay;

       /**
        * 预设的时间/日期快捷值
        */
       private int twoDaysLaterYear, twoDaysLaterMonth, twoDaysLaterDay;

       /**
        * Labels indexed by repeat type in initRepeatOptions order: 0 none, 1 daily, 2 weekly, 3
        * monthly, 4 yearly. The repeat picker's clicked position is stored directly as the type.
        */
       private List<String> repeatOptions;

       private TextView dateText, todayView, tomorrowView, twoDaysLaterView;

       private TextView timeText, time10View, time12View, time14View, time18View;

       private TextView repeatText;

       private TextView ringtoneNameView;

       /**
        * Index into repeatOptions, written to every note on OK. Out-of-range values are kept but
        * displayed as none.
        */
       private int repeatType;

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public boolean applyTo(Theme theme, Object param, View view) {
        // Styles views by tag using the theme's light mode and link color. Each recognized tag
        // returns true even when the view type does not match, and unknown tags go to the parent.
        if ("themeColor".equals(param)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getLinkColor());
            }
            return true;
        } else if ("editTextBg".equals(param)) {
            ViewUtils.setBackground(view, ColorUtils.createRoundedDrawable(theme.isLightMode() ? 0x0C000000 : 0x0CFFFFFF, theme.getTitleColor(), DensityUtils.dp2px(activity, 5.0f)));
            return true;
        } else if ("editTextContent".equals(param)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightMode() ? 0xFF000000 : 0xFFFFFFFF);
            }
            return true;
        } else if ("selectText".equals(param)) {
            if (view instanceof TextView) {
                int color = theme.isLightMode() ? 0xFF808080 : 0xFFFFFFFF;
                ((TextView) view).setTextColor(ColorUtils2.createColorStateList(color, theme.getLinkColor()));
                // The state list pairs a plain rounded background with one tinted by the link
                // color at alpha 32 in light mode, matching the text color list that switches to
                // the link color.
                Drawable stateListDrawable = ColorUtils2.createSelector(
                        ColorUtils.createRoundedDrawable(theme.isLightMode() ? 0x0C000000 : 0x0CFFFFFF, theme.getTitleColor(), DensityUtils.dp2px(activity, 5.0f)),
                        ColorUtils.createRoundedDrawable(theme.isLightMode() ? androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getLinkColor(), 32) : 0x0CFFFFFF, theme.getTitleColor(), DensityUtils.dp2px(activity, 5.0f)),
                        null
                );
                ViewUtils.setBackground(view, stateListDrawable);
            }
            return true;
        }
        return super.applyTo(theme, param, view);
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        // Picker 回调：从日历选择器中获取用户选择的日期
        setSelectedDate(year, month, dayOfMonth);
    }

     /**
        * 初始化重复类型文案
        */
       public void initRepeatOptions() {
        // Needs noteList and the bound repeatText, because setRepeatType writes the label. Only a
        // single note keeps its own repeat type; several notes or an empty list start at 0.
        repeatOptions = new ArrayList<>(5);
        repeatOptions.add(activity.getString(R.string.note_reminder_dialog_repeat_none));
        repeatOptions.add(activity.getString(R.string.note_reminder_dialog_repeat_daily));
        repeatOptions.add(activity.getString(R.string.note_reminder_dialog_repeat_weekly));
        repeatOptions.add(activity.getString(R.string.note_reminder_dialog_repeat_monthly));
        repeatOptions.add(activity.getString(R.string.note_reminder_dialog_repeat_yearly));
        if (noteList.size() == 1) {
            setRepeatType(noteList.get(0).getRepeatType());
        } else {
            setRepeatType(0);
        }
    }

    /**
        * 为提醒弹窗设定初始日期/时间
        */
       public void initDefaultDateTime() {
        // 默认提醒时间：1 分钟以后
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + 60000L);

        // 构建快捷日期（今天/明天/后天）
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        // A separate Calendar is stepped forward so the main calendar keeps the default time. add
        // rolls month and year, e.g. Dec 31 gives Jan 1 and then Jan 2.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(calendar.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowYear = c.get(Calendar.YEAR);
        tomorrowMonth = c.get(Calendar.MONTH);
        tomorrowDay = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.DAY_OF_MONTH, 1);
        twoDaysLaterYear = c.get(Calendar.YEAR);
        twoDaysLaterMonth = c.get(Calendar.MONTH);
        twoDaysLaterDay = c.get(Calendar.DAY_OF_MONTH);

        // A single note with a future alert opens on that alert. A past alert or several notes
        // keep now plus one minute.
        if (noteList.size() == 1) {
            Note note = noteList.get(0);
            if (note.getAlertDate() > System.currentTimeMillis()) {
                calendar.setTimeInMillis(note.getAlertDate());
            }
        }

        // The labels and shortcut highlights are synced to the chosen date and time.
        updateDateSelection(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        updateTimeSelection(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
        * 记录并展示当前重复类型
        */
       public void setRepeatType(int type) {
        repeatType = type;
        // The bounds check lets an unknown stored type show as none instead of throwing.
        if (type >= 0 && type < repeatOptions.size()) {
            repeatText.setText(repeatOptions.get(type));
        } else {
            repeatText.setText(R.string.note_reminder_dialog_repeat_none);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 333 is the request code used in pickRingtone. A canceled picker or missing data leaves
        // the setting unchanged, and a null picked URI is saved and shown as none.
        if (requestCode == 333 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            updateRingtone(uri, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reminder_date_today:
                // 快捷“今天”按钮，直接使用预设日期
                setSelectedDate(todayYear, todayMonth, todayDay);
                break;
            case R.id.reminder_date_tomorrow:
                // 快捷“明天”按钮
                setSelectedDate(tomorrowYear, tomorrowMonth, tomorrowDay);
                break;
            case R.id.reminder_date_twodayslater:
                // 快捷“后天”按钮
                setSelectedDate(twoDaysLaterYear, twoDaysLaterMonth, twoDaysLaterDay);
                break;
            case R.id.reminder_date:
                // ClickThrottle.allow() gates opening, and the picker is seeded with the current
                // selection. Its result comes back through onDateSet with a 0-based month, like
                // Calendar.MONTH.
                if (ClickThrottle.allow()) {
                    // 用当前选中的日期初始化弹窗，user 可在此调整日期
                    DatePickerDialog.newInstance(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH))
                            .show(getChildFragmentManager(), "DialogDatePicker");
                }
                break;
            case R.id.reminder_time_10:
                // The quick times set minute 0 and keep the seconds from the default time; OK
                // later zeroes them when far enough away.
                onTimeSet(10, 0);
                break;
            case R.id.reminder_time_12:
                onTimeSet(12, 0);
                break;
            case R.id.reminder_time_14:
                onTimeSet(14, 0);
                break;
            case R.id.reminder_time_18:
                onTimeSet(18, 0);
                break;
            case R.id.reminder_time:
                // Gated like the date picker, and its result comes back through onTimeSet.
                if (ClickThrottle.allow()) {
                    // 弹出时间选择器，展示当前选中的小时/分钟
                    TimePickerDialog.newInstance(
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE))
                            .show(getChildFragmentManager(), "DialogTimePicker");
                }
                break;
            case R.id.set_repeat:
                // 提供重复模式选项（无、每日、每周、每月、每年）
                showRepeatPicker(activity, repeatOptions);
                break;
            case R.id.set_ringtone:
                pickRingtone();
                break;
            case R.id.dialog_button_ok:
                // 用户确认，提交日期/重复类型
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    // 提示“请选择大于当前时间”
                    initDefaultDateTime();
                    ToastUtils.showToastText(activity, activity.getResources().getString(R.string.reminder_tip));
                    break;
                }
                // Without notification permission this only asks for it and stops, so the user has
                // to press OK again after granting.
                if (!NotificationPermission.isGranted(activity)) {
                    NotificationPermission.requestPermission(activity);
                    break;
                }
                // Seconds are zeroed only when the truncated alert is still more than 10 s away, so
                // truncating cannot move a near alert into the past. For example, 10:01:25 becomes 10:01:00.
                if (calendar.getTimeInMillis() - calendar.get(Calendar.SECOND) * 1000L - System.currentTimeMillis() > 10_000) {
                    calendar.set(Calendar.SECOND, 0);
                }
                long alertTime = calendar.getTimeInMillis();

                // 统一批量设置 Note 提醒时间/重复类型
                for (Note note : noteList) {
                    ReminderWork.cancelReminder(activity, note);
                    note.setAlertDate(alertTime);
                    note.setRepeatType(repeatType);
                }
                // The batch save runs on the calling thread here, unlike the delete path, which
                // uses the IO executor.
                NoteDao.getInstance().batchSetAlert(noteList, alertTime, repeatType);
                SyncManager.startSyncDefault();

                // Time is rechecked after saving. If the alert has passed by now, the notes are
                // saved but no reminder work is enqueued.
                if (alertTime > System.currentTimeMillis()) {
                    // 使用 WorkManager 调度提醒
                    for (Note note : noteList) {
                        ReminderWork.enqueueReminder(activity, note.getId(), note.getAlertDate());
                    }
                }
                // 通知 UI 更新（如果在 NoteEditActivity 中）
                if (activity instanceof NoteEditActivity && noteList.size() == 1) {
                    ((NoteEditActivity) activity).setReminder(alertTime, repeatType);
                } else {
                    // 否则触发全量刷新
                    EventBus.getInstance().notifyStart();
                }
                // 告知用户操作成功
                ToastUtils.showToastText(activity, activity.getResources().getString(R.string.reminder_success));
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                // 用户取消
                break;
            case R.id.dialog_button_delete:
                // The sheet is dismissed first. For one note in the editor, only its work is
                // canceled and setReminder(0, 0) is called, with no NoteDao write here.
                dismiss();
                if (activity instanceof NoteEditActivity && noteList.size() == 1) {
                    Note note = noteList.get(0);
                    ReminderWork.cancelReminder(activity, note);
                    ((NoteEditActivity) activity).setReminder(0L, 0);
                    break;
                }
                // Otherwise every note's alert is cleared to 0 with repeat 0 on the IO executor.
                // Then reminders are canceled, listeners notified, sync started and the toast
                // requested, all on that worker thread.
                ThreadPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        NoteDao.getInstance().batchSetAlert(noteList, 0L, 0);
                        for (Note note : noteList) {
                            ReminderWork.cancelReminder(activity, note);
                        }
                        EventBus.getInstance().notifyStart();
                        SyncManager.startSyncDefault();
                        ToastUtils.showToastText(activity, activity.getResources().getString(R.string.reminder_cancel));
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing cache entry becomes an empty list. In that case date, time and repeat setup
        // below still use their defaults.
        noteList = (List<Note>) CacheStore.get("DialogReminder_noteList", true);
        if (noteList == null) {
            noteList = new ArrayList<>();
        }
        View view = inflater.inflate(R.layout.dialog_reminder, null);
        TextView titleView = view.findViewById(R.id.title);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        TextView okView = view.findViewById(R.id.dialog_button_ok);
        okView.setOnClickListener(this);
        TextView deleteBtn = view.findViewById(R.id.dialog_button_delete);
        deleteBtn.setOnClickListener(this);
        deleteBtn.setVisibility(View.GONE);

        // Edit mode is decided by allAlerted: OK reads modify, delete becomes visible and the
        // title changes.
        boolean isModify = NoteUtils.allAlerted(noteList);
        okView.setText(isModify ? R.string.modify : R.string.ok);
        deleteBtn.setVisibility(isModify ? View.VISIBLE : View.GONE);
        if (isModify) {
            titleView.setText(R.string.edit_reminder);
        }

        dateText = view.findViewById(R.id.reminder_date_text);
        todayView = view.findViewById(R.id.reminder_date_today);
        tomorrowView = view.findViewById(R.id.reminder_date_tomorrow);
        twoDaysLaterView = view.findViewById(R.id.reminder_date_twodayslater);
        view.findViewById(R.id.reminder_date).setOnClickListener(this);
        todayView.setOnClickListener(this);
        tomorrowView.setOnClickListener(this);
        twoDaysLaterView.setOnClickListener(this);

        timeText = view.findViewById(R.id.reminder_time_text);
        time10View = view.findViewById(R.id.reminder_time_10);
        time12View = view.findViewById(R.id.reminder_time_12);
        time14View = view.findViewById(R.id.reminder_time_14);
        time18View = view.findViewById(R.id.reminder_time_18);
        view.findViewById(R.id.reminder_time).setOnClickListener(this);
        time10View.setOnClickListener(this);
        time12View.setOnClickListener(this);
        time14View.setOnClickListener(this);
        time18View.setOnClickListener(this);

        view.findViewById(R.id.set_repeat).setOnClickListener(this);
        repeatText = view.findViewById(R.id.repeat_type);

        view.findViewById(R.id.set_ringtone).setOnClickListener(this);
        ringtoneNameView = view.findViewById(R.id.ringtone_name);

        // These run after every view is bound, because they write to the date, time, repeat and
        // ringtone views.
        initDefaultDateTime();
        initRepeatOptions();
        // Shows the stored ringtone without saving it again.
        updateRingtone(AppSettings.getInstance().getRingtoneUri(), false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 缓存 Note 列表，防止重建时数据丢失
        CacheStore.put("DialogReminder_noteList", noteList);
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // TimePicker 回调：收到用户调整后的小时与分钟
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateTimeSelection(hourOfDay, minute);
    }

    private void setSelectedDate(int year, int month, int day) {
        // 这里只维护日期
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        updateDateSelection(year, month, day);
    }

    private void pickRingtone() {
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Alarm sounds are listed. The current setting is passed as the existing URI so the
            // picker can preselect it, but DEFAULT_URI, compared by reference here, is sent as
            // null.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(R.string.ringtone));
            Uri existingUri = AppSettings.getInstance().getRingtoneUri();
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtonePlayer.DEFAULT_URI == existingUri ? null : existingUri);
            startActivityForResult(intent, 333);
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.failed);
        }
    }

    private void updateRingtone(Uri uri, boolean save) {
        if (save) {
            // save is true only for a picker result, so opening the sheet never rewrites the
            // setting.
            AppSettings.getInstance().setRingtoneUri(uri);
        }
        if (uri != null) {
            // DEFAULT_URI is matched with equals here and shown as the default label. Other URIs
            // show the title RingtoneManager resolves, and a null or unresolved URI falls through
            // to none.
            if (uri.equals(RingtonePlayer.DEFAULT_URI)) {
                ringtoneNameView.setText(getString(R.string.ringtone) + " - " + getString(R.string.default_value));
                return;
            }
            Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
            if (ringtone != null) {
                String title = ringtone.getTitle(activity);
                ringtoneNameView.setText(getString(R.string.ringtone) + " - " + title);
                return;
            }
        }
        ringtoneNameView.setText(getString(R.string.ringtone) + " - " + getString(R.string.none));
    }

    private void showRepeatPicker(final Activity activity, final List<String> values) {
        // The current repeat type is preselected. The clicked position becomes the new type after
        // the list closes, which relies on values being in repeatOptions order.
        final DialogBuilder.DialogOptions options = DialogHelper.createDefaultDialogBuilder(activity);
        options.selectedColor = activity.getResources().getColor(R.color.color_theme);
        options.selectedIndex = repeatType;
        options.items = values;
        options.widthRatio = 0.7f;

        options.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.dismiss(activity, options);
                setRepeatType(position);
            }
        };

        DialogBuilder.show(activity, options);
    }

    private void updateDateSelection(int year, int month, int day) {
        // A shortcut is marked only on an exact year, month and day match. The label adds 1
        // because Calendar months are 0-based, e.g. month 0 day 5 shows 1-5, with no year or
        // padding.
        todayView.setSelected(todayYear == year && todayMonth == month && todayDay == day);
        tomorrowView.setSelected(tomorrowYear == year && tomorrowMonth == month && tomorrowDay == day);
        twoDaysLaterView.setSelected(twoDaysLaterYear == year && twoDaysLaterMonth == month && twoDaysLaterDay == day);
        dateText.setText((month + 1) + "-" + day);
    }

    private void updateTimeSelection(int hour, int minute) {
        // Quick times match only the exact hour with minute 0.
        time10View.setSelected(hour == 10 && minute == 0);
        time12View.setSelected(hour == 12 && minute == 0);
        time14View.setSelected(hour == 14 && minute == 0);
        time18View.setSelected(hour == 18 && minute == 0);
        // The label is formatted from calendar, not from the arguments, so calendar must be set
        // first, as onTimeSet and initDefaultDateTime do.
        timeText.setText(DateFormatter.format(calendar.getTimeInMillis(), "HH:mm"));
    }
}
