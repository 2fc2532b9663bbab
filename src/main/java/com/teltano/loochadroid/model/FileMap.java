/*
 * Indexes paths by parent directory: put(v) adds each path to a sorted set keyed by the text
 * before its last slash.
 */
package com.teltano.loochadroid.model;

import java.util.TreeMap;
import java.util.TreeSet;

public class FileMap extends TreeMap<String, TreeSet<String>> {

	private static final long serialVersionUID = 4719008361402818402L;

	public void put(String v) {
		int ind = v.lastIndexOf('/');
		// A path with no slash is ignored; "a/b/c" is filed under key "a/b".
		if (ind >= 0) {
			String k = v.substring(0, ind);
			TreeSet<String> set = get(k);
			if (set == null) {
				set = new TreeSet<String>();
				put(k, set);
			}
			set.add(v);
		}
	}
}
