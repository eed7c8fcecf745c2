/*
 * Sets or checks the security question and answer kept in SettingsStore. The type extra picks the
 * mode. Type 2 checks the typed answer against the stored one while showing the stored question
 * read-only. Any other type lets the user pick a preset, pick the stored custom question or write
 * a new one, then saves both; type 0 also offers a skip button. A success or a skip returns
 * RESULT_OK, while empty or wrong input only shows a toast and keeps the screen open.
 */
package net.calrorex.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.common.ColorUtils;
import app.common.CollectionUtils;
import utils.DensityUtils;
import utils.KeyboardUtil;
import utils.StringUtils;
import utils.ToastUtils;
import utils.StatusBarHelper;
import utils.ViewUtils;

import app.prefs.store.SettingsStore;

import app.menu.QuestionPopup;

import app.event.Theme;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Question;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 2 selects answer checking; every other value means setting a question.
     */
    private int type = 0;
    private EditText questionEdit;
    private EditText answerEdit;
    private View questionLayout;
    private Question currentQuestion;
    private final List<Question> questions = new ArrayList<>();
    /**
     * Read from the launching intent in initView; shouldCheckAppLock returns its inverse.
     */
    private boolean forceLock;

    public static void launch(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, QuestionActivity.class);
        intent.putExtra("type", type);
        // initView reads this mark back through isForbidOpenAppLock into forceLock.
        AppLockVerifyActivity.markForbidOpenAppLock(activity, intent);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showQuestionPopup() {
        // Hides the keyboard first, then opens the list as a drop-down under the question row,
        // matching the row's measured width.
        KeyboardUtil.hideSoftInput(questionEdit, this);
        QuestionPopup popup = new QuestionPopup(this, questions, currentQuestion);
        popup.setWidth(questionLayout.getMeasuredWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(questionLayout);
    }

    public void saveSecrecy() {
        // Both fields are trimmed, so "  x " and "x" count as the same. Comparisons below are
        // exact and case-sensitive.
        String questionText = questionEdit.getText().toString().trim();
        String answerText = answerEdit.getText().toString().trim();

        // In check mode the question field is ignored. An empty answer shows input_error, a
        // mismatch shows secrecy_failed, and only a match closes the screen with OK.
        if (type == 2) {
            String storedAnswer = SettingsStore.getInstance().getSecrecyAnswer();

            if (TextUtils.isEmpty(answerText)) {
                ToastUtils.show(this, R.string.input_error);
            } else if (!answerText.equals(storedAnswer)) {
                ToastUtils.show(this, R.string.secrecy_failed);
            } else {
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            }
            return;
        }

        // In set mode both fields must be non-empty after trimming. The new pair then overwrites
        // any stored question and answer.
        if (TextUtils.isEmpty(questionText)) {
            ToastUtils.show(this, R.string.input_error);
        } else if (TextUtils.isEmpty(answerText)) {
            ToastUtils.show(this, R.string.input_error);
        } else {
            ToastUtils.show(this, R.string.secrecy_successed);

            SettingsStore.getInstance().setSecrecyQuestion(questionText);
            SettingsStore.getInstance().setSecrecyAnswer(answerText);
            setResult(RESULT_OK);
            AndroidUtil.end(this);
        }
    }


    public void selectQuestion(Question question) {
        currentQuestion = question;
        // The add-custom entry starts the field empty.
        if (question.isAddCustom()) {
            questionEdit.setText("");
        } else {
            questionEdit.setText(question.getQuestion());
        }
        // Custom and add-custom entries make the field editable and open the keyboard with the
        // cursor at the end. Presets lock the field so the text can change only through the popup.
        if (question.isCustom() || question.isAddCustom()) {
            questionEdit.setFocusable(true);
            questionEdit.setFocusableInTouchMode(true);
            questionEdit.setSelection(questionEdit.length());
            questionEdit.requestFocus();
            KeyboardUtil.showSoftInput(questionEdit, this);
        } else {
            questionEdit.setFocusable(false);
            questionEdit.setFocusableInTouchMode(false);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent, type stays 0 and forceLock stays false.
            type = intent.getIntExtra("type", 0);
            forceLock = AppLockVerifyActivity.isForbidOpenAppLock(intent);
        }
        StatusBarHelper.setStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.secrecy_setting);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView skipBtn = (TextView) findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(this);
        skipBtn.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        TextView confirmBtn = (TextView) findViewById(R.id.secrecy_button);
        confirmBtn.setOnClickListener(this);
        findViewById(R.id.question_more_img).setOnClickListener(this);

        questionLayout = findViewById(R.id.question_edittext1_layout);
        questionEdit = (EditText) findViewById(R.id.secrecy_eridtext_01);
        answerEdit = (EditText) findViewById(R.id.secrecy_eridtext_02);

        // Cleared so the list holds only the entries built in this pass.
        questions.clear();
        String[] defaultQuestions = getResources().getStringArray(R.array.secrecy_question_array_new);
        for (String q : defaultQuestions) {
            questions.add(new Question(q, Question.KIND_PRESET));
        }

        // The default choice is the first preset. After recreation, the entry saved in
        // onSaveInstanceState is restored instead, and it may be null.
        if (savedInstanceState == null) {
            currentQuestion = !questions.isEmpty() ? questions.get(0) : null;
        } else {
            currentQuestion = savedInstanceState.getParcelable("current_question");
        }

        // Appended after the default was chosen, so the add-custom entry is never the default.
        questions.add(new Question(getString(R.string.secrecy_8), Question.KIND_ADD_CUSTOM));
        final String savedQuestion = SettingsStore.getInstance().getSecrecyQuestion();
        // A saved question that is not in the list is a custom one
        if (!TextUtils.isEmpty(savedQuestion) &&
                CollectionUtils.indexOf(questions, new CollectionUtils.ItemMatcher<Question>() {
                    @Override
                    public boolean matches(Question element) {
                        return StringUtils.isEqual(element.getQuestion(), savedQuestion);
                    }
                }) == -1) {
            // Example: with presets A, B and C and a saved question D, the list becomes D
            // (custom), A, B, C, add-custom, while a saved B leaves it unchanged. The match is
            // also checked against the add-custom entry's text.
            questions.add(0, new Question(savedQuestion, Question.KIND_CUSTOM));
        }

        // The field starts read-only; only selectQuestion makes it editable.
        questionEdit.setFocusable(false);
        questionEdit.setFocusableInTouchMode(false);

        TextView secrecyText = (TextView) findViewById(R.id.secrecy_text);
        // In check mode the stored question is shown and the picker row is hidden, so only the
        // answer can be typed.
        if (type == 2) {
            confirmBtn.setText(R.string.confirm);
            secrecyText.setText(R.string.secrecy_tip_1);
            questionEdit.setText(savedQuestion == null ? "" : savedQuestion);
            findViewById(R.id.secrecy_more).setVisibility(View.GONE);
        } else {
            confirmBtn.setText(R.string.save);
            questionEdit.setText(R.string.secrecy_0_new);
            questionEdit.setSelection(questionEdit.length());
            secrecyText.setText(R.string.secrecy_tip_0);
        }

        // Focus and the keyboard for the answer field are requested 230 ms later rather than
        // during initView.
        answerEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                answerEdit.requestFocus();
                KeyboardUtil.showSoftInput(answerEdit, QuestionActivity.this);
            }
        }, 230);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question;
    }


    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        // A recognized tag returns true even when the view is not of the expected type, so super
        // never handles it. Tags not listed here fall through to super.
        if ("secrecyText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightMode() ? 0xFF6E6E6E : 0x8AFFFFFF);
            }
            return true;
        }
        if ("moreBtn".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.isLightMode() ? 0xFF6E6E6E : 0x8AFFFFFF, 1));
                ViewUtils.setBackgroundCompat(view, ColorUtils.createSelector(Color.TRANSPARENT, theme.getHighlightColor()));
            }
            return true;
        }
        if ("confirmBtn".equals(tag)) {
            if (view instanceof TextView) {
                view.setBackground(ColorUtils.createRoundedDrawable(theme.getAccentColor(), 0x33000000, DensityUtils.dp2px(this, 24)));
                ((TextView) view).setTextColor(Color.WHITE);
            }
            return true;
        }
        if ("skipBtn".equals(tag)) {
            if (view instanceof TextView) {
                view.setBackground(ColorUtils.createRoundedDrawable(Color.TRANSPARENT, theme.isLightMode() ? 0x33000000 : 0x1affffff, DensityUtils.dp2px(this, 24)));
                ((TextView) view).setTextColor(theme.isLightMode() ? 0xFF666666 : Color.WHITE);
            }
            return true;
        }
        if ("editText1".equals(tag)) {
            if (view instanceof EditText) {
                ((EditText) view).setHintTextColor(theme.isLightMode() ? 0xFF6E6E6E : 0x8AFFFFFF);
                ((EditText) view).setTextColor(theme.isLightMode() ? Color.BLACK : Color.WHITE);
            }
            return true;
        }
        if ("editText1Bg".equals(tag)) {
            // The first field's background is themed through its own tag. The second field sets
            // its background together with its text colors.
            view.setBackgroundResource(theme.isLightMode() ? R.drawable.edittext_shape : R.drawable.edittext_night_shape);
            return true;
        }
        if ("editText2".equals(tag)) {
            if (view instanceof EditText) {
                ((EditText) view).setHintTextColor(theme.isLightMode() ? 0xFF6E6E6E : 0x8AFFFFFF);
                ((EditText) view).setTextColor(theme.isLightMode() ? Color.BLACK : Color.WHITE);
                view.setBackgroundResource(theme.isLightMode() ? R.drawable.edittext_shape : R.drawable.edittext_night_shape);
            }
            return true;
        }
        return super.applyTo(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.question_more_img:
                showQuestionPopup();
                break;
            case R.id.skip_btn:
                // Skip returns OK without saving anything.
                setResult(RESULT_OK);
                AndroidUtil.end(this);
                break;
            case R.id.secrecy_button:
                saveSecrecy();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored into currentQuestion by initView when the activity is recreated.
        outState.putParcelable("current_question", currentQuestion);
    }

    @Override
    protected boolean shouldCheckAppLock() {
        return !forceLock;
    }
}
