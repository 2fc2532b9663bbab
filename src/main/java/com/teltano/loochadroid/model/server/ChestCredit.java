/*
 * Both credit figures and type are strings as the JSON gave them. commos maps each key to an
 * Integer count and is null when the response has none.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.Map;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The result of opening a login chest: the goods won and the credit now held.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChestCredit implements Serializable {
	private static final long serialVersionUID = 1L;

	public String all_credit;
	public Map<String, Integer> commos;
	public String now_credit;
	public String type;
}
