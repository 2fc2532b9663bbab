/*
 * Declares a LoadableView for Relation lists, with calls to show, append and clear them and to
 * show an error message String.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.Relation;
import com.teltano.mvp.view.LoadableView;

import java.util.List;

public interface RelationView extends LoadableView {

	void showRelations(List<Relation> relations);
    void appendRelations(List<Relation> relations);

    void showRelationError(String errorMsg);

    void clearRelations();
}
