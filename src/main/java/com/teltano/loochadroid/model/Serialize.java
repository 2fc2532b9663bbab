/*
 * Static facade over a SerializeInterface obtained lazily from DexLoader.loadClass2 and cached in
 * a static field. Each operation fetches it through the synchronized getSerializer; if loading
 * failed, the field stays null and loading is tried again on the next call. toByteArray falls back
 * to an empty array in that case, while writeTo and both toObject overloads throw
 * NullPointerException.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.outerspace.SerializeInterface;
import com.teltano.loochadroid.utils.DexLoader;
import com.teltano.loochadroid.utils.SafeFileOutputStream;

import java.io.File;

public class Serialize {
	private static SerializeInterface serializer;
	private static synchronized SerializeInterface getSerializer(){
		if(serializer == null){
			try {
				serializer = (SerializeInterface) DexLoader.getInstance().loadClass2("loochaprotobuf.jar","com.teltano.loochadroid.innerspace.SerializeImpl");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return serializer;
	}
	
	public static byte[] toByteArray(Object o){
		SerializeInterface server = getSerializer();
		if(server != null){
			return getSerializer().toByteArray(o);
		}else{
			return new byte[0];
		}
	}
	
	public static int writeTo(File file,Object o)throws Exception{
		SerializeInterface server = getSerializer();
		if(server == null){
			throw new NullPointerException("SerializeInterface not initialized");
		}
		// Any existing file is deleted before a SafeFileOutputStream is opened on it; the returned
		// count is whatever the serializer's writeTo reports.
		if(file.exists()){
			file.delete();
		}
		SafeFileOutputStream fos = new SafeFileOutputStream(file);
        int len = server.writeTo(fos, o);
        return len;
	}

	public static Object toObject(byte[] bs,Class<?> clz)throws Exception{
		SerializeInterface server = getSerializer();
		if(server == null){
			throw new NullPointerException("SerializeInterface not initialized");
		}
        return server.toObject(bs,clz);
	}
	public static Object toObject(File file,Class<?> clz)throws Exception{
		SerializeInterface server = getSerializer();
		if(server == null){
			throw new NullPointerException("SerializeInterface not initialized");
		}
        return server.toObject(file,clz);
	}
}
