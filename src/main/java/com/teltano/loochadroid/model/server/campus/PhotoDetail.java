/*
 * Holds a photo's counters as strings, plus a list of selected tag ids (uTags) and a map of
 * per-tag counts. bindPhotoTags copies that state onto CachePhotoTag objects.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.List;
import java.util.Map;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)

public class PhotoDetail{


	public String x;
	public String y;
	public String picSum;
	public String tagSum;
	public String pCount;
	public String visitCount;
	public List<Long> uTags;
	public Map<Long, Integer> tagCount;
	

	public void bindPhotoTags(List<CachePhotoTag> tags) {
		if (tags == null || tags.isEmpty()) {
			return;
		}
		// For each tag, flagged is set to whether its id is in uTags, and sortOrder is set to its
		// count from tagCount; a null or empty list does nothing.
		for (CachePhotoTag tag : tags) {
			long tagId = tag.tagId;
			tag.flagged = isTagSelected(tagId) ? true : false;
			tag.sortOrder = getTagCount(tagId);
		}
	}
	
	public boolean isTagSelected(long tagId) {
		// A null uTags means no tag is selected.
		return uTags != null ? uTags.contains(tagId) : false;
	}
	
	public int getTagCount(long tagId) {
		// A null map gives 0; a key missing from the map is handed to ValueParser.unboxInt as
		// null.
		return tagCount != null ? ValueParser.unboxInt(tagCount.get(tagId)) : 0;
	}
}
