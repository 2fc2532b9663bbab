/*
 * Jackson-mapped holder of an audio file's size and duration, skipping unknown JSON properties
 * when read.
 */
package com.teltano.loochadroid.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
@SuppressWarnings("JpaObjectClassSignatureInspection")
public class AudioFileMetadata{
	public long fileSize;//文件大小
	public int  duration;//时长

}
