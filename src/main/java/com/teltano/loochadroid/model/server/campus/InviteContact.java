/*
 * Contact record used for invitations, with its flags kept as strings.
 */
package com.teltano.loochadroid.model.server.campus;

public class InviteContact {
    public String contactId;
    public String name;
    public String number;
    public String photoId;
    public String version;
    public String isFriend;
    public String isRegistered;
    public String isUploaded;
    public String userId;

    public InviteContact() {
    }

    /**
     * Fills every field except isUploaded, which stays null. The no-arg constructor leaves all
     * fields null.
     */
    public InviteContact(String contactId, String name, String number, String photoId, String version, String isFriend, String isRegistered, String userId) {
        this.contactId = contactId;
        this.name = name;
        this.number = number;
        this.photoId = photoId;
        this.version = version;
        this.isFriend = isFriend;
        this.isRegistered = isRegistered;
        this.userId = userId;
    }
}
