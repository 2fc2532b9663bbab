/*
 * Describes a test card with title, cover, logo, two links and an int width and height. It is
 * parsed from JSON, ignoring unknown properties.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestContent extends BaseContent implements Serializable{
	private static final long serialVersionUID = -7065682549160781953L;
	public String title;  //具体的题目
	public String cover; // 试卷的封面
	public String logo; // 公众号
	public String url;
	public String short_url;
	public int width;
	public int height;

	@JsonIgnore
	public String testId;  //试卷的id
	
	public TestContent() {
		// Nothing to do
	}

	/**
	 * Builds a new TestContent from the JSON text. Any exception is printed and null is returned.
	 */
	@Override
	public BaseContent parseObjectData(String json) {
		TestContent dynamicLevel = null;
		try {
			dynamicLevel = JsonSerializer.fromJsonSafe(json, TestContent.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dynamicLevel;
	}
	
}
