/*
 * Lets the user choose how notes are displayed: list (0), details (1) or grid (2). buildItems
 * flags the item whose index matches the stored mode. A click saves the new mode and posts a
 * CountHolder carrying it on the EventBus.
 */
package app.menu;

import com.task.notes.R;

import app.prefs.store.AppSettings;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

import app.events.CountHolder;
import app.message.MessageSpec;
import app.common.EventBus;
import ui.dialog.TouchListAdapter;

/******
 * 文件名称: ViewModeMenu
 * 内容摘要:
 * 默认界面显示的格式
 *  列表模式
 *  详细视图
 *  网格视图
 *
 */
public class ViewModeMenu extends TouchListAdapter<BaseActivity> {

    public ViewModeMenu(BaseActivity context) {
        super(context, true);
    }

    @Override
    protected List<MessageSpec> buildItems() {
        // For example, a stored mode of 2 flags the grid item as the current choice.
        int mode = AppSettings.getInstance().getViewMode();
        List<MessageSpec> list = new ArrayList<>();
        list.add(MessageSpec.fromResIdFlagged(R.string.view_as_list, mode == 0));
        list.add(MessageSpec.fromResIdFlagged(R.string.view_as_details, mode == 1));
        list.add(MessageSpec.fromResIdFlagged(R.string.view_as_grid, mode == 2));
        return list;
    }

    @Override
    protected void onItemClick(MessageSpec item) {
        dismiss();
        // Each case passes the same number that buildItems compares against, keeping the flag and
        // the saved mode consistent.
        switch (item.getResId()) {
            case R.string.view_as_list:
                setViewMode(0);
                break;
            case R.string.view_as_details:
                setViewMode(1);
                break;
            case R.string.view_as_grid:
                setViewMode(2);
                break;
        }
    }

    // 保存显示模式并通知界面刷新
    private void setViewMode(int viewMode) {
        // Saved before posting, so receivers that read AppSettings while handling the event see
        // the new mode.
        AppSettings.getInstance().setViewMode(viewMode);
        EventBus.getInstance().post(new CountHolder(viewMode));
    }
}
