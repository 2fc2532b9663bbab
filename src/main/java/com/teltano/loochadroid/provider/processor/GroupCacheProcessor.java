/*
 * Fetches group lists from several server endpoints, caches them in the _groups_tmp table, and
 * serves cursors over that cache. The request methods build form fields and call the inherited
 * requestWithParams or queryPage. They hand any non-empty result to a GroupSaveTask on the
 * database helper's async queue. That task clears the old rows on the first page, stamps each
 * group with the search word and school group id that make up its cache key, and passes them to
 * the inherited saveEntities, whose saveEntity hook routes each one to saveGroup. Cache rows are
 * keyed by group id, search words, a search-type flag ("true" when the search word is blank) and
 * school group id, and the query methods filter on that same key. One shared instance holds the
 * paging cursor and the last context, which is used for change notifications.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.TaskExecutor;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupCacheProcessor extends BaseEntityProcessor {
	/**
	 * Rows per page: loadGroups divides the offset by this to get the server index, and it is also
	 * the page size that is requested.
	 */
	private int pageSize = 15;
	/**
	 * Paging cursor from the last loadMoreGroups response; reset on page "0" and sent as the max
	 * index on later pages.
	 */
	private String before = null;
	private static GroupCacheProcessor instance;
	/**
	 * Last context passed to a load or query method; notifyGroupChanged uses it and does nothing
	 * while it is null.
	 */
	private Context context;
	/**
	 * Lazily creates the one shared instance; GroupSaveTask also goes through it, so before and
	 * context are shared by every caller.
	 */
	public static GroupCacheProcessor getInstance() {
		if (instance == null) {
			instance = new GroupCacheProcessor();
		}
		return instance;
	}

	// quoted SQL string literal; null becomes ''
	private static String sqlLiteral(String value) {
		// A null key is treated as the empty text, which is how the cache stores it.
		return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
	}

	/**
	 * Always sends pageSize; school_group_id, index, q and verify are added only when they are not
	 * blank, so the server sees just the filters that are set. The pageSize parameter shadows the
	 * field.
	 */
	protected ServerResponseGroup requestSchoolGroupGroups(HashMap<String,String> params, ApiEndpoint endpoint, String pageIndex,int pageSize ,String q,String schoolGroupId,
											  String verify) throws Exception{
		
		List<FormField> formFields = new ArrayList<FormField>();
		StringFormField ff = new StringFormField();
		ff.setName("pageSize");
		ff.setBody(String.valueOf(pageSize));
		formFields.add(ff);
		if(!StringUtils.isBlank(schoolGroupId)){
			ff = new StringFormField();
			ff.setName("school_group_id");
			ff.setBody(schoolGroupId);
			formFields.add(ff);
		}
		if (!StringUtils.isBlank(pageIndex)) {
			ff = new StringFormField();
			ff.setName("index");
			ff.setBody(pageIndex);
			formFields.add(ff);
		}
		if (!StringUtils.isBlank(q)) {
			ff = new StringFormField();
			ff.setName("q");
			ff.setBody(q);
			formFields.add(ff);
		}		
		if (!StringUtils.isBlank(verify)) {
			ff = new StringFormField();
			ff.setName("verify");
			ff.setBody(verify);
			formFields.add(ff);
		}
		return requestWithParams(params, endpoint, formFields, ServerResponseGroup.class);
	}

	/**
	 * Like requestSchoolGroupGroups but without school_group_id; latitude is sent as "y" and
	 * longitude as "x", each only when not blank.
	 */
	private ServerResponseGroup requestGroups(HashMap<String,String> params, ApiEndpoint endpoint, String pageIndex,int pageSize ,String q,String verify,String lati,String longi) throws Exception{
		
		List<FormField> formFields = new ArrayList<FormField>();
		StringFormField ff = new StringFormField();
		ff.setName("pageSize");
		ff.setBody(String.valueOf(pageSize));
		formFields.add(ff);
		
		if (!StringUtils.isBlank(pageIndex)) {
			ff = new StringFormField();
			ff.setName("index");
			ff.setBody(pageIndex);
			formFields.add(ff);
		}
		if (!StringUtils.isBlank(q)) {
			ff = new StringFormField();
			ff.setName("q");
			ff.setBody(q);
			formFields.add(ff);
		}
		
		if (!StringUtils.isBlank(verify)) {
			ff = new StringFormField();
			ff.setName("verify");
			ff.setBody(verify);
			formFields.add(ff);
		}		
		if (!StringUtils.isBlank(lati)) {
			ff = new StringFormField();
			ff.setName("y");
			ff.setBody(lati);
			formFields.add(ff);
		}		
		if (!StringUtils.isBlank(longi)) {
			ff = new StringFormField();
			ff.setName("x");
			ff.setBody(longi);
			formFields.add(ff);
		}
		
		return requestWithParams(params, endpoint, formFields, ServerResponseGroup.class);
	}

	/**
	 * Results are cached under q as the search word with an empty school group id; null is
	 * returned when the response or either groups level is missing.
	 */
	public Groups searchGroups(String pageIndex, String q,String verify,String lati,String longi) throws Exception{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		params.put("enterprise_id",LoochaSettings.getDefaultEnterprise());
		ServerResponseGroup serverResponseGroups = requestGroups(params, ApiEndpoint.EnterpriseGroupSearchQuery
				, pageIndex, pageSize, q,verify,lati,longi);
		if(serverResponseGroups != null && serverResponseGroups.groups != null && serverResponseGroups.groups.groups != null){
			DatabaseHelper.getInstance().runAsync(new GroupSaveTask(serverResponseGroups.groups.getList(),q,pageIndex,""));
		}else{
			return null;
		}
		return serverResponseGroups.groups;
	}

	/**
	 * 根据位置检测群组
	 * @param pageIndex
	 * @param q
	 * @param lati 纬度
	 * @param longi 经度
	 * @param metre 范围
	 * @param src 条数上限, 为空时取 24
	 */
	public Groups fetchNearbyGroups(String pageIndex, String q,String lati,String longi,String metre,String src) throws Exception{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		ServerResponseGroup serverResponseGroups = null;

		// Unlike the optional fields below, recommend, index and limit are always sent, even when
		// q or pageIndex is null.
		List<FormField> formFields = new ArrayList<FormField>();
		StringFormField ff = new StringFormField();
		ff.setName("recommend");
		ff.setBody(q);
		formFields.add(ff);

		ff = new StringFormField();
		ff.setName("index");
		ff.setBody(pageIndex);
		formFields.add(ff);

		ff = new StringFormField();
		ff.setName("limit");
		ff.setBody(TextUtils.isEmpty(src)?String.valueOf(24):src);
		formFields.add(ff);

		if (!StringUtils.isBlank(lati)) {
			ff = new StringFormField();
			ff.setName("y");
			ff.setBody(lati);
			formFields.add(ff);
		}
		if (!StringUtils.isBlank(longi)) {
			ff = new StringFormField();
			ff.setName("x");
			ff.setBody(longi);
			formFields.add(ff);
		}
		if (!StringUtils.isBlank(metre)) {
			ff = new StringFormField();
			ff.setName("distance");
			ff.setBody(metre);
			formFields.add(ff);
		}
		serverResponseGroups = requestWithParams(params, CampusApiPaths.groupTagLocation,formFields,ServerResponseGroup.class);

		if(serverResponseGroups != null && serverResponseGroups.groups != null && serverResponseGroups.groups.groups != null){
			// Nearby results are cached under the fixed search word "NEARBY", so queryGroups with
			// that word reads them back.
			DatabaseHelper.getInstance().runAsync(new GroupSaveTask(serverResponseGroups.groups.getList(),"NEARBY",pageIndex,""));
		}else{
			return null;
		}
		return serverResponseGroups.groups;
	}
	/**
	 * Returns the number of groups received, 0 for a blank offset, a missing response or a
	 * failure, and -1 when the request fails with ConnectException; the rows themselves are saved
	 * asynchronously.
	 */
	public int loadGroups(Context context, String pageIndex, String q, String offset,String schoolGroupId,String source,String verify){
		this.context = context;
		if(StringUtils.isBlank(offset)){
			return 0;
		}
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		params.put("enterprise_id",LoochaSettings.getDefaultEnterprise());
		ServerResponseGroup serverResponseGroups = null;
		int ret = 0;
		String pagerIndex;
		// Page "0" maps to index 0; otherwise the index is offset / pageSize with integer
		// division, e.g. offset 30 gives 30/15 = "2" and offset 40 also gives "2". A non-numeric
		// offset makes parseInt throw here, before the try, so the exception reaches the caller.
		if (String.valueOf(0).equals(pageIndex)) {
			pagerIndex = "0";
		}else{
			pagerIndex = String.valueOf((Integer.parseInt(offset)/pageSize));
		}
		try {
			// String.valueOf turns a null source into "null", so only the exact text "true"
			// together with a query or school group id selects the tag search. Otherwise a query
			// alone selects the plain search, and with neither the active list is fetched.
			if (String.valueOf(source).equals("true") && (!StringUtils.isBlank(q)||!StringUtils.isBlank(schoolGroupId))) {
				serverResponseGroups = requestSchoolGroupGroups(params, ApiEndpoint.EnterpriseGroupTagSearchQuery
						, pagerIndex, pageSize, q, schoolGroupId, verify);
			}else if (!StringUtils.isBlank(q)) {
				serverResponseGroups = requestGroups(params, ApiEndpoint.EnterpriseGroupSearchQuery
						, pagerIndex, pageSize, q, null,null,null);
			} else {
				// This branch sends "limit" rather than "pageSize", and sends the computed index
				// only when the caller gave a pageIndex.
				List<FormField> formFields = new ArrayList<FormField>();
				StringFormField ff = new StringFormField();
				ff.setName("limit");
				ff.setBody(String.valueOf(pageSize));
				formFields.add(ff);
				if (!StringUtils.isBlank(pageIndex)) {
					ff = new StringFormField();
					ff.setName("index");
					ff.setBody(pagerIndex);
					formFields.add(ff);
				}
				if (!StringUtils.isBlank(verify)) {
					ff = new StringFormField();
					ff.setName("verify");
					ff.setBody(verify);
					formFields.add(ff);
				}		
				serverResponseGroups = requestWithParams(params, ApiEndpoint.EnterpriseGroupActiveQuery,formFields,ServerResponseGroup.class);
			}
			if(serverResponseGroups != null && serverResponseGroups.groups != null && serverResponseGroups.groups.groups != null){
				if (String.valueOf(source).equals("true"))
				{
					// Groups from a sourced request that carry no verify value of their own get
					// the requested one, so queryGroupsByVerify can later filter them.
					if(!StringUtils.isBlank(verify))
					{
						for (Group iter : serverResponseGroups.groups.groups) {
							if(StringUtils.isBlank(iter.getVerify())){
								iter.verify = verify;
							}
						}
					}
				}
				// The count is taken right away while the save runs on another thread, so the
				// cache may not hold these rows yet when the caller sees the count.
				DatabaseHelper.getInstance().runAsync(new GroupSaveTask(serverResponseGroups.groups.getList(),q,pageIndex,schoolGroupId));
				ret = serverResponseGroups.groups.groups.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof  ConnectException){
				return -1;
			}
		}
		return ret;
	}

	/**
	 * Picks its endpoint the same way as loadGroups but returns the list directly without caching
	 * it; the active-list branch asks for 10 rows. Returns null on a missing response or on any
	 * exception.
	 */
	public List<Group> fetchGroups(String pageIndex, String q, String offset,String schoolGroupId, String source,String verify) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		params.put("enterprise_id",LoochaSettings.getDefaultEnterprise());
		ServerResponseGroup serverResponseGroups = null;
		String pagerIndex;
		if (String.valueOf(0).equals(pageIndex)) {
			pagerIndex = "0";
		}else{
			pagerIndex = String.valueOf((Integer.parseInt(offset)/pageSize));
		}
		try {
			if (String.valueOf(source).equals("true") && (!StringUtils.isBlank(q)||!StringUtils.isBlank(schoolGroupId))) {
				serverResponseGroups = requestSchoolGroupGroups(params, ApiEndpoint.EnterpriseGroupTagSearchQuery
						, pagerIndex, pageSize, q, schoolGroupId, verify);
			}else if (!StringUtils.isBlank(q)) {
				serverResponseGroups = requestGroups(params, ApiEndpoint.EnterpriseGroupSearchQuery
						, pagerIndex, pageSize, q, null,null,null);
			} else {
				List<FormField> formFields = new ArrayList<FormField>();
				StringFormField ff = new StringFormField();
				ff.setName("limit");
				ff.setBody("10");
				formFields.add(ff);
				if (!StringUtils.isBlank(pageIndex)) {
					ff = new StringFormField();
					ff.setName("index");
					ff.setBody(pagerIndex);
					formFields.add(ff);
				}
				if (!StringUtils.isBlank(verify)) {
					ff = new StringFormField();
					ff.setName("verify");
					ff.setBody(verify);
					formFields.add(ff);
				}
				serverResponseGroups = requestWithParams(params, ApiEndpoint.EnterpriseGroupActiveQuery,formFields,ServerResponseGroup.class);
			}
			if( serverResponseGroups != null && serverResponseGroups.groups != null && serverResponseGroups.groups.groups != null) {
				if (String.valueOf(source).equals("true")) {
					if(!StringUtils.isBlank(verify))
					{
						for (Group iter : serverResponseGroups.groups.groups) {
							if(StringUtils.isBlank(iter.getVerify())){
								iter.verify = verify;
							}
						}
					}
				}

				return serverResponseGroups.groups.groups;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Pages by the server's before cursor instead of an offset: page "0" starts fresh, and each
	 * later call continues from the cursor stored by the previous one. Returns the count kept
	 * after filtering, 0 when there is no cursor or no data, and -1 on ConnectException.
	 */
	public int loadMoreGroups(Context context, String pageIndex, String q,String other_user_id) {
		this.context = context;
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id",LoochaSettings.getLoginUserId());
		params.put("other_user_id",other_user_id);
		params.put("enterprise_id",LoochaSettings.getDefaultEnterprise());
		ServerResponseGroup serverResponseGroups = null;
		String minIndex = null;
		String maxIndex = null;
		int ret = 0;
		if (String.valueOf(0).equals(pageIndex)){
			minIndex = "0";
			before = null;
		}else{
			// A later page with no stored cursor, because page "0" was never loaded or the last
			// response gave none, returns 0 without a request.
			maxIndex = before;
			if(StringUtils.isBlank(before)){
				return ret;
			}
		}
		try {
			// Requests pageSize*40 = 600 rows per page.
			serverResponseGroups = queryPage(params, ApiEndpoint.EnterpriseGroupEnterQuery, minIndex, maxIndex, pageSize*40,
					ServerResponseGroup.class);
			if(serverResponseGroups != null && serverResponseGroups.groups != null && serverResponseGroups.groups.groups != null){
				// skip groups of type 202
				List<Group> partnerGroups = new ArrayList<Group>();
				for (Group iter : serverResponseGroups.groups.groups) {
					if (String.valueOf(202).equals(iter.type)) {
						partnerGroups.add(iter);
					}
				}
				serverResponseGroups.groups.groups.removeAll(partnerGroups);
				// The cursor is stored before the save is queued, so the next call continues from
				// this response even if the save fails.
				before = serverResponseGroups.groups.getBefore();
				DatabaseHelper.getInstance().runAsync(new GroupSaveTask(serverResponseGroups.groups.getList(),q,pageIndex,""));
				ret = serverResponseGroups.groups.groups.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof  ConnectException){
				return -1;
			}
		}
		return ret;
	}
	/**
	 * Insert-or-update by cache key, as checked by existsGroup, so the same group may have one row
	 * per search word and school group.
	 */
	public void saveGroup(Group group, SQLiteDatabase db) throws Exception {
		if (existsGroup(group)) {
			updateGroup(group, db);
		} else {
			insertGroup(group, db);
		}
	}
	
	/**
	 * A missing manager leaves the creator name and avatar as empty text. _group_loc is written
	 * only when a location tag exists, so an update never clears a stored location.
	 */
	public void updateGroup(Group group, SQLiteDatabase db) throws Exception {
		ContentValues values = new ContentValues();
		String creatorName = "";
		String creatorAvatar = "";
		UserEntity user = group.manager;
		if(user != null){
			creatorName = user.getName();
			creatorAvatar = user.getAvatar();
		}
		
		values.put("_name", group.name);
		values.put("_logo", group.logo);
		values.put("_description", group.description);
		values.put("_attribute", group.attribute);
		values.put("_update_time", group.update_time);
		values.put("_type", group.type);
		values.put("_def_privilege",
				group.def_privilege);
		values.put("_tags", group.getTagsStr());
		values.put("_member_count",
				group.member_count);
		values.put("_creator_name", creatorName);
		values.put("_creator_avatar", creatorAvatar);
		values.put("_isinvited_group", group.isInvitedGroup);
		values.put("_search_words", group.searchWord);
		values.put("_search_type", String.valueOf(StringUtils.isBlank(group.searchWord)));//判断是否是搜索结果标示
		values.put("_background", group.cover);
		values.put("_school_group_id", group.school_group_id);
		values.put("_signature", group.signature);
		values.put("_cover_id", group.cover_id);
		values.put("_max_member", group.max_member);
		values.put("_verify", group.getVerify());
		values.put("_school_name", group.school_name);
		if(group.loc != null && group.loc.loc_tag != null){
			values.put("_group_loc", group.loc.loc_tag);
		}
		// The row is matched on group id, invited flag, search words and school group id; the
		// values are bound as arguments rather than joined into the SQL.
		db.update("_groups_tmp",values,"_group_id = ? AND _isinvited_group=?"
				+" AND _search_words=?"
				+" AND _school_group_id=?",
				new String[] {group.getId(),
				String.valueOf(group.isInvitedGroup),
				group.searchWord,
				group.school_group_id});
	}
	
	/**
	 * The _owner_id, _enterprise_id and _create_time columns are written only here; updateGroup
	 * leaves them as inserted.
	 */
	public void insertGroup(Group group, SQLiteDatabase db) throws Exception {
		String creatorName = "";
		String creatorAvatar = "";
		UserEntity user = group.manager;
		if(user != null){
			creatorName = user.getName();
			creatorAvatar = user.getAvatar();
		}
		String location = "";
		if(group.loc != null && group.loc.loc_tag != null){
			location = group.loc.loc_tag;
		}
		// There are 26 placeholders, bound in the same order as the column list; the location
		// defaults to empty text when no tag exists.
		db.execSQL(
				"INSERT INTO _groups_tmp (_group_id, _name, _logo, _description,  _attribute, _owner_id, _enterprise_id, _create_time,  _update_time, _type, _def_privilege, _tags, _member_count, _creator_name, _creator_avatar, _isinvited_group, _search_words, _search_type, _background, _school_group_id, _signature, _cover_id, _max_member, _verify,_school_name, _group_loc) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new String[] { group.getId(),
						group.name, group.logo, group.description,
						group.attribute, group.owner_id,
						group.enterprise_id, group.time,
						group.update_time, group.type,
						group.def_privilege, group.getTagsStr(),
						group.member_count,
						creatorName,creatorAvatar,
						String.valueOf(group.isInvitedGroup),
						group.searchWord,String.valueOf(StringUtils.isBlank(group.searchWord)),group.cover,group.school_group_id,group.signature,group.cover_id,
						group.max_member ,group.getVerify(),group.school_name,location});
	}
	/**
	 * Deletes only the row under this group's cache key; the search-type flag is derived from the
	 * search word the same way as on insert.
	 */
	public void deleteGroup(Group group, SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _groups_tmp"
				+ " WHERE _group_id= " 
				+ sqlLiteral(group.getId()) + " AND _search_type='"
				+ String.valueOf(StringUtils.isBlank(group.searchWord))+"'"
				+ " AND _search_words= "
				+ sqlLiteral(group.searchWord)
				+ " AND _school_group_id= "
				+ sqlLiteral(group.school_group_id));
	}
	
	/**
	 * Removes the group from every cached list, whatever its search word or school group.
	 */
	public void deleteGroupById(String groupId, SQLiteDatabase db) throws Exception {
		db.execSQL("DELETE FROM _groups_tmp"
				+ " WHERE _group_id= " 
				+ sqlLiteral(groupId));
	}
	
	/**
	 * Clears one cached list: every row whose search type, search words and school group id match,
	 * e.g. all rows of search "abc" in school group "" before page 0 is saved again.
	 */
	public void deleteSearchGroups(String search_word,String schoolGroupId, SQLiteDatabase db){
		db.execSQL("DELETE FROM _groups_tmp"
				+ " where _search_type='"
				+ String.valueOf(StringUtils.isBlank(search_word))+"'"
				+ " AND _search_words= "
				+ sqlLiteral(search_word)
				+ " AND _school_group_id= "
				+ sqlLiteral(schoolGroupId));
	}
	
	/**
	 * Runs a separate query through DatabaseHelper rather than the db passed to the save, and
	 * reports true when at least one row has the same cache key.
	 */
	public boolean existsGroup(Group group) throws Exception {
		boolean exist = false;
		String sql = "SELECT _id FROM _groups_tmp"
				+ " WHERE 1=1 AND _group_id = "
				+ sqlLiteral(group.getId()) + " AND _search_type='" 
				+ String.valueOf(StringUtils.isBlank(group.searchWord)) +"'" + " AND _search_words= "
				+ sqlLiteral(group.searchWord) + " AND _school_group_id= "
				+ sqlLiteral(group.school_group_id);
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exist = true;
			}
			cursor.close();
		}
		return exist;
	}

	@Override
	public void saveEntity(ServerEntity serverEntity, SQLiteDatabase db) throws Exception {
		saveGroup((Group)serverEntity, db);
	}

	@Override
	public boolean shouldSkip(ServerEntity data) throws Exception {
		// notifyGroupChanged returns false whenever it does not throw, so no entity is skipped;
		// each check also sends a change notification when a context is set.
		return notifyGroupChanged((Group)data);
	}

	@Override
	public void updateEntity(ServerEntity serverEntity, SQLiteDatabase db) throws Exception {
		updateGroup((Group) serverEntity, db);
	}

	@Override
	public void deleteEntity(ServerEntity serverEntity, SQLiteDatabase db) throws Exception {
		deleteGroup((Group) serverEntity, db);
	}

	/**
	 * The group argument is not used; it only notifies observers of groupSearchUri, and
	 * GroupSaveTask calls it with null after a commit.
	 */
	public boolean notifyGroupChanged(Group group) throws Exception {
		if(context != null){
			context.getContentResolver().notifyChange(ContentUris2.groupSearchUri, null);	
		}	
		return false;
	}

	@Override
	protected Class<Group> getElementClass() {
		return Group.class;
	}
	
	/**
	 * Reads back one cached list in insertion order (_id). The left join keeps groups whose owner
	 * is not a friend.
	 */
	public Cursor queryGroups(Context context, String searchWord, String schoolGroupId, boolean showPartnerLeagueGroup) {
		this.context = context;
		// The creator name shown is the friend's alias when it is non-blank, else the friend's
		// name, else the name cached from the group's manager.
		String sql = "SELECT g.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else g._creator_name  end _creator_name FROM _groups_tmp g  left join _friends f  on g._owner_id = f._friend_id  WHERE _search_words = "
				+ sqlLiteral(searchWord)
				+ " AND _search_type='" + String.valueOf(StringUtils.isBlank(searchWord)) + "'"
				+ " AND _school_group_id = " + sqlLiteral(schoolGroupId);

		// Leaving out partner league groups means dropping rows whose type is 2.
		if (!showPartnerLeagueGroup) {
			sql = sql	+ " AND g._type != 2";
		}
		sql = sql + " order by _id";
        return DatabaseHelper.getInstance().query(sql);
	}
	
	/**
	 * Reads cached lists with no school group id only. LEAGUE_VERIFY_ALL skips the verify filter,
	 * "0" keeps rows whose _verify is 0, and any other value keeps rows whose _verify is not 0.
	 */
	public Cursor queryGroupsByVerify(Context context, String searchWord, String verify, boolean showPartnerLeagueGroup) {
		this.context = context;
		String sql;
		if (String.valueOf(Group.LEAGUE_VERIFY_ALL).equals(verify)){
			//搜索所有的群，不区分内容
			sql = "SELECT g.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else g._creator_name  end _creator_name FROM _groups_tmp g  left join _friends f  on g._owner_id = f._friend_id  WHERE _search_words = "
					+ sqlLiteral(searchWord)
					+ " AND _search_type='" + String.valueOf(StringUtils.isBlank(searchWord)) + "'"
					+ " AND _school_group_id = ''";
			if (!showPartnerLeagueGroup) {
				sql = sql	+ " AND g._type != 2";
			}
			sql = sql + " order by _id";
		}else{
			sql = "SELECT g.*, f._flag, case when (f._alias is not null  and length(trim(f._alias))>0) then f._alias when f._name is not null then f._name else g._creator_name  end _creator_name FROM _groups_tmp g  left join _friends f  on g._owner_id = f._friend_id  WHERE _search_words = "
					+ sqlLiteral(searchWord)
					+ " AND _search_type='" + String.valueOf(StringUtils.isBlank(searchWord)) + "'"
					+ (String.valueOf(0).equals(verify)?" AND _verify = 0 ":" AND _verify != 0 ")
					+ " AND _school_group_id = ''";
			
			if (!showPartnerLeagueGroup) {
				sql = sql	+ " AND g._type != 2";
			}
			sql = sql + " order by _id";
		}
		
		return DatabaseHelper.getInstance().query(sql);
	}

	/**
	 * Database job that replaces or extends one cached list in a single transaction. Null search
	 * words and school ids become empty text, so they match the keys that sqlLiteral builds for
	 * reads and deletes.
	 */
	public static class GroupSaveTask extends TaskExecutor.DatabaseTask {
		private List<Group> groups;
		private String search_word;
		private String pageIndex;
		private String schoolGroupId;

		public GroupSaveTask(List<Group> groups, String search_word,String pageIndex,String schoolGroupId)
		{
			this.groups = groups;
			this.search_word = search_word == null ? "" : search_word;
			this.pageIndex = pageIndex;
			this.schoolGroupId = schoolGroupId == null ? "" : schoolGroupId;
		}
		@Override
		public int getPriority() {
			return -1;
		}
		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = null;
			try {
				db = DatabaseHelper.getInstance().getWritableDatabase();
				db.beginTransaction();
				if ("0".equals(pageIndex)) {
					// 第一页, 则清空上次搜索纪录
					GroupCacheProcessor.getInstance().deleteSearchGroups(search_word,schoolGroupId, db);
				}
				// Every group is restamped with this task's key, overwriting whatever search word
				// or school id it came with, so the rows land in the list the caller will query.
				if(groups != null){
					for(Group group : groups){
						group.searchWord = search_word;
						group.school_group_id = schoolGroupId;
					}
				}
				// If any save throws, the transaction is never marked successful, so the
				// first-page delete is rolled back too.
				GroupCacheProcessor.getInstance().saveEntities(db, groups);
				db.setTransactionSuccessful();
				db.endTransaction();
				// Clearing db after a successful end keeps the finally block from ending the
				// transaction a second time; it ends it only when an exception left it open.
				db = null;
				// The notification is sent only after the commit, so observers that re-query see
				// the new rows.
				GroupCacheProcessor.getInstance().notifyGroupChanged(null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Exceptions are printed and swallowed here, so execute returns false in every
				// case.
				if (db != null) {
					db.endTransaction();
				}
			}
			return false;
		}

	}

}
