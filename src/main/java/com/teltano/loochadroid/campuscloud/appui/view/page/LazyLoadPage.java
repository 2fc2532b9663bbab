/*
 * Lets a page holder load a page's content on first show and skip it once loaded.
 */
package com.teltano.loochadroid.campuscloud.appui.view.page;

/**
 * A page that loads its content only when first shown, and tells whether it has done so.
 */
public interface LazyLoadPage {
    void loadPage();

    boolean isPageLoaded();
}
