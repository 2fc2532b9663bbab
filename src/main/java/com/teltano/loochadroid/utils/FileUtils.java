/*
 * Gathers static helpers for files on the device. They probe external storage and pick cache
 * locations, classify paths by extension into numeric type codes, and format sizes and timestamps
 * for synced files. They also copy, move, append, unzip and delete files, compress images, and get
 * media thumbnails through a blocking media-scanner client. Most methods stand alone; getFileType
 * and its lazily built extension map are shared by stripMediaExtension, isMediaFile and the
 * thumbnail loader, and getCacheDir depends on the storage probe.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;

import hash.util.HashUtils;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件封装工具
 *
 */
public class FileUtils {

	private static boolean sInitialized = false;

	private static long[] sLongTable = new long[256];

	public static File getStorageRoot() {
		return Environment.getExternalStorageDirectory();
	}

	public static String getStorageRootPath() {
		return getStorageRoot().getAbsolutePath();
	}

	/**
	 * Needing write access means the card must be fully mounted and the Loocha folder must pass a
	 * real create/delete probe. A read-only mount is enough only when bWriteNeeded is false.
	 */
	public static boolean isStorageAvailable(boolean bWriteNeeded) {
		String sdState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			/** SD card is mounted */
			if (bWriteNeeded)
				return checkLoochaDir();
			else
				return true;
		} else {
			if (!bWriteNeeded && Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdState)) {
				/** SD Card mounted with read-only */
				return true;
			}
			return false;
		}
	}

	public static boolean checkLoochaDir() {
		return isDirWritable(Environment.getExternalStorageDirectory().toString() + "/Loocha");
	}

	/**
	 * Creates the directory when it is missing, then proves writability by creating and deleting a
	 * ".probe" file rather than trusting permission flags. Any IOException counts as not writable.
	 */
	public static boolean isDirWritable(String sDirPath) {
		File fTemp;
		File fDir = new File(sDirPath);
		if (!fDir.isDirectory()) {
			if (!fDir.mkdirs()) {
				return false;
			}
		}

		// A leftover probe from an earlier run is removed first so createNewFile can report true.
		fTemp = new File(sDirPath, ".probe");
		try {
			if (fTemp.exists()) {
				fTemp.delete();
			}
			if (fTemp.createNewFile()) {
				fTemp.delete();
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
		}

		return false;
	}

	/**
	 * Creates missing parent directories and an empty file; an existing file is returned
	 * untouched.
	 */
	public static File createFileIfMissing(String filepath) throws IOException {
		File file = new File(filepath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		return file;
	}

	/**
	 * Extension (with leading dot, lower case) to type code; built on first use by getFileType.
	 */
	private static Map<String, Integer> extensionTypes = null;

	/**
	 * Codes used: 4 for audio extensions like .mp3, 5 for video like .mp4, 3 for image formats
	 * like .jpg.
	 */
	public static void initExtensionTypes() {
		// 初始化文件扩展类型
		extensionTypes.put(".mp1", 4);
		extensionTypes.put(".mp2", 4);
		extensionTypes.put(".mp3", 4);
		extensionTypes.put(".amr", 4);
		extensionTypes.put(".wma", 4);
		extensionTypes.put(".wav", 4);
		extensionTypes.put(".mid", 4);
		extensionTypes.put(".rmi", 4);
		extensionTypes.put(".mod", 4);
		extensionTypes.put(".voc", 4);
		extensionTypes.put(".snd", 4);
		extensionTypes.put(".au", 4);
		extensionTypes.put(".aif", 4);
		extensionTypes.put(".aiff", 4);
		extensionTypes.put(".cmf", 4);
		extensionTypes.put(".aac", 4);
		extensionTypes.put(".cda", 4);
		extensionTypes.put(".ra", 4);
		extensionTypes.put(".ram", 4);
		extensionTypes.put(".rcp", 4);
		extensionTypes.put(".ape", 4);
		extensionTypes.put(".ac3", 4);
		extensionTypes.put(".ogg", 4);
		extensionTypes.put(".flac", 4);
		extensionTypes.put(".m4a", 4);
		extensionTypes.put(".pcm", 4);
		extensionTypes.put(".mka", 4);

		extensionTypes.put(".mp4", 5);
		extensionTypes.put(".avi", 5);
		extensionTypes.put(".mpg", 5);
		extensionTypes.put(".mpeg", 5);
		extensionTypes.put(".rm", 5);
		extensionTypes.put(".mlv", 5);
		extensionTypes.put(".vob", 5);
		extensionTypes.put(".m2v", 5);
		extensionTypes.put(".mpe", 5);
		extensionTypes.put(".rmvb", 5);
		extensionTypes.put(".mov", 5);
		extensionTypes.put(".qt", 5);
		extensionTypes.put(".wmv", 5);
		extensionTypes.put(".mkv", 5);
		extensionTypes.put(".divx", 5);
		extensionTypes.put(".xvid", 5);
		extensionTypes.put(".3gp", 5);
		extensionTypes.put(".flv", 5);
		extensionTypes.put(".f4v", 5);
		extensionTypes.put(".mts", 5);
		extensionTypes.put(".ogm", 5);
		extensionTypes.put(".m2ts", 5);
		extensionTypes.put(".ts", 5);

		extensionTypes.put(".jpeg", 3);
		extensionTypes.put(".bmp", 3);
		extensionTypes.put(".jpg", 3);
		extensionTypes.put(".gif", 3);
		extensionTypes.put(".psd", 3);
		extensionTypes.put(".png", 3);
		extensionTypes.put(".swf", 3);
		extensionTypes.put(".svg", 3);
		extensionTypes.put(".dxf", 3);
		extensionTypes.put(".dmf", 3);
		extensionTypes.put(".wmf", 3);
		extensionTypes.put(".emf", 3);
		extensionTypes.put(".tiff", 3);
		extensionTypes.put(".rle", 3);
		extensionTypes.put(".tif", 3);
		extensionTypes.put(".bw", 3);
		extensionTypes.put(".col", 3);
		extensionTypes.put(".dwg", 3);
		extensionTypes.put(".dxb", 3);
		extensionTypes.put(".eps", 3);
		extensionTypes.put(".ico", 3);
		extensionTypes.put(".lbm", 3);
		extensionTypes.put(".mag", 3);
		extensionTypes.put(".pic", 3);
	}

	/**
	 * Takes the text from the last dot of the whole path, lower-cased, and looks it up; unmapped
	 * or dotless paths give 2. Example: "/sdcard/a.MP3" gives ".mp3" and so 4, while "dir.v1/file"
	 * gives ".v1/file" and so 2.
	 */
	public static int getFileType(String path) {
		int nFileType = 2;
		String ext;
		int ppos = path.lastIndexOf(".");
		// A dot at index 0 (a name like ".mp3") is treated as having no extension.
		if (ppos < 1)
			return nFileType;
		ext = path.substring(ppos).toLowerCase();
		if (extensionTypes == null) {
			extensionTypes = new HashMap<String, Integer>();
			initExtensionTypes();
		}
		Object oType = extensionTypes.get(ext);
		if (oType != null) {
			nFileType = ((Integer) oType).intValue();
		}
		return nFileType;
	}

	/**
	 * Removes extension of file if necessary
	 */
	public static String stripMediaExtension(String original) {
		if (!StringUtils.isBlank(original)) {
			int fileType = getFileType(original);
			// Only names whose extension maps to code 4 or 6 lose their extension; "song.mp3"
			// becomes "song", "pic.jpg" stays.
			if (fileType == 4 || fileType == 6) {
				original = removeExtension(original);
			}
		}
		return original;
	}

	/**
	 * Cuts at the last dot, so "a.b.c" becomes "a.b"; without a dot the name is returned as is.
	 */
	public static String removeExtension(String filename) {
		if (filename != null && filename.length() > 0) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < filename.length())) {
				return filename.substring(0, i);
			}
		}
		return filename;
	}

	/**
	 * 格式化文件更新时间
	 */
	public static String formatUpdateTime(SyncFile item) {
		// update_time is read as epoch milliseconds; a non-numeric value is logged and "" is
		// returned. The "hh" pattern gives a 12-hour clock.
		CharSequence updateTimeDf = "";
		try {
			long file_updateTime_long = Long.valueOf(item.update_time);
			Date file_updateTime = new Date(file_updateTime_long);
			updateTimeDf = DateFormat.format("yyyy-MM-dd hh:mm", file_updateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateTimeDf.toString();
	}

	/**
	 * Reads fileSize from the item's JSON metadata and formats it; blank metadata or a parse
	 * failure leaves "0".
	 */
	public static String formatSyncFileSize(SyncFile item, int digits) {
		String filesize = "0";
		String json = item.meta_data;
		try {
			if (json != null && !"".equals(json.trim())) {
				AppLogger.info("json", json);
				FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(json, FileMetaData.class);
				filesize = formatSizeWithDigits(fileMetaData.fileSize, digits);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filesize;
	}

	public static String formatSyncFileSizeDefault(SyncFile item) {
		return formatSyncFileSize(item, 2);
	}

	/**
	 * Unit suffix per number of 1024 divisions; only scales 0 to 3 have entries.
	 */
	private static Map<Integer, String> sizeUnits = new HashMap<Integer, String>();
	static {
		// Runs when the class is first loaded, so the first use of any FileUtils member reads the
		// application's resources.
		sizeUnits.put(0, BaseApplication.getInstance().getResources().getString(R.string.str_byte));
		sizeUnits.put(1, "KB");
		sizeUnits.put(2, "M");
		sizeUnits.put(3, "G");
	}

	public static String formatSize(long size) {
		return formatSizeWithDigits(size, 2);
	}

	/**
	 * Divides by 1024 while the value is at least 1024, rounding half-up to the given digits at
	 * each step, then counts divisions as the unit scale. Example: 1536 with 2 digits becomes 1.50
	 * at scale 1, giving "1.50KB"; 500 stays at scale 0 and gets the byte unit.
	 */
	public static String formatSizeWithDigits(long size, int digits) {
		int scale = 0;
		BigDecimal originalSize = new BigDecimal(size);
		BigDecimal k = new BigDecimal(1024);
		while (originalSize.compareTo(k) >= 0) {
			originalSize = originalSize.divide(k, digits, BigDecimal.ROUND_HALF_UP);
			scale++;
		}
		originalSize = originalSize.setScale(digits, BigDecimal.ROUND_HALF_UP);

		// Zero or negative sizes yield the "size unknown" string instead of "0.00".
		if (originalSize.doubleValue() <= 0) {
			return BaseApplication.getInstance().getResources().getString(R.string.size_unknown);
		}
		return originalSize.toString() + sizeUnits.get(scale);
	}

	public static void notifyMediaScanner(Context context, String path) {
		Uri uri = Uri.parse("file://" + path);
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		context.sendBroadcast(scanFileIntent);
	}

	/**
	 * Copies in chunks of up to 4096 bytes through channel transfers, advancing by the bytes
	 * actually moved, then compares lengths to detect a short copy. An existing dest is
	 * overwritten.
	 */
	public static void copyFile(File source, File dest) throws IOException {
		FileChannel in = null, out = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		if (dest.exists() && dest.isDirectory()) {
			throw new IOException("Destination '" + dest + "' exists but is a directory");
		}

		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(dest);
			in = inStream.getChannel();
			out = outStream.getChannel();
			long size = in.size();
			long pos = 0;
			int bufferSize = 4096;

			while (pos < size) {
				long count = size - pos > bufferSize ? bufferSize : size - pos;
				pos += out.transferFrom(in, pos, count);
			}
		} finally {
			if (out != null) {
				// force(true) pushes the data to storage before the length check below reads
				// dest's size.
				out.force(true);
				out.close();
			}
			if (outStream != null) {
				outStream.flush();
				outStream.close();
			}
			if (in != null)
				in.close();
			if (inStream != null)
				inStream.close();
		}

		if (source.length() != dest.length()) {
			throw new IOException("Failed to copy full contents from '" + source + "' to '" + dest + "'");
		}
	}

	/** Renames source to dest, or copies it there and deletes it where a rename is refused. */
	public static void moveFile(File source, File dest) throws IOException {
		if (!source.renameTo(dest)) {
			copyFile(source, dest);
			source.delete();
		}
	}

	/**
	 * Copies until read returns 0 or -1. The input stream is closed here as well, so the caller
	 * gives up ownership of it.
	 */
	public static void writeStreamToFile(InputStream in, File dest) throws IOException {
		FileOutputStream out = null;

		if (dest.exists() && dest.isDirectory()) {
			throw new IOException("Destination '" + dest + "' exists but is a directory");
		}

		try {
			out = new FileOutputStream(dest);
			int bufferSize = 1024;
			byte[] buf = new byte[bufferSize];
			int count;
			while ((count = in.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null)
				in.close();
		}
	}

	/**
	 * Appends bytes of source from offset to its end onto dest, opening dest in append mode. An
	 * offset past the source length returns without touching dest; an offset equal to it appends
	 * nothing.
	 */
	public static void appendFromOffset(File source, long offset, File dest) throws IOException {
		FileOutputStream out = null;
		FileChannel in = null, out_channel = null;
		RandomAccessFile inFile = null;

		if (dest.exists() && dest.isDirectory()) {
			throw new IOException("Destination '" + dest + "' exists but is a directory");
		}

		try {
			inFile = new RandomAccessFile(source, "r");
			long source_size = inFile.length();
			if (offset > source_size) {
				return;
			}
			// The channel shares this file's position, so the transfers below start reading at
			// offset.
			inFile.seek(offset);

			out = new FileOutputStream(dest, true);
			in = inFile.getChannel();
			out_channel = out.getChannel();

			long pos = offset;
			long size = source_size;

			while (pos < size) {
				long count = size - pos > 4096L ? 4096L : size - pos;
				// transferFrom writes at the current end of dest and reads from the source channel
				// position, which starts at the offset, so the bytes past the offset are appended.
				pos += out_channel.transferFrom(in, out_channel.size(), count);
			}
		} finally {
			if (out_channel != null) {
				out_channel.force(true);
				out_channel.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null)
				in.close();
			if (inFile != null)
				inFile.close();
		}
	}

	/**
	 * 获取文件扩展名(不带前面的点)
	 */
	public static String getExtension(String filename) {
		if (filename != null && filename.length() > 0) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < (filename.length() - 1))) {
				return filename.substring(i + 1);
			}
		}
		return filename;
	}

	/**
	 * 删除目录内元素, 如有子目录, 递归删除.
	 */
	public static void deleteDirectoryContents(File directory) {
		boolean success = true;
		File files[] = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectoryContents(file);
				}
				success = success && file.delete();
			}
		}
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 */
	public static boolean existsInStorage(String path) {
		if (!StringUtils.isBlank(path)
				&& (path.startsWith(Environment.getExternalStorageDirectory().toString()) || path.startsWith("file://"))) {
			return new File(path.startsWith("file://") ? path.substring("file://".length()) : path).exists();
		}
		return false;
	}

	public static void appendFromOffset(String strSourceFile, long offset, String strDestFile) throws IOException {
		File source = new File(strSourceFile);
		File dest = new File(strDestFile);
		appendFromOffset(source, offset, dest);
	}

	/**
	 * Blocks the calling thread until the scanner has connected and finished scanning, and always
	 * disconnects afterwards.
	 */
	public static Bitmap getMediaThumbnail(Context context, File srcFile) {
		SyncMediaScannerClient client = new SyncMediaScannerClient(context);
		MediaScannerConnection connection = new MediaScannerConnection(context, client);
		connection.connect();

		try {
			return client.scanAndGetThumbnail(connection, srcFile);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Extracts every entry into the folder that holds the zip file, overwriting files with the
	 * same name.
	 */
	public static void unzip(String zipFile) throws Exception {
		File zip = new File(zipFile);
		String location = zip.getParentFile().getAbsolutePath();
		AppLogger.debug("file_util", "unzip ", zipFile);

		ZipFile zipFileObj = new ZipFile(zip);
		try {
		Enumeration<? extends ZipEntry> entries = zipFileObj.entries();
		String canonicalLocation = new File(location).getCanonicalPath();

		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			File file = new File(location, entry.getName());
			String canonicalFile = file.getCanonicalPath();
			// Entry names are resolved to canonical paths and rejected unless they stay inside the
			// target folder; for example "../x" throws before anything is written.
			if (!canonicalFile.equals(canonicalLocation)
					&& !canonicalFile.startsWith(canonicalLocation + File.separator)) {
				throw new IOException("Zip entry '" + entry.getName() + "' is outside of the target directory");
			}
			// Directory entries produce no file here; their folders appear through this call when
			// files inside them are extracted.
			file.getParentFile().mkdirs();
			if (!entry.isDirectory()) {
				AppLogger.debug("file_util", "Extracting ", file);
				BufferedInputStream bis = new BufferedInputStream(zipFileObj.getInputStream(entry));
				int size;
				byte[] buffer = new byte[1024];

				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
				try {
					while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}

					bos.flush();
				} finally {
					bos.close();
					bis.close();
				}
			}
		}
		} finally {
			zipFileObj.close();
		}
	}

	public static void compressImageInPlace(File file, int maxSideLength) {
		compressImage(file, file, maxSideLength);
	}

	/**
	 * Decodes a downsampled bitmap bounded by maxSideLength and rewrites it as JPEG; any failure
	 * is only logged, leaving dest as it was or partly written.
	 */
	public static void compressImage(File src, File dest, int maxSideLength) {
		try {
			Bitmap bitmap = BitmapUtils.decodeSampledFile(src, maxSideLength);
			saveBitmapAsJpeg(bitmap, dest, maxSideLength);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes at JPEG quality 75 and recycles the bitmap, so the caller must not use it afterwards.
	 */
	public static void saveBitmapAsJpeg(Bitmap bitmap, File dest, int maxSideLength) {
		try {
			OutputStream out = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A bitmap from the EXIF rotation step is written back over the file; otherwise the file is
	 * resampled in place. The media scanner is told about the file either way, even after an
	 * IOException.
	 */
	public static void compressImageAndScan(Context context, File file, int maxSideLength) {
		try {
			Bitmap bitmap = BitmapUtils.fixExifRotation(file);
			if (bitmap != null) {
				saveBitmapAsJpeg(bitmap, file, maxSideLength);
				bitmap.recycle();
			} else {
				compressImageInPlace(file, maxSideLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		notifyMediaScanner(context, file.getAbsolutePath());
	}

	/**
	 * Type 3 caches the image under a URL-encoded name of its local URI and fills
	 * imageWidthAndHeight; type 5 uses the server sub_uri when present, else a generated video
	 * thumbnail path. Other types, or a failure for type 5, give null.
	 */
	public static File resolveCacheFile(SyncFileCache syncFileCache, int[] imageWidthAndHeight) {

		File srcFile = null;

		switch (syncFileCache.getType()) {
		case 3: {
			String fileUri = syncFileCache.localUri;
			srcFile = new File(LoochaSettings.photoThumbCacheDir, URLEncoder.encode(fileUri));
			BitmapUtils.cacheImageAndSize(fileUri, srcFile, imageWidthAndHeight);
			break;
		}
		case 5: {
			try {
				String subUri = syncFileCache.syncFile.sub_uri;

				String thumbPath;
				if (StringUtils.isBlank(subUri)) {
					String fileUri = syncFileCache.localUri;

					Context context = BaseApplication.getInstance();
					thumbPath = BitmapUtils.getVideoThumbnailPath(context, fileUri);
				} else {
					thumbPath = subUri;
				}
				srcFile = new File(thumbPath);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;

		}
		return srcFile;
	}

	/**
	 * The cache name is a hex hash of the URL's bytes; on IOException the URL itself is returned
	 * unchanged.
	 */
	public static String getCacheFilePath(String url) {
		String result = url;
		try {
			result = getCacheDir().getPath() + File.separator + HashUtils.encodeHex(result.getBytes(), 16);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static File getCacheDir() {
		Context context = BaseApplication.getInstance().getApplicationContext();
		String cachePath;
		// External cache is used only when the write probe passes; otherwise the app's internal
		// cache directory.
		if (isStorageAvailable(true)) {
			cachePath = LoochaSettings.getExternalCacheDir();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath);
	}

	private static Comparator<File> modifiedTimeComparator = new LastModifiedComparator();

	/**
	 * Oldest first, using the ascending comparator below.
	 */
	public static File[] listFilesSorted(File dir) {
		File[] files = dir.listFiles();
		Arrays.sort(files, modifiedTimeComparator);
		return files;
	}

	/**
	 * 按修改时间排序
	 * 
	 */
	private static class LastModifiedComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			return compareByLastModified((File) object1, (File) object2);
		}

		/**
		 * Compares the sign of the long difference instead of casting it to int, which could
		 * overflow and flip the order.
		 */
		public int compareByLastModified(File file1, File file2) {
			long diff = file1.lastModified() - file2.lastModified();
			if (diff > 0) {
				return 1;
			} else if (diff == 0) {
				return 0;
			} else {
				return -1;
			}

		}
	}

	/**
	 * Turns the asynchronous scanner callbacks into one blocking call: both flags and the URI are
	 * guarded by this object's monitor, and each callback sets its flag and wakes the waiter.
	 */
	private static class SyncMediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		public SyncMediaScannerClient(Context context) {
			this.context = context;
		}

		private Context context;
		private boolean scanCompleted = false;
		private boolean connected = false;
		private Uri scannedUri;

		public Bitmap scanAndGetThumbnail(MediaScannerConnection connection, File srcFile) {
			synchronized (this) {
				// The flag is checked under the lock before waiting, so a connection that arrived
				// earlier is not missed.
				if (!connected) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupted wait for the connection returns null without scanning.
						return null;
					}
				}

				connection.scanFile(srcFile.getAbsolutePath(), null);

				if (!scanCompleted) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// A null URI means the scanner did not add the file, or the wait was interrupted
				// before completion.
				if (scannedUri != null) {
					return loadThumbnail(getFileType(srcFile.getAbsolutePath()), scannedUri.toString());
				} else {
					return null;
				}
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			synchronized (this) {
				scannedUri = uri;
				scanCompleted = true;
				notifyAll();
			}

		}

		@Override
		public void onMediaScannerConnected() {
			synchronized (this) {
				connected = true;
				notifyAll();
			}
		}

		/**
		 * Takes the media id from the last path segment of the content URI, for example
		 * ".../media/42" gives 42, and asks MediaStore for a micro thumbnail. Only types 3 and 5
		 * are handled; other types or a bad id give null.
		 */
		private Bitmap loadThumbnail(int mediaType, String scannedUri) {
			Bitmap thumbnail = null;
			try {
				long id = Long.parseLong(scannedUri.substring(scannedUri.lastIndexOf('/') + 1));

				switch (mediaType) {
				case 3: {
					thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
					break;
				}
				case 5: {
					thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
							MediaStore.Video.Thumbnails.MICRO_KIND, null);
					break;
				}
				default: {

				}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return thumbnail;

		}

	}

	/**
	 * Checks only the first three bytes against the "GIF" signature, ignoring the extension;
	 * missing or unreadable files give false.
	 */
	public static boolean isGifFile(String filePath) {
		boolean isGif = false;
		InputStream is = null;
		try {

			is = new FileInputStream(filePath);
			byte[] bts = new byte[3];
			is.read(bts, 0, 3);
			String type = new String(bts);
			if ("GIF".equals(type)) {
				isGif = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isGif;
	}

	/**
	 * True for paths whose extension maps to codes 3, 4 or 5; empty or null paths give false.
	 */
	public static boolean isMediaFile(String path) {
		boolean ret = false;

		if (!TextUtils.isEmpty(path)) {
			int type = FileUtils.getFileType(path);

			if (type == 3 || type == 4 || type == 5) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns null only when the stream buffer was never created, which happens when the asset
	 * cannot be opened; a later read error returns what was read. Bytes are decoded with the
	 * platform default charset.
	 */
	public static String readAssetAsString(String filePath) {
		AssetManager am = BaseApplication.getInstance().getAssets();
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = am.open(filePath);
			baos = new ByteArrayOutputStream();
			byte[] cbuf = new byte[1024];
			int n;
			while ((n = is.read(cbuf)) != -1) {
				baos.write(cbuf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return baos == null ? null : baos.toString();
	}

	public static String newImageFilePath() {
		// tmpDir is joined without a separator, so it must end with one; the millisecond timestamp
		// keeps successive names distinct.
		return LoochaSettings.tmpDir + "loocha_img_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Returns -1 for an empty path, a missing file or a directory.
	 */
	public static long getFileLength(String path) {
		long ret_value = -1;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists() && !file.isDirectory()) {
				ret_value = file.length();
			}
		}
		return ret_value;
	}

	/**
	 * Overwrites the file with one device line followed by the stack trace and then each cause's
	 * trace in turn. Returns false for a directory path, a null throwable, or a failure creating
	 * the folder, the file or the write.
	 */
	public static boolean writeCrashLog(Context context, String filePath, Throwable throwable) throws IOException {
		File file = new File(filePath);

		if (file.isDirectory() || throwable == null) {
			return false;
		}

		File path = new File(file.getParent());
		if (!path.exists()) {
			// mkdir creates only one level, so the grandparent folder must already exist.
			if (!path.mkdir()) {
				return false;
			}
		}

		if (!file.exists()) {
			if (!file.createNewFile()) {
				return false;
			}
		}

		StringBuffer sb = new StringBuffer();
		// 添加手机信息
		sb.append("device info:" + Build.MODEL + "," + Build.VERSION.SDK_INT + ","
				+ Build.VERSION.RELEASE + "\n");

		// 添加异常信息
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);

		// 打印内部异常
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return true;
	}

	public static void copyAssetToFile(File dir, String assetFileName, String targetFileName) throws Exception {

		InputStream in;
		OutputStream out;
		byte[] buff;
		int result;
		in = BaseApplication.getInstance().getAssets().open(assetFileName);
		// The target is created or overwritten in dir under targetFileName.
		out = new FileOutputStream(dir.getAbsolutePath() + File.separator + targetFileName);

		buff = new byte[1024];
		while ((result = in.read(buff)) > 0) {
			out.write(buff, 0, result);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Returns "" rather than null when the file is missing.
	 */
	public static String findExistingPath(File path, String fileName) {
		File file = new File(path, fileName);

		if (file.exists()) {
			return file.getAbsolutePath();
		}

		return "";
	}
}
