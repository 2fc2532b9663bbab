/*
 * Shows the audio files of a media-store cursor as a folder browser. A non-file cursor passed to
 * changeCursor is indexed path by path into PathIndex (parent directory to its files) and into
 * positions (path to row number) and kept open. The adapter is then given a FileCursor listing the
 * directories. browseDirectory swaps in a FileCursor of one directory's files. FileCursor exposes
 * java.io.File objects through the file table's columns, so bindView and FileProcessor read either
 * listing the same way; its _meta_data column reads durations back from the retained media cursor
 * via positions. reset clears both indexes and closes that cursor.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class AdapterMusicPick extends CheckableCursorAdapter {
	
	public static class ViewHolder {
		public LoadableImageView album;
		public TextView name;
		public TextView suffix;
		public TextView size;
	}
	
	/**
	 * Column layout shared by every FileCursor; column 0 is answered as the row id by getLong and
	 * getString, so "_id" must stay first.
	 */
	private static String[] columnNames = new String[] {
		"_id", "_file_name", "_file_type", "_local_path", "_local_date", "_meta_data"
	};
	
	/**
	 * Media cursor kept after indexing; it is never passed to the superclass, so only reset closes
	 * it, and FileCursor moves it when building _meta_data.
	 */
	private Cursor cursor;
	private PathIndex directoryIndex = new PathIndex();
	/**
	 * Maps each indexed absolute path to its row in the retained cursor; a path seen twice keeps
	 * the later row.
	 */
	private Map<String,Integer> positions = new HashMap<String,Integer>();
	
	public AdapterMusicPick(Context context) {
		super(context, R.layout.layout_campus_music_pick_item);
	}
	
	@Override
	public void onDataLoaded() {
		// Drops the index and closes the retained cursor before the superclass handles the newly
		// loaded data.
		reset();
		super.onDataLoaded();
	}
	
	private void reset() {
		directoryIndex.clear();
		positions.clear();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.album = (LoadableImageView) view.findViewById(R.id.id_campus_music_pick_item_album);
		holder.name = (TextView) view.findViewById(R.id.id_campus_music_pick_item_name);
		holder.suffix = (TextView) view.findViewById(R.id.id_campus_music_pick_item_suffix);
		holder.size = (TextView) view.findViewById(R.id.id_campus_music_pick_item_size);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Every value is read as a string, which FileCursor.getString supplies for each column;
		// _local_date must parse as a long for the file branch.
		String type = cursor.getString(cursor.getColumnIndex("_file_type"));
		String name = cursor.getString(cursor.getColumnIndex("_file_name"));
		String localPath = cursor.getString(cursor.getColumnIndex("_local_path"));
		String date = cursor.getString(cursor.getColumnIndex("_local_date"));
		String nameText = "", suffixText = "";
		ViewHolder holder = (ViewHolder) view.getTag();
		// A folder row shows its name and its full path; the size view is hidden and only re-shown
		// by the file branch.
		if (isFolder(type)) {
			holder.album.setImageResource(R.drawable.ic_campus_music_pick_folder);
			holder.size.setVisibility(View.GONE);
			// folders show their name with the full path in the suffix field
			nameText = name;
			suffixText = localPath;
		} else {
			if (!StringUtils.isBlank(localPath)) {
				holder.album.loadImage(localPath);
			} else {
				holder.album.setImageResource(R.drawable.ic_campus_music_pick_file);
			}
			if (!StringUtils.isBlank(name)) {
				// The extension is split at the last dot, e.g. "live.set.mp3" gives name
				// "live.set" and suffix "mp3"; with no dot the whole name stays and a fixed
				// unknown-suffix string is shown.
				int suffix = name.lastIndexOf(".");
				if (suffix > -1) {
					nameText = name.substring(0, suffix);
					suffixText = name.substring(suffix + 1);
				} else {
					suffixText = getContext().getString(R.string.str_campus_music_unkown_suffix);
					nameText = name;
				}
			}
			// The size view actually shows the last-modified time, formatted from the millisecond
			// value in _local_date.
			holder.size.setText(DateUtils2.formatMonthDayTime(Long.parseLong(date)));
			holder.size.setVisibility(View.VISIBLE);
		}
		holder.name.setText(nameText);
		holder.suffix.setText(suffixText);
	}
	
	public boolean isFolder(String fileType) {
		boolean isFolder = false;
		// A blank type counts as a folder, as does "1", the value FileCursor gives directories; a
		// non-numeric type makes parseInt throw.
		if (StringUtils.isBlank(fileType) || (Integer.parseInt(fileType) == 1)) {
			isFolder = true;
		}
		return isFolder;
	}

	/**
	 * Returns null when there is no cursor or the position is out of range; otherwise
	 * FileProcessor reads the row the cursor now points at.
	 */
	public SyncFileCache getMusicAt(int position) {
		SyncFileCache cache = null;
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			cache = FileProcessor.getInstance().readEntry(cursor);
		}
		return cache;
	}
	
	public void browseDirectory(String path) {
		// A path that is not a key of the index yields null, which FileCursor turns into an empty
		// listing.
		Collection<String> files = directoryIndex.get(path);
		changeCursor(new FileCursor(files));
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// FileCursors pass straight through; any other cursor is treated as the media source,
		// indexed, and replaced by the sorted directory listing.
		if (cursor instanceof FileCursor) {
			super.changeCursor(cursor);
		} else {
			indexPaths(cursor);
			super.changeCursor(new FileCursor(directoryIndex.keySet()));
		}
	}
	
	private void indexPaths(Cursor cursor) {
		reset();
		this.cursor = cursor;
		if (cursor != null) {
			int position = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String path = cursor.getString(position);
				directoryIndex.addPath(path);
				positions.put(path, cursor.getPosition());
				cursor.moveToNext();
			}
		}
	}
	
	// Exposes a list of files through the same columns as the file table
	private class FileCursor extends AbstractCursor {
		
		/**
		 * Order follows the given collection, so listings from PathIndex come out sorted by path.
		 */
		private List<File> files = new ArrayList<File>();
		
		public FileCursor(Collection<String> paths) {
			if (paths != null) {
				for (String path : paths) {
					files.add(new File(path));
				}
			}
		}
		
		public File getCurrentFile() {
			return files.get(getPosition());
		}
		
		@Override
		public int getInt(int column) {
			return (int) getLong(column);
		}

		@Override
		public long getLong(int column) {
			// Column 0 is the row position, so ids run 0..count-1 within one listing.
			if (column == 0) {
				return getPosition();
			}
			return columnNames[column] == "_local_date"? files.get(getPosition()).lastModified() : 0;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String getString(int column) {
			String value = null;
			File file = getCurrentFile();
			String columnName = getColumnName(column);
			if (column == 0) {
				value = Integer.toString(getPosition());
			} else if (columnName.equals("_file_name")) {
				value = file.getName();
			} else if (columnName.equals("_file_type")) {
				// Directories report type 1 so isFolder matches them; everything else reports 4.
				value = Integer.toString(file.isDirectory()? 1 : 4);
			} else if (columnName.equals("_local_path")) {
				value = file.getAbsolutePath();
			} else if (columnName.equals("_local_date")) {
				value = Long.toString(file.lastModified());
			} else if (columnName.equals("_meta_data")) {
				// Only non-directory paths that were indexed get metadata: the media cursor is
				// moved to their recorded row and its DURATION read; otherwise, or when
				// serialization fails, the value stays null.
				Integer position = positions.get(file.getAbsolutePath());
				if (position != null && !file.isDirectory()) {
					cursor.moveToPosition(position);
					AudioFileMetadata metaData = new AudioFileMetadata();
					metaData.fileSize = file.length();
					metaData.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					try {
						value = JsonSerializer.toJson(metaData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return value;
		}

		@Override
		public short getShort(int column) {
			return (short) getLong(column);
		}

		@Override
		public float getFloat(int column) {
			return getLong(column);
		}

		@Override
		public double getDouble(int column) {
			return getLong(column);
		}

		@Override
		public boolean isNull(int column) {
			// No column is reported as null even when getString returns null.
			return false;
		}
		
	}
	
	// Groups file paths by their parent directory
	private static class PathIndex extends TreeMap<String, TreeSet<String>> {

        /**
         * The key is everything before the last '/', e.g. "/sdcard/Music/a.mp3" goes under
         * "/sdcard/Music"; the sorted sets also drop duplicate paths.
         */
        public void addPath(String filename) {
                int slashIndex = filename.lastIndexOf('/');
                String path = slashIndex < 0 ? null : filename.substring(0, slashIndex);
                TreeSet<String> strings = get(path);
                if (strings == null) {
                        strings = new TreeSet<String>();
                        put(path, strings);
                }
                strings.add(filename);
        }
        
}

}
