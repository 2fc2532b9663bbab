/*
 * Pairs a link string with a SyncFile.
 */
package com.teltano.loochadroid.model.server;

public class Link{

    public String link;

    public SyncFile syncFile;

    public Link(){}
}
