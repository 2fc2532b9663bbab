package com.teltano.loochadroid.http.param;

/**
 * マルチパートのフィールドを表すインターフェース
 *
 */
public interface FormField {
	/**
	 * 名前を返す。
	 * @return 名前
	 */
	public String getName();

	/**
	 * 名前を設定する。
	 * @param name 名前
	 */
	public void setName(String name);

	/**
	 * 本体を返す。
	 * @return 本体
	 */
	public Object getBody();
	
	/**
	 * The argument's meaning depends on the implementation: a file path, JSON text or plain text.
	 */
	public void setBody(String path);
}
