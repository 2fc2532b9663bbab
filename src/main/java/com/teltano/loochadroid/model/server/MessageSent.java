/*
 * An outgoing message made of a list of receiver ids, the MContent parts that form the message and
 * a numeric type.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageSent implements Serializable {

	public static final int STATUS_OK = 0; 
	public static final int STATUS_ERROR = 1; 
	
	public final static int PAIRFLAG_SENDER = 1; 
	public final static int PAIRFLAG_RECEIVER = 2; 

	public List<String> receivers;

	public List<MContent> content;

	public int type;

	@Deprecated
	public String sendTime;//发送时间
	@Deprecated
	public String departmentId;
	@Deprecated
	public String enterpriseId;
	@Deprecated
	public String reSendSourceId;
	
	
	/**
	 * Both lists start empty and type starts at 0, so addReceiver can be called right after
	 * construction.
	 */
	public MessageSent() {
		receivers = new ArrayList<String>();
		content = new ArrayList<MContent>();
		type = 0; 
	}
	
	/**
	 * Appends as given, with no check for duplicates or null.
	 */
	public void addReceiver(String receiver) {
		receivers.add(receiver);
	}
}
