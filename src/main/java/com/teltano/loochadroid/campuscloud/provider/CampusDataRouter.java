/*
 * Routes content URIs to remote loading calls. The constructor fills a UriMatcher with
 * path-to-code pairs under the application's authority. dispatch matches an incoming Uri to a
 * code, unpacks the positional params array into the matching TelecomProcessor,
 * GroupCacheProcessor or GroupProcessor method, and returns that method's result. All callers
 * share one lazily created instance and one main-looper Handler. Failures are folded into the
 * return value: a network error posts a toast to the main thread and yields null, while a server
 * error response is returned in place of data.
 */
package com.teltano.loochadroid.campuscloud.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.GroupCacheProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.space.TelecomProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ValueParser;

import java.net.ConnectException;

public class CampusDataRouter {
	private static CampusDataRouter instance;
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Static, so every construction overwrites it. It must be set before addUris runs, because
	 * UriMatcher stores the authority with each path.
	 */
	protected static String authority = null;
	private Handler mainHandler;

	private CampusDataRouter() {
		authority = BroadcastActions.getOldPackageName(BaseApplication
				.getInstance());
		// Runs after authority is read so that every path below is registered under it.
		addUris();
	}

	/**
	 * Creates the router on the first call and returns the same instance afterwards, so the paths
	 * are registered once per instance.
	 */
	public static CampusDataRouter getInstance() {
		if (instance == null) {
			instance = new CampusDataRouter();
		}
		return instance;
	}

	/**
	 * Lazily creates a Handler bound to the main Looper, so anything posted through it runs on the
	 * main thread whichever thread called dispatch.
	 */
	public Handler getHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * Returns null when the Uri matches no registered path, since NO_MATCH falls to the empty
	 * default case. It also returns null when the call throws anything other than
	 * ServerResponseException. params is read by position and must hold as many entries as the
	 * chosen case reads. For example, topten/zone/u reads params[0] to params[4], so a
	 * three-element array throws ArrayIndexOutOfBoundsException, which the catch below turns into
	 * a null result.
	 */
	public Object dispatch(Uri uri, String[] params) {
		Object result = null;
		try {
			switch (uriMatcher.match(uri)) {
			case 1340:
				result = TelecomProcessor.getInstance().loadZones(
						params[0], params[1], params[2], params[3], params[4]);
				break;
			case 1341:
				result = TelecomProcessor.getInstance().loadUsers(
						params[0], params[1], params[2]);
				break;
			case 1342:
				result = TelecomProcessor.getInstance()
						.loadActivityUsers(params[0], params[1], params[2]);
				break;
			case 1343:
				result = TelecomProcessor.getInstance().searchUsers(
						params[0], params[1]);
				break;
			case 1344:
				result = TelecomProcessor.getInstance().loadZonesByType(
						params[0], params[1], params[2], params[3]);
				break;
			case 1345:
				// Codes 1345 and 1348 call the same method and differ only in the leading boolean:
				// false for the pop list path, true for the fans list path.
				result = TelecomProcessor.getInstance()
						.loadUsersByType(false, params[0], params[1], params[2], params[3]);
				break;
			case 1346:
				result = TelecomProcessor.getInstance()
						.loadUsersQueryFlag(params[0], params[1], params[2]);
				break;
			case 1348:
				result = TelecomProcessor.getInstance()
						.loadUsersByType(true, params[0], params[1], params[2], params[3]);
				break;
			case 1362:
				result = TelecomProcessor.getInstance().loadMessageSpace(
						params[0], params[1], params[2], params[3]);
				break;
			case 1364:
				result = TelecomProcessor.getInstance().loadFollowUsers(params[0], params[1], params[2], params[3]);
				break;
			case 1363: {
				result = TelecomProcessor.getInstance().loadSpaceByActivity(
						params[0], params[1], params[2], params[3]);
			}
            break;
			case 1352:
				result = TelecomProcessor.getInstance().loadSpacePage(
						params[0], params[1], params[2], params[3], params[4]);
				break;
            case 1353:
                // the third and fourth parameters are passed swapped
                result = TelecomProcessor.getInstance().loadSpaceFlagged(
                        params[0], params[1], params[3], params[2]);
                break;
			case 1361:
				result = TelecomProcessor.getInstance()
						.loadTelecomUser(params[0], params[1]);
				break;
			case 1347:
				result = TelecomProcessor.getInstance().loadSpaceByType(
						params[0], params[1], params[2], params[3]);
				break;
			case 2305:
				result = GroupCacheProcessor.getInstance().searchGroups(
						params[0], params[1], params[2], params[3], params[4]);
				break;
			case 2332:
				result = GroupCacheProcessor.getInstance()
						.fetchNearbyGroups(params[0], params[1], params[2],
								params[3], params[4], params[5]);
				break;
			case 2331:
				// Unlike the other cases, one argument is converted from its string form before
				// the call.
				result = GroupProcessor.getInstance().fetchGroupOwnTags(params[0], ValueParser.parseInt(params[1],500));
				break;
			default:
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Connection failures and unexpected response codes leave result null and queue a
			// short toast through the main-thread Handler, since dispatch itself may run on any
			// thread.
			if(e instanceof ConnectException || e instanceof ResponseCodeException){
				getHandler().post(new ErrorToastRunnable(R.string.network_error_try_later));
			}else if(e instanceof ServerResponseException){
				ServerResponseException ex = (ServerResponseException) e;
				// A server-reported error still yields the server's response object, so callers
				// receive it instead of null and must tell it apart from normal data.
				result = ex.getResponse();
			}
		}
		return result;
	}

	/**
	 * Posted to the main Handler to show one string resource as a short toast using the
	 * application context, so no activity is needed.
	 */
	public static class ErrorToastRunnable implements Runnable {

		private int messageResId;

		public ErrorToastRunnable(int resId) {
			messageResId = resId;
		}

		@Override
		public void run() {
			Context context = BaseApplication.getInstance();
			ToastHelper.showToast(context,
					context.getString(messageResId), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Each path is matched literally, segment by segment, with no wildcards, so a Uri must use
	 * exactly one of these paths under the authority. telecom/rank/work is the only path not
	 * ending in the u segment. These codes must stay in step with the cases in dispatch.
	 */
	protected void addUris() {
		uriMatcher.addURI(authority, "topten/zone/area/u",
				1344);
		uriMatcher.addURI(authority, "topten/zone/u", 1340);
		uriMatcher.addURI(authority, "topten/home/u", 1341);
		uriMatcher.addURI(authority, "topten/vote/u",
				1342);
		uriMatcher.addURI(authority, "topten/search/u",
				1343);
		uriMatcher.addURI(authority, "topten/pop/list/u",
				1345);
		uriMatcher.addURI(authority, "topten/new/list/u",
				1346);
		uriMatcher.addURI(authority, "topten/fans/list/u",
				1348);
		uriMatcher.addURI(authority, "topten/content/u",
				1362);
		uriMatcher.addURI(authority, "topten/gift/u",
				1363);
		uriMatcher.addURI(authority, "topten/fans/u",1364);
        uriMatcher.addURI(authority, "topten/detail/u",
                1361);
		uriMatcher.addURI(authority, "learnpa/content/u",
				1352);
        uriMatcher.addURI(authority, "learnpa/upload/u",
                1353);
		uriMatcher.addURI(authority, "group/tag/u", 2331);
		uriMatcher.addURI(authority, "group/space/u", 2305);
		uriMatcher.addURI(authority, "group/nearby/u",
				2332);
		uriMatcher.addURI(authority, "telecom/rank/work",
				1347);
	}

}
