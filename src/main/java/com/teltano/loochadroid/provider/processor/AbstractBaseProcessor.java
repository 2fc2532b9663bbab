/*
 * Sends authenticated HTTP requests to an ApiEndpoint and turns the reply into a typed server
 * response or an exception. Each public entry point builds its request body (nothing, form fields,
 * a JSON body, raw text or multipart files) and hands it to one of the HttpManager execute
 * methods. It then maps the returned status code: -2 and 403 become NetworkException, other
 * negative codes become ConnectException, and anything but 200 or 409 becomes
 * ResponseCodeException. On 200 or 409 the body is read as a string, deserialized into the
 * requested class and passed with its status code to EntityProcessor2.checkResponse before being
 * returned.
 */
package com.teltano.loochadroid.provider.processor;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.NetworkException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.FileFormField;
import com.teltano.loochadroid.http.param.impl.JsonFormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @exception NetworkException(403, -2)
 * @exception ConnectException(statusCode < 0)
 * @exception ResponseCodeException(other status codes)
 */
@SuppressWarnings("unused")
public abstract class AbstractBaseProcessor extends ObjectParser {
    /**
     * Shortcut that deserializes the reply as a plain ServerResponse.
     */
    public <S> ServerResponse postRequest(Map<String, String> headMap, ApiEndpoint mAPI) throws Exception {
        return postRequest(headMap, mAPI, ServerResponse.class);
    }

    public <S, T extends BaseServerResponse> T postRequest(Map<String, String> headMap, ApiEndpoint mAPI, Class<T> clazz) throws Exception {
        // Only the header map is sent; no form fields or body go with this request.
        StatusEntityPair statusEntityPair = HttpManager.executeSimple(mAPI, headMap);
        int statusCode = statusEntityPair.getCode();
        // The -2 check must come before the general negative check, otherwise -2 would be reported
        // as a ConnectException instead of a NetworkException.
        if (statusCode == -2) {
            AppLogger.debug("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new NetworkException();
        } else if (statusCode < 0) {
            throw new ConnectException();
        }
        // A 409 reply is not an error here: it falls through to parsing exactly like 200, and
        // checkResponse receives the real code so it can tell the two apart.
        if (statusCode == 403) {
            AppLogger.debug("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new NetworkException();
        } else if (statusCode != 200
                && statusCode != 409) {
            // 如果返回值既不是HTTP_OK也不是HTTP_CONFLICT
            throw new ResponseCodeException(statusCode);
        } else {
            // The body is read only for 200 and 409; the cast on the return relies on fromJsonSafe
            // having built an instance of clazz.
            BaseServerResponse serverResponse = JsonSerializer.fromJsonSafe(HttpUtils.entityToString(statusEntityPair.getEntity()), clazz);
            EntityProcessor2.checkResponse(serverResponse, statusCode);
            return (T) serverResponse;
        }
    }

    public <S> ServerResponse postRequestWithParams(Map<String, String> headMap, ApiEndpoint mAPI, List<FormField> entities) throws Exception {
        return postRequestWithParams(headMap, mAPI, entities, ServerResponse.class);
    }

    public <S, T extends BaseServerResponse> T postRequestWithParams(Map<String, String> headMap, ApiEndpoint mAPI, List<FormField> entities, Class<T> clazz) throws Exception {
        // Same status mapping as postRequest, but the form fields are sent through
        // executeAuthorized.
        StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(mAPI, headMap, entities);
        int statusCode = statusEntityPair.getCode();
        if (statusCode == -2) {
            AppLogger.debug("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new NetworkException();
        } else if (statusCode < 0) {
            throw new ConnectException();
        }
        if (statusCode == 403) {
            AppLogger.debug("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new NetworkException();
        } else if (statusCode != 200
                && statusCode != 409) {
            // 如果返回值既不是HTTP_OK也不是HTTP_CONFLICT
            throw new ResponseCodeException(statusCode);
        } else {
            BaseServerResponse serverResponse = JsonSerializer.fromJsonSafe(HttpUtils.entityToString(statusEntityPair.getEntity()), clazz);
            EntityProcessor2.checkResponse(serverResponse, statusCode);
            return (T) serverResponse;
        }
    }

    public <S> ServerResponse postJson(Map<String, String> headMap, ApiEndpoint mAPI, S o) throws Exception {
        return postJson(headMap, mAPI, o, ServerResponse.class);
    }

    public <S, T extends BaseServerResponse> T postJson(Map<String, String> headMap, ApiEndpoint mAPI, S o, Class<T> clazz) throws Exception {
        // The cast on null picks the overload that takes a form-field list, so the JSON body goes
        // out with no extra fields.
        return postJson(headMap, mAPI, o, (List<FormField>) null, clazz);
    }

    public <S, T extends BaseServerResponse> T postJson(Map<String, String> headMap, ApiEndpoint mAPI, S o, List<FormField> formFields, Class<T> clazz) throws Exception {
        // jsonParams stays null when o is null and is passed on to executeBodyWithParams as such;
        // later it is reused to hold the response text.
        String jsonParams = null;
        if (o != null) {
            jsonParams = JsonSerializer.toJsonSafe(o);
            AppLogger.debug("AbstractBaseProcessor", "send jsonString is ", jsonParams);
        } else
            AppLogger.debug("AbstractBaseProcessor", "send jsonString is ", jsonParams);
        // The serialized object goes as the request body and formFields (possibly null) go
        // alongside it.
        StatusEntityPair statusEntityPair = HttpManager.executeBodyWithParams(mAPI, headMap, jsonParams, formFields);
        int statusCode = statusEntityPair.getCode();
        if (statusCode == -2) {
            AppLogger.debug("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new NetworkException();
        } else if (statusCode < 0) {
            AppLogger.debug("AbstractBaseProcessor", "ConnectException error code = ", statusCode);
            throw new ConnectException();
        }
        if (statusCode == 403) {
            AppLogger.debug("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new NetworkException();
        } else if (statusCode != 200
                && statusCode != 409) {
            // 如果返回值既不是HTTP_OK也不是HTTP_CONFLICT
            AppLogger.debug("AbstractBaseProcessor", "HttpException error code = ", statusCode);
            throw new ResponseCodeException(statusCode);
        } else {
            jsonParams = HttpUtils.entityToString(statusEntityPair.getEntity());
            AppLogger.debug("AbstractBaseProcessor", "response jsonString is ", jsonParams);
            BaseServerResponse serverResponse = JsonSerializer.fromJsonSafe(jsonParams, clazz);
            EntityProcessor2.checkResponse(serverResponse, statusCode);
            return (T) serverResponse;
        }
    }

    /**
     * Static and stricter than the other senders: only 200 succeeds, and -2 and 403 get no special
     * handling, so -2 raises ConnectException and 403 raises ResponseCodeException(403).
     */
    public static String postRawString(Map<String, String> headMap, ApiEndpoint mAPI, String rawParams) throws Exception {
        StatusEntityPair statusEntityPair = HttpManager.executeXml(mAPI, headMap, rawParams);
        int statusCode = statusEntityPair.getCode();
        if (statusCode < 0) {
            AppLogger.debug("AbstractBaseProcessor", "ConnectException error code = ", statusCode);
            throw new ConnectException();
        }
        if (statusCode != 200) {
            AppLogger.debug("AbstractBaseProcessor", "HttpException error code = ", statusCode);
            throw new ResponseCodeException(statusCode);
        } else {
            // The reply text is returned as-is, with no deserialization and no checkResponse call.
            rawParams = HttpUtils.entityToString(statusEntityPair.getEntity());
            return rawParams;
        }
    }

    public <S, T extends BaseServerResponse> T postJsonWithFile(Map<String, String> headMap, ApiEndpoint mAPI, S o, String file, Class<T> clazz) throws Exception {
        // Passes null for cover, version and v, so only the file and json parts can be sent.
        return postJsonWithFilesAndVersion(headMap, mAPI, o, file, null, null, null, clazz);
    }

    public <S, T extends BaseServerResponse> T postJsonWithFiles(Map<String, String> headMap, ApiEndpoint mAPI, S o, String file, String cover, Class<T> clazz) throws Exception {
        return postJsonWithFilesAndVersion(headMap, mAPI, o, file, cover, null, null, clazz);
    }

    /**
     * Builds a multipart field list in a fixed order (file, cover, version, v, json) and sends it
     * with executeAuthorized. Optional parts are skipped silently when their condition fails, so a
     * missing file does not raise an error.
     */
    public <S, T extends BaseServerResponse> T postJsonWithFilesAndVersion(Map<String, String> headMap, ApiEndpoint mAPI, S o, String file, String cover, String version, String v, Class<T> clazz) throws Exception {
        List<FormField> formFields = new ArrayList<FormField>();
        // A path that is blank or does not exist on disk is left out instead of failing the
        // upload.
        if (!StringUtils.isBlank(file) && new File(file).exists()) {
            FileFormField fileFormField = new FileFormField();
            fileFormField.setName("file");
            fileFormField.setBody(file);
            formFields.add(fileFormField);
        }
        // The cover is attached only if its path starts with LoochaSettings.rootDir, so a cover
        // file elsewhere on disk is dropped even when it exists.
        if (!StringUtils.isBlank(cover) && cover.startsWith(LoochaSettings.rootDir) && new File(cover).exists()) {
            FileFormField fileFormField = new FileFormField();
            fileFormField.setName("cover");
            fileFormField.setBody(cover);
            formFields.add(fileFormField);
        }
        if (!StringUtils.isBlank(version)) {
            JsonFormField formField = new JsonFormField();
            formField.setName("version");
            formField.setBody(version);
            formFields.add(formField);
        }
        // Unlike the blank checks above, TextUtils.isEmpty lets a whitespace-only v through, so "
        // " is still sent.
        if(!TextUtils.isEmpty(v)){
            StringFormField formField = new StringFormField();
            formField.setName("v");
            formField.setBody(v);
            formFields.add(formField);
        }
        // The json part is always added last, even when o is null, in which case its body is
        // whatever toJsonSafe returns for null.
        String json = JsonSerializer.toJsonSafe(o);
        AppLogger.debug("AbstractBaseProcessor", "send json : ", json);
        JsonFormField formField = new JsonFormField();
        formField.setName("json");
        formField.setBody(json);
        formFields.add(formField);
        StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(mAPI, headMap, formFields);
        int statusCode = statusEntityPair.getCode();
        if (statusCode == -2) {
            throw new NetworkException();
        } else if (statusCode < 0) {
            throw new ConnectException();
        }
        if (statusCode == 403) {
            throw new NetworkException();
        } else if (statusCode != 200
                && statusCode != 409) {
            // 如果返回值既不是HTTP_OK也不是HTTP_CONFLICT
            throw new ResponseCodeException(statusCode);
        } else {
            String response = HttpUtils.entityToString(statusEntityPair.getEntity());
            AppLogger.debug("AbstractBaseProcessor", "response json", response);
            BaseServerResponse serverResponse = JsonSerializer.fromJsonSafe(response, clazz);
            EntityProcessor2.checkResponse(serverResponse, statusCode);
            return (T) serverResponse;
        }
    }

    /**
     * Shortcut that reads the page as a plain ServerResponse.
     */
    protected ServerResponse queryPage(Map<String, String> headMap, ApiEndpoint mAPI, String after, String before, int limit) throws Exception {
        return queryPage(headMap, mAPI, after, before, limit, ServerResponse.class);
    }

    /**
     * Turns paging arguments into form fields, adding each only when set. Example: after=null,
     * before="abc", limit=20 gives the fields limit=20 and before=abc; limit -1 leaves out the
     * limit field.
     */
    public <T extends BaseServerResponse> T queryPage(Map<String, String> headMap, ApiEndpoint mAPI, String after, String before, int limit, Class<T> clazz) throws Exception {
        List<FormField> entities = new ArrayList<FormField>();
        if (limit != -1) {
            StringFormField formField = new StringFormField();
            formField.setName("limit");
            formField.setBody(String.valueOf(limit));
            entities.add(formField);
        }
        if (!StringUtils.isBlank(before)) {
            StringFormField formField = new StringFormField();
            formField.setName("before");
            formField.setBody(before);
            entities.add(formField);
        }
        if (!StringUtils.isBlank(after)) {
            StringFormField formField = new StringFormField();
            formField.setName("after");
            formField.setBody(after);
            entities.add(formField);
        }
        return requestWithParams(headMap, mAPI, entities, clazz);
    }

    public <T extends BaseServerResponse> T requestWithParams(Map<String, String> headMap, ApiEndpoint mAPI, List<FormField> entities, Class<T> clazz) throws Exception {
        return requestWithParamLists(headMap, mAPI, entities, (List<FormField>) null, clazz);
    }

    /**
     * Only the first list is sent. Unlike the post methods there is no -2 or 403 branch, so -2
     * becomes ConnectException and 403 becomes ResponseCodeException(403).
     */
    public <T extends BaseServerResponse> T requestWithParamLists(Map<String, String> headMap, ApiEndpoint mAPI, List<FormField> entities, List<FormField> entities1, Class<T> clazz) throws Exception {
        StatusEntityPair statusEntityPair = HttpManager.executeAuthorized(mAPI, headMap, entities);
        int statusCode = statusEntityPair.getCode();
        if (statusCode < 0) {
            throw new ConnectException();
        } else if (statusCode != 200
                && statusCode != 409) {
            // 如果返回值既不是HTTP_OK也不是HTTP_CONFLICT
            throw new ResponseCodeException(statusCode);
        } else {
            String response = HttpUtils.entityToString(statusEntityPair.getEntity());
            AppLogger.debug("AbstractBaseProcessor", "response:", response);
            AppLogger.info("AbstractBaseProcessor", "Json UserRelServerResponse begin");
            // Parsing goes through the protected parseResponse, so a subclass can replace the JSON
            // mapping for every paged or form-field request.
            BaseServerResponse serverResponse = parseResponse(response, clazz);
            AppLogger.info("AbstractBaseProcessor", "Json UserRelServerResponse end");
            EntityProcessor2.checkResponse(serverResponse, statusCode);
            return (T) serverResponse;
        }
    }

    /**
     * Default mapping: direct JSON deserialization into clazz.
     */
    protected <T extends BaseServerResponse> T parseResponse(String response, Class<T> clazz) throws Exception {
        return JsonSerializer.fromJsonSafe(response, clazz);
    }
}
