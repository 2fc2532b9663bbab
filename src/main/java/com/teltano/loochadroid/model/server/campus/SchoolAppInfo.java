/*
 * Plain holder for a school app's name, logo and link.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

public class SchoolAppInfo implements Serializable {
	public String name;
	public String logo;
	public String link;
}
