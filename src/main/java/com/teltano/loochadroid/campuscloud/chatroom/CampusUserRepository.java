/*
 * Serves student-profile calls over the campus HTTP API, building parameter maps and form fields
 * and passing them to the inherited requestServer, requestWithParams and requestPaged helpers.
 * Every request sends the logged-in user's id as user_id. Profile lookups read the local
 * friend-student data through StudentProcessor. Remote profile fetches and credit counts are
 * written back through that same processor. Other calls upload an avatar file, post a complaint
 * with typed contents, and read point and complaint-type data. QR-code images are built once per
 * student from an encrypted payload and cached as JPEG files that later calls reuse.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.cachebean.StudentCacheBean;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.StudentDao;
import com.teltano.loochadroid.http.param.impl.FileFormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.loader.QRCodeInterface;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.PointDouble;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.model.server.ServerResponseCreditMessage;
import com.teltano.loochadroid.model.server.ServerResponseProps;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.ComplainBean;
import com.teltano.loochadroid.model.server.campus.ComplainTypes;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.StudentProcessor;
import com.teltano.loochadroid.upload.UploadTask;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.crypto.CryptoHelper;
import com.teltano.loochadroid.utils.DexLoader;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampusUserRepository  extends EntityProcessor2<Student> implements StudentDao {
    /**
     * The entity-table hooks are empty: no table name is given and nothing is saved, so Student
     * data is stored only through the StudentProcessor calls below.
     */
    @Override
    protected String getTableName() {
        return null;
    }

    @Override
    protected void saveEntity(Student entity, SQLiteDatabase db) throws Exception {

    }

    /**
     * Always false, whatever StudentProcessor has stored.
     */
    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public UserCreditAvatar fetchCreditAvatar(String avatarPath) throws ServerResponseException, ResponseCodeException, ConnectException {
        UserCreditAvatar userCreditAvatar = null;
        // An empty path, or a path with no file on disk, returns null before any request.
        // Otherwise the file is sent as the multipart field named file.
        if (TextUtils.isEmpty(avatarPath) || !(new File(avatarPath)).exists()) {
            return null;
        } else {
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("user_id", LoochaSettings.getLoginUserId());
            List<FormField> formFields = new ArrayList<FormField>();
            FileFormField file = new FileFormField();
            file.setName("file");
            file.setBody(avatarPath);
            formFields.add(file);
            ServerResponseProps result = requestServer(params,ApiEndpoint.CampusStudentAvatarCreate,formFields,ServerResponseProps.class);
            userCreditAvatar = result.userCreditAvatar;
        }
        return userCreditAvatar;
    }

    @Override
    public StudentCacheBean getStudentCache(String studentId) {
        Cursor cursor = null;
        StudentCacheBean studentCache = null;
        if (!TextUtils.isEmpty(studentId)) {
            // Reads only local data. It returns null for an empty id, a null cursor or no matching
            // row, and uses only the first row if several match.
            cursor = StudentProcessor.getInstance().queryFriendStudent(BaseApplication.getInstance(), studentId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    StudentCacheBean student = new StudentCacheBean();
                    student.loadFromCursor(cursor);
                    studentCache = student;
                }
                // Closed on both paths, after loadFromCursor has read the row.
                cursor.close();
            }
        }
        return studentCache;
    }


    @Override
    public StudentCacheBean fetchStudentCache(String studentId) throws ServerResponseException, ResponseCodeException, ConnectException {
        ServerResponseCampusUser result = null;
        Student campusUser = null;
        if (TextUtils.isEmpty(studentId)) {
            return null;
        }
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("student_id", studentId);
        // Endpoint choice: the login user's own id uses the student-list query, the ad build uses
        // the admin user-info path, and anyone else uses the regular student query. For example,
        // login 42 asking for 42 takes the first branch, while asking for 7 takes the second or
        // third.
        if (studentId.equals(LoochaSettings.getLoginUserId())){
            result = requestWithParams(params,ApiEndpoint.CampusStudentListQuery,null,ServerResponseCampusUser.class);
        } else if(CampusHelper.isAdVersion()) {
            result = requestWithParams(params, CampusApiPaths.getAdminViewUserInfo(), null, ServerResponseCampusUser.class);
        } else {
            result = requestWithParams(params,ApiEndpoint.CampusStudentQuery,null,ServerResponseCampusUser.class);
        }
        if (result != null){
            campusUser = result.student;
        }
        StudentCacheBean studentCacheBean = null;
        // A non-null response is turned into a cache bean, and its student is saved as a profile
        // under the requested id.
        if (result != null){
            studentCacheBean = new StudentCacheBean();
            studentCacheBean.loadFrom(campusUser);
            StudentProcessor.getInstance().saveProfile(campusUser,studentId);
        }
        return studentCacheBean;
    }

    @Override
    public String fetchStudentSummary(String studentId, List<String> typeIds, List<Object> texts) throws ServerResponseException, ResponseCodeException, ConnectException {
        String result = null;
        // The whole body is inside the try, so network and server errors are printed and become a
        // null return instead of propagating, despite the throws clause.
        try {
            ArrayList<MContent> contents = UploadTask.convertContents(texts);
            ComplainBean complainBean = new ComplainBean();
            complainBean.contents = contents;
            // Type ids are sent as one comma-joined string, e.g. ["3", "7"] becomes "3,7".
            complainBean.type_id = TextUtils.join(",",typeIds.toArray());

            HashMap<String,String> params = new HashMap<String, String>();
            params.put("user_id", LoochaSettings.getLoginUserId());
            // Posts to the complaint-create endpoint with studentId as the other user. The result
            // is the server's response text.
            params.put("other_user_id",studentId);
            ServerResponse serverResponse  = requestServer(params,ApiEndpoint.CampusComplainCreate,complainBean) ;
            if (serverResponse != null){
                result  = serverResponse.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public PointDouble fetchPointDouble(String userId) throws ConnectException, ResponseCodeException, ServerResponseException {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("other_user_id", userId);
        // Returns null when the response is null. Otherwise it returns whatever pointDouble the
        // response holds, which may itself be null.
        ServerResponseCampusUser result = requestWithParams(params, CampusApiPaths.userPointDouble,null,ServerResponseCampusUser.class);
        PointDouble pointDouble = null;
        if(result != null){
            pointDouble = result.pointDouble;
        }
        return pointDouble;
    }

    @Override
    public ComplainTypes fetchComplainTypes() throws ServerResponseException, ResponseCodeException, ConnectException {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        // Complaint types come from a paged query; a null response yields null.
        ServerResponseCampusUser result = requestPaged(params, ApiEndpoint.CampusComplainTypeQuery,"1",null,50,ServerResponseCampusUser.class);
        if(result != null){
            return result.complainTypes;
        }
        return null;
    }

    @Override
    public UserCreditCount fetchCreditCount(String otherUserId) throws ServerResponseException, ResponseCodeException, ConnectException {
        UserCreditCount userCreditCount = null;
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("user_id", LoochaSettings.getLoginUserId());
        params.put("other_user_id",otherUserId);
        List<FormField> formFields = new ArrayList<FormField>();
        StringFormField stringFormField = new StringFormField();
        stringFormField.setName("version");
        // The request posts a single form field, version=1, to the praise-space create endpoint.
        stringFormField.setBody(String.valueOf("1"));
        formFields.add(stringFormField);
        ServerResponseCreditMessage responseCreditMessage = requestServer(params,ApiEndpoint.CampusPraiseSpaceCreate
                ,(Object)null,formFields,ServerResponseCreditMessage.class);
        if (responseCreditMessage != null){
            userCreditCount = responseCreditMessage.creditCount;
            // The count is cached for otherUserId whenever a response arrives, even if its
            // creditCount is null.
            StudentProcessor.getInstance().saveCreditCount(otherUserId,responseCreditMessage.creditCount);
        }
        return userCreditCount;
    }

    // Returns the path of the student's QR code image, generating and caching it when missing.
    @Override
    public synchronized String buildStudentKey(String studentId) {
        String qrCodePath = null;
        if (TextUtils.isEmpty(studentId)) {
            qrCodePath = null;
        } else {
            String rootDir = null;
            // Uses the shared temp directory when storage is available, otherwise a private
            // profile directory created on demand. Both roots must end in a separator, because the
            // file name is appended directly.
            if (FileUtils.isStorageAvailable(true)) {
                rootDir = LoochaSettings.tmpDir;
            } else {
                rootDir = AppHelper.getAppContext().getDir("profile", Context.MODE_PRIVATE).getAbsolutePath() + "/";
                File directory = new File(rootDir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
            }
            String fileName = "qrcode_" + studentId;
            String fullPath = rootDir + fileName;
            File file = new File(fullPath);
            // An existing file is returned as it is, so the image is generated once per id and
            // directory and is never refreshed here.
            if (file.exists()) {
                return file.getAbsolutePath();
            } else {
                String prefix = BaseApplication.getInstance().getString(R.string.qr_code_prefix);
                // The payload is userId=<id>. It is encrypted with CryptoHelper, then prefixed
                // with the qr_code_prefix string resource before encoding.
                String content = "userId=" + studentId;
                CryptoHelper helper = new CryptoHelper();
                try {
                    helper.setKey("QR_CODE_KEY_PLACEHOLDER");
                    content = helper.encrypt(content);
                    content = prefix + content;
                    // The QR generator is loaded at runtime from loochalibrary.jar through
                    // DexLoader and cast to QRCodeInterface.
                    QRCodeInterface qrCodeInterface = (QRCodeInterface)DexLoader.getInstance().loadClass2("loochalibrary.jar","com.teltano.loochadroid.loader.impl.QRCodeImpl");
                    Bitmap bitmap = qrCodeInterface.generateQRCode(content);
                    // Saved as JPEG at quality 100. A failed save or any exception leaves the path
                    // null.
                    if (BitmapUtils.saveBitmapAsJpeg(file, bitmap, 100)) {
                        qrCodePath = file.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return qrCodePath;
    }
}
