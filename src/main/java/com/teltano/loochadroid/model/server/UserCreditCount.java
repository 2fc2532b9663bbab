/*
 * Same shape as UserCredit plus a count text; both totals stay strings, so callers parse them
 * before doing arithmetic with them.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.Map;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The credit counts of the user that come with a server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCreditCount implements Serializable {
	private static final long serialVersionUID = 1L;

	public String all_credit;
	public Map<String, Integer> commos;
	public String count;
	public String now_credit;
}
