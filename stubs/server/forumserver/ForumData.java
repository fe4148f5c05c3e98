// Stand-in for the forum server used by tests and the start example: the data from forum.xml and its in-memory changes.
package forumserver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps everything in memory only, so new topics, subscription changes and cleared read flags last
 * only as long as this object, unlike a real forum, which stores them.
 */
final class ForumData {
    static final class Forum {
        String id, name, description, logo;
        boolean newPost, subOnly, requirePrefix;
        Forum parent;
        final List<Forum> children = new ArrayList<>();
        final Map<String, String> prefixes = new LinkedHashMap<>();
        final List<Topic> topics = new ArrayList<>();
    }

    static final class Topic {
        String id, title, author, mode, prefix;
        boolean newPost;
        Forum forum;
        final List<Post> posts = new ArrayList<>();
    }

    record Post(String id, String author, String content) {}

    final Map<String, String> config = new LinkedHashMap<>();
    String accountName, accountPassword;
    final List<Forum> top = new ArrayList<>();
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Set<String> subscribedForums = new LinkedHashSet<>();
    final Set<String> subscribedTopics = new LinkedHashSet<>();
    private int lastPostId;

    static ForumData load(Path file) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        ForumData d = new ForumData();
        Element subscriptions = null;
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                case "config" -> {
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        Node a = e.getAttributes().item(i);
                        d.config.put(a.getNodeName(), a.getNodeValue());
                    }
                }
                case "account" -> {
                    d.accountName = e.getAttribute("name");
                    d.accountPassword = e.getAttribute("password");
                }
                case "subscriptions" -> subscriptions = e;
                case "forum" -> d.top.add(d.forum(e, null));
                default -> throw new IOException("Unknown element " + e.getTagName());
            }
        }
        if (subscriptions != null) {
            d.subscribedForums.addAll(d.ids(subscriptions.getAttribute("forums"), d.forums));
            d.subscribedTopics.addAll(d.ids(subscriptions.getAttribute("topics"), d.topics));
        }
        return d;
    }

    private Forum forum(Element e, Forum parent) throws IOException {
        Forum f = new Forum();
        f.id = e.getAttribute("id");
        f.name = e.getAttribute("name");
        f.description = e.getAttribute("description");
        f.logo = e.getAttribute("logo");
        f.newPost = flag(e, "new_post");
        f.subOnly = flag(e, "sub_only");
        f.requirePrefix = flag(e, "require_prefix");
        f.parent = parent;
        forums.put(f.id, f);
        for (Element c : children(e)) {
            switch (c.getTagName()) {
                case "forum" -> f.children.add(forum(c, f));
                case "prefix" -> f.prefixes.put(c.getAttribute("id"), c.getAttribute("name"));
                case "topic" -> {
                    Topic t = topic(f, c, c.getAttribute("id"), c.getAttribute("title"));
                    List<Element> posts = children(c);
                    for (Element p : posts) addPost(t, p.getAttribute("author"), p.getTextContent().trim());
                    if (posts.isEmpty()) generatePosts(t, c, c.hasAttribute("posts") ? Integer.parseInt(c.getAttribute("posts")) : 1);
                }
                case "topics" -> {
                    int count = Integer.parseInt(c.getAttribute("count")), first = Integer.parseInt(c.getAttribute("first_id"));
                    for (int n = 1; n <= count; n++) {
                        Topic t = topic(f, c, String.valueOf(first + n - 1), String.format(c.getAttribute("title"), n));
                        generatePosts(t, c, 1 + (n - 1) % 3);
                    }
                }
                default -> throw new IOException("Unknown element " + c.getTagName());
            }
        }
        return f;
    }

    private Topic topic(Forum f, Element e, String id, String title) throws IOException {
        String prefix = e.getAttribute("prefix");
        if (!prefix.isEmpty() && !f.prefixes.containsKey(prefix)) throw new IOException("Topic " + id + " has an unknown prefix");
        if (topics.containsKey(id)) throw new IOException("Topic id " + id + " is used twice");
        return store(f, id, title, e.getAttribute("author"), e.getAttribute("mode"), f.prefixes.getOrDefault(prefix, ""), flag(e, "new_post"));
    }

    private Topic store(Forum f, String id, String title, String author, String mode, String prefix, boolean newPost) {
        Topic t = new Topic();
        t.forum = f;
        t.id = id;
        t.title = title;
        t.author = author;
        t.mode = mode;
        t.prefix = prefix;
        t.newPost = newPost;
        topics.put(id, t);
        f.topics.add(t);
        return t;
    }

    /**
     * Posts are made from templates here, whereas a real forum stores what users wrote. Post 0 is
     * "First post of <title>" and reply k is "Reply k to <title>", by the replier for odd k and by
     * the topic author for even k. With count 3 this gives the first post, then reply 1 by the
     * replier, then reply 2 by the author.
     */
    private void generatePosts(Topic t, Element e, int count) {
        String replier = e.hasAttribute("replier") ? e.getAttribute("replier") : t.author;
        addPost(t, t.author, "First post of " + t.title);
        for (int k = 1; k < count; k++) addPost(t, k % 2 == 1 ? replier : t.author, "Reply " + k + " to " + t.title);
    }

    private void addPost(Topic t, String author, String content) {
        t.posts.add(new Post(String.valueOf(++lastPostId), author, content));
    }

    Topic addTopic(Forum f, String title, String author, String text, String prefix) {
        int id = topics.keySet().stream().filter(k -> k.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0) + 1;
        Topic t = store(f, String.valueOf(id), title, author, "", prefix, false);
        addPost(t, author, text);
        return t;
    }

    /**
     * Clears every flag for all callers at once, whereas a real forum keeps read state per user.
     */
    void markAllRead() {
        forums.values().forEach(f -> f.newPost = false);
        topics.values().forEach(t -> t.newPost = false);
    }

    private List<String> ids(String list, Map<String, ?> known) throws IOException {
        List<String> out = new ArrayList<>();
        for (String part : list.split(",")) {
            String[] range = part.trim().split("-");
            if (range[0].isEmpty()) continue;
            int from = Integer.parseInt(range[0]), to = Integer.parseInt(range[range.length - 1]);
            for (int id = from; id <= to; id++) {
                if (!known.containsKey(String.valueOf(id))) throw new IOException("Unknown id " + id + " in subscriptions");
                out.add(String.valueOf(id));
            }
        }
        return out;
    }

    private static boolean flag(Element e, String name) {
        return Boolean.parseBoolean(e.getAttribute(name));
    }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element c) out.add(c);
        }
        return out;
    }
}
