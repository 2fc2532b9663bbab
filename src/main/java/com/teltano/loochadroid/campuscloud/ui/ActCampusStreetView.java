/*
 * Opens a 3D street view in a WebView in two stages. The first page is always the bundled asset
 * has3d.html, which reports through the JS interface's has3dResult whether 3D is available. When
 * it is, clearCacheOnce may show an install notice and then loads intent_url, expanded with
 * HttpManager.toFullUrl. When it is not, a toast is shown and the page closes. onCreate closes the
 * page when intent_url is missing or blank.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.ui.adapter.AdapterCampusAppInfo;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusStreetView extends WebContentActivity{

	private String intentUrl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent()!=null && getIntent().hasExtra("intent_url")) {
			intentUrl = getIntent().getStringExtra("intent_url");
		}
		super.onCreate(savedInstanceState);
		// The blank check runs after super.onCreate, so base setup still happens before finish.
		if(StringUtils.isBlank(intentUrl)){
			finish();
		}
	}
	@Override
	protected void addPageView(View child) {
		// Child views are added through addPageEnd instead of the default addPageView path.
		super.addPageEnd(child);
	}
	
	@Override
	protected View applyExitAnimation() {
		// This override only sets the title and returns null; it does not call super.
		getPageControl().setTitleText(R.string.street_view_3d);
		return null;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void configureWebView(WebView webView) {
		super.configureWebView(webView);
		// Enables overview and wide-viewport layout, DOM storage, geolocation and plugins;
		// downloads go to ExternalDownloadListener.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setDownloadListener(new ExternalDownloadListener());
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	}
	
	@Override
	public String getUrl() {
		// This local check page loads first; the real street-view URL is loaded later from
		// clearCacheOnce.
		return "file:///android_asset/has3d.html";
	}
	
	@Override
	protected Object createJsInterface() {
		// shouldSkipAutoLoad() is passed as the addJs argument of the interface.
		return new StreetJScriptObject(
				ActCampusStreetView.this, webView,
				shouldSkipAutoLoad());
	}
	
	public static class StreetJScriptObject extends
			JScriptObjectInterface {

		public StreetJScriptObject(Context activity,
				WebView webView, boolean addJs) {
			super(activity, webView, addJs);
		}

		/**
		 * Does nothing when contextRef or its target is null; otherwise it casts the context to
		 * ActCampusStreetView and then either loads the view or shows a toast and closes it.
		 */
		public void has3dResult(boolean has){
			if(contextRef!=null && contextRef.get()!=null){
				if(has){
					((ActCampusStreetView)contextRef.get()).clearCacheOnce();
				}else{
					ToastHelper
							.showToast(
									BaseApplication.getInstance(),
									R.string.has_3d_result,
									0);
					((Activity)contextRef.get()).finish();
				}
			}
		}
		
		

	}
	
	private void clearCacheOnce() {
		// The notice dialog is shown and the URL is loaded right away; the load does not wait for
		// the dialog's buttons.
		showNotifyDialog();
		getWebView().loadUrl(HttpManager.toFullUrl(intentUrl));
	}
	
	private void showNotifyDialog(){
		final String installUrl = getFlashInstallUrl( );
		// The notice appears only when getFlashInstallUrl returns a URL and the street_unremind
		// preference is not set.
		if(installUrl != null && !AppHelper.getBooleanPref(this, "street_unremind")){
			View contentView = LayoutInflater.from(this).inflate(R.layout.layout_street_notify, null);
			TextView contentTextView = (TextView) contentView.findViewById(R.id.id_dialog_content_text);
			CheckBox contentCheckBox = (CheckBox) contentView.findViewById(R.id.id_dialog_content_checkbox);
			contentTextView.setText(R.string.street_view_3d_view_tips);
			contentCheckBox.setText(R.string.unremind);
			contentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					// The preference is saved on every check change, checked or unchecked,
					// whichever button is pressed afterwards.
					AppHelper.setBooleanPref(ActCampusStreetView.this, "street_unremind", checked);
				}
			});
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitleRes(R.string.string_loocha_exit_application_title);
			builder.setContentViewWithMargin(contentView);
			builder.setPositiveButtonRes(R.string.download_cover, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button opens the install URL in a web view through
					// AdapterCampusAppInfo.
					AdapterCampusAppInfo.openInWebView(ActCampusStreetView.this, installUrl);
				}
			});
			builder.setNegativeButtonRes(R.string.cancel, null);
			builder.create().show();
		}
	}

}
