/*
 * JSON list of Contact items backed by a Vector. getList returns a new ArrayList copy, which is
 * empty when contacts is null or empty.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contacts extends CollectionBase<Contact> {
    public List<Contact> contacts = new Vector<Contact>();

    @Override
    public ArrayList<Contact> getList() {
        ArrayList<Contact> list = new ArrayList<Contact>();
        if (contacts != null && !contacts.isEmpty())
            list.addAll(contacts);
        return list;
    }
}
