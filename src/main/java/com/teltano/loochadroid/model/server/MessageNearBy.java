/*
 * Pairs a SpaceMessage with its x and y coordinates and a distance.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

public class MessageNearBy implements Serializable
{
	public SpaceMessage message;
	public double x;
	public double y;
	public long distance;
}
