/*
 * Per-user database that keeps DatabaseHelper2's file naming and schema version 9 but registers a
 * larger table list. Because registerTables replaces the base method and calls it in the middle,
 * the three chat room tables come first, then the base tables, then the rest. onCreate and
 * onUpgrade process them in that order.
 */
package com.teltano.loochadroid.database;

import android.content.Context;
import android.text.TextUtils;

import com.teltano.loochadroid.database.table.AccostBlockUserTable;
import com.teltano.loochadroid.database.table.ActivityInfoTable;
import com.teltano.loochadroid.database.table.AdvertInfoTable;
import com.teltano.loochadroid.database.table.ChatRoomMemberTable;
import com.teltano.loochadroid.database.table.ChatRoomTable;
import com.teltano.loochadroid.database.table.TopicTable;
import com.teltano.loochadroid.database.table.TopicCommentTable;
import com.teltano.loochadroid.database.table.UniverseDataTable;
import com.teltano.loochadroid.database.table.VisitorTable;
import com.teltano.loochadroid.database.table.WaterfallTable;
import com.teltano.loochadroid.database.table.ChatRoomMessageTable;
import com.teltano.loochadroid.database.table.ContractTable;
import com.teltano.loochadroid.database.table.FileDownloadTable;
import com.teltano.loochadroid.database.table.FileDownloadTaskTable;
import com.teltano.loochadroid.database.table.GameRankTable;
import com.teltano.loochadroid.database.table.HomeHtmlUserTable;
import com.teltano.loochadroid.database.table.HomeHtmlTable;
import com.teltano.loochadroid.database.table.PhotoInfoTable;
import com.teltano.loochadroid.database.table.PhotoTagTable;

public class UserDatabase extends DatabaseHelper2{

	public UserDatabase(Context context,String userId){
		// Same mapping as DatabaseHelper2's public constructor: "-1" uses the shared file, and any
		// other id uses db_<id>.db.
		super(context,TextUtils.equals(userId,"-1") ? "db_loocha_new.db" : databaseFileName(userId),null,9,userId);
	}

	@Override
	protected void registerTables(){
		addTable(new ChatRoomTable());
		addTable(new ChatRoomMemberTable());
		addTable(new ChatRoomMessageTable());
		super.registerTables();
		addTable(new TopicTable());
		addTable(new TopicCommentTable());
		addTable(new ContractTable());
		addTable(new AccostBlockUserTable());
        addTable(new PhotoTagTable());
        addTable(new PhotoInfoTable());
		addTable(new FileDownloadTable());
		addTable(new FileDownloadTaskTable());
		addTable(new VisitorTable());
		addTable(new GameRankTable());
		addTable(new ActivityInfoTable());
		addTable(new HomeHtmlTable());
		addTable(new HomeHtmlUserTable());
		addTable(new AdvertInfoTable());
		addTable(new WaterfallTable());
		addTable(new UniverseDataTable());
	}


}
