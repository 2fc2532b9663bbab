/*
 * JSON list of Commodity items. getList returns a fresh ArrayList copy, which is empty when
 * commodityList is null.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Commoditys extends CollectionBase<Commodity>{
	
	public List<Commodity> commodityList;

	@Override
	public ArrayList<Commodity> getList() {
		ArrayList<Commodity> list = new ArrayList<Commodity>();
		if(commodityList != null)
			list.addAll(commodityList);
		return list;
	}
	
}
