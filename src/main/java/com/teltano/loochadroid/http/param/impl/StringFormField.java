package com.teltano.loochadroid.http.param.impl;

import com.teltano.loochadroid.http.param.FormField;

/**
 * マルチパートのテキストを表す構造体
 *
 */
public class StringFormField implements FormField {
	/**
	 * 名前
	 */
	private String name;
	/**
	 * テキスト
	 */
	private String text;

	/**
	 * 本体を返す。
	 */
	public Object getBody() {
		return getText();
	}

	/**
	 * 名前を返す。
	 * @return 名前
	 */
	public String getName() {
		return name;
	}

	/**
	 * 名前を設定する。
	 * @param name 名前
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * テキストを返す。
	 * @return テキスト
	 */
	public String getText() {
		return text;
	}

	@Override
	public void setBody(String bodyString) {
		// Stored as given; null is accepted and returned by getBody.
		this.text = bodyString;
	}
	
}
