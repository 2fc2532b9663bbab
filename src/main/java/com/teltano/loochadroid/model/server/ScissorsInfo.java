/*
 * Jackson-mapped result record holding a background image, an image, a description and a sum, all
 * kept as text and null when their key is missing.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The result shown by the scissors (rock-paper-scissors) activity game.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScissorsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bgImg;
	public String desc;
	public String img;
	public String sum;
}
