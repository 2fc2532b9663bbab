/*
 * Serializes and parses JSON through a JsonUtilInterface implementation loaded at run time from
 * loochaprotobuf.jar via DexLoader. Every entry point goes through getJsonUtil, which loads the
 * class once and caches it. The string, bytes and range parse methods all funnel into
 * populateJson, and the Safe variants turn any failure into null.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.outerspace.JsonUtilInterface;

public class JsonSerializer {
    private static JsonUtilInterface jsonUtil;
    /**
     * Synchronized so that concurrent first calls load the class only once. If loading fails, the
     * field stays null and the next call tries again.
     */
    private static synchronized JsonUtilInterface getJsonUtil(){
        if(jsonUtil == null){
            try {
                jsonUtil = (JsonUtilInterface) DexLoader.getInstance().loadClass2("loochaprotobuf.jar", "com.teltano.loochadroid.innerspace.JsonUtilImpl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonUtil;
    }
    public static String toJson(Object jsonObject) throws Exception {
        JsonUtilInterface jui = getJsonUtil();
        if(jui != null){
            return jui.toString(jsonObject);
        } else {
            throw new NullPointerException("JsonUtilInterface not initialized");
        }
    }

    public static <T> T fromJsonString(String json, Class<T> clazz)
            throws Exception {
        // getBytes() uses the platform default charset.
        return fromJsonBytes(json.getBytes(), clazz);
    }

    public static <T> T fromJsonBytes(byte[] json, Class<T> clazz) throws Exception {
        return fromJsonRange(json, 0, json.length, clazz);
    }

    public static <T> T fromJsonRange(byte[] json, int offset, int length,
                                      Class<T> clazz) throws Exception {
        // clazz.newInstance() needs an accessible no-argument constructor. The new object is
        // filled by the loaded parser and then cast back to T.
        return clazz.cast(populateJson(json, offset, length,clazz.newInstance()));
    }

    public static Object populateJson(byte[] json, int offset, int length, Object target) throws Exception{
        JsonUtilInterface jui = getJsonUtil();
        if(jui != null){
            return jui.toObject(json, offset, length, target);
        } else {
            throw new NullPointerException("JsonUtilInterface not initialized");
        }
    }

    /**
     * Returns null alike for a failed load, bad JSON or a null message.
     */
    public static <E> E fromJsonSafe(String message, Class<E> clazz) {
        try {
            return fromJsonChecked(message, clazz);
        } catch (Exception e) {
            return null;
        }
    }
    private static <E> E fromJsonChecked(String message, Class<E> clazz)
            throws Exception {
        return fromJsonString(message, clazz);
    }
    public static String toJsonSafe(Object payload) {
        try {
            return toJsonChecked(payload);
        } catch (Exception e) {
            return null;
        }
    }
    private static String toJsonChecked(Object payload) throws Exception {
        return toJson(payload);
    }
}
