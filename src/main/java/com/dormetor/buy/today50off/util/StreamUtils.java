/*
 * Drains an input stream into a byte array.
 */
package com.dormetor.buy.today50off.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * 从输入流中获取字节数组，读完后关闭输入流
     */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        // Copies in 1 KB chunks into memory. The finally block closes the stream even if a read
        // throws, and that IOException still reaches the caller.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return bos.toByteArray();
    }
}
