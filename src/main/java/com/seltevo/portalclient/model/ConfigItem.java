/*
 * Mutable holder for one configuration entry: a key, its value and a scope, each read and written
 * through plain getters and setters.
 */
package com.seltevo.portalclient.model;

public class ConfigItem {

	private String key;

	private String value;

	private String scope;

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getScope() {
		return this.scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

}
