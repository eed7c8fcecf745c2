package app.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.executor.ThreadPools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageSaver {
    public static class SaveRequest {

        private String fileName;
        private String folder;
        private String mimeType;

        public SaveRequest() {
            mimeType = "image/*";
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }
    }

    /**
     * writeTo runs on the I/O thread; onSuccess and onError run on the main looper.
     */
    public interface Callback {
        void writeTo(OutputStream outputStream) throws IOException;

        void onSuccess(SaveRequest context, Uri uri);

        void onError(SaveRequest context, Exception e);
    }

    public static ImageSaver getInstance() {
        if (instance == null) {
            synchronized (ImageSaver.class) {
                if (instance == null) {
                    instance = new ImageSaver();
                }
            }
        }
        return instance;
    }

    private final Handler handler;
    /**
     * Only saveIfIdle uses this flag; save ignores it, so a save can run alongside a saveIfIdle.
     */
    private final AtomicBoolean busy;

    private ImageSaver() {
        handler = new Handler(Looper.getMainLooper());
        busy = new AtomicBoolean(false);
    }

    private static volatile ImageSaver instance;

    private void saveInternal(final Context context, final SaveRequest saveRequest, final Callback callback) {
        final PictureWriter pictureWriter = new PictureWriter();
        try {
            final OutputStream outputStream = pictureWriter.openOutputStream(
                    context, saveRequest.fileName, saveRequest.folder,
                    saveRequest.mimeType);
            callback.writeTo(outputStream);
            pictureWriter.updateSize(context);
            handler.post(() -> callback.onSuccess(saveRequest, pictureWriter.getUri()));
        } catch (Exception e) {
            pictureWriter.delete(context);
            handler.post(() -> callback.onError(saveRequest, e));
        }
    }


    public void save(final Context context, final SaveRequest saveRequest, final Callback callback) {
        // Captures the application context rather than the caller's, so the background task holds
        // no Activity.
        ThreadPools.getIoExecutor().execute(() -> saveInternal(context.getApplicationContext(), saveRequest, callback));
    }

    public void saveIfIdle(final Context context, final SaveRequest saveRequest, final Callback callback) {
        // getAndSet claims the flag atomically. If it was already true, the request is dropped and
        // no callback fires. The flag is cleared once saveInternal returns.
        if (!busy.getAndSet(true)) {
            ThreadPools.getIoExecutor().execute(() -> {
                saveInternal(context.getApplicationContext(), saveRequest, callback);
                busy.set(false);
            });
        }
    }
}
