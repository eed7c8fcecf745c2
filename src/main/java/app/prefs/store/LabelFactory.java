package app.prefs.store;

import android.content.Context;

import com.task.notes.R;

import net.calrorex.notes.entity.Label;

/**
 * 笔记本工厂
 */
public class LabelFactory {
    
    /**
     * 创建"所有笔记"笔记本
     * @param context Context，用于获取字符串资源
     * @return Label对象
     */
    public static Label createAllNotesLabel(Context context) {
        // This uses the Label(int) constructor with TYPE_ALL, while the other factories call
        // setType(TYPE_LABELS). The title comes from resources.
        Label label = new Label(Label.TYPE_ALL);
        label.setTitle(context.getString(R.string.all_notes));
        label.setLockDate(0L);
        label.setCoverId(-1);
        label.setCoverPath(null);
        return label;
    }

    /**
     * 创建默认笔记本
     * @return Label对象
     */
    public static Label createDefaultLabel() {
        Label label = new Label();
        label.setType(Label.TYPE_LABELS);
        // The default label gets id -1 and an empty title.
        label.setId(-1L);
        label.setTitle("");
        label.setLockDate(0L);
        label.setCoverId(-1);
        label.setCoverPath(null);
        return label;
    }

    /**
     * 创建普通笔记本
     * @param title 笔记本标题
     * @return Label对象
     */
    public static Label createNamedLabel(String title) {
        Label label = new Label();
        label.setType(Label.TYPE_LABELS); // 普通笔记本类型
        label.setTitle(title);
        label.setCreatedDate(System.currentTimeMillis());
        // Modified is set to the creation time, so a new label starts with equal dates.
        label.setModifiedDate(label.getCreatedDate());
        label.setLockDate(0L);
        label.setTrashDate(0L);
        label.setWidgetIds(null); // 新笔记本默认无绑定小组件
        label.setCoverId(-1);
        label.setCoverPath(null);
        label.setSort(0);
        return label;
    }
}
