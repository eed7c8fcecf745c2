/*
 * A bottom-sheet dialog for choosing how long trashed notes are kept: immediately (0 days), 7, 30
 * or 60 days, forever (10000) or a custom count. selectItem makes the six option views act as a
 * radio group. readSelectedDays turns the selection into a day count, and restoreSelection
 * rebuilds the selection from saved state or the stored setting. OK acts only when the value
 * changed. Emptying immediately first asks for confirmation when the trash holds notes; otherwise
 * the new retention is saved on the IO executor with expired-trash purges around it. In both cases
 * an IntHolder event with the day count is posted.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.task.notes.R;

import dialog.DialogUtils;
import dialog.DialogUtils.DialogBuilder;
import app.common.DialogHelper;
import app.common.EventBus;
import app.common.SimpleTextWatcher;
import app.dao.NoteDao;
import app.events.IntHolder;
import app.executor.ThreadPools;
import app.prefs.store.AppSettings;
import app.event.Theme;
import app.database.upgrade.RetentionConfig;
import utils.StringUtils;
import utils.ToastUtils;

import ui.dialog.ThemedBottomFragment;

import net.calrorex.notes.entity.Label;

public class TrashTimeDialog extends ThemedBottomFragment implements View.OnClickListener {
    private View immediatelyItem;
    private View day7Item;
    private View day30Item;
    private View day60Item;
    private View foreverItem;
    private View customItem;
    private EditText customEdit;
    /**
     * The retention read from AppSettings when the view was created; OK compares against it to
     * skip all work when nothing changed.
     */
    private int selectedDays;

    public static TrashTimeDialog newInstance() {
        return new TrashTimeDialog();
    }

    private int readSelectedDays() {
        if (immediatelyItem.isSelected()) {
            return 0;
        } else if (day7Item.isSelected()) {
            return 7;
        } else if (day30Item.isSelected()) {
            return 30;
        } else if (day60Item.isSelected()) {
            return 60;
        } else if (foreverItem.isSelected()) {
            // Forever is stored as 10000 days; restoreSelection treats any value of 10000 or more
            // as forever.
            return 10000;
        } else {
            // Custom entry: null text parses as "0". Text that is not a number, or is zero or
            // negative, yields -1, which OK rejects. For example, "45" gives 45, while "0" and
            // "abc" both give -1.
            CharSequence text = customEdit.getText();
            int result = StringUtils.toIntOrDefault(text == null ? "0" : text.toString(), -1);
            if (result <= 0) {
                return -1;
            }
            return result;
        }
    }

    /**
     * 二次确认：清空回收站弹窗
     */
    private static void confirmEmptyTrash(final Activity activity, final Runnable callback) {
        // The positive action closes the prompt, then deletes all trashed notes on the IO
        // executor. The callback runs on that background thread after the deletion.
        final DialogBuilder builder = DialogHelper.createDefaultTipBuilder(activity);
        builder.message = activity.getString(R.string.empty_trash_msg);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.dismiss(activity, builder);
                ThreadPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        NoteDao.getInstance().deleteTrashed();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Exactly one option ends up selected; passing any view other than the six options clears them
     * all.
     */
    private void selectItem(View selectedView) {
        immediatelyItem.setSelected(selectedView == immediatelyItem);
        day7Item.setSelected(selectedView == day7Item);
        day30Item.setSelected(selectedView == day30Item);
        day60Item.setSelected(selectedView == day60Item);
        foreverItem.setSelected(selectedView == foreverItem);
        customItem.setSelected(selectedView == customItem);
    }

    private void restoreSelection(Bundle savedInstanceState) {
        // Saved state takes precedence over the stored setting, so an unsaved choice survives
        // recreation. A saved -1 from an invalid custom entry restores as custom with an empty
        // field.
        int days = savedInstanceState != null
                ? savedInstanceState.getInt("selectedDays")
                : selectedDays;
        if (days == 0) {
            selectItem(immediatelyItem);
        } else if (days == 7) {
            selectItem(day7Item);
        } else if (days == 30) {
            selectItem(day30Item);
        } else if (days == 60) {
            selectItem(day60Item);
        } else if (days >= 10000) {
            selectItem(foreverItem);
        } else {
            if (days < 0) {
                customEdit.setText("");
            } else {
                customEdit.setText(String.valueOf(days));
            }
            selectItem(customItem);
        }
    }

    @Override
    public boolean applyTo(Theme theme, Object key, View view) {
        if ("dialogEditTextLine".equals(key)) {
            view.setBackgroundColor(theme.getIconColor());
            return true;
        }
        return super.applyTo(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                int days = readSelectedDays();
                // An invalid custom value shows a toast and keeps the dialog open.
                if (days == -1) {
                    ToastUtils.showText(activity, "\u8bf7\u8f93\u5165\u6709\u6548\u503c"); // "请输入有效值"
                    return;
                }
                dismiss();
                // An unchanged selection just closes the dialog, without touching storage or
                // posting an event.
                if (selectedDays != days) {
                    // 选"立即删除"且回收站有笔记时 → 弹二次确认
                    if (days == 0 && NoteDao.getInstance().getNoteCount(Label.TRASH_NOTE) > 0) {
                        confirmEmptyTrash(activity, () -> {
                            // 确认后执行设置
                            RetentionConfig.setRetentionDays(days, true);
                            EventBus.getInstance().post(new IntHolder(days));
                        });
                        // Leaves the switch so the generic save path below does not also run.
                        break; // 不走下面的通用逻辑
                    }

                    // Expired trash is purged both before and after the new retention is saved,
                    // and the event is posted afterwards from the background thread.
                    ThreadPools.getIoExecutor().execute(() -> {
                        NoteDao.getInstance().deleteExpiredTrash();
                        RetentionConfig.setRetentionDays(days, true);
                        NoteDao.getInstance().deleteExpiredTrash();
                        EventBus.getInstance().post(new IntHolder(days));
                    });
                }
                break;
            case R.id.item_immediately:
            case R.id.item_day_7:
            case R.id.item_day_30:
            case R.id.item_day_60:
            case R.id.item_forever:
            case R.id.item_custom:
                selectItem(v);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_trash_time, container, false);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        immediatelyItem = rootView.findViewById(R.id.item_immediately);
        day7Item = rootView.findViewById(R.id.item_day_7);
        day30Item = rootView.findViewById(R.id.item_day_30);
        day60Item = rootView.findViewById(R.id.item_day_60);
        foreverItem = rootView.findViewById(R.id.item_forever);
        customItem = rootView.findViewById(R.id.item_custom);
        immediatelyItem.setOnClickListener(this);
        day7Item.setOnClickListener(this);
        day30Item.setOnClickListener(this);
        day60Item.setOnClickListener(this);
        foreverItem.setOnClickListener(this);
        customItem.setOnClickListener(this);
        customEdit = customItem.findViewById(R.id.custom_edittext);
        // Typing routes through onClick, so editing the field selects the custom option. The
        // setText calls in restoreSelection also fire this, which is harmless because customItem
        // is selected there anyway.
        customEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                TrashTimeDialog.this.onClick(customItem);
            }
        });
        // Must be read before restoreSelection, which falls back to it when there is no saved
        // state.
        selectedDays = AppSettings.getInstance().getTrashRetentionDays();
        restoreSelection(savedInstanceState);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what the UI currently shows, including -1 for an invalid custom entry, rather than
        // the stored setting.
        int days = readSelectedDays();
        outState.putInt("selectedDays", days);
        super.onSaveInstanceState(outState);
    }
}
