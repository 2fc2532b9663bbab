/*
 * Sends a space post or a comment on a post to the server, and keeps a local database copy whose
 * stored state follows each outcome. create stores a local copy with status -1 under a new UUID
 * and returns that id. The base upload task then passes that id back as createResult to send and
 * onFailure. send serializes the message to JSON, picks an endpoint from the space type and owner,
 * checks the HTTP code and the server status, and stores the outcome through DatabaseTask
 * subclasses run asynchronously by DatabaseHelper. Error toasts are posted to the main looper
 * through a Handler created on first use.
 */
package com.teltano.loochadroid.upload;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.app.AppUtil;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import org.apache.http.HttpStatus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each method casts msg to SpaceMessage and createResult to String, so callers must pass a
 * SpaceMessage and the id that create returned.
 */
public class SpaceMessageUploader extends BaseUploadTask<Object>{

	protected static final String LOG_TAG = SpaceMessageUploader.class.getSimpleName();
	/**
	 * Built on first use by getHandler and bound to the main looper, so ToastRunnable instances
	 * posted through it run on the UI thread.
	 */
	private Handler mainHandler;

	@Override
	public Object create(Object msg, List<MContent> content) throws Exception {

		// When both content and comments are set, the content branch wins, both here and in send.
		SpaceMessage createingMessage = (SpaceMessage)msg;
		if(createingMessage.getComments() == null && createingMessage.getContent() == null )
			throw new IllegalArgumentException();

		if(createingMessage.getContent() != null) {
			if(createingMessage.isTopicMessage() && !LoochaSettings.isTopicPostEnabled()){
				// A topic post with topic posting disabled stores nothing and yields a null
				// createResult.
				return null;
			}
			return saveMessageContent(createingMessage, content);
		}
		return saveMessageComment(createingMessage, content);
	}

	@Override
	public int send(Object msg, List<MContent> content, Object createResult) throws Exception {
		SpaceMessage message = (SpaceMessage)msg;
		if(message.getComments() == null && message.getContent() == null)
			throw new IllegalArgumentException();
		if(message.getContent() != null)
			return uploadMessageContent(message, content, createResult);
		return uploadComment(message, content, createResult);
	}

	/**
	 * Deletes nothing itself; for each item of type "7" with a non-null base it passes the
	 * SyncFile local_uri to the processor listener. The cast assumes every such item carries a
	 * SyncFile.
	 */
	private void deleteLocalFiles(SpaceMessage spaceMessage){
		if(spaceMessage != null && spaceMessage.getContent()!=null && spaceMessage.getContent().content != null){
			for(MContent mContent : spaceMessage.getContent().content){
				if(mContent.getBase() == null || !String.valueOf(7).equals(mContent.getType()))
					continue;
				SyncFile file = (SyncFile) mContent.getBase();
				SpaceMessageProcessor3.getInstance().notifyListener(file.local_uri);
			}
		}
	}
	@Override
	public boolean onFailure(Object msg, Object createResult, int sent, long total, boolean addJobToServer) {
		if(!addJobToServer) {
			String createResultId = null;
			if(createResult != null)
				createResultId = (String) createResult;
			SpaceMessage message = (SpaceMessage) msg;
			// Runs before the status change, and it also handles a null message.
			deleteLocalFiles(message);
			if(message != null) {
				if(message.getContent() != null) {
					// Status 1 is the same value handleErrorResponse sets, so a failed send and a
					// rejected one look the same in the local table.
					message.setStatus(1);
					enqueueUpload(message, createResultId, false);
				} else {
					List<Comment> comments = message.getComments();
					if(comments != null && !comments.isEmpty()) {
						// Only the first comment is touched; the save and upload paths also read
						// only index 0.
						Comment matchComment = message.getComments().get(0);
						matchComment.status = 1;
						enqueueCommentUpload(message, createResultId);
					}
				}
			}
			showUploadError(message);
		} else {
			String createResultId = null;
			if(createResult != null)
				createResultId = (String) createResult;
			SpaceMessage message = (SpaceMessage) msg;
			if(message != null) {
				if(message.getContent() != null) {//删除
					SpaceMessageProcessor3.getInstance().scheduleMessageDelete(createResultId);
				} else {//评论
					// A comment keeps its local row here; only a credit update is scheduled, keyed
					// by both the post id and the comment id.
					List<Comment> comments = message.getComments();
					if(comments != null && !comments.isEmpty())
						SpaceMessageProcessor3.getInstance().scheduleCreditUpdate(message.getId(), createResultId);
				}
			}
		}
		return true;
	}

	protected void showUploadError(SpaceMessage message) {
		// Types 13 and 14 always get the pairing failure toast. Any other type gets the network
		// error toast unless the message is for the home page, in which case no toast is shown.
		String type = message.getMessage_type();
		if(String.valueOf(14).equals(type) || String.valueOf(13).equals(type)){
			getHandler().post(new ToastRunnable(R.string.post_pair_double_fail));
		} else {

			if(!message.isForHomePage())
				getHandler().post(new ToastRunnable(R.string.network_error_try_later));
		}
	}

	@Override
	public Class getEntityClass() {
		return SpaceMessage.class;
	}

	/**
	 * A blank message id means a first save. Author fields, a UUID id, content and school data are
	 * filled in, and SpaceMessageRemoveTask inserts the row. A non-blank id means the message was
	 * stored before, so only the content is attached and SpaceMessageSaveTask stores it again
	 * under that id. In both cases the returned id becomes createResult.
	 */
	protected Object saveMessageContent(SpaceMessage message, List<MContent> content) throws Exception {
		Content saveContent = message.getContent();
		// A single SNTP reading fills time, create_time and update, so the three start out equal.
		String time = String.valueOf(SntpTimeService.getInstance().getCurrentTime());
		saveContent.time = time;
		saveContent.create_time = time;
		saveContent.update = time;
		// -1 marks a local copy not yet confirmed; handleSuccessResponse sets 0 and the failure
		// paths set 1.
		message.setStatus(-1);
		if (StringUtils.isBlank(message.getMessage())) {
			AppLogger.debug(LOG_TAG, "save space message content");

			saveContent.avatar = LoochaSettings.getCurrentUser().avatar;
			saveContent.name = LoochaSettings.getCurrentUser().name;
			saveContent.delete = "false";
			saveContent.publisher = LoochaSettings.getLoginUserId();

			// This UUID stays the local key even after handleSuccessResponse swaps in the server
			// id.
			message.setMessage(UUID.randomUUID().toString());
			message.getContent().content = content;
			// School data is attached here without the isSchoolInfoEnabled check used for
			// comments.
			SchoolData school = new SchoolData();
			school.school_name = LoochaSettings.getCollege(BaseApplication.getInstance());
			school.depart_name = LoochaSettings.getCollegeFaculty(BaseApplication.getInstance());
			saveContent.school = school;
			enqueueMessageSave(message);
		} else {
			saveContent.content = content;
			enqueueUpload(message, message.getMessage(), false);
		}
		return message.getMessage();
	}

	/**
	 * Returns the first comment's id, new or existing, or null when there are no comments. A null
	 * result later makes uploadComment throw IllegalArgumentException because it is not a String.
	 */
	private Object saveMessageComment(SpaceMessage message, List<MContent> content) throws Exception {
		List<Comment> comments = message.getComments();
		String createResultId = null;
		if(comments != null && !comments.isEmpty()) {
			Comment saveComment = message.getComments().get(0);
			saveComment.status = -1;
			saveComment.time = String.valueOf(SntpTimeService.getInstance().getCurrentTime());
			// A blank id marks a new comment, which gets author fields and a UUID. An existing id
			// means a resend, and the comment is stored again through SpaceCommentSaveTask.
			if (StringUtils.isBlank(saveComment.getId())) {
				AppLogger.debug(LOG_TAG, "save space message comment");
				saveComment.comment = content;
				saveComment.avatar = LoochaSettings.getCurrentUser().avatar;
				saveComment.name = LoochaSettings.getCurrentUser().name;
				saveComment.delete = "false";
				saveComment.publisher = LoochaSettings.getLoginUserId();
				saveComment.setId(UUID.randomUUID().toString());
				// School data is added only when the setting is on, unlike saveMessageContent.
				if(LoochaSettings.isSchoolInfoEnabled()){
					SchoolData school = new SchoolData();
					school.school_name = LoochaSettings.getCollege(BaseApplication.getInstance());
					school.depart_name = LoochaSettings.getCollegeFaculty(BaseApplication.getInstance());
					saveComment.school = school;
				}
				enqueueCommentSave(message);
			} else {
				enqueueCommentUpload(message, saveComment.getId());
			}
			createResultId = saveComment.getId();
		}
		return createResultId ;
	}

	/**
	 * The check and the assignment are not synchronized; a Handler is created the first time any
	 * thread calls this.
	 */
	public Handler getHandler() {
			if (null == mainHandler) {
				mainHandler = new Handler(Looper.getMainLooper());
				}
			return mainHandler;
		}

	/**
	 *调接口上传说说
	 * @param message 需要上传的说说
	 * @param content 表头与正文
	 * @param createResult 说说的uuid
	 */
	private int uploadMessageContent(SpaceMessage message, List<MContent> content,Object createResult) throws Exception {
		AppLogger.debug(LOG_TAG, "Start: createSpaceMessageContent!");
		// Kept so the local id can be put back at the end, after a type 13 pair id has replaced it
		// for the request.
		String messageId = message.getMessage();
		// append the random number as an extra content item
		if(content!=null && !StringUtils.isBlank(message.getRandomNumber())){
			// Only type 14 gets the extra item. It is a type "40" item added to the caller's list,
			// so that list grows by one on each call.
			if(String.valueOf(14).equals(message.getMessage_type())) {
				MContent contentSerialNumber = new MContent();
				contentSerialNumber.setType(String.valueOf(40));
				contentSerialNumber.setItem(message.getRandomNumber());
				content.add(contentSerialNumber);
			}
		}
		// a paired message is uploaded under the id of its pair
		if(!StringUtils.isBlank(message.getPairMessage())){
			// Other message types keep their own id even when a pair id is set.
			if(String.valueOf(13).equals(message.getMessage_type())) {
				message.setMessage(message.getPairMessage());
			}
		}
		message.getContent().content = content;
		// Only an empty list is cleared; a non-empty comments list is serialized with the post.
		if(message.getComments() != null && message.getComments().size() <= 0) {
			message.setComments(null);
		}
		// items of type 41 refer to another item by index and take over its item
		String newsMergeDes = String.valueOf(41);
		List<MContent> contents = message.getContent().content;
		for (MContent mContent : contents) {
			if(newsMergeDes.equals(mContent.getType()) && mContent.getItem() != null) {
				try {
					// For example, a type 41 item with item "2" gets the item of contents[2]. A
					// non-numeric index fails before setMessage and leaves the item untouched. An
					// index out of range fails after setMessage(""), so only the message is
					// blanked. Both exceptions are caught and printed.
					int location = Integer.valueOf(mContent.getItem());
					mContent.setMessage("");
					String item = contents.get(location).getItem();
					mContent.setItem(item);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		Map<Integer,String> info = message.getMessageInfo();
		if(info != null) {
			message.setMessageInfo(null); //不要将此字段传输给服务器
		}
		String messageJsonString = JsonSerializer.toJsonSafe(message);
		AppLogger.info(LOG_TAG,"create space message json string : " ,messageJsonString);
		// Restored so later local saves of this object still carry the info that was kept out of
		// the JSON.
		if(info != null)
			message.setMessageInfo(info);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		// buildRequest may add owner, group or enterprise keys to params before posting.
		StatusEntityPair entityPair = buildRequest(message, params, messageJsonString);
		String createResultId = null;
		if(createResult != null)
			createResultId = (String) createResult;
		int code = entityPair.getCode();
		// For example, code -2 or 403 queues a delete of the local copy keyed by createResultId
		// and then throws NetworkException. Code -5 throws ConnectException, and code 500 throws
		// ResponseCodeException. Only 200 reaches the parsing below.
		switch (code){
			case -2:
			case HttpStatus.SC_FORBIDDEN:{
				enqueueUpload(message, createResultId, true);
				throw new NetworkException();
			}
			default:{
				if(code < 0)
					throw new ConnectException();
				if(code != HttpStatus.SC_OK)
					throw new ResponseCodeException(code);
			}
		}
		String response = HttpUtils.entityToString(entityPair.getEntity());
		ServerResponseSpace respMsg = JsonSerializer.fromJsonSafe(response, ServerResponseSpace.class);
		AppLogger.info(LOG_TAG,"response space message json string : " ,response);
		// Stays -1 when the body does not parse or its status is not numeric. handleErrorResponse
		// then finds no toast for -1 and stores the message as failed.
		int status = -1;
		if (respMsg != null) {
			try {
				status = Integer.parseInt(respMsg.getStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Done before the handlers so the stored copy and the broadcast use the local id, not the
		// pair id; the success handler may then replace it with the server id.
		message.setMessage(messageId);
		try {
			if(status == 0)
				return handleSuccessResponse(respMsg, message, createResultId);
			return handleErrorResponse(status, respMsg, message, createResultId);
		}finally {
			broadcastUploadStatus(String.valueOf(status), message);
		}
	}

	protected StatusEntityPair buildRequest(SpaceMessage message, HashMap<String, String> httpParams, String messageJsonString) throws Exception{
		String owner = message.getOwner();
		// parseInt throws NumberFormatException on a null or non-numeric space type, and owner
		// must be non-null for the equals call below. Either failure propagates out of send.
		int type = Integer.parseInt(message.getSpace_type());
		AppLogger.debug(LOG_TAG,"spaceOwnerId is ",owner,
				" userId is ",LoochaSettings.getLoginUserId());
		StatusEntityPair entityPair;
		// Types 1 and 2 and the user's own space are checked first, so a type 3 or type 5 message
		// whose owner is the logged-in user still goes to MyspaceCreate.
		if (2 == type || 1 == type || owner.equals(LoochaSettings.getLoginUserId())) {
			entityPair = HttpManager.executePostBody(ApiEndpoint.MyspaceCreate, httpParams, messageJsonString);
		} else if (3 == type) {
			httpParams.put("space_owner_id", owner);
			entityPair = HttpManager.executePostBody(ApiEndpoint.GroupSpaceCreate, httpParams, messageJsonString);
		}
		else if(5 == type) {
			entityPair = buildGroupRequest(message, httpParams, messageJsonString);
		}
		else {
			// Any other type is treated as a friend's space, with friend_record_id fixed at "0".
			httpParams.put("friend_record_id", "0");
			httpParams.put("space_owner_id",  owner);
			entityPair = HttpManager.executePostBody(ApiEndpoint.MyspaceFriendCreate, httpParams, messageJsonString);
		}
		return entityPair;
	}

    protected StatusEntityPair buildGroupRequest(SpaceMessage message, HashMap<String, String> httpParams, String messageJsonString){
        // Type 2005 is added to the upload cache before the request. SpaceMessageSaveTask removes
        // that job again for space type 5 when the outcome is stored.
        if(ValueParser.parseInt(message.getMessage_type()) == 2005){
        	MessageUploadCacheManager.getInstance().enqueue(message);
        }

	List<FormField> list = new ArrayList<>();
	// The group type is sent as a separate "cg" form field and only when it is not blank; the
	// message JSON goes in the body.
	if(!StringUtils.isBlank(message.getGroupType())){
		FormField field = new StringFormField();
		field.setName("cg");
		field.setBody(message.getGroupType());
		list.add(field);
	}
        ApiEndpoint group = ApiEndpoint.EnterpriseGroupSpaceMessageCreate;
        if(message.isForHomePage()){
            group = ApiEndpoint.EnterpriseGroupSpaceMessageHomeCreate;
        }
        httpParams.put("group_id", message.getOwner());
        httpParams.put("enterprise_id", message.getEnterprise_id());
        return HttpManager.executeBodyWithParams(group, httpParams, messageJsonString, list);
    }

	protected int handleSuccessResponse(ServerResponseSpace respMsg, SpaceMessage message, String creatingId) {
		// Set before the null check, so an empty spacemessage in the response still yields status
		// 0 in the returned value and the broadcast, but nothing is stored.
		message.setStatus(0);
		SpaceMessage spaceMessage = respMsg.spacemessage;

		if (spaceMessage != null) {
			String disabledStr = String.valueOf(true);
			// A post the server reports as disabled is not stored; deletion of the local copy
			// under creatingId is scheduled instead.
			if (disabledStr.equals(respMsg.spacemessage.getDisabled())) {
				SpaceMessageProcessor3.getInstance().scheduleMessageDelete(creatingId);
			} else {
				message.setMessage(spaceMessage.getMessage());
				message.setOwner(spaceMessage.getOwner());
				// Assumes the server always returns content. A blank server time keeps the local
				// SNTP time.
				if(!StringUtils.isBlank(spaceMessage.getContent().time)) {
					message.getContent().time = spaceMessage.getContent().time;
				}
				if(spaceMessage.getMessageInfo() != null) {
					message.setMessageInfo(spaceMessage.getMessageInfo());
				}
				// Read before setContent replaces the content object, so the local publisher
				// survives the swap to the server's content.
				String publisher = message.getContent() == null ? null : message.getContent().publisher;
				message.setContent(spaceMessage.getContent());
				message.getContent().publisher = publisher;
				// clear the lowest login flag bit once set
				if((LoochaSettings.getLoginUserFlag()&1)==1){
					// For example, flag 5 (binary 101) becomes 4 (binary 100); other bits are
					// kept.
					int flag = (LoochaSettings.getLoginUserFlag() & ~1);
					UserManager.getInstance().updateFlag(flag);
				}
				// The message now carries the server id, while creatingId still names the local
				// row to update.
				enqueueUpload(message, creatingId, false);
			}
		}
		int status = 0;
		return status;
	}

	protected int handleErrorResponse(int status, ServerResponseSpace respMsg, SpaceMessage message, String creatingId) {
		int resultCode;
		// Only codes 265 and 6 have a toast. Those codes also queue deletion of the local copy.
		// Any other code stores the copy again with status 1 so it stays visible as failed.
		message.setStatus(1);
		int messageRes = getErrorMessageRes(status, message);
		if (messageRes != -1) {
			getHandler().post(new ToastRunnable(messageRes));
			enqueueUpload(message, creatingId, true);
		}else{
			enqueueUpload(message, creatingId, false);
		}
		if(messageRes != R.string.you_have_been_disallowed_to_post)
			resultCode = -1;
		else
			resultCode = messageRes;
		return resultCode;
	}

	protected void applyCommentResponse(ServerResponseSpace respMsg, SpaceMessage message, Comment createComment, String creatingId){
		SpaceMessage spaceMessage = respMsg.spacemessage;
		// respMsg.spacemessage and its comment list must be non-null and non-empty here, or this
		// throws.
		message.setRealtimeInfo(spaceMessage.getRealtimeInfo());
		message.setMessageInfo(spaceMessage.getMessageInfo());
		Comment comment = spaceMessage.getComments().get(0);
		createComment.status = 0;
		createComment.setId(comment.getId());
		if(!StringUtils.isBlank(comment.time))
			createComment.time = comment.time;
		// The loop runs over the server's comment items, so the local comment list must be at
		// least as long. For example, two server items update local indexes 0 and 1, and a blank
		// server value keeps the local one.
		for (int index = 0; index < comment.comment.size(); index++) {
			String object_data = comment.comment.get(index).getObject_data();
			String item  = comment.comment.get(index).getItem();
			if (!StringUtils.isBlank(object_data)) {
				createComment.comment.get(index).setObject_data(object_data);
			}
			if (!StringUtils.isBlank(item)) {
				createComment.comment.get(index).setItem(item);
			}
		}
		UserCredit userCredit = spaceMessage.getUserCredit();
		if ( userCredit != null){
			// Total credit goes out through AppUtil as event 1. The current credit and commos go
			// through AppConfig, and each is sent only when not blank.
			if(!StringUtils.isBlank(userCredit.all_credit))
				AppUtil.dispatchEvent(1, new Object[]{userCredit.all_credit});
			if(!StringUtils.isBlank(userCredit.now_credit))
				AppConfig.dispatchEvent(userCredit.now_credit, userCredit.commos);
		}
	}

	protected void handleStatusCode(String result, SpaceMessage message) {
		try {
			// A non-numeric status is caught and printed, so no toast is shown.
			int status = Integer.valueOf(result);
			int messageRes = getErrorMessageRes(status, message);
			if (messageRes != -1) {
				getHandler().post(new ToastRunnable(messageRes));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only 265 and 6 map to a string; every other status returns -1, which callers read as "no
	 * toast".
	 */
	protected int getErrorMessageRes(int status, SpaceMessage message){
		int messageRes = -1;
		switch (status) {
			case 265:
				messageRes = R.string.create_space_message_fail_upper_limit;
				break;
			case 6:
				messageRes = R.string.create_space_message_fail_permissions;
				break;
			default:
				break;
		}
		return  messageRes;
	}

	public static boolean isPermanentError(String resultCode) {
		boolean result = false;
		// A blank code is not permanent. A non-blank, non-numeric code throws
		// NumberFormatException, which is not caught here. For example, "441" gives true and "0"
		// gives false.
		if (!StringUtils.isBlank(resultCode)) {
			switch (Integer.parseInt(resultCode)) {
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 435:
			case 441:
			case 442:
			case 453:
			case 465:
			case 466:
			case 467:
			case 468:
			case 469:
			case 470:
			case 471:
			case 483:
			case 600:
			case 610:
			case 620:
			case 630:
			case 640:
			case 650:
			case 660:
				result = true;
				break;
			default:
				result = false;
			}
		}
		return result;
	}

	private int uploadComment(SpaceMessage message, List<MContent> content,Object createResult) throws Exception {
		AppLogger.debug(LOG_TAG, "Start: createSpaceMessageComment !");
		// createResult must be the comment id from create, the post id must be non-null and the
		// owner non-blank; any other case throws before a request is sent.
		if (!(createResult instanceof String))
			throw new IllegalArgumentException();
		String messageId = message.getMessage();
		if (messageId == null)
			throw new IllegalArgumentException();
		Comment comment = message.getComments().get(0);

		if (StringUtils.isBlank(message.getOwner()))
			throw new IllegalArgumentException();
		// The content list and publisher are set on the comment itself, so they are part of the
		// serialized message.
		comment.comment = content;
		comment.publisher = LoochaSettings.getLoginUserId();
		String messageJsonString = JsonSerializer.toJsonSafe(message);
		AppLogger.info(LOG_TAG,"create space message comment json string : " ,messageJsonString);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("message_id", messageId);
		StatusEntityPair entityPair = buildCommentRequest(message, params, messageJsonString);
		int code = entityPair.getCode();
		// Negative codes are handled here, before the switch, so only 403 reaches NetworkException
		// and every other non-200 code throws ResponseCodeException.
		if (code < 0)
			throw new ConnectException();
		switch (code) {
		case -2:
		case HttpStatus.SC_FORBIDDEN:{
			throw new NetworkException();
		}
		default:{
			if (code != HttpStatus.SC_OK)
				throw new ResponseCodeException(code);
		}
		}
		String response = HttpUtils.entityToString(entityPair.getEntity());
		ServerResponseSpace respMsg = JsonSerializer.fromJsonSafe(response, ServerResponseSpace.class);
		AppLogger.info(LOG_TAG,"response space message comment json string : " ,response);
		String creatingId = (String) createResult;
		// The response must parse and carry a status, or this throws. A status other than "0"
		// marks the comment failed and may show a toast.
		if (respMsg.getStatus().equals("0")) {
			applyCommentResponse(respMsg, message, comment, creatingId);
		}else {
			comment.status = 1;
			handleStatusCode(respMsg.getStatus(), message);
		}
		AppLogger.debug(LOG_TAG, "End: createSpaceMessageComment");
		// Runs after both outcomes, so the stored comment shows status 0 or 1 under creatingId;
		// the method then returns 1 whether or not the server accepted it.
		enqueueCommentUpload(message, creatingId);
		return 1;
	}

	protected void broadcastUploadStatus(String result, SpaceMessage spaceMessage) {
		// The broadcast carries the whole message plus the status string, for example "0" on
		// success or "-1" when the status could not be parsed.
		Intent intent = new Intent();
		intent.setAction(BroadcastActions.spaceMessageUploadResultAction);
		intent.putExtra("space_message", spaceMessage);
		intent.putExtra("upload_status", result);
		BaseApplication.getInstance().sendBroadcast(intent);
	}

	protected StatusEntityPair buildCommentRequest(SpaceMessage message, HashMap<String, String> params, String messageJsonString) {
		String owner = message.getOwner();
		StatusEntityPair entityPair;
		// Same routing as buildRequest, but it compares strings, and the own-space branch also
		// sends space_owner_id. A null owner throws here.
		if (owner.equals(LoochaSettings.getLoginUserId()) || String.valueOf(1).equals(message.getSpace_type())
				|| String.valueOf(2).equals(message.getSpace_type())) {
			params.put("space_owner_id", owner);
			entityPair = HttpManager.executePostBody(ApiEndpoint.MyspaceCommentCreate, params, messageJsonString);
		} else if (String.valueOf(3).equals(message.getSpace_type())) {
			params.put("space_owner_id", owner);
			entityPair = HttpManager.executePostBody(ApiEndpoint.GroupSpaceMessageCreate, params, messageJsonString);
		} else if(String.valueOf(5).equals(message.getSpace_type())){
			params.put("group_id", owner);
			params.put("enterprise_id", message.getEnterprise_id());
			entityPair = HttpManager.executePostBody(ApiEndpoint.EnterpriseGroupSpaceMessageCommentCreate, params, messageJsonString);
		}else {
			params.put("space_owner_id", owner);
			entityPair = HttpManager.executePostBody(ApiEndpoint.MyspaceFriendMessageCreate, params, messageJsonString);
		}
		return entityPair;
	}

	protected void enqueueMessageSave(SpaceMessage message) {
		// SpaceMessageRemoveTask inserts the new message through saveSpaceMessage; each enqueue
		// method here returns before the database work runs.
		DatabaseHelper.getInstance().runAsync(new SpaceMessageRemoveTask(message));
	}

	protected void enqueueCommentSave(SpaceMessage message) {
		DatabaseHelper.getInstance().runAsync(new SpaceCommentRemoveTask(message));
	}

	protected void enqueueUpload(SpaceMessage message, String creatingId, boolean delete) {
		// Callers pass the creating id as the task's uploadStatus; delete true makes the task
		// delete the stored message instead of saving it.
		DatabaseHelper.getInstance().runAsync(new SpaceMessageSaveTask(message, creatingId, delete));
	}

	protected void enqueueCommentUpload(SpaceMessage message, String commentId){
		DatabaseHelper.getInstance().runAsync(new SpaceCommentSaveTask(message, commentId));
	}

	/**
	 * Stores or deletes the post keyed by uploadStatus, which holds the local creating id. It
	 * returns false and does nothing when the message is null or the id is blank.
	 */
	public static class SpaceMessageSaveTask extends DatabaseTask {
		private SpaceMessage message;
		private String uploadStatus;
		private boolean remove;

		public SpaceMessageSaveTask(SpaceMessage message, String uploadStatus, boolean remove) {
			this.message = message;
			this.uploadStatus = uploadStatus;
			this.remove = remove;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (message != null && !StringUtils.isBlank(uploadStatus)) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				int type = ValueParser.parseInt(message.getSpace_type());
				int msgType = ValueParser.parseInt(message.getMessage_type());
				// The cache job for space type 5 and type 2005 is removed before the write,
				// matching the enqueue in buildGroupRequest.
				if(type == 5 && msgType == 2005){
					MessageUploadCacheManager.getInstance().removeJob(SpaceMessage.class.getSimpleName(), uploadStatus);
				}
				if (remove)
					SpaceMessageProcessor3.getInstance().deleteSpaceMessages(uploadStatus, db);
				else {
					SpaceMessageProcessor3.getInstance().saveMessage(message, uploadStatus, db);
					// Cached files are moved only after a confirmed upload; status 1 or -1 leaves
					// them in the cache.
					if (message.getStatus() == 0){
						FileProcessor.getInstance().moveCachedFiles(message.getContent().content);
					}
				}
				// Only the owner's id is passed, so only that group's messages are processed after
				// a type 2005 write.
				if(type == 5 && msgType == 2005){
					Set<String> ids = new HashSet<>();
					ids.add(message.getOwner());
					SpaceMessageProcessor3.getInstance().handleMessageIds(ids,false);
				}

				SpaceMessageProcessor3.getInstance().notifyMessageChanged(null);
				// The table to clear is chosen by message type, and this runs after both saves and
				// deletes.
				SpaceMessageProcessor3.getInstance().clearSpaceTable(message.getMessage_type());
				return true;
			}
			return false;
		}
	}

	/**
	 * Despite its name, execute stores a new post through saveSpaceMessage; home-page posts also
	 * notify comment listeners.
	 */
	public static class SpaceMessageRemoveTask extends DatabaseTask {
		private SpaceMessage message;

		public SpaceMessageRemoveTask(SpaceMessage message) {
			this.message = message;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (message == null) {
				return false;
			}
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			SpaceMessageProcessor3.getInstance().saveSpaceMessage(message,db);
			SpaceMessageProcessor3.getInstance().notifyMessageChanged(null);
			if(message.isForHomePage())
				SpaceMessageProcessor3.getInstance().notifyCommentChanged(null);
			SpaceMessageProcessor3.getInstance().clearSpaceTable(message.getMessage_type());
			return true;
		}
	}

	/**
	 * Updates the first comment under uploadStatus, the local comment id. Status 0 also raises the
	 * post's comment count and moves that comment's cached files; then the message, real-time
	 * table and campus listeners are notified.
	 */
	private static class SpaceCommentSaveTask extends DatabaseTask {
		private SpaceMessage message;
		private String uploadStatus;

		public SpaceCommentSaveTask(SpaceMessage message, String uploadStatus) {
			this.message = message;
			this.uploadStatus = uploadStatus;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (message != null && !StringUtils.isBlank(uploadStatus)) {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				SpaceMessageProcessor3.getInstance().updateSpaceComment(
						message.getMessage(),
						message.getOwner(),
						message.getComments().get(0),
						uploadStatus, db);
				if(message.getComments().get(0).status == 0){
					FriendNewsManager.getInstance().incrementCommentCount(message.getMessage(), db);
					FileProcessor.getInstance().moveCachedFiles(message.getComments().get(0).comment);
				}
				
				SpaceMessageProcessor3.getInstance().notifyMessageChanged(null);
				SpaceMessageProcessor3.getInstance().notifySpaceTableChanged("_space_real_time");

				SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
				return true;
			}
			return false;
		}
	}

	/**
	 * Despite its name, execute inserts the first comment through saveCommentContent, so the
	 * message must hold at least one comment.
	 */
	private static class SpaceCommentRemoveTask extends DatabaseTask {
		private SpaceMessage message;

		public SpaceCommentRemoveTask(SpaceMessage message) {
			this.message = message;
		}

		@Override
		public int getPriority() {
			return -1;
		}

		@Override
		public boolean execute() throws Exception {
			if (message == null)
				return false;
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			SpaceMessageProcessor3.getInstance().saveCommentContent(message.getMessage(),
					message.getOwner(),
					message.getComments().get(0), db);
			SpaceMessageProcessor3.getInstance().notifyMessageChanged(null);
			SpaceMessageProcessor3.getInstance().notifyCampusChanged(null);
			return true;
		}
	}

	public static class ToastRunnable implements Runnable {

		private int messageResId;

		public ToastRunnable(int messageResId) {
			this.messageResId = messageResId;
		}

		@Override
		public void run() {
			// The text is resolved when the toast runs. A string equal to the network error text
			// uses toast type 0 and any other string uses type 1, so a different resource with the
			// same text also gets type 0.
			Context context = BaseApplication.getInstance();
			String message = context.getString(messageResId);
			if(context.getString(R.string.network_error_try_later).equals(message))
				AppHelper.showToastWithType(message,Toast.LENGTH_SHORT,0);
			else
				AppHelper.showToastWithType(message,Toast.LENGTH_SHORT,1);
		}

	}
}
