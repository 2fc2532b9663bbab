package com.teltano.loochadroid.net;

import com.teltano.loochadroid.utils.ObservableModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushToTalkPresence extends ObservableModel {

	private static PushToTalkPresence instance = new PushToTalkPresence();
	/**
	 * getOnlineUserId, changeOnlineData and isOnline take the lock. hasChanged does not.
	 */
	private Set<String> htOnlineUserId = new HashSet<String>();
	// 当前用户自身last在线模式
	private LoochaOnlineMode mSelfMode = LoochaOnlineMode.ONLINE;

	public static PushToTalkPresence getInstance() {
		return instance;
	}

	private PushToTalkPresence() {
	}

	public enum LoochaOnlineMode {
		/**
		 * INVISIBLE is sent as away.
		 */
		ONLINE(Mode.chat), DND(Mode.dnd), INVISIBLE(Mode.away);

		private Mode mode;

		private LoochaOnlineMode(Mode mode) {
			this.mode = mode;
		}

		public Mode getMode() {
			return mode;
		}
	}

	/**
	 * 获得在线用户
	 * 
	 * @return Collection<String>
	 */
	public Collection<String> getOnlineUserId() {
		synchronized (this) {
			return new HashSet<String>(htOnlineUserId);
		}
	}

	/**
	 * An empty or null list leaves the previous set untouched, so an update can never empty the
	 * known online users.
	 */
	public void changeOnlineData(List<String> onLineUser) {
		if (onLineUser == null || onLineUser.isEmpty())
			return;
		// The set is cleared and refilled under the lock, so a reader never sees it empty or
		// partly filled.
		synchronized (this) {
			htOnlineUserId.clear();
			for (String str : onLineUser) {
				htOnlineUserId.add(str);
			}
		}
		this.notifyObservers();
	}

	public boolean isOnline(String userId) {
		if (userId == null) {
			return false;
		}
		synchronized (this) {
			return htOnlineUserId.contains(userId);
		}
	}

	/**
	 * Always true, so every notifyObservers call reaches the observers without setChanged.
	 */
	@Override
	public boolean hasChanged() {
		return true;
	}

	/**
	 * 更新当前用户在线状态
	 * 
	 * @param newmode
	 *            在线状态
	 * @return true 可以执行更新在线状态命令 false 不可更新在线状态
	 */
	public boolean updateSelfOnlineMode(LoochaOnlineMode newmode) {
		boolean isUpdate = false;
		try {
			// The new mode is stored even when offline. The method then returns false, and the
			// stored mode is what sendPresenceToFriends sends later.
			if (newmode != mSelfMode) {
				mSelfMode = newmode;
				if (!ConnectionService.getInstance().isConnected()) {
					return isUpdate = false;
				}
				sendPresenceToFriends();
				PushToTalkPresence.getInstance().notifyObservers();
				isUpdate = true;
			} else {
				// Asking for the current mode counts as success, and nothing is sent.
				isUpdate = true;// 不需要更新
			}
		} catch (Exception e) {
			isUpdate = false;
		}

		return isUpdate;
	}

	/**
	 * 推送好友自己的在线状态
	 * 
	 * @return true 可以推送 false 不可推送
	 */
	public boolean sendPresenceToFriends() {
		boolean sendFlag = false;
		try {
			if (ConnectionService.getInstance().isConnected()) {
				LoochaPushClient.getInstance().sendPresence(mSelfMode.getMode());
				sendFlag = true;
			}
		} catch (Exception e) {
			sendFlag = false;
		}

		return sendFlag;
	}

	/**
	 * 推送指定好友自己的在线状态
	 * 
	 * @param userId
	 *            接受方账号
	 * @return true 可以推送 false 不可推送
	 */
	public boolean sendPresenceToExactFriend(String userId) {
		boolean sendFlag = false;
		try {
			if (ConnectionService.getInstance().isConnected()) {
				LoochaPushClient.getInstance().sendPresence(userId, mSelfMode.getMode());
				sendFlag = true;
			}
		} catch (Exception e) {
			sendFlag = false;
		}

		return sendFlag;
	}

}
