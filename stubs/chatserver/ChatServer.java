// A small working replacement for the app's back end (REST API and push queue), in stubs/, not the real server.
package chatserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's back end, kept in stubs/: the REST API the app's DataManager calls,
 * with users, chats, requests and purchase credits held in memory. Sign-in is faked: the ID
 * token "idtoken:" + phone logs that phone in. The store can't be asked, so a payment is credited
 * only for a purchase token a test marked as paid, once. Pushes (FCM can't be reached) are queued per user
 * and fetched with GET /pushes/{phone}.
 */
public class ChatServer {

    private static final String PRODUCT_ID = "com.bratetro.buybutton";

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, Req> requests = new LinkedHashMap<>();
    // Purchase tokens a test marked as paid, each taken out when it pays.
    private final Set<String> paidPurchases = new HashSet<>();
    private int lastId;
    private HttpServer server;

    private static class User {
        final String phone;
        String pushToken;
        int credits;
        User partner;
        // Messages from the partner not yet dropped.
        final List<Msg> inbox = new ArrayList<>();
        final List<String> pushes = new ArrayList<>();

        User(String phone) {
            this.phone = phone;
        }
    }

    // Serialised as the app's ChatMessage; data holds an image's or video's bytes.
    private static class Msg {
        int id;
        String type;
        String message;
        String image;
        String video;
        transient byte[] data;
    }

    private static class Req {
        int id;
        User from;
        User to;
        String status = "PE";
    }

    private static class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    public static ChatServer start(int port) throws IOException {
        final ChatServer chat = new ChatServer();
        chat.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        chat.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                chat.handle(ex);
            }
        });
        chat.server.start();
        return chat;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * FOR TESTS ONLY: marks a purchase token as paid, as the store would confirm it. Nothing else
     * marks one, so every other payment posted is refused.
     */
    public synchronized void markPurchasePaidForTest(String purchaseToken) {
        paidPurchases.add(purchaseToken);
    }

    // Port from args[0], else from the app's api_url setting (run from the project folder).
    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"api_url\"[^>]*>([^<]+)<").matcher(xml);
            if (!m.find()) {
                throw new IllegalStateException("no api_url in settings.xml");
            }
            port = URI.create(m.group(1).trim()).getPort();
        }
        start(port);
        System.out.println("ChatServer listening on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), readAll(ex.getRequestBody()),
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Content-Type"));
        } catch (JsonParseException e) {
            reply = new Reply(400, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, null);
        }
        byte[] out = reply.body instanceof byte[] ? (byte[]) reply.body
                : reply.body == null ? null : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (out != null) {
            ex.getResponseHeaders().set("Content-Type", reply.body instanceof byte[]
                    ? "application/octet-stream" : "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(reply.code, out == null ? -1 : out.length);
        if (out != null) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
        }
        ex.close();
    }

    private synchronized Reply route(String method, String path, byte[] body, String auth, String contentType)
            throws IOException {
        String[] p = path.substring(1).split("/");
        if (method.equals("GET") && p[0].equals("pushes") && p.length == 2) {
            User u = users.get(URLDecoder.decode(p[1], "UTF-8"));
            List<String> codes = new ArrayList<>();
            if (u != null) {
                codes.addAll(u.pushes);
                u.pushes.clear();
            }
            return new Reply(200, codes);
        }
        if (method.equals("POST") && path.equals("/auth/token")) {
            String token = form(new String(body, StandardCharsets.UTF_8)).get("token");
            if (token == null || !token.startsWith("idtoken:") || token.length() == "idtoken:".length()) {
                return new Reply(401, null);
            }
            String phone = token.substring("idtoken:".length());
            User u = users.get(phone);
            if (u == null) {
                u = new User(phone);
                users.put(phone, u);
            }
            String access = UUID.randomUUID().toString();
            tokens.put(access, u);
            return new Reply(200, Collections.singletonMap("access_token", access));
        }
        User me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (me == null) {
            return new Reply(401, null);
        }
        // Numeric segments are ids: "POST /requests/7/accept" -> "POST /requests/{id}/accept".
        int id = 0;
        for (String s : p) {
            if (s.matches("\\d+")) {
                id = Integer.parseInt(s);
            }
        }
        Req req = requests.get(id);
        switch (method + " " + path.replaceAll("/\\d+", "/{id}")) {
            case "PUT /profile":
                // The push token is stored here, but nothing in this stub sends to it; every push
                // only goes into the sender's in-memory queue, read back with GET /pushes/{phone}.
                me.pushToken = field(json(body), "push_token");
                return new Reply(200, null);
            case "GET /chats":
                return me.partner == null ? new Reply(204, null)
                        : new Reply(200, Collections.singletonMap("user", me.partner.phone));
            case "DELETE /chats":
                endChat(me);
                return new Reply(200, null);
            case "POST /chats/reset":
                me.inbox.clear();
                if (me.partner != null) {
                    me.partner.inbox.clear();
                }
                return new Reply(200, null);
            case "GET /chats/messages": {
                // Texts are handed out once; images and videos stay.
                List<Msg> list = new ArrayList<>(me.inbox);
                for (Msg m : list) {
                    if (m.type.equals("message")) {
                        me.inbox.remove(m);
                    }
                }
                return new Reply(200, list);
            }
            case "POST /chats/messages":
                return addMessage(me, "message", field(json(body), "message"), null, "100");
            case "POST /chats/images":
                return addMessage(me, "image", null, filePart(contentType, body, "image"), "101");
            case "POST /chats/videos":
                return addMessage(me, "video", null, filePart(contentType, body, "video"), "102");
            case "GET /chats/images/{id}":
            case "GET /chats/videos/{id}": {
                String type = p[1].equals("images") ? "image" : "video";
                List<Msg> chat = new ArrayList<>(me.inbox);
                if (me.partner != null) {
                    chat.addAll(me.partner.inbox);
                }
                for (Msg m : chat) {
                    if (m.id == id && m.type.equals(type)) {
                        return new Reply(200, m.data);
                    }
                }
                return new Reply(404, null);
            }
            case "POST /chats/screenshot":
                push(me.partner, "50");
                return new Reply(200, null);
            case "GET /requests": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Req r : requests.values()) {
                    if (r.from == me || r.to == me) {
                        Map<String, Object> view = new LinkedHashMap<>();
                        view.put("id", r.id);
                        view.put("user", (r.from == me ? r.to : r.from).phone);
                        view.put("status", r.status);
                        view.put("incoming", r.to == me);
                        list.add(view);
                    }
                }
                return new Reply(200, list);
            }
            case "POST /requests":
                return postRequest(me, users.get(field(json(body), "phone")));
            case "POST /requests/{id}/accept":
                if (req == null || req.to != me) {
                    return new Reply(404, null);
                }
                requests.remove(id);
                endChat(req.from);
                endChat(req.to);
                req.from.partner = req.to;
                req.to.partner = req.from;
                push(req.from, "20");
                return new Reply(200, null);
            case "POST /requests/{id}/reject":
                if (req == null || req.to != me) {
                    return new Reply(404, null);
                }
                req.status = "RE";
                push(req.from, "31");
                return new Reply(200, null);
            case "DELETE /requests/{id}":
                if (req == null || (req.from != me && req.to != me)) {
                    return new Reply(404, null);
                }
                requests.remove(id);
                push(req.from == me ? req.to : req.from, "21");
                return new Reply(200, null);
            case "POST /payments/android": {
                String purchaseJson = field(json(body), "purchase");
                JsonObject purchase = purchaseJson == null ? new JsonObject() : json(purchaseJson.getBytes(StandardCharsets.UTF_8));
                String token = field(purchase, "purchaseToken");
                if (!PRODUCT_ID.equals(field(purchase, "productId")) || !paidPurchases.remove(token)) {
                    return new Reply(400, null);
                }
                me.credits++;
                return new Reply(200, null);
            }
            default:
                return new Reply(404, null);
        }
    }

    private Reply postRequest(User me, User to) {
        if (to == null) {
            return new Reply(404, null);
        }
        boolean pendingBetween = false;
        boolean pendingOut = false;
        for (Req r : requests.values()) {
            if (r.status.equals("PE")) {
                pendingBetween |= (r.from == me && r.to == to) || (r.from == to && r.to == me);
                pendingOut |= r.from == me;
            }
        }
        if (to == me || pendingBetween) {
            return new Reply(400, null);
        }
        if (pendingOut) {
            if (me.credits == 0) {
                return new Reply(402, null);
            }
            me.credits--;
        }
        Req r = new Req();
        r.id = ++lastId;
        r.from = me;
        r.to = to;
        requests.put(r.id, r);
        push(to, "30");
        return new Reply(201, Collections.singletonMap("id", r.id));
    }

    private Reply addMessage(User me, String type, String text, byte[] data, String pushCode) {
        if (me.partner == null) {
            return new Reply(404, null);
        }
        Msg m = new Msg();
        m.id = ++lastId;
        m.type = type;
        m.message = text;
        m.data = data;
        if (type.equals("image")) {
            m.image = String.valueOf(m.id);
        } else if (type.equals("video")) {
            m.video = String.valueOf(m.id);
        }
        me.partner.inbox.add(m);
        push(me.partner, pushCode);
        return new Reply(201, Collections.singletonMap("id", m.id));
    }

    // Both sides leave the chat and its messages are dropped; the partner gets push 22.
    private void endChat(User u) {
        User other = u.partner;
        if (other != null) {
            u.partner = null;
            other.partner = null;
            u.inbox.clear();
            other.inbox.clear();
            push(other, "22");
        }
    }

    private static void push(User u, String code) {
        if (u != null) {
            u.pushes.add(code);
        }
    }

    private JsonObject json(byte[] body) {
        JsonObject o = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static String field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    // The bytes of the multipart/form-data part with this name, or null.
    private static byte[] filePart(String contentType, byte[] body, String name) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return null;
        }
        // ISO-8859-1 maps bytes to chars one to one, so the text can be cut and turned back.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0 && part.substring(0, headEnd).contains("name=\"" + name + "\"")) {
                String data = part.substring(headEnd + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
