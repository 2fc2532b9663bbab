package com.teltano.loochadroid.opus;

import com.teltano.loochadroid.http.download.resource.ResourceDirectory;

/**
 * Bindings to the "aecopus" native library, loaded through ResourceDirectory when the class is
 * first used. The Java signatures must match the native exports exactly.
 */
public class AECNative {

	static {
		ResourceDirectory.loadLibrary("aecopus");
	}

    /**
     * 打开链接
     *
     * @param decodeSampleRateInHz 目标输出采样率
     * @param decodeChannelCount 初始化通道数
     * @return 0表示成功 其他为错误值
     */
	public static native int opusOpen(int decodeSampleRateInHz,int decodeChannelCount);

    /**
     * 关闭链接
     *
     */
	public static native void opusClose();

    /**
     * 设置编码bit
     *
     * @param rate AudioRecord的采样率
     *
     * @return 是否设置成功
     */
	public static native boolean opusSetEncodeBitrate(int rate);

    /**
     *  编码
     *
     * @param encSrc 被编码数据
     * @param encDst 编码后输出数据
     * @param offSet 偏移
     * @param encodeSize 被编码数据大小
     * @return 编码后输出数据大小
     */
	public static native int opusEncode(short[] encSrc, byte[] encDst,int offSet,int encodeSize);

    /**
     * 带回声消除的编码
     *
     * @param encMicIn 麦克风的输入
     * @param extBufIn 远端的输入
     * @param encDst 编码后的输出
     * @param encodeSize 编码区域的大小
     * @param decodeSampleRateInHz 远端的采样率
     * @param decodeChannelCount 远端通道数
     * @return 编码后数据大小
     */
	public static native int opusECEncode(short[] encMicIn, short[] extBufIn, byte[] encDst, int encodeSize, int decodeSampleRateInHz, int decodeChannelCount);

    /**
     * 解码
     *
     * @param encode 编码的数据
     * @param decode 输出数据
     * @param um 未使用
     * @param um1 未使用通道数为固定值1
     * @param decodeSampleRateInHz 输出采样率
     * @return 实际解码数据大小
     */
	public static native int opusDecode(byte[] encode, short[] decode, int um, int um1, int decodeSampleRateInHz);

    /**
     *
     * @param decodeSampleRateInHz 初始化解码采样率
     * @param decodeChannelCount 初始化通道数
     * @return 0表示成功 其他为错误值
     */
	public static native int opusDecodeInit(int decodeSampleRateInHz, int decodeChannelCount);

    /**
     * 初始化回声消除
     * @param frameSamplesPerChannel 帧大小
     * @param numChannels 通道数
     * @return 0表示成功 其他为错误值
     */
	public static native int opusEncodeInit(int frameSamplesPerChannel, int numChannels);
}
