/*
 * Reads an input stream to its end into a byte array, and closes the stream in every case, even
 * when a read throws.
 */
package com.lanmedex.bubble.bluehole.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流操作
 */
public class StreamUtil {

    /**
     * 读出输入流的全部字节, 读完后关闭输入流
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 only at end of stream; a short read writes just len bytes from the
            // buffer.
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        return outStream.toByteArray();
    }
}
