/*
 * A SpaceMessage subtype that adds no fields. Unknown JSON properties are ignored when it is
 * deserialized.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewSpaceMessage extends SpaceMessage{

	public NewSpaceMessage(){}
}
