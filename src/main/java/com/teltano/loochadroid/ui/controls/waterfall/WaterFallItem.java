/*
 * Plain holder for an image item: a key, its width and height, and x and y offsets that the
 * three-argument constructor leaves at zero.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

/**
 * 瀑布流Item(图片)
 */
public class WaterFallItem {
    public String key;
    public int width;
    public int height;
    public int offsetY;
    public int offsetX;

    public WaterFallItem() {
        super();
    }

    public WaterFallItem(String key, int width, int height) {
        super();
        this.key = key;
        this.width = width;
        this.height = height;
    }

}
