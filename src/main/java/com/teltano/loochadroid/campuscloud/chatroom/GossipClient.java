/*
 * Wraps the server calls of an anonymous group-chat feature through the static request helpers of
 * EntityProcessor2. Most calls pick the acting user from isVisitor: the visitor anonymous id when
 * it is true and the logged-in id otherwise. Calls that take isVisitor also send it as
 * is_visitor_anony_user, "true" or "false". autoRegister obtains and stores the visitor id, and
 * fetchChat and createChat store any returned chat through GpChatProcessor. The class holds no
 * state of its own.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.GossipResponse;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.GpResponse;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.model.server.campus.GpQuestion;
import com.teltano.loochadroid.campuscloud.dao.GroupChatDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GossipClient implements GroupChatDao{

	/**
	 * Registers a visitor for the given server device id and gender, sending the device id as the
	 * user's password. The response string is the anonymous id. A non-empty id is stored through
	 * ServerSetting and returned; an empty one is returned unstored, and a null response gives
	 * null.
	 */
	@Override
	public String autoRegister(String serverDid, int gender) throws ServerResponseException, ConnectException, ResponseCodeException {
		String anonymousId = null;
		List<FormField> formData = new ArrayList<FormField>();
		FormField did = new StringFormField();
		did.setName("server_did");
		did.setBody(serverDid);
		formData.add(did);

		FormField genderField = new StringFormField();
		genderField.setName("gender");
		genderField.setBody(String.valueOf(gender));
		formData.add(genderField);

		//请求注册
		User user = new User();
		user.password = LoochaSettings.getDeviceId();
		BaseServerResponse response = EntityProcessor2.requestServer(null,CampusApiPaths.autoReg,user,formData,BaseServerResponse.class);
		if(response != null){
			if(!TextUtils.isEmpty(response.response)){
				ServerSetting.getServerSetting().updateVisitorAnonymousId(response.response);
			}
			anonymousId = response.response;
		}
		return anonymousId;
	}

	/**
	 * Looks up one member by the user id passed in rather than choosing an id from isVisitor.
	 * Returns null when the response is null.
	 */
	@Override
	public GpMember fetchMember(String userId, String serverDid, boolean isVisitor) throws ServerResponseException, ConnectException,
			ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", userId);
        params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		List<FormField> formData = new ArrayList<FormField>();
		FormField did = new StringFormField();
		did.setName("server_did");
		did.setBody(serverDid);
		formData.add(did);
		GossipResponse response = EntityProcessor2.requestWithParams(params, CampusApiPaths.gossipMember, formData, GossipResponse.class);
		GpMember member = null;
		if(response != null){
			member = response.gpMember;
		}
		return member;
	}

	/**
	 * Always asks as the logged-in user. Returns null when the response or its question wrapper is
	 * missing.
	 */
	@Override
	public List<GpQuestion> listQuestions() throws ServerResponseException,ConnectException, ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		GossipResponse response = EntityProcessor2.requestWithParams(params, CampusApiPaths.gossipQuestion, null, GossipResponse.class);
		if(response != null && response.questions != null){
			return response.questions.questions;
		}
		return null;
	}

	/**
	 * Requests the chat with memberId for the given user. A returned chat is passed to
	 * GpChatProcessor.addAt with -3 before it is returned; null is returned when there is no chat.
	 */
	@Override
	public GpChat fetchChat(String memberId, String userId, boolean isVisitor) throws ServerResponseException, ConnectException, ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", userId);
		params.put("otherId", memberId);
        params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		GpResponse gpResponse = EntityProcessor2.requestWithParams(params, CampusApiPaths.gossipChatTrick, null, GpResponse.class);
		GpChat gpChat = null;
		if(gpResponse != null && gpResponse.chat != null){
			ProcessorRegistry.getProcessor(GpChatProcessor.class).addAt(gpResponse.chat, -3);
			gpChat = gpResponse.chat;
		}
		return gpChat;
	}

	/**
	 * Sends status as the option form field for chatId. A returned chat is stored and returned in
	 * the same way as in fetchChat.
	 */
	@Override
	public GpChat createChat(String memberId, String chatId,String status, boolean isVisitor)
			throws ServerResponseException, ConnectException,ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", isVisitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
		params.put("otherId", memberId);
		params.put("chatId", chatId);
        params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		List<FormField> formList = new ArrayList<FormField>();
		FormField optionField = new StringFormField();
		optionField.setName("option");
		optionField.setBody(status);
		formList.add(optionField);
		GpResponse gpResponse = EntityProcessor2.requestWithParams(params, CampusApiPaths.gossipChatTrickUpdate, formList, GpResponse.class);
		GpChat gpChat = null;
		if(gpResponse != null && gpResponse.chat != null){
			ProcessorRegistry.getProcessor(GpChatProcessor.class).addAt(gpResponse.chat, -3);
			gpChat = gpResponse.chat;
		}
		return gpChat;
	}

	/**
	 * Posts chatId as the chat field to the gossipBlock endpoint and names the other member under
	 * other_id. The response is not read.
	 */
	@Override
	public void updateChat(String memberId, String chatId, boolean isVisitor) throws ServerResponseException, ConnectException, ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", isVisitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
		params.put("other_id", memberId);
        params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		List<FormField> formList = new ArrayList<FormField>();
		FormField field = new StringFormField();
		field.setName("chat");
		field.setBody(chatId);
		formList.add(field);
		EntityProcessor2.requestServer(params, CampusApiPaths.gossipBlock, null, formList, BaseServerResponse.class);
	}

	/**
	 * Fetches the acting user's own member record from the gossipMatch endpoint. Returns null when
	 * the response is null.
	 */
	@Override
	public GpMember fetchSelfMember(boolean isVisitor) throws ServerResponseException, ConnectException, ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", isVisitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
        params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		GossipResponse response = EntityProcessor2.requestWithParams(params, CampusApiPaths.gossipMatch, null, GossipResponse.class);
		GpMember gpMember = null;
		if(response != null){
			gpMember = response.gpMember;
		}
		return gpMember;
	}

	/**
	 * Calls the gossipMatchDelete endpoint for the acting user and ignores the response.
	 */
	@Override
	public void setGroupFlag(boolean isVisitor) throws ServerResponseException, ConnectException, ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", isVisitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
        params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		EntityProcessor2.requestWithParams(params, CampusApiPaths.gossipMatchDelete, null, ServerResponse.class);
	}

	/**
	 * Posts the record id list to the gossipQuestionCreate endpoint for the acting user and
	 * returns nothing.
	 */
	@Override
	public void updateMembers(boolean isVisitor,RecordIDList recordIDList)
			throws ServerResponseException, ConnectException, ResponseCodeException {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("user_id", isVisitor ? LoochaSettings.getVisitorAnonymousId() : LoochaSettings.getLoginUserId());
        params.put("is_visitor_anony_user", String.valueOf(isVisitor));
		EntityProcessor2.requestServer(params, CampusApiPaths.gossipQuestionCreate, recordIDList);
	}

}
