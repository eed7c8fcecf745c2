/*
 * Shows the security-question screen in one of two modes chosen by "key_operation_type". Mode 1
 * checks a typed answer against the question and answer in SecrecyPreference. Any other value lets
 * the user pick or type a question, enter an answer, and store both there. A verified answer
 * returns RESULT_OK with "key_verify_state" set to "OK", while saving or skipping returns
 * RESULT_OK with no data. Back and the toolbar arrow finish without setting a result. The question
 * choices come from a string-array resource, and the stored question is added first when the array
 * lacks it. A lazily built popup list offers those choices.
 */
package net.calrorex.notes.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import core.app.security.lock.SecrecyPreference;

import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calrorex.notes.tool.ExportPaths;
import net.calrorex.notes.ui.base.ActivityBase;

import core.app.theme.ThemeManager;

/**
 * 密保问题
 */
public class ActivityQuestion extends ActivityBase implements View.OnClickListener {

    /**
     * Only the value 1 switches to answer checking. Every other value takes the setup branches in
     * onCreate and submitAnswer.
     */
    private int operationType; // 操作类型(密码设置,或者是匹配),默认为密码设置
    private ArrayAdapter<String> suggestionAdapter;
    /**
     * Starts as the resource array and is replaced by a longer copy when the stored question has
     * to be prepended. The dropdown adapter is built on whichever array results.
     */
    private String[] questions; // 问题数组
    private PopupWindow dropdownPopup;
    private TextView skipButton;
    private Toolbar toolbar;
    private EditText questionInput;
    private EditText answerInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        applyActionBarHeight();
        // 用于获取跳转到问题的类型
        operationType = getIntent().getIntExtra("key_operation_type", 0);
        // 获取问题数组
        questions = getResources().getStringArray(R.array.secrecy_question_array_new);
        // Copying into an ArrayList is needed because the list from Arrays.asList is fixed-size
        // and add(0, …) on it would throw.
        List<String> questions = new ArrayList<String>(Arrays.asList(this.questions));
        // 防止问题数组中不包含设置的密保问题
        if (!questions.contains(SecrecyPreference.getInstance().getQuestion()) && SecrecyPreference.getInstance().getQuestion() != null) {
            // The stored question goes in at index 0. A resource list of N entries becomes N+1,
            // and the last entry stays last for the dropdown's final-row check.
            questions.add(0, SecrecyPreference.getInstance().getQuestion());
            this.questions = new String[questions.size()];
            questions.toArray(this.questions);
        }
        toolbar = findViewById(R.id.question_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.secrecy_button).setOnClickListener(this);
        TextView tipTextView = (TextView) findViewById(R.id.secrecy_text);
        questionInput = (EditText) findViewById(R.id.secrecy_eridtext_01);
        answerInput = (EditText) findViewById(R.id.secrecy_eridtext_02);

        skipButton = (TextView) findViewById(R.id.skip_btn);
        skipButton.setOnClickListener(this);
        FrameLayout secrecyMore = (FrameLayout) findViewById(R.id.secrecy_more);
        secrecyMore.setOnClickListener(this);
        // show_skip defaults to true. ActivityLock's forgotten-password path passes false, so skip
        // is hidden while checking an answer.
        skipButton.setVisibility((getIntent().getBooleanExtra("show_skip", true)) ? View.VISIBLE : View.GONE);

        // The row layout is chosen once here from the night mode at creation time.
        suggestionAdapter = new ArrayAdapter<String>(this, ThemeManager.getInstance().isNightMode() ? R.layout.item_safe_security_question_whilte
                : R.layout.item_safe_security_question, this.questions);

        // 初始化界面，根据不同的操作类型显示界面
        if (operationType == 1) {
            // In check mode the question field shows the stored question read-only, and the
            // dropdown trigger is hidden, so only the answer can be typed.
            tipTextView.setText(R.string.secrecy_tip_1);
            questionInput.setText(SecrecyPreference.getInstance().getQuestion());
            questionInput.setEnabled(false);
            questionInput.setFocusable(false);
            secrecyMore.setVisibility(View.GONE);
        } else {
            tipTextView.setText(R.string.secrecy_tip_0);
        }
        applyNightMode(ThemeManager.getInstance().isNightMode());
    }

    @Override
    public void applyNightMode(boolean nightMode) {
        super.applyNightMode(nightMode);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * 设置密保问题
     */
    private void showQuestionDropdown() {
        // The keyboard is hidden before the popup opens so the list isn't covered by it.
        KeyboardUtil.hideKeyboard(questionInput, this);
        // The popup is built on first use and reused afterwards. Its width is the question field's
        // measured width at that first call.
        if (dropdownPopup == null) {
            ListView listView = new ListView(getApplicationContext());
            listView.setAdapter(suggestionAdapter);
            listView.setDividerHeight(0);
            dropdownPopup = new PopupWindow(listView, questionInput.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            dropdownPopup.setBackgroundDrawable(ThemeManager.getInstance().isNightMode() ? new ColorDrawable(ExportPaths.COLOR_NIGHT_BACKGROUND) : new ColorDrawable(Color.WHITE));
            dropdownPopup.setTouchable(true);
            dropdownPopup.setOutsideTouchable(true);
            dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal, whether by tapping a row or outside, restores the full
                    // window alpha that showQuestionDropdown dimmed to 0.8.
                    setWindowAlpha(1);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dropdownPopup.dismiss();
                    // 点击的是最后一项(自己输入)
                    if (position != suggestionAdapter.getCount() - 1) {
                        // Any row other than the last copies its text into the question field.
                        questionInput.setText(suggestionAdapter.getItem(position));
                    } else {
                        questionInput.setText("");
                        questionInput.requestFocus();
                        KeyboardUtil.showKeyboard(questionInput, ActivityQuestion.this);
                    }
                }
            });
        }
        // The window is dimmed while the list is shown, and the dismiss listener restores it.
        setWindowAlpha(0.8f);
        dropdownPopup.showAsDropDown(questionInput);
    }

    /**
     * 提交
     */
    public void submitAnswer() {
        // Both inputs are trimmed, so whitespace-only input counts as empty and saved values carry
        // no outer spaces.
        String question = questionInput.getText().toString().trim();
        String answer = answerInput.getText().toString().trim();
        if (operationType == 1) {
            String secrecyAnswer = SecrecyPreference.getInstance().getAnswer();
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            } else if (!answer.equals(secrecyAnswer)) {
                ToastUtil.show(this, R.string.secrecy_failed);
                return;
            }
            // 获取匹配码后，将匹配状态在回传给主界面
            Intent intent = new Intent();
            // ActivityLock accepts a request-1507 result only when this extra is present.
            intent.putExtra("key_verify_state", "OK");
            setResult(Activity.RESULT_OK, intent);
        } else {
            if (TextUtils.isEmpty(question)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            } else if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            }
            ToastUtil.show(this, R.string.secrecy_successed);
            // Both are written only after both passed the empty check, so a stored question always
            // has a stored answer from the same submit.
            SecrecyPreference.getInstance().setQuestion(question);
            SecrecyPreference.getInstance().setAnswer(answer);
            setResult(Activity.RESULT_OK);
        }
        // Reached only on success in either mode, because every validation failure returns earlier
        // with a toast.
        AndroidUtil.end(this);
    }

    /**
     * Changes the whole activity window's alpha. It is used with 0.8 while the dropdown shows and
     * 1 on dismiss.
     */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // No result is set before finishing, so the caller receives Android's default
        // RESULT_CANCELED.
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.secrecy_more:
                // 密码设置(显示密码问题的下拉框)
                showQuestionDropdown();
                break;
            case R.id.skip_btn:
                // 点击了跳过选项
                setResult(Activity.RESULT_OK);
                AndroidUtil.end(this);
                break;
            case R.id.secrecy_button:
                submitAnswer();
                break;
        }
    }
}
