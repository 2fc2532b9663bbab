/*
 * Behaves exactly like ActCampusContentInfoDetail under its own activity class.
 */
package com.teltano.loochadroid.campuscloud.ui;

public class ActCampusContentDetailForDigDialog extends
		ActCampusContentInfoDetail {
}
