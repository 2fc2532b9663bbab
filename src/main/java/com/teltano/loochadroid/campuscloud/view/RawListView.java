/*
 * Fixes GenericView's data type to a raw List, so element types go unchecked.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface RawListView extends GenericView<List> {

}
