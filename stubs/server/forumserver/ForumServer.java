// Stand-in for the forum server used by tests and the start example: answers XML-RPC calls from the data in forum.xml.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

public final class ForumServer {
    private static final Path HOME = Path.of("stubs", "server");

    private static final class Call extends XmlRpcHttpRequestConfigImpl {
        final String member;
        String newSession;

        Call(String member) {
            this.member = member;
            setEncoding("UTF-8");
        }
    }

    private final ForumData data;
    private final HttpServer http;
    private final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {};
    private final Map<String, BiFunction<Call, Object[], Object>> methods = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ForumServer(ForumData data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/forum", this::serveRpc);
        http.createContext("/icons/", this::serveIcon);
        methods.put("get_config", (c, p) -> getConfig());
        methods.put("login", this::login);
        methods.put("get_forum", (c, p) -> data.top.stream().map(f -> forumStruct(f, true)).toArray());
        methods.put("get_topic", this::getTopic);
        methods.put("get_thread", this::getThread);
        methods.put("new_topic", memberOnly(this::newTopic));
        methods.put("mark_all_as_read", memberOnly((c, p) -> {
            data.markAllRead();
            return ok();
        }));
        methods.put("get_subscribed_forum", memberOnly((c, p) -> struct("result", true, "total_forums_num", data.subscribedForums.size(),
                "forums", data.subscribedForums.stream().map(id -> forumStruct(data.forums.get(id), false)).toArray())));
        methods.put("get_subscribed_topic", memberOnly(this::subscribedTopics));
        methods.put("subscribe_topic", memberOnly((c, p) -> subscription(data.topics, data.subscribedTopics, str(p, 0), true)));
        methods.put("unsubscribe_topic", memberOnly((c, p) -> subscription(data.topics, data.subscribedTopics, str(p, 0), false)));
        methods.put("unsubscribe_forum", memberOnly((c, p) -> subscription(data.forums, data.subscribedForums, str(p, 0), false)));
        rpc.setHandlerMapping(name -> {
            BiFunction<Call, Object[], Object> method = methods.get(name);
            if (method == null) throw new XmlRpcNoSuchHandlerException("No such method: " + name);
            return request -> {
                Object[] params = new Object[request.getParameterCount()];
                for (int i = 0; i < params.length; i++) params[i] = request.getParameter(i);
                synchronized (data) {
                    return method.apply((Call) request.getConfig(), params);
                }
            };
        });
        rpc.setErrorLogger(new XmlRpcErrorLogger() {
            @Override public void log(String message, Throwable t) {}
            @Override public void log(String message) {}
        });
    }

    public static ForumServer start() throws IOException {
        ForumServer server = new ForumServer(ForumData.load(HOME.resolve("forum.xml")));
        server.http.start();
        return server;
    }

    public String getUrl() {
        return base() + "/forum";
    }

    public void stop() {
        http.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serveRpc(HttpExchange ex) throws IOException {
        try (ex) {
            if (!ex.getRequestURI().getPath().equals("/forum") || !ex.getRequestMethod().equals("POST")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Call call = new Call(member(ex));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            try {
                rpc.execute(call, new ServerStreamConnection() {
                    public InputStream newInputStream() { return in; }
                    public OutputStream newOutputStream() { return out; }
                    public void close() {}
                });
            } catch (XmlRpcException e) {
                ex.sendResponseHeaders(500, -1);
                return;
            }
            if (call.newSession != null) ex.getResponseHeaders().add("Set-Cookie", "session=" + call.newSession + "; Path=/");
            ex.getResponseHeaders().set("Content-Type", "text/xml");
            ex.sendResponseHeaders(200, out.size());
            out.writeTo(ex.getResponseBody());
        }
    }

    private void serveIcon(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/icons/".length());
            Path file = HOME.resolve("icons").resolve(name);
            if (!ex.getRequestMethod().equals("GET") || !name.matches("[\\w-]+\\.png") || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] png = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        }
    }

    private String member(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("session=")) return sessions.get(c.substring("session=".length()));
            }
        }
        return null;
    }

    private Object getConfig() {
        Map<String, String> c = data.config;
        Map<String, Object> m = new HashMap<>();
        m.put("forum_name", bytes(c.get("forum_name")));
        m.put("api_level", Integer.parseInt(c.get("api_level")));
        for (String flag : List.of("subscribe_forum", "subscribe_load", "is_bb", "ads_enabled", "guest_okay")) {
            m.put(flag, Boolean.parseBoolean(c.get(flag)));
        }
        m.put("ads_unit", c.get("ads_unit"));
        return m;
    }

    /**
     * Only that single stored name and password pass. On success a random 16-byte token, in hex,
     * goes out as the session cookie, and member() maps it back to the account name on later
     * calls.
     */
    private Object login(Call call, Object[] p) {
        if (!str(p, 0).equals(data.accountName) || !str(p, 1).equals(data.accountPassword)) {
            return fail("Wrong name or password");
        }
        byte[] token = new byte[16];
        random.nextBytes(token);
        call.newSession = HexFormat.of().formatHex(token);
        sessions.put(call.newSession, data.accountName);
        return ok();
    }

    private Object getTopic(Call call, Object[] p) {
        ForumData.Forum f = data.forums.get(str(p, 0));
        if (f == null) return fail("No such forum");
        String mode = str(p, 3);
        List<ForumData.Topic> list = new ArrayList<>();
        for (ForumData.Topic t : f.topics) if (t.mode.equals(mode)) list.add(t);
        Collections.reverse(list);
        int start = num(p, 1, 0);
        boolean canPost = call.member != null && !f.subOnly;
        return struct("result", true, "forum_id", f.id, "forum_name", bytes(f.name), "total_topic_num", list.size(),
                "can_post", canPost, "can_upload", canPost, "require_prefix", f.requirePrefix,
                "prefixes", f.prefixes.entrySet().stream()
                        .map(e -> struct("prefix_id", e.getKey(), "prefix_display_name", bytes(e.getValue()))).toArray(),
                "topics", range(list, start, num(p, 2, start + 19)).stream().map(t -> topicStruct(call, t)).toArray());
    }

    private Object getThread(Call call, Object[] p) {
        ForumData.Topic t = data.topics.get(str(p, 0));
        if (t == null) return fail("No such topic");
        int start = num(p, 1, 0);
        return struct("result", true, "topic_id", t.id, "topic_title", bytes(t.title), "total_post_num", t.posts.size(),
                "posts", range(t.posts, start, num(p, 2, start + 19)).stream().map(post -> struct("post_id", post.id(),
                        "post_author_name", bytes(post.author()), "post_content", bytes(post.content()))).toArray());
    }

    private Object newTopic(Call call, Object[] p) {
        ForumData.Forum f = data.forums.get(str(p, 0));
        if (f == null) return fail("No such forum");
        String subject = str(p, 1).trim(), prefixId = str(p, 3);
        if (subject.isEmpty()) return fail("The subject is empty");
        if (f.subOnly) return fail("This forum holds no topics");
        if (prefixId.isEmpty() && f.requirePrefix) return fail("Choose a prefix");
        if (!prefixId.isEmpty() && !f.prefixes.containsKey(prefixId)) return fail("No such prefix");
        ForumData.Topic t = data.addTopic(f, subject, call.member, str(p, 2), f.prefixes.getOrDefault(prefixId, ""));
        return struct("result", true, "topic_id", t.id);
    }

    private Object subscribedTopics(Call call, Object[] p) {
        List<ForumData.Topic> list = data.subscribedTopics.stream().map(data.topics::get).toList();
        List<ForumData.Topic> shown = p.length >= 2 ? range(list, num(p, 0, 0), num(p, 1, 0)) : list;
        return struct("result", true, "total_topic_num", list.size(), "topics", shown.stream().map(t -> topicStruct(call, t)).toArray());
    }

    private Object subscription(Map<String, ?> known, Set<String> subscribed, String id, boolean add) {
        if (!known.containsKey(id)) return fail("No such id: " + id);
        if (add) subscribed.add(id);
        else subscribed.remove(id);
        return ok();
    }

    private Map<String, Object> forumStruct(ForumData.Forum f, boolean withChildren) {
        Map<String, Object> m = struct("forum_id", f.id, "forum_name", bytes(f.name), "description", bytes(f.description),
                "parent_id", f.parent == null ? "-1" : f.parent.id, "logo_url", f.logo.isEmpty() ? "" : base() + "/icons/" + f.logo,
                "new_post", f.newPost, "sub_only", f.subOnly);
        if (withChildren && !f.children.isEmpty()) {
            m.put("child", f.children.stream().map(c -> forumStruct(c, true)).toArray());
        }
        return m;
    }

    private Map<String, Object> topicStruct(Call call, ForumData.Topic t) {
        return struct("topic_id", t.id, "forum_id", t.forum.id, "forum_name", bytes(t.forum.name),
                "topic_title", bytes(t.title), "prefix", bytes(t.prefix), "topic_author_name", bytes(t.author),
                "reply_number", t.posts.size() - 1, "new_post", t.newPost,
                "is_subscribed", call.member != null && data.subscribedTopics.contains(t.id));
    }

    private static BiFunction<Call, Object[], Object> memberOnly(BiFunction<Call, Object[], Object> method) {
        return (c, p) -> c.member == null ? fail("Please log in first") : method.apply(c, p);
    }

    private static <T> List<T> range(List<T> list, int start, int end) {
        int from = Math.max(0, start), to = Math.min(list.size() - 1, end);
        return from > to ? List.of() : list.subList(from, to + 1);
    }

    private static Map<String, Object> struct(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok() {
        return struct("result", true);
    }

    private static Map<String, Object> fail(String text) {
        return struct("result", false, "result_text", bytes(text));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String str(Object[] p, int i) {
        if (i >= p.length || p[i] == null) return "";
        return p[i] instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : p[i].toString();
    }

    private static int num(Object[] p, int i, int otherwise) {
        if (i >= p.length) return otherwise;
        return p[i] instanceof Number n ? n.intValue() : Integer.parseInt(str(p, i).trim());
    }
}
