/*
 * CollectionBase page of PhotoInfo items; getList returns the list read from the JSON key
 * "photos", null when that key is absent.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of photos of the photo wall.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoInfos extends CollectionBase<PhotoInfo> {
	private static final long serialVersionUID = 1L;

	public List<PhotoInfo> photos;

	@Override
	public List<PhotoInfo> getList() {
		return photos;
	}
}
