/*
 * Invitation records come under the key records, and getList returns that field unchanged.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of invitations sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteRecords extends CollectionBase<InviteRecord> {
	private static final long serialVersionUID = 1L;

	public List<InviteRecord> records;

	@Override
	public List<InviteRecord> getList() {
		return records;
	}
}
