package com.teltano.loochadroid.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.service.AlertService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.executor.SingleThreadScheduler;

import java.util.concurrent.TimeUnit;

public class ToastHelper {

	/**
	 * Displays a text toast message.
	 *
	 * @param context The current app context
	 * @param text string resource of the message to display
	 * @param priority the priority of the current message
	 */
	public static void showToast(Context context, int text, int priority) {
		// Uses Toast.LENGTH_SHORT when no duration is given.
		showToast(context, text, priority, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Displays a text toast message.
	 *
	 * @param context The current app context
	 * @param text the message to display
	 * @param priority the priority of the current message
	 * */
	public static void showToast(Context context, String text, int priority) {
		showToast(context, text, priority, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Displays a text toast message.
	 *
	 * @param context The current app context
	 * @param text string resource of the message to display
	 * @param priority the priority of the current message
	 * @param duration the toast type
	 */
	public static void showToast(Context context, int text, int priority, int duration) {
		// Resolves the string resource with the caller's context, then passes it to the String
		// overload.
		showToast(context, context.getString(text), priority, duration);
	}
	
	/**
	 * Displays a text toast message.
	 *
	 * @param context The current app context
	 * @param text the message to display
	 * @param priority the priority of the current message
	 * @param duration the toast type
	 * */
	public static void showToast(final Context context, String text, int priority, int duration) {
		// on MIUI or smartbar devices without popup permission on KitKat and later, send the toast as a broadcast instead of using AlertService
		if ((AppHelper.isMiui(context) || AppHelper.hasSmartBar()) && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppHelper.hasSmartBar() && AppHelper.hasPopupPermission(context)) && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppHelper.isMiui(context) && AppHelper.hasPopupPermission(context))){
			// The application context is captured because the delayed broadcast may run after the
			// caller's context is gone.
			final Context appContext = BaseApplication.getInstance();
			Intent toastIntent = new Intent();
			toastIntent.putExtra(BroadcastActions.toastTextExtra, text);
			toastIntent.putExtra(BroadcastActions.toastPriorityExtra, priority);
			toastIntent.putExtra(BroadcastActions.toastTypeExtra, duration);
			// The action is scoped to this package, so a receiver has to register for the same
			// package-prefixed name.
			toastIntent.setAction(BaseApplication.getInstance().getPackageName() + ".CampusToast");
			// send the broadcast after a delay of 850 ms
			SingleThreadScheduler.getInstance().schedule(new Runnable() {
				@Override
				public void run() {
					appContext.sendBroadcast(toastIntent);
				}
			},850, TimeUnit.MILLISECONDS);
		} else {
			Intent toastServiceIntent = new Intent(context, AlertService.class);
			toastServiceIntent.putExtra("toast_param_message", text);
			toastServiceIntent.putExtra("toast_param_priority", priority);
			// These extra keys differ from the BroadcastActions keys used by the broadcast path,
			// so each receiver must read its own set.
			toastServiceIntent.putExtra("toast_param_type", duration);


			context.startService(toastServiceIntent);
		}

	}

}
