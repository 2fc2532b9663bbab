/*
 * Holds a server list of WifiOnline entries, read from JSON with unknown keys skipped, and returns
 * that same list from getList.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiOnlines extends CollectionBase<WifiOnline> {
	public List<WifiOnline> onlines;

	@Override
	public List<WifiOnline> getList() {
		return onlines;
	}
}
