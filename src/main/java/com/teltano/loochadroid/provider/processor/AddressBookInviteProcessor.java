/*
 * Declares the address-book invite operations: reading contacts through a Context, sending an
 * invite, and accepting one with a boolean result. Both invite calls can fail with a
 * ConnectException or the app's response-code and server-response exceptions.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;

import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.AddressBookContact;
import com.teltano.loochadroid.model.server.Invite;

import java.net.ConnectException;
import java.util.List;

public interface AddressBookInviteProcessor extends ProcessorMarker {

    public List<AddressBookContact> getAddressBookContacts(Context context);

    public void sendInvite(Invite invite) throws ConnectException, ResponseCodeException, ServerResponseException;

    public boolean acceptInvite(Invite invite) throws ConnectException, ResponseCodeException, ServerResponseException;
}
