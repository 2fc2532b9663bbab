package com.teltano.loochadroid.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Settings record like ServerSetting_230 with an added settingVersion, using the same defaults,
 * converted into a ServerSetting by copyToServerSetting. Fields it lacks, such as
 * visitorAnonymousId, switchValue and chinaTelecomPswBottomAdShow, end up with ServerSetting's
 * constructor or field defaults.
 */
public class ServerSetting_232 {
	public String localDid ;
	public int settingVersion = 0;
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
	public long serverSyncTime;
	public String inviteSmsCenterNumber;
	public String inviteSmsContent;
	public String mainPageWebUrl;
	
	public ServerSetting_232(){
		this.maxAccounts = 5;
		this.netTime = 0l;
		this.groupPickupDelay = 300000;
		this.groupPickupCountLimit = 3;
		this.passwordPhoneNumber = new ArrayList<String>();
		this.passwordRePhoneNumber = new ArrayList<String>();
		// Uses the same Client_ prefix as ServerSetting, so getServerDeviceId falls back to an id
		// of the same form.
		localDid = ServerSetting.CLIENT_LOCAL+UUID.randomUUID().toString();
	}
	
	@Override
	public String toString(){
		// Only ids, limits, times and accounts are printed, under the label ServerSetting.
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
		// The new ServerSetting logs and generates its own local id, and this copy overwrites it.
		// loginAccounts and both phone-number lists are the same list objects afterwards, not
		// copies, and settingVersion keeps the stored value rather than the default 0.
		ServerSetting ns = new ServerSetting();
        ns.settingVersion = this.settingVersion;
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
