/*
 * Holds TelecomPicInfo entries in infos, but getList always returns null.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;

public class TelecomPicInfos extends CollectionBase<TelecomPicInfo>{
	public List<TelecomPicInfo> infos;
	
	@Override
	public List<TelecomPicInfo> getList(){
		return null;
	}
}
