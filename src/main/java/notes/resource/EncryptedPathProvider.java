/*
 * Hands out time-limited signed addresses for doodle and wallpaper files kept in an OSS bucket. A
 * single instance, made lazily on the first getInstance call, builds one OSS client. It takes its
 * credentials from DataWrapper and its endpoint from ResourceUpdater.resolveServer, and both path
 * getters sign through that shared client.
 */
package notes.resource;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.SignVersion;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.prisario.jni.DataWrapper;

import app.util.AppHolder;

import app.util.Logger2;

public class EncryptedPathProvider {

    private final OSSClient client;
    private static volatile EncryptedPathProvider instance = null;

    public static EncryptedPathProvider getInstance() {

        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance. The second check inside the lock stops two threads that both saw null from
        // building two clients.
        if (instance == null) {

            synchronized (EncryptedPathProvider.class) {

                if (instance == null) {

                    instance = new EncryptedPathProvider();
                }
            }
        }

        return instance;
    }

    private EncryptedPathProvider() {

        Context context = getContext();

        DataWrapper dataWrapper = new DataWrapper();
        String ak = dataWrapper.getValue(context, "001");
        String sk = dataWrapper.getValue(context, "002");
        String securityToken = "";
        OSSStsTokenCredentialProvider credential = new OSSStsTokenCredentialProvider(ak, sk, securityToken);

        ClientConfiguration config = new ClientConfiguration();

        // Requests are signed with signature version 4.
        config.setSignVersion(SignVersion.V4);

        // Passing the endpoint through resolveServer lets the server property redirect it while
        // keeping its path.
        String endPoint = ResourceUpdater.resolveServer("https://notesencrypt.example/");
        client = new OSSClient(context, endPoint, credential, config);
        String region = "us-west-1";
        client.setRegion(region);
    }

    public Context getContext() {

        return AppHolder.getInstance().getApplication();
    }

    /**
     * Signs "doodle/" plus the relative path in the "notesencrypt" bucket; the last argument is
     * the link's lifetime in seconds. On any failure the path is logged and an empty string is
     * returned instead of an exception.
     */
    public String getDoodlePath(String relativePath) {

        try {

            return client.presignConstrainedObjectURL("notesencrypt", "doodle/" + relativePath, 0x0e10L);
        } catch (Exception exp) {

            Logger2.log("NotesLog", "获取阿里加密路径失败 relativePath = " + relativePath);
            return "";
        }
    }

    public String getWallpaperPath(String relativePath) {

        try {

            // Works like getDoodlePath, but under the "wallpaper/" prefix.
            return client.presignConstrainedObjectURL("notesencrypt", "wallpaper/" + relativePath, 0x0e10L);
        } catch (Exception exp) {

            Logger2.log("NotesLog", "获取阿里加密路径失败 relativePath = " + relativePath);
            return "";
        }
    }
}
