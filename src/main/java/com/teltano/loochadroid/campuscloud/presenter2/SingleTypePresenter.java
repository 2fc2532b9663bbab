/*
 * Fixes the photo type used by TypedPhotoPresenter to 1.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

public class SingleTypePresenter extends TypedPhotoPresenter {
    @Override
    protected int getPhotoType() {
        return 1;
    }
}
