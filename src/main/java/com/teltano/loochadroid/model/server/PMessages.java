/*
 * Holds the personal messages from a server response and returns a fresh ArrayList copy of them
 * from getList.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PMessages extends CollectionBase<PersonalMessage> {
    public List<PersonalMessage> messages = new Vector<PersonalMessage>();

    /**
     * messages starts as an empty Vector; getList needs it to be non-null, since addAll with a
     * null argument throws NullPointerException.
     */
    @Override
    public ArrayList<PersonalMessage> getList() {
        ArrayList<PersonalMessage> list = new ArrayList();
        list.addAll(messages);
        return list;
    }
}
