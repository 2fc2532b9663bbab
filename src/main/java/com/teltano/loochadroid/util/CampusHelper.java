/*
 * Static helpers used across the campus screens, grouped into a few jobs. Numeric content-type
 * codes map to labels and icons, and menu or feature codes map to Intents, mostly launched through
 * CampusActivityManager. Other helpers redo a saved login in the background, open a screen named
 * in a JSON string, and build display values: capped counters, a centered fit rectangle, tiled
 * bitmaps and colored reply summaries. State is read from LoochaSettings, CampusPreferences and
 * the application instance. No call order is needed between methods, apart from autoLogin needing
 * a saved logged-in account.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGetTelecomPassword;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.dialog.ScreeningDialog;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.task.AccountCheckTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusAppInfos;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCusAttQuery;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFeedback;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFlowChart;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendRecommendSearch;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsOnline;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHomePKAreaInfo;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLevelMgr;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoveArea;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProductGuide;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushClassify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushCollegeNews;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTheYouthOlympicGamesHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActChinaTelecomOffice;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSettings;
import com.teltano.loochadroid.campuscloud.ui.AppDownload;
import com.teltano.loochadroid.campuscloud.ui.SchoolInfoLauncher;
import com.teltano.loochadroid.provider.processor.VerifiedUserProcessor;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.ui.adapter.AdapterCampusAppInfo;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;
import com.teltano.loochadroid.ui.controls.tasks.AccountInsertTask;
import com.teltano.loochadroid.ui.controls.tasks.LoginTask;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.share.TimeUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CampusHelper{

    /**
     * Mobile numbers that bypass the 999 cap in formatCount; matched with indexOf against the
     * logged-in mobile.
     */
    private static final List<String> testAccountPhones = Arrays.asList("10000000001","10000000002","10000000003","10000000004");
    /**
     * Caps the shown count at "999+": 999 returns "999", 1000 returns "999+". Negative values pass
     * through unchanged. When the current mobile is in testAccountPhones, the real number is
     * always returned.
     */
    public static String formatCount(int real){
        if(testAccountPhones.indexOf(LoochaSettings.getMobile()) != -1){
            return String.valueOf(real);
        }
        if(real > 999){
            return "999+";
        }
        else{
            return String.valueOf(real);
        }
    }
	/**
	 * True only when the build resource flag and the admin setting are both on; either being false
	 * hides ad behaviour.
	 */
	public static boolean isAdVersion(){
		return BaseApplication.getInstance().getResources().getBoolean(R.bool.ad_version) && LoochaSettings.isAdmin();
	}



    /**
     * Resolves the type icon through getTypeDrawable and returns its bitmap, or null for any code
     * that maps to -1. The cast throws ClassCastException if the resource is not a bitmap
     * drawable.
     */
    public static Bitmap getTypeBitmap(int typeInt){
        int res = getTypeDrawable(typeInt);
        if(res > 0){
            Resources resources = BaseApplication.getInstance().getResources();
            BitmapDrawable d = (BitmapDrawable) resources.getDrawable(res);
            return d.getBitmap();
        }
        return null;
    }


    /**
     * Same lookup as getTypeBitmap, but the code is parsed from the item's processed content
     * string; unparsable text becomes -1 and yields null.
     */
    @Deprecated
    public static Bitmap getWaterfallBitmap(WaterFallItem2 waterFallItem){
        int res = getTypeDrawableByKey(waterFallItem.getProcessedContent());
        if(res > 0){
            Resources resources = BaseApplication.getInstance().getResources();
            BitmapDrawable d = (BitmapDrawable) resources.getDrawable(res);
            return d.getBitmap();
        }
        return null;

    }

    /**
     * Text keys that fail to parse fall back to -1, which hits the default branch, so the result
     * is null rather than an exception.
     */
    public static String getTypeLabelByKey(String typeKey){

        return getTypeLabel(ValueParser.parseInt(typeKey, -1));

    }
    /**
     * Maps a content-type code to a localized label; unknown codes keep res at -1 and return null.
     * Unlike getTypeDrawable, code 36 has its own label while sharing code 18's icon.
     */
    public static String getTypeLabel(int typeInt){
        int res = -1;
        switch (typeInt){
            case 11:
                res = R.string.select_type_love;
                break;
            case 12:
                res = R.string.select_type_newthing;
                break;
            case 13:
                res = R.string.select_type_life;
                break;
            case 14:
                res = R.string.select_type_help;
                break;
            case 15:
                res = R.string.select_type_market;
                break;
            case 16:
                res = R.string.select_type_food;
                break;
            case 17:
                res = R.string.select_type_self;
                break;
            case 18:

                res = R.string.select_type_study;
                break;
            case 36:
                res = R.string.my_university_new;
                break;
            case 58:
                res = R.string.select_type_image;
                break;
            case 59:
                res = R.string.select_type_vivid;                //生动
                break;
            case 31:
                res = R.string.select_type_sport;                //运动
                break;
            case 57:
                res = R.string.select_type_pet;                     //萌宠
                break;
            case 56:
                res = R.string.select_type_discover;                //发现
                break;
            case 32:
                res = R.string.select_type_happy_moment;                //幸福时刻
                break;
            case 30:
                res = R.string.select_type_entertainment;            //娱乐
                break;
            case 34:
                res = R.string.select_type_word_news;            //文字
                break;
            case 33:
                res = R.string.select_type_xingyuxinyuan;        //星语鑫愿
                break;
            default:
                break;
        }
        // Resource ids are positive, so this check separates a matched code from the -1 default.
        if(res > 0){
            return BaseApplication.getInstance().getString(res);
        }
        return null;
    }

    /**
     * String form of getTypeDrawable; for example "12" parses to 12 and gives the newthing icon,
     * while "abc" gives -1.
     */
    public static int getTypeDrawableByKey(String typeKey){
        return getTypeDrawable(ValueParser.parseInt(typeKey, -1));
    }

    /**
     * Returns a drawable id, or -1 when the code is unknown; callers must test for a positive
     * value before loading it.
     */
    public static int getTypeDrawable(int typeInt){
        int res = -1;
        switch (typeInt){
            case 11:
                res = R.drawable.select_type_love;
                break;
            case 12:
                res = R.drawable.select_type_newthing;
                break;
            case 13:
                res = R.drawable.select_type_life;
                break;
            case 14:
                res = R.drawable.select_type_help;
                break;
            case 15:
                res = R.drawable.select_type_market;
                break;
            case 16:
                res = R.drawable.select_type_food;
                break;
            case 17:
                res = R.drawable.select_type_self;
                break;
            // Codes 18 and 36 fall through to the same study icon.
            case 18:
            case 36:
                res = R.drawable.select_type_study;
                break;
            case 58:
                res = R.drawable.select_type_image;
                break;
            case 59:
                res = R.drawable.select_type_vivid;   //生动
                break;
            case 31:
                res = R.drawable.select_type_sport;   //运动
                break;
            case 57:
                res = R.drawable.select_type_pet;      //萌宠
                break;
            case 56:
                res = R.drawable.select_type_discover;  //发现
                break;
            case 32:
                res = R.drawable.select_type_happy_moment;  //幸福时刻
                break;
            case 30:
                res = R.drawable.select_type_entertainment;  //娱乐
                break;
            case 34:
                res = R.drawable.select_type_word_news;   //文字
                break;
            case 33:
                res = R.drawable.select_type_xingyuxinyuan;   //星语鑫愿
                break;
            default:
                break;
        }
        return res;
    }

	/**
	 * Opens the screen registered for this menu code in ScreeningDialog.activityByMenuId and does
	 * nothing if none is registered. The code is sent twice, as a String under "code" and as an
	 * int under "type", so receivers can read either form.
	 */
	public static void openScreening(Activity act, int code, String title) {
		Class<?> cls = ScreeningDialog.activityByMenuId.get(code);
		if(null != cls) {
			Intent in = new Intent(act, cls);
			in.putExtra("code", String.valueOf(code));
			in.putExtra("type", code);
			in.putExtra("title", title);
			in.putExtra("home", false);
			act.startActivity(in);
		}
	}

	/**
	 * Only codes 3, 5, 6, 7 and 8 build an Intent; any other code leaves it null and nothing is
	 * started.
	 */
	public static void openCampusPage(Activity context, int code, String title) {
		Intent in = null;
		switch (code) {
			case 3:
				in = new Intent(context, ActNearbyUser.class);
				break;
			case 5:
				in = new Intent(context, ActCampusInviteReward.class);
				break;
			case 6:
				in = new Intent(context, ActCampusRealName.class);
				break;
			case 7:
				in = new Intent(context, ActCampusFriendRecommendSearch.class);
				break;
			case 8:
				in = new Intent(context, ActCampusBindAccountsRelation.class);
				// Only the bind-relation screen gets a type extra, and it is a String, not an int.
				in.putExtra("type", "20");
				break;
			default:
				break;
		}
		if(null != in) {
			in.putExtra("code", String.valueOf(code));
			in.putExtra("title", title);
			// Launch goes through CampusActivityManager rather than startActivity, so its checks
			// apply to every page opened here.
			CampusActivityManager.startIfAllowed(context, in);
		}
	}

	/**
	 * Only VerifyNameTextView instances get the verified flag; plain TextViews are left untouched.
	 */
	public static void applyVerifyName(TextView view, String userId) {
		if(view instanceof VerifyNameTextView) {
			((VerifyNameTextView)view).setVerifyName(VerifiedUserProcessor.getInstance().isVerified(userId));
		}
	}

    /**
     * Fills a nWidth by nHeight rectangle with the bitmap as a shader; tiling is always REPEAT
     * horizontally, and the flag picks REPEAT or CLAMP for the other axis. The paint keeps the
     * shader after the call.
     */
    public static void drawTiledBitmap(Canvas canvas, int nWidth, int nHeight, Bitmap toTileBmp, Paint paint, float translateX, boolean repeatX){
        // Saving before the translate and restoring afterward keeps the offset from leaking into
        // later drawing on the same canvas.
        canvas.save();
        canvas.translate(0, translateX);
        Shader.TileMode tileY = repeatX ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
        BitmapShader titleShader = new BitmapShader(toTileBmp, Shader.TileMode.REPEAT, tileY);
        paint.setShader(titleShader);
        canvas.drawRect(0,0,nWidth,nHeight, paint);
        canvas.restore();
    }

    /**
     * Expects digits without the leading hash, such as "FF0000"; Color.parseColor throws
     * IllegalArgumentException on malformed input.
     */
    public static int parseColorHex(String hexNumber){
        return Color.parseColor("#" + hexNumber);
    }

	/**
	 * Turns a feature code into a launch. Codes that only set a class and extras fall to the
	 * shared startIfAllowed call at the end, whose result is returned. Codes that launch on their
	 * own return true (16, and 29 when logged in) or false (40, 45, 46, even after starting).
	 * Codes 23 and the login-required branches return false without launching.
	 */
	public static boolean startFeatureActivity(final Context activity, int featureFlag) {
		Intent in = new Intent();
		switch (featureFlag) {
			case 38:
				in.setClass(activity, ActCampusCusAttQuery.class);
				in.putExtra("intent_state", 1);
				in.putExtra("title", activity.getString(R.string.campus_attend_query));
				break;
			case 39:
				in.putExtra("intent_state", 2);
				in.putExtra("title", activity.getString(R.string.campus_consume_query));
				in.setClass(activity, ActCampusCusAttQuery.class);
				break;
			case 36:
				in.setClass(activity, ActCampusHomePKAreaInfo.class);
				break;
			// Content-send screen: the title depends on operator status, and the space type,
			// message type and enterprise id are passed as Strings.
			case -3:
				in.setClass(activity, ActLoochaSContentSend.class);
				if(LoochaSettings.isOperator()) {
					in.putExtra("space_title", activity.getString(R.string.editor_write_topic));
				} else {
					in.putExtra("space_title", activity.getString(R.string.topic_contribute));
				}
				in.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
				in.putExtra("space_type", String.valueOf(0));
				in.putExtra("message_type", String.valueOf(15));
				in.putExtra("enterprise_id", "1");
				break;
			case 22:
				in.setClass(activity, ActCampusPkRuleLink.class);
				in.putExtra("title", activity.getString(R.string.new_user_guide));
				in.putExtra("intent_url", "rules/newcomers.html");
				break;
			case 11:
				in.setClass(activity, ActCampusPushClassify.class);
				break;
			case 19:
				in.setClass(activity, ActCampusAppInfos.class);
				break;
			case 16:
				// School info needs a logged-in user; otherwise login is requested and false tells
				// the caller nothing opened.
				if(!LoochaSettings.isLoggedIn()) {
					CampusActivityManager.requireLogin(activity);
					return false;
				}
				SchoolInfoLauncher.openWithCheck(null,CampusPreferences.getCollegeServerId(),false,activity);
				return true;
			case 15:
				in.setClass(activity, ActCampusPushCollegeNews.class);
				in.putExtra("type", 36);
				break;
			case 4:
				in.setClass(activity, ActCampusFriendsOnline.class);
				in.putExtra("intent_from_act_ptt", false);
				break;
			case 41:
				in.setClass(activity, ActCampusPkRuleLink.class);
				in.putExtra("title", activity.getString(R.string.buy_q));
				in.putExtra("intent_url", "/zfb/qq/qqmoney.html");
				break;
			case 5:
				in.setClass(activity, ActUserSpace.class);
				break;
			case 8:
				in.setClass(activity, ActCampusFunnyTestMain.class);
				break;
			case 13:
				in.setClass(activity, ActCampusLevelMgr.class);
				break;
			// Stops the music notification first, then clears the stored student code and restarts
			// the app on the product guide. The cast to Activity throws ClassCastException if a
			// non-Activity context is passed with this code.
			case 29:
				MusicNotificationManager.getInstance().unregister();
				if(LoochaSettings.isLoggedIn()) {
					CusAttQueryControl.clearStudentCode();
                    AppHelper.restartAppTo((Activity)activity,ActCampusProductGuide.class);
				} else {
					CampusActivityManager.requireLogin(activity);
					return false;
				}
				return true;
			case 26:
				in.setClass(activity, ActCampusFeedback.class);
				break;
			case 25:
				in.setClass(activity, ActCampusFlowChart.class);
				break;
			case 27:
				in.setClass(activity, ActLoochaSettings.class);
				break;
			case 24:
				in.setClass(activity, ActCampusInviteReward.class);
				in.putExtra("back", true);
				break;
			case 23:
				// Verify state 1 and 2 each show a toast and block the real-name screen; any other
				// state opens it.
				int verify_state = LoochaSettings.getCampusVerifyState();
				if(verify_state == 1) {
					ToastHelper.showToast(activity, R.string.real_name_in_verifying, 0, 1);
					return false;
				} else if(verify_state == 2) {
					ToastHelper.showToast(activity, R.string.real_name_in_verifyed, 0, 1);
					return false;
				}
				in.setClass(activity, ActCampusRealName.class);
				break;
			case 31:
				in.setClass(activity, ActCampusFriendRecommendSearch.class);
				break;
			case 12:
				in.setClass(activity, ActCampusTheYouthOlympicGamesHome.class);
				break;
			case 30:
				in.setClass(activity, ActNearbyUser.class);
				break;
			case 32:
				in.setClass(activity, ActCampusBindAccounts.class);
				break;
			case 33:
				in.setClass(activity, ActCampusLoveArea.class);
				break;
			case 35:
				in.setClass(activity, ActChinaTelecomOffice.class);
				break;
			case 37:
				in.setClass(activity, ActGetTelecomPassword.class);
				break;
			// getPackageInfo throws NameNotFoundException when the package is absent. When it is
			// installed, an OpenAppTask starts it; when absent, the catch opens the download
			// screen with a file name, URL and label array.
			case 40:
				try {
					activity.getPackageManager().getPackageInfo("com.anytime.rcclient", 0);
					AdapterCampusAppInfo.OpenAppTask task = new AdapterCampusAppInfo.OpenAppTask(activity, "com.anytime.rcclient", "com.anytime.rcclient.ui.MainActivity");
					task.execute(2, new Void[]{});
				} catch (PackageManager.NameNotFoundException e) {
					// NEW_TASK is set because the download Intent targets the application context
					// rather than the caller.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					String urlPath = "https://download.appvendor.example/software/RcClient.apk";
					String fileName = "RcClient.apk";
					in.putExtra("versionInfo", new String[]{fileName, urlPath, activity.getString(R.string.my_university_easy_job)});
					in.setClass(BaseApplication.getInstance(), AppDownload.class);
					CampusActivityManager.startIfAllowed(activity, in);
				}
				return false;
			case 45:
				in.setClass(activity, ActQRCodeScanner.class);
				// The flag is sent as the String "true", not a boolean extra.
				in.putExtra("for_gd_telecom",String.valueOf(true));
				CampusActivityManager.startIfAllowed(activity, in);
				return false;
            case 46:
                in.setClass(activity, ActGetTelecomPassword.class);
                CampusActivityManager.startIfAllowed(activity,in);
                return false;
			default:
				break;
		}
		// Every code that breaks out of the switch, including the default, reaches this shared
		// launch.
		return CampusActivityManager.startIfAllowed(activity, in);
	}

	/**
	 * Needs a non-null context and content plus a non-blank url; otherwise returns false. It
	 * returns true once the Intent is handed to startIfAllowed, whatever that call decides.
	 */
	public static boolean openWebSpaceDetail(Context context,final CacheContent cacheContent) {
		if (cacheContent!=null&&context!=null) {
			if (!StringUtils.isBlank(cacheContent.url)) {
				Intent intent = new Intent(context, ActCampusWebSpaceDetail.class);
				intent.putExtra("cacheContent", cacheContent);
				intent.putExtra("title", cacheContent.title);
				intent.putExtra("intent_url", cacheContent.url);
				intent.putExtra("back", true);
                CampusActivityManager.startIfAllowed(context,intent);
				return true;
			}
		}
		return false;
	}
	/**
	 * Replays the saved login when the user is marked logged in. An underscore-style mobile takes
	 * the platform LoginTask path and returns early. A plain mobile, or one whose prefix is not a
	 * number, takes the AccountInsertTask path.
	 */
	public static void autoLogin() {
		if(LoochaSettings.isLoggedIn()) {
			String mobile = LoochaSettings.getMobile();
			String cid = LoochaSettings.getPassword();
			if(LoochaSettings.isUnderscoreMobile()) {
				try {
					// The text before the first underscore is the platform type: "3_xyz" gives
					// type 3. A non-numeric prefix throws NumberFormatException and falls through
					// to AccountInsertTask.
					String[] accountInfo = mobile.split("_");
					int type = Integer.parseInt(accountInfo[0]);
					LoginTask loginTask = new LoginTask(new LoginTask.LoginListener(){
						@Override
						public void onLoginResult(Object object) {
							// A lost-token result shows a toast and sends the user to the login
							// screen; the account-limit result only shows a toast.
							if("ERR_AUTH_TOKEN_LOST".equals(object)) {
								ToastHelper.showToast(BaseApplication.getInstance(), R.string.bind_account_login_invalid, 0, 1);
								AppHelper.startLoginActivity();
							}
							if(object != null && "LOGIN_ACCOUNTS_MAX_LIMIT".equals(object.toString())){
								ToastHelper.showToast(BaseApplication.getInstance(), R.string.login_accounts_max_limit, 0, 1);
							}
						}
					}, type);
					loginTask.setAutoFlag("2");
					loginTask.setAccount(mobile);
					loginTask.setPassword(cid);
					loginTask.setSaveAlways(false);
					// The expiry from TimeUtil is multiplied by 1000 in long arithmetic, so large
					// values do not overflow int, and passed as a String argument.
					loginTask.execute(String.valueOf(TimeUtil.getExpiresIn(LoginTask.platformName(type)) * 1000L));
					StringUtils.isBlank(LoochaSettings.getPhoneKey());
					return;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			AccountInsertTask task = new AccountInsertTask("2");
			task.setListener(new AccountInsertTask.ResultListener() {
				@Override
				public void onUriResult(Uri uri) {
					// instanceof is false for null, so a null result is ignored.
					if(uri instanceof Uri) {
						List pathSeg = uri.getPathSegments();
						String success = (String) pathSeg.get(0);
						// Only a first path segment of "SUCCESS" starts the cloud service with the
						// login-success action and then runs AccountCheckTask.
						if(success.equals("SUCCESS")) {
                            Intent intentService = new Intent();
                            Context context = BaseApplication.getInstance();
                            intentService.setAction("com.teltano.loochadroid.intent.action.LOGIN_SUCCESS");
                            intentService.setClass(context, CampusCloudService.class);
                            context.startService(intentService);
                            new AccountCheckTask().execute();
                        }
					}
				}

				@Override
				public boolean shouldHandle() {
					return true;
				}
			});
			task.execute(LoochaSettings.getMobile(), LoochaSettings.getPassword());
		}
	}

	/**
	 * Expects a JSON object with "open_class" and an optional "param" object. A null or empty
	 * string returns at once, and text that is not valid JSON is caught by the outer handler, so
	 * nothing starts.
	 */
	public static void openFromJson(Context context, String urlWithJson){
		if (TextUtils.isEmpty(urlWithJson)) {
			return;
		}
		try {
			String clazzStr = null;
			String extra = null;
			JSONObject json = new JSONObject(urlWithJson);
			// Each key is read in its own try, so a missing "open_class" or "param" leaves that
			// value null and startActivityWithParams is still called.
			try {
				clazzStr = json.getString("open_class");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				extra = json.getJSONObject("param").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			CampusActivityManager.startActivityWithParams(context, clazzStr, extra);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the calling thread's looper with the main one; a thread with no looper gets null
	 * and so returns false.
	 */
	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Returns the rectangle inside a dest box that keeps the source aspect ratio and centers it.
	 * It fits to dest height when the source is no wider, relative to its height, than the dest
	 * box. Every other case fits to dest width. Example: source 100x200
	 * into dest 300x300 gives fitHeight 300, fitWidth 150 and horizontal offset 75, so the result
	 * is Rect(75,0,225,300). A zero source or dest side divides by zero: in float it yields
	 * Infinity or NaN, and in the int step it throws ArithmeticException.
	 */
	public static Rect computeFitRect(int sourceWidth, int sourceHeight, int destWidth, int destHeight) {
		//按高宽比适应
		float sourceScale = sourceWidth * 1f / sourceHeight;
		float destScale = destWidth * 1f / destHeight;
		int fitWidth = 0;
		int fitHeight = 0;
		int horizontal = 0;
		int vertical= 0;
		// A source whose ratio is no wider than the dest box fits its height; any other fits its
		// width, so the result stays inside the dest box.
		boolean isFitHeight = sourceScale <= destScale;
		if(isFitHeight) {
			fitHeight = destHeight;
			// Multiplying before dividing keeps integer precision: 300 * 100 / 200 is 150. Very
			// large sides can overflow int here.
			fitWidth = fitHeight * sourceWidth / sourceHeight;
			// The float division then int cast truncates, so an odd gap such as 301 - 150 gives
			// 75, not 76.
			horizontal = (int) ((destWidth - fitWidth)/2f);
		} else {
			fitWidth = destWidth;
			fitHeight = fitWidth * sourceHeight / sourceWidth;
			vertical = (int) ((destHeight - fitHeight)/2f);
		}
		return new Rect(horizontal, vertical, horizontal + fitWidth, vertical + fitHeight);
	}

	/**
	 * Hands the number and body to the SMS app through ACTION_SENDTO with an smsto URI.
	 * startActivity throws ActivityNotFoundException when no app handles it.
	 */
	public static void sendSms(Context context, String destPhone, String messageChars) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("smsto:" + destPhone);
		intent.setData(uri);
		intent.putExtra("sms_body", messageChars);
		// Clears this activity when its task is reset, so returning to the app does not reopen the
		// SMS screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(intent);
	}

    /**
     * Builds "name: text" for a reply, where the text falls back in order to photo, music, video,
     * then voice placeholders. If none apply, only "name: " remains. Everything after the colon is
     * colored with the other-text theme color.
     */
    public static SpannableString buildReplySummary(TopicCommentCache replyCache) {
        CachePublisher publisher = replyCache.publisher;
        MContentBean bean = replyCache.content;
        // The display name comes from a FriendCache built from the publisher fields, so the shown
        // name follows FriendCache's rules rather than the raw publisherName.
        FriendCache fc = new FriendCache(publisher.publisherId, publisher.publisherName, publisher.publisherAvatar);
        String displayName = fc.getDisplayName();
        String name = displayName + ":" + " ";
        Resources resources = BaseApplication.getInstance().getResources();
        if (!TextUtils.isEmpty(bean.textMessage)) {
            name = name + bean.textMessage;
        } else if (bean.getPhotoCount() > 0) {
            name = name + resources.getString(R.string.reply_with_photo);
        } else if (bean.getMusicCount() > 0) {
            name = name + resources.getString(R.string.reply_with_music);
        } else if (bean.getVideoCount() > 0) {
            name = name + resources.getString(R.string.reply_with_video);
        } else if (!TextUtils.isEmpty(bean.voiceUrl)) {
            name = name + resources.getString(R.string.reply_with_voice);
        }
        // The span starts right after the colon. For a display name "abc" the text is "abc: hi",
        // nameStart is 4, and " hi" is colored. An empty or null name starts at 1.
        int nameStart = 1;
        if (!TextUtils.isEmpty(displayName)) {
            nameStart = displayName.length() + 1;
        }
        SpannableString spannable = EmojiSpanParser.parse(name,BaseApplication.getInstance());
        // The end is taken from the parsed spannable rather than from name, so the span matches
        // the text EmojiSpanParser returned.
        int length = spannable.length();
        spannable.setSpan(new ForegroundColorSpan
                (resources.getColor(com.teltano.loochadroid.R.color.theme_color_other_text)), nameStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
