/*
 * Collects user feedback and hands it to an email app as one send-multiple intent. Callers set the
 * recipient, app name, version, content and FileProvider authority through chained setters,
 * optionally fill the lists from getImages and getCategories, then call sendFeedback. pickImages
 * starts an image picker under request code 12309, and the activity's result must be passed to
 * handlePickResult, which turns the picked file into a URI on a background thread and delivers it
 * on the main thread. sendFeedback validates the fields, builds the body and a logcat attachment
 * off the main thread, then opens a chooser under request code 12310, which isSendResult
 * recognises.
 */
package app.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.task.notes.R;

import app.executor.ThreadPools;
import app.picker.ImagePicker;
import app.util.ActivityUtils;
import app.common.ClickThrottle;
import util.FileUtils;
import app.util.Logger2;
import app.executor.MainThreadHandler;
import app.util.ResultCallbacks;
import utils.ScreenUtils;
import app.util.SdkVersions;
import utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackManager {
    private final Activity activity;
    /**
     * Filled by the caller through getCategories; joined into the body's Category line when not
     * empty.
     */
    private final List<String> categories;
    /**
     * Live list exposed by getImages; validate caps it at six entries, and its URIs go out as
     * attachments.
     */
    private final List<Uri> images;
    private String email;
    private String appVersion;
    private String appName;
    /**
     * Appended to the system info only when non-null; nothing in this class assigns it.
     */
    private String otherInfo;
    private String content;
    /**
     * Set before the background send work starts and cleared on the main thread just before the
     * chooser opens, so repeated taps in between are ignored.
     */
    private boolean sending;
    private String fileProviderAuthority;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
        categories = new ArrayList<>();
        images = new ArrayList<>();
    }

    // 捕获日志文件的URI
    private Uri captureLogUri() {
        // The same path is reused for every capture.
        String recentLogPath = FileUtils.getRootDir() + "log/recent_app.log";
        FileUtils.ensureFile(recentLogPath, true);
        try {
            int pid = Process.myPid();
            // logcat -d dumps the buffered log and exits, --pid keeps only this process's lines
            // and -f writes them to the file. waitFor blocks until that finishes, which is why
            // this runs only from the background send task.
            Runtime.getRuntime().exec("logcat -d -n 200 --pid=" + pid + " -f " + recentLogPath).waitFor();
        } catch (Exception e) {
            // A failed capture is only logged; the file's URI is still returned and attached.
            Logger2.logError(FeedbackManager.class.getSimpleName(), e);
        }
        File recentLogFile = new File(recentLogPath);
        return toUri(recentLogFile);
    }
    
    // 验证反馈信息
    private boolean validate() {
        // Checks stop at the first missing field, so the user sees one toast naming it; categories
        // and otherInfo are optional.
        if (email == null) {
            ToastUtils.showToast(activity, "Error : Feedback email is null");
            return false;
        }
        if (appName == null) {
            ToastUtils.showToast(activity, "Error : App name is null");
            return false;
        }
        if (appVersion == null) {
            ToastUtils.showToast(activity, "Error : App version is null");
            return false;
        }
        if (content == null) {
            ToastUtils.showToast(activity, "Error : Feedback content is null");
            return false;
        }
        if (fileProviderAuthority == null) {
            ToastUtils.showToast(activity, "Error : FileProviderAuthority content is null");
            return false;
        }
        // Up to six images pass; a seventh makes the send fail.
        if (images.size() > 6) {
            ToastUtils.showToast(activity, "Error : Feedback images is too many");
            return false;
        }
        return true;
    }
    
    // 构建邮件正文
    private String buildBody() {
        StringBuilder sb = new StringBuilder();
        int[] screenSize = ScreenUtils.getScreenSize(activity, true, false);
        int smallestScreenWidthDp = activity.getResources().getConfiguration().smallestScreenWidthDp;
        long memory = FileUtils.getAvailableMemory(activity);
        long totalMemory = FileUtils.getTotalMemory(activity);
        // Layout: the user's text, four line breaks, then a system info line in parentheses with
        // comma-separated entries for version, model, Android release, screen size with smallest
        // width in dp, available/total memory and the three-letter language code.
        sb.append(content);
        sb.append("\n\n\n\n");
        sb.append("System info(");
        sb.append("version ");
        sb.append(appVersion);
        sb.append(", ");
        sb.append("model ");
        sb.append(Build.MODEL);
        sb.append(", ");
        sb.append("android v");
        sb.append(Build.VERSION.RELEASE);
        sb.append(", ");
        sb.append("screen ");
        sb.append(screenSize[0]);
        sb.append("x");
        sb.append(screenSize[1]);
        sb.append("_sw");
        sb.append(smallestScreenWidthDp);
        sb.append("dp");
        sb.append(", ");
        sb.append("memory ");
        sb.append(FileSizeFormatter.formatSize(activity, memory));
        sb.append("/");
        sb.append(FileSizeFormatter.formatSize(activity, totalMemory));
        sb.append(", ");
        sb.append("language ");
        sb.append(Locale.getDefault().getISO3Language());
        if (otherInfo != null) {
            sb.append(", ");
            sb.append("other ");
            sb.append(otherInfo);
        }
        sb.append(")");
        if (!categories.isEmpty()) {
            sb.append("\n\n");
            sb.append("Category : ");
            for (String category : categories) {
                sb.append(category);
                sb.append(",");
            }
            // Removes the comma left after the last category, so Bug and UI give "Category :
            // Bug,UI".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    
    // 收集附件
    private ArrayList<Uri> collectAttachments() {
        // Copies the images so that adding the log URI does not grow the caller-visible images
        // list, which would count against the six-image limit on the next send.
        ArrayList<Uri> uris = new ArrayList<>(images);
        Uri logUri = captureLogUri();
        if (logUri != null) {
            uris.add(logUri);
        }
        return uris;
    }
    
    // 转换为URI
    private Uri toUri(File file) {
        // On platforms where this check passes, the file gets a content URI through the configured
        // authority; otherwise it gets a plain file URI. handlePickResult also calls this, so the
        // authority must be set before images are picked on those platforms.
        if (SdkVersions.supportsFileProvider()) {
            return FileProvider.getUriForFile(activity, fileProviderAuthority, file);
        } else {
            return Uri.fromFile(file);
        }
    }
    
    // 获取图片列表
    public List<Uri> getImages() {
        // Returns the live list, so the caller's additions and removals are exactly what gets
        // validated and attached.
        return images;
    }
    
    // 获取分类列表
    public List<String> getCategories() {
        return categories;
    }
    
    // 处理选择结果
    public boolean handlePickResult(int requestCode, int resultCode, Intent data, ResultCallbacks.ResultCallback<Uri> resultCallback) {
        // Claims every result with code 12309, including cancelled ones, so the caller can stop
        // checking; only RESULT_OK leads to parsing.
        if (requestCode == 12309) {
            if (resultCode == Activity.RESULT_OK) {
                ThreadPools.getIoExecutor().execute(() -> {
                    // Parsing runs on the IO executor; if it fails, no callback is made, and on
                    // success the URI is posted back to the main thread. The URI is not added to
                    // images here; the callback's owner decides that.
                    ImagePicker.PickResult pickResult = ImagePicker.parseResult(activity, data, null);
                    if (pickResult.isSuccess()) {
                        Uri destUri = toUri(new File(pickResult.getPath()));
                        MainThreadHandler.getInstance().post(() -> resultCallback.onResult(destUri));
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    // 是否发送结果
    public boolean isSendResult(int requestCode, int resultCode, Intent data) {
        // Returns true for any result code and ignores the data.
        return requestCode == 12310/*EMAIL_PICKER_REQUEST_CODE*/;
    }

    // 选择图片
    public void pickImages() {
        boolean pickSuccess = false;
        // 使用SDK内置选择器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309/*IMAGE_PICKER_REQUEST_CODE*/);
                pickSuccess = true;
            } catch (Exception e) {
                Logger2.logError(FeedbackManager.class.getSimpleName(), e);
            }
        }

        if (!pickSuccess) {
            try {
                // Fallbacks are the generic openable content picker and then ACTION_PICK; all
                // three use 12309, so handlePickResult treats them alike.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309/*IMAGE_PICKER_REQUEST_CODE*/);
                pickSuccess = true;
            } catch (Exception e) {
                Logger2.logError(FeedbackManager.class.getSimpleName(), e);
            }
        }

        if (!pickSuccess) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309/*IMAGE_PICKER_REQUEST_CODE*/);
                pickSuccess = true;
            } catch (Exception e) {
                Logger2.logError(FeedbackManager.class.getSimpleName(), e);
            }
        }

        // The failure toast appears only when none of the three intents could be started.
        if (!pickSuccess) {
            ToastUtils.showToastRes(activity, R.string.failed);
        }
    }
    
    // 发送反馈
    public void sendFeedback() {
        // An in-flight send or a throttled click returns without any toast.
        if (sending || !ClickThrottle.allow()) {
            return;
        }
        if (!validate()) {
            return;
        }
        sending = true;
        ThreadPools.getIoExecutor().execute(() -> {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // Marks the payload as an email message, so the chooser offers email apps.
            intent.setType("message/rfc822");
            // 收件人邮箱
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
            // 邮件内容
            intent.putExtra(Intent.EXTRA_TEXT, buildBody());
            // 优先使用 Gmail 而不是默认应用
            if (ActivityUtils.isPackageInstalled(activity, "com.google.android.gm")) {
                // Restricting the intent to that package means the chooser offers only Gmail when
                // it is installed.
                intent.setPackage("com.google.android.gm");
            }
            // Runs logcat here, on the background thread, so the blocking capture stays off the
            // main thread.
            ArrayList<Uri> attachments = collectAttachments();
            if (!attachments.isEmpty()) {
                // 邮件附件
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            }
            // Lets the receiving app read the content URIs in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            MainThreadHandler.getInstance().post(() -> {
                // The flag is reset just before launching, so a send can be retried after
                // returning from the chooser.
                sending = false;
                Intent chooserIntent = Intent.createChooser(intent, "Send Email");
                activity.startActivityForResult(chooserIntent, 12310/*EMAIL_PICKER_REQUEST_CODE*/);
            });
        });
    }
    
    // 设置应用名称
    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }
    
    // 设置应用版本
    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }
    
    // 设置反馈内容
    public FeedbackManager setContent(String content) {
        this.content = content;
        return this;
    }
    
    // 设置收件人邮箱
    public FeedbackManager setEmail(String email) {
        this.email = email;
        return this;
    }
    
    // 设置文件提供者授权
    public FeedbackManager setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }
}
