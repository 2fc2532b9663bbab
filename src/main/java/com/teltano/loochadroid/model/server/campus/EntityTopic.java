package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.SpaceMessage;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A page of messages of a topic.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityTopic extends CollectionBase<SpaceMessage> {
	private static final long serialVersionUID = 1L;

	public List<SpaceMessage> messages;

	@Override
	public List<SpaceMessage> getList() {
		return messages;
	}
}
