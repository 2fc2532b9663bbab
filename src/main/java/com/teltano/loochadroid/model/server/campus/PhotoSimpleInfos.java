/*
 * Groups a page of PhotoSimpleInfo entries with index and sum strings.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

public class PhotoSimpleInfos implements Serializable{

	public List<PhotoSimpleInfo> infos;
	public String index;
	public String sum;
}
