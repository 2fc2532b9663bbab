/*
 * Bitmap helpers that decode files and assets, write bitmaps to temp, cache or media folders, and
 * work out crop and fit rectangles. Decoders first read only the image bounds. They then pick a
 * sample size from the target size, and sometimes from DownloadManager4's memory limit, and decode
 * again with that size. GroupAvatarBuilder starts one download per group member. Once every
 * download has succeeded or failed, it draws up to nine tiles into one 95-pixel square, saves it
 * under the cache directory and notifies the conversation and chat room URIs. Several decoders
 * catch OutOfMemoryError, clear the download memory cache and return null instead of throwing.
 */
package com.teltano.loochadroid.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.download.BitmapDownloadTask;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.provider.ProviderUris;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class BitmapUtils {
	public static Bitmap loadAssetBitmap(String imageName) {
		StringBuilder builder = new StringBuilder();
		// The asset path is "res/drawable/" plus the given name, so the name must include its
		// extension.
		builder.append("res/drawable/").append(imageName);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(BaseApplication.getInstance().getAssets().open(builder.toString()));
		} catch (IOException e) {
			// A missing or unreadable asset is only logged, and the caller gets null.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * bitmap to png bytes
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = null;
		byte[] data = null;
		// PNG is lossless, so the quality value 100 has no effect on the output.
		try {
			outputStream = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.PNG, 100, outputStream);
			data = outputStream.toByteArray();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Stays null when compress or toByteArray throws.
		return data;
	}

	/**
	 * Builds one group avatar from member avatars. The constructor starts the downloads, and the
	 * last loader callback triggers composition on a new thread.
	 */
	public static class GroupAvatarBuilder {

		/** 是否保存成png */
		private boolean usePng;

		/**
		 * Ends in ".png" only when usePng is set. The bytes written by saveBitmapToCache are PNG
		 * either way.
		 */
		private String fileName;

		/**
		 * Downloads one member avatar. Success and failure both set loaded, so composeAvatarAsync
		 * can tell when every member has reported back.
		 */
		class MemberAvatarLoader extends BitmapDownloadTask {
			public Bitmap avatar;
			private String url;
			private boolean loaded = false;

			public MemberAvatarLoader(String url) {
				this.url = url;
			}

			public void startDownload() {
				// The third argument is the priority passed to DownloadManager4.
				DownloadManager4.getInstance().download(this, url, 1);
			}

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public void onLoaded(Bitmap bMap, boolean isLocalFile, String orgUrl) {
				// The avatar is kept for composeAvatar. It must be set before loaded and before
				// composeAvatarAsync runs.
				this.avatar = bMap;
				this.loaded = true;
				composeAvatarAsync();
			}

			@Override
			public void onLoadFailed(String orgUrl) {
				// avatar stays null, and composeAvatarAsync later swaps in the default face
				// drawable for this tile.
				this.loaded = true;
				composeAvatarAsync();
			}

			@Override
			public String getRequestUrl(String url) {
				return url;
			}

			@Override
			public String getCachePath(String url) {
				return FileUtils.getCacheFilePath(url);
			}

			@SuppressLint("FloatMath")
			@Override
			public Bitmap decodeBitmap(String imagePath, int targetWidth, int targetHeight) {
				// targetWidth is used as the width limit in computeSampleSize and targetHeight is
				// ignored. checkType true also caps the decoded height below 2048 and rounds the
				// scale up to a power of two.
				return decodeFileScaled(imagePath, targetWidth, true);
			}
		}

		/**
		 * Keyed by userId, so members sharing a userId end up with one loader, the one built last.
		 */
		private Map<String, MemberAvatarLoader> memberAvatars;
		private String groupId;

		public GroupAvatarBuilder(String groupId, boolean usePng, List<MemberAvatar> members) {
			this.usePng = usePng;
			// For example, group "42" with usePng gives "chat_room_42.png", and without it
			// "chat_room_42".
			this.fileName = "chat_room_" + groupId + (usePng ? ".png" : "");
			this.memberAvatars = new HashMap<String, MemberAvatarLoader>();
			this.groupId = groupId;
			// Only members with both a userId and an avatar URL get a loader. Members lacking
			// either are left out of the picture.
			for (MemberAvatar member : members) {
				if (!TextUtils.isEmpty(member.userId) && !TextUtils.isEmpty(member.avatarUrl)) {
					MemberAvatarLoader loader = new MemberAvatarLoader(member.avatarUrl);
					this.memberAvatars.put(member.userId, loader);
				}
			}
			// All loaders go into the map before any download starts. That way a callback that
			// arrives during this loop already sees every member when composeAvatarAsync checks
			// loaded.
			for (MemberAvatar member : members) {
				if (!TextUtils.isEmpty(member.userId) && !TextUtils.isEmpty(member.avatarUrl) && this.memberAvatars.containsKey(member.userId)) {
					MemberAvatarLoader loader = this.memberAvatars.get(member.userId);
					loader.startDownload();
				}
			}
		}

		public String getAvatarPath() {
			return LoochaSettings.cacheDir + "/" + this.fileName;
		}

		/**
		 * Synchronized so that concurrent callbacks check the loaded flags one at a time. Every
		 * call before the last outstanding loader finishes returns early.
		 */
		private synchronized void composeAvatarAsync() {
			if (this.memberAvatars != null) {
				// This is a live view of the map values and is read again inside the worker
				// thread.
				final Collection<MemberAvatarLoader> loaders = this.memberAvatars.values();
				for (MemberAvatarLoader loader : loaders) {
					if (!loader.loaded)
						return;
				}

				// Decoding, drawing and file I/O run on a new thread, away from the download
				// callback's thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							ArrayList<MemberAvatarLoader> list = new ArrayList<MemberAvatarLoader>();
							for (MemberAvatarLoader loader : loaders) {
								if (loader.avatar != null) {
									list.add(loader);
									AppLogger.debug("downloadFinish", new Object[] { "draw ", loader.url });
								} else {
									// A failed download gets the built-in face bitmap, so each
									// registered member still takes a tile.
									loader.avatar = ((BitmapDrawable) BaseApplication.getInstance().getResources()
											.getDrawable(R.drawable.ic_face_avatar)).getBitmap();
									list.add(loader);
								}
							}
							// Only the first nine entries are drawn, in the map's iteration order.
							Bitmap bitmap = composeAvatar(list);
							File dir = new File(LoochaSettings.cacheDir);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							String path = GroupAvatarBuilder.this.getAvatarPath();
							AppLogger.debug("downloadFinish", new Object[] { "avatarPath ", path });
							// Writes PNG to tmpDir and recycles the composed bitmap. The file is
							// then copied to the cache path that getAvatarPath returns.
							String file = BitmapUtils.saveBitmapToCache(GroupAvatarBuilder.this.fileName, bitmap);
							File srcFile = new File(file);
							File descFile = new File(path);
							FileUtils.copyFile(srcFile, descFile);
							// Hands the finished file path to DownloadManager4 at NORMAL priority.
							DownloadManager4.getInstance().download(path, DownloadManager4.DownloadPriority.NORMAL);
							// These notifications let observers of conversations,
							// visitor/anonymous conversations and chat rooms reload and pick up
							// the new file.
							BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_CONVERSATIONS, null);
							BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_CONVERSATIONS_VISITOR_ANONY, null);
							BaseApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_CHATROOM, null);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The finally block always clears this group's entry in the shared
							// resourceMap, including when composing or saving failed.
							if (LoochaSettings.resourceMap != null) {
								if (LoochaSettings.resourceMap.containsKey(GroupAvatarBuilder.this.groupId)) {
									LoochaSettings.resourceMap.remove(GroupAvatarBuilder.this.groupId);
								}
							}
						}
					}
				}).start();
			}
		}

		/**
		 * Lays out a 95x95 grid with a 2-pixel gap and centres short rows. For n=5: three columns
		 * (s=3), tile side a=(95-8)/3=29, two rows (t=2). Tiles 4 and 5 form a short last row at
		 * x=17 and x=48. The rows start at y=17 and y=48, so the block sits centred.
		 */
		public Bitmap composeAvatar(List<MemberAvatarLoader> loaders) {
			// At most nine tiles are drawn. An empty list yields a plain light-grey square.
			int n = (loaders.size() > 9) ? 9 : loaders.size();
			// s is the number of columns: 1 for one member, 2 for two to four, 3 for five to nine.
			int s = (n > 4) ? 3 : ((n > 1) ? 2 : 1);
			// The tile side is 44 for one or two columns, since (95-6)/2=44, and 29 for three
			// columns.
			int a = ((n == 1) ? 44 : ((95 - (2 + (s * 2))) / s));
			// t is the row count, n divided by the column count and rounded up. For example, n=7
			// gives 3 rows and n=3 gives 2.
			int t = (n > 4) ? ((n / 3) + (((n % 3) > 0) ? 1 : 0)) : ((n / 2) + (((n % 2) > 0) ? 1 : 0));
			final int total = 95;
			Bitmap bitmap = Bitmap.createBitmap(total, total, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0xFFF8F8F8);
			for (int i = 1; i <= n; i++) {
				int x, y;
				if (n > 4) {
					// r is the 0-based row of tile i. For example, i=4 gives 4/3+1-1=1.
					int r = (i / 3) + (((i % 3) > 0) ? 1 : 0);
					r -= 1;
					x = ((i - 1 - (r * 3)) * (2 + a)) + 2;
					y = (r * (2 + a)) + 2;
					// The last row is not full, so its one or two tiles are centred instead of
					// left-aligned. With one tile, as for n=7, i=7, x=47-14=33.
					if (t == (r + 1) && (n % 3) != 0) {
						if (((i % 3) == 1) && ((n % 3) == 2)) {
							x = (total >> 1) - a - 1;
						} else if (((i % 3) == 2) && ((n % 3) == 2)) {
							x = (total >> 1) + 1;
						} else if (((i % 3) == 1) && ((n % 3) == 1)) {
							x = (total >> 1) - (a >> 1);
						}
					}
					// Shifts the rows so the whole block is centred vertically. With three rows of
					// 29 the offset works out to y=2+31r, which is the same as the default.
					if (t == 2) {
						y = (total >> 1) - a - 1 + ((a + 2) * r);
					} else if (t == 3) {
						y = (total >> 1) - (a >> 1) - a - 2 + ((a + 2) * r);
					}
				} else {
					int r = (i / 2) + (((i % 2) > 0) ? 1 : 0);
					r -= 1;
					x = ((i - 1 - (r * 2)) * (2 + a)) + 2;
					y = (r * (2 + a)) + 2;
					if (t == (r + 1) && (n % 2) != 0) {
						if ((i % 2) == 1) {
							// An odd tile left alone on its row is centred. For one member that
							// gives x=47-22=25.
							x = 47 - (a >> 1);
						}
					}
					if (t == 1) {
						// A single row, which only happens for n of one or two, is centred
						// vertically at y=25.
						y = 47 - (a >> 1);
					} else if (t == 2) {
						y = (47 - a - 1) + ((a + 2) * r);
					}
				}

				Bitmap avatar = loaders.get(i - 1).avatar;
				// Each avatar is cropped to its centred square and then scaled into the a-by-a
				// tile.
				Rect sSrc = getSquareCropRect(avatar);
				Rect sDest = new Rect(x, y, x + a, y + a);
				canvas.drawBitmap(avatar, sSrc, sDest, null);
			}
			return bitmap;
		}

		public Rect getSquareCropRect(Bitmap bitmap) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Takes the largest centred square. For example, 200x100 gives Rect(50,0,150,100), and
			// 100x300 gives Rect(0,100,100,200).
			return (width >= height) ? new Rect((width - height) / 2, 0, (width + height) / 2, height) : new Rect(0, (height - width) / 2, width,
					(height + width) / 2);
		}

	}

	public static class MemberAvatar {
		public String userId;
		public String avatarUrl;
	}

	public static class MediaStoreConfig {

		private static EmptyHolder placeholder = null;

		public static final String[] BUCKET_PROJECTION = new String[] { ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, };

		public static final String[] BUCKET_NAME_PROJECTION = new String[] { ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, };

		public static final String[] IMAGE_DATE_PROJECTION = new String[] { ImageColumns._ID, ImageColumns.DATE_MODIFIED, ImageColumns.DATA,
				ImageColumns.ORIENTATION, };

		/**
		 * The second entry holds two SQL expressions in one string, so a query returns three
		 * columns: bucket id, newest DATE_ADDED and row count.
		 */
		public static final String[] BUCKET_SUMMARY_PROJECTION = new String[] { ImageColumns.BUCKET_ID, "MAX(" + ImageColumns.DATE_ADDED + "), " + "COUNT(*)" };

		public static final String[] IMAGE_PROJECTION = new String[] { ImageColumns._ID, ImageColumns.TITLE, ImageColumns.MIME_TYPE, ImageColumns.LATITUDE,
				ImageColumns.LONGITUDE, ImageColumns.DATE_TAKEN, ImageColumns.DATE_ADDED, ImageColumns.DATE_MODIFIED, ImageColumns.DATA, ImageColumns.ORIENTATION,
				ImageColumns.BUCKET_ID, };

		/**
		 * _ID comes first, which lets getVideoThumbnailPath read the id from column 0.
		 */
		public static final String[] VIDEO_PROJECTION = new String[] { VideoColumns._ID, VideoColumns.TITLE, VideoColumns.MIME_TYPE, VideoColumns.LATITUDE,
				VideoColumns.LONGITUDE, VideoColumns.DATE_TAKEN, VideoColumns.DATE_ADDED, VideoColumns.DATE_MODIFIED, VideoColumns.DATA, VideoColumns.DURATION,
				VideoColumns.BUCKET_ID };

		/**
		 * Ends with "/" so a row id can be appended to form a content URI.
		 */
		public static final String IMAGE_URI_PREFIX = Media.EXTERNAL_CONTENT_URI.toString() + "/";

		public static final String VIDEO_URI_PREFIX = Video.Media.EXTERNAL_CONTENT_URI.toString() + "/";

		public static final String cacheDirectory(String cacheName) {
			// Plain concatenation, so photoCacheDir must end with a separator. The returned path
			// always does.
			return LoochaSettings.photoCacheDir + cacheName + File.separator;
		}

		private static final AtomicReference<Thread> scanThread = new AtomicReference<Thread>();

		private static final AtomicReference<Thread> thumbnailThread = new AtomicReference<Thread>();

		/**
		 * Uses the EXIF date layout, where the date parts are separated by colons.
		 */
		private static final DateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

		private static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		private static final byte[] flagBytes = { 1 };
	}

	/**
	 * 在SD卡上创建文件，并保存到临时目录
	 */
	public static String saveBitmapToCache(String name, Bitmap bitmap) {
		// Writes at quality 100 and recycles the bitmap, so the caller must not use it afterwards.
		return saveBitmapToCacheWithQuality(name, bitmap, 100, true);
	}

	public static String saveBitmapToCacheWithQuality(String name, Bitmap bitmap, int quality, boolean recycleBitmap) {
		File file = new File(LoochaSettings.tmpDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream outputStream = null;
		String filePath = null;
		try {
			// Plain concatenation, so tmpDir must end with a separator.
			filePath = LoochaSettings.tmpDir + name;
			File targetFile = new File(filePath);
			// An existing file is deleted first, so the new data replaces it rather than
			// appending.
			if (targetFile.exists()) {
				targetFile.delete();
			}
			targetFile.createNewFile();
			outputStream = new FileOutputStream(targetFile);
			// Always writes PNG. quality is passed through, but PNG ignores it.
			bitmap.compress(CompressFormat.PNG, quality, outputStream);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Recycling happens in finally, so the bitmap is recycled even when writing failed.
			if (bitmap != null && recycleBitmap) {
				bitmap.recycle();
			}
		}
		// The path is returned whenever it was built, even if the write later failed.
		return filePath;
	}

	public static boolean saveBitmapAsJpeg(File targetFile, Bitmap bitmap, int quality) {
		// Creates the parent directory first so that createNewFile can succeed.
		File dir = new File(targetFile.getParent());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		boolean result = false;
		FileOutputStream outputStream = null;
		try {
			if (targetFile.exists()) {
				targetFile.delete();
			}
			targetFile.createNewFile();
			outputStream = new FileOutputStream(targetFile);
			// The result is compress's own success flag. It stays false if any step throws.
			result = bitmap.compress(CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static String saveBitmapAndScan(String fileName, Bitmap bitmap, String toDir, CompressFormat format, int quality, boolean needRecycle) {

		File dir = new File(toDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String filePath = null;
		FileOutputStream outputStream = null;
		File targetFile = null;
		try {
			// fileName is joined to toDir with a separator, unlike saveBitmapToCacheWithQuality.
			filePath = toDir + File.separator + fileName;
			targetFile = new File(filePath);
			if (targetFile.exists()) {
				targetFile.delete();
			}
			targetFile.createNewFile();
			outputStream = new FileOutputStream(targetFile);
			bitmap.compress(format, quality, outputStream);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (bitmap != null && needRecycle) {
				bitmap.recycle();
			}
			// The media scan runs in finally whenever targetFile was created. API levels above 7
			// use MediaScannerConnection, and older ones use the scan broadcast.
			if (targetFile != null) {
				if (Build.VERSION.SDK_INT > 7) {
					MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[] { targetFile.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				} else {
					Intent scanBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanBroadcast.setData(Uri.fromFile(targetFile));
					BaseApplication.getInstance().sendBroadcast(scanBroadcast);
				}
			}
		}
		return filePath;
	}

	public static String getVideoThumbnailPath(Context context, String filePath) {
		String path;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// Finds the MediaStore video row whose DATA column equals the file path.
		String selection = MediaStore.Video.Media.DATA + "=?";
		String[] args = { filePath };
		try {
			Cursor cursor = contentResolver.query(uri, MediaStoreConfig.VIDEO_PROJECTION, selection, args, null);
			// Stays -1 when no row matches, and -1 is then passed on to getVideoThumbnail.
			long id = -1;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					id = cursor.getLong(0);
				}
				cursor.close();
			}
			path = getVideoThumbnail(context, id);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the query or thumbnail step yields null, while the no-thumbnail
			// case yields an empty string.
			path = null;
		}
		return path;
	}

	/**
	 * Blocks on MediaStore's thumbnail request. A helper thread cancels that request after five
	 * seconds, which bounds the wait.
	 */
	public static String getVideoThumbnail(final Context context, final long id) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				try {
					MediaStore.Video.Thumbnails.cancelThumbnailRequest(context.getApplicationContext().getContentResolver(), id);
				} catch (Exception e) {
				}
			}
		}.start();
		// MICRO_KIND asks MediaStore for its smallest thumbnail size.
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getApplicationContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		String thumbPath = "";
		if (bitmap != null) {
			byte[] bytes = bitmapToPngBytes(bitmap);
			// The thumbnail is stored as PNG bytes in hires-image-cache under the video id. An
			// existing file with that name is kept.
			saveToHiresCache("" + id, bytes);
			thumbPath = MediaStoreConfig.cacheDirectory("hires-image-cache") + id;
		}
		// Empty when no thumbnail bitmap came back.
		return thumbPath;
	}

	/**
	 * Fills imageSize[0] and imageSize[1] with a width and height when the array has at least two
	 * slots. On a cache miss these come from the decoded image, sampled to about 224 pixels, and
	 * on a hit from the cached file's bounds.
	 */
	public static void cacheImageAndSize(String filePath, File cacheFile, int[] imageSize) {
		if (!cacheFile.exists()) {
			// decodeFile samples the source down, so the cached copy is a reduced version of the
			// image.
			Bitmap bitmap = BitmapUtils.decodeFile(new File(filePath));
			if (bitmap != null) {
				if (imageSize != null && imageSize.length >= 2) {
					imageSize[0] = bitmap.getWidth();
					imageSize[1] = bitmap.getHeight();
				}
				File cacheDir = new File(LoochaSettings.photoThumbCacheDir);
				if (!cacheDir.exists())
					cacheDir.mkdirs();
				try {
					cacheFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(cacheFile);
					// The cache copy is JPEG at quality 90, and the bitmap is recycled in finally.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					bitmap.recycle();
				}
			}
		} else {
			if (imageSize != null && imageSize.length >= 2) {
				try {
					Options options = new Options();
					// Reads only the header of the cached file to get its size, without allocating
					// pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(cacheFile.getPath(), options);
					if (options != null) {
						imageSize[0] = options.outWidth;
						imageSize[1] = options.outHeight;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class EmptyHolder {

	}

	public static Bitmap toRoundedCorners(Bitmap loadedBitmap, float cornerRadius) throws OutOfMemoryError {
		// The result has the same size as the source, and the source bitmap is not changed.
		Bitmap roundBitmap = Bitmap.createBitmap(loadedBitmap.getWidth(), loadedBitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(roundBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, loadedBitmap.getWidth(), loadedBitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// Draws an opaque rounded rectangle as a mask. Its grey colour does not appear in the
		// result.
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, so the corners outside it stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(loadedBitmap, rect, rect, paint);
		return roundBitmap;
	}

	public static Bitmap decodeFile(File file) {
		// Samples toward a 224-pixel bound on the longer side.
		return decodeSampledFile(file, 224);
	}

	public static Bitmap decodeSampledFile(File file, int requsetSize) {
		Bitmap newBitmap = null;
		try {
			AppLogger.debug("decodeFile", new Object[] { " file path is : ", file.getAbsolutePath() });
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight, which calculateInSampleSize reads.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = calculateInSampleSize(options, requsetSize, requsetSize);
			options.inJustDecodeBounds = false;
			newBitmap = BitmapFactory.decodeFile(file.getPath(), options);
		} catch (OutOfMemoryError out) {
			out.printStackTrace();
			// On OutOfMemoryError the download manager's memory cache is cleared and null is
			// returned.
			DownloadManager4.getInstance().clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newBitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The longer side picks the factor. For example, 1000x600 with 224x224 gives
		// ceil(1000/224)=5. The decoder may round a non-power-of-two factor down.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = (int) Math.ceil((float) width / (float) reqWidth);
			} else {
				inSampleSize = (int) Math.ceil((float) height / (float) reqHeight);
			}
		}
		return inSampleSize;
	}

	public static void saveToHiresCache(final String name, final byte[] data) {
		File file = new File(MediaStoreConfig.cacheDirectory("hires-image-cache"));
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}
		File targetFile = new File(MediaStoreConfig.cacheDirectory("hires-image-cache") + File.separator + name);
		try {
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			} else {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(targetFile);
			outputStream.write(data);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the next power of two. Returns the specified value if the value is already a power of two.
	 * 
	 * @return the next power of two
	 */
	public static int nextPowerOfTwo(int i) {
		// Example: 5 becomes 4, folds to 7, and ++ gives 8. An input of 0 folds -1 to all ones and
		// returns 0. Inputs above 2^30 overflow to a negative value.
		--i; // If input is a power of two, shift its high-order bit right
		// "Fold" the value over to create a mask of 1's down to the high-order
		// bit
		i |= i >>> 1;
		i |= i >>> 2;
		i |= i >>> 4;
		i |= i >>> 8;
		i |= i >>> 16;
		return ++i;
	}

	public static Bitmap decodeScaledBitmap(String src, int targetWidth, int targetHeight) {
		float round = 8;
		// Decodes with the 1024-pixel cap of decodeBitmapLimited, then rounds the corners with an
		// 8-pixel radius.
		return toRoundedCorners(decodeBitmapLimited(src, targetWidth, targetHeight), round);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
		float scaleRatio;
		Matrix matrix = new Matrix();
		Bitmap targetBitmap = null;
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Integer division, so only images at least four times taller than wide take this
			// branch. Their scale comes from computeSampleSize using targetWidth.
			if (height / width > 3) {
				scaleRatio = 1f / computeSampleSize(width, height, targetWidth, false);
			} else {
				// Fits the image inside the target. For example, 800x600 into 400x400 gives
				// min(0.5, 0.667)=0.5, so the result is 400x300.
				scaleRatio = Math.min((float) targetWidth / width, (float) targetHeight / height);
			}
			// Scales of 1 or more are clamped to 1, so this never enlarges.
			if (!(scaleRatio < 1)) {
				scaleRatio = 1;
			}
			matrix.postScale(scaleRatio, scaleRatio);
			targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			waitForMemoryRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetBitmap;
	}

	@SuppressLint("FloatMath")
	public static Bitmap decodeBitmapLimited(String path, int targetWidth, int targetHeight) {
		Options options;
		Bitmap bitmap = null;
		try {
			options = new Options();
			// RGB_565 uses 2 bytes per pixel and has no alpha, and inScaled false turns off
			// density scaling.
			options.inScaled = false;
			options.inPreferredConfig = Config.RGB_565;
			options.inDither = false;
			options.inJustDecodeBounds = true;
			if (path.startsWith("file://")) {
				path = path.replace("file://", "");
			}
			// Bounds-only pass, so bitmap is still null here.
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			waitForMemoryRelease();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			int width = options.outWidth;
			int height = options.outHeight;
			int maxDimension = 1024;
			int resampleScale = 1;
			// The width > 0 check avoids dividing by zero when the bounds pass failed. Very tall
			// images are scaled from width 1024 and the memory limit instead of from the targets.
			if (width > 0 && height / width > 3) {
				resampleScale = computeSampleSize(width, height, maxDimension, false);
			} else {
				// Both targets are capped at 1024.
				targetHeight = Math.min(targetHeight, maxDimension);
				targetWidth = Math.min(targetWidth, maxDimension);
				int widthScale = 1;
				if (width > targetWidth) {
					widthScale = (int) Math.ceil((float) width / (float) targetWidth);
				}
				int heightScale = 1;
				if (height > targetHeight) {
					heightScale = (int) Math.ceil((float) height / (float) targetHeight);
				}
				// The smaller factor is used, so at least one side stays at or above its target.
				// For example, 4000x3000 with 1000x1000 gives min(4,3)=3, or about 1333x1000.
				resampleScale = Math.min(widthScale, heightScale);
			}
			options.inDither = false;
			options.inJustDecodeBounds = false;
			options.inSampleSize = resampleScale;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			waitForMemoryRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap fixExifRotation(File imageFile) throws IOException {
		ExifInterface exif = new ExifInterface(imageFile.getPath());
		// Defaults to -1 when the tag is missing. That value matches no rotation, so the method
		// then returns null.
		final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

		// Detect Rotation
		int rotation = 0;
		// Only 90, 180 and 270 degree rotations are handled. Mirrored orientations leave rotation
		// at 0.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotation = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotation = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotation = 270;
		}

		Bitmap rotated = null;
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			// Decodes with a 1024 cap before rotating, so the rotated bitmap is reduced in size as
			// well.
			Bitmap bitmap = BitmapUtils.decodeBitmapLimited(imageFile.getPath(), 1024, 1024);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			matrix.setRotate(rotation);
			rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		}
		// Null means no rotation was needed, and callers keep the original image in that case.
		return rotated;
	}

	public static void waitForMemoryRelease() {
		DownloadManager4.getInstance().clearMemoryCache();
		try {
			// Pauses the calling thread for 200 ms after the cache is cleared.
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * sampleSize here is a width limit, not a sample factor. computeSampleSize turns it into a
	 * factor.
	 */
	public static Bitmap decodeFileScaled(String srcFile, int sampleSize, boolean checkType) {
		Options options;
		Bitmap bitmap = null;
		try {
			options = new Options();
			options.inScaled = false;
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Config.RGB_565;
			options.inDither = false;
			srcFile = stripFileScheme(srcFile);
			bitmap = BitmapFactory.decodeFile(srcFile, options);
			// Uses the bounds from the first pass. checkType true also caps the decoded height
			// below 2048 and rounds up to a power of two.
			int scale = computeSampleSize(options.outWidth, options.outHeight, sampleSize, checkType);
			options.inDither = false;
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(srcFile, options);
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			waitForMemoryRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static int computeSampleSize(int srcWidth, int srcHeight, int sampleSize, boolean checkType) {
		int resampleScale = 1;
		if (srcWidth > sampleSize) {
			// For example, srcWidth 3000 with a limit of 1000 starts at a factor of 3.
			resampleScale = (int) Math.ceil((float) srcWidth / (float) sampleSize);
		}
		// grow the scale until the decoded 4-byte-per-pixel bitmap fits into 80% of the memory limit
		while ((((srcHeight / (float) resampleScale) * (srcWidth / (float) resampleScale)) * 4.0f) >= (DownloadManager4.getInstance().getMemoryLimit() * 0.8)) {
			resampleScale++;
		}
		// When checkType is set, the factor grows until the scaled height is below 2048 and is
		// then rounded up. Continuing the example, 5000/3 is about 1667, which is under 2048, so
		// nextPowerOfTwo(3) gives 4.
		while (checkType) {
			if ((srcHeight / (float) resampleScale) < 2048) {
				resampleScale = nextPowerOfTwo(resampleScale);
				break;
			}
			resampleScale++;
		}
		return resampleScale;
	}

	public static String stripFileScheme(String imagePath) {
		if (imagePath.startsWith("file://")) {
			imagePath = imagePath.replace("file://", "");
		}
		return imagePath;
	}

	public static Rect computeFitRect(Bitmap bitmap, View view) {
		// Fits the bitmap into the view's current size. A view that has not been laid out yet
		// reports 0x0.
		return computeFitRectInternal(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
	}

	public static Rect computeFitRect(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
		return computeFitRectInternal(imageWidth, imageHeight, targetWidth, targetHeight);
	}

	private static Rect computeFitRectInternal(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
		double resizeScale1 = Double.POSITIVE_INFINITY;
		double resizeScale2 = Double.POSITIVE_INFINITY;
		// Both scales stay infinite only when both sides match, and the rect is then the image
		// size at (0,0).
		if (targetWidth != imageWidth || targetHeight != imageHeight) {
			// Ratio of target to image on each side. The smaller one decides which side fills the
			// target.
			resizeScale1 = (double) targetWidth / imageWidth;
		}
		if (targetWidth != imageWidth || targetHeight != imageHeight) {
			resizeScale2 = (double) targetHeight / imageHeight;
		}
		double newResizeScaleWidth, newResizeScaleHeight;
		if (resizeScale1 == Double.POSITIVE_INFINITY && resizeScale2 == Double.POSITIVE_INFINITY) {
			newResizeScaleWidth = imageWidth;
			newResizeScaleHeight = imageHeight;
		} else if (resizeScale1 <= resizeScale2) {
			newResizeScaleWidth = targetWidth;
			newResizeScaleHeight = newResizeScaleWidth * imageHeight / imageWidth;
		} else {
			newResizeScaleHeight = targetHeight;
			newResizeScaleWidth = newResizeScaleHeight * imageWidth / imageHeight;
		}
		int left = 0, top = 0;
		if (newResizeScaleWidth == targetWidth) {
			// Centres the leftover space. Continuing the example, top=round(25)=25, so the rect is
			// (0,25,100,75).
			top = (int) Math.round((targetHeight - newResizeScaleHeight) / 2.0);
		} else if (newResizeScaleHeight == targetHeight) {
			left = (int) Math.round((targetWidth - newResizeScaleWidth) / 2.0);
		} else {
			left = (int) Math.round((targetWidth - newResizeScaleWidth) / 2.0);
			top = (int) Math.round((targetHeight - newResizeScaleHeight) / 2.0);
		}
		// ceil on the size keeps fractional results from cutting a pixel off the right or bottom
		// edge.
		return new Rect(left, top, (int) Math.ceil(newResizeScaleWidth) + left, (int) Math.ceil(newResizeScaleHeight) + top);
	}
}
