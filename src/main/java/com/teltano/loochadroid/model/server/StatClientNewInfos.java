/*
 * Holder of ClientFuncNewInfo items whose list starts as an empty ArrayList, so an instance built
 * directly or parsed without a "list" key holds an empty list; an explicit JSON null still
 * replaces it with null.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The new-feature markers of the client functions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatClientNewInfos implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ClientFuncNewInfo> list = new ArrayList<ClientFuncNewInfo>();
}
