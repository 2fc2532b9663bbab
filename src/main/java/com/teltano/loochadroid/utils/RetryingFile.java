/*
 * Retries File.createNewFile once after creating the missing parent folders. A second IOException
 * reaches the caller, and an existing file returns false with no retry.
 */
package com.teltano.loochadroid.utils;

import java.io.File;
import java.io.IOException;

/**
 * A file whose creation is tried a second time, after its folders are made, when the first try
 * fails.
 */
public class RetryingFile extends File {

    public RetryingFile(String path) {
        super(path);
    }

    @Override
    public boolean createNewFile() throws IOException {
        try {
            return super.createNewFile();
        } catch (IOException e) {
            File dir = getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            return super.createNewFile();
        }
    }
}
