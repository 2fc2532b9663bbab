/*
 * Collects the device log into log.zip in the app temp directory. SupportReqFile prepares the file
 * and the zip stream, then writeLogcatToZip fills a single entry with a logcat dump. The two
 * methods share the zOut and file fields, so writeLogcatToZip only works after SupportReqFile has
 * set zOut.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.LoochaSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportReq {
    ZipOutputStream zOut;
    File file;

    /**
     * Returns the zip on success. Returns null when the file can't be opened or when copying the
     * log throws. Any older log.zip is deleted first.
     */
    public File SupportReqFile() {
        file = new File(LoochaSettings.tmpDir, "log.zip");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // The output stream was opened above, so the zip stream has somewhere to write.
        zOut = new ZipOutputStream(fos);
        File nfile = null;
        try {
            writeLogcatToZip();
            nfile = file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nfile;
    }

    private void writeLogcatToZip() throws IOException {
        zOut.putNextEntry(new ZipEntry("log"));
        String[] commandLine = {"logcat", "-d", "-v", "threadtime"};
        Process proc = Runtime.getRuntime().exec(commandLine);
        int count;
        byte[] buffer = new byte[1024];
        while ((count = proc.getInputStream().read(buffer)) != -1) {
            zOut.write(buffer, 0, count);
        }
        zOut.flush();
        zOut.finish();
        zOut.close();
        proc.getInputStream().close();
    }
}
