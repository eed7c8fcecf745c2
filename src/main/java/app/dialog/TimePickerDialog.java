/*
 * A bottom-sheet dialog with two cyclic wheels for picking an hour from 0 to 23 and a minute from
 * 0 to 59. newInstance stores the initial values as arguments, and onCreateView builds the wheels
 * and scrolls them to those values. On OK, the wheel positions are reported to the parent fragment
 * if it implements OnTimeSetListener; both OK and cancel then dismiss.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.view.wheelview.WheelView;
import com.task.notes.R;

import app.event.ViewThemer;
import app.common.CollectionUtils;
import wheel.WheelAdapter;

import ui.dialog.ThemedBottomFragment;

import java.util.ArrayList;
import java.util.List;

public class TimePickerDialog extends ThemedBottomFragment implements View.OnClickListener, ViewThemer {
    private WheelView hourWheel;
    private WheelView minuteWheel;

    public static TimePickerDialog newInstance(int hour, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected float getDimAmount() {
        return 0.7f;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // Both value lists start at 0, so a wheel's item index is the hour or minute itself,
            // with no lookup through the adapter.
            int hour = hourWheel.getCurrentItem();
            int minute = minuteWheel.getCurrentItem();
            Fragment fragment = getParentFragment();
            // Only the parent fragment is checked. When the host is not a listener, nothing is
            // delivered, but the dialog still closes.
            if (fragment instanceof TimePickerDialog.OnTimeSetListener) {
                ((TimePickerDialog.OnTimeSetListener) fragment).onTimeSet(hour, minute);
            }
        } else if (id != R.id.dialog_button_cancel) {
            // Clicks from any other view return without dismissing; OK and cancel both fall
            // through to dismiss.
            return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_time_picker, null);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        hourWheel = rootView.findViewById(R.id.picker_hour_view);
        minuteWheel = rootView.findViewById(R.id.picker_minute_view);
        hourWheel.setCyclic(true);
        minuteWheel.setCyclic(true);
        hourWheel.setItemsVisibleCount(3);
        hourWheel.setLabel("H");
        minuteWheel.setItemsVisibleCount(3);
        minuteWheel.setLabel("M");
        // Without arguments both wheels start at index 0, which is 00:00.
        int indexHour = 0;
        int minute = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            indexHour = arguments.getInt("hour");
            minute = arguments.getInt("minute");
        }
        List<Integer> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(i);
        }
        hourWheel.setAdapter(new NumberWheelAdapter(hours));
        hourWheel.setCurrentItem(indexHour);

        List<Integer> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(i);
        }
        minuteWheel.setAdapter(new NumberWheelAdapter(minutes));
        minuteWheel.setCurrentItem(minute);
        return rootView;
    }

    /**
     * Implemented by the parent fragment to receive the chosen hour (24-hour) and minute.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }


    /**
     * Adapter over a fixed list of integers; an out-of-range index returns 0 instead of throwing,
     * so the wheel always gets a value.
     */
    private static class NumberWheelAdapter implements WheelAdapter<Integer> {
        private List<Integer> items;

        public NumberWheelAdapter(List<Integer> i) {
            items = i;
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public Integer getItem(int index) {
            if (index >= 0 && index < items.size()) {
                return items.get(index);
            }
            return 0;
        }
    }

}
