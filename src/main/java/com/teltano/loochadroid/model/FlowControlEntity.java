/*
 * Accumulates sent and received byte counts for one traffic type code and URL, kept in separate
 * wifi and mobile buckets. The constructor books its first sizes into the bucket chosen by isWifi
 * and leaves the other at 0, the add methods grow a single bucket each, and toString reports the
 * sums of both buckets.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.BaseServerEntity;

@SuppressWarnings("JpaObjectClassSignatureInspection")
public class FlowControlEntity extends BaseServerEntity {
	public static final int TYPE_ALL = 0;
	public static final int TYPE_MUSIC = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_PHOTO = 3;
	public static final int TYPE_OTHER = 4;
	/**
	 * One past the last type code, so it equals the number of codes 0 to 4.
	 */
	public static final int TYPE_MAX = 5;
	public int type;
	public String url;
	public boolean isWifi;
	public long  sendSizeWifi = 0;
	public long  receiveSizeWifi = 0;
	public long  sendSizeMobile = 0;
	public long  receiveSizeMobile = 0;
	
	public FlowControlEntity(int type,String url,long sendSize,long receiveSize,boolean isWifi){
		this.type = type;
		this.url = url;
		this.isWifi = isWifi;
		if(isWifi){
			this.sendSizeWifi = sendSize;
			this.receiveSizeWifi = receiveSize;
		}else{
			this.sendSizeMobile = sendSize;
			this.receiveSizeMobile = receiveSize;
		}
	}
	public void addReceiveSizeWifi(long offset){
		this.receiveSizeWifi += offset;
	}
	public void addSendSizeWifi(long offset){
		this.sendSizeWifi += offset;
	}
	public void addSendSizeMobile(long offset){
		this.sendSizeMobile += offset;
	}
	public void addReceiveSizeMobile(long offset){
		this.receiveSizeMobile += offset;
	}

	@Override
	public String getDisabled() {
		return null;
	}
	public String toString(){
		// Joins type, url, total sent, total received and isWifi with underscores; type 1, url
		// "u", 10 wifi plus 5 mobile sent, 7 received, on wifi gives "1_u_15_7_true".
		return this.type+"_"+this.url+"_"+(this.sendSizeWifi+this.sendSizeMobile)+"_"+(this.receiveSizeWifi+this.receiveSizeMobile)+"_"+this.isWifi;
	}
}
