/*
 * Same behaviour as ActCampusFriendNewsComment under its own activity class.
 */
package com.teltano.loochadroid.campuscloud.ui;

public class ActCampusDigSpaceDetail extends ActCampusFriendNewsComment {
}
