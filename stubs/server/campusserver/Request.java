/*
 * Part of the campus server stand-in (see CampusServer): one request as the app's HttpManager
 * sends it, with its path values, query fields, JSON body and multipart parts.
 */
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

class Request {

    /** One multipart part: a file ("file", "cover") or a JSON text ("json", "version"). */
    static class Part {
        String fileName;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    final Map<String, String> vars;
    final String path;
    final Map<String, String> query = new LinkedHashMap<String, String>();
    final Map<String, Part> parts = new LinkedHashMap<String, Part>();
    final byte[] body;
    final String contentType;
    /** The addresses the request came from and arrived at. */
    final String remoteAddress;
    final String localAddress;
    /** The signed-in user of an endpoint that needs auth; null for a visitor (CampusServer.visitorRoute). */
    Map<String, Object> user;

    Request(HttpExchange ex, Map<String, String> vars, byte[] body) throws IOException {
        this.vars = vars;
        this.path = ex.getRequestURI().getPath();
        this.body = body;
        this.remoteAddress = ex.getRemoteAddress().getAddress().getHostAddress();
        this.localAddress = ex.getLocalAddress().getAddress().getHostAddress();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        this.contentType = type == null ? "" : type;
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if (contentType.startsWith("multipart/")) {
            parseMultipart();
        }
    }

    String var(String name) {
        return vars.get(name);
    }

    String param(String name) {
        return query.get(name);
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    /** The signed-in user's id, or a visitor's "0". */
    String userId() {
        return user == null ? var("user_id") : (String) user.get("id");
    }

    /** The JSON object sent as the body, or as the "json" part of a multipart body; null if none. */
    @SuppressWarnings("unchecked")
    Map<String, Object> json() throws IOException {
        String text = null;
        if (parts.containsKey("json")) {
            text = parts.get("json").text();
        } else if (contentType.startsWith("application/json") && body.length > 0) {
            text = new String(body, StandardCharsets.UTF_8);
        }
        if (text == null || text.trim().isEmpty() || "null".equals(text.trim())) {
            return null;
        }
        return CampusServer.JSON.readValue(text, LinkedHashMap.class);
    }

    private void parseMultipart() throws IOException {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            throw new IOException("multipart without boundary");
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // less the CRLF before the delimiter
            if (name != null) {
                parts.put(name, part);
            }
            pos = next;
        }
    }

    private static String attribute(String line, String attr) {
        String key = attr + "=\"";
        int i = line.indexOf("; " + key);
        if (i < 0) {
            return null;
        }
        i += key.length() + 2;
        return line.substring(i, line.indexOf('"', i));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
