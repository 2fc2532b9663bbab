/*
 * Declares a Cursor-typed GenericView that can also show a list of names and a list of Group
 * objects. showGroups takes a clear flag alongside the list.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.model.server.Group;
import com.teltano.mvp.view.GenericView;

import java.util.List;

public interface GroupCursorView extends GenericView<Cursor>{

	public void showNames(List<String> list);

	public void showGroups(List<Group> groups, boolean clear);
}
