/*
 * Loads /system/build.prop into a Properties map on the first getInstance() call and answers every
 * later lookup from that map. Because getInstance is synchronized, the file is read at most once.
 */
package com.teltano.loochadroid.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build properties (/system/build.prop), read once.
 */
public class BuildProp {

    private static BuildProp instance;
    private final Properties properties = new Properties();

    private BuildProp() throws IOException {
        InputStream in = new FileInputStream(new File("/system", "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * If the read throws, instance stays null and the IOException reaches the caller, so the next
     * call tries again.
     */
    public static synchronized BuildProp getInstance() throws IOException {
        if (instance == null) {
            instance = new BuildProp();
        }
        return instance;
    }

    /**
     * Returns defaultValue for any name missing from the file.
     */
    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }
}
