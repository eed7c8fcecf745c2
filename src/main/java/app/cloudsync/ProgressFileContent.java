/*
 * Supplies upload content by streaming a local file and reporting progress to a BackupCallback
 * while the HTTP client reads it. Each read maps the bytes read so far onto the span from
 * baseProgress up to 99. Each read also checks for cancellation and throws BackupRuntimeError to
 * abort the transfer.
 */
package app.cloudsync;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.util.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.backup2.BackupRuntimeError;
import app.backup3.BackupCallback;

public class ProgressFileContent extends AbstractInputStreamContent {
    private final File file;
    private BackupCallback listener;
    private int baseProgress;
    private long totalLength;
    private long bytesRead;
    private int progressRange;

    public ProgressFileContent(String type, File file, BackupCallback listener, int baseProgress) {
        super(type);
        this.file = Preconditions.checkNotNull(file);
        this.listener = listener;
        this.baseProgress = baseProgress;
        // Width of the progress span; a base of 99 or more gives 0, so progress stays at the base.
        // Example: base 20 gives 79, and 500 of 1000 bytes read reports (int)(20 + 79 * 0.5) = 59.
        this.progressRange = Math.max(0, 99 - baseProgress);
        this.totalLength = file.length();
    }

    @Override
    public ProgressFileContent setCloseInputStream(boolean closeInputStream) {
        return (ProgressFileContent) super.setCloseInputStream(closeInputStream);
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        // Resets the counter so that a retried upload, which retrySupported allows, starts again
        // from the base.
        bytesRead = 0;
        return new FileInputStream(this.file) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int count = super.read(buffer, offset, length);
                if (count > 0) {
                    ProgressFileContent.this.bytesRead += count;
                }
                // Progress is still reported at end of stream, when count is -1 and nothing is
                // added.
                int progress = baseProgress;
                if (progressRange > 0 && totalLength > 0) {
                    float value = bytesRead * 1.f / totalLength;
                    progress = (int) (baseProgress + progressRange * value);
                }
                if (listener != null) {
                    if (listener.isCancelled()) {
                        throw new BackupRuntimeError();
                    }
                    listener.onProgress(progress);
                }
                return count;
            }
        };
    }

    @Override
    public long getLength() {
        return this.file.length();
    }

    @Override
    public ProgressFileContent setType(String type) {
        return (ProgressFileContent) super.setType(type);
    }

    @Override
    public boolean retrySupported() {
        return true;
    }

}
