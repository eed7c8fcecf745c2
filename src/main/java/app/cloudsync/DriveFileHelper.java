/*
 * Wraps the Google Drive calls used by cloud sync: building an authorized client, caching it per
 * signed-in account, and listing, downloading, uploading and deleting files in the app data space.
 * Each file operation logs its failure and returns false or null instead of throwing, so callers
 * must check the result. getDrive obtains the client through getDriveForAccount, and the other
 * methods take that client as an argument.
 */
package app.cloudsync;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.task.notes.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.FileUtils;
import app.common.IoUtils;
import app.util.Logger2;
import utils.StringUtils;

public class DriveFileHelper {
    /**
     * account and drive form a one-entry cache: drive belongs to account and is rebuilt when a
     * different account is requested.
     */
    private static GoogleSignInAccount account;
    private static volatile Drive drive;

    public static Drive createDrive(Context context, GoogleSignInAccount account2) {
        Log.v("CloudSyncTag", "createDrive");
        // The credential requests only the Drive app-data scope declared in GoogleAuthHelper and
        // acts for the given account.
        GoogleAccountCredential usingOAuth2 = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(GoogleAuthHelper.driveScope.getScopeUri()));
        usingOAuth2.setSelectedAccount(account2.getAccount());
        // The Drive server's address is a setting (system property drive.rootUrl); the local
        // replacement server in stubs/ sets it when it starts.
        return new Drive.Builder(new NetHttpTransport.Builder().build(), GsonFactory.getDefaultInstance(), usingOAuth2).setRootUrl(System.getProperty("drive.rootUrl", "http://127.0.0.1:8765/")).setApplicationName(context.getString(R.string.note_books)).build();
    }

    public static boolean deleteFile(Drive drive2, File file) {
        try {
            Log.v("CloudSyncTag", "delete: " + file.getName());
            drive2.files().delete(file.getId()).execute();
            return true;
        } catch (Exception e) {
            Logger2.error("CloudSyncTag", "deleteFile error: " + e);
            return false;
        }
    }

    /**
     * Creates the target path first, then streams the file's media content into it. The stream is
     * closed on both success and failure.
     */
    public static boolean downloadFile(Drive drive2, File file, String str) {
        FileOutputStream fileOutputStream = null;
        try {
            FileUtils.createFile(str, true);
            fileOutputStream = new FileOutputStream(str);
            drive2.files().get(file.getId()).executeMediaAndDownloadTo(fileOutputStream);
            return true;
        } catch (Exception e) {
            Logger2.error("CloudSyncTag", "downloadFile error: " + e);
            return false;
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    public static Drive getDrive(Context context) {
        return getDriveForAccount(context, GoogleSignIn.getLastSignedInAccount(context));
    }

    /**
     * Returns null and drops the cache when the account lacks the Drive scope. Otherwise it reuses
     * the cached client, unless StringUtils.isEqual reports a different account, in which case a
     * new client is built. The check runs under the class lock, so two callers cannot build
     * clients at once.
     */
    public static synchronized Drive getDriveForAccount(Context context, GoogleSignInAccount googleSignInAccount) {
        Drive drive2;
        synchronized (DriveFileHelper.class) {
            if (!GoogleSignIn.hasPermissions(googleSignInAccount, GoogleAuthHelper.driveScope)) {
                drive = null;
                drive2 = null;
            } else {
                boolean isEqual = StringUtils.isEqual(account, googleSignInAccount);
                account = googleSignInAccount;
                if (!isEqual) {
                    drive = null;
                }
                if (drive == null) {
                    synchronized (DriveFileHelper.class) {
                        if (drive == null) {
                            drive = createDrive(context, googleSignInAccount);
                        }
                    }
                }
                drive2 = drive;
            }
        }
        return drive2;
    }

    /**
     * Follows nextPageToken until the server returns none, collecting every non-trashed file in
     * appDataFolder. Any error returns null rather than a partial list, so null means failure
     * while an empty list means no files.
     */
    public static List<File> listAppFiles(Drive drive2) {
        try {
            List<File> files = new ArrayList<>();
            String pageToken = null;
            do {
                FileList result = drive2.files().list().setQ("trashed = false").setSpaces("appDataFolder").setFields("nextPageToken, files(id, name, size, mimeType, parents, createdTime, modifiedTime)").setPageToken(pageToken).execute();
                if (result.getFiles() != null) {
                    files.addAll(result.getFiles());
                }
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
            return files;
        } catch (Exception e) {
            Logger2.error("CloudSyncTag", "queryAllFileList error: " + e);
            return null;
        }
    }

    /**
     * Creates a file named str2 under the parent's id, uploading the local file at path str as
     * media type str3, and requests back only the new id. Only IOException is caught; other
     * exceptions reach the caller.
     */
    public static File uploadFile(Drive drive2, File file, String str, String str2, String str3) {
        try {
            return drive2.files().create(new File().setParents(Collections.singletonList(file.getId())).setName(str2), new FileContent(str3, new java.io.File(str))).setFields("id").execute();
        } catch (IOException e) {
            Logger2.error("CloudSyncTag", "uploadFile error: " + e);
            return null;
        }
    }
}
