/*
 * Stand-in for the ticketing server (http://ticketing.api.example): a small working replacement,
 * not the real service. It holds its data in memory, loaded from standin/server-data.json, and
 * answers each endpoint from that data and the request. It listens on the loopback address; the
 * app reaches it through the JVM's HTTP proxy setting (http.proxyHost / http.proxyPort), so a
 * request line may carry the full URL.
 *
 * Every reply is HTTP 200 with {"code":int,"msg":string,"data":{...}} (code 0 = success), except
 * GET /download/<name>, which serves a file of the data (Range answered with 206).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketServer {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String RELOGIN = "登录已失效，请重新登录";

    /** A logical error: answered with its code and message. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters (query and form body) and the operator it comes from. */
    static class Req {
        final Map<String, String> params = new HashMap<String, String>();
        Store.Operator op;

        String str(String name) {
            String v = params.get(name);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        String need(String name) {
            String v = str(name);
            if (v.isEmpty()) throw new ApiError(10003, "参数错误：缺少" + name);
            return v;
        }

        long num(String name) {
            try {
                return Long.parseLong(need(name));
            } catch (NumberFormatException e) {
                throw new ApiError(10003, "参数错误：" + name);
            }
        }

        int num(String name, int dflt) {
            return str(name).isEmpty() ? dflt : (int) num(name);
        }

        LocalDate date(String name) {
            try {
                return LocalDate.parse(need(name));
            } catch (java.time.format.DateTimeParseException e) {
                throw new ApiError(10003, "日期格式错误：" + name);
            }
        }
    }

    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final LineApi lineApi;
    private final ScheduleApi scheduleApi;
    private final CharterApi charterApi;
    private HttpServer http;

    public TicketServer() {
        store = Store.load();
        lineApi = new LineApi(store);
        scheduleApi = new ScheduleApi(store);
        charterApi = new CharterApi(store);
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int bound = new TicketServer().start(port);
        System.out.println("Ticket server stand-in listening on port " + bound);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // With a proxy request line the URI is absolute; its path is still the endpoint.
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
                return;
            }
            Req req = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), req.params);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            Object data;
            int code = 0;
            String msg = "成功";
            try {
                synchronized (store) {
                    data = route(path, req);
                }
            } catch (ApiError e) {
                code = e.code;
                msg = e.getMessage();
                data = new LinkedHashMap<String, Object>();
            }
            reply.put("code", code);
            reply.put("msg", msg);
            reply.put("data", data);
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8), null);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Req req) {
        if ("/passport/login".equals(path)) {
            return login(req);
        }
        if ("/passport/logout".equals(path)) {
            // Ends the token; a token already ended is logged out as well.
            Long uid = store.sessions.get(req.str("token"));
            if (uid != null && String.valueOf(uid).equals(req.str("uid"))) store.sessions.remove(req.str("token"));
            return new LinkedHashMap<String, Object>();
        }
        req.op = authorise(req);
        switch (path) {
            case "/line/get_line_set": return lineApi.lineSet(req);
            case "/line/get_line_list": return lineApi.lineList(req);
            case "/line/get_on_site_area": return lineApi.onSiteArea(req);
            case "/line/get_line_route": return lineApi.lineRoute(req);
            case "/order/line_ticket_list": return lineApi.ticketList(req);
            case "/order/upload_ticket_list": return lineApi.uploadTickets(req);
            case "/order/submit_order": return lineApi.submitOrder(req);
            case "/schedule/get_search_condition": return scheduleApi.searchCondition(req);
            case "/schedule/get_line_list": return scheduleApi.lineList(req);
            case "/schedule/get_single_line_info": return scheduleApi.lineInfo(req);
            case "/schedule/get_single_line_scheduling_list": return scheduleApi.schedulingList(req);
            case "/schedule/scheduling": return scheduleApi.scheduling(req);
            case "/driver/get_driver_all": return scheduleApi.drivers(req);
            case "/driver/emergency_add_driver": return scheduleApi.addDriver(req);
            case "/car/get_car_list": return scheduleApi.cars(req);
            case "/car/emergency_add_car": return scheduleApi.addCar(req);
            case "/chartered/get_chartered_order_list": return charterApi.orderList(req);
            case "/chartered/get_chartered_order_detail": return charterApi.orderDetail(req);
            case "/chartered/get_offer_config": return charterApi.offerConfig(req);
            case "/chartered/post_offer": return charterApi.postOffer(req);
            case "/chartered/update_scheduling": return charterApi.updateScheduling(req);
            case "/chartered/get_chartered_statistics_data": return charterApi.statistics(req);
            case "/chartered/get_order_status_config": return charterApi.statusConfig();
            default: throw new ApiError(404, "接口不存在：" + path);
        }
    }

    /** Password arrives as md5(password + mobile) in lower-case hex. */
    private Object login(Req req) {
        String mobile = req.need("mobile");
        String password = req.need("password");
        Store.Operator op = null;
        for (Store.Operator o : store.operators) {
            if (o.mobile.equals(mobile)) op = o;
        }
        if (op == null) throw new ApiError(10001, "该手机号未注册");
        if (!md5(op.password + op.mobile).equalsIgnoreCase(password)) throw new ApiError(10002, "密码错误");
        String token = String.format("%032x", new BigInteger(128, random));
        store.sessions.put(token, op.uid);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uid", op.uid);
        data.put("token", token);
        data.put("nonce", new BigInteger(64, random).toString(16));
        List<Object> tabs = new ArrayList<Object>();
        for (Store.Tab t : op.tab_list) {
            tabs.add(obj("name", t.name, "selected", t.selected));
        }
        data.put("tab_list", tabs);
        return data;
    }

    private Store.Operator authorise(Req req) {
        Long uid = store.sessions.get(req.str("token"));
        if (uid == null || !String.valueOf(uid).equals(req.str("uid"))) throw new ApiError(10000, RELOGIN);
        return store.operator(uid);
    }

    private void download(HttpExchange ex, String name) throws IOException {
        String resource = store.downloads.get(name);
        InputStream in = resource == null ? null : TicketServer.class.getResourceAsStream("/" + resource);
        if (in == null) {
            send(ex, 404, "text/plain;charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        byte[] all = readAll(in);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, all, null);
            return;
        }
        String[] span = range.substring("bytes=".length()).split("-", -1);
        int from = span[0].isEmpty() ? Math.max(0, all.length - Integer.parseInt(span[1])) : Integer.parseInt(span[0]);
        int to = span[0].isEmpty() || span[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(span[1]), all.length - 1);
        if (from >= all.length || from > to) {
            send(ex, 416, type, new byte[0], "bytes */" + all.length);
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(all, from, part, 0, part.length);
        send(ex, 206, type, part, "bytes " + from + "-" + to + "/" + all.length);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String contentRange) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (contentRange != null) ex.getResponseHeaders().set("Content-Range", contentRange);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from key, value, key, value, ... in that order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Page page_index (from 1) of page_size rows. */
    static <T> List<T> page(List<T> all, int index, int size) {
        int from = Math.max(0, (index - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
