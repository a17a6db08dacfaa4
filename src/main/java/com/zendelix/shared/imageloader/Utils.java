package com.zendelix.shared.imageloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    private static final int BUFFER_SIZE = 1024;

    /**
     * Copies is into os until the end of is. Neither stream is closed; a read or write error
     * stops the copy.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[BUFFER_SIZE];
            for (;;) {
                int count = is.read(bytes, 0, BUFFER_SIZE);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
