/*
 * Plain holder for one label widget's settings, with a no-argument constructor, a getter and
 * setter per field and no checks on any value. widgetAlpha starts at 1f while every other field
 * starts at 0 until set. There is no equals or hashCode, so two instances compare by identity even
 * when they carry the same widget id.
 */
package net.calrorex.notes.entity;

/**
 * A row of the label_widgets table: a home-screen widget listing the notes of one label. Label id
 * 0 stands for all notes.
 */
public class LabelWidget {
    private long id;
    // 标签id
    private long labelId;
    // 小部件id
    private int widgetId;
    // 皮肤
    private int widgetSkin;
    // 透明度
    private float widgetAlpha = 1f;

    public LabelWidget() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetSkin() {
        return widgetSkin;
    }

    public void setWidgetSkin(int widgetSkin) {
        this.widgetSkin = widgetSkin;
    }

    public float getWidgetAlpha() {
        return widgetAlpha;
    }

    /**
     * Stored as given; no range is enforced here.
     */
    public void setWidgetAlpha(float widgetAlpha) {
        this.widgetAlpha = widgetAlpha;
    }

    @Override
    public String toString() {
        // Prints every field, so it is a full dump of the row.
        return "LabelWidget{" +
                "id=" + id +
                ", labelId=" + labelId +
                ", widgetId=" + widgetId +
                ", widgetSkin=" + widgetSkin +
                ", widgetAlpha=" + widgetAlpha +
                '}';
    }
}
