/*
 * Serializable holder for a list of user ids; the list is null until assigned.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

public class FriendStatus implements Serializable{
    public List<String> userIds;
}
