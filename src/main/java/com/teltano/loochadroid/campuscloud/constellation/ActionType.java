package com.teltano.loochadroid.campuscloud.constellation;

import com.teltano.loochadroid.model.server.IdList;

import java.util.List;

/**
 * Plain holder. The lists are raw, so whoever fills them decides the element types.
 */
public class ActionType{

    public IdList ids;

	public List actions;

    public List joined;

    public List invited;

    public List pending;

    public boolean selected;
}
