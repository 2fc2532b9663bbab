/*
 * Accumulates PhotoWall entries in a Vector that starts empty, alongside count and paging strings
 * such as before and after.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class PhotoWalls{

	
	public String all;
	public String avatarAll;
	public String before;
	public String after;
	public List<PhotoWall> photos = new Vector<>();



	public void addPhotoWall(PhotoWall photoWall) {
		photos.add(photoWall);
	}

		
	public void addAll(PhotoWalls photoWalls) {
		// Appends the other object's photos but copies none of its paging fields; a null argument
		// throws NullPointerException.
		this.photos.addAll(photoWalls.photos);
	}
	
}
