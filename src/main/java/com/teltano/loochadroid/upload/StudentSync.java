/*
 * Creates or updates the logged-in user's student profile on the server. send picks one request
 * from the item's id and update flags, fills in the returned Student from the item, adds any
 * credit to the cached credit total, and saves the Student through StudentSaveTask on the database
 * thread. When the name or avatar changed, that task also updates the current user and queues
 * UserInfoSave to push the new name and avatar into space and waterfall data. send returns 0 after
 * queuing the save, a parsed server status on a server error, and -1 otherwise.
 */
package com.teltano.loochadroid.upload;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.dao.StudentDao;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseTask;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.provider.processor.UserManager;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class StudentSync extends BaseUploadTask<Student> {
	/**
	 * The tag parameter of send hides this field, so send logs through this.tag.
	 */
	private final String tag = StudentSync.class.getSimpleName();

	@Override
	public int send(Student item, List<MContent> content, Object tag) {
		// Stays -1 unless the save is queued or a server status is parsed.
		int result = -1;
		String userId = LoochaSettings.getLoginUserId();

		if (StringUtils.isBlank(userId)) {
			AppLogger.error(this.tag, "missing required parameter!");
			return result;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		try {
			ServerResponseCampusUser response = null;
			Student studentResponse = null;
			// A blank id means the student is new and is created, with the avatar file attached.
			if (StringUtils.isBlank(item.getId())) {
				try {
					response = StudentProcessor.getInstance().postJsonWithFilesAndVersion(params, ApiEndpoint.CampusStudentCreate, item, item.avatar, null, null, null,
							ServerResponseCampusUser.class);
				} catch (ServerResponseException serverResponseException) {
					// Status "55" on create falls back to fetching the existing student; any other
					// status is parsed and returned as the result.
					if (String.valueOf(55).equals(serverResponseException.getStatusMessage())) {
						response = StudentProcessor.getInstance().fetchStudent(userId);
					} else {
						result = ValueParser.parseInt(serverResponseException.getStatusMessage());
						return result;
					}
				}
			} else {
				// The update flags are checked in order: avatar, voice, cover, then a general
				// update. Only the first set flag sends its request.
				if (item.updateAvatar) {
					String avatarPath;
					// The savatar path is used when it names an existing file; otherwise avatar is
					// used.
					if (!TextUtils.isEmpty(item.savatar) && new File(item.savatar).exists()) {
						avatarPath = item.savatar;
					} else {
						avatarPath = item.avatar;
					}
					// The avatar branch sends no profile request. fetchCreditAvatar's credit and
					// avatar fields are copied onto the item, and the item itself becomes the
					// response student.
					UserCreditAvatar credit = ProcessorRegistry.getProcessor(StudentDao.class).fetchCreditAvatar(avatarPath);
					item.add_credit = credit.now_credit;
					item.avatar = credit.avatar;
					item.savatar = credit.savatar;
					studentResponse = item;
				} else if (item.updateVoice) {
					response = StudentProcessor.getInstance().postJsonWithFile(params, ApiEndpoint.CampusStudentAudioUpdate, item, item.audio_url, ServerResponseCampusUser.class);
				} else if (item.updateCover) {
					response = StudentProcessor.getInstance().postJsonWithFile(params, ApiEndpoint.CampusStudentCoverUpdate, item, item.coverUrl, ServerResponseCampusUser.class);
				} else {
					response = StudentProcessor.getInstance().postJsonWithFile(params, ApiEndpoint.CampusStudentUpdate, item, item.avatar, ServerResponseCampusUser.class);
				}
			}
			if (response != null)
				studentResponse = response.student;
			if (studentResponse != null) {

				// A positive add_credit is added to the cached credit total. For example, a cached
				// "120" with add_credit "5" stores "125". A number parse failure is only printed,
				// and the save below still runs.
				if (studentResponse.add_credit != null) {
					try {
						int add_credit = Integer.parseInt(studentResponse.add_credit);
						if (add_credit > 0) {
							ProfileCache newCache = CampusPreferences.getCachedInfo();
							if (newCache != null && !StringUtils.isBlank(newCache.credit)) {
								long credit = Long.valueOf(newCache.credit) + add_credit;
								StudentProcessor.getInstance().updateCreditSum(String.valueOf(credit));
							}
							// The credit event is sent even when no cached profile or credit value
							// exists.
							AppConfig.dispatchEvent(String.valueOf(add_credit), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A missing user_id or id is copied from the item so the saved row keeps its keys.
				if (StringUtils.isBlank(studentResponse.user_id)) {
					studentResponse.user_id = item.user_id;
				}
				if (StringUtils.isBlank(studentResponse.getId())) {
					studentResponse.setId(item.getId());
				}
				// The flags are copied so StudentSaveTask can decide whether to update the current
				// user.
				studentResponse.updateName = item.updateName;
				studentResponse.updateAvatar = item.updateAvatar;
				if (!StringUtils.isBlank(studentResponse.register_message)) {
					AppHelper.showToastWithType(studentResponse.register_message, 0, 1);
				}

				// A null cache and clearCache true make the task call saveStudent and then send a
				// change notification.
				DatabaseHelper.getInstance().runAsync(new StudentSaveTask(studentResponse,null, true));

				result = 0;
			}
		} catch (ServerResponseException e) {
			e.printStackTrace();
			result = ValueParser.parseInt(e.getStatusMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public static class StudentSaveTask extends DatabaseTask {
		private Student student;
		private ProfileCache cache;
		private boolean clearCache;

		public StudentSaveTask(Student student, ProfileCache cache, boolean clearCache) {
			this.student = student;
			this.cache = cache;
			this.clearCache = clearCache;
		}

		@Override
		public int getPriority() {
			return 0;
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
			if (student != null) {
				// Only a name or avatar change on the logged-in user's own record updates the
				// current user. It saves the user, calls setCurrentUser(null, false), and queues
				// UserInfoSave with the new name and avatar.
				if ((student.updateName || student.updateAvatar) && student.user_id != null && student.user_id.equals(LoochaSettings.getLoginUserId())) {
					User user = LoochaSettings.getCurrentUser();
					if (user != null) {
						user.name = student.name;
						user.avatar = student.avatar;
						UserManager.getInstance().save(user, database);
						LoochaSettings.setCurrentUser(null, false);
                        DatabaseHelper.getInstance().runAsync(new UserInfoSave(LoochaSettings.getLoginUserId(), student.name, student.avatar));
					}

				}
				ProfileCache newCache;
				// A provided ProfileCache saves the student together with the profile; otherwise
				// only the student is saved.
				if ((newCache=cache) != null) {
					StudentProcessor.getInstance().saveStudentWithProfile(student, newCache, database);
				} else {
					StudentProcessor.getInstance().saveStudent(student, database);
				}
				// A null argument sends a general student-changed notification.
				if (clearCache) {
					StudentProcessor.getInstance().notifyStudentChanged((Student)null);
				}
			}
			return false;
		}
	}

    private static class UserInfoSave extends DatabaseTask{
         private String userId;
         private String userName;
         private String avatarUrl;
        public UserInfoSave(String userId,String userName,String avatarUrl){
            this.userId = userId;
            this.userName = userName;
            this.avatarUrl = avatarUrl;
        }
        @Override
        public boolean execute() throws Exception {
            final SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            ((SpaceMessageProcessor4) (SpaceMessageProcessor4.getInstance())).updateShareCount(userId, userName,avatarUrl,database);
            if(WaterfallProcessor.getInstance().updatePublisher(userId, userName,avatarUrl,database)){
                WaterfallProcessor.getInstance().sendRefreshBroadcast(null, true);
            }
            return false;
        }
    }

	@Override
	public Class getEntityClass() {
		return Student.class;
	}
}
