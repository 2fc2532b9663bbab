/*
 * Describes a letter-paper style identified by stationeryId, with text color and font size held as
 * strings, and parses its JSON form into a new instance.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 信纸.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Stationery extends BaseContent implements ServerEntity<String>, Serializable {
	public static final long serialVersionUID = 8050307434242984278L;
	
	public String stationeryId;// 系统中保证唯一.
	
	public String name;// 保证唯一.
	
	public Stationery(){}
	
	public Stationery(String name){
		this.name = name;
	}
	
	public String textColor; // 文本框字体颜色.
	
	public String fontSize; // 文本框字体大小.

	@Override
	public String getDisabled() {
		// Always null, so no stationery reports a disabled state.
		return null;
	}

	@Override
	public String getId() {
		// The entity id is stationeryId, not name.
		return stationeryId;
	}

	@Override
	public Stationery parseObjectData(String result) {
		Stationery stationery = null;
        try {
        	// Returns a new object rather than filling this one; any exception is printed and null
        	// is returned.
        	stationery = JsonSerializer.fromJsonSafe(result,Stationery.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stationery;
	}
}
