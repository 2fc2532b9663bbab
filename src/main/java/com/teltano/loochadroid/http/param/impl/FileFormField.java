/*
 * Multipart field for a file upload: setBody takes a file path and wraps that file in a
 * ProgressFileBody, which getBody and getFileBody then return for the request.
 */
package com.teltano.loochadroid.http.param.impl;

import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * マルチパートのファイルを表す構造体
 *
 */
public class FileFormField implements FormField {
	/**
	 * 名前
	 */
	private String name;
	/**
	 * バイナリ
	 */
	private ContentBody fileBody;

	/**
	 * 本体を返す。
	 */
	public Object getBody() {
		return getFileBody();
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
	 * バイナリを返す。
	 * @return バイナリ
	 */
	public ContentBody getFileBody() {
		return fileBody;
	}

	@Override
	public void setBody(String path) {
		// A blank path leaves the current body unchanged, which is null if none was set.
		if(!StringUtils.isBlank(path))
			setFile(new File(path));
	}

	private void setFile(File file){
		fileBody=new ProgressFileBody(file, "application/x-www-form-urlencoded");
	}

}
