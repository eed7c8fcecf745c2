/*
 * Manages Google sign-in with the Drive app-data scope and keeps the signed-in account in static
 * state shared across the app. initClient must run first: startSignIn does nothing without a
 * client, and signOut uses the client directly. Sign-in results, restored sessions and sign-outs
 * all update the static account and, for a BackupAndSyncActivity, its account display. A
 * successful sign-in also starts sync when AppSettings has it enabled.
 */
package app.cloudsync;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.task.notes.R;

import app.common.DialogHelper;

import dialog.DialogUtils;

import net.calrorex.notes.activity.BackupAndSyncActivity;

import app.prefs.store.AppSettings;

import utils.ToastUtils;

public class GoogleAuthHelper {
    /**
     * Set by initClient; null until then.
     */
    private static GoogleSignInClient client;
    /**
     * Holds an account only if it had the Drive scope when stored; isSignedIn reads just this
     * field.
     */
    private static GoogleSignInAccount account;
    public static final Scope driveScope = new Scope("https://www.googleapis.com/auth/drive.appdata");

    public static GoogleSignInAccount getAccount() {
        return account;
    }

    /**
     * An account returned without the Drive scope is discarded and sign-in restarts, so the user
     * is asked again until the scope is granted or sign-in fails.
     */
    public static void handleSignInResult(final Activity activity, Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(signedInAccount -> {
            if (!GoogleSignIn.hasPermissions(signedInAccount, driveScope)) {
                account = null;
                startSignIn(activity);
                return;
            }
            account = signedInAccount;
            if (activity instanceof BackupAndSyncActivity) {
                ((BackupAndSyncActivity) activity).showGoogleAccount(signedInAccount);
            }
            if (AppSettings.getInstance().isSyncEnabled()) {
                SyncManager.startSync(activity, account);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                boolean isShowError = true;
                // Status 12501 means the user cancelled the sign-in, which needs no error toast
                if (!(e instanceof ApiException) || ((ApiException) e).getStatusCode() != 12501) {
                    isShowError = true;
                } else {
                    isShowError = false;
                }
                GoogleAuthHelper.account = null;
                if (isShowError) {
                    ToastUtils.show(activity, R.string.google_account_login_failed_tips);
                }
                // A failed sign-in also signs the client out in background mode, which suppresses
                // the sign-out failure toast.
                signOut(activity, false, true);
            }
        });
    }

    public static boolean isSignedIn() {
        return account != null;
    }

    public static void initClient(Context context) {
        client = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(driveScope).build());
    }

    /**
     * Keeps the device's last signed-in account if it still has the Drive scope; otherwise it
     * signs out quietly and clears the account. The activity display is updated either way.
     */
    public static void restoreSignIn(Activity activity) {
        GoogleSignInAccount account2 = GoogleSignIn.getLastSignedInAccount(activity);
        if (GoogleSignIn.hasPermissions(account2, driveScope)) {
            account = account2;
        } else {
            signOut(activity, false, true);
            account = null;
        }
        if (activity instanceof BackupAndSyncActivity) {
            ((BackupAndSyncActivity) activity).showGoogleAccount(account);
        }
    }

    /**
     * The result is delivered to the activity's onActivityResult under request code 12121.
     */
    public static void startSignIn(Activity activity) {
        GoogleSignInClient googleSignInClient = client;
        if (googleSignInClient != null) {
            activity.startActivityForResult(googleSignInClient.getSignInIntent(), 12121);
        }
    }

    /**
     * The confirm button revokes access. The cancel button still signs out, but without revoking.
     * Both show a toast if the request fails.
     */
    public static void confirmSignOut(final Activity activity) {
        final DialogUtils.DialogBuilder createDefaultTipBuilder = DialogHelper.createDefaultTipBuilder(activity);
        createDefaultTipBuilder.title = activity.getString(R.string.google_account_logout_title);
        createDefaultTipBuilder.positiveText = activity.getString(R.string.sign_out);
        createDefaultTipBuilder.negativeText = activity.getString(R.string.cancel);
        createDefaultTipBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.dismiss(activity, createDefaultTipBuilder);
                GoogleAuthHelper.signOut(activity, true, false);
            }
        };
        createDefaultTipBuilder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogHelper.dismiss(activity, createDefaultTipBuilder);
                GoogleAuthHelper.signOut(activity, false, false);
            }
        };
        DialogUtils.show(activity, createDefaultTipBuilder);
    }

    /**
     * The account is cleared in onComplete, which the Tasks API calls on both success and failure.
     * The failure toast appears only when isBackground is false.
     */
    public static void signOut(final Activity activity, boolean needRevokeAuth, final boolean isBackground) {
        (needRevokeAuth ? client.revokeAccess() : client.signOut()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                GoogleAuthHelper.account = null;
                if (activity instanceof BackupAndSyncActivity) {
                    ((BackupAndSyncActivity) activity).showGoogleAccount(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (!isBackground) {
                    ToastUtils.show(activity, R.string.google_account_logout_failed_tips);
                }
            }
        });
    }
}
