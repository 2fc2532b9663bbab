/*
 * Turns a plain string into an MContent whose message is that string and whose type is "0".
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.utils.AppLogger;

public class StringContentSync extends ContentHandler<String>{

	@Override
	public Class getItemClass() {
		return String.class;
	}

	@Override
	public MContent convert(String str) {
		AppLogger.debug("test","getString mcontent");
		MContent mContent = new MContent();
		mContent.setMessage(str);
        mContent.setType(String.valueOf(0));
		return mContent;
	}

}
