/*
 * Defines integer codes 0 to 13, one per image filter effect, and a factory that turns a requested
 * code into an IImageFilter.
 */
package com.teltano.loochadroid.photoedit.filter;

public interface IFilterFactory {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SATURATION_MODIFY = 1;// 饱和度

    public static final int TYPE_YCBCR_WARM = 2;//暖色调
    public static final int TYPE_YCBCR_GOTHIC = 3;//哥特

    public static final int TYPE_INVERT = 4;//负片
    public static final int TYPE_EDGE = 5;//铅笔勾线

    public static final int TYPE_NOISE = 6;//噪点
    public static final int TYPE_FEATHER = 7;//羽化
    public static final int TYPE_HSL_MODIFY = 8;// hsl调节
    public static final int TYPE_ZOOM_BLUR = 9;// 径向模糊
    public static final int TYPE_SOFT_GLOW = 10;// 柔化发光
    public static final int TYPE_BLIND = 11;// 百叶窗
    public static final int TYPE_RIPPLE = 12;//波纹
    public static final int TYPE_SHARP = 13;// 锐化

    /**
     * Takes one of the TYPE_ codes above and returns the filter built for that effect.
     */
    IImageFilter getImageFilterImpl(int filterRequestType);
}
