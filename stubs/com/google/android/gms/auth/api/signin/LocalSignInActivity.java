// Stands in for Play services' account picker: picks the one local account and returns at once.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalSignInActivity extends Activity {
    public static final String LOCAL_EMAIL = "local.user@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, LOCAL_EMAIL)
                .putExtra(GoogleSignIn.EXTRA_SCOPES, getIntent().getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES)));
        finish();
    }
}
