/*
 * Avatar record with user_id, uri and sub_uri. Its parseObjectData turns JSON back into an
 * AvatarPicture, logging and returning null when parsing throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvatarPicture extends BaseContent{
	public String user_id;
	public String uri;
	public String sub_uri;
	@Override
	public BaseContent parseObjectData(String content) {
		try {
			return JsonSerializer.fromJsonSafe(content, AvatarPicture.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
