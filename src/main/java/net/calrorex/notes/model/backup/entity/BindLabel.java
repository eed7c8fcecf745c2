package net.calrorex.notes.model.backup.entity;

import java.util.Objects;

/**
 * A note's label as written into a backup: labels are matched by title on restore, so only the
 * title and the note's sort within the label are kept. SyncDiffer compares a note's label lists
 * with equals, so two bindings are equal when title and sort match.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BindLabel that = (BindLabel) o;
        return sort == that.sort && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, sort);
    }
}
