/*
 * Looks up drawable resource ids by reflecting over the fields of R.drawable whose names start
 * with the given name, and caches one result per name in a shared static map. For a name such as
 * "star", the field named exactly "star" fills resId, one containing "star_bg" fills
 * backgroundResId, and one containing "star_cell" fills cellResId and cellIndex. The search stops
 * after three matches. When a cell drawable was found, its bitmap height is stored with a floor of
 * 80.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.graphics.drawable.BitmapDrawable;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Drawable resource ids found by name prefix in R.drawable.
 */
public class DrawableSet {
    public int resId;
    public int backgroundResId;
    public int cellResId;
    public int cellIndex;
    public int cellHeight;
    public String name;

    public DrawableSet() {
        super();
    }

    /**
     * Filled by get; entries are never removed.
     */
    public static Map<String, DrawableSet> cache = new HashMap<String, DrawableSet>();

    public static DrawableSet get(String name) {
        if (StringUtils.isBlank(name)) {
            throw new NullPointerException("name cannot be null or blank!");
        }
        DrawableSet result = null;
        // A name already in the cache returns the same instance without any further reflection.
        if (!cache.containsKey(name)) {
            result = new DrawableSet();
            result.name = name;
            int count = 0;
            for (Field field : R.drawable.class.getDeclaredFields()) {
                // Field order from getDeclaredFields decides which field wins when several match
                // the same pattern.
                if (count >= 3) {
                    break;
                }
                String key = field.getName();
                try {
                    // Fields that start with the name but match none of the three patterns, such
                    // as "starfish", are not counted.
                    if (key.contains(name) && key.startsWith(name)) {
                        if (key.contains(name + "_bg")) {
                            result.backgroundResId = field.getInt(null);
                            count++;
                        } else if (key.contains(name + "_cell")) {
                            result.cellResId = field.getInt(null);
                            // The digits after the last underscore become the index: "star_cell_2"
                            // gives 2. A non-numeric suffix throws, so get returns null and caches
                            // nothing.
                            result.cellIndex = Integer.parseInt(key
                                    .substring(key.lastIndexOf('_') + 1));
                            count++;
                        } else if (key.equals(name)) {
                            result.resId = field.getInt(null);
                            count++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // The object is cached before cellHeight is set; because it is the same instance, the
            // cached entry still receives the height.
            cache.put(name, result);
            if (result.cellResId > 0) {
                result.cellHeight = ((BitmapDrawable) BaseApplication
                        .getInstance().getResources().getDrawable(result.cellResId))
                        .getBitmap().getHeight();
                result.cellHeight = Math.max(result.cellHeight, 80);
            }
        } else {
            result = cache.get(name);
        }

        return result;
    }
}
