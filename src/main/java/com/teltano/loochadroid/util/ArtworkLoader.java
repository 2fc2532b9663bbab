/*
 * Returns a file's artwork bytes through an ArtworkUtilIf implementation that is loaded once,
 * during class initialization, from loochaartwork.jar through DexLoader.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.utils.DexLoader;

public class ArtworkLoader {
	private static final ArtworkUtilIf impl = loadImpl();
	
	public static byte[] getArtwork(String sdcardFilePath) {
		return impl.getArtworkBinaryData(sdcardFilePath);
	}
	/**
	 * A load failure is printed and leaves the result null.
	 */
	private static ArtworkUtilIf loadImpl(){
		ArtworkUtilIf result = null;
		try{
			result = (ArtworkUtilIf) DexLoader.getInstance().loadClass2("loochaartwork.jar", "com.teltano.loochadroid.util.ArtworkUtilImpl");
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
