package com.teltano.loochadroid.http.param;

import org.apache.http.HttpEntity;

/**
 * ステータスコードとコンテンツを抽象化したクラス
 *
 */
public class StatusEntityPair {
	/**
	 * ステータスコード
	 */
	private final int code;
	/**
	 * コンテンツ
	 */
	private final HttpEntity entity;

	/**
	 *
	 * @param code ステータスコード
	 * @param entity コンテンツ
	 */
	public StatusEntityPair(final int code, final HttpEntity entity){
		// Both values are final; the entity is stored as given and may be null.
		this.code=code;
		this.entity=entity;
	}

	/**
	 * ステータスコードを返す。
	 * @return ステータスコード
	 */
	public int getCode() {
		return code;
	}

	/**
	 * コンテンツを返す。
	 * @return コンテンツ
	 */
	public HttpEntity getEntity() {
		return entity;
	}
}
