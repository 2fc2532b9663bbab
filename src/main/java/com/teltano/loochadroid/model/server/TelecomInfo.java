/*
 * Serializable record that declares no fields besides serialVersionUID, so Jackson maps any JSON
 * object onto it by skipping every key.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The free bandwidth (telecom) account of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomInfo implements Serializable {
	private static final long serialVersionUID = 1L;


}
