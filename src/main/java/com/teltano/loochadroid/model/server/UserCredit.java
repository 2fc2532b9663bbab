/*
 * Credit record with both totals kept as text and commos as a map from text keys to Integer
 * counts; any missing key leaves its field null.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.Map;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The credit of a user: total and currently usable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCredit implements Serializable {
	private static final long serialVersionUID = 1L;

	public String all_credit;
	public Map<String, Integer> commos;
	public String now_credit;
}
