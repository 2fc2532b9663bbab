/*
 * Keeps one class loader per jar name. getLoader picks a DexClassLoader over libs/<jarName> when
 * that file exists, else the app's own loader, and loadClass2 creates the named class through it.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;

import com.teltano.loochadroid.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Loads the app's plug-in jars (the protobuf, library, artwork and filter jars) and creates their
 * classes by name. A jar stands in the app's "libs" directory once downloaded; a plug-in class
 * that ships inside the app itself is created from the app's own class loader.
 */
public class DexLoader {

    private static DexLoader instance;
    private final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

    public static synchronized DexLoader getInstance() {
        if (instance == null) {
            instance = new DexLoader();
        }
        return instance;
    }

    private synchronized ClassLoader getLoader(String jarName) {
        ClassLoader loader = loaders.get(jarName);
        // The choice is cached on first use, fallback included. A jar that reaches libs after its
        // name was first looked up is not used until the process restarts.
        if (loader == null) {
            Context context = BaseApplication.getInstance();
            // Without an application context, the jar can't be located, so the app's own loader is
            // used.
            File jar = context == null ? null : new File(context.getDir("libs", Context.MODE_PRIVATE), jarName);
            if (jar != null && jar.exists()) {
                // Optimized dex files go to the private dexopt directory. The app's loader is the
                // parent, so classes it already has are resolved from it before the jar.
                loader = new DexClassLoader(jar.getAbsolutePath(),
                        context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath(), null,
                        DexLoader.class.getClassLoader());
            } else {
                loader = DexLoader.class.getClassLoader();
            }
            loaders.put(jarName, loader);
        }
        return loader;
    }

    /**
     * A new instance of the named class of the given jar.
     */
    public Object loadClass2(String jarName, String className) throws Exception {
        // newInstance needs an accessible no-argument constructor. Any failure to load or
        // construct reaches the caller as an exception.
        return getLoader(jarName).loadClass(className).newInstance();
    }
}
