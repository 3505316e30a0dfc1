/*
 * Backend stand-in for running and testing the app here (not the product's server): one HTTP
 * call as a handler sees it, with its parameters read and the helpers to answer it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A call: method, path, path parameters from the route, and the parameters the app sent. Query
 * parameters and the fields of an application/x-www-form-urlencoded, multipart/form-data or
 * JSON-object body are all read into one map (query first); files of a multipart body are kept
 * apart as parts. A handler answers once, with json, text, file or status.
 */
public class Call {

    /** A file sent in a multipart/form-data body. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> pathParams;
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private final List<Part> files = new ArrayList<Part>();
    private byte[] body;
    private boolean answered;

    Call(HttpExchange exchange, String path, Map<String, String> pathParams) throws IOException {
        this.exchange = exchange;
        this.path = path;
        this.pathParams = pathParams;
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        readBody();
    }

    // ---------------------------------------------------------------- request

    public String method() {
        return exchange.getRequestMethod().toUpperCase(Locale.ROOT);
    }

    /** The path without query, "//" folded and without a trailing "/", e.g. "/services/lexin/login/x". */
    public String path() {
        return path;
    }

    /** A {name} segment (or named group) of the route pattern. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** The first value of a query or body parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The parameter, or def when it is missing or empty. */
    public String param(String name, String def) {
        String value = param(name);
        return value == null || value.length() == 0 ? def : value;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** All parameters, first value of each. */
    public Map<String, String> params() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            map.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
        }
        return map;
    }

    /** The first file part of that field name, or null. */
    public Part file(String name) {
        for (Part part : files) {
            if (part.name.equals(name))
                return part;
        }
        return null;
    }

    public List<Part> files() {
        return files;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The raw request body (empty when there is none). */
    public byte[] body() {
        return body;
    }

    /** The body read as JSON into type. */
    public <T> T body(Class<T> type) {
        return Backend.GSON.fromJson(new String(body, StandardCharsets.UTF_8), type);
    }

    /** The base URL as the caller reached this server, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        String host = header("Host");
        if (host == null || host.length() == 0) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    // ---------------------------------------------------------------- answers

    /** Answers 200 with the JSON of value (a map, a list, a bean or a JsonElement). */
    public void json(Object value) throws IOException {
        json(200, value);
    }

    public void json(int status, Object value) throws IOException {
        String text = value instanceof JsonElement ? value.toString() : Backend.GSON.toJson(value);
        send(status, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void text(int status, String text) throws IOException {
        send(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void file(byte[] data, String contentType) throws IOException {
        send(200, contentType == null ? "application/octet-stream" : contentType, data);
    }

    public void notFound() throws IOException {
        json(404, Backend.fail("not found: " + path));
    }

    /** Answers status with an empty body. */
    public void status(int status) throws IOException {
        send(status, null, new byte[0]);
    }

    public boolean answered() {
        return answered;
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        if (answered)
            throw new IllegalStateException("already answered: " + path);
        answered = true;
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(method());
        exchange.sendResponseHeaders(status, data.length == 0 || head ? -1 : data.length);
        if (data.length > 0 && !head) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
        exchange.close();
    }

    // ---------------------------------------------------------------- parsing

    private void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.length() == 0)
            return;
        for (String pair : raw.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // A stray "%" that is no escape: keep the text as sent.
            return s;
        }
    }

    private void readBody() throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        body = buf.toByteArray();
        if (body.length == 0)
            return;
        String type = header("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            parseMultipart(type);
        } else if (lower.contains("json")) {
            parseJson();
        } else if (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded")
                || lower.startsWith("text/plain")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8).trim());
        }
    }

    private void parseJson() {
        try {
            JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!element.isJsonObject())
                return;
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonNull())
                    continue;
                add(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException e) {
            // Not JSON after all: only body() has it.
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1)
                    boundary = boundary.substring(1, boundary.length() - 1);
            }
        }
        if (boundary == null)
            return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start = skipLineBreak(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int end = next;
            // The line break before the next delimiter belongs to it.
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            else if (end >= 1 && body[end - 1] == '\n')
                end -= 1;
            readPart(start, end);
            pos = next;
        }
    }

    private int skipLineBreak(int i) {
        if (i < body.length && body[i] == '\r')
            i++;
        if (i < body.length && body[i] == '\n')
            i++;
        return i;
    }

    private void readPart(int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int dataStart;
        if (headerEnd >= 0 && headerEnd < end) {
            dataStart = headerEnd + 4;
        } else {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd >= end)
                return;
            dataStart = headerEnd + 2;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null)
            return;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            files.add(new Part(name, fileName, type, data));
        } else {
            add(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** The value of name="..." (or name=...) in a Content-Disposition line. */
    private static String attribute(String line, String attr) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(attr))
                continue;
            String value = piece.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1)
                value = value.substring(1, value.length() - 1);
            return value;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
