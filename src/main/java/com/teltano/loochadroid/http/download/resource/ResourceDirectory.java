/*
 * Holds the app-private "res" directory path used to resolve downloaded resources and to load
 * native libraries from it; init must run before resolve, and later init calls are ignored.
 */
package com.teltano.loochadroid.http.download.resource;

import android.content.Context;

import com.teltano.loochadroid.utils.AppLogger;

public class ResourceDirectory {
	
	private static String directory;
	private static boolean initialized = false;

	public static synchronized void init(Context context) {
		if (!initialized) {
			directory = context.getDir("res", 0).getAbsolutePath() + "/";
			AppLogger.debug("NetResource", directory);
			initialized = true;
		}
	}

	public static String resolve(String subPath) {
		return directory + subPath;
	}
	
	public static void loadLibrary(String library) {
		// For example, "foo" loads directory + "libfoo.so".
		System.load(resolve("lib" + library + ".so"));
	}

    static String getDirectory() {
        return directory;
    }
}
