/*
 * Wraps one shared Apache HttpClient executor for API calls and file downloads. The static request
 * methods each test connectivity, then get the lazily built client from prepareClient, which also
 * schedules idle-connection cleanup. They fill #key# placeholders in the endpoint path, resolve
 * relative paths, add Basic auth where asked and return a StatusEntityPair, with failures mapped
 * to codes such as -1 and -2. Replies are then post-processed: a 401 clears the stored password
 * and opens login, and a 403 on a campus session without a bound mobile opens binding. Error
 * bodies are logged or drained. The instance methods download whole files using If-Modified-Since,
 * and DownloadConnection resumes ranged downloads into a ChunkedFile temp file, which is moved to
 * the destination once every byte has arrived.
 */
package com.teltano.loochadroid.http;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.MessageException;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.download.ChunkedFile;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.method.HttpExecutor;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.method.SslSocketFactoryProvider;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.receiver.CacheClearReceiver;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.loochadroid.utils.SafeFileOutputStream;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpManager {

	private static final String TAG = HttpManager.class.getSimpleName();
	/**
	 * Global offline flag; only setOffline broadcasts a change, so assigning the field directly
	 * sends nothing.
	 */
	public static boolean offline = false;

	/**
	 * Created once by getInstance; its constructor also fills the static client and
	 * connectionReaper, so both stay null until getInstance has run.
	 */
	private static HttpManager instance = null;

	/**
	 * Shared executor over one thread-safe connection pool; every request path reassigns it from
	 * prepareClient, which always returns this same object.
	 */
	private static HttpExecutor client;

	private static ConnectionReaper connectionReaper;

	/**
	 * Keeps at most one idle-close task pending: calls made while a task is scheduled do nothing,
	 * and the task clears closeTask before closing connections idle for 30 seconds or more, so the
	 * next request can schedule another round.
	 */
	public static class ConnectionReaper {

		private final ThreadSafeClientConnManager connectionManager;

		public ConnectionReaper(ThreadSafeClientConnManager connectionManager) {
			this.connectionManager = connectionManager;
		}

		/**
		 * Pending idle-close task or null; read and written only while holding the
		 * connectionManager lock.
		 */
		private ScheduledFuture<?> closeTask;

		private Runnable idleCloseTask = new Runnable() {
			@Override
			public void run() {
				// Cleared before closing, so a request arriving during the close can already
				// schedule the next round.
				synchronized (connectionManager) {
					closeTask = null;
				}
				connectionManager.closeIdleConnections(30, TimeUnit.SECONDS);
			}
		};

		public void scheduleIdleClose() {
			synchronized (connectionManager) {
				if (closeTask == null) {
					closeTask = LoochaExecutor.getInstance().schedule(idleCloseTask, 60, TimeUnit.SECONDS);
				}
			}
		}
	}

	/**
	 * Pool limits: up to 100 connections in total over HTTP/1.1, 15000 ms to connect and 60000 ms
	 * read timeout per socket.
	 */
	private HttpManager() {
		BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 60000);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SslSocketFactoryProvider.getSocketFactory(), 443));
		// Registering "https" a second time replaces the entry above; it keeps 443 as the port of
		// an https URL that names none.
		registry.register(new Scheme("https", SslSocketFactoryProvider.getSocketFactory(), 443));
		// The executor and the reaper share one connection manager, so the reaper closes idle
		// connections that the executor opened.
		ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(params, registry);
		client = new HttpExecutor(threadSafeClientConnManager, params);
		connectionReaper = new ConnectionReaper(threadSafeClientConnManager);
	}

	/**
	 *
	 * @param method
	 *            http method
	 * @param params
	 *            api url parameters
	 * @param formFields
	 *            request entity
	 * @param use_auth
	 *            if request with authorization
	 * @return response content
	 * @throws ServerResponseException
	 */
	public static StatusEntityPair execute(ApiEndpoint method, Map<String, String> params, List<FormField> formFields,
			boolean use_auth) throws ServerResponseException {
		// The is_visitor_anony_user entry is a flag, not a path value: it is removed from the
		// caller's map, which therefore must be mutable, and "true" selects the visitor account
		// instead of the current user. Without use_auth the map is left as is and no user is sent.
		boolean isVisitor = false;
		if (use_auth) {
			if (params != null) {
				isVisitor = TextUtils.equals("true", params.get("is_visitor_anony_user"));
				params.remove("is_visitor_anony_user");
			}
			return executeWithAuth(method, params, formFields, isVisitor ? LoochaSettings.getVisitorUser() : LoochaSettings
					.getCurrentUser(), isVisitor);
		} else {
			return executeWithAuth(method, params, formFields, null, false);
		}
	}

	/**
	 * With null params the path is used without placeholder substitution, and visitor false keeps
	 * the login gate in executeWithAuth active.
	 */
	public static StatusEntityPair executeForUser(ApiEndpoint apiMethod, List<FormField> fields, User user) throws ServerResponseException {
		return executeWithAuth(apiMethod, null, fields, user, false);
	}

	/**
	 * Execution entrance, tests the connection, builds the http message
	 * and adds authorization
	 *
	 */
	@SuppressWarnings("unchecked")
	public static StatusEntityPair executeWithAuth(ApiEndpoint apiMethod, Map<String, String> params, List<FormField> fields,
			User user, boolean visitor) throws ServerResponseException {
		ConnectionService.getInstance().testConnection();
		// Non-visitor requests that fail isRequestAllowed never reach the network: the password is
		// cleared, login is shown and a synthetic 401 is returned.
		if (!visitor && !isRequestAllowed(apiMethod)) {
			clearCredentials();
			return new StatusEntityPair(401, null);
		}

		// Must come before any use of client, since on first use prepareClient is what creates the
		// executor.
		client = prepareClient();
		String urlString = buildUrl(apiMethod, params);

		HttpResponse response;
		try {
			// URI.create throws IllegalArgumentException on malformed text; the generic catch
			// below turns that into status -1.
			HttpUriRequest request = apiMethod.getMethod().buildRequest(URI.create(toAbsoluteUrl(urlString)), fields);
			AppLogger.info(TAG, "method: ", request.getMethod(), ", url: ", request.getURI().toString());
			addAuthHeader(request, user, !urlString.startsWith("http://"));
			request.addHeader("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
			response = client.execute(request);
			if (debug) {
				AppLogger.info(TAG, "response method: ", response.getStatusLine().getStatusCode(), " ", request.getMethod(),
						", url: ", request.getURI().toString());
			}
		} catch (FileNotFoundException ex) {
			// a file of the request was not found
			throw new ServerResponseException(String.valueOf(-10001));
		} catch (Exception e) {
			// Any other failure, such as a timeout or an unknown host, is reported as status -1
			// with no entity.
			e.printStackTrace();
			return new StatusEntityPair(-1, null);
		}
		// Order matters: 401 and 403 handling and the logging below all run before
		// consumeErrorBody drains the body. Afterwards only 2xx/3xx replies and 409 still carry a
		// readable entity for the caller.
		handleUnauthorized(response);
		boolean isForbidden = handleForbidden(response);

		logErrorHeaders(response);
		logUnsupportedResponse(response, null, fields);
		consumeErrorBody(response);

		// A 408 from the server is reported the same way as a local network failure.
		if(response.getStatusLine().getStatusCode() == 408){
			return new StatusEntityPair(-1, null);
		}

		// A handled 403 becomes -2 with no entity; otherwise the raw status and the entity are
		// passed to the caller, who must read or consume it.
		return isForbidden ? new StatusEntityPair(-2, null) : new StatusEntityPair(response.getStatusLine()
				.getStatusCode(), response.getEntity());
	}

	/**
	 * Drains 4xx and 5xx bodies, 409 excepted, so the pooled connection can be reused. Example: a
	 * 404 body is consumed, while 409 and 200 bodies are left intact for the caller. Failures are
	 * printed and swallowed.
	 */
	private static void consumeErrorBody(HttpResponse response) {
		try {
			if (response != null && response.getStatusLine().getStatusCode() >= 400 &&
					response.getStatusLine().getStatusCode() != 409) {
				response.getEntity().consumeContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * A request may go out if any of these holds: it is a GET, the endpoint needs no auth, a login
	 * is recorded, or the stored login user id is anything other than "0".
	 */
	private static boolean isRequestAllowed(ApiEndpoint apiMethod) {
		return apiMethod.getMethod().equals(HttpMethod.GET) || !apiMethod.isAuthRequired() || LoochaSettings.isLoggedIn() ||
				!LoochaSettings.getLoginUserId().equals("0");
	}

	/**
	 * For 400 replies, logs every header and the body lines joined without line breaks; the body
	 * stream is read here, before consumeErrorBody runs.
	 */
	private static void logErrorHeaders(HttpResponse response) {
		try {
			if (response.getStatusLine().getStatusCode() == 400) {
				AppLogger.debug(TAG, "print http header when 400 error");
				for (Header header : response.getAllHeaders()) {
					AppLogger.info(TAG, "name: ", header.getName(), "; value: ", header.getValue());
				}
				InputStreamReader inputStreamReader = new InputStreamReader(response.getEntity().getContent());
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String readLine = "";
				String content = "";
				while ((readLine = bufferedReader.readLine()) != null) {
					content = content + readLine;
				}
				AppLogger.info(TAG, "content: ", content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For 415 replies, logs the headers, the reply body, the sent JSON (null when called from
	 * executeWithAuth) and the concatenated bodies of the fields, or "empty" when there are none.
	 * Exceptions are swallowed, so this logging never changes the result.
	 */
	private static void logUnsupportedResponse(HttpResponse response, String json, List<FormField> fields) {
		try {
			// 415
			if (response.getStatusLine().getStatusCode() == 415) {
				AppLogger.debug(TAG, "print http header when 451 error");
				for (Header header : response.getAllHeaders()) {
					AppLogger.info(TAG, "name: ", header.getName(), "; value: ", header.getValue());
				}

				InputStreamReader isr = new InputStreamReader(response.getEntity().getContent());
				BufferedReader bufferedReader = new BufferedReader(isr);
				String readLine = "";
				String content = "";
				while ((readLine = bufferedReader.readLine()) != null) {
					content = content + readLine;
				}
				AppLogger.info(TAG, "content: ", content);
				AppLogger.info(TAG, "json: ", json);
				String sendEntity = "";
				if (fields != null) {
					for (FormField field : fields) {
						sendEntity = sendEntity + field.getBody().toString();
					}
				} else {
					sendEntity = "empty";
				}
				AppLogger.info(TAG, "send entity: ", sendEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when a login is recorded: a 401 then clears the stored password and opens the
	 * login screen. The response still reaches the caller unchanged.
	 */
	private static void handleUnauthorized(HttpResponse response) {
		if (LoochaSettings.isLoggedIn() && response != null) {
			try {
				if (response.getStatusLine().getStatusCode() == 401) {
					AppLogger.debug(TAG, "print http header when 401 error");
					clearCredentials();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean handleForbidden(HttpResponse response) {
		boolean isForbidden = false;
		// 403 only counts as forbidden for a campus-logged-in session without a bound mobile;
		// otherwise the raw 403 reaches the caller.
		if (AppHelper.isMobileBound() || !LoochaSettings.isCampusLoggedIn()) {
			return false;
		}
		try {
			if (response != null && response.getStatusLine().getStatusCode() == 403) {
				AppLogger.debug(TAG, "print http header when 403 error");
				// Only opens the bind screen; the stored password is kept.
				clearSession();
				isForbidden = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isForbidden;
	}

	/**
	 * Used both for requests blocked locally and for 401 replies; blanking the password ends the
	 * saved login.
	 */
	private static void clearCredentials() {
		LoochaSettings.setPassword("");
		AppHelper.startLoginActivity();
	}

	private static void clearSession() {
		AppHelper.startBindActivity();
	}

	public static StatusEntityPair executeAuthorized(ApiEndpoint method, Map<String, String> params,
			List<FormField> formFields) throws ServerResponseException {
		return execute(method, params, formFields, true);
	}

	/**
	 * Generic HTTP
	 *
	 */
	public static StatusEntityPair executeSimple(ApiEndpoint method, Map<String, String> params) throws ConnectException,
			ResponseCodeException, ServerResponseException {
		// Authenticated request with no form fields.
		return execute(method, params, (List<FormField>) null, true);
	}

	/**
	 * Replaces each #key# placeholder in the path with its value; keys without a placeholder are
	 * ignored, not appended as a query. Example: /user/#uid#/photos with uid=42 gives
	 * /user/42/photos. A placeholder that has no key stays in the path literally.
	 */
	private static String buildUrl(ApiEndpoint method, Map<String, String> params) {
		String urlString = method.getPath();
		if (params != null) {
			Set<String> keySet = params.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (urlString.contains("#" + key + "#")) {
					urlString = urlString.replace("#" + key + "#", params.get(key));
				}
			}
		}
		return urlString;
	}

	/**
	 * Sends Basic auth as base64 of "mobile:password" using the default charset, replacing any
	 * earlier Authorization header. Example: mobile "a" and password "b" give "Basic YTpi".
	 * Nothing is added for a null user or when use_auth is false.
	 */
	private static void addAuthHeader(HttpUriRequest request, User user, boolean use_auth) {
		if (user != null) {
			if (use_auth) {
				try {
					String authHeader = "Basic "
							+ new String(org.apache.commons.codec.binary.Base64.encodeBase64(("" + user.mobile + ":" + user.password).getBytes()), "UTF-8");
					request.setHeader("Authorization", authHeader);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * JSON body with no extra headers.
	 */
	public static StatusEntityPair executeBody(ApiEndpoint method, Map<String, String> params, String data, boolean use_auth) {
		return executeJson(method, params, data, null, use_auth);
	}

	/**
	 * Implementation, json http request
	 *
	 */
	public static StatusEntityPair executeJson(ApiEndpoint method, Map<String, String> params, String data, List<FormField> headers, boolean use_auth) {
		// Unlike execute, the visitor flag is stripped from params even when use_auth is false, so
		// it never reaches buildUrl.
		boolean isVisitor = false;
		if (params != null) {
			isVisitor = TextUtils.equals("true", params.get("is_visitor_anony_user"));
			params.remove("is_visitor_anony_user");
		}
		ConnectionService.getInstance().testConnection();
		// The login gate applies only to authenticated non-visitor calls.
		if (use_auth && !isVisitor && !isRequestAllowed(method)) {
			clearCredentials();
			return new StatusEntityPair(401, null);
		}

		client = prepareClient();
		String urlString = buildUrl(method, params);

		HttpResponse response;
		try {
			StringEntity entity = null;
			// With null data the request goes out without a body entity; otherwise the text is
			// sent as UTF-8 with content type application/json.
			if (data != null) {
				entity = new StringEntity(data, "UTF-8");
				entity.setContentType("application/json");
			}
			HttpUriRequest request = method.getMethod().buildRequestWithBody(URI.create(toAbsoluteUrl(urlString)), entity, headers);
			AppLogger.info(TAG, "method: ", request.getMethod(), ", url: ", request.getURI().toString());
			if (use_auth) {
				// Visitor calls authenticate as the visitor account; all others use the user
				// loaded from settings.
				addAuthHeader(request, isVisitor ? LoochaSettings.getVisitorUser() : LoochaSettings.loadCurrentUser(true),
						!urlString.startsWith("http://"));
			}
			response = client.execute(request);
			if (debug) {
				AppLogger.info(TAG, "method: ", response.getStatusLine().getStatusCode(), " ", request.getMethod(),
						", url: ", request.getURI().toString());
			}
			// Here headers doubles as the field list logged on a 415. No 401 handling runs on this
			// path, so a 401 reply leaves the stored password in place.
			logUnsupportedResponse(response, data, headers);
			consumeErrorBody(response);

			// Unlike executeWithAuth, a 408 is returned as-is rather than mapped to -1.
			if (handleForbidden(response)) {
				return new StatusEntityPair(-2, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(TAG, e.getMessage());
			return new StatusEntityPair(-1, null);
		}
		return new StatusEntityPair(response.getStatusLine().getStatusCode(), response.getEntity());
	}

	/**
	 * Like executeJson, but it authenticates as the given user and skips both the visitor flag and
	 * the isRequestAllowed gate.
	 */
	public static StatusEntityPair executeJsonAs(ApiEndpoint method, Map<String, String> params, String data, List<FormField> headers, User user) {
		ConnectionService.getInstance().testConnection();

		client = prepareClient();
		String urlString = buildUrl(method, params);

		HttpResponse response;
		try {
			StringEntity entity = null;
			if (data != null) {
				entity = new StringEntity(data, "UTF-8");
				entity.setContentType("application/json");
			}
			HttpUriRequest request = method.getMethod().buildRequestWithBody(URI.create(toAbsoluteUrl(urlString)), entity, headers);
			AppLogger.info(TAG, "method: ", request.getMethod(), ", url: ", request.getURI().toString());
			addAuthHeader(request, user, !urlString.startsWith("http://"));
			response = client.execute(request);
			if (debug) {
				AppLogger.info(TAG, "method: ", response.getStatusLine().getStatusCode(), " ", request.getMethod(),
						", url: ", request.getURI().toString());
			}
			logUnsupportedResponse(response, data, headers);
			consumeErrorBody(response);

			if (handleForbidden(response)) {
				return new StatusEntityPair(-2, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(TAG, e.getMessage());
			return new StatusEntityPair(-1, null);
		}
		return new StatusEntityPair(response.getStatusLine().getStatusCode(), response.getEntity());
	}

	/**
	 * xml http request
	 *
	 */
	public static StatusEntityPair executeXml(ApiEndpoint method, Map<String, String> params, String data) {
		// Sends no Authorization header and no extra headers; a body, if present, is UTF-8
		// text/xml. Replies of 401 and 415 get no special handling.
		ConnectionService.getInstance().testConnection();
		client = prepareClient();
		String urlString = buildUrl(method, params);

		HttpResponse response;
		try {
			StringEntity entity = null;
			if (data != null) {
				entity = new StringEntity(data, "UTF-8");
				entity.setContentType("text/xml");
			}
			HttpUriRequest request = method.getMethod().buildRequestWithBody(URI.create(toAbsoluteUrl(urlString)), entity, null);
			AppLogger.info(TAG, "method: ", request.getMethod(), ", url: ", request.getURI().toString());
			response = client.execute(request);
			if (debug) {
				AppLogger.info(TAG, "method: ", response.getStatusLine().getStatusCode(), " ", request.getMethod(),
						", url: ", request.getURI().toString());
			}
			consumeErrorBody(response);
			if (handleForbidden(response)) {
				return new StatusEntityPair(-2, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(TAG, e.getMessage());
			return new StatusEntityPair(-1, null);
		}
		return new StatusEntityPair(response.getStatusLine().getStatusCode(), response.getEntity());
	}

	public static StatusEntityPair executePostBody(ApiEndpoint method, Map<String, String> params, String data) {
		return executeBody(method, params, data, true);
	}

	@SuppressWarnings("unchecked")
	public static StatusEntityPair executeBodyWithParams(ApiEndpoint method, Map<String, String> params, String data, List<FormField> headers) {
		return executeJson(method, params, data, headers, true);
	}

	/**
	 * Creates the singleton if needed, then pushes cleanup only when no idle-close task is
	 * pending.
	 */
	private static HttpExecutor prepareClient() {
		getInstance();
		connectionReaper.scheduleIdleClose();
		return client;
	}

	/**
	 * Creates the manager once under the class lock; later calls return the same object.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	public DownloadConnection createDownloadConnection(String url, String destFile) {
		return new DownloadConnection(url, destFile);
	}

	/**
	 * Any path not starting with "http" in any letter case, which covers https too, gets the web
	 * server URL prepended with no slash inserted.
	 */
	public static String toAbsoluteUrl(String url) {
		if (!url.toLowerCase().startsWith("http")) {
			return LoochaSettings.getWebServerUrl() + url;
		} else{
			return url;
		}
	}

	/**
	 * Relative paths get the file server address, a leading slash if missing, and the user query
	 * parameters. Absolute URLs on the file server get the parameters only when they have no query
	 * string yet. Example: "img/a.jpg" becomes address + "/img/a.jpg" + params. An empty relative
	 * path throws from charAt(0).
	 */
	public static String toFullUrl(String url) {
		if (!url.toLowerCase().startsWith("http")) {
			url = LoochaSettings.getFileServerAddress() + (url.charAt(0) != '/' ? "/" + url : url)
					+ QueryParams.getUserQueryParams();
		} else if (url.contains(LoochaSettings.getFileServerAddress()) && !url.contains("?")) {
			url += QueryParams.getUserQueryParams();
		}
		return url;
	}

	/**
	 * Plain GET with no Authorization header; a modtime of 0 means no conditional header is sent.
	 */
	public HttpResponse openDownload(String url, long modtime) throws Exception {
		String fullUrl = toFullUrl(url);
		AppLogger.debug(TAG, "Download ", fullUrl);

		HttpGet request = new HttpGet(fullUrl);

		client = prepareClient();

		if (modtime != 0) {
			// HTTP date format in GMT with English names; for example, 86400000 ms formats as
			// "Fri, 02 Jan 1970 00:00:00 GMT".
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String modtimeHeader = sdf.format(new Date(modtime));
			request.addHeader("If-Modified-Since", modtimeHeader);
		}

		HttpResponse response = client.execute(request);
		if (response == null) {
			throw new IOException("DownloadConn no response: " + url);

		}
		return response;
	}

	public boolean download(String url, String destFile, boolean shouldCheckAvailableStorage) throws Exception {
		return this.downloadToFile(url, destFile, shouldCheckAvailableStorage, null);
	}

	/**
	 * Download the requested file
	 *
	 * @param downListener
	 *            called peridoically with progress
	 */
	public boolean downloadToFile(String url, String destFile, boolean shouldCheckAvailableStorage,
			DownloadListener2 downListener) throws Exception {
		File f = new File(destFile);

		// The existing file's mtime, which an earlier download set from Last-Modified, becomes
		// If-Modified-Since. An unchanged resource then returns 304 and false, and the file is
		// left untouched.
		long modtime = f.exists() ? f.lastModified() : 0;
		HttpResponse response = openDownload(url, modtime);
		int responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == HttpStatus.SC_NOT_MODIFIED) {
			AppLogger.debug(TAG, " not modified");
			return false;
		}

		// Other non-2xx codes drain the body and throw, leaving any existing file in place.
		if (responseCode < 200 || responseCode >= 300) {
			consumeErrorBody(response);
			throw new IOException("Download err " + responseCode);
		}

		Header[] lastModiHeaders = response.getHeaders("Last-Modified");
		String lastModiString = null;
		if (lastModiHeaders != null && lastModiHeaders.length >= 1) {
			lastModiString = lastModiHeaders[0].getValue().trim();
		}

		HttpEntity entity = response.getEntity();
		// total is only the divisor for progress; a length of 0 is replaced by 1 to avoid dividing
		// by zero.
		long total = entity.getContentLength();
		if (total == 0) {
			// Unknown
			total = 1;
		}

		// Init file
		try {
			f.getParentFile().mkdirs();
		} catch (Exception ignore) {
		}
		// From here on the destination file holds only the new bytes written so far.
		if (f.exists()) {
			// Replace
			f.delete();
			f.createNewFile();
		} else {
			// New
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		OutputStream os = new SafeFileOutputStream(f);
		InputStream is = entity.getContent();

		// Report low storage space
		if (shouldCheckAvailableStorage && !hasEnoughSpace(entity.getContentLength())) {
			try {
				throw new MessageException("spaceLowException");
			} catch (MessageException ex) {
				ex.printStackTrace();
			}
		}
		byte[] buf = new byte[4000];
		int len, sofar = 0;
		int lastprogress = 0;
		while ((len = is.read(buf)) > 0) {
			os.write(buf, 0, len);
			if (downListener != null) {
				sofar += len;
				// Percent of total, capped at 100 before it is reported. Example: 2000 of 8000
				// bytes gives 25. The listener is called only when that integer changes.
				int progress = (int) (sofar * 100.0f / total);
				if (progress != lastprogress) {
					lastprogress = progress > 100 ? 100 : progress;
					// Report progress
					downListener.onProgress(url, lastprogress);
				}
			}
		}

		// Stamping the server's Last-Modified onto the file makes the next call send it back as
		// If-Modified-Since.
		if (lastModiString != null) {
			Date lastModiDate = new Date(lastModiString);
			long newModtime = lastModiDate.getTime();
			f.setLastModified(newModtime);
		}
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Ensure we have 2x free space requested
	 */
	private static boolean hasEnoughSpace(long len) {
		// Free space must exceed twice len; otherwise cache files are deleted to try to free len *
		// 2 bytes, and the result of that attempt is returned. Example: len 10 MB needs more than
		// 20 MB free.
		if (AppHelper.getAvailableStorageSize() > len * 2)
			return true;
		return CacheClearReceiver.deleteCacheFiles(len * 2);
	}

	/**
	 * Query the server to determine the date and time
	 * 
	 */
	public long fetchServerTime(String resource) throws Exception {
		// Reads the Date header of a GET to resource and throws if the header is absent. The
		// finally block drains the entity so the pooled connection is released; errors there are
		// ignored.
		HttpResponse response = null;
		try {
			HttpGet head = new HttpGet(resource);
			client = prepareClient();

			response = client.execute(head);

			String dateStr = response.getHeaders("Date")[0].getValue();

			Calendar c = Calendar.getInstance();
			c.setTime(new Date(dateStr));
			c.setTimeZone(TimeZone.getTimeZone("GMT+0800"));

			return c.getTimeInMillis();
		} finally {
			try {
				response.getEntity().consumeContent();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Aborts an unfinished request and closes its stream on another thread. Its values are fixed
	 * at construction, so later changes to the connection do not affect it.
	 */
	public static class AbortTask implements Runnable {

		private boolean complete;
		private HttpGet request;
		private InputStream stream;

		public AbortTask(boolean complete, HttpGet request, InputStream stream) {
			this.complete = complete;
			this.request = request;
			this.stream = stream;
		}

		@Override
		public void run() {
			if (!complete) {
				try {
					// Abort network if not complete
					if (request != null)
						request.abort();
				} catch (Exception ignore) {
				}
			}
			// Close stream
			try {
				if (stream != null)
					stream.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Incremental download connection
	 * 
	 */
	public static class DownloadConnection {

		/** Signature of downloaded file, typically server etag */
		private String etag = null;

		/** Flag to show whole file downloaded */
		private boolean complete = false;

		/** Length of full file */
		private long totalLength = -1;

		/** Underlying HTTP entity, closeable */
		private HttpEntity entity;

		/** Full source URL */
		private String url;

		/** Target file path */
		private String path;

		/** Target temporary file path */
		private String tempPath;

		/** Underlying input stream */
		private InputStream stream;

		/** Underlying file stream */
		private ChunkedFile downloadFile;

		/** Number of bytes read */
		private int bytesRead;

		/** Read buffer owned by this connection */
		private final byte[] buffer = new byte[4096];

		/** Flag to log the read position after moving to a waiting chunk */
		private boolean logReadStart = false;

		/** End of request range */
		private long rangeEnd;

		/** Priority of download */
		private int priority;

		/** Undelying http request */
		private HttpGet request;

		/** Set up from given path */
		public DownloadConnection(String url, String destFile) {
			// An existing destination file counts as complete with its current length. Partial
			// data lives at tempPath, whose file name is appended directly to the external cache
			// dir, so that value must supply any separator. Example: /x/song.mp3 uses the cache
			// dir + "down.song.mp3".
			path = destFile;
			this.url = url;
			tempPath = LoochaSettings.getExternalCacheDir() + "down." + new File(path).getName();
			File dest = new File(path);
			if (dest.exists()) {
				complete = true;
				totalLength = dest.length();
			} else {
				priority = 4;
			}
		}

		/**
		 * 连接，打开文件，打开流，如果完成则完成。
         */
		public synchronized void connect() throws ClientProtocolException, IOException {
			// When the temp file already holds every byte after seekToWaiting, it is moved to path
			// without any request; otherwise a GET starts from the write position.
			AppLogger.debug(TAG, "connect");
			// Check completed
			if (!complete) {
				// Prepare file, check for completion
				openFile();
				downloadFile.seekToWaiting();
				if (downloadFile.isDone()) {
					complete = true;
					downloadFile.complete(new File(path));
				} else {
					// Prepare stream, get total length
					openStream();
				}
			}
		}

		/** Open or resume download file */
		private void openFile() {
			AppLogger.debug(TAG, "openFile");
			// The same ChunkedFile is reused across calls on this connection.
			if (downloadFile == null) {
				downloadFile = new ChunkedFile(tempPath);
			}
		}

		/** Check for cached data */
		public synchronized boolean hasCachedData() {
			return downloadFile != null && downloadFile.getStreamCount() > 0;
		}

		/** Open stream */
		public synchronized void openStream() throws ClientProtocolException, IOException {
			AppLogger.debug(TAG, "openStream");
			// Open stream (from current file pointer)
			priority = url.endsWith(".high") ? 2 : 1;
			// Local copy so this.url stays as given; unlike toFullUrl, no user query parameters
			// are added.
			String url = this.url;

			if (!url.toLowerCase().startsWith("http")) {
				url = LoochaSettings.getFileServerAddress() + (url.charAt(0) != '/' ? "/" + url : url);
			}

			AppLogger.debug(TAG, "Download ", url);
			request = new HttpGet(url);

			client = prepareClient();

			// Resumes with an open-ended Range from the write position; for example, position
			// 1048576 sends bytes=1048576-.
			if (downloadFile != null && downloadFile.getWritePosition() > 0) {
				String range = "bytes=" + downloadFile.getWritePosition() + "-";
				AppLogger.debug(TAG, "header ", range);
				request.addHeader("Range", range);
			}

			// Execute
			if (logReadStart)
				AppLogger.debug(TAG, "http get from ", downloadFile.getWritePosition());
			HttpResponse response = client.execute(request);
			if (response == null) {
				throw new IOException("DownloadConn no response: " + this.url);
			}

			// Check result
			int code = response.getStatusLine().getStatusCode();
			// Both 200 and 206 pass this check; any non-2xx code throws.
			if (code < 200 || code >= 300)
				throw new IOException("DownloadConn err " + code);

			// Check if we have etag
			String t_etag = null;
			// The ETag is stored only once, and only when the server advertises Accept-Ranges:
			// bytes.
			if (etag == null) {
				Header[] acceptHeader = response.getHeaders("Accept-Ranges");
				if (acceptHeader != null && acceptHeader.length >= 1 && acceptHeader[0].getValue().trim().equals("bytes")) {
					Header[] tagHeader = response.getHeaders("Etag");
					if (tagHeader != null && tagHeader.length >= 1) {
						t_etag = tagHeader[0].getValue();
						etag = t_etag;
					}
				}
			}

			// Length (push file forward if we didn't get our full range)
			entity = response.getEntity();
			// rangeEnd is where this reply ends in the file: write position plus content length.
			// Example: position 1000 with length 500 gives 1500, and the file total grows to 1500
			// if it was smaller.
			long len = entity.getContentLength();
			rangeEnd = downloadFile.getWritePosition() + len;
			downloadFile.setUnknownLength(len);
			if (downloadFile.getTotal() < rangeEnd) {
				downloadFile.setSize(rangeEnd);
			}

			// Total
			totalLength = downloadFile.getTotal();
			AppLogger.debug(TAG, "Pos ", downloadFile.getWritePosition(), " Length ", totalLength, "/",
					downloadFile.getChunkLimit(), " contentlen ", len);

			// Get stream
			stream = entity.getContent();

			if (!hasEnoughSpace(totalLength)) {
				try {
					throw new MessageException("spaceLowException");
				} catch (MessageException ex) {
					ex.printStackTrace();
				}
			}
		}

		/** Close stream */
		public synchronized void closeStream() throws IOException {
			// Chunk state is persisted first, and the abort and close then run on the executor
			// instead of under this lock. The fields are cleared at once, so a following
			// openStream starts fresh.
			if (downloadFile != null)
				downloadFile.persist();
			LoochaExecutor.getInstance().submit(new AbortTask(complete, request, stream));

			// Clear
			request = null;
			stream = null;
			entity = null;
		}

		/** Release entire transfer, close file */
		public synchronized void release() throws IOException {
			// Close file, release all streams
			if (downloadFile != null)
				downloadFile.close2();
			// The file is closed before the stream is handed off.
			closeStream();
		}

		/** Open a representation seeking to requested point */
		public synchronized InputStream seek(long position) throws ClientProtocolException, IOException {
			// Complete files are read straight from path. Otherwise a ChunkInputStream over the
			// temp file is returned, with the ChunkedFile opened first if needed.
			if (complete) {
				AppLogger.debug(TAG, Thread.currentThread().getName(), " Seek complete file ", position);

				// From file, open and seek
				CountingFileInputStream stream = new CountingFileInputStream(path);
				if (position > 0)
					stream.skip(position);
				return stream;
			} else if (downloadFile == null) {
				AppLogger.debug(TAG, Thread.currentThread().getName(), " Seek unopen file ", position);

				// Create file object and read. Raw read.
				openFile();
			} else {
				AppLogger.debug(TAG, Thread.currentThread().getName(), " Seek downloading file ", position);
			}

			// Open a stream on the partial file
			ChunkedFile.ChunkInputStream stream = downloadFile.openStream();
			stream.seek(position);
			return stream;
		}

		/** Read a block of data */
		public synchronized boolean readChunk() throws IllegalStateException, IOException {
			// Returns true while more data remains and false once the file is complete.
			if (complete)
				return false;

			if (logReadStart) {
				logReadStart = false;
				AppLogger.debug(TAG, "reading from ", downloadFile.getWritePosition());
			}
			// The buffer belongs to this connection, so the synchronized lock on this instance
			// guards it between the read and the write to the file.
			int len = stream.read(buffer);
			// The stream ending before the file is complete is treated as an error.
			if (len == -1)
				throw new IOException("Read error");

			downloadFile.write(buffer, 0, len);
			bytesRead += len;

			// After each write, an overrun throws and completion moves the temp file to path. A
			// finished chunk jumps to the next waiting position and reopens the request there, and
			// trySeekWaiting may also jump ahead and reopen.
			if (downloadFile.getDownloaded() > downloadFile.getTotal()) {
				throw new IOException("File overrun " + downloadFile.getDownloaded() + "/" + downloadFile.getTotal() +
						" + " + len);
			} else if (downloadFile.isDone()) {
				// Complete, move to right place
				this.complete = true;
				downloadFile.complete(new File(path));
				return false;
			} else if (downloadFile.isChunkDone()) {
				downloadFile.seekToWaiting();
				// Close old stream
				closeStream();
				// Done, resume download
				openStream();
			} else if (downloadFile.trySeekWaiting()) {
				// Scanned forward
				logReadStart = true;
				// Close old stream
				closeStream();
				// Done, resume download
				openStream();
			}
			return true;
		}

		/** Check total length of download */
		public long getTotalLength() {
			// -1 until the size is known from an existing file or a reply.
			return totalLength;
		}

		/** Check how far we got after request */
		public long getRangeEnd() {
			// Set by the latest openStream.
			return rangeEnd;
		}

		/** Get progress on download 0 - 100 */
		public int getProgress() {
			// Example: 2500 downloaded of a 10000-byte total gives 25; an unknown total gives 0.
			if (complete)
				return 100;
			else if (totalLength <= 0)
				return 0;
			else
				return (int) (downloadFile.getDownloaded() * 100.0f / totalLength);
		}

		/** Ask how many bytes we've downloaded */
		public long getDownloadedBytes() {
			return downloadFile != null ? downloadFile.getDownloaded() : 0;
		}

        /** Ask for filename to read (if we have complete) */
        public File getLocalFile() {
            return complete ? new File(path) : null;
        }

		/** Try our best to ask the size of a file */
		public long getRemainingBytes(long position) throws IOException {
			// With a known total this is only subtraction. Otherwise it opens a stream and uses
			// available(), which for a complete file is the file length minus bytes consumed.
			if (totalLength >= 0)
				return totalLength - position;
			else {
				InputStream stream = seek(position);
				try {
					return stream.available();
				} finally {
					stream.close();
				}
			}
		}

        /** Wrap a stream for counting */
        private class CountingFileInputStream extends FileInputStream {
            /**
             * Fixed when the file is opened; available() returns it minus the bytes read or
             * skipped, cast to int.
             */
            private long totalLength;
            private long bytesRead = 0;

            public CountingFileInputStream(String path) throws FileNotFoundException {
                super(path);
                totalLength = new File(path).length();
            }
            public int available() throws IOException {
                return (int) (totalLength - bytesRead);
            }
            public int read() throws IOException {
                int count = super.read();
                bytesRead += 1;
                return count;
            }
            public int read(byte[] buffer) throws IOException {
                int count = super.read(buffer);
                bytesRead += count;
                return count;
            }

            public int read(byte[] buffer, int offset, int count) throws IOException {
                int bytesRead = super.read(buffer, offset, count);
                this.bytesRead += bytesRead;
                return bytesRead;
            }

            public long skip(long byteCount) throws IOException {
                long skipped = super.skip(byteCount);
                bytesRead += skipped;
                return skipped;
            }
        }
	}

	/** Logs the response status of each request when set */
	private static boolean debug = false;

	/**
	 * Returns true and broadcasts serverUpdateAction only when the value changes; setting the same
	 * value again returns false and sends nothing.
	 */
	public static boolean setOffline(boolean offline) {
		if (HttpManager.offline != offline) {
			HttpManager.offline = offline;
			Intent intent = new Intent(BroadcastActions.serverUpdateAction);
			BaseApplication.getInstance().sendBroadcast(intent);
			return true;
		} else
			return false;
	}
}
