/*
 * Shows a dropdown list of questions in a PopupWindow and dims the host activity while it is open.
 * The constructor inflates the list layout, attaches a RecyclerView driven by the inner adapter
 * and scrolls to the currently selected question. Each bound row is themed through this popup's
 * applyTo and is marked selected when its question equals the selected one. Tapping a row
 * dismisses the popup and passes that question to the activity's selectQuestion. The dimming
 * depends on showAsDropDown setting the window alpha to 0.8 and the dismiss listener setting it
 * back to 1.
 */
package app.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.common.CollectionUtils;
import app.common.ColorUtils;
import app.util.SelectorUtils;
import utils.DensityUtils;
import utils.ViewUtils;

import java.util.List;

import net.calrorex.notes.activity.QuestionActivity;
import net.calrorex.notes.entity.Question;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

/******
 * 文件名称: QuestionPopup
 * 内容摘要: 问题选择弹出列表
 *
 */
public class QuestionPopup extends PopupWindow implements ViewThemer {
    private final QuestionActivity activity;
    private final List<Question> questions;
    private final Question selected;

    public QuestionPopup(QuestionActivity activity, List<Question> questions, Question selected) {
        super(activity);
        this.activity = activity;
        this.questions = questions;
        this.selected = selected;
        // Being focusable and outside-touchable lets a tap outside the list close the popup. The
        // transparent drawable gives the window a background without painting over the list's own
        // colour.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every dismissal, whether from a row tap or an outside tap, so the 0.8 dim from
        // showAsDropDown is always undone.
        setOnDismissListener(() -> setWindowAlpha(1f));
        View root = View.inflate(activity, R.layout.activity_question_list, null);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        // The list background depends on the shadow flag: light grey 0xFFF9F9F9 when shadows are
        // enabled, dark 0xFF383A3C otherwise.
        ViewUtils.setBackground(recyclerView, new ColorDrawable(ThemeManager.getInstance().getTheme().isShadowEnabled() ? 0xFFF9F9F9 : 0xFF383A3C));
        LinearLayoutManager linear = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linear);
        recyclerView.setAdapter(new QuestionAdapter());
        // 滚动到当前选中的问题
        int selectedIndex = CollectionUtils.indexOf(questions, it -> it.equals(selected));
        if (selectedIndex != -1) {
            // With offset 0, a selected question at index 3 is scrolled so that row 3 is the first
            // visible row.
            linear.scrollToPositionWithOffset(selectedIndex, 0);
        }
        setContentView(root);
    }

    /**
     * Changes the alpha of the activity's own window, not the popup's, so the whole screen behind
     * the list fades.
     */
    private void setWindowAlpha(float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    public boolean applyTo(Theme currentTheme, Object themeKey, View view) {
        if ("title".equals(themeKey)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(currentTheme.isLightMode() ? 0xFF333333 : 0xFFFFFFFF);
            }
            return true;
        }
        if ("itemBackground".equals(themeKey)) {
            ViewUtils.setBackground(view, SelectorUtils.createSelector(ColorUtils.createSelector(0, currentTheme.getAccentColor()), ColorUtils.createSelector(androidx.core.graphics.ColorUtils.setAlphaComponent(currentTheme.getLinkColor(), 76), currentTheme.getAccentColor()), null));
            return true;
        }
        return false;
    }

    @Override
    public void showAsDropDown(View anchor) {
        setWindowAlpha(0.8f);
        // Drops the list 4dp below the anchor, converted to pixels for the current screen density.
        super.showAsDropDown(anchor, 0, DensityUtils.dp2px(activity, 4));
    }

    private class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;

        public QuestionAdapter() {
            this.inflater = QuestionPopup.this.activity.getLayoutInflater();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with attach set to false gives the row the parent's layout
            // params, while RecyclerView itself adds the view.
            return new QuestionViewHolder(inflater.inflate(R.layout.activity_question_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind, before the data is set, so recycled rows also
            // pick up the current theme colours.
            ThemeManager.getInstance().applyWith(holder.itemView, QuestionPopup.this);
            ((QuestionViewHolder) holder).bind(questions.get(position));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(questions);
        }
    }

    private class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Question question;
        private final TextView titleView;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        public void bind(Question question) {
            this.question = question;
            titleView.setText(question.getQuestion());
            // Selection uses equals, so a different instance equal to the selected question is
            // also highlighted.
            itemView.setSelected(question.equals(selected));
        }

        @Override
        public void onClick(View v) {
            // Dismisses first, which restores the window alpha through the dismiss listener before
            // the activity handles the choice.
            dismiss();
            activity.selectQuestion(question);
        }
    }
}
