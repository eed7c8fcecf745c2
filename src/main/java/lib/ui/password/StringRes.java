/*
 * String ids for the lock view's prompts, mismatch messages, mode titles and mode-switch actions.
 * Each constant has the same value as its R.string, so it can go to getString as is. Nothing here
 * checks what the strings hold.
 */
package lib.ui.password;

import com.task.notes.R;

/**
 * Texts of the lock view. The attempt and retry texts take the count as their one argument.
 */
public final class StringRes {
    public static final int drawPattern = R.string.please_draw_pattern;
    public static final int enterNumberPassword = R.string.please_enter_password;
    public static final int setNumberPassword = R.string.set_number_password;
    public static final int confirmPattern = R.string.confirm_pattern;
    public static final int confirmNumberPassword = R.string.confirm_number_password;
    public static final int patternTooShort = R.string.pattern_too_short;
    public static final int patternMismatch = R.string.pattern_mismatch;
    public static final int numberPasswordMismatch = R.string.number_password_mismatch;
    /**
     * attemptLeft and attemptsLeft point at different strings, as do retryInSecond and
     * retryInSeconds, so each of the two needs its own constant and the caller decides which to
     * use.
     */
    public static final int attemptLeft = R.string.pwd_not_match;
    public static final int attemptsLeft = R.string.pwd_not_matches;
    public static final int retryInSecond = R.string.retry_second;
    public static final int retryInSeconds = R.string.retry_seconds;
    public static final int patternModeTitle = R.string.pattern_pwd;
    public static final int numberModeTitle = R.string.num_pwd;
    public static final int patternModeAction = R.string.switch_to_number_password;
    public static final int numberModeAction = R.string.switch_to_pattern;
}
