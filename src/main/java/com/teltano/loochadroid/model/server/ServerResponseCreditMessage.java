/*
 * BaseServerResponse variant bundling five credit-related parts; each stays null unless the JSON
 * carries its key, and the UserLevelInfo is read from the key "levelInfo".
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server response carrying chestCredit, creditManage, levelInfo, messageCredits, userCredit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCreditMessage extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public ChestCredit chestCredit;
	public CreditManage creditManage;
	public UserLevelInfo levelInfo;
	public MessageCredits messageCredits;
	public UserCredit userCredit;
}
