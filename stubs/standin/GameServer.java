/*
 * Serves every path on a localhost port from one synchronized handler. Query and form pairs are
 * merged into one map, and a form value replaces a query value with the same key. Paths under
 * /mlog/ only store that map in logs; any other path is answered by its func from the in-memory
 * users and ranks. A Fail still goes out as HTTP status 200, with its code and message in the
 * body. Users are keyed by a pid counted up from 100000 by user count, and ranks hold one entry
 * per type and pid, so a later upload replaces an earlier one.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server and its log server (not the real service): one HTTP server on
 * this machine that the JVM's http.proxyHost/http.proxyPort point at. It keeps accounts, users and
 * ranks in memory and answers each func from them as {"code":0,"msg":"","data":...}; a wrong
 * password is code 510, a missing param 400, an unknown player 404. The log path keeps each report.
 * Start alone: java -cp ... standin.GameServer [port]
 */
public class GameServer {
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> ranks = new HashMap<>();
    private final HttpServer server;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Points this JVM's HTTP proxy at the server.
     */
    public void proxyHere() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((uri.getRawQuery() == null ? "" : uri.getRawQuery()) + "&" + form).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        JsonObject reply = new JsonObject();
        try {
            if (uri.getPath().startsWith("/mlog/")) {
                logs.add(p);
            } else {
                reply.add("data", answer(need(p, "func"), p));
            }
            reply.addProperty("code", 0);
            reply.addProperty("msg", "");
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new Fail(400, "Missing param: " + key);
        return value;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private JsonElement answer(String func, Map<String, String> p) {
        switch (func) {
            case "GetServerTime": {
                JsonObject time = new JsonObject();
                time.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return time;
            }
            case "FastReg": {
                JsonObject user = newUser(Integer.parseInt(need(p, "plat_type")));
                user.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
                return pick(user, "username", "password");
            }
            case "Login": {
                String username = need(p, "username");
                for (JsonObject user : users.values()) {
                    if (user.get("username").getAsString().equals(username)
                            && user.has("password") && user.get("password").getAsString().equals(need(p, "password"))) {
                        return account(user);
                    }
                }
                throw new Fail(510, "Wrong username or password.");
            }
            case "FastLogin": {
                int plat = Integer.parseInt(need(p, "plat_type"));
                String id = need(p, "g_id");
                need(p, "g_token");
                for (JsonObject user : users.values()) {
                    if (user.get("plat").getAsInt() == plat && id.equals(user.get("username").getAsString())) {
                        return account(user);
                    }
                }
                JsonObject user = newUser(plat);
                user.addProperty("username", id);
                return account(user);
            }
            case "RoleLogin": {
                JsonObject user = user(p);
                user.addProperty("channel_uid", need(p, "channel_uid"));
                user.addProperty("channel_token", need(p, "channel_token"));
                return new JsonObject();
            }
            case "PlayerInfo":
                return pick(user(p), "pid", "plat", "nickname", "sex", "birthday", "phone");
            case "UserInfo":
                return pick(user(p), "pid", "uid", "plat", "username", "email", "token", "is_ad");
            case "UpdateUserInfo": {
                JsonObject user = user(p);
                for (String key : new String[]{"nickname", "phone", "birthday"}) {
                    if (p.containsKey(key)) user.addProperty(key, p.get(key));
                }
                if (p.containsKey("sex")) user.addProperty("sex", Integer.parseInt(p.get("sex")));
                return new JsonObject();
            }
            case "UploadPlayerRank": {
                JsonObject user = user(p);
                JsonObject entry = pick(user, "pid", "nickname");
                entry.addProperty("type", need(p, "type"));
                entry.addProperty("sort", Long.parseLong(need(p, "sort")));
                entry.add("data", JsonParser.parseString(need(p, "data")));
                entry.addProperty("date", today());
                ranks.put(entry.get("type").getAsString() + "/" + entry.get("pid").getAsString(), entry);
                return new JsonObject();
            }
            case "GetPlayerRank": {
                user(p);
                JsonArray list = week(p);
                int count = Integer.parseInt(need(p, "count"));
                while (list.size() > count) list.remove(list.size() - 1);
                return list;
            }
            case "GetUserPlayerRank": {
                String pid = user(p).get("pid").getAsString();
                for (JsonElement entry : week(p)) {
                    if (entry.getAsJsonObject().get("pid").getAsString().equals(pid)) return entry;
                }
                return JsonNull.INSTANCE;
            }
            default:
                throw new Fail(404, "Unknown func: " + func);
        }
    }

    private JsonObject newUser(int plat) {
        JsonObject user = new JsonObject();
        String pid = String.valueOf(100000 + users.size());
        user.addProperty("pid", pid);
        user.addProperty("uid", "u" + pid);
        user.addProperty("username", "guest" + pid);
        user.addProperty("nickname", "Player" + pid);
        user.addProperty("plat", plat);
        user.addProperty("is_ad", 0);
        users.put(pid, user);
        return user;
    }

    /**
     * The player named by pid, plat_type and, where sent, uid.
     */
    private JsonObject user(Map<String, String> p) {
        JsonObject user = users.get(need(p, "pid"));
        if (user == null || user.get("plat").getAsInt() != Integer.parseInt(need(p, "plat_type"))
                || (p.containsKey("uid") && !p.get("uid").equals(user.get("uid").getAsString()))) {
            throw new Fail(404, "No such player.");
        }
        return user;
    }

    private static JsonObject account(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        return pick(user, "pid", "uid", "plat", "username", "nickname", "email", "token", "is_ad", "sex", "birthday", "phone");
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) to.add(key, from.get(key));
        }
        return to;
    }

    /**
     * The entries of type uploaded after start_time and up to end_time, highest sort first, ranked.
     */
    private JsonArray week(Map<String, String> p) {
        String type = need(p, "type");
        String start = need(p, "start_time");
        String end = need(p, "end_time");
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject entry : ranks.values()) {
            String date = entry.get("date").getAsString();
            if (entry.get("type").getAsString().equals(type) && date.compareTo(start) > 0 && date.compareTo(end) <= 0) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> Long.compare(b.get("sort").getAsLong(), a.get("sort").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject entry : entries) {
            JsonObject ranked = entry.deepCopy();
            ranked.addProperty("rank", list.size() + 1);
            list.add(ranked);
        }
        return list;
    }
}
