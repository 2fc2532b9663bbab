package com.teltano.loochadroid.model;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PropsFaceObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
