/*
 * Holds the client's settings and the record of accounts logged in on it. Static helpers reach the
 * current instance through getServerSetting, which asks ServerSettingManager to sync if expired
 * before returning its setting. loginAccount adds or refreshes entries in loginAccounts, loginPass
 * marks one as passed, and only passed entries count toward maxAccounts. The login methods and
 * updateVisitorAnonymousId hand changes to persistSettingAsync.
 */
package com.teltano.loochadroid.model;

import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.error.TimeoutException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.utils.ServerSettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerSetting {
	public static final String LOGIN_ACCOUNTS_MAX_LIMIT = "LOGIN_ACCOUNTS_MAX_LIMIT";
	public static final String HOME_SETTING_DEFAULT = "1";
	public static final String HOME_SETTING_AUDIT = "0";
	public static final String CLIENT_LOCAL = "Client_";
	public static final String LOG_TAG = ServerSetting.class.getSimpleName();
	public String localDid ;
	public int settingVersion = 0;
	public String deviceId;
	/**
	 * Limit on passed logins, which loginSize counts, not on the list length.
	 */
	public int maxAccounts = 5;
	public long validTime;
	public long netTime = 0l;
	public String homeSetting;
	public int mainPageWaterfallType;
	public long wifiTimeOut = 60000L;
	public List<String> passwordPhoneNumber;
	public List<String> passwordRePhoneNumber;
	public long groupPickupDelay;
	public long groupPickupCountLimit;


	public long serverSyncTime;
	public String wifiTestingUrl;
	public String wifiExpPhoneNumber;
	public boolean hasHeartDistance;
	public String visitorAnonymousId;
	public String inviteSmsCenterNumber;
	public String inviteSmsContent;
	public long hotgroupQueryTimeGap;
	public int chinaTelecomPswBottomAdShow = 0;
	public int switchValue;
	public List<Account> loginAccounts;
	
	public String mainPageWebUrl;
	
	public ServerSetting(){
		passwordPhoneNumber = new ArrayList<String>();
		passwordRePhoneNumber = new ArrayList<String>();
	
		groupPickupDelay = 300000;
		groupPickupCountLimit = 3;
	
		// Every construction makes a new Client_ id and logs it, including instances whose fields
		// copyToServerSetting then overwrites.
		localDid = CLIENT_LOCAL+UUID.randomUUID().toString();
		ServerSettingManager.log("new ServerSetting ", localDid);
	}
	public boolean compareDid(ServerSetting setting){
		// False whenever this deviceId is null, even if the other one is null too.
		return this.deviceId != null && this.deviceId.equals(setting.deviceId);
	}


    
    @Override
	public String toString(){
		StringBuffer bf = new StringBuffer("ServerSetting:{");
		bf.append("deviceId: "+deviceId);
		bf.append(",localDid: "+localDid);
		bf.append(",maxAccounts: "+maxAccounts);
		bf.append(",validTime: "+validTime);
		bf.append(",serverSyncTime: "+serverSyncTime);
		bf.append(",hasHeartDistance: "+hasHeartDistance);
		bf.append(",visitorAnonymousId: "+visitorAnonymousId);
		bf.append(",hotgroupQueryTimeGap: " + hotgroupQueryTimeGap);
		bf.append(",switchValue: " + switchValue);
		if (loginAccounts != null) {
			bf.append(",loginAccounts:" + loginAccounts.toString());
		}
		bf.append("}");
		return bf.toString();
	}

	public long getGroupPickupDelay() {
		return groupPickupDelay;
	}
	public long getGroupPickupCountLimit() {
		return groupPickupCountLimit;
	}
	public List<String> getPasswordPhoneNumber() {
		return passwordPhoneNumber;
	}
	
	public boolean isLoginAccountsOut(){
		return loginSize() >= maxAccounts;
	}
	
	
	/**
	 * Accounts match by name. A listed account has its loginTime refreshed only if it has already
	 * passed. A new one is appended unpassed, unless passed entries already reach maxAccounts;
	 * then TimeoutException is thrown and nothing is persisted.
	 */
	public void loginAccount(String account) throws TimeoutException {
		if(loginAccounts == null){
			loginAccounts = new ArrayList<ServerSetting.Account>();
		}
		Account newAccount = new Account(account);
		int index = this.loginAccounts.indexOf(newAccount);
		if(index != -1){
			if(this.loginAccounts.get(index).isPass()){
				this.loginAccounts.get(index).loginTime = System.currentTimeMillis();
			}
		}else{
			if(loginSize() >= maxAccounts){
				throw new TimeoutException();
			}
			this.loginAccounts.add(newAccount);
		}
		ServerSettingManager.getInstance().persistSettingAsync();
	}
	
	public void loginPass(String account) {
		Account newAccount = new Account(account);
		// If loginAccount throws at the limit, the exception is printed, the lookup below finds
		// nothing, and the account stays unpassed.
		if(this.loginAccounts == null || !this.loginAccounts.contains(newAccount)){
			try {
				loginAccount(account);
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
		}
		
		int index = this.loginAccounts.indexOf(newAccount);
		if(index != -1){
			this.loginAccounts.get(index).loginPass();
			ServerSettingManager.getInstance().persistSettingAsync();
			ServerSettingManager.getInstance().reportUserStatus();
		}
	}

    public void updateVisitorAnonymousId(String visitorAnonymousId) {
        this.visitorAnonymousId = visitorAnonymousId;
        ServerSettingManager.getInstance().persistSettingAsync();
    }

	public int loginSize(){
		int size = 0;
		if(this.loginAccounts != null){
			for(Account a : this.loginAccounts){
				if(a.isPass()){
					size++;
				}
			}
		}
		return size;
	}
	
	public void savePasswordPhoneNumber(String numbers) {
		// Null or empty input keeps the old list; otherwise the list is replaced by the
		// comma-split parts, so "a,b" gives [a, b].
		if(!TextUtils.isEmpty(numbers)){
			passwordPhoneNumber.clear();
			String[] numbersArr = numbers.split(",");
			for (String number : numbersArr) {
				passwordPhoneNumber.add(number);
			}
		}
	}
	public void savePasswordRePhoneNumber(String numbers) {
		if(!TextUtils.isEmpty(numbers)){
			passwordRePhoneNumber.clear();
			String[] numbersArr = numbers.split(",");
			for (String number : numbersArr) {
				passwordRePhoneNumber.add(number);
			}
		}
	}
	
	public void saveMainPageWebUrl(String url) {
		mainPageWebUrl = url;
		// Observers of URI_MAINPAGE_UPDATE are told of the change, but nothing is persisted here.
		BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_MAINPAGE_UPDATE,null);
	}

	public static String getServerDeviceId(){
		ServerSetting serverSetting = getServerSetting();
		return serverSetting.deviceId == null ? serverSetting.localDid : serverSetting.deviceId;
	}

	public static int getHomePageType(){
		return getServerSetting().mainPageWaterfallType;
	}

	public static boolean isAudit(){
		// Audit only when homeSetting is exactly "0"; null counts as not audit.
		return HOME_SETTING_AUDIT.equals(getServerSetting().homeSetting);
	}

	public static synchronized ServerSetting getServerSetting() {
		ServerSettingManager.getInstance().syncIfExpired();
		return ServerSettingManager.getInstance().getSetting();
	}

	/**
	 * Login entry whose equality uses the account name alone, so indexOf and contains ignore
	 * loginTime and pass.
	 */
	public static class Account{
		public String account ;
		public long loginTime ;
		private boolean pass;
		
		public Account(){}
		
		public Account(String account){
			this.account = account;
			this.loginTime = System.currentTimeMillis();
		}
		
		public void loginPass(){
			this.pass = true;
		}
		
		public boolean isPass(){
			return this.pass;
		}
		
		@Override
		public String toString(){
			StringBuffer bf = new StringBuffer("Account:{");
			bf.append("account:"+account);
			bf.append(",loginTime:"+loginTime);
			bf.append(",pass:"+pass);
			bf.append("}");
			return bf.toString();
		}
		
		@Override
		public boolean equals(Object obj){
			if(obj instanceof Account){
				Account a = (Account) obj;
				// An entry with a null account equals nothing, not even itself.
				return this.account != null && this.account.equals(a.account);
			}
			return false;
		}
	}

}
