package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiOnline implements Serializable {
	private static final long serialVersionUID = 1L;
}
