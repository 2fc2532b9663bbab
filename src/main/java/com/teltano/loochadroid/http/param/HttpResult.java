/*
 * Carries the outcome of one HTTP request: the numeric HTTP code, a status code string, the parsed
 * entity of type T and the server response object, all filled in by callers through setters.
 */
package com.teltano.loochadroid.http.param;

import com.teltano.loochadroid.model.server.BaseServerResponse;

public class HttpResult<T> {
	private String statusCode="";
	private T entity;
	private int httpCode;
    private BaseServerResponse serverResponse;
	public HttpResult() {
		
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

    public BaseServerResponse getServerResponse() {
        return serverResponse;
    }

    public void setServerResponse(BaseServerResponse serverResponse) {
        this.serverResponse = serverResponse;
    }

    @Override
	public String toString(){
		// Yields, for example, "httpcode: 200 statuscode:  entity: null" when only the HTTP code
		// has been set.
		return "httpcode: "+httpCode+" statuscode: "+statusCode+" entity: "+entity;
	}
	
}
