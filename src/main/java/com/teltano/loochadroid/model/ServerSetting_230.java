/*
 * Settings record holding a subset of ServerSetting's fields with the same defaults;
 * copyToServerSetting turns it into a ServerSetting. It has no settingVersion, visitorAnonymousId,
 * switchValue or several other fields, so those keep whatever defaults the ServerSetting
 * constructor gives them after the copy.
 */
package com.teltano.loochadroid.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerSetting_230 {

	public String localDid ;
	public String deviceId;
	public int maxAccounts = 5;
	public long validTime;
	public long netTime = 0l;
	public String homeSetting;
	public List<ServerSetting.Account> loginAccounts;
	
	public int mainPageWaterfallType;
	
	public long wifiTimeOut = 60000L;
	public List<String> passwordPhoneNumber;
	public List<String> passwordRePhoneNumber;
	public long groupPickupDelay;
	public long groupPickupCountLimit;
	public String inviteSmsCenterNumber;
	public String inviteSmsContent;
	public long serverSyncTime;
	public String mainPageWebUrl;
	
	public ServerSetting_230(){
		this.maxAccounts = 5;
		this.netTime = 0l;
		
		this.groupPickupDelay = 300000;
		this.groupPickupCountLimit = 3;
		
		passwordPhoneNumber = new ArrayList<String>();
		passwordRePhoneNumber = new ArrayList<String>();
		
		// The literal prefix matches ServerSetting.CLIENT_LOCAL.
		localDid = "Client_"+UUID.randomUUID().toString();
	}
	
	@Override
	public String toString(){
		// Labelled ServerSetting and prints only ids, limits, times and accounts.
		StringBuffer bf = new StringBuffer("ServerSetting:{");
		bf.append("deviceId:"+deviceId);
		bf.append(",localDid:"+localDid);
		bf.append(",maxAccounts:"+maxAccounts);
		bf.append(",validTime:"+validTime);
		bf.append(",serverSyncTime:"+serverSyncTime);
		if(loginAccounts != null){
			bf.append(",loginAccounts:"+loginAccounts.toString());
		}
		bf.append("}");
		return bf.toString();
	}

	public ServerSetting copyToServerSetting() {
		// The ServerSetting constructor logs and makes its own local id, which is then overwritten
		// with this one. Lists, including loginAccounts, are shared by reference rather than
		// copied, so changes through either object show in both.
		ServerSetting ns = new ServerSetting();
        ns.localDid = this.localDid;
        ns.deviceId = this.deviceId;
        ns.maxAccounts = this.maxAccounts;
        ns.homeSetting = this.homeSetting;
        ns.validTime = this.validTime;
        ns.netTime = this.netTime;
        ns.loginAccounts = this.loginAccounts;
        ns.mainPageWaterfallType = this.mainPageWaterfallType;
        ns.inviteSmsCenterNumber = this.inviteSmsCenterNumber;
        ns.inviteSmsContent = this.inviteSmsContent;
        ns.serverSyncTime = this.serverSyncTime;
        ns.wifiTimeOut = this.wifiTimeOut;
        ns.passwordPhoneNumber = this.passwordPhoneNumber;
        ns.passwordRePhoneNumber = this.passwordRePhoneNumber;
        ns.groupPickupDelay = this.groupPickupDelay;
        ns.groupPickupCountLimit = this.groupPickupCountLimit;
        ns.mainPageWebUrl = this.mainPageWebUrl;
        return ns;
	}
}
