/*
 * Message notice for a gift, carrying its image source, name and animation metadata, and able to
 * parse its own JSON form.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GiftNotice extends MessageNotice{

	public String src;
	public String name;
	public AnimationMetadata metadata;

	@Override
	public BaseContent parseObjectData(String obejct) {
		BaseContent baseContent = null;
		try {
			baseContent = JsonSerializer.fromJsonSafe(obejct,GiftNotice.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseContent;
	}
}
