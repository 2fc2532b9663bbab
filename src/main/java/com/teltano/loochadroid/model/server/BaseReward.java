/*
 * Jackson fills the public fields and skips keys it does not know, and any field absent from the
 * JSON stays null. credit, item and user are nested objects read the same way.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A reward shown after an activity action: title, picture and the credit it gives.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseReward implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bgImg;
	public UserCreditCount credit;
	public String desc;
	public Commodity item;
	public String name;
	public String rewardImg;
	public String title;
	public UserEntity user;
}
