/*
 * Multipart text field whose setBody wraps the given string as a StringBody typed
 * application/json, which getBody and getJsonBody return.
 */
package com.teltano.loochadroid.http.param.impl;

import com.teltano.loochadroid.http.param.FormField;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * マルチパートのテキストを表す構造体
 *
 */
public class JsonFormField implements FormField {
	/**
	 * 名前
	 */
	private String name;
	/**
	 * テキスト
	 */
	private ContentBody body;

	/**
	 * 本体を返す。
	 */
	public Object getBody() {
		return getJsonBody();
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
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * テキストを返す。
	 * @return テキスト
	 */
	public ContentBody getJsonBody() {
		return body;
	}

	@Override
	public void setBody(String bodyString) {
		// Each call replaces the previous body, and the explicit UTF-8 charset encodes non-ASCII
		// text the same way whatever the platform default is.
		body = StringBody.create(bodyString,"application/json", Charset.forName("UTF-8"));
	}
}
