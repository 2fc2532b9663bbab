/*
 * Turns an endpoint URI and a list of form fields into an Apache HttpClient request for one of
 * four verbs. Each constant appends a query string built by the shared static helpers, and joins
 * it with an ampersand when the URI already holds the query separator. POST and PUT can also
 * attach a body: either a multipart entity built from ContentBody fields, or an entity the caller
 * supplies. String-valued fields go into the query and ContentBody fields into the multipart body.
 * If the combined URI fails to parse, the original URI is used unchanged.
 */
package com.teltano.loochadroid.http.method;

import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.utils.QueryParams;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

public enum HttpMethod {
    GET() {
        @Override
        public HttpRequestBase buildRequest(URI uri, List<FormField> formFields) {
            // With hasParameters true, the string begins with a QueryParams prefix and is followed
            // by every field as an &name=value pair.
            String result = buildQueryString(formFields, true);
            URI finalUri = uri;
            try {
                finalUri = uri.toString().contains(QueryParams.querySeparator) ? new URI(uri.toString() + result.replace(QueryParams.querySeparator, "&")) : new URI(uri.toString() + result);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            return new HttpGet(finalUri);
        }

        @Override
        public HttpRequestBase buildRequestWithBody(URI uri, HttpEntity body, List<FormField> formFields) {
            // GET carries no body, so the entity is ignored and the request matches buildRequest.
            return buildRequest(uri, formFields);
        }
    }, POST() {
        @Override
        public HttpRequestBase buildRequest(URI uri, List<FormField> formFields) {
            URI finalUri = uri;
            try {
                // buildEncodedQuery takes only String-bodied fields; ContentBody fields are
                // handled by buildEntity below.
                finalUri = uri.toString().contains(QueryParams.querySeparator) ? new URI(uri.toString() + buildEncodedQuery(formFields, true)) : new URI(uri.toString() + buildEncodedQuery(formFields, false));
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            HttpPost httpPost = new HttpPost(finalUri);
            MultipartEntity multipartEntityBuilder = buildEntity(formFields);
            // buildEntity returns null for a null or empty list. A list with no ContentBody fields
            // still yields an entity, which is attached with no parts.
            if (multipartEntityBuilder != null) {
                httpPost.setEntity(multipartEntityBuilder);
            }
            return httpPost;
        }

        @Override
        public HttpRequestBase buildRequestWithBody(URI uri, HttpEntity body, List<FormField> formFields) {
            String result = buildQueryString(formFields, true);
            URI finalUri = uri;
            try {
                // Unlike buildRequest, this uses buildQueryString; when the URI already contains a
                // query mark, the leading query mark of the built string becomes an ampersand.
                finalUri = uri.toString().contains(QueryParams.querySeparator) ? new URI(uri.toString() + result.replace(QueryParams.querySeparator, "&")) : new URI(uri.toString() + result);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            HttpPost post = new HttpPost(finalUri);
            // A null body sends the POST without an entity.
            if (body != null) {
                post.setEntity(body);
            }
            return post;
        }
    }, PUT() {
        @Override
        public HttpRequestBase buildRequest(URI uri, List<FormField> formFields) {
            URI finalUri = uri;
            try {
                finalUri = uri.toString().contains(QueryParams.querySeparator) ? new URI(uri.toString() + buildEncodedQuery(formFields, true)) : new URI(uri.toString() + buildEncodedQuery(formFields, false));
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            HttpPut httpPut = new HttpPut(finalUri);
            // Same split as POST: String fields go in the URI and ContentBody fields go in the
            // multipart body.
            MultipartEntity multipartEntityBuilder = buildEntity(formFields);
            if (multipartEntityBuilder != null) {
                httpPut.setEntity(multipartEntityBuilder);
            }
            return httpPut;
        }

        @Override
        public HttpRequestBase buildRequestWithBody(URI uri, HttpEntity body, List<FormField> formFields) {
            URI finalUri = uri;
            try {
                // This branch yields the same string that buildQueryString(null, true) would
                // return, namely QueryParams.buildQueryString() followed by nothing.
                if (formFields == null) {
                    finalUri = uri.toString().contains(QueryParams.querySeparator) ? new URI(uri.toString() + QueryParams.buildQueryString().replace(QueryParams.querySeparator, "&")) : new URI(uri.toString() + QueryParams.buildQueryString());
                } else {
                    String result = buildQueryString(formFields, true);
                    finalUri = uri.toString().contains(QueryParams.querySeparator) ? new URI(uri.toString() + result.replace(QueryParams.querySeparator, "&")) : new URI(uri.toString() + result);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            HttpPut put = new HttpPut(finalUri);
            if (body != null) {
                put.setEntity(body);
            }
            return put;
        }
    }, DELETE() {
        @Override
        public HttpRequestBase buildRequest(URI uri, List<FormField> formFields) {
            String result = buildQueryString(formFields, true);
            URI finalUri = uri;
            try {
                // Here the query mark is turned into an ampersand, so the string is appended
                // to the existing query.
                finalUri = uri.toString().contains(QueryParams.querySeparator) ? new URI(uri.toString() + result.replace(QueryParams.querySeparator, "&")) : new URI(uri.toString() + result);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            return new HttpDelete(finalUri);
        }

        @Override
        public HttpRequestBase buildRequestWithBody(URI uri, HttpEntity body, List<FormField> formFields) {
            // DELETE is given no body here; the method returns null, so only buildRequest produces
            // a DELETE request.
            return null;
        }
    };

    /**
     * Builds an optional QueryParams prefix followed by one &name=value pair per field. When
     * hasParameters is true, the prefix is buildBaseQueryString if the serverDeviceIdKey field is
     * listed and buildQueryString otherwise. Example: fields [a = "x y"] with hasParameters false
     * give "&a=x+y".
     */
    public static String buildQueryString(List<FormField> formFields, boolean hasParameters) {
        StringBuilder sb = new StringBuilder();
        // set whenever the key field is among the form fields, whether or not it has a value
        boolean keyPresent = false;
        try {
            if (formFields != null && formFields.size() > 0) {
                for (FormField formField : formFields) {
                    if (QueryParams.serverDeviceIdKey.equals(formField.getName())) {
                        keyPresent = true;
                        // A key field whose body is null adds no pair; a key field with a body is
                        // encoded like any other field.
                        if (formField.getBody() == null) {
                            continue;
                        }
                    }
                    // getBody().toString() throws on a null body for any field other than the key
                    // field, and that sends the whole build to the fallback below.
                    sb.append("&" + formField.getName() + "=" + URLEncoder.encode(formField.getBody().toString(), "utf-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial string is discarded and rebuilt from raw, unencoded values; string
            // concatenation turns a null body into the text null.
            sb = new StringBuilder();
            if (formFields != null && formFields.size() > 0) {
                for (FormField formField : formFields) {
                    if (QueryParams.serverDeviceIdKey.equals(formField.getName())) {
                        keyPresent = true;
                        if (formField.getBody() == null) {
                            continue;
                        }
                    }
                    sb.append("&" + formField.getName() + "=" + formField.getBody());
                }
            }
        }
        String start = hasParameters ? keyPresent ? QueryParams.buildBaseQueryString() : QueryParams.buildQueryString() : "";
        return start + sb.toString();
    }

    /**
     * The prefix is buildQueryStringAmp when the URI already has a query and buildQueryString
     * otherwise. Only fields whose body is a String are appended, URL-encoded as UTF-8. Example: a
     * field b = "1&2" adds "&b=1%262".
     */
    private static String buildEncodedQuery(List<FormField> formFields, boolean uriHasQuery) {
        StringBuilder sb = new StringBuilder(uriHasQuery ? QueryParams.buildQueryStringAmp() : QueryParams.buildQueryString());
        try {
            if (formFields != null && formFields.size() > 0) {
                for (FormField formField : formFields) {
                    if (formField.getBody() instanceof String) {
                        sb.append("&" + formField.getName() + "=" + URLEncoder.encode(formField.getBody().toString(), "utf-8"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback restarts from buildQueryString whatever uriHasQuery was, and appends
            // String values unencoded.
            sb = new StringBuilder(QueryParams.buildQueryString());
            if (formFields != null && formFields.size() > 0) {
                for (FormField formField : formFields) {
                    if (formField.getBody() instanceof String) {
                        sb.append("&" + formField.getName() + "=" + formField.getBody());
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Collects only ContentBody fields, as parts named by the field name; String fields are
     * skipped because buildEncodedQuery puts them in the URI.
     */
    private static MultipartEntity buildEntity(List<FormField> formFields) {
        MultipartEntity multipartEntityBuilder = null;
        if (formFields != null && formFields.size() > 0) {
            multipartEntityBuilder = new MultipartEntity();
            for (FormField formField : formFields) {
                if (formField.getBody() instanceof ContentBody) {
                    multipartEntityBuilder.addPart(formField.getName(), (ContentBody) formField.getBody());
                }
            }
        }
        return multipartEntityBuilder;
    }

    /**
     * Builds the request from the URI and fields alone; POST and PUT may attach a multipart body
     * made from ContentBody fields.
     */
    public abstract HttpRequestBase buildRequest(URI uri, List<FormField> formFields);

    /**
     * Uses the given entity as the body where the verb allows one; GET ignores it and DELETE
     * returns null.
     */
    public abstract HttpRequestBase buildRequestWithBody(URI uri, HttpEntity body, List<FormField> formFields);


}
