/*
 * Loads the myopus native library when the class is first used and declares the same native Opus
 * methods as AECNative. The load_opus_from_net resource picks the loader: true uses
 * ResourceDirectory.loadLibrary, false uses System.loadLibrary. The static block calls
 * getResources on BaseApplication.getInstance(), so the application instance must exist before any
 * method here is called.
 */
package com.teltano.loochadroid.opus;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.resource.ResourceDirectory;

public class Native {

	static {
		BaseApplication baseApplication = BaseApplication.getInstance();
		boolean isNative = baseApplication.getResources().getBoolean(R.bool.load_opus_from_net);
		if (isNative) {
			ResourceDirectory.loadLibrary("myopus");
		} else {
			System.loadLibrary("myopus");
		}
	}

	public static native int opusOpen(int decodeSampleRateInHz,int decodeChannelCount);

	public static native void opusClose();

	public static native boolean opusSetEncodeBitrate(int rate);

	public static native int opusEncode(short[] encSrc, byte[] encDst,int offSet,int encodeSize);

	public static native int opusECEncode(short[] encMicIn, short[] extBufIn, byte[] encDst, int encodeSize, int decodeSampleRateInHz, int decodeChannelCount);

	public static native int opusDecode(byte[] encode, short[] decode, int um, int um1, int decodeSampleRateInHz);

	public static native int opusDecodeInit(int decodeSampleRateInHz, int decodeChannelCount);

	public static native int opusEncodeInit(int i, int j);

}
