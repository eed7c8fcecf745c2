/*
 * Wraps an input stream and XORs every byte it returns with 0xF0, undoing EncodingOutputStream
 * because the same XOR applied twice restores a byte: 0x41 becomes 0xB1, and 0xB1 becomes 0x41
 * again.
 */
package app.backup3;

import java.io.IOException;
import java.io.InputStream;

/**
 * 对数组读取的字节按位异或 0xF0 进行解码。
 */
public class DecodingInputStream extends InputStream {

    private InputStream ins;

    /**
     * Constructor
     */
    public DecodingInputStream(InputStream ins) {
        this.ins = ins;
    }

    @Override
    public void close() throws IOException {
        if (ins != null) ins.close();
    }

    @Override
    public int read() throws IOException {
        int b = ins.read();
        // The end-of-stream value -1 passes through untouched, so callers still see end of data.
        return b == -1 ? b : (b ^ 0xF0);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = ins.read(buffer, 0, buffer.length);
        for (int i = 0; i < buffer.length; i += 1) {
            buffer[i] ^= 0xF0;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = ins.read(buffer, offset, length);
        for (int i = offset; i < offset + length; i += 1) {
            buffer[i] ^= 0xF0;
        }
        return result;
    }
}
