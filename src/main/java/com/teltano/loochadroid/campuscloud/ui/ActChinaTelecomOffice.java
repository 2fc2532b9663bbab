/*
 * Opens a set of mobile account and shopping services in an in-app web page, either straight from
 * an intent or from a menu of tappable rows. With an intent_service_index extra, onCreate calls
 * onCreateBase, opens the matching service and finishes immediately. Otherwise the normal page
 * setup runs and showLoading inflates the rows once and adds them as the page view. Both paths go
 * through openService: it passes absolute links through unchanged, while for query templates it
 * fills in the stored mobile number, encrypts and URL-encodes the result with encodeParam and
 * appends it to a fixed servlet link. Each target opens in ActCampusPkRuleLink with a title and a
 * back flag.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.AppHelper;
import com.security.cert.util.ByteEncoder;
import com.security.cert.util.CertEncryptor;

import java.net.URLEncoder;

public class ActChinaTelecomOffice extends SecondaryPageActivity {

	private View telecomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null && getIntent().hasExtra("intent_service_index")) {
			// An index outside 0 to 8 hits the default branch, which opens nothing, and the screen
			// still finishes.
			int index = getIntent().getIntExtra("intent_service_index", -1);
			super.onCreateBase(savedInstanceState);
			switch (index) {
				// Cases 0 to 8 use the same parameter strings as the matching rows in onClick, so
				// a change to one must be made in both places.
				case 0:
					openService(this, "type=18&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
							R.string.telecom_office_balance);
					break;
				case 1:
					openService(this, "type=9&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
							R.string.telecom_office_bandwidth);
					break;
				case 2:
					openService(this, "type=20&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
							R.string.telecom_office_package);
					break;
				case 3:
					openService(this, "type=22&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
							R.string.telecom_office_bill);
					break;
				case 4:
					openService(this, "type=27&accNbr=%s&areaCode=025&proId=100020&familyId=2&ztInterSource=android",
							R.string.telecom_office_broadband);
					break;
				case 5:
					openService(this, "type=business1&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
							R.string.telecom_office_business);
					break;
				case 6:
					openService(this, "http://wapzt.189.cn:8089/service/distri/chongzhi/index?p=189.cps.PARTNER_ID.0&menuid=A5",
							R.string.telecom_office_charge);
					break;
				case 7:
					openService(this, "http://wapzt.189.cn:8089/service/distri/phone?p=189.cps.PARTNER_ID.0&menuid=A6",
							R.string.telecom_office_buy_phone);
					break;
				case 8:
					openService(this, "http://wapzt.189.cn:8089/service/distri/haoka/index?p=189.cps.PARTNER_ID.0&menuid=A7",
							R.string.telecom_office_buy_card);
					break;
				default:
					break;
			}
			// Finishing right after the launch keeps this screen out of the back stack, so back
			// from the web page skips it.
			finish();
		} else {
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	protected View applyExitAnimation() {
		// Only sets the page title and returns no view.
		getTitleBar().setTitleText(R.string.str_mobile_info);
		return null;
	}

	@Override
	protected void showLoading() {
		// The rows are inflated and wired only on the first call; later calls pass the cached view
		// to addPageView again.
		if (telecomView == null) {
			telecomView = getLayoutInflater().inflate(R.layout.layout_chinatelecom_office, null);
			View balance = telecomView.findViewById(R.id.id_telecom_office_balance);
			View bandwidth = telecomView.findViewById(R.id.id_telecom_office_bandwidth);
			View packagePost = telecomView.findViewById(R.id.id_telecom_office_package);
			View bill = telecomView.findViewById(R.id.id_telecom_office_bill);
			View broadband = telecomView.findViewById(R.id.id_telecom_office_broadband);
			View business=telecomView.findViewById(R.id.id_telecom_office_business);
			View charge=telecomView.findViewById(R.id.id_telecom_office_charge);
			View buyphone=telecomView.findViewById(R.id.id_telecom_office_buy_phone);
			View buycard=telecomView.findViewById(R.id.id_telecom_office_buy_card);
			// The activity is the click listener for all nine rows and dispatches by view id in
			// onClick.
			balance.setOnClickListener(this);
			bandwidth.setOnClickListener(this);
			packagePost.setOnClickListener(this);
			bill.setOnClickListener(this);
			broadband.setOnClickListener(this);
			business.setOnClickListener(this);
			charge.setOnClickListener(this);
			buyphone.setOnClickListener(this);
			buycard.setOnClickListener(this);
		}
		addPageView(telecomView);
	}

	// Encrypts the parameters with the bundled certificate and URL-encodes the result
	private static String encodeParam(String param) {
		// getBytes uses the platform default charset before encryption.
		byte[] pwdb = param.getBytes();
		String xmlContent = null;
		try {
			xmlContent = URLEncoder.encode(ByteEncoder.encode(CertEncryptor.encrypt(pwdb,
					AppHelper.getAppContext().getAssets().open("jsztcer"))));
		} catch (Exception e) {
			// A failure while opening the certificate asset or encrypting is printed and leaves
			// null, which makes openService skip the launch.
			e.printStackTrace();
		}
		return xmlContent;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_telecom_office_balance) {
			openService(this, "type=18&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
					R.string.telecom_office_balance);
		} else if (v.getId() == R.id.id_telecom_office_bandwidth) {
			openService(this, "type=9&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
					R.string.telecom_office_bandwidth);
		} else if (v.getId() == R.id.id_telecom_office_package) {
			openService(this, "type=20&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
					R.string.telecom_office_package);
		} else if (v.getId() == R.id.id_telecom_office_bill) {
			openService(this, "type=22&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
					R.string.telecom_office_bill);
		} else if (v.getId() == R.id.id_telecom_office_broadband) {
			openService(this, "type=27&accNbr=%s&areaCode=025&proId=100020&familyId=2&ztInterSource=android",
					R.string.telecom_office_broadband);
		}
		else if(v.getId() == R.id.id_telecom_office_business){
			openService(this,"type=business1&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android",
					R.string.telecom_office_business);
		}else if(v.getId()==R.id.id_telecom_office_buy_phone){
			openService(this,"http://wapzt.189.cn:8089/service/distri/phone?p=189.cps.PARTNER_ID.0&menuid=A6",
					R.string.telecom_office_buy_phone);
		}
		else if(v.getId()==R.id.id_telecom_office_buy_card){
			openService(this,"http://wapzt.189.cn:8089/service/distri/haoka/index?p=189.cps.PARTNER_ID.0&menuid=A7",
					R.string.telecom_office_buy_card);
		}
		else if(v.getId()==R.id.id_telecom_office_charge){
			openService(this,"http://wapzt.189.cn:8089/service/distri/chongzhi/index?p=189.cps.PARTNER_ID.0&menuid=A5",
					R.string.telecom_office_charge);
		}
		else {
			// Ids that none of the rows match go to the base class click handler.
			super.onClick(v);
		}
	}

	private static void openService(Context context, String param, int nameId) {
		if(param.startsWith("http://")){
			Intent linkIntent = new Intent(context, ActCampusPkRuleLink.class);
			linkIntent.putExtra("title", context.getString(nameId));
			linkIntent.putExtra("back", true);
			linkIntent.putExtra("intent_url", param);
			context.startActivity(linkIntent);
		}else{
			// The %s in the template becomes the stored mobile number before encryption, so the
			// balance row encrypts the type=18 query with accNbr set to that number.
			param = encodeParam(String.format(param, LoochaSettings.getMobile()));
			// A null result means encodeParam failed, and no page opens.
			if (param != null) {
				Intent linkIntent = new Intent(context, ActCampusPkRuleLink.class);
				linkIntent.putExtra("title", context.getString(nameId));
				linkIntent.putExtra("back", true);
				linkIntent.putExtra("intent_url", "http://203.0.113.10/ztWxCz/servlet/ProvidePortServlet?para="
						+ param);
				context.startActivity(linkIntent);
			}
		}
	}
}
