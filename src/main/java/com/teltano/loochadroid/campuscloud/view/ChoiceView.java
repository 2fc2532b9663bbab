/*
 * Extends SelectionView with two visibility setters and a call that shows an array of names
 * together with a cid.
 */
package com.teltano.loochadroid.campuscloud.view;

public interface ChoiceView extends SelectionView {

    public void setContactFriendVisibility(int visibility);

    public void setChatRoomVisibility(int visibility);

    public void showChoices(String[] names, String cid);
}
