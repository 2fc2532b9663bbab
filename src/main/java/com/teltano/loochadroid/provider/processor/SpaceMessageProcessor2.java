/*
 * Turns server space messages into local cache beans, and requests credit-change notices after a
 * message is dug. On the credit path, one of two public getCreditMessage overloads checks its ids.
 * requestCreditMessage then posts user and message params plus a limit form field through
 * SpaceMessageProcessor3's instance, and pushes the returned total credit into StudentProcessor
 * before handing back the notice. toCacheBean walks a message's content items twice: first to
 * tally media and pick text and URIs, then to gather goods items that rewrite the text. It returns
 * a CacheContent, or null when there is no content or construction fails.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.ContentProxy;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserCreditMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpaceMessageProcessor2 extends BaseEntityProcessor<SpaceMessage> {

	/**
	 * 加精动态信用值提示
	 * @param messageId 动态id
	 * @return 提示bean
	 * @throws Exception
     */
	public static UserCreditMessage getCreditMessage(String messageId) throws Exception {
		// A blank id returns null without any request; otherwise the request carries limit 2 and
		// no cid.
		if(!StringUtils.isBlank(messageId))
		{
			return requestCreditMessage(messageId, null, 2, ApiEndpoint.MyspaceMessageDigCreate);
		}
		return null;
	}

	/**
	 * 资讯信用值提示
	 * @param messageId mid
	 * @param messageCid cid
     * @return 提示bean
     * @throws Exception
     */
	public static UserCreditMessage getCreditMessage(String messageId, String messageCid) throws Exception {
		// Returns null only when both ids are blank, so a request still goes out with one of them
		// blank; limit is 3 here.
		if(StringUtils.allBlank(new String[]{messageCid, messageId})) return null;
		return requestCreditMessage(messageId, messageCid, 3, ApiEndpoint.InformationNewsDigCreate);
	}

	/**
	 *
	 * @param messageId mid
	 * @param messageCid cid
     * @param limit  表单字段 limit 的值
     * @param apiEndpoint 请求的url地址
     * @return 信用值变化提示bean
     * @throws Exception
     */
	private static UserCreditMessage requestCreditMessage(String messageId, String messageCid, int limit, ApiEndpoint apiEndpoint) throws Exception {
		UserCreditMessage creditMessage = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		params.put("message_id", messageId);
		// message_cid is left out only when null; an empty cid is still sent.
		if (messageCid != null) {
			params.put("message_cid", messageCid);
		}

		// Limit travels as a form field list rather than in the params map, so it is passed to
		// postJson separately.
		List<FormField> files = new ArrayList<>();
		FormField fileLimit = new StringFormField();
		fileLimit.setName("limit");
		fileLimit.setBody(String.valueOf(limit));
		files.add(fileLimit);

		ServerResponseProps responseProps = SpaceMessageProcessor3.
				getInstance().postJson(params, apiEndpoint, null, files, ServerResponseProps.class);
		// A null reply skips the credit update and returns null.
		if(null != responseProps){
			// The stored credit sum is refreshed from the reply's all_credit before the notice is
			// returned.
			StudentProcessor.getInstance().updateCreditSum(responseProps.creditMessage.all_credit);
			creditMessage = responseProps.creditMessage;
		}
		return creditMessage;
	}

	/**
	 * 将服务端的数据转换成本地格式
	 * @param message 服务端返回的消息bean
     * @return 本地缓存bean
     */
	public static CacheContent toCacheBean(SpaceMessage message) {
		CacheContent cacheContent;
		int videoCount = 0;
		int imageCount = 0;
		int audioCount= 0;
		int fileCount = 0;
		long audioFileSize = 0;
		String audioFileName = null;
		int duration=0;
		String mediaUri=null;
		String video_uri = null;
		String image_uri = null;
		String file_uri = null;
		// Thumbnail size stays -1 unless a type 3 or 5 file supplies parseable metadata.
		int thumbFileWidth = -1;
		int thumbFileHeight = -1;
		String localMedia = null;
		Stationery stationery = null;
		String commentTotal = null;
		// Without content nothing is built and the method falls through to return null.
		Content content = message.getContent();
		if(null != content) {
			ContentProxy proxy = new ContentProxy();
			proxy.initializeProxy(content);
			// Raw content bytes come from the proxy and are stored on the cache bean as they are.
			byte[] contentBytes = proxy.getContentBytes();
			String mid = message.getMessage();
			String cid = message.getOwner();
			String uid = content.publisher;
			String fromGroupId = message.getSpace_type();
			String feeding_type = message.getMessage_type();
			String name = content.name;
			String avatar = content.avatar;
			String timeStamp = content.time;
			String serverTimeStamp = content.update;
			int bigV = content.flag;
			String plainText = null;
			int transportCount=0;
			String commentSate = null;
			String commentCount = null;
			String shareCount = null;
			String shareTotal =null;
			SpaceRealtimeInfo info = message.getRealtimeInfo();
			Set<GoodsItem> goodsItems = new HashSet<GoodsItem>();
			if(null != info) {
				commentSate = info.getCommendation_flag();
				// commentCount becomes a decimal string only when realtime info exists; otherwise
				// it stays null and reaches ValueParser.parseInt that way.
				commentCount = String.valueOf(info.getCommendation_count());
				commentTotal = info.getComment_count();
				shareCount = info.getShare_count();
				shareTotal = info.getShare_flag();
			}
			if(null != content.school) {
			}

			List<MContent> contents = content.content;
			// Each item is parsed inside its own try, so a non-numeric type or a bad cast loses
			// only that item and the loop continues.
			for (int i = 0; i < contents.size(); ++i) {
				try {
					MContent item = contents.get(i);
					int type = Integer.parseInt(item.getType());
					switch (type) {
						case 0:
							// Type 0 text overwrites unconditionally, while type 12 fills
							// plainText only when it is still blank; for example, items [12:"a",
							// 0:"b"] and [0:"b", 12:"a"] both give "b".
							plainText = item.getMessage();
							break;
						case 28:
							try {
								stationery = (Stationery) item.getBase();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 7:
							SyncFile file = (SyncFile) item.getBase();
							// continue jumps to the next content item, not just out of the inner
							// switch.
							if(file == null) continue;
							int fileType = Integer.parseInt(file.type);
							switch(fileType) {
								case 2:
									transportCount++;
									break;
								case 4:
									audioCount++;
									// Only the first non-blank name is kept, and the size is read
									// from metadata until a positive value has been seen.
									if (StringUtils.isBlank(audioFileName)) {
										audioFileName = file.name;
									}
									if (audioFileSize <= 0) {
										AudioFileMetadata audioFileMetadata = JsonSerializer.fromJsonSafe(file.meta_data,AudioFileMetadata.class);
										audioFileSize = audioFileMetadata.fileSize;
									}
									break;
								case 6:
									// Later type 6 files overwrite mediaUri and duration, so the
									// last one wins.
									mediaUri = file.uri;
									try {
										AudioFileMetadata metadata = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										duration=metadata.duration;
									}catch (Exception e){
										e.printStackTrace();
									}
									break;
								case 3:
									videoCount++;
									// The first type 3 or 5 file that arrives while video_uri is
									// blank sets file_uri, video_uri and the thumbnail size; later
									// files fill image_uri, then localMedia, and any after that
									// are ignored. For example, sub_uris a, b, c, d give video_uri
									// a, image_uri b and localMedia c, and d is dropped. A blank
									// sub_uri keeps video_uri blank, so the next file re-enters
									// this branch while file_uri keeps the first value.
									if(StringUtils.isBlank(video_uri)){
										if(StringUtils.isBlank(file_uri)){
											// Type 3 takes file.uri for file_uri, whereas type 5
											// takes sub_uri.
											file_uri = file.uri;
										}
										video_uri = file.sub_uri;
										if(!(StringUtils.isBlank(file.meta_data))) {
											try {
												FileMetaData metaData=JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (null != metaData) {
													thumbFileWidth = metaData.thumbnailWidth;
													thumbFileHeight = metaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}else{
										if(StringUtils.isBlank(image_uri)){
											image_uri=file.sub_uri;
										}else{
											if(StringUtils.isBlank(localMedia)){
												localMedia=file.sub_uri;
											}
										}
									}
									break;
								case 5:
									fileCount++;
									if(StringUtils.isBlank(video_uri)){
										if(StringUtils.isBlank(file_uri)){
											file_uri = file.sub_uri;
										}
										video_uri = file.sub_uri;
										if(!(StringUtils.isBlank(file.meta_data))) {
											try {
												FileMetaData metaData=JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (null != metaData) {
													thumbFileWidth = metaData.thumbnailWidth;
													thumbFileHeight = metaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}else{
										if(StringUtils.isBlank(image_uri)){
											image_uri=file.sub_uri;
										}else{
											if(StringUtils.isBlank(localMedia)){
												localMedia=file.sub_uri;
											}
										}
									}
									break;
								default:
									break;
							}
							break;
						case 12:
							if (StringUtils.isBlank(plainText)) {
								plainText = item.getMessage();
							}
							break;
						case 2:
							imageCount++;
							break;
						case 34:
							if(!StringUtils.isBlank(item.getMessage())){
								videoCount++;
								// A non-blank type 34 message replaces any video_uri set earlier.
								video_uri=item.getMessage();
							}
							// Duration is set to 999 for every type 34 item, even one with a blank
							// message, and a later type 6 file can overwrite it.
							duration=999;
							break;
						case 14:
						case 19:
						case 20:
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 商品项在单独一轮中收集
			for (MContent item : contents) {
				// A non-numeric item type is skipped here, as in the first pass.
				try {
					// Only NumberFormatException is caught in this pass, so any other exception
					// from an item leaves toCacheBean.
					if (Integer.parseInt(item.getType()) == 24) {
						goodsItems.add((GoodsItem) item.getBase());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// plainText may still be null here when no type 0 or 12 item carried text.
			plainText = IconLoader.replaceGoodsTags(plainText, goodsItems);
			try {
				// Both flags are compared against the string "true", so any other value, including
				// null, becomes false.
				cacheContent = new CacheContent(mid, cid, uid, fromGroupId, feeding_type, name, avatar,
						commentTotal, serverTimeStamp, plainText, mediaUri, String.valueOf(duration), audioCount, audioFileName, audioFileSize, imageCount, videoCount, fileCount, video_uri,
						image_uri, transportCount, message.getEnterprise_id(), timeStamp,
						ValueParser.parseInt(commentCount), String.valueOf(true).equals(commentSate),
						ValueParser.parseInt(shareCount), String.valueOf(true).equals(shareTotal));
				cacheContent.firstMediaUri = file_uri;
				cacheContent.thumbnailWidth = thumbFileWidth;
				cacheContent.thumbnailHeight = thumbFileHeight;
				cacheContent.contentBytes = contentBytes;
				cacheContent.flag = bigV;
				cacheContent.stationery = stationery;
				return cacheContent;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
}
