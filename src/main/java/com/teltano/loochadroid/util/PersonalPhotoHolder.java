/*
 * Holds one static, initially null list of cached personal photos shared across callers.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.cachebean.CachePersonalPhoto;

import java.util.ArrayList;

public class PersonalPhotoHolder {
    public static ArrayList<CachePersonalPhoto> photos;
}
