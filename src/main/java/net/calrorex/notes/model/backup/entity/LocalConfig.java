/*
 * Holds the notes, labels and covers of a local backup as one object. The label and note getters
 * swap a null list for an empty one, while covers are returned as stored. isEmpty looks only at
 * notes and labels.
 */
package net.calrorex.notes.model.backup.entity;

import com.prisario.oldnotes.entity.LocalSyncConfig;


import java.util.List;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Label;

import app.common.CollectionUtils;

public class LocalConfig extends LocalSyncConfig {
    public LocalConfig() {
    }

    public LocalConfig(LocalConfig configEntity) {
        // The lists are taken through the getters, so notes and labels come through
        // CollectionUtils.safeList. Covers come as the raw field.
        this(configEntity.getNotes(), configEntity.getLabels(), configEntity.getCovers());
    }

    /**
     * Keeps the given list references as they are, with no copying.
     */
    public LocalConfig(List<NoteBak> notes, List<Label> labels, List<Cover> covers) {
        this.notes = notes;
        this.labels = labels;
        this.covers = covers;
    }

    public List<Cover> getCovers() {
        return covers;
    }

    public void setCovers(List<Cover> covers) {
        this.covers = covers;
    }

    public List<Label> getLabels() {
        return CollectionUtils.emptyIfNull(labels);
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public List<NoteBak> getNotes() {
        return CollectionUtils.emptyIfNull(notes);
    }

    public void setNotes(List<NoteBak> notes) {
        this.notes = notes;
    }

    private List<NoteBak> notes;
    private List<Label> labels;
    private List<Cover> covers;

    /**
     * True when notes and labels are both null or empty. Covers do not count, so a config holding
     * only covers still reports empty.
     */
    public boolean isEmpty() {
        return CollectionUtils.size(notes) == 0 && CollectionUtils.size(labels) == 0;
    }
}
