package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
