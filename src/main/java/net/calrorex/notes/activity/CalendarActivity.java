/*
 * Shows a month calendar that marks every day holding a note and lists the notes of the selected
 * day underneath. Startup scrolls the calendar to today and calls onProgress, which calls
 * refreshData; loadData then fetches and sorts every note, and onDataLoaded rebuilds the day
 * marks. Both onDataLoaded and a day selection end in updateDayNotes, which filters the shared
 * notes list against selectedCalendar. That method also switches the layout between month-only
 * mode with an empty view and month/week mode with the list. The noteCalendar field is a scratch
 * instance reused by both filtering passes, and the list layout follows the list-mode setting and
 * the screen orientation.
 */
package net.calrorex.notes.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.example.richeditorlibrary.CatchExceptionLinearLayoutManager;
import com.task.notes.R;

import utils.DensityUtils;
import utils.ScreenUtils;

import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;
import app.common.CalendarWeekUtils;
import app.dao.NoteDao;
import app.decoration2.LinearSpacingItemDecoration;
import app.decoration2.StaggeredSpacingItemDecoration;
import app.event.Theme;
import notes.list.NoteListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.view.custom.CustomWeekBar;

public class CalendarActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener, CalendarView.OnViewChangeListener {

    /**
     * Built in initView, so every method that touches the adapter assumes initView has already
     * run.
     */
    private NoteListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private RecyclerView.ItemDecoration itemDecoration;

    private TextView dateTitle;
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    private ImageView menuExpandView;

    /**
     * Label that new notes are created under; it falls back to Label.ALL_NOTE when the intent
     * carries none.
     */
    private Label currentLabel;
    /**
     * noteCalendar is scratch space overwritten for each note; selectedCalendar holds the picked
     * day, starting at the current time.
     */
    private Calendar noteCalendar, selectedCalendar;

    /**
     * Every note returned by loadData, kept so that changing the selected day filters in memory
     * instead of querying again.
     */
    private final List<Note> notes = new ArrayList<>();

    private String[] monthStrings;

    /**
     * Loads the month names from resources once and caches them for later title updates.
     */
    private String[] getMonthStrings() {
        if (monthStrings == null) {
            monthStrings = getResources().getStringArray(R.array.month_string_array);
        }
        return monthStrings;
    }

    /**
     * The label travels as a parcelable extra under "label", which initView reads back.
     */
    public static void start(BaseActivity activity, Label label) {
        Intent intent = new Intent(activity, CalendarActivity.class);
        intent.putExtra("label", label);
        activity.startActivity(intent);
    }


    /**
     * Keeps a note only when its show date has the same year, month and day of month as
     * selectedCalendar, so the time of day is ignored. The adapter's item count, not dayNotes,
     * decides between the empty view and the list.
     */
    private void updateDayNotes() {
        ArrayList<Note> dayNotes = new ArrayList<>();
        if (!notes.isEmpty()) {
            for (Note note : notes) {
                noteCalendar.setTimeInMillis(note.getShowDate());
                if (noteCalendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR) && noteCalendar.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH) && noteCalendar.get(Calendar.DATE) == selectedCalendar.get(Calendar.DATE)) {
                    dayNotes.add(note);
                }
            }
        }
        adapter.setNotes(dayNotes);
        if (adapter.getItemCount() == 0) {
            // With no notes for the day, the calendar is held in month-only mode; otherwise month
            // and week views are both allowed.
            calendarLayout.setModeOnlyMonthView();
            showEmptyView();
        } else {
            calendarLayout.setModeBothMonthWeekView();
            showCalendarList();
        }
    }

    /**
     * Does nothing until initView has found both views. The visibility swap is posted to the
     * RecyclerView, so it runs on a later pass of the main loop rather than immediately.
     */
    public void showCalendarList() {
        if (emptyView != null && recyclerView != null) {
            recyclerView.post(() -> {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Rebuilds the layout manager and spacing from the current list mode and orientation. Runs
     * from initView and again on every configuration change.
     */
    public void updateLayoutManager(Configuration configuration) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager;
            int viewType = AppSettings.getInstance().getListMode();
            if (itemDecoration != null) {
                // Removes the previous decoration first; without this each rebuild would stack
                // another spacing decoration on top of the old one.
                recyclerView.removeItemDecoration(itemDecoration);
            }
            int decorationSpace = DensityUtils.dpToPx(this, 8);
            int firstDecorationTopSpace = DensityUtils.dpToPx(this, 100);
            // List mode 2 is the staggered grid. Spans are 2 in portrait and 3 in landscape on
            // normal screens, and 3 in portrait and 4 in landscape on large screens. For example,
            // a large tablet in landscape gets 4 columns.
            if (viewType == 2) {
                boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
                int spanCount = 2;
                if (ScreenUtils.isLargeScreen(this)) {
                    spanCount = isLandscape ? 4 : 3;
                } else if (isLandscape) {
                    spanCount = 3;
                }
                StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                layoutManager = staggered;
                // The fourth argument gives the first items 100 dp of top space, while the other
                // sides get 8 dp.
                itemDecoration = new StaggeredSpacingItemDecoration(staggered, decorationSpace, decorationSpace, decorationSpace, firstDecorationTopSpace);
            } else {
                layoutManager = new CatchExceptionLinearLayoutManager(this);
                itemDecoration = new LinearSpacingItemDecoration(decorationSpace, decorationSpace, firstDecorationTopSpace);
            }
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setViewType(viewType);
        }
    }

    /**
     * Mirror of showCalendarList: it posts the swap that hides the list and shows the empty view,
     * and it is skipped before the views exist.
     */
    public void showEmptyView() {
        if (emptyView != null && recyclerView != null) {
            recyclerView.post(() -> {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            });
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // Both calendars start at the current moment, so today is the initial selection until the
        // view reports a pick.
        noteCalendar = Calendar.getInstance();
        selectedCalendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            currentLabel = intent.getParcelableExtra("label");
        }
        if (currentLabel == null) {
            currentLabel = Label.ALL_NOTE;
        }

        // 设置标题
        View titleLayout = root.findViewById(R.id.title_layout);
        titleLayout.findViewById(R.id.menu_back).setOnClickListener(this);
        menuExpandView = titleLayout.findViewById(R.id.menu_expand);
        menuExpandView.setOnClickListener(this);
        titleLayout.findViewById(R.id.month_previous).setOnClickListener(this);
        titleLayout.findViewById(R.id.month_next).setOnClickListener(this);
        dateTitle = titleLayout.findViewById(R.id.date);
        calendarLayout = root.findViewById(R.id.calendarLayout);
        calendarView = root.findViewById(R.id.calendarView);
        // The week start is applied before the listeners are attached and before the first scroll.
        CalendarWeekUtils.applyWeekStart(calendarView);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnViewChangeListener(this);

        View weekBarView = calendarView.findViewById(R.id.ll_week);
        // The margin is only set when the week bar is the custom class; otherwise it is left
        // alone.
        if (weekBarView instanceof CustomWeekBar) {
            ((CustomWeekBar) weekBarView).setMarginHorizontal(DensityUtils.dpToPx(this, 10));
        }

        recyclerView = root.findViewById(R.id.recyclerView);
        adapter = new NoteListAdapter(this, recyclerView);
        adapter.setDragEnabled(false);
        Configuration configuration = getResources().getConfiguration();
        // The layout manager has to exist before the adapter is attached, and the adapter's view
        // type is set inside updateLayoutManager.
        updateLayoutManager(configuration);
        recyclerView.setAdapter(adapter);
        emptyView = root.findViewById(R.id.layout_list_empty);
        root.findViewById(R.id.empty_layout).setOnClickListener(this);
        root.findViewById(R.id.create_note).setOnClickListener(this);

        int year = noteCalendar.get(Calendar.YEAR);
        int month = noteCalendar.get(Calendar.MONTH);
        int date = noteCalendar.get(Calendar.DATE);
        // java.util.Calendar months are 0-based while CalendarView takes 1-based months, hence
        // month + 1 (January is 0 here and 1 there).
        calendarView.scrollToCalendar(year, month + 1, date);
        calendarLayout.setModeOnlyMonthView();
        // Sets the title at once instead of waiting for a month-change callback.
        onMonthChange(calendarView.getCurYear(), calendarView.getCurMonth());
        // Triggers the first data load through the same path that later progress callbacks use.
        onProgress(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar;
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        if ("CalendarView".equals(tag) && view instanceof CalendarView) {
            CalendarView view2 = (CalendarView) view;
            int color = theme.getLinkColor();
            int disableColor = theme.getHintColor();
            // The third text color is the hint color with alpha 80 out of 255, a dimmer shade of
            // the disabled color.
            view2.setTextColor(color, disableColor, ColorUtils.setAlphaComponent(disableColor, 80), 0, 0);
            view2.setWeeColor(theme.isLightMode() ? 0xFFF8F6F4 : 0xFF121214, 0xFF858585);
            return true;
        }
        if ("arrow".equals(tag) && view instanceof ImageView) {
            view.setBackgroundResource(theme.isLightMode() ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
            return true;
        }
        if ("date".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getHintColor());
            return true;
        }
        if ("emptyBg".equals(tag)) {
            view.setBackgroundResource(theme.isLightMode() ? R.drawable.calendar_empty_bg_b : R.drawable.calendar_empty_bg_w);
            return true;
        }
        return super.applyTo(theme, tag, view);
    }

    @Override
    protected Object loadData(Object oldData) {
        // Always queries the all-notes label regardless of currentLabel, then sorts with the index
        // stored under the "pref_all_sort_index" preference.
        List<Note> result = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE);
        NoteSorter.sortNotes(AppSettings.getInstance().getIntPref("pref_all_sort_index"), result);
        return result;
    }

    @Override
    public void onProgress(int progress) {
        refreshData();
    }

    @Override
    protected void onDataLoaded(Object oldData, Object newData) {
        // Copies into the field list instead of keeping the loaded list, so later loads replace it
        // in place.
        List<Note> result = (List<Note>) newData;
        notes.clear();
        notes.addAll(result);
        if (!notes.isEmpty()) {
            // Keys are the day's toString, so several notes on one day give a single mark.
            Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
            for (Note note : notes) {
                noteCalendar.setTimeInMillis(note.getShowDate());
                com.haibin.calendarview.Calendar schemeCalendar = new com.haibin.calendarview.Calendar();
                schemeCalendar.setYear(noteCalendar.get(Calendar.YEAR));
                // The view's Calendar is 1-based for months, so 0-based MONTH is shifted by one,
                // as in initView.
                schemeCalendar.setMonth(noteCalendar.get(Calendar.MONTH) + 1);
                schemeCalendar.setDay(noteCalendar.get(Calendar.DATE));
                map.put(schemeCalendar.toString(), schemeCalendar);
            }
            calendarView.setSchemeDate(map);
        } else {
            // An empty map is still passed so marks from an earlier load are cleared when no notes
            // remain.
            calendarView.setSchemeDate(new HashMap<String, com.haibin.calendarview.Calendar>());
        }
        updateDayNotes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            // Passes the result on to the adapter, for screens that were started from list items.
            adapter.handleActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // Converts the view's 1-based month back to 0-based, e.g. March arrives as 3 and is stored
        // as 2. The time-of-day fields are left as they were.
        selectedCalendar.set(Calendar.YEAR, calendar.getYear());
        selectedCalendar.set(Calendar.MONTH, calendar.getMonth() - 1);
        selectedCalendar.set(Calendar.DATE, calendar.getDay());
        updateDayNotes();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_note:
            case R.id.empty_layout: {
                // Starts from the current time and overwrites only year, month and day, so the new
                // note is dated on the selected day at the present clock time.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, selectedCalendar.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, selectedCalendar.get(Calendar.MONTH));
                calendar.set(Calendar.DATE, selectedCalendar.get(Calendar.DATE));
                NoteEditActivity.startCreateWithDate(this, currentLabel, 1, calendar.getTimeInMillis());
                break;
            }
            case R.id.menu_back: {
                onBackPressed();
                break;
            }
            case R.id.menu_expand: {
                // The button reads as selected while the calendar is shrunk; onViewChange keeps
                // this flag in step when the user changes view by gesture.
                if (calendarLayout.isExpand()) {
                    calendarLayout.shrink();
                    v.setSelected(true);
                } else {
                    calendarLayout.expand();
                    v.setSelected(false);
                }
                break;
            }
            case R.id.month_previous: {
                calendarView.scrollToPre(true);
                break;
            }
            case R.id.month_next: {
                calendarView.scrollToNext(true);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutManager(newConfig);
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Maps a 1-based month to a 0-based array index, e.g. 12 becomes 11; the modulo keeps the
        // index inside a 12-entry array.
        String monthString = getMonthStrings()[((month - 1) % 12)];
        dateTitle.setText(year + "-" + monthString);
    }

    @Override
    public void onViewChange(boolean isMonthView) {
        // Marks the expand icon as selected whenever the week view is showing.
        menuExpandView.setSelected(!isMonthView);
    }
}
