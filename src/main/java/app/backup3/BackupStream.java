/*
 * Frames a backup as a four-byte format version followed by subclass-written data, with every byte
 * passed through the XOR encoding streams in both directions. Writing goes backupToFile, then
 * writeTo, then writeData. Restoring goes restoreFrom, then readData, then applyData, and then a
 * default sync is started. Subclasses call reportProgress during their work, and each call is also
 * a cancellation point that aborts the run by throwing.
 */
package app.backup3;

import util.FileUtils;
import app.common.IoUtils;
import app.util.Logger2;

import app.backup2.BackupException;
import app.backup2.BackupRuntimeError;
import app.cloudsync.SyncManager;
import app.common.ByteUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 备份策略的统一抽象，定义备份/恢复流程与格式解析约束。
 *
 */
public abstract class BackupStream<Data, OldData> implements BackupStreamUtils.CancelSignal {
    /**
     * Must be non-null: isCancelled and reportProgress call it without a check.
     */
    protected BackupCallback callback;

    /**
     * 创建备份策略实例。
     *
     */
    public BackupStream(BackupCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * 将当前备份数据写入到指定文件路径。
     *
     * @param filePath 输出文件的完整路径。
     */
    public final void backupToFile(String filePath) throws IOException {
        FileOutputStream fos = null;
        try {
            FileUtils.prepareFile(filePath, true);
            fos = new FileOutputStream(filePath);
            // writeTo only flushes, so the file stream is closed here in finally, also when
            // writing throws.
            writeTo(fos);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * 判断当前任务是否已经被用户或外部流程取消。
     *
     * @return true 表示应当停止后续执行；false 表示任务仍可继续。
     */
    @Override
    public boolean isCancelled() {
        return callback.isCancelled();
    }

    /**
     * 把版本号和备份数据经编码后写入输出流。
     *
     */
    public final void writeTo(OutputStream stream) throws IOException {
        OutputStream encodedStream = new EncodingOutputStream(stream);
        encodedStream.write(ByteUtils.intToBytes(getVersion()));
        writeData(encodedStream);
        encodedStream.flush();
    }

    /**
     * 从指定输入流中解码并读取备份数据，再应用到本地。
     *
     */
    public final void restoreFrom(InputStream stream) throws IOException, BackupException {
        InputStream encodedStream = new DecodingInputStream(stream);
        byte[] buf = new byte[4];
        // A stream shorter than four bytes cannot hold a version.
        if (encodedStream.read(buf) < 4) {
            throw new IOException("read size failed");
        }
        int version = ByteUtils.bytesToInt(buf);
        Logger2.log("myout", "restoreFromStream.version = " + version);
        if (version <= 0) {
            throw new IllegalStateException("Invalid format.");
        }
        // Versions newer than this handler's own are refused; older ones are passed to readData,
        // which is responsible for converting them.
        if (version > getVersion()) {
            throw new BackupException("Unsupported version.");
        }
        Data data = readData(encodedStream, version);
        applyData(data);
        // Sync starts only after applyData returns; an exception from reading or applying skips
        // it.
        SyncManager.startSyncDefault();
    }

    protected void reportProgress(int progress) {
        // Cancellation surfaces as an unchecked BackupRuntimeError that unwinds through readData,
        // writeData or applyData to whoever started the stream.
        if (callback.isCancelled()) {
            throw new BackupRuntimeError();
        }
        callback.onProgress(progress);
    }

    /**
     * 返回当前备份格式的版本号。
     *
     * @return 返回备份格式版本号。
     */
    public abstract int getVersion();

    /**
     * 将读取到的备份数据应用到当前应用内容中。
     *
     * @param data 已解析完成的备份数据结构。
     */
    protected abstract void applyData(Data data);

    /**
     * 根据目标版本读取输入流中的备份数据并构造成内部对象。
     *
     */
    public abstract Data readData(InputStream stream, int version) throws IOException;

    /**
     * 把备份数据写入输出流。
     *
     * @param stream 备份流程使用的输出流。
     */
    protected abstract void writeData(OutputStream stream) throws IOException;
}
