/*
 * Big-endian conversions between int or long values and 4- or 8-byte arrays. The from-bytes
 * methods read only the first 4 or 8 entries.
 */
package app.common;

public class ByteUtils {

    /**
     * 四字节转int
     */
    public static int bytesToInt(byte[] bytes) {
        // 由高位到低位
        return (bytes[0] & 0xff) << 24
                | (bytes[1] & 0xff) << 16
                | (bytes[2] & 0xff) << 8
                | bytes[3] & 0xff;
    }

    /**
     * 八字节转long
     */
    public static long bytesToLong(byte[] bytes) {
        // The & 0xff stops sign extension; without it a byte 0xFF would OR in -1 and fill every
        // higher bit.
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result <<= 8;
            result |= (bytes[i] & 0xff);
        }
        return result;
    }

    /**
     * 整型值转4字节数组
     */
    public static byte[] intToBytes(int n) {
        // Example: intToBytes(0x01020304) gives {1, 2, 3, 4}, and bytesToInt turns that array back
        // into the same value.
        byte[] buf = new byte[4];
        buf[0] = (byte) ((n >> 24) & 0xff);  // 由高位到低位
        buf[1] = (byte) ((n >> 16) & 0xff);  //由高位到低位
        buf[2] = (byte) ((n >> 8) & 0xff);   //由高位到低位
        buf[3] = (byte) (n & 0xff);          //由高位到低位
        return buf;
    }

    /**
     * 长整型值转8字节数组
     */
    public static byte[] longToBytes(long value) {
        byte[] buf = new byte[8];
        for (int i = 0; i < buf.length; i++) {
            // offset runs from 56 for buf[0] down to 0 for buf[7], which puts the most significant
            // byte first.
            int offset = (buf.length - 1 - i) * 8;  // 因为byte为8位
            buf[i] = (byte) ((value >> offset) & 0xff);
        }
        return buf;
    }
}
