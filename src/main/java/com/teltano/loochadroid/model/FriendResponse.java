/*
 * Java-serializable friend reply whose state and smsState both start at INVALIDATE_STATE, -100,
 * until assigned.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class FriendResponse implements Serializable{
	public static final long serialVersionUID = 2753779470457053638L;
	public final static int INVALIDATE_STATE = -100;
	public String friendId;
	public int state = INVALIDATE_STATE;
	public int smsState = INVALIDATE_STATE;
}
