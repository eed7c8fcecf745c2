/*
 * Wraps an output stream and XORs each byte with 0xF0 before passing it on, the inverse of
 * DecodingInputStream; flush and close go straight to the wrapped stream.
 */
package app.backup3;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 写入前把每个字节按位异或 0xF0 进行编码；数组写入会直接修改传入的数组。
 */
public class EncodingOutputStream extends OutputStream {

    private OutputStream ous;

    /**
     * Constructor
     */
    public EncodingOutputStream(OutputStream ous) {
        this.ous = ous;
    }

    @Override
    public void close() throws IOException {
        ous.close();
    }

    @Override
    public void flush() throws IOException {
        ous.flush();
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low eight bits of the result matter, since those are what the wrapped stream
        // writes.
        int value = (byte) b ^ 0xF0;
        ous.write(value);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            buffer[i] ^= 0xF0;
        }
        ous.write(buffer, offset, length);
    }
}
