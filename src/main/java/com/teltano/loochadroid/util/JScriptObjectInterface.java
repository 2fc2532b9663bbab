/*
 * Lets a page shown in a held WebView ask the app to act: start other installed apps or in-app
 * screens, queue file downloads, share to external platforms or publish a space message, send HTTP
 * requests to the app's own servers and return the body, and small UI actions such as toasts,
 * clipboard, title bar and SMS. The Context and WebView are held only through weak references, so
 * most methods first check that both are still alive and otherwise return quietly. Work that
 * touches views is posted to the WebView's queue or the main looper; network and database work
 * goes to background executors or tasks. Share results come back through the ShareCallback
 * methods, which use the object id and type set earlier by setObjectId or setObjectIdAndType.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFileDownloadTaskList;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.app.UpdateChecker;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.ActFreeBandWidth;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.http.download.FileDownloadTask2;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.FileDownloadProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.TimeSlotProcessor;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.SlidingFrameActivity;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridCell;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.ui.dialog.ChallengeResultDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.executor.SingleThreadScheduler;
import com.teltano.loochadroid.utils.UploadProgressReceiver;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ShareCallback so that the ShareDialog opened by share reports finished shares back to
 * this same instance, which keeps the share throttle time and object id between calls.
 */
public class JScriptObjectInterface implements ShareCallback {
	/**
	 * Weak so this object never keeps a closed Activity alive; every use has to cope with get()
	 * returning null.
	 */
	protected WeakReference<Context> contextRef;
	protected WeakReference<WebView> mWebLinkRef;
	/**
	 * Set only by the constructor that takes a WebChromeClient and null otherwise, which
	 * notifyVideoEnd checks for.
	 */
	protected WeakReference<WebChromeClient> mWebChromeClientRef;
	private static final String LOG_TAG = JScriptObjectInterface.class.getSimpleName();
	/**
	 * When true, an in-app screen that reports a successful start also finishes the hosting
	 * Activity.
	 */
	private boolean finishAct;
	/**
	 * Passed on unchanged to CampusActivityManager whenever a screen is started by name, either
	 * with a Bundle or with JSON.
	 */
	private boolean needBackCheck = false;
	/**
	 * Id of the shared object as a string; sendShareToCloud parses it to a long and does nothing
	 * while it is null or cannot be parsed, which gives -1.
	 */
	private String obj_id = null;
	/**
	 * Share type sent with syncTimeSlot; it stays 3 unless setObjectIdAndType replaces it.
	 */
	private int shareType = 3;
	/**
	 * Wall-clock time of the last share call that was accepted; a call within SHARE_SPLIT_TIME of
	 * it is dropped.
	 */
	private long preShareTime = 0;
	/**
	 * Minimum gap of 2000 ms between accepted share calls.
	 */
	private static final long SHARE_SPLIT_TIME = 2 * 1000L;

	public JScriptObjectInterface(Context context, WebView webLink, boolean finishAct,boolean needBackCheck) {
		this.contextRef = new WeakReference<Context>(context);
		this.mWebLinkRef = new WeakReference<WebView>(webLink);
		this.finishAct = finishAct;
		this.needBackCheck = needBackCheck;
	}

    /**
     * Same as the full constructor with needBackCheck set to false.
     */
    public JScriptObjectInterface(Context context, WebView webLink, boolean finishAct) {
        this(context,webLink,finishAct,false);
    }

	public JScriptObjectInterface(Context context, WebView webLink, WebChromeClient mWebChromeClient, boolean finishAct) {
		this(context, webLink, finishAct);
		this.mWebChromeClientRef = new WeakReference<WebChromeClient>(mWebChromeClient);
	}

	/**
	 * Posted to the main looper because onHideCustomView works on views; with no chrome client
	 * held, or one already collected, nothing happens.
	 */
	public void notifyVideoEnd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mWebChromeClientRef != null && mWebChromeClientRef.get() != null) {
					mWebChromeClientRef.get().onHideCustomView();
				}
			}	
		});
	}

	/**
	 * Opens another installed app, or loads url in the WebView when the package is not installed.
	 * getPackageInfo throwing NameNotFoundException is what marks the package as missing. A
	 * non-blank className targets that exact component; otherwise the package's launch intent is
	 * used. jsonParams, when given, is read into a string map whose entries become string extras
	 * on the intent.
	 */
	public void startApplication(final String appName, final String className, final String url, final String jsonParams) {
		try {
			// Without a live WebView there is nowhere to post to, so nothing happens.
			if(mWebLinkRef==null || mWebLinkRef.get()==null){
				return ;
			}
			boolean isInstalled = true;
			try {
				// The return inside the try leaves the whole method, so a blank appName or a lost
				// context never reaches the install check or the fallback.
				if (StringUtils.isBlank(appName) || contextRef == null || contextRef.get() == null) {
					return;
				}
				contextRef.get().getPackageManager().getPackageInfo(appName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				isInstalled = false;
			}
			if (!isInstalled) {
				mWebLinkRef.get().post(new Runnable() {
					@Override
					public void run() {
						if(contextRef==null || contextRef.get()==null){
							return ;
						}
						// Fallback for a missing package: the page itself navigates to url.
						mWebLinkRef.get().loadUrl(url);
					}
				});
			} else {
				final Intent launchIntent;
				if (!StringUtils.isBlank(className)) {
					launchIntent = new Intent();
					ComponentName comp = new ComponentName(appName, className);
					launchIntent.setComponent(comp);
				} else {
					launchIntent = contextRef.get().getPackageManager().getLaunchIntentForPackage(appName);
				}
				if (!StringUtils.isBlank(jsonParams)) {
					CampusActivityManager.StringHashMap params = JsonSerializer.fromJsonSafe(jsonParams,
							CampusActivityManager.StringHashMap.class);
					// A null or empty map adds no extras, and the intent is still started.
					if (params != null && !params.isEmpty()) {
						for (String key : params.keySet()) {
							launchIntent.putExtra(key, params.get(key));
						}
					}
				}

				// The start is posted to the WebView's queue, and the context is checked again
				// there because it may have been collected by the time the task runs.
				mWebLinkRef.get().post(new Runnable() {
					@Override
					public void run() {
						if (contextRef == null || contextRef.get() == null) {
							return;
						}
						contextRef.get().startActivity(launchIntent);
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// queues the file for download and opens the download list
	public void downloadFile(String utl) {
		// The download status picks the toast text: 0 means added, 2 already in the list, 1
		// already downloaded, 3 no SD card; any other value falls back to the added text.
		int downloadFileStatus = ChatProcessorRegistry.getProcessor(FileDownloadProcessor.class).getDownloadStatus(utl);
		int msgId;
		switch (downloadFileStatus) {
		case 0:
			msgId = R.string.add_to_download_list;
			break;
		case 2:
			msgId = R.string.exist_in_download_list;
			break;
		case 1:
			msgId = R.string.already_downloaded;
			break;
		case 3:
			msgId = R.string.no_sd_card_cannot_download;
			break;
		default:
			msgId = R.string.add_to_download_list;
		}
		// The toast and the download list screen follow whatever the status was, including the
		// no-SD-card case.
		AppHelper.showToastWithType(BaseApplication.getInstance().getString(msgId), Toast.LENGTH_SHORT,
				1);
		Intent intent = new Intent(contextRef.get(), ActFileDownloadTaskList.class);
		CampusActivityManager.startIfAllowed(contextRef.get(), intent);
	}
	
	/**
	 * Walks every installed package looking for an exact package-name match; a null or empty name
	 * returns false without asking the PackageManager.
	 */
	public boolean hasApp(String app) {
		if (!TextUtils.isEmpty(app)) {
			PackageManager pm = BaseApplication.getInstance().getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			for (PackageInfo packageInfo : packageInfos) {
				if (app.equals(packageInfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean startApp(String appName) {
		return startApp(appName, null);
	}

	/**
	 * Both shorter overloads end in the three-argument form, passing null for whatever part they
	 * lack.
	 */
	public boolean startApp(String appName, String jsonParams) {
		return startApp(appName, null, jsonParams);
	}

	/**
	 * Returns true once the launch is posted to the WebView, not when it succeeds; JSON or launch
	 * errors inside the posted task are only printed. Every JSON value is read with getString, so
	 * numbers and booleans reach the Bundle as strings, e.g. {"n":5} gives the string "5". With
	 * empty jsonParams the bundle stays null.
	 */
	public boolean startApp(final String packageName, final String className, final String jsonParams) {
		boolean result = false;
		try {
			// Without a live WebView it returns false and posts nothing.
			if (mWebLinkRef == null || mWebLinkRef.get() == null)
				return false;
			mWebLinkRef.get().post(new Runnable() {
						@Override
						public void run() {
							// Uses the application context instead of contextRef, so the launch
							// does not depend on the page's Activity still being alive.
							Context context = BaseApplication.getInstance();
							Bundle bundle = null;
							try {
								if (!TextUtils.isEmpty(jsonParams)) {
									bundle = new Bundle();
									JSONObject jsonObject = new JSONObject(jsonParams);
									Iterator<String> keys = jsonObject.keys();
									while (keys.hasNext()) {
										String key = keys.next();
										bundle.putString(key, jsonObject.getString(key));
									}
								}
								CampusActivityManager.launchApp(context, packageName, className, bundle);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
			);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public void loadActivity(String activityName) {
		loadActivity(activityName, null);
	}

	/**
	 * Starts an in-app screen by name. SendPKMessage is handled apart and opens the challenge
	 * publisher. For any other name parseJsonParam is tried first; only when it returns false
	 * (empty, malformed or unsupported JSON) is the name started through startActivityWithJson
	 * with the raw string.
	 */
	public void loadActivity(final String activityName, final String jsonParams) {
		try {
			if (this.mWebLinkRef != null && this.mWebLinkRef.get() != null) {
				// Taken before posting, so the SendPKMessage branch uses the context as it was
				// when the call came in.
				final Context context = contextRef.get();
				if (activityName != null && activityName.equals("SendPKMessage") && context != null) {
					mWebLinkRef.get().post(new Runnable() {
						@Override
						public void run() {
							PublishDialog.launchChallengeSend(context, null, 4, false);
						}
					});
				} else if (!parseJsonParam(activityName, jsonParams)) {
					mWebLinkRef.get().post(new Runnable() {
						@Override
						public void run() {
							if (contextRef == null || contextRef.get() == null) {
								return;
							}
							if (CampusActivityManager.startActivityWithJson(contextRef.get(), activityName, jsonParams, false,needBackCheck)) {
								// The host is finished only when the start reported success and
								// the host really is an Activity.
								if (finishAct && contextRef.get() instanceof Activity) {
									((Activity) contextRef.get()).finish();
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Copies each top-level JSON value into a Bundle by its runtime type (String, Integer,
     * Boolean, Long, Float or Double) and, when every value fits, posts a startActivityWithBundle
     * launch and returns true. Any other value, such as a nested object, an array or JSON null,
     * returns false before anything is posted, so loadActivity falls back to its JSON path.
     * Example: {"id":5,"name":"a"} gives putInt("id", 5) and putString("name", "a").
     */
    private boolean parseJsonParam(final String activityName, final String jsonParams) {
        boolean parseResult = false;
        // Empty input leaves nothing to parse; the caller then uses its JSON fallback.
        if (TextUtils.isEmpty(jsonParams)) return false;
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // An empty object {} also leaves parseResult false.
            if (jsonObject != null && jsonObject.length() > 0) {
                Iterator<?> iterator = jsonObject.keys();
                final Bundle bundle = new Bundle();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, (Float) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    } else {
                        return false;
                    }
                }
                // Set before posting, so true means the launch was queued, not that the screen
                // started.
                parseResult = true;

                // loadActivity checked that the WebView was alive just before calling this.
                mWebLinkRef.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (contextRef == null || contextRef.get() == null) {
                            return;
                        }
                        if (CampusActivityManager.startActivityWithBundle(contextRef.get(), activityName, bundle,needBackCheck)) {
                            if (finishAct && contextRef.get() instanceof Activity) {
                                ((Activity) contextRef.get()).finish();
                            }
                        }
                    }
                });
            }
        } catch (JSONException ex) {
            // Malformed JSON reports false, so loadActivity falls back to startActivityWithJson.
            parseResult = false;
        }
        return parseResult;
    }

	/**
	 * Needs a live context and a logged-in user; without a login it opens the login screen
	 * instead. The dialog offers four channels: index 0 opens the contact invite screen, and
	 * indices 1 to 3 open the bound-accounts screen with tab_index set to that same index.
	 */
	public void inviteFriend(final String invite_message) {
		if (contextRef == null || contextRef.get() == null) {
			return;
		}
		if (!(LoochaSettings.isLoggedIn())) {
			CampusActivityManager.startLogin(contextRef.get());
			return;
		}
		final Context context = contextRef.get();
		new CustomDialog.Builder(context).setTitleRes(R.string.group_invite_friend)
				.setListItems(new String[] { context.getString(R.string.top_ten_invite_fans_contact),
						context.getString(R.string.top_ten_invite_fans_tencent),
						context.getString(R.string.top_ten_invite_fans_sina),
						context.getString(R.string.top_ten_invite_fans_renren) },
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(context, ActCampusInvite.class);
							intent.putExtra("title", context.getString(R.string.top_ten_invite_fans_contact));
							intent.putExtra("invite_message", invite_message);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ActCampusBindAccountsRelation.class);
							intent.putExtra("title", context.getResources()
									.getString(R.string.top_ten_invite_fans_third));
							intent.putExtra("tab_index", which);
							intent.putExtra("type", "20");
							intent.putExtra("invite_message", invite_message);
							CampusActivityManager.startIfAllowed(context, intent);
						}
					}
				}).create().show();
	}

	/**
	 * Only the id changes; shareType keeps its previous value.
	 */
	public void setObjectId(String objectId) {
		this.obj_id = objectId;
	}

	public void setObjectIdAndType(String objectId, int type) {
		this.setObjectId(objectId);
		this.shareType = type;
	}

	/**
	 * Throttled: a call within 2000 ms of the last accepted one is dropped, and preShareTime moves
	 * only when a call is accepted. The dialog is built with this object as its processor, so
	 * finished shares arrive in onComplete.
	 */
	public void share(final String flag, final String title, final String text, final String httpUrl, final String imageUrl) {
		AppLogger.debug("share in js", "share flag: ", flag , " title :", title , " text : " , text , " httpUrl : " , httpUrl , " imageUrl : " , imageUrl);
		long currentTime = System.currentTimeMillis();
		if(currentTime - preShareTime < SHARE_SPLIT_TIME) {
			AppLogger.debug(LOG_TAG , "share to fast, not share this time");
			return;
		} else {
			preShareTime = currentTime;
		}

		// Dialogs have to be created on the UI thread, hence the post to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppLogger.debug("share" , "share");
				if (contextRef == null || contextRef.get() == null) {
					return;
				}
				ShareDialog dlg = new ShareDialog(contextRef.get(), 4);
				dlg.setProcessor(JScriptObjectInterface.this);
				dlg.reset();
				dlg.setShowTitle(true);
				// Bit 2 marks an image, 0x10 a link and 1 text; together they make the flags given
				// to the dialog.
				int mask = 0;
				dlg.setShareData(title, text, httpUrl, imageUrl, false);
				dlg.show();
				if (!TextUtils.isEmpty(imageUrl)) {
					dlg.setImagePaths(new String[] {
							imageUrl
					});
					mask |= 2;
				}

				if (!TextUtils.isEmpty(httpUrl)) {
					dlg.setShareUrl(httpUrl);
					mask |= 0x10;
				}

				if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title)) {
					dlg.setShareText(null, title, text);
					mask |= 1;
				}

				// with image, link and text all present, the image flag is dropped
				if (mask == 19) {
					mask = 17;

				}
				dlg.setFlags(mask);

			}
		});
	}
	
	public void shareToCampusHome(String title, String message, String text, String imagePath) {
		shareToCampus(title, message, text, imagePath, true);
	}

	/**
	 * After the context and login checks it asks for confirmation. On accept it builds the item
	 * list (the joined title and message first, then text as an MContent item) and either fetches
	 * imagePath first or sends at once.
	 */
	private void shareToCampus(final String title, final String message, final String text, final String imagePath, final boolean forHomePage) {
		if (contextRef == null || contextRef.get() == null) {
			return;
		}
		if (!(LoochaSettings.isLoggedIn())) {
			CampusActivityManager.startLogin(contextRef.get());
			return;
		}
		// Joins title and message with one space when both are non-null, else uses whichever is
		// non-null; both null gives null, which the blank check below skips. Example: "A" and "B"
		// give "A B".
		final String space = title == null ? message : message == null ? title : (title + ' ' + message);
		String spaceMessage = contextRef.get().getString(R.string.share_to_campus, contextRef.get().getString(com.seltevo.portalclient.R.string.app_name));
		new CustomDialog.Builder(contextRef.get()).setTitleRes(R.string.reminder).setMessage((CharSequence) spaceMessage)
				.setPositiveButtonRes(R.string.share, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<Object> list = new ArrayList<Object>();
						if (!StringUtils.isBlank(space)) {
							list.add(space);
						}
						if (!StringUtils.isBlank(text)) {
							MContent messageItem = new MContent();
							messageItem.setType(String.valueOf(53));
							messageItem.setMessage(text);
							list.add(messageItem);
						}
						if (!TextUtils.isEmpty(imagePath)) {
							// imagePath is treated as something to download; SpaceSendCallback
							// sends the list with the local file once the download finishes, or
							// without an image if it fails.
							DownloadManager3.getInstance().download(imagePath, new SpaceSendCallback(list, imagePath, forHomePage));
						} else {
							// With no image the home-page flag is passed as false here, whatever
							// forHomePage was.
							sendSpaceToCampus(list, imagePath, false);
						}
					}
				}).setNegativeButtonRes(com.seltevo.portalclient.R.string.cancel, null).create().show();
	}
	
	/**
	 * Adds the image as a file cache item only when the path is non-empty and the file exists, so
	 * a failed download still sends the other items. The items travel to the upload manager as
	 * params beside a SpaceMessage that is given an empty Content.
	 */
	private static void sendSpaceToCampus(ArrayList<Object> params, String imagePath, boolean isHomePage) {
		ArrayList<String> paths = new ArrayList<String>();
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			params.add(SyncFileCache.fromFile(imagePath, -1L, 3));
			paths.add(imagePath);
		}
		SpaceMessage message = new SpaceMessage();
		message.setOwner(LoochaSettings.getLoginUserId());
		message.setSpace_type(String.valueOf(0));
		message.setMessage_type(String.valueOf(0));
		message.setEnterprise_id(String.valueOf("1"));
		message.setContent(new Content());
		message.setForHomePage(isHomePage);
		// Upload progress is tracked only for home-page messages, using the image paths gathered
		// above.
		if (isHomePage) {
			UploadProgressReceiver.getInstance().start(paths);
		}
		UploadManager.getInstance().submit(message, params, null);
	}

	/**
	 * A body equal to XYLL, in any letter case, starts the bandwidth task instead of sending an
	 * SMS, and sms is then ignored; any exception is only printed.
	 */
	public void sendSMS(String sms, String body) {
		try {
			if ("XYLL".equalsIgnoreCase(body)) {
				new ActFreeBandWidth.ApplyBandwidthTask().execute();
			} else {
				AppHelper.sendSms(sms, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getAppVersion() {
		return AppHelper.getAppVersionName();
	}

	/**
	 * Queues the update check on the single-thread scheduler and returns true at once, not the
	 * result of the check.
	 */
	public boolean checkAppUpdate() {
		SingleThreadScheduler.getInstance().execute(new UpdateChecker(null));
		return true;
	}

	public String proxyRequestGet(String strUrl) {
		return proxyRequestGet(strUrl,null);
	}

    /**
     * Every proxyRequestX overload ends in proxyRequest with the matching HttpMethod; a null
     * payload means no query string.
     */
    public String proxyRequestGet(String strUrl,String payload) {
		return proxyRequest(strUrl,payload,HttpMethod.GET);
	}

	/**
	 * Maps a method name, ignoring case, to its proxy call; an unknown name, and also null, goes
	 * to POST.
	 */
	public String proxyReques(String strUrl, String method) {
		try{
			if ("get".equalsIgnoreCase(method)) {
				return proxyRequestGet(strUrl, null);
			} else if ("post".equalsIgnoreCase(method)){
				return proxyRequestPost(strUrl, null);
			} else if ("put".equalsIgnoreCase(method)) {
				return proxyRequestPut(strUrl, null);
			} else if ("delete".equalsIgnoreCase(method)) {
				return proxyRequestDelete(strUrl, null);
			} else {
				return proxyRequestPost(strUrl, null);
			}
		}finally {

		}
	}

	/**
	 * Same mapping as the two-argument form, with payload passed through.
	 */
	public String proxyReques(String strUrl, String method, String payload) {
		if ("get".equalsIgnoreCase(method)) {
			return proxyRequestGet(strUrl, payload);
		} else if ("post".equalsIgnoreCase(method)) {
			return proxyRequestPost(strUrl, payload);
		} else if ("put".equalsIgnoreCase(method)) {
			return proxyRequestPut(strUrl, payload);
		} else if ("delete".equalsIgnoreCase(method)) {
			return proxyRequestDelete(strUrl, payload);
		} else {
			return proxyRequestPost(strUrl, payload);
		}
	}

	public String proxyRequestPost(String strUrl) {
		return proxyRequestPost(strUrl,null);
	}

    public String proxyRequestPost(String strUrl,String payload) {
		return proxyRequest(strUrl,payload,HttpMethod.POST);
	}

	public String proxyRequestPut(String strUrl) {
		return proxyRequestPut(strUrl,null);
	}

	public String proxyRequestPut(String strUrl,String payload) {
		return proxyRequest(strUrl,payload,HttpMethod.PUT);
	}

	public String proxyRequestDelete(String strUrl) {
		return proxyRequestDelete(strUrl,null);
	}

	public String proxyRequestDelete(String strUrl,String payload) {
		return proxyRequest(strUrl,payload,HttpMethod.DELETE);
	}

    /**
     * Returns the response body for HTTP 200, "401" or "403" for those codes (401 also opens the
     * login screen), and "-1" for anything else, including a gone WebView, an empty or disallowed
     * page URL, or an exception. A code of -1 from the call also shows a network-error toast.
     */
    public String proxyRequest(String strUrl,String payload,HttpMethod method) {
        if (mWebLinkRef == null || mWebLinkRef.get() == null)
            return String.valueOf(-1);
        String referer = null;
        try {
        	// Any Throwable from getUrl leaves referer null, which the empty check below turns
        	// into -1.
        	referer = mWebLinkRef.get().getUrl();
        } catch(Throwable t) {
			AppLogger.debug(LOG_TAG, "proxyRequest throws: " ,  t.getMessage());
        }
        if(TextUtils.isEmpty(referer)) {
        	return String.valueOf(-1);
        }
        String refe = referer.trim().toLowerCase();
        
        // only pages loaded from the app's own servers may proxy requests
        if (!refe.startsWith(LoochaSettings.getFileServerAddress()) && !refe.startsWith(LoochaSettings.getWebServerUrl()) && !refe.startsWith(LoochaSettings.getStaticServerUrl())) {
			return String.valueOf(-1);
		}
        String url = strUrl;
        
        // Every occurrence of the proxy marker is removed and the rest trimmed before the path is
        // built.
        if (url.contains("loochaproxy:/")){
			url = url.replace("loochaproxy:/", "").trim();
        }
        // Example: "api/x" and "/api/x" both become "/#user_id#/api/x", so the joining slash is
        // never doubled.
        if (url.startsWith("/")) {
			url = "/#user_id#" + url;
		} else {
			url = "/#user_id#/" + url;
		}
		
		AppLogger.debug("url" ,url+"");
        if(!StringUtils.isBlank(payload)) {
            // The payload is appended as-is as the query string, e.g. "a=1&b=2" gives
            // "/#user_id#/api/x?a=1&b=2"; no encoding happens here.
            url = url + "?" + payload;
        }

        // The logged-in user id goes into params under user_id, the same name as the #user_id#
        // path segment.
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		StatusEntityPair result = null;
		int httpCode = -1;
        try {
            result = HttpManager.executeSimple(new ApiEndpoint(url,method),params);
            httpCode = result.getCode();
			AppLogger.debug(LOG_TAG, "proxyrequest http code: ",httpCode);
            if (httpCode == 200) {
                String strResult = HttpUtils.entityToString(result.getEntity());
				if (strResult != null) {
					AppLogger.debug("proxyRequest", "" + strResult);
				}
                // strResult may be null and is returned as it is.
                return strResult;
            }else if (httpCode == 401) {
                AppHelper.startLoginActivity();
                return String.valueOf(httpCode);
            } else if (httpCode == -1) {
                AppHelper.showToast(BaseApplication.getInstance().getString(com.seltevo.portalclient.R.string.network_error_try_later));
            } else if(httpCode==403){
				return String.valueOf(httpCode);
			}
            return String.valueOf(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return String.valueOf(-1);
        }
    }

	/**
	 * Looks up the newest waterfall item in the background and opens its detail when one exists
	 * and the context is still alive.
	 */
	public void jumpToLatestMessage() {
		new LatestMessageTask(contextRef).execute(1, new Void[0]);
	}

	/**
	 * Always gives the string "true".
	 */
	public String supportOpenLink() {
		return String.valueOf(true);
	}

	/**
	 * Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added; starting
	 * an activity from a non-Activity context needs it.
	 */
	public void openLinkInBrowser(String url) {
		Uri uri = Uri.parse(url);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		BaseApplication.getInstance().startActivity(intent);  
	}
	
	/**
	 * Reads userName and result from jsonInfo; a missing key or malformed JSON throws
	 * JSONException, which is printed, and no dialog appears. The dialog itself is built on the
	 * main looper.
	 */
	public void showChallengeResult(String jsonInfo) {
		try {
			JSONObject jsonObject = new JSONObject(jsonInfo);
			AppLogger.debug("share in js" , "showChallengeResult : " , jsonInfo);
			final String userName = jsonObject.getString("userName");
			final int result = jsonObject.getInt("result");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (contextRef == null || contextRef.get() == null) {
						return;
					}
					ChallengeResultDialog dlg = new ChallengeResultDialog(contextRef.get());
					dlg.setOpponentName(userName);
					dlg.setOutcome(result);
					dlg.show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The four recognised platform strings map to source values 1, 10, 100 and 1000 in that order,
	 * with two chat strings sharing 1000; any other platform reports nothing.
	 */
	@Override
	public void onComplete(String platform, Object data) {
		if ("Sina".equals(platform)) {
			sendShareToCloud(1);
		} else if ("Tecent".equals(platform)) {
			sendShareToCloud(10);
		} else if ("RenRen".equals(platform)) {
			sendShareToCloud(100);
		}else if("WeiChat".equals(platform)||"WeiChatSession".equals(platform)){
			sendShareToCloud(1000);
		}
	}

	@Override
	public void onFailed(String platform, int errorCode) {
	}
	
	public boolean usedAsWeakRef() {
		return false;
	}
	
	/**
	 * Does nothing for source 0 or when obj_id is null or not a long (parsed as -1). Otherwise the
	 * sync runs on TaskExecutor; shareType is read when the task runs, so a setObjectIdAndType in
	 * between changes what is sent. Connection and server errors are only printed.
	 */
	public void sendShareToCloud(final int source) {
		final long fileId = ValueParser.parseLong(obj_id, -1);
		if (source == 0 || fileId == -1) {
			return;
		}
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ProcessorRegistry.getProcessor(TimeSlotProcessor.class).syncTimeSlot(fileId, shareType, source);
				} catch (ConnectException e) {
					e.printStackTrace();
				} catch (ServerResponseException e) {
					e.printStackTrace();
				} catch (ResponseCodeException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showToast(final String str){
		AppHelper.showToastWithType(str, Toast.LENGTH_SHORT, 1);
	}

	/**
	 * Only a SlidingFrameActivity host is affected: its header is hidden when show is false and
	 * shown when true.
	 */
	public void showTitlebar(final boolean show){
		final WebView wb = this.mWebLinkRef.get();
		if(wb == null) return;
		wb.post( new Runnable() {
			@Override
			public void run() {
				Context context = contextRef.get();
				if (context != null && context instanceof SlidingFrameActivity) {
					((SlidingFrameActivity) context).setHeaderHidden(!show) ;
					// On KitKat or later, setTranslucentStatusBar is called with false each time,
					// whichever way show goes.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						AppHelper.setTranslucentStatusBar((Activity) context , false);
					}
				}
			}
		});
	}

	/**
	 * Uses the older android.text ClipboardManager, whose setText stores plain text, then shows a
	 * success toast.
	 */
	public void addToClipboard(String text) {
		((ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
		AppHelper.showToastWithType(BaseApplication.getInstance().getString(R.string.copy_to_clipboard_success), Toast.LENGTH_SHORT, 1);
	}

	/**
	 * Download callback for shareToCampus: once the image has been fetched, its local file path
	 * takes the place of the remote path in sendSpaceToCampus.
	 */
	private static class SpaceSendCallback extends FileDownloadTask2<File> {

		private ArrayList<Object> spaceItems;
		private String cacheKey;
		private boolean forHomePage;

		public SpaceSendCallback(ArrayList<Object> spaceItems, String cacheKey, boolean forHomePage) {
			this.spaceItems = spaceItems;
			// cacheKey is the image path given to the download, and getUrl hands it back as the
			// download key.
			this.cacheKey = cacheKey;
			this.forHomePage = forHomePage;
		}

		@Override
		public boolean onDownloadComplete(String url, File response) {
			// The file's absolute path is passed, so sendSpaceToCampus finds the file on disk and
			// attaches it.
			sendSpaceToCampus(spaceItems, response.getAbsolutePath(), forHomePage);
			return true;
		}

		@Override
		public void onDownloadFailed(String url, Exception e) {
			// On failure the other items are still sent, with no image and the home-page flag set
			// to false.
			sendSpaceToCampus(spaceItems, null, false);
		}

		@Override
		public String getUrl() {
			return cacheKey;
		}
	}
	
	private static class LatestMessageTask extends AsyncTaskHelper.BaseAsyncTask<Void, Void, WaterFallItem2> {

		private WeakReference<Context> contextRef;
		
		private LatestMessageTask(WeakReference<Context> contextRef) {
			this.contextRef = contextRef;
		}

		@Override
		protected WaterFallItem2 doInBackground(Void... params) {
			// Queries type 10 and, if nothing comes back, queries type 10 once more; the second
			// result is returned even when it is null.
			WaterFallItem2 item = queryCell(10);
			if (item == null) {
				item = queryCell(10);
				return item;
			}
			return item;
		}

		/**
		 * Binds the first row, if there is one, into a new item, or returns null when there is no
		 * row; the cursor is closed in finally even when binding throws.
		 */
		private WaterFallItem2 queryCell(int type) {
			Cursor cursor = null;
			WaterFallItem2 item = null;
			try {
				cursor = WaterfallProcessor.getInstance().getCursor(BaseApplication.getInstance(), type, null, 0, 1);
				if (cursor != null && cursor.moveToFirst()) {
					item = new WaterFallItem2();
					item.bindCursor(cursor);
				}
				return item;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		@Override
		protected void onPostExecute(WaterFallItem2 item) {
			// Opens the detail only when the context is still alive and an item was found.
			if(contextRef != null && contextRef.get() != null && item != null) {
				WaterFallGridCell.openDetail(contextRef.get(), null, item, -1);
			}
		}
	}

	/**
	 * Each string value in the JSON becomes the current picture (the last one read wins), and the
	 * entries of every array are added to the photo list. Malformed JSON is ignored and whatever
	 * was collected is kept. Empty input or an empty list opens nothing. Example:
	 * {"current":"b","list":["a","b"]} opens the gallery at index 1.
	 */
	public void previewImage(String jsonInfo) {
		String currentPic = null;
		ArrayList<String> photoUrlList = new ArrayList<String>();
		if(!TextUtils.isEmpty(jsonInfo)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonInfo);
				if (jsonObj != null && jsonObj.length() > 0) {
					Iterator<?> iterator = jsonObj.keys();
					while (iterator.hasNext()){
						String key =(String) iterator.next();
						Object value = jsonObj.get(key);
						if(value instanceof String){
							currentPic = (String) value;
						}else if(value instanceof JSONArray){
							JSONArray jsonArray = (JSONArray) value;
							int len = jsonArray.length();
							for(int i=0;i<len;i++){
								photoUrlList.add(jsonArray.getString(i).toString());
							}
						}
					}
				}
			} catch (JSONException e) {
			}
			if(photoUrlList != null && !photoUrlList.isEmpty()){
				int picIndex = 0;
				// If the current picture is not in the list, indexOf gives -1 and that value is
				// passed as pic_index.
				if(currentPic != null){
					picIndex = photoUrlList.indexOf(currentPic);
				}
				Intent intent = new Intent(BaseApplication.getInstance(),GalleryBrowser.class);
				// NEW_TASK is needed because the gallery is started from the application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("photoUrlList", photoUrlList);
				intent.putExtra("pic_index", picIndex);
				CampusActivityManager.startIfAllowed(BaseApplication.getInstance(), intent);
			}
		}
	}

	/**
	 * Returns true when no mobile number is bound, after a toast and opening the bind screen;
	 * false means one is already bound and nothing else happens.
	 */
	public boolean hasOrBindMobile() {
		if (!AppHelper.isMobileBound()) {
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
			AppHelper.startBindActivity();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the SMS composer addressed by an smsto: URI with the body in sms_body; nothing starts
	 * when the context is gone. CLEAR_WHEN_TASK_RESET drops the composer from the task when that
	 * task is reset, for example when it is relaunched from the launcher.
	 */
	public void jumpToSmsPage(String smsTo, String body){
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("smsto:" + smsTo);
		intent.setData(uri);
		intent.putExtra("sms_body", body);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		if (contextRef != null && contextRef.get() != null) {
			contextRef.get().startActivity(intent);
		}
	}
}
