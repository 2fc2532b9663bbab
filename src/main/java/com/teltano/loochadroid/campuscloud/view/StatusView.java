/*
 * Extends TipView with one call that shows an integer status code.
 */
package com.teltano.loochadroid.campuscloud.view;

public interface StatusView extends TipView{
    void showStatusCode(int statusCode);
}
