/*
 * A download list row that its presenter fills through the DownloadProgressView callbacks: task
 * name and image, progress, rate, sizes and status. The status callback sets which parts of the
 * row are visible and sets the action button's text, icon and background. A click on that button
 * reads the presenter's current task and its download status to choose which presenter call to
 * make. Each row creates its own DownloadPresenter in initViews, and every callback assumes the
 * layout has already been inflated there.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.TaskDownloadPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.DownloadPresenter;
import com.teltano.loochadroid.campuscloud.view.DownloadProgressView;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

public class DownloadItemView extends BaseLayout<TaskDownloadPresenter<Context, DownloadProgressView>> implements View.OnClickListener,DownloadProgressView {

	private static final String TAG = DownloadItemView.class.getSimpleName();
	public DownloadItemView(Context context) {
		super(context);
		initViews(context, null);
	}

	public DownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public DownloadItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private ProgressBar progressBar;
	private LoadableImageView imageView;
	private TextView nameView;
	private TextView percentView;
	private TextView speedView;
	private TextView currentSizeView,totalSizeView;
	private TextView totalSizeFinishView;
	private Button actionButton;
	private View sizeRegion;

	private void initViews(Context context, AttributeSet attrs) {
		// All view lookups below depend on this layout being inflated into the row first.
		LayoutInflater.from(context).inflate(R.layout.layout_file_download_list_item, this);
		imageView = (LoadableImageView) this.findViewById(com.teltano.loochadroid.R.id.image);
		nameView = (TextView) this.findViewById(com.teltano.loochashareutil.R.id.name);
		percentView = (TextView) this.findViewById(R.id.tv_percent);
		progressBar = (ProgressBar) this.findViewById(com.teltano.loochadroid.R.id.progress_indicator);
		speedView = (TextView) this.findViewById(R.id.speed);
		currentSizeView = (TextView) this.findViewById(R.id.current_size);
		totalSizeView = (TextView) this.findViewById(R.id.total_size);
		totalSizeFinishView = (TextView) this.findViewById(R.id.total_size_finish);
		actionButton = (Button) this.findViewById(R.id.button);
		sizeRegion = this.findViewById(R.id.size_region);
		setPresenter(new DownloadPresenter());
		// The listener is attached only after the button has been looked up.
		actionButton.setOnClickListener(this);
	}

	@Override
	public void setTask(FileDownloadTask task) {
		if (null != task) {
			nameView.setText(task.getFileName());
			// A blank image string starts no load, so the image view keeps whatever it already
			// shows.
			if (!StringUtils.isBlank(task.image)){
				imageView.loadImage(task.image);
			}
		}
	}


	@Override
	public void setProgress(int percent) {
		AppLogger.debug(TAG,new Object[]{"setProgress: ",percent});
		progressBar.setProgress(percent);
	}

	@Override
	public void setDownloadRate(long rate) {
		String speed;
		// Integer division rounds down: 1500 B/s shows as 1K/s, and 3,000,000 B/s gives k=2929 and
		// shows as 2M/s.
		if(rate < 1024){
			speed  = String.format("%dB/s",rate);
		}else{
			long k = rate / 1024;
			if( k < 1024){
				speed  = String.format("%dK/s",k);
			}else{
				long m = k / (1024);
				speed = String.format("%dM/s",m);
			}
		}
		AppLogger.debug(TAG,new Object[]{"setDownloadRate: ",speed," rate: ",rate});
		speedView.setText(speed);
	}

	@Override
	public void setStatus(FileDownload.Status status) {

		// Every status starts from this baseline, so views hidden by an earlier FINISH become
		// visible again; only FINISH changes them below.
		progressBar.setVisibility(View.VISIBLE);
		sizeRegion.setVisibility(View.VISIBLE);
		speedView.setVisibility(VISIBLE);
		totalSizeFinishView.setVisibility(View.GONE);

		actionButton.setBackgroundResource(R.drawable.bg_download_pause_button);

		switch (status) {

			case LOADING:
				actionButton.setText(R.string.pause_download);
				actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_pause, 0, 0, 0);
				break;

			// WAITING shows the same pause label and icon as LOADING, with a waiting text in the
			// speed field.
			case WAITING:
				speedView.setText(R.string.download_waiting);
				actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_pause, 0, 0, 0);
				actionButton.setText(R.string.pause_download);
				break;
			case PAUSE:
				actionButton.setText(R.string.resume_download);
				actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_resume, 0, 0, 0);
				speedView.setText(R.string.download_paused);
				break;
			case IDLE:
				actionButton.setText(R.string.resume_download);
				actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_resume, 0, 0, 0);
				speedView.setText(R.string.download_idle);
				break;
			case FAILED:
				actionButton.setText(R.string.resume_download);
				actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_resume, 0, 0, 0);
				speedView.setText(com.teltano.loochashareutil.R.string.download_failed);
				break;
			case FINISH:
				actionButton.setBackgroundResource(R.drawable.bg_download_view_button);
				// The label depends on the task URL's ending: an .apk download gets the install
				// label, and any other file gets the view label.
				if(getPresenter().getTask().downloadFileUrl.endsWith(".apk")){
					actionButton.setText(R.string.install_app);
				}else{
					actionButton.setText(R.string.view_download);
				}
				actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_play,0,0,0);
				progressBar.setVisibility(View.INVISIBLE);
				sizeRegion.setVisibility(View.INVISIBLE);
				speedView.setVisibility(View.INVISIBLE);
				totalSizeFinishView.setVisibility(View.VISIBLE);
				speedView.setText(R.string.download_finish);

				break;
			default:
				break;
		}
	}

	@Override
	public void setTotalSize(long size) {
		AppLogger.debug(TAG,new Object[]{"setTotalSize: ",size});
		// Both total fields get the same formatted size, so switching to FINISH shows the total
		// without another call.
		totalSizeView.setText(FileUtils.formatSize(size));
		totalSizeFinishView.setText(FileUtils.formatSize(size));
	}

	@Override
	public void setCurrentDownloadSize(long size) {
		String text = FileUtils.formatSize(size);
		AppLogger.debug(TAG,new Object[]{"setCurrentDownloadSize: ",text});
		currentSizeView.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Only the action button is handled, so other views using this listener trigger no
		// presenter call.
		if(v.getId() == R.id.button){
			FileDownloadTask task = getPresenter().getTask();
			FileDownload download = task.fileDownload;
			// A task with no FileDownload record ignores the click.
			if(null != download){
				// Action follows current status: active downloads are paused, keeping their saved
				// bytes, stopped or failed ones resumed, finished ones passed to retryTask.
				switch (download.status){
					case LOADING:
					case WAITING:
						getPresenter().cancelDownload(task.downloadFileUrl);
						break;
					case PAUSE:
					case IDLE:
					case FAILED:
						getPresenter().resumeTask(task);
						break;
					case FINISH:
						getPresenter().retryTask(task);
						break;
				}

			}
		}
	}
}
