/*
 * Models one synced file or folder record read from JSON, ignoring unknown properties, with
 * integer codes for item type, parent location and rotation. Parsing uses
 * JsonSerializer.fromJsonSafe. clone serializes with toObjectData and parses the text back, while
 * copy assigns fields by hand. equals compares thirteen string fields, treating blank and null
 * alike. hashCode uses only file_id, and any blank id hashes to 0, so equal records hash alike.
 * existInLocal links the record to a disk file through local_uri and local_date.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncFile extends BaseContent implements ServerEntity<String>,Serializable {
	public static final long serialVersionUID = 8588799544935528425L;
	public static final int TYPE_UNKNOW = 0;
	public static final int TYPE_FOLDER = 1;
	public static final int TYPE_FILE = 2;

	public static final int TYPE_FILE_PHOTO = 3;
	public static final int TYPE_FILE_AUDIO = 4;
	public static final int TYPE_FILE_VIDEO = 5;
	public static final int TYPE_FILE_VOICE = 6;

	public static final int PARENT_USER         = 0;
	public static final int PARENT_INBOX        = 1;
	public static final int PARENT_OUTBOX       = 2;
	public static final int PARENT_PHOTO        = 3;
	public static final int PARENT_VIDEO        = 4;
	public static final int PARENT_AUDIO        = 5;

	public static final int PARENT_MAX	        = 200;

	public static final int ROTATE_90 = 1;
	public static final int ROTATE_180 = 2;
	public static final int ROTATE_270 = 3;
	/**
	 * ROTATE_180 (2) gives 180. A value of 0, or any code other than 1, 2 or 3, falls through the
	 * switch and gives 0.
	 */
	public static int getRotationDegree(int rotation){
		int degree = 0;
		switch(rotation){
		case ROTATE_90:
			degree = 90;
			break;
		case ROTATE_180:
			degree = 180;
			break;
		case ROTATE_270:
			degree = 270;
			break;
		}
		return degree;
	}
	public String file_id;
	public String user_id;
	public String enterprise_id = "1";
	public String parent_id;
	public String name;
	public String type;
	public String meta_data;
	public String uri;
	public String sub_uri;
	public String time;
	public String update_time;
	public String disable;
	public String local_date;
	public String local_uri;
	public String rotate;
	public String messageId;

	public SyncFile() {}

	/**
	 * Builds a new SyncFile from the JSON text. Any exception is printed and null is returned
	 * instead, so callers must handle a null result.
	 */
	@Override
	public BaseContent parseObjectData(String json) {
		SyncFile syncFile = null;
		try{
			syncFile = JsonSerializer.fromJsonSafe(json, SyncFile.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return syncFile;
	}

	/**
	 * The result holds only what survives the JSON round trip, and it is null if parsing fails.
	 */
	@Override
	public BaseContent clone() {
		return parseObjectData(toObjectData());
	}
	/**
	 * enterprise_id, rotate and messageId are not assigned here, so the new object keeps "1", null
	 * and null for them whatever this one holds.
	 */
	public SyncFile copy(){
		SyncFile file = new SyncFile();
		file.file_id = this.file_id;
		file.user_id = this.user_id;
		file.parent_id = this.parent_id;
		file.name = this.name;
		file.type = this.type;
		file.meta_data = this.meta_data;
		file.uri = this.uri;
		file.sub_uri = this.sub_uri;
		file.time = this.time;
		file.update_time = this.update_time;
		file.disable = this.disable;
		file.local_date = this.local_date;
		file.local_uri = this.local_uri;
		return file;
	}
	/**
	 * Returns true only when local_uri is non-blank and names an existing file. If file_id or
	 * local_date is blank, existence is enough. Otherwise the file's lastModified must equal
	 * local_date read as a long, and the file must be non-empty. For example, local_date "1500"
	 * with lastModified 1500 and length 10 gives true, and lastModified 1501 gives false. A
	 * non-numeric local_date throws NumberFormatException, which is caught, leaving false.
	 */
	public boolean existInLocal(){
		boolean result = false;
		if(!StringUtils.isBlank(local_uri)){
			File f = new File(local_uri);
			try {
				if(f.exists()){
					if(StringUtils.isBlank(file_id)){
						result = true;
					}else if(StringUtils.isBlank(local_date)){
						result = true;
					}else if(f.lastModified() == Long.parseLong(local_date)){
						if(f.length()!=0){
							result = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		// A null or non-SyncFile argument gives false. Blank and null strings count as equal field by field.
		if(!(o instanceof SyncFile)) return false;
		SyncFile file = (SyncFile)o;
		if(!StringUtils.equalsOrBothBlank(file_id, file.file_id)) return false;
		if(!StringUtils.equalsOrBothBlank(user_id, file.user_id)) return false;
		if(!StringUtils.equalsOrBothBlank(parent_id, file.parent_id)) return false;
		if(!StringUtils.equalsOrBothBlank(name, file.name)) return false;
		if(!StringUtils.equalsOrBothBlank(type, file.type)) return false;
		if(!StringUtils.equalsOrBothBlank(meta_data, file.meta_data)) return false;
		if(!StringUtils.equalsOrBothBlank(uri, file.uri)) return false;
		if(!StringUtils.equalsOrBothBlank(sub_uri, file.sub_uri)) return false;
		if(!StringUtils.equalsOrBothBlank(time, file.time)) return false;
		if(!StringUtils.equalsOrBothBlank(update_time, file.update_time)) return false;
		if(!StringUtils.equalsOrBothBlank(disable, file.disable)) return false;
		if(!StringUtils.equalsOrBothBlank(local_date, file.local_date)) return false;
		if(!StringUtils.equalsOrBothBlank(local_uri, file.local_uri)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return StringUtils.isBlank(file_id) ? 0 : file_id.hashCode();
	}

	@Override
	@JsonIgnore
	public String getDisabled() {
		return disable;
	}

	/**
	 * Also hidden from JSON; the id travels as file_id.
	 */
	@Override
	@JsonIgnore
	public String getId(){
		return file_id;
	}
}
