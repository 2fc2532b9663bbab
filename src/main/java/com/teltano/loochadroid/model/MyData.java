/*
 * Java-serializable bean holding three strings, faceStr, data and camCardStr, each with a plain
 * getter and setter that do no checking; all start null.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class MyData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String faceStr;
	private String data;
	private String camCardStr;
	public String getFaceStr() {
		return faceStr;
	}
	public void setFaceStr(String faceStr) {
		this.faceStr = faceStr;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getCamCardStr() {
		return camCardStr;
	}
	public void setCamCardStr(String camCardStr) {
		this.camCardStr = camCardStr;
	}
	

	
}
