/*
 * Fetches one group member on a loader thread, caches it as the anonymous member in
 * LoochaSettings, and notifies a GroupMemberPresenter. loadData calls loadMember, which reads the
 * loader arguments and calls GroupChatDao.fetchMember with the server device id. onResultHandled
 * first lets the base class handle the result, then forwards it to onMemberLoaded.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.dao.GroupChatDao;
import com.teltano.loochadroid.campuscloud.presenter.GroupMemberPresenter;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.net.ConnectException;

public class GpMemberLoader extends NetworkDataLoader {

	@Override
	public Object loadData() throws ConnectException,
			ResponseCodeException, ServerResponseException {
		return loadMember();
	}

	public GpMemberLoader(Context context, GroupMemberPresenter groupMemberPresenter) {
		super(context, groupMemberPresenter);
	}

	public GpMember loadMember() throws ConnectException,
			ResponseCodeException, ServerResponseException {
		Bundle args = getArgs();
		String id = args.getString("userId");
		// A missing flag reads as false, which is Bundle's default for getBoolean.
		boolean is_visitor_anony_user = args.getBoolean("is_visitor_anony_user");
		GpMember member = ProcessorRegistry.getProcessor(GroupChatDao.class).fetchMember(id, ServerSetting.getServerDeviceId(),is_visitor_anony_user);
		// A null member is returned without touching the cache. Otherwise it is stored per user
		// when someone is logged in, or in the general anonymous slot when not.
		if (member != null) {
			if (LoochaSettings.isLoggedIn()) {
				LoochaSettings.setAnonymousMemberForUser(member);
			} else {
				LoochaSettings.setAnonymousMember(member);
			}
		}
		return member;
	}

	@Override
	public void onResultHandled(Loader loader, HttpResult result) {
		super.onResultHandled(loader, result);
		// The base handling always runs first, and the presenter is skipped when none is attached.
		if (getPresenter() != null) {
			((GroupMemberPresenter) getPresenter()).onMemberLoaded(
					loader, result);
		}
	}

}
