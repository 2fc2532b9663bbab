/*
 * Server entity that adds only a src string to BaseServerEntity.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class PhotoSimpleInfo extends BaseServerEntity {

	public String src;
}
