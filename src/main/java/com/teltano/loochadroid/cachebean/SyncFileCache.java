/*
 * Tracks one file or folder for cloud sync, pairing a local path with its server-side SyncFile
 * record and per-item state bits. The static factories build entries from a local path: fromPath
 * picks the type, fromFile and fromImage gather size, modification time and optional thumbnail
 * size, and withMeta fills the SyncFile name, local fields and JSON metadata. The flag helpers
 * treat flags as a bit set, with adding and removing locked on the instance.
 */
package com.teltano.loochadroid.cachebean;

import android.text.TextUtils;

import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.HashCodeUtil;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 同步单个文件
 */
public class SyncFileCache implements Serializable{
	/**
	 * 没有id表示本地添加，没有同步到服务器。
	 * id是云中文件id，相当于映射id。
	 */
	public long id = -1;
	/**
	 * -1 means unknown; fileId and parentId likewise default to "-1", and the SyncFile constructor
	 * keeps that default when the SyncFile ids are blank.
	 */
	public long size = -1;
	/**
	 * 如果本地添加了文件，文件路径存在
	 */
	public String localUri;
	/**
	 * 服务器端文件Id
	 */
	public String fileId = "-1";
	public String parentId = "-1";

	public int mode=0x0;

	public boolean selected = false;

	public SyncFile syncFile;
	
	public boolean dirty = false;
	
	public String remark;
	
	public boolean synced = false;
	
	public boolean checked = false;
	
	//保存一些标识类型
	public int flags = 0;
		
	public SyncFileCache(){
		
	}
	
	public SyncFileCache(String localUri,long size,int type,int mode) {
		this.localUri=localUri;
		this.size=size;
		this.mode=mode;
		syncFile=new SyncFile();
		syncFile.type=String.valueOf(type);
	}
	
	public SyncFileCache(String localUri,SyncFile syncFile,int mode){
		this.localUri=localUri;
		this.syncFile=syncFile;
		this.mode=mode;
		if(!StringUtils.isBlank(syncFile.file_id)){
			this.fileId=syncFile.file_id;
		}
		if(!StringUtils.isBlank(syncFile.parent_id)){
			this.parentId=syncFile.parent_id;
		}
	}
	
	public SyncFileCache copy() {
		SyncFileCache copy = new SyncFileCache();
		copy.size = this.size;
		copy.localUri = this.localUri;
		copy.fileId = this.fileId;
		copy.parentId = this.parentId;
		copy.mode = this.mode;
		copy.selected = this.selected;
		copy.dirty = this.dirty;
		copy.synced = this.synced;
		copy.flags = this.flags;
		copy.syncFile = this.syncFile.copy();
		return copy;
	}

	public static SyncFileCache fromPath(String localFilePath, long length, boolean asDirectory) {
		// 类型 1 表示文件夹
		int type = asDirectory ? 1 : FileUtils.getFileType(localFilePath);
		return SyncFileCache.fromFile(localFilePath, length, type);
	}

	public static SyncFileCache withMeta(String localFilePath, long length, int fileType, Object meta, String local_date) {
		SyncFileCache f = new SyncFileCache(localFilePath, length, fileType, 0);

		//用户自定义属性
		String uri = localFilePath;
        SyncFile file = f.syncFile;
        // Name is the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg" and a path
        // with no slash is used whole; an empty path or one ending in '/' gives an empty name.
        if(TextUtils.isEmpty(uri)||uri.endsWith("/"))
        	file.name="";
        else
        	file.name=uri.substring(uri.lastIndexOf("/") + 1);
        file.meta_data = "";
        file.local_uri = f.localUri;
		file.local_date = local_date;

        if (meta != null) {
            String json = null;
            try {
                // If serialization throws, meta_data ends up null; when meta itself is null it
                // stays empty.
                json = JsonSerializer.toJsonSafe(meta);
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.meta_data = json;
        }
        return f;
	}


	
	public static SyncFileCache fromFile(String localFilePath, long length, int type){
		String local_date = null;
		FileMetaData data = null;
		boolean folder = (type == 1);
		if (!folder) {
			File f = new File(localFilePath);
			data = new FileMetaData();
            data.fileSize = f.length();
			// local_date holds File.lastModified in milliseconds as a string; the length argument
			// is passed on separately from the measured file size.
			local_date = String.valueOf(f.lastModified());
		}
		return SyncFileCache.withMeta(localFilePath, length, type, data, local_date);
	}

	public static SyncFileCache fromImage(String localFilePath, long length, int type, int thumbWidth, int thumbHeight) {
		String local_date = null;
		FileMetaData data = null;
		boolean folder = (type == 1);
		if (!folder) {
			File f = new File(localFilePath);
			data = new FileMetaData();
            data.fileSize = f.length();
			local_date = String.valueOf(f.lastModified());
			data.thumbnailWidth = thumbWidth;
			data.thumbnailHeight = thumbHeight;

		}
		return SyncFileCache.withMeta(localFilePath, length, type, data, local_date);
	}
	

	
	public int getType(){
		// Returns -1 when the SyncFile type is not an integer.
		int type=-1;
		try{
			type = Integer.parseInt(syncFile.type);
		}catch(Exception e){
			
		}
		return type;
	}
	
	@Override
	public String toString() {
		return localUri;
	}

	public boolean isDirectory() {
		return Integer.parseInt(syncFile.type) == 1;
	}

	@Override
	public boolean equals(Object o) {
		SyncFileCache f = (SyncFileCache) o;
		return synced == f.synced && id == f.id && selected == f.selected && TextUtils.equals(fileId, f.fileId) && dirty == f.dirty
				&& StringUtils.equalsOrBothBlank(localUri, f.localUri) && syncFile.equals(f.syncFile);
	}

	/** 
	 * describe:hash重写方法
	 * @return int
	 */
	@Override
	public int hashCode() {
		// Hashes id and localUri only, both of which equals also compares.
		int value = 23;
        // Base case field 'id'.
        value = HashCodeUtil.combineHash(value,id);
        // Non-base case field 'localUri'. 
        value = HashCodeUtil.combineHash(value, localUri);
        return value;
	}

	public boolean hasFlag(int flag) {
		// True only when every bit of flag is set, e.g. flags 0b0110 has 0b0100 but not 0b0101; a
		// flag of 0 always matches.
		return (flags & flag) == flag;
	}
	
	public void clearFlags() {
		flags = 0;
	}
	public void addFlag(int flag) {
		synchronized (this) {
			flags |= flag;
		}
	}
	public boolean removeFlag(int flag) {
		synchronized (this) {
			// XOR after the check clears exactly those bits, e.g. 0b0110 minus 0b0010 gives
			// 0b0100; if any bit is missing nothing changes and false is returned.
			if (hasFlag(flag)) {
				flags ^= flag;
				return true;
			} else {
				return false;
			}
		}
	}

	public String getName() {
		return syncFile != null ? syncFile.name : "";
	}

	public String getUri() {
		return syncFile != null ? syncFile.uri : "";
	}
	public String getSubUri() {
		return syncFile != null ? syncFile.sub_uri : "";
	}

}
