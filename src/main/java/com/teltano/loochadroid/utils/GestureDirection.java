/*
 * Lists the possible gesture results: a click, four swipe directions, or none.
 */
package com.teltano.loochadroid.utils;

public enum GestureDirection {
	CLICK,UP,DOWN,LEFT,RIGHT,NONE
}
