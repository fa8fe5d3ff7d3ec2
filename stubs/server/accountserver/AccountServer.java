// A stand-in for the app's account server, for this machine and the tests, keeping data in memory.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AccountServer {
    private static AccountServer running;

    private final HttpServer server;
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, byte[]> avators = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextId = 1;

    private static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private AccountServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized AccountServer start(int port) {
        if (running == null || running.server.getAddress().getPort() != port) running = new AccountServer(port);
        return running;
    }

    public void stop() {
        synchronized (AccountServer.class) {
            if (running == this) running = null;
        }
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("account server on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "text/html; charset=utf-8";
        byte[] data = null;
        if (path.contains("/api/")) {
            type = "application/json; charset=utf-8";
            data = api(ex, path.substring(path.indexOf("/api/")));
        } else if (path.startsWith("/avator/")) {
            type = "image/jpeg";
            data = avators.get(path.substring(8));
        } else if (path.matches("/pages/\\w[\\w.-]*")) {
            Path page = Path.of("stubs/server" + path);
            if (Files.isRegularFile(page)) data = Files.readAllBytes(page);
        }
        byte[] body = data != null ? data : "not found".getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", data != null ? type : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(data != null ? 200 : 404, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private byte[] api(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String form = Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + new String(body, UTF_8);
        Map<String, String> p = new HashMap<>();
        try {
            if (path.startsWith("/api/common/upload_avator/")) {
                return upload(path.substring(path.lastIndexOf('/') + 1), body);
            }
            if (path.equals("/api/app/info")) {
                String app = Files.readString(Path.of("stubs/server/app.json")).trim();
                return reply(0, "ok", app.replace("${host}", "http://" + ex.getRequestHeaders().getFirst("Host")));
            }
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) p.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            Object data = call(path, p);
            return data == null ? null : reply(0, "ok", json(data));
        } catch (Fail | IllegalArgumentException e) {
            return reply(1, e.getMessage(), null);
        }
    }

    private Object call(String path, Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        var a = accounts.get(p.get("id"));
        var owner = byPhone(path.endsWith("/login") ? p.get("account") : phone);
        switch (path) {
            case "/api/account/register":
                if (owner != null) throw new Fail("该手机号已注册");
                String id = "" + nextId++;
                a = map("id_", id, "account_", phone, "phone_", phone,
                        "nickname_", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                        "sign_", "", "sex_", 0, "email_", "", "portrait_", "", "vip", vip(0, "", ""));
                accounts.put(id, a);
                passwords.put(id, password);
                return a;
            case "/api/account/login":
                if (!passwords.get(found(owner).get("id_")).equals(password)) throw new Fail("密码错误");
                return owner;
            case "/api/account/login_code":
                return found(owner);
            case "/api/account/reset_password":
                passwords.put((String) found(owner).get("id_"), password);
                break;
            case "/api/account/modify":
                found(a).put("nickname_", p.getOrDefault("nickname", ""));
                a.put("sign_", p.getOrDefault("sign", ""));
                break;
            case "/api/account/gender":
                found(a).put("sex_", Integer.parseInt(p.getOrDefault("sex", "").trim()));
                break;
            case "/api/account/email":
                found(a).put("email_", p.getOrDefault("email", ""));
                break;
            case "/api/account/phone":
                if (found(a) != owner && owner != null) throw new Fail("该手机号已注册");
                a.put("phone_", phone);
                a.put("account_", phone);
                break;
            case "/api/account/delete":
                accounts.remove(found(a).get("id_"));
                passwords.remove(a.get("id_"));
                break;
            case "/api/vip/open":
                found(a).put("vip", vip(1, "VIP会员", LocalDate.now().plusDays(365).toString()));
                return a.get("vip");
            case "/api/feedback":
                if (p.getOrDefault("content", "").trim().isEmpty()) throw new Fail("反馈内容不能为空");
                if (!p.getOrDefault("id", "").isEmpty()) found(a);
                feedback.add(p);
                break;
            default:
                return null;
        }
        return true;
    }

    private byte[] upload(String id, byte[] body) {
        var a = found(accounts.get(id));
        String s = new String(body, ISO_8859_1);
        String boundary = "\r\n" + s.split("\r\n", 2)[0];
        int name = s.indexOf("; name=\"avator\"");
        int start = s.indexOf("\r\n\r\n", name) + 4;
        int end = s.indexOf(boundary, start);
        if (name < 0 || start < 4 || end < 0) throw new Fail("没有文件");
        avators.put(id + ".jpg", s.substring(start, end).getBytes(ISO_8859_1));
        a.put("portrait_", id + ".jpg");
        return reply(0, "ok", null);
    }

    private Map<String, Object> byPhone(String phone) {
        return accounts.values().stream().filter(a -> a.get("phone_").equals(phone)).findFirst().orElse(null);
    }

    private static Map<String, Object> found(Map<String, Object> a) {
        if (a == null) throw new Fail("账户不存在");
        return a;
    }

    private static Map<String, Object> vip(int level, String name, String limit) {
        return map("vip", level, "name", name, "limit", limit, "caculate", false, "products", Map.of());
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    private static byte[] reply(int code, String message, String data) {
        String tail = data == null ? "}" : ",\"data\":" + data + "}";
        return ("{\"code\":" + code + ",\"message\":" + json(message) + tail).getBytes(UTF_8);
    }

    private static String json(Object o) {
        if (o instanceof Map) {
            var j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        var special = Pattern.compile("[\"\\\\\\x00-\\x1f]").matcher((String) o);
        return "\"" + special.replaceAll(m -> String.format("\\\\u%04x", (int) m.group().charAt(0))) + "\"";
    }
}
