/*
 * Short guide screen shown for 1.5 seconds with no transition animation. It then opens ActNewMain
 * with the from_temp_guide flag, finishes itself and resumes DownloadManager4.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.utils.AppLogger;

public class ActCampusProductGuide extends Activity {

	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_campus_product_guide);
		// The Handler is created together with the activity on the UI thread, so jumpRunnable runs
		// there after 1500 ms.
		handler.postDelayed(jumpRunnable, 1500);
		overridePendingTransition(0,0);
	}

	private Runnable jumpRunnable = new Runnable() {

		@Override
		public void run() {
			jumpToMainPage();
			DownloadManager4.getInstance().resume();
		}
	};
	
	
	private void jumpToMainPage() {
		AppLogger.debug("guide", "jumpToMainPage");
		Intent i = new Intent(this, ActNewMain.class);
		i.putExtra("from_temp_guide", true);
		startActivity(i);
		finish();
	}

}
