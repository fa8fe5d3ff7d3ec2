// A stand-in for the app's account server, for this machine and the tests, keeping data in memory.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Pattern;

public class AccountServer {
    private static final Charset UTF8 = StandardCharsets.UTF_8, LATIN1 = StandardCharsets.ISO_8859_1;
    private static final Path DIR = Paths.get("stubs", "server");
    private static final Set<String> ID_CALLS = new HashSet<>(Arrays.asList(
            "/api/account/modify", "/api/account/gender", "/api/account/email",
            "/api/account/phone", "/api/account/delete", "/api/vip/open"));
    private static final String UPLOAD = "/api/common/upload_avator/";
    private static final Pattern AVATOR_PART =
            Pattern.compile("(?is).*content-disposition:[^\r\n]*;\\s*name=\"?avator\"?(;|\\s|$).*");
    private static AccountServer running;

    private final HttpServer server;
    private final int port;
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextId = 1;

    private static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public static synchronized AccountServer start(int port) {
        if (running != null && running.port == port) return running;
        try {
            running = new AccountServer(port);
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        synchronized (AccountServer.class) {
            if (running == this) running = null;
        }
        server.stop(0);
    }

    public int port() { return port; }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("account server on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            int api = path.indexOf("/api/");
            if (api >= 0 && method.equals("POST")) {
                api(ex, path.substring(api));
            } else if (method.equals("GET") && path.startsWith("/avator/")) {
                byte[] data;
                synchronized (this) { data = avatars.get(path.substring(8)); }
                if (data == null) notFound(ex); else send(ex, 200, "image/jpeg", data);
            } else if (method.equals("GET") && path.startsWith("/pages/")) {
                String name = path.substring(7);
                Path file = DIR.resolve("pages").resolve(name);
                if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
                        || !Files.isRegularFile(file)) notFound(ex);
                else send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(file));
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String reply;
        try {
            if (path.startsWith(UPLOAD)) {
                upload(path.substring(UPLOAD.length()), type, body);
                reply = "{\"code\":0,\"message\":\"ok\"}";
            } else {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                if (type == null || !type.toLowerCase().startsWith("multipart/"))
                    form(new String(body, UTF8), p);
                String data;
                if (path.equals("/api/app/info")) {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    if (host == null) host = "127.0.0.1:" + port;
                    data = Files.readString(DIR.resolve("app.json"), UTF8).trim()
                            .replace("${host}", "http://" + host);
                } else {
                    data = call(path, p);
                }
                if (data == null) {
                    notFound(ex);
                    return;
                }
                reply = "{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}";
            }
        } catch (Fail | NumberFormatException e) {
            reply = "{\"code\":1,\"message\":" + json(e instanceof Fail ? e.getMessage() : "参数错误") + "}";
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(UTF8));
    }

    private synchronized String call(String path, Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        Map<String, Object> a;
        switch (path) {
            case "/api/account/register":
                if (byPhone(phone) != null) throw new Fail("该手机号已注册");
                String id = String.valueOf(nextId++);
                a = new LinkedHashMap<>();
                a.put("id_", id);
                a.put("account_", phone);
                a.put("phone_", phone);
                a.put("nickname_", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
                a.put("sign_", "");
                a.put("sex_", 0);
                a.put("email_", "");
                a.put("portrait_", "");
                a.put("vip", vip(0, "", ""));
                accounts.put(id, a);
                passwords.put(id, p.getOrDefault("password", ""));
                return json(a);
            case "/api/account/login":
                a = existing(byPhone(p.getOrDefault("account", "")));
                if (!passwords.get(a.get("id_")).equals(p.getOrDefault("password", ""))) throw new Fail("密码错误");
                return json(a);
            case "/api/account/login_code":
                return json(existing(byPhone(phone)));
            case "/api/account/reset_password":
                a = existing(byPhone(phone));
                passwords.put((String) a.get("id_"), p.getOrDefault("password", ""));
                return "true";
            case "/api/feedback":
                String content = p.getOrDefault("content", "");
                if (content.trim().isEmpty()) throw new Fail("反馈内容不能为空");
                if (!p.getOrDefault("id", "").isEmpty()) existing(accounts.get(p.get("id")));
                feedback.add(new LinkedHashMap<>(p));
                return "true";
            default:
                if (!ID_CALLS.contains(path)) return null;
        }
        a = existing(accounts.get(p.getOrDefault("id", "")));
        switch (path) {
            case "/api/account/modify":
                if (p.containsKey("nickname")) a.put("nickname_", p.get("nickname"));
                if (p.containsKey("sign")) a.put("sign_", p.get("sign"));
                break;
            case "/api/account/gender":
                a.put("sex_", Integer.parseInt(p.getOrDefault("sex", "").trim()));
                break;
            case "/api/account/email":
                a.put("email_", p.getOrDefault("email", ""));
                break;
            case "/api/account/phone":
                Map<String, Object> other = byPhone(phone);
                if (other != null && other != a) throw new Fail("该手机号已注册");
                a.put("phone_", phone);
                a.put("account_", phone);
                break;
            case "/api/account/delete":
                accounts.remove(a.get("id_"));
                passwords.remove(a.get("id_"));
                break;
            default:
                Map<String, Object> v = vip(1, "VIP会员", LocalDate.now().plusDays(365).toString());
                a.put("vip", v);
                return json(v);
        }
        return "true";
    }

    private synchronized void upload(String id, String type, byte[] body) {
        Map<String, Object> a = existing(accounts.get(id));
        byte[] data = type == null ? null : part(body, boundary(type));
        if (data == null) throw new Fail("没有文件");
        avatars.put(id + ".jpg", data);
        a.put("portrait_", id + ".jpg");
    }

    private static Map<String, Object> existing(Map<String, Object> a) {
        if (a == null) throw new Fail("账户不存在");
        return a;
    }

    private Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> a : accounts.values()) if (a.get("phone_").equals(phone)) return a;
        return null;
    }

    private static Map<String, Object> vip(int level, String name, String limit) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("vip", level);
        v.put("name", name);
        v.put("limit", limit);
        v.put("caculate", false);
        v.put("products", new LinkedHashMap<>());
        return v;
    }

    private static String boundary(String type) {
        for (String s : type.split(";")) {
            s = s.trim();
            if (s.toLowerCase().startsWith("boundary=")) {
                String b = s.substring(9);
                return b.length() > 1 && b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    private static byte[] part(byte[] body, String boundary) {
        if (boundary == null || boundary.isEmpty()) return null;
        String s = new String(body, LATIN1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length();
            int blank = s.indexOf("\r\n\r\n", start);
            if (blank < 0) return null;
            int end = s.indexOf("\r\n" + delim, blank + 4);
            if (end < 0) return null;
            if (AVATOR_PART.matcher(s.substring(start, blank)).matches())
                return s.substring(blank + 4, end).getBytes(LATIN1);
            pos = end + 2;
        }
        return null;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
