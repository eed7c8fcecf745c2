/*
 * Describes a message to show: a string resource id plus optional literal text, priority, level
 * and three flags. Static factories create a spec from a resource id and set at most one flag
 * each. The with* methods then change that same instance in place and return it for chaining.
 */
package app.message;

import android.content.Context;

import app.ids.common.DrawableIds;

public class MessageSpec {

    private int resId;
    private String text;
    private int priority;
    private int level;
    private boolean flagged;
    private boolean styled;
    private boolean hidden;

    public static MessageSpec fromResId(int resId) {
        MessageSpec spec = new MessageSpec();
        spec.resId = resId;
        return spec;
    }

    /**
     * Takes flagged from the argument, so it can still be false, but always sets the level to
     * DrawableIds.secondId.
     */
    public static MessageSpec fromResIdFlagged(int resId, boolean flag) {
        MessageSpec spec = new MessageSpec();
        spec.resId = resId;
        spec.flagged = flag;
        spec.level = DrawableIds.secondId;
        return spec;
    }

    public static MessageSpec fromResIdStyled(int resId) {
        MessageSpec spec = new MessageSpec();
        spec.resId = resId;
        spec.styled = true;
        spec.level = DrawableIds.firstId;
        return spec;
    }

    public static MessageSpec fromResIdHidden(int resId) {
        MessageSpec spec = new MessageSpec();
        spec.resId = resId;
        spec.hidden = true;
        return spec;
    }

    public int getPriority() {
        return priority;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Text set through withText wins over the resource; otherwise the string is looked up through
     * the given Context on every call.
     */
    public String resolveText(Context context) {
        return (text != null) ? text : context.getString(resId);
    }

    public int getResId() {
        return resId;
    }

    public boolean hasPriority() {
        // priority = 0 means default (non-specified)
        return priority != 0;
    }

    public boolean hasLevel() {
        // level = 0 means default (non-specified)
        return level != 0;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isStyled() {
        return styled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public MessageSpec withText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Changes this instance rather than a copy; since zero means unset, withPriority(0) makes
     * hasPriority return false again.
     */
    public MessageSpec withPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public MessageSpec withLevel(int level) {
        this.level = level;
        return this;
    }
}
