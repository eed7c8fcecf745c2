package com.android.passwordui.view;

public interface VerifyCompleteListener {
    /**
     * The entered password matched the saved one.
     */
    void onVerifySuccess();

    /**
     * A new password was entered twice and saved.
     */
    void onPasswordSet();
}
