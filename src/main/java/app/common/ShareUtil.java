/*
 * Starts Android share sheets for text, single files and groups of files, and keeps a cache of
 * renamed copies in the share folder. From API 24 images are shared through a FileProvider Uri
 * that carries a display name with an extension. Below API 24, or if any named Uri fails,
 * extensionless images are copied to "share_" files on the IO executor, and the share is then
 * started from the main thread. Other files use getFileUri directly. Failures surface as toasts
 * rather than exceptions.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.task.notes.R;

import app.executor.ThreadPools;
import util.FileUtils;
import app.executor.MainThreadHandler;
import utils.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * 清空分享文件缓存
     */
    public static void clearShareCache() {
        try {
            String shareDir = AppStorage.getShareDir();
            // Only "share_" files are removed, which covers both prepareShareFile copies and
            // share_pic.jpg from AppStorage.getSharePicPath.
            File[] files = new File(shareDir).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("share_");
                }
            });
            if (files == null || files.length <= 0) {
                return;
            }
            for (File file : files) {
                FileUtils.delete(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备分享的文件
     *
     * @param filePath         原文件
     * @param defaultExtension 默认文件后缀
     * @return 返回文件
     */
    private static String prepareShareFile(String filePath, String defaultExtension) {
        // 是否存在后缀
        String fileExt = FileUtils.getExtension(filePath, true);
        // A file that already has an extension is shared from where it is; no copy is made.
        if (!TextUtils.isEmpty(fileExt)) {
            return filePath;
        }
        File file = new File(filePath);
        // Gives the receiving app a name with an extension, e.g. ".../images/abc" with ".jpg" is
        // copied to share folder "share_abc.jpg". If the copy fails, the original path is returned
        // so sharing can still go ahead. This does disk I/O and is called from the IO executor.
        String shareFilePath = AppStorage.getShareDir() + "share_" + file.getName() + defaultExtension;
        return IoUtils.copyFile(filePath, shareFilePath) ? shareFilePath : filePath;
    }

    public static String getMimeType(String path) {
        // Lookup order: extension table, then a guess from the file name, then the generic binary
        // type, so a non-null type is always returned.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        String contentType = URLConnection.guessContentTypeFromName(new File(path).getName());
        if (!TextUtils.isEmpty(contentType)) {
            return contentType;
        }
        return "application/octet-stream";
    }

    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        }
        return uri == null ? Uri.fromFile(file) : uri;
    }

    private static Uri getFileUriWithName(Context context, String filePath, String defaultExtension) {
        try {
            File file = new File(filePath);
            if (!file.exists() || file.isDirectory()) {
                return null;
            }
            String fileName;
            String fileExt = FileUtils.getExtension(file.getAbsolutePath(), true);
            // The display name gains the default extension only when the file lacks one, so
            // receivers see e.g. "abc.jpg" without a copy being made.
            if (TextUtils.isEmpty(fileExt)) {
                fileName = file.getName() + defaultExtension;
            } else {
                fileName = file.getName();
            }
            if (!TextUtils.isEmpty(fileName)) {
                return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file, fileName);
            } else {
                return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null for a missing file, a directory or any FileProvider error; callers take null as the
        // cue to fall back to copying.
        return null;
    }

    public static void shareFile(Context context, String path) {
        try {
            String mimeType = getMimeType(path);
            Uri uri = getFileUri(context, new File(path));
            startShare(context, mimeType, context.getString(R.string.share), uri);
        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.share_failed);
        }
    }

    public static void shareAudios(Context context, List<String> audios) {
        shareFiles(context, "audio/*", context.getString(R.string.share), context.getString(R.string.share_failed), Integer.MAX_VALUE, audios);
    }

    private static void startShare(Context context, String mimeType, String title, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The read grant lets the receiving app open content Uris, and NEW_TASK lets this start
        // from a non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mimeType);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareUri(Context context, String mimeType, String title, String errorMsg, Uri uri) {
        try {
            startShare(context, mimeType, title, uri);
        } catch (Exception e) {
            ToastUtils.showToastText(context, errorMsg);
        }
    }

    static void shareFilePath(Context context, String mimeType, String title, String errorMsg, String filepath) {
        try {
            startShare(context, mimeType, title, getFileUri(context, new File(filepath)));
        } catch (Exception e) {
            ToastUtils.showToastText(context, errorMsg);
        }
    }

    static void shareFiles(Context context, String mimeType, String title, String errorMsg, int count, List<String> paths) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                try {
                    uris.add(getFileUri(context, new File(path)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // count caps how many Uris are shared; callers here pass Integer.MAX_VALUE, so in
                // practice every path that yields a Uri is kept, and paths that throw are skipped.
                if (uris.size() >= count) break;
            }
            // Throwing when nothing could be shared sends control to the catch, so the user sees
            // errorMsg instead of an empty share sheet.
            if (uris.isEmpty()) throw new IllegalStateException();
            startMultiShare(context, mimeType, title, uris);
        } catch (Exception e) {
            ToastUtils.showToastText(context, errorMsg);
        }
    }

    private static void startMultiShare(Context context, String mimeType, String title, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType(mimeType);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareImage(Context context, String imagePath) {
        // The first attempt needs no copy; if the named Uri cannot be made, control falls through
        // to the copying path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = getFileUriWithName(context, imagePath, ".jpg");
            if (contentUri != null) {
                shareUri(context, "image/*", context.getString(R.string.share), context.getString(R.string.share_failed), contentUri);
                return;
            }
        }
        // The copy runs on the IO thread, and the share is posted to the main thread once the path
        // to share is known.
        ThreadPools.getIoExecutor().execute(() -> {
            final String shareFileName = prepareShareFile(imagePath, ".jpg");
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    shareFilePath(context, "image/*", context.getString(R.string.share), context.getString(R.string.share_failed), shareFileName);
                }
            });
        });
    }

    public static void shareImages(Context context, List<String> imagePaths) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // All or nothing: one path without a named Uri stops the loop, and then every image
            // goes through the copying path instead.
            boolean isContentUri = true;
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : imagePaths) {
                Uri uri = getFileUriWithName(context, path, ".jpg");
                if (uri != null) {
                    uris.add(uri);
                } else {
                    isContentUri = false;
                    break;
                }
            }
            if (isContentUri) {
                try {
                    startMultiShare(context, "image/*", context.getString(R.string.share), uris);
                } catch (Exception e) {
                    ToastUtils.showToast(context, R.string.share_failed);
                }
                return;
            }
        }
        // Each image gets its own prepareShareFile result, so the copy order matches imagePaths
        // and failed copies keep their original paths.
        ThreadPools.getIoExecutor().execute(() -> {
            final List<String> shareFileNames = new ArrayList<>(imagePaths.size());
            for (String path : imagePaths) {
                shareFileNames.add(prepareShareFile(path, ".jpg"));
            }
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    shareFiles(context, "image/*", context.getString(R.string.share), context.getString(R.string.share_failed), Integer.MAX_VALUE, shareFileNames);
                }
            });
        });
    }

    public static void shareText(Context context, String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showMessage(context, context.getResources().getString(R.string.no_share_data));
                return;
            }
            // A single trailing newline is dropped: "abc\n\n" becomes "abc\n".
            if (content.endsWith("\n")) {
                content = content.substring(0, content.length() - 1);
            }
            // Text is capped at 16384 characters before going into the intent.
            if (content.length() > 16384) {
                content = content.substring(0, 16384);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.setType("text/plain");
            // Unlike the file shares, the intent is started directly, with no chooser title.
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.share_failed);
        }
    }

    public static void shareVideo(Context context, String path) {
        // Videos are shared under their own path, with no renamed copy and no display name.
        shareFilePath(context, "video/*", context.getString(R.string.share), context.getString(R.string.share_failed), path);
    }

    public static void shareVideos(Context context, List<String> videos) {
        shareFiles(context, "video/*", context.getString(R.string.share), context.getString(R.string.share_failed), Integer.MAX_VALUE, videos);
    }
}
