/*
 * Two network loaders drive the screen. OnlineDevicesLoader fetches the device list, which
 * onDevicesLoaded passes to the view, and KickOffLoader sends a device's id, WAN IP and BRAS IP
 * through submitWifiRegistration, after which onKickedOff reloads the list or shows a network
 * error. Each handler destroys its own loader before acting on the result.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.SubmitPresenter;
import com.teltano.loochadroid.campuscloud.view.WifiListView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;

/**
 * Lists the devices online on the user's telecom Wi-Fi account and takes one off line: the
 * device's id, WAN IP and BRAS IP go to the server, then the list is loaded again.
 */
public class WifiOnlinePresenter extends LoaderPresenter<WifiListView> implements SubmitPresenter<WifiListView> {

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		// The list loads once at first start and again only after a successful kick-off.
		loadDevices();
	}

	private void loadDevices() {
		// The args are null because the list loader reads none.
		restartLoader(R.id.id_list, null, new OnlineDevicesLoader(getContext(), this));
	}

	@Override
	public void submit(String deviceId, String wanIp, String brasIp) {
		Bundle args = new Bundle();
		args.putString("id", deviceId);
		args.putString("wanIp", wanIp);
		args.putString("brasIp", brasIp);
		// The progress message stays up until onKickedOff dismisses it.
		showMessageRes(R.string.process_now);
		restartLoader(R.id.id_kickoff_device, args, new KickOffLoader(getContext(), this));
	}

	void onDevicesLoaded(HttpResult result) {
		destroyLoader(R.id.id_list);
		// There is no status check: a failed load reaches the view as a null list, with false as
		// the second argument.
		WifiOnlines devices = (WifiOnlines) result.getEntity();
		getView().showWifiList(devices != null ? devices.getList() : null, false);
	}

	void onKickedOff(HttpResult result) {
		destroyLoader(R.id.id_kickoff_device);
		dismissProgress();
		// Success is judged by a non-null entity alone; a null one shows the try-later message,
		// and no reload is made, so the view keeps its last list.
		if (result.getEntity() != null) {
			loadDevices();
		} else {
			getView().showMessage(getContext().getString(R.string.network_error_try_later));
		}
	}

	private static class OnlineDevicesLoader extends NetworkDataLoader {

		OnlineDevicesLoader(Context context, WifiOnlinePresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			// Runs in the background; handleResult passes the result on only while getPresenter
			// returns a presenter.
			return ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchOnlineWifis();
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				((WifiOnlinePresenter) getPresenter()).onDevicesLoaded(result);
			}
		}
	}

	private static class KickOffLoader extends NetworkDataLoader {

		KickOffLoader(Context context, WifiOnlinePresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			// Reads the three strings that submit put in the args, under the same keys.
			Bundle args = getArgs();
			return ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).submitWifiRegistration(
					args.getString("id"), args.getString("wanIp"), args.getString("brasIp"));
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				((WifiOnlinePresenter) getPresenter()).onKickedOff(result);
			}
		}
	}
}
