package app.ids.common;

import com.task.notes.R;

/**
 * Views of the bottom sheet layout (LayoutIds.firstId).
 */
public final class ViewIds {
    public static final int coordinator = R.id.coordinator;
    public static final int bottomSheet = R.id.design_bottom_sheet;
    public static final int touchOutside = R.id.touch_outside;
}
