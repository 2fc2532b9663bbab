package com.teltano.loochadroid.innerspace;

import com.teltano.loochadroid.outerspace.JsonUtilInterface;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The JSON codec that JsonSerializer loads by name (loochaprotobuf.jar's JsonUtilImpl), on
 * Jackson's ObjectMapper.
 */
public class JsonUtilImpl implements JsonUtilInterface {
	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	public String toString(Object jsonObject) throws Exception {
		return mapper.writeValueAsString(jsonObject);
	}

	@Override
	public Object toObject(byte[] json, int offset, int length, Object target) throws Exception {
		return mapper.readerForUpdating(target).readValue(json, offset, length);
	}
}
