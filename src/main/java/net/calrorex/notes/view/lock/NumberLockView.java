/*
 * A horizontal keypad view that collects a four-digit PIN and shows one indicator per entered
 * digit. init inflates the keypad, routes the ten digit buttons and the delete button to onClick,
 * and adds four indicator images. Each digit tap appends to the shared password buffer, and
 * checkComplete updates the indicators; at four digits it blocks further taps and passes the
 * string to the listener 350 ms later. reset and setCanClick reopen input, while saveState and
 * restoreState carry the entered digits across a Bundle under the key "NumberPwd".
 */
package net.calrorex.notes.view.lock;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

public class NumberLockView extends LinearLayout implements View.OnClickListener {
    /**
     * One indicator per digit slot, filled with exactly four in init; the indicator at index i is
     * selected when at least i + 1 digits are entered.
     */
    private List<ImageView> pwdItems = new ArrayList<>();
    private StringBuilder password = new StringBuilder();
    /**
     * Cleared once four digits are entered, and while it is false onClick ignores every button,
     * delete included, until reset or setCanClick(true) sets it again.
     */
    private boolean canClick = true;
    private NumberLockView.OnCompleteListener listener;

    public NumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void checkComplete() {
        // The indicators are refreshed before the length check, so the fourth indicator is already
        // selected when the delayed callback runs.
        refreshIndicators();
        if (password.length() >= 4) {
            canClick = false;
            postDelayed(() -> {
                if (listener != null) {
                    listener.onComplete(password.toString());
                }
            }, 350);
        }
    }

    private void refreshIndicators() {
        int length = password.length();
        for (int i = 0; i < pwdItems.size(); i++) {
            // With two digits entered, indexes 0 and 1 are selected and indexes 2 and 3 are
            // cleared.
            pwdItems.get(i).setSelected(i + 1 <= length);
        }
    }

    public void init(Context context) {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // search the keypad just added.
        View inflate = View.inflate(context, R.layout.layout_number_lock_view, this);
        inflate.findViewById(R.id.one).setOnClickListener(this);
        inflate.findViewById(R.id.two).setOnClickListener(this);
        inflate.findViewById(R.id.three).setOnClickListener(this);
        inflate.findViewById(R.id.four).setOnClickListener(this);
        inflate.findViewById(R.id.five).setOnClickListener(this);
        inflate.findViewById(R.id.six).setOnClickListener(this);
        inflate.findViewById(R.id.seven).setOnClickListener(this);
        inflate.findViewById(R.id.eight).setOnClickListener(this);
        inflate.findViewById(R.id.nine).setOnClickListener(this);
        inflate.findViewById(R.id.zero).setOnClickListener(this);
        inflate.findViewById(R.id.del_num).setOnClickListener(this);
        LinearLayout pwdContainer = (LinearLayout) inflate.findViewById(R.id.pwd_container);
        pwdContainer.setWeightSum(4f);
        for (int i = 0; i < 4; i++) {
            // Inflated with no parent; the item only joins the row through addView below, and four
            // items match the weight sum of 4.
            View item = View.inflate(context, R.layout.layout_number_lock_pwd_item, null);
            ImageView indicator = (ImageView) item.findViewById(R.id.pwd_item);
            pwdItems.add(indicator);
            pwdContainer.addView(item);
        }
    }

    /**
     * A null bundle or a missing key leaves the current digits untouched; otherwise the saved
     * string replaces them and the indicators are redrawn to match.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String savePassword = savedInstanceState.getString("NumberPwd");
            if (null != savePassword) {
                if (password.length() > 0) {
                    password.delete(0, password.length());
                }
                password.append(savePassword);
                refreshIndicators();
            }
        }
    }

    public void saveState(Bundle outState) {
        // outState must be non-null, and the digits are stored as plain text.
        outState.putString("NumberPwd", password.toString());
    }

    /**
     * Empties the buffer, re-enables taps and clears all four indicators.
     */
    public void reset() {
        if (password.length() > 0) {
            password.delete(0, password.length());
        }
        canClick = true;
        for (ImageView pwdItem : pwdItems) {
            pwdItem.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            return;
        }
        // Delete is handled before the length cap, so a full entry can still be shortened once
        // taps are re-enabled through setCanClick(true).
        if (v.getId() == R.id.del_num) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
                refreshIndicators();
            }
            return;
        }
        // Keeps the buffer at four digits even if taps were re-enabled externally while it was
        // full.
        if (password.length() >= 4) {
            return;
        }
        // Any id other than the ten digits leaves the buffer unchanged.
        switch (v.getId()) {
            case R.id.one:
                password.append("1");
                checkComplete();
                break;
            case R.id.two:
                password.append("2");
                checkComplete();
                break;
            case R.id.three:
                password.append("3");
                checkComplete();
                break;
            case R.id.four:
                password.append("4");
                checkComplete();
                break;
            case R.id.five:
                password.append("5");
                checkComplete();
                break;
            case R.id.six:
                password.append("6");
                checkComplete();
                break;
            case R.id.seven:
                password.append("7");
                checkComplete();
                break;
            case R.id.eight:
                password.append("8");
                checkComplete();
                break;
            case R.id.nine:
                password.append("9");
                checkComplete();
                break;
            case R.id.zero:
                password.append("0");
                checkComplete();
                break;
        }
    }

    /**
     * Only toggles the tap gate; entered digits stay as they are.
     */
    public void setCanClick(boolean state) {
        this.canClick = state;
    }

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    /**
     * A null listener is allowed, and checkComplete then skips the callback.
     */
    public void setOnCompleteListener(NumberLockView.OnCompleteListener listener) {
        this.listener = listener;
    }
}
