/*
 * Wraps SyncFile records for JSON, ignoring unknown properties. addSyncFile appends to a Vector,
 * and getList returns a fresh ArrayList copy, so changes to that copy do not reach syncFiles.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncFiles extends CollectionBase<SyncFile> {

	public List<SyncFile> syncFiles = new Vector<SyncFile>();
	public void addSyncFile(SyncFile syncFile){
		syncFiles.add(syncFile);
	}

	@Override
	@JsonIgnore
	public ArrayList<SyncFile> getList() {
		ArrayList<SyncFile> list = new ArrayList<SyncFile>();
		list.addAll(syncFiles);
		return list;
	}
}
