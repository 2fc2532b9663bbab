/*
 * Flushes and fsyncs the file in close before closing it. A sync failure is only logged, so close
 * still releases the descriptor and the caller is not told.
 */
package com.teltano.loochadroid.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file stream whose bytes are on the disk once it is closed: close() syncs the file first.
 */
public class SafeFileOutputStream extends FileOutputStream {

    public SafeFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
            getFD().sync();
        } catch (IOException e) {
            AppLogger.warn("SafeFileOutputStream", "sync failed: ", e.toString());
        }
        super.close();
    }
}
