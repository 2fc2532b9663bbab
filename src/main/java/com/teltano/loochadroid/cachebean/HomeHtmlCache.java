/*
 * Caches one home-page HTML entry. loadFrom copies a HomeHtml into the fields; toContentValues
 * writes them as columns, with the three extend strings serialized as JSON in "_extend"; and
 * fromCursor reads the columns back, rebuilding ExtendInfo from that JSON. Two instances are equal
 * when their ids match. The nested factory lets a CacheBeanList create empty instances to fill.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.model.server.campus.HomeHtml;

import java.io.Serializable;

public class HomeHtmlCache implements Cacheable<HomeHtml>{
	
	public long id;
	public long parentId;
	public String name;
	public int type;
	public String avatar;
	public String savatar;
	public String desc;
	/**
	 * Starts non-null so the extend getters and setters work before any load.
	 */
	private ExtendInfo extend = new ExtendInfo(); 

	public ContentValues toContentValues(ContentValues values, HomeHtml t) {
		if (values == null) {
			values = new ContentValues();
		}
		// loadFrom runs first, so a null t writes the current fields unchanged.
		loadFrom(t);
		MContentBean.putValue(values,"_id",id);
		MContentBean.putValue(values,"_parent_id",parentId);
		MContentBean.putValue(values,"_name",name);
		MContentBean.putValue(values,"_type",type);
		MContentBean.putValue(values,"_avatar",avatar);
		MContentBean.putValue(values,"_savatar",savatar);
		MContentBean.putValue(values,"_desc",desc);
		MContentBean.putValue(values,"_extend",JsonSerializer.toJsonSafe(extend));
		return values;
	}

	@Override
	public boolean loadFrom(HomeHtml t) {
		boolean result = true;
		if(t!=null){
			id = t.id;
			parentId = t.parentId;
			if(t.name!=null){
				this.name = t.name;
			}
			type = t.type;
			if(t.avatar!=null){
				this.avatar = t.avatar;
			}
			if(t.savatar!=null){
				this.savatar = t.savatar;
			}
			if(t.desc!=null){
				this.desc = t.desc;
			}
			if(t.extend!=null){
				// Entries 4, 5 and 6 of the source extend go to first, second and third; a null
				// entry keeps the previous value.
				String extend11 = t.extend.get(4);
				if (extend11 != null) {
					setExtendFirst(extend11);
				}

				String extend22 = t.extend.get(5);
				if (extend22 != null) {
					setExtendSecond(extend22);
				}

				String extend33 = t.extend.get(6);
				if (extend33 != null) {
					setExtendThird(extend33);
				}
			}
		}else{
			result = false;
		}
		return result;
	}

	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int index = cursor.getColumnIndex("_id");
			if (index != -1) {
				id = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_parent_id");
			if (index != -1) {
				parentId = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_name");
			if (index != -1) {
				name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_type");
			if (index != -1) {
				type = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_avatar");
			if (index != -1) {
				avatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_savatar");
			if (index != -1) {
				savatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_desc");
			if (index != -1) {
				desc = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_extend");
			if (index != -1) {
				// If reading or parsing the JSON throws, the exception is printed and extend keeps
				// its previous value.
				try{
					String extendStr = cursor.getString(index);
					extend = JsonSerializer.fromJsonString(extendStr,ExtendInfo.class);
				}catch (Exception e){
					e.printStackTrace();

				}
			}
		}
	}

	public String getExtendFirst() {
		return extend.first;
	}

	public void setExtendFirst(String extendFirst) {
		extend.first = extendFirst;
	}

	public void setExtendSecond(String extendSecond) {
		extend.second = extendSecond;
	}

	public String getExtendThird() {
		return extend.third;
	}

	public void setExtendThird(String extendThird) {
		extend.third = extendThird;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only id, so entries with different names or extend values still compare
		// equal.
		return o instanceof HomeHtmlCache && (this.id == ((HomeHtmlCache)o).id);
	}

	public static class HomeHtmlCacheFactory extends CacheBeanList{
		@Override
		public Cacheable createItem() {
			return createHomeHtmlCache();
		}
		public HomeHtmlCache createHomeHtmlCache() {
			return new HomeHtmlCache();
		}
	}

	// Extra values stored as JSON in the "_extend" column.
	public static class ExtendInfo implements Serializable{
		public String first;
		public String second;
		public String third;
	}
}
