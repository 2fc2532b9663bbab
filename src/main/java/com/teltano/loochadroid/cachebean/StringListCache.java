/*
 * Serializable holder for a list of strings, which starts empty and can be changed.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StringListCache implements Serializable {
	public List<String> items = new ArrayList<String>();
}
