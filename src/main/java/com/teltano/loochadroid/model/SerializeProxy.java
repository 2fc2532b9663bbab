/*
 * Base for Java-serializable wrappers that keep an entity as bytes. initializeProxy encodes a
 * value through a lazily loaded SerializeProxyInterface, and convertProxy passes the subclass's
 * new get() instance plus the stored bytes back to it. A single LinkedBuffer, held through a soft
 * reference, is shared by all instances and touched only under the class lock.
 */
package com.teltano.loochadroid.model;

import io.protostuff.LinkedBuffer;
import com.teltano.loochadroid.outerspace.SerializeProxyInterface;
import com.teltano.loochadroid.utils.DexLoader;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public abstract class SerializeProxy<E> implements Serializable {
	private static final long serialVersionUID = -3359780085809863498L;
	private byte[] contentBytes;
	// shared serialization buffer, reused across calls while memory allows
	private static SoftReference<LinkedBuffer> bufferRef = null;
	
	private static SerializeProxyInterface proxySerializer;

	private static synchronized SerializeProxyInterface getProxySerializer(){
		if(proxySerializer == null){
			try {
				proxySerializer = (SerializeProxyInterface) DexLoader.getInstance().loadClass2("loochaprotobuf.jar","com.teltano.loochadroid.innerspace.SerializeProxyImpl");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return proxySerializer;
	}


	protected abstract E get();


	public void initializeProxy(E content){
		synchronized (SerializeProxy.class) {
			LinkedBuffer buffer = null;
			// Reuse the cached buffer after clearing it; if none exists yet or the garbage
			// collector reclaimed it, allocate a new 32000-byte buffer and cache that.
			if(bufferRef != null && (buffer = bufferRef.get()) != null){
				buffer.clear();
			}else{
				buffer = LinkedBuffer.allocate(32000);
				bufferRef = new SoftReference<LinkedBuffer>(buffer);
			}

			SerializeProxyInterface server = getProxySerializer();
			// With no serializer, contentBytes keeps whatever it held before.
			if(server != null){
				contentBytes = getProxySerializer().toByteArray(content,buffer);
			}
		}
	}
	

    public E convertProxy(){
        E content = get();
		SerializeProxyInterface server = getProxySerializer();
		if(server != null){
			return (E) getProxySerializer().convertProxy(content,contentBytes);
		}else{
			return content;
		}
	}

	public byte[] getContentBytes() {
		return contentBytes;
	}

	public void setContentBytes(byte[] contentBytes) {
		this.contentBytes = contentBytes;
	}
	
}
