/*
 * Multipart file body that copies its file to the request in 4096-byte blocks. After each block it
 * updates a percentage and may broadcast it as an upload-progress Intent carrying the file path.
 * Broadcasts are limited to one per 500 ms.
 */
package com.teltano.loochadroid.http.param.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

/**
 * バイナリのマルチパートのフィールド。
 *
 */
public class ProgressFileBody extends FileBody {
	private long totalLength;

	private long transferred;

	private long percent;

	private long lastNotifyTime=0;

	public ProgressFileBody(File file, String mimeType) {
		super(file, mimeType, null);
		// The size is captured once here; progress uses it as the divisor even if the file changes
		// later.
		totalLength=getFile().length();
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
    	if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream in = new FileInputStream(getFile());
        try {
            byte[] tmp = new byte[4096];
            int l;
            // Counters restart on every write, so a resent body reports progress from zero again.
            transferred=0;
            percent=0;
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
                notifyProgress(getFile().getAbsolutePath(),l);
            }
            out.flush();
        } catch (IOException ex) {
            onUploadError(getFile().getAbsolutePath(),-1);
            throw ex;
        } finally {
            in.close();
        }
	}

	/**
	 * 進捗度をブロードキャストする。
	 * @param path アップロードするファイルのパス
	 * @param bytes 今回書き込んだバイト数
	 */
	private void notifyProgress(String path,int bytes) throws IOException{
		transferred += bytes;
		// An empty file counts as 100 percent; otherwise integer division applies, so 4096 of
		// 10000 bytes gives 40.
		long p=totalLength==0?100:transferred*100/totalLength;
		if(p==100|| p>=percent+1){
			percent=p;
		}

		long now=System.currentTimeMillis();
		// Blocks arriving within 500 ms of the last broadcast update percent but send nothing.
		if(!TextUtils.isEmpty(path) && (now-lastNotifyTime)>500){
			lastNotifyTime=now;
			Intent intent=new Intent(BroadcastActions.uploadFileAction);
			intent.putExtra("file_path", path);
			intent.putExtra("upload_status", -2);
			intent.putExtra("upload_percent", percent);
			BaseApplication.getInstance().sendBroadcast(intent);
		}
	}


	/**
	 * アップロードエラー時に呼ばれる。現在は何もしない。
	 * @param path アップロードするファイルのパス
	 * @param error エラーコード
	 */
	public static void onUploadError(String path,int error){
	}
}
