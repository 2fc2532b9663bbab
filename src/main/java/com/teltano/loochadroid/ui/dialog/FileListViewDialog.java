/*
 * Shows a list of synced files in a dialog and opens whichever one the user taps, with the action
 * chosen by the file's numeric type. showFiles fills the adapter and shows the dialog, except when
 * only one file is given: that file is opened at once and the dialog is never shown. List taps and
 * the single-file path both go through openFile, and getView picks row icons from the same type
 * codes. Types 3 and 5 go to the gallery, 4 to the music service and 2 to the local file opener;
 * any other type does nothing on tap.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FileListViewDialog extends Dialog implements AdapterView.OnItemClickListener {
	private FileAdapter adapter;
	private ListView listView;
	public FileListViewDialog(Context context) {
		super(context);
		this.setContentView(R.layout.layout_loocha_file_list_dialog_view);
		listView = (ListView) findViewById(R.id.id_loocha_file_list);
		adapter = new FileAdapter(this.getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Back and taps outside close the dialog without opening anything.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}


	public void showFiles(List<SyncFile> files, String title) {
		// A null or empty list returns without touching the adapter or showing anything.
		if(files != null && !files.isEmpty()) {
			// Drops the rows of any earlier call, even when the single-file branch below opens the
			// file without showing the list.
			adapter.clear();
			// A single file skips the list: it is opened straight away, and the title is not set.
			if(files.size() == 1) {
				openFile(files.get(0));
			} else {
				this.setTitle(title);
				for(SyncFile file : files) {
					adapter.add(file);
					adapter.notifyDataSetChanged();
				}
				super.show();
			}
		}
	}

	private class FileAdapter extends ArrayAdapter<SyncFile> {

		public FileAdapter(Context context) {
			// Rows come from getView's own layout, so the ArrayAdapter gets layout id 0 and its
			// default row inflation is never used.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileViewHolder holder;
			SyncFile file = this.getItem(position);
			// Inflates a row only when no recycled view is offered, and caches its four child
			// views in a holder stored as the tag, so reused rows skip findViewById.
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_loocha_bump_item_view, null, false);
				holder = new FileViewHolder();
				holder.icon = (LoadableImageView) convertView.findViewById(R.id.id_bump_item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_bump_item_name);
				holder.updateTimeView = (TextView) convertView.findViewById(R.id.id_bump_item_updateTime);
				holder.sizeView = (TextView) convertView.findViewById(R.id.id_bump_item_size);
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}

			// file.type must hold a decimal integer such as "3"; Integer.parseInt throws for any
			// other text.
			int type = Integer.parseInt(file.type);
			holder.nameView.setText(file.name);
			holder.updateTimeView.setText(FileUtils.formatUpdateTime(file));
			holder.sizeView.setText(FileUtils.formatSyncFileSizeDefault(file));
			// Clears the image a recycled row last showed, so a row whose type matches no case
			// below is left with an empty icon rather than another file's picture.
			holder.icon.loadImage(null);
			switch(type) {
				case 3:
				case 5:
					holder.icon.loadImage(file.sub_uri);
					break;
				case 4:
					holder.icon.setImageResource(com.seltevo.portalclient.R.drawable.ic_pmessage_conversation_item_music);
					break;
				case 2:
					holder.icon.setImageResource(com.teltano.loochashareutil.R.drawable.ic_pmessage_conversation_item_file);
					break;
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's views so getView can refill a recycled row without searching its hierarchy
	 * again.
	 */
	private static class FileViewHolder {
		public LoadableImageView icon;
		public TextView nameView;
		public TextView updateTimeView;
		public TextView sizeView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openFile(adapter.getItem(position));
	}

	private void openFile(SyncFile file) {
		switch (Integer.parseInt(file.type)) {
			case 3:
			case 5:
				// Even one file goes to the gallery wrapped in a one-element list.
				ArrayList<SyncFile> syncFiles = new ArrayList<SyncFile>();
				syncFiles.add(file);
				FileOpener.openGallery(syncFiles, this.getContext());
				break;
			case 4:
				// Music taps toggle playback against the file id the service remembers. From STOP,
				// the file is loaded and its id is stored. From PAUSE, the same id resumes through
				// replay, while a different id pauses, loads and stores the new file. In any other
				// state, the same id pauses and a different id is loaded in its place.
				if(MusicService.getInstance().getState() == MusicService.State.STOP) {
					MusicService.getInstance().loadFile(file);
					MusicService.getInstance().setCurrentFileId(file.file_id);
				} else if(MusicService.getInstance().getState() == MusicService.State.PAUSE) {
					// The isBlank check comes first, so a null current id never reaches equals.
					if(!StringUtils.isBlank(MusicService.getInstance().getCurrentFileId()) && MusicService.getInstance().getCurrentFileId().equals(file.file_id)) {
						MusicService.getInstance().replay();
					} else {
						MusicService.getInstance().pause();
						MusicService.getInstance().loadFile(file);
						MusicService.getInstance().setCurrentFileId(file.file_id);
					}
				} else {
					if (!StringUtils.isBlank(MusicService.getInstance().getCurrentFileId()) && MusicService.getInstance().getCurrentFileId().equals(file.file_id)) {
						MusicService.getInstance().pause();
					} else {
						MusicService.getInstance().loadFile(file);
						MusicService.getInstance().setCurrentFileId(file.file_id);
					}
				}
				break;
			case 2:
				FileOpener.openLocalFile(file,this.getContext());
				break;
		}
	}
}
