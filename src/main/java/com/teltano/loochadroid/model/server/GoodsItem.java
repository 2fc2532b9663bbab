/*
 * Represents one goods item as content. Its identity is the id: getId exposes it for ServerEntity,
 * and equals and hashCode both use it. parseObjectData turns a JSON string into a new GoodsItem,
 * and unknown JSON keys are ignored.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.HashCodeUtil;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GoodsItem extends BaseContent implements ServerEntity<String>,Serializable {

	public static final long serialVersionUID = -6674017179624656922L;
	public String id;
	public String name;
	public String src;
    /**
     * An int, unlike the string fields, so it reads 0 when not set.
     */
    public int count;
	public String type;
	public String time;
	public String disabled;
	public String use_time;
	public String attribute;
	public AnimationMetadata animation_data;
	@Override
	public String getId() {
		return id;
	}
	@Override
	public String getDisabled() {
		return disabled;
	}

	@Override
	public boolean equals(Object o){
		// Equality uses id only, and an item with a null id equals nothing; hashCode takes the id
		// alone, so equal items hash alike.
		return o instanceof  GoodsItem && this.id!=null && this.id.equals(((GoodsItem) o).id);
	}

	@Override
	public int hashCode() {
		// Starts from the seed 23 before the id is combined in.
		int result = 23;
		result = HashCodeUtil.combineHash(result, this.id);
		return result;
	}

	@Override
	public BaseContent parseObjectData(String object) {
		BaseContent baseContent = null;
		try {
			baseContent = JsonSerializer.fromJsonSafe(object,GoodsItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseContent;
	}
}
