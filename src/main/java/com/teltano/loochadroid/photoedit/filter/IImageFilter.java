/*
 * Contract for filters that turn one Image into another, with a shared pi constant.
 */
package com.teltano.loochadroid.photoedit.filter;

public interface IImageFilter {
    static final double LIB_PI = 3.141592653589793;
    Image process(Image image);
}
