/*
 * Declares student reads over EntityProcessor<Student>. Most calls declare the three network
 * exceptions, while getStudentCache and buildStudentKey declare none, which separates calls that
 * can fail on the network from those that cannot. getStudentCache and fetchStudentCache both take
 * a String studentId and return a StudentCacheBean.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.cachebean.StudentCacheBean;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.PointDouble;
import com.teltano.loochadroid.model.server.UserCreditCount;
import com.teltano.loochadroid.model.server.campus.ComplainTypes;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.model.server.campus.UserCreditAvatar;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

import java.net.ConnectException;
import java.util.List;

public interface StudentDao extends EntityProcessor<Student> {
   
    /**
     * typeIds and texts are passed as separate lists, and texts is typed List<Object>, so its
     * elements carry no static type.
     */
    String fetchStudentSummary(String studentId, List<String> typeIds, List<Object> texts) throws ServerResponseException, ResponseCodeException, ConnectException;

    /**
     * Declares no checked exception, unlike fetchStudentCache, which returns the same
     * StudentCacheBean type for the same studentId.
     */
    StudentCacheBean getStudentCache(String studentId);
    
    StudentCacheBean fetchStudentCache(String studentId) throws ServerResponseException, ResponseCodeException, ConnectException;

    UserCreditCount fetchCreditCount(String otherUserId) throws ServerResponseException, ResponseCodeException, ConnectException;

    PointDouble fetchPointDouble(String userId) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    UserCreditAvatar fetchCreditAvatar(String avatarPath) throws ServerResponseException, ResponseCodeException, ConnectException;
    
    ComplainTypes fetchComplainTypes() throws ServerResponseException, ResponseCodeException, ConnectException;
    
    /**
     * Returns a String built from the studentId and declares no exception.
     */
    String buildStudentKey(String studentId);
    
}
