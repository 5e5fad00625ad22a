/*
 * Stand-in server for tests and the example: it takes the place of the settings, registration
 * and upload servers (event and crash uploads) that the library calls. Plain Java, listening
 * on 127.0.0.1 on a free port, reached only through the URL that the code under test takes
 * as an argument or setting.
 * It speaks plain HTTP/1.1 on a java.net.ServerSocket rather than com.sun.net.httpserver:
 * every request of the library carries header lines with an empty name (its literals are
 * hidden, so its header names are ""), which com.sun.net.httpserver rejects with 400.
 *
 * - GET answers with the settings JSON set by the caller (setSettings), 404 while none is set.
 * - POST/PUT (multipart/form-data or not) answer 200 with an empty body.
 * - setStatus(code) makes every answer use that status instead (e.g. 500).
 * - Every request is recorded: method, path, raw query, headers, body and multipart parts.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        /** The filename attribute, or null when the part has none. */
        public final String fileName;
        /** The part's Content-Type, or null when it has none. */
        public final String contentType;
        public final byte[] body;

        Part(String name, String fileName, String contentType, byte[] body) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw (still encoded) query, or null. */
        public final String query;
        /** Header names as sent (a name may be empty), each with its values in order. */
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** Multipart parts in order; empty unless the body was multipart/form-data. */
        public final List<Part> parts;

        Request(String method, String path, String query, Map<String, List<String>> headers,
                byte[] body, List<Part> parts) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.parts = parts;
        }

        /** The first value of a header, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile String settings;
    private volatile int status;
    private ServerSocket socket;
    private ExecutorService executor;

    /** Starts listening on 127.0.0.1 on a free port. */
    public StubServer start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool();
        executor.execute(this::acceptLoop);
        return this;
    }

    /** The absolute URL of a path on this server, e.g. url("/settings"). */
    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    /** The JSON served for every GET. */
    public void setSettings(String json) {
        this.settings = json;
    }

    /** Status for every following answer; 0 restores the normal answers. */
    public void setStatus(int code) {
        this.status = code;
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            executor.shutdownNow();
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                executor.execute(() -> serve(connection));
            } catch (IOException | RuntimeException e) {
                return; // closed by stop()
            }
        }
    }

    // One request per connection: read it, record it, answer and close.
    private void serve(Socket connection) {
        try (Socket c = connection) {
            c.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] first = requestLine.split(" ");
            String method = first[0];
            URI uri = URI.create(first.length > 1 ? first[1] : "/");
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? line : line.substring(0, colon).trim();
                String value = colon < 0 ? "" : line.substring(colon + 1).trim();
                headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
            Request request = new Request(method, uri.getPath(), uri.getRawQuery(), headers, null, null);
            String length = request.header("Content-Length");
            byte[] body = "chunked".equalsIgnoreCase(request.header("Transfer-Encoding"))
                    ? readChunked(in) : readFully(in, length == null ? 0 : Integer.parseInt(length.trim()));
            String contentType = request.header("Content-Type");
            List<Part> parts = contentType != null && contentType.startsWith("multipart/form-data")
                    ? parseMultipart(body, contentType) : Collections.<Part>emptyList();
            requests.add(new Request(method, request.path, request.query, headers, body, parts));

            int code = 200;
            byte[] answer = new byte[0];
            if ("GET".equals(method)) {
                String json = settings;
                if (json == null) {
                    code = 404;
                } else {
                    answer = json.getBytes(StandardCharsets.UTF_8);
                }
            }
            if (status != 0) {
                code = status;
            }
            OutputStream out = c.getOutputStream();
            String head = "HTTP/1.1 " + code + " Stub\r\n"
                    + "Content-Type: application/json\r\n"
                    + "Content-Length: " + answer.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(answer);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken request gets no answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return data;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String size = readLine(in); size != null; size = readLine(in)) {
            int n = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) {
                readLine(in);
                break;
            }
            out.write(readFully(in, n));
            readLine(in);
        }
        return out.toByteArray();
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return Collections.emptyList();
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            parts.add(parsePart(body, start, end));
            pos = next;
        }
        return parts;
    }

    private static Part parsePart(byte[] body, int start, int end) {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(body, blank, start);
        if (split < 0 || split > end) {
            split = end;
        }
        String head = new String(body, start, split - start, StandardCharsets.UTF_8);
        int contentStart = Math.min(split + blank.length, end);
        byte[] content = new byte[end - contentStart];
        System.arraycopy(body, contentStart, content, 0, content.length);
        String name = null;
        String fileName = null;
        String partType = null;
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (key.equalsIgnoreCase("Content-Disposition")) {
                Matcher a = ATTRIBUTE.matcher(value);
                while (a.find()) {
                    if (a.group(1).equals("name")) {
                        name = a.group(2);
                    } else if (a.group(1).equals("filename")) {
                        fileName = a.group(2);
                    }
                }
            } else if (key.equalsIgnoreCase("Content-Type")) {
                partType = value;
            }
        }
        return new Part(name, fileName, partType, content);
    }

    private static int skipLineBreak(byte[] body, int pos) {
        if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            return pos + 2;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
