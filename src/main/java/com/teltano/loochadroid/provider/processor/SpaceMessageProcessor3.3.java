package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpaceMessageProcessor3 extends BaseEntityProcessor {
	protected int defaultPageSize = 24;

	public HashMap<String, String> buildPublishParams(String entityId, List<MContent> mContents,
													  String extraTypes, SchoolData schoolData, SpaceRealtimeInfo spaceRealtimeInfo, SQLiteDatabase database) throws Exception {
		HashMap<String, String> publishParams = new HashMap<String, String>();
		String name_thumb_2 = null;
		String name_voice_url = null;
		int _thumb_1_width = -1;
		int _thumb_1_height = -1;
		long map_name_music_size = 0L;
		Stationery stationery = null;
		String challenge_replied_user_id = null;
		String challenge_replied_user_name = null;
		int _thumb_2_width = -1;
		int _thumb_2_height = -1;
		int _challenge_photo_count = 0;
		String _challenge_text = null;
		String _challenge_music_name = null;
		String _challenge_voice_url = null;
		int _challenge_video_count = 0;

		// Earlier rows for this entity are deleted first, so calling this again for the same
		// entity replaces its contents instead of appending duplicates.
		deleteMContents(entityId, database);
		// A blank champion id means no challenge: all text, photos, music, video and voice go to
		// the name_* fields. Otherwise, content from the champion goes to name_* and everyone
		// else's to the _challenge_* fields.
		String _challenge_champion_id = getItemByType(mContents);

		// Starts as 4 only when extraTypes is "4000"; the file cases below may overwrite it, and
		// the last matching file wins.
		int _challenge_extra_type = String.valueOf(4000).equals(extraTypes) ? 4 : 0;

		// for extraTypes 15, the first content of type 41 names the file whose full uri becomes thumb 1
		String coverMessage = null;
		String coverItem = null;
		boolean hasCover = false;
		if (String.valueOf(15).equals(extraTypes)) {
			for (MContent content : mContents) {
				if (String.valueOf(41).equals(content.getType())) {
					coverItem = content.getItem();
					coverMessage = content.getMessage();
					hasCover = true;
					break;
				}
			}
		}
		Set<GoodsItem> goodsSet = new HashSet<>();
		String _thumb_url_3 = null;
		String _share_attach_text = null;
		int _shared_message = 0;
		String _web_link = null;
		String _pair_number = null;
		String name_thumb_1 = null;
		String name_message_title = null;
		String name_music_name = null;
		String name_message_text = null;
		int name_voice_duration = 0;
		int _file_count_video = 0;
		int _file_count_photo = 0;
		int _file_count = 0;
		int _file_count_contact = 0;
		int _file_count_music = 0;
		for (int i = 0; i < mContents.size(); i++) {
			try {
				MContent mContent = mContents.get(i);
				// Stored with each row as thumb 1; "0" unless a file (its type string) or a
				// type-34 image sets it.
				String thumb1Url = String.valueOf(0);
				String thumb2Url = null;
				switch (Integer.parseInt(mContent.getType())) {
					case 0:
						if (StringUtils.isBlank(_challenge_champion_id)) {
							name_message_text = mContent.getMessage();
						} else if (_challenge_champion_id.equals(mContent.getItem())) {
							name_message_text = mContent.getMessage();
						} else {
							_challenge_text = mContent.getMessage();
						}
						break;
					case 7:
						SyncFile file = (SyncFile) mContent.getBase();
						if (file == null) {
							break;
						}
						int fileType = Integer.parseInt(file.type);
						thumb1Url = file.type;
						thumb2Url = file.local_uri;
						switch (fileType) {
							case 2: // file
								++_file_count;
								break;
							case 3: // photo
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_file_count_photo++;
									// Once thumb 1 is taken, a later photo that is not the cover
									// only fills an empty thumb 2 and skips the metadata and gif
									// checks, so thumb 1 sizes stay from the first photo.
									if (!StringUtils.isBlank(name_thumb_1)
											&& !TextUtils.equals(coverItem, file.getId())
											&& !TextUtils.equals(coverMessage, file.local_uri)) {
										if (StringUtils.isBlank(name_thumb_2)) {
											name_thumb_2 = file.sub_uri;
										}
										break;
									}
									// The cover photo, matched by id or local uri, uses its full
									// uri when it has one; any other photo, or a cover without a
									// uri, uses its sub uri.
									if (!TextUtils.equals(coverItem, file.getId())
											&& !TextUtils.equals(coverMessage, file.local_uri)
											|| StringUtils.isBlank(file.uri)) {
										name_thumb_1 = file.sub_uri;
									} else {
										name_thumb_1 = file.uri;
									}
									boolean hasGifFlag = false;
									if (!StringUtils.isBlank(file.meta_data)) {
										try {
											FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
											if (fileMetaData != null) {
												_thumb_1_width = fileMetaData.thumbnailWidth;
												_thumb_1_height = fileMetaData.thumbnailHeight;
												// The key must appear in the raw JSON; a parsed
												// false alone cannot tell a missing flag from an
												// explicit false.
												hasGifFlag = file.meta_data.contains("gifFlag");
												if (hasGifFlag && fileMetaData.gifFlag) {
													_challenge_extra_type = 9;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// without a gif flag in the metadata, fall back to the file extension
									if (!hasGifFlag && file.local_uri.toLowerCase().endsWith(".gif")) {
										_challenge_extra_type = 9;
									}
								} else if (_challenge_champion_id.equals(file.user_id)) {
									_file_count_photo++;
									if (StringUtils.isBlank(name_thumb_1)) {
										name_thumb_1 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													_thumb_1_width = fileMetaData.thumbnailWidth;
													_thumb_1_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									++_challenge_photo_count;
									if (StringUtils.isBlank(name_thumb_2)) {
										name_thumb_2 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													_thumb_2_width = fileMetaData.thumbnailWidth;
													_thumb_2_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								break;
							case 4: // music
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_challenge_extra_type = 1;
									++_file_count_music;

									if (StringUtils.isBlank(name_music_name)) {
										name_music_name = file.name;
									}
									// Only the first music file with a positive size counts; a
									// file whose metadata is missing or parses to null throws here
									// and aborts this content.
									if (map_name_music_size <= 0) {
										AudioFileMetadata meta = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										map_name_music_size = meta.fileSize;
									}
									break;
								}
								// In a "4000" challenge, any music from anyone sets type 5, even
								// if the champion's own file comes later.
								if (String.valueOf(4000).equals(extraTypes)) {
									_challenge_extra_type = 5;
								}
								if (_challenge_champion_id.equals(file.user_id)) {
									++_file_count_music;
									if (StringUtils.isBlank(name_music_name)) {
										name_music_name = file.name;
									}
									if (map_name_music_size <= 0) {
										AudioFileMetadata meta = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										map_name_music_size = meta.fileSize;
									}
								} else {
									if (StringUtils.isBlank(_challenge_music_name)) {
										_challenge_music_name = file.name;
									}
								}
								break;
							case 5: // video
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_challenge_extra_type = 3;
									++_file_count_video;
									if (StringUtils.isBlank(name_thumb_1)) {
										name_thumb_1 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												// With a cover, the video's sizes are not copied, so
												// the thumb 1 sizes stay -1 or whatever an earlier
												// photo set.
												if (fileMetaData != null && !hasCover) {
													_thumb_1_width = fileMetaData.thumbnailWidth;
													_thumb_1_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else if (StringUtils.isBlank(name_thumb_2)) {
										name_thumb_2 = file.sub_uri;
									}
									// Thumb 3 holds the full uri of the last video in the list,
									// not the first.
									_thumb_url_3 = file.uri;
									break;
								}
								if (String.valueOf(4000).equals(extraTypes)) {
									_challenge_extra_type = 7;
								}
								if (_challenge_champion_id.equals(file.user_id)) {
									++_file_count_video;
									if (StringUtils.isBlank(name_thumb_1)) {
										name_thumb_1 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null && !hasCover) {
													_thumb_1_width = fileMetaData.thumbnailWidth;
													_thumb_1_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									++_challenge_video_count;
									if (StringUtils.isBlank(name_thumb_2)) {
										name_thumb_2 = file.sub_uri;
										if (!StringUtils.isBlank(file.meta_data)) {
											try {
												FileMetaData fileMetaData = JsonSerializer.fromJsonSafe(file.meta_data, FileMetaData.class);
												if (fileMetaData != null) {
													_thumb_2_width = fileMetaData.thumbnailWidth;
													_thumb_2_height = fileMetaData.thumbnailHeight;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								break;
							case 6: // voice
								if (StringUtils.isBlank(_challenge_champion_id)) {
									_challenge_extra_type = 2;
									name_voice_url = file.uri;
									try {
										AudioFileMetadata metaData = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										// A null metadata result throws here; the catch leaves the
										// duration at its last value and keeps going.
										name_voice_duration = metaData.duration;
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
								if (String.valueOf(4000).equals(extraTypes)) {
									_challenge_extra_type = 6;
								}
								if (_challenge_champion_id.equals(file.user_id)) {
									name_voice_url = file.uri;
									try {
										AudioFileMetadata metaData = JsonSerializer.fromJsonSafe(file.meta_data, AudioFileMetadata.class);
										name_voice_duration = metaData.duration;
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// Only the last voice from a non-champion is kept.
									_challenge_voice_url = file.uri;
								}
								break;
							default:
								break;
						}
						break;
					case 12:
						name_message_title = mContent.getMessage();
						break;
					case 14:
						_shared_message = 1;
						break;
					case 19:
						break;
					case 20:
						UserEntity userEntity = (UserEntity) mContent.getBase();
						if (null != userEntity) {
							challenge_replied_user_id = userEntity.getId();
							challenge_replied_user_name = userEntity.getName();
						}
						if (StringUtils.isBlank(challenge_replied_user_id)) {
							// Falls back to the item id when there is no user entity or it has no
							// id; the name is then left unset.
							challenge_replied_user_id = mContent.getItem();
						}
						break;
					case 24:
						GoodsItem item = (GoodsItem) mContent.getBase();
						if (item == null) {
							break;
						}
						// A non-numeric type throws NumberFormatException, which the outer catch
						// handles, so the item is neither counted nor applied.
						long type = Long.valueOf(item.type);
						if (Commodity.isEmoPropsCommodtiy(type)) {
							goodsSet.add(item);
						} else if (Commodity.isGiftCommodtiy(type)) {
							// A gift overwrites the title and thumb 1 set by earlier contents.
							name_message_title = item.name;
							AnimationMetadata animation_data = item.animation_data;
							if (null != animation_data) {
								if (!StringUtils.isBlank(animation_data.frameSrc)) {
									name_thumb_1 = item.animation_data.frameSrc;
								} else {
									name_thumb_1 = item.animation_data.gifCover;
								}
							} else {
								name_thumb_1 = item.src;
							}
						}
						break;
					case 28:
						stationery = (Stationery) mContent.getBase();
						break;
					case 34:
						if (!StringUtils.isBlank(mContent.getMessage())) {
							_file_count_photo++;
							name_thumb_1 = mContent.getMessage();
							thumb1Url = String.valueOf(3);
							thumb2Url = mContent.getMessage();
						}
						// Always set to 999 for this type, even when the message is blank, and
						// whatever any voice content set before.
						name_voice_duration = 999;
						break;
					case 40:
						_pair_number = mContent.getItem();
						break;
					case 42:
						_share_attach_text = mContent.getMessage();
						break;
					case 53:
						_web_link = mContent.getMessage();
						break;
					case 61:
						// Stores the type code 61 itself, not a count of contacts.
						_file_count_contact = 61;
						break;
					default:
						break;
				}
				// Every content row is stored, even one whose switch broke early on a null base or
				// unknown type; a parse failure or cast error skips only this content, not the
				// rest.
				insertMContent(entityId, mContent, thumb1Url, thumb2Url, database);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without realtime info the counts go out as empty strings and the flags as "0".
		String _comment_count = "";
		String _commendation_count = "";
		String _share_count = "";
		int _commendationed = 0;
		int _shared = 0;
		if (spaceRealtimeInfo != null) {
			_comment_count = spaceRealtimeInfo.getComment_count();
			_commendation_count = spaceRealtimeInfo.getCommendation_count();
			_commendationed = (( String.valueOf(true).equals(spaceRealtimeInfo.getCommendation_flag())) ? 1 : 0);
			_share_count = spaceRealtimeInfo.getShare_count();
			_shared = (( String.valueOf(true).equals(spaceRealtimeInfo.getShare_flag()) ) ? 1 : 0);
		}
		// Runs after the loop so that all emoji prop items, wherever they appear in the list, are
		// used in the replacement.
		name_message_text = IconLoader.replaceGoodsTags(name_message_text, goodsSet);
		publishParams.put("name_music_count", String.valueOf(_file_count_music));
		publishParams.put("name_music_name", name_music_name);
		publishParams.put("map_name_music_size", String.valueOf(map_name_music_size));
		publishParams.put("name_contact_count", String.valueOf(_file_count_contact));
		publishParams.put("name_file_count", String.valueOf(_file_count));
		publishParams.put("name_photo_count", String.valueOf(_file_count_photo));
		publishParams.put("name_video_count", String.valueOf(_file_count_video));
		publishParams.put("name_message_title", name_message_title);
		publishParams.put("name_message_text", name_message_text);
		publishParams.put("name_thumb_1", name_thumb_1);
		publishParams.put("name_thumb_2", name_thumb_2);
		publishParams.put("name_voice_url", name_voice_url);
		publishParams.put("name_voice_duration", String.valueOf(name_voice_duration));
		publishParams.put("_pair_number", _pair_number);
		// The college keys are left out entirely when no school data is given; most other keys are
		// always present, even with null values.
		if (schoolData != null) {
			publishParams.put("_college", schoolData.school_name);
			publishParams.put("_college_faculty", schoolData.depart_name);
		}
		publishParams.put("_thumb_url_3", _thumb_url_3);
		publishParams.put("_thumb_1_width", String.valueOf(_thumb_1_width));
		publishParams.put("_thumb_1_height", String.valueOf(_thumb_1_height));
		publishParams.put("_comment_count", _comment_count);
		publishParams.put("_commendation_count", _commendation_count);
		publishParams.put("_commendationed", String.valueOf(_commendationed));
		publishParams.put("_share_count", _share_count);
		publishParams.put("_shared", String.valueOf(_shared));
		publishParams.put("_challenge_champion_id", _challenge_champion_id);
		publishParams.put("_challenge_photo_count", String.valueOf(_challenge_photo_count));
		publishParams.put("_challenge_text", _challenge_text);
		publishParams.put("_thumb_2_width", String.valueOf(_thumb_2_width));
		publishParams.put("_thumb_2_height", String.valueOf(_thumb_2_height));
		publishParams.put("_challenge_music_name", _challenge_music_name);
		publishParams.put("_challenge_voice_url", _challenge_voice_url);
		publishParams.put("_challenge_extra_type", String.valueOf(_challenge_extra_type));
		if (stationery != null) {
			publishParams.put("_stationery_name", stationery.name);
			publishParams.put("_stationery_font_size", "" + stationery.fontSize);
			publishParams.put("_stationery_text_color", stationery.textColor);
		}
		// Reply keys are added only when not blank, so a missing key means no reply target.
		if (!StringUtils.isBlank(challenge_replied_user_id)) {
			publishParams.put("_replied_user_id", challenge_replied_user_id);
		}
		if (!StringUtils.isBlank(challenge_replied_user_name)) {
			publishParams.put("_replied_user_name", challenge_replied_user_name);
		}
		publishParams.put("_shared_message", String.valueOf(_shared_message));
		publishParams.put("_share_attach_text", _share_attach_text);
		publishParams.put("_web_link", _web_link);
		return publishParams;
	}
}
