package com.android.passwordui.view;

/**
 * Input events of the pattern and number lock views.
 */
public interface PatternListener {
    void onStart();

    /**
     * Input length so far, after each key of the number view.
     */
    void onInputChanged(int length);

    /**
     * The pattern ended with fewer cells than the minimum length.
     */
    void onPatternInvalid(int cellCount);

    void onComplete(String password);
}
