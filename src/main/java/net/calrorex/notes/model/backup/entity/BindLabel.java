package net.calrorex.notes.model.backup.entity;

/**
 * A note's label as written into a backup: labels are matched by title on restore, so only the
 * title and the note's sort within the label are kept.
 */
public class BindLabel {
    private String title;
    private int sort;

    public BindLabel() {
    }

    public BindLabel(String title, int sort) {
        this.title = title;
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
