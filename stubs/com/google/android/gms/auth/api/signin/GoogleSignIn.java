// Stands in for Play services sign-in: one local account, kept in shared preferences, no Google service.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    static final String PREFS = "local_sign_in";
    static final String EXTRA_EMAIL = "local_sign_in_email";
    static final String EXTRA_SCOPES = "local_sign_in_scopes";

    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return getClient((Context) activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(context, options);
    }

    /**
     * Unlike Play services, this stub reads the account from the app's own shared preferences, so
     * an account shows up here only after getSignedInAccountFromIntent has saved one, and it stays
     * until GoogleSignInClient.signOut clears it.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        return account(email, prefs.getStringSet("scopes", new HashSet<>()));
    }

    /** The result of LocalSignInActivity: the local account with the scopes asked for, or a cancel (12501). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        Set<String> scopeSet = new HashSet<>(Arrays.asList(scopes == null ? new String[0] : scopes));
        // This saves through the context kept by getClient, so getClient must run before a sign-in
        // result is read.
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("email", email).putStringSet("scopes", scopeSet).commit();
        return Tasks.forResult(account(email, scopeSet));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static GoogleSignInAccount account(String email, Set<String> scopeUris) {
        Scope[] scopes = new Scope[scopeUris.size()];
        int i = 0;
        for (String uri : scopeUris) {
            scopes[i++] = new Scope(uri);
        }
        // With no scopes stored, the account still reports an "email" scope, because
        // fromAccountAndScopes takes at least one.
        Scope first = scopes.length > 0 ? scopes[0] : new Scope("email");
        Scope[] rest = scopes.length > 1 ? Arrays.copyOfRange(scopes, 1, scopes.length) : new Scope[0];
        return GoogleSignInAccount.fromAccountAndScopes(new Account(email, "com.google"), first, rest);
    }
}
