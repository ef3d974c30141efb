/*
 * A stand-in for the novel-reader app's store server, for tests and the start. The real server
 * (api/ApiConfig's http://HOST/book/*.aspx and user/*.aspx) can't be had, so this small program
 * serves the same endpoints on 127.0.0.1 only, with the request parameters ApiClient sends and the
 * JSON keys the entity parse methods read. It does the real work from the data set in StoreData
 * (books, volumes, chapters with text, VIP prices, hot words, lists, users with gold) plus its state
 * (tokens, shelves, bought chapters, gold, feedback); no answer is canned.
 *
 * Every answer is HTTP 200 with a JSON object whose int "ret" is 0 on success (a pay order is
 * plain text instead); any other ret comes with a "msg". Codes as ApiConfig has them: 21/22 subscribed (whole book / chapters), 23 not enough
 * gold, 24 already subscribed, 31 VIP chapter not bought, 41 unknown or missing token, 42 no such
 * account; 1 for any other refusal (bad or missing parameter, unknown book, ...). Unknown paths
 * answer HTTP 404. Also served: GET /app/Version.aspx (latest app version), the app's test path
 * "key=111&PageIndex=1", one plain PNG for every /cover/* and /avatar/* URL, and the recharge's
 * pay order, GET /androidstartpay.aspx (system property pay.base), as plain text.
 *
 * Requests: form POSTs (application/x-www-form-urlencoded, UTF-8) and/or query-string
 * parameters. A signed-in user is identified by the "token" parameter.
 */
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storeserver.StoreData.Book;
import storeserver.StoreData.Chapter;
import storeserver.StoreData.Comment;
import storeserver.StoreData.User;
import storeserver.StoreData.Volume;

public final class StoreServer {

    /** The latest app version the update check is told about (the app's own versionCode is 1). */
    static final int LATEST_VERSION_CODE = 1;
    static final String LATEST_VERSION_NAME = "1.0";
    /** The path ApiConfig.URL_PENGFU_TEST asks for (API_BASE + "key=111&PageIndex=1"). */
    static final String TEST_PATH = "/key=111&PageIndex=1";
    private static final byte[] PNG = png(90, 120, 0x8B2E2E);

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextUserId;
    private int orders;

    /** A refusal: answered as HTTP 200 with {"ret":code,"msg":msg}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private StoreServer(HttpServer http) {
        this.http = http;
        reset();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StoreServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        });
        StoreServer s = new StoreServer(http);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Back to the data set's start: seed users with their gold, shelves and bought chapters; no other tokens; no feedback. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        feedback.clear();
        for (User u : StoreData.seedUsers()) users.put(u.name, u);
        StoreData.SEED_TOKENS.forEach((token, name) -> tokens.put(token, users.get(name)));
        nextUserId = users.values().stream().mapToInt(u -> u.id).max().orElse(0) + 1;
    }

    /** The feedback texts received so far, oldest first. */
    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = params(ex);
            String lower = path.toLowerCase(Locale.ROOT);
            if ((lower.startsWith("/cover/") || lower.startsWith("/avatar/")) && lower.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            Object answer;
            try {
                synchronized (this) {
                    answer = route(path, lower, p);
                }
            } catch (Fail f) {
                answer = new JSONObject().put("ret", f.code).put("msg", f.getMessage());
            }
            if (answer == null) {
                JSONObject nf = new JSONObject().put("ret", 404).put("msg", "not found: " + path);
                send(ex, 404, "application/json; charset=utf-8", nf.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String type = answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8";
                send(ex, 200, type, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            String msg = "{\"ret\":-1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
            send(ex, 500, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query-string parameters, then the urlencoded body's; a body value wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
        return p;
    }

    private static void decodeForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, String lower, Map<String, String> p) throws JSONException {
        switch (lower) {
            case "/user/readlogin.aspx": return login(p);
            case "/user/readregister.aspx": return register(p);
            case "/user/checktoken.aspx":
            case "/user/readgetuserinfo.aspx": {
                User u = user(p, true);
                return userJson(u, p.get("token"));
            }
            case "/user/feedback.aspx": return feedback(p);
            case "/book/default.aspx": return home();
            case "/book/readlist.aspx": return bookList(p);
            case "/book/readsearch.aspx": return search(p);
            case "/book/hotwords.aspx": return ok().put("words", new JSONArray(StoreData.HOT_WORDS));
            case "/book/readbookdetail.aspx": return detail(p);
            case "/book/readbookshelf.aspx": return shelfJson(user(p, true).shelf);
            case "/book/gettempbookshelf.aspx": return tempShelf(p);
            case "/book/addtoshelf.aspx": return addToShelf(p);
            case "/book/delofshelf.aspx": return delOfShelf(p);
            case "/book/syncshelfoperate.aspx": return syncShelf(p);
            case "/book/readcatalog.aspx": return catalog(p);
            case "/book/readcontent.aspx": return content(p);
            case "/book/subscribevip.aspx": return subscribe(p);
            case "/book/getsubstatus.aspx": return subStatus(p);
            case "/book/getsuborder.aspx": return subOrder(p);
            case "/androidstartpay.aspx": return payOrder(p);
            case "/app/version.aspx":
                return ok().put("versioncode", LATEST_VERSION_CODE).put("versionname", LATEST_VERSION_NAME);
            default:
                break;
        }
        if (path.equals(TEST_PATH)) {
            Map<String, String> echo = new LinkedHashMap<>();
            decodeForm(path.substring(1), echo);
            echo.putAll(p);
            return ok().put("msg", "ok").put("params", new JSONObject(echo));
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject ok() throws JSONException { return new JSONObject().put("ret", 0); }

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new Fail(1, "缺少参数: " + name);
        return v.trim();
    }

    private static int num(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(str(p, name));
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误: " + name + "=" + p.get(name));
        }
    }

    private static int num(Map<String, String> p, String name, int dflt) {
        String v = p.get(name);
        return v == null || v.trim().isEmpty() ? dflt : num(p, name);
    }

    /** The user the "token" parameter names; when required, a missing or unknown token answers 41. */
    private User user(Map<String, String> p, boolean required) {
        String token = p.get("token");
        User u = token == null ? null : tokens.get(token);
        if (u == null && required) throw new Fail(41, "登录信息已失效,请重新登录");
        return u;
    }

    private static Book book(Map<String, String> p) {
        Book b = StoreData.BY_ID.get(num(p, "bookid"));
        if (b == null) throw new Fail(1, "书籍不存在: " + p.get("bookid"));
        return b;
    }

    /** The book's chapters named by a "a|b|c" list, in the given order; an unknown id is refused. */
    private static List<Chapter> chapters(Book b, String ids, String name) {
        List<Chapter> list = new ArrayList<>();
        for (String s : ids == null ? new String[0] : ids.split("\\|")) {
            if (s.trim().isEmpty()) continue;
            Chapter c;
            try {
                c = b.chapter(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + name + "=" + ids);
            }
            if (c == null) throw new Fail(1, "章节不存在: " + s.trim());
            if (!list.contains(c)) list.add(c);
        }
        if (list.isEmpty()) throw new Fail(1, "缺少参数: " + name);
        return list;
    }

    private static boolean bought(User u, Chapter c) { return u != null && u.bought.contains(c.id); }

    private String coverUrl(Book b) { return baseUrl() + "cover/" + b.id + ".png"; }

    private String token() { return UUID.randomUUID().toString().replace("-", ""); }

    // ------------------------------------------------------------------ JSON shapes

    /** entity/UserInfo.parse */
    private JSONObject userJson(User u, String token) throws JSONException {
        return ok().put("userid", u.id).put("username", u.name).put("token", token).put("gold", u.gold)
            .put("sex", u.sex).put("headimgurl", baseUrl() + "avatar/" + u.id + ".png");
    }

    /** entity/StoreBookItemInfo.parse (StoreBookDetailInfo.parse reads the same scalars) */
    private JSONObject item(Book b) throws JSONException {
        return new JSONObject().put("bookid", b.id).put("bookname", b.name).put("penname", b.penname)
            .put("username", b.username).put("viewcount", b.views).put("commentnum", b.comments.size())
            .put("collectnum", b.collects).put("bookscore", b.score).put("bookstatename", b.stateName())
            .put("bookkindname", b.kind).put("summary", b.summary).put("coverurl", coverUrl(b));
    }

    /** entity/ServerShelfBookInfo.parse */
    private JSONObject shelfItem(Book b) throws JSONException {
        return new JSONObject().put("bookId", b.id).put("bookName", b.name).put("bookStateName", b.stateName())
            .put("authorName", b.penname).put("coverUrl", coverUrl(b)).put("lastUpdateTime", b.lastUpdate())
            .put("realStartChapterId", b.first().id).put("lastChapterId", b.last().id).put("lastChapterName", b.last().name);
    }

    private JSONObject shelfJson(Iterable<Integer> bookIds) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int id : bookIds) {
            Book b = StoreData.BY_ID.get(id);
            if (b != null) arr.put(shelfItem(b));
        }
        return ok().put("bookinfos", arr);
    }

    /** entity/StoreCommonBookList.parse: "bookinfos" plus pageindex/pagecount/itemscount beside it. */
    private JSONObject page(List<Book> books, Map<String, String> p) throws JSONException {
        int size = num(p, "pagesize", 10);
        int index = num(p, "pageindex", 1);
        if (size <= 0) size = 10;
        if (index <= 0) index = 1;
        JSONArray arr = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(books.size(), index * size); i++) arr.put(item(books.get(i)));
        return ok().put("pageindex", index).put("pagecount", (books.size() + size - 1) / size)
            .put("itemscount", books.size()).put("bookinfos", arr);
    }

    // ------------------------------------------------------------------ lists

    private static final Comparator<Book> BY_ID = Comparator.comparingInt(b -> b.id);
    private static final Comparator<Book> BY_SCORE = Comparator.<Book>comparingInt(b -> -b.score).thenComparing(BY_ID);
    private static final Comparator<Book> BY_VIEWS = Comparator.<Book>comparingInt(b -> -b.views).thenComparing(BY_ID);
    private static final Comparator<Book> BY_SALES = Comparator.<Book>comparingInt(b -> -b.sales).thenComparing(BY_ID);
    private static final Comparator<Book> BY_COLLECTS = Comparator.<Book>comparingInt(b -> -b.collects).thenComparing(BY_ID);
    private static final Comparator<Book> BY_UPDATE = Comparator.<Book>comparingLong(b -> -b.lastUpdate()).thenComparing(BY_ID);
    private static final Comparator<Book> BY_NEWEST = Comparator.<Book>comparingLong(b -> -b.created).thenComparing(BY_ID);

    private static List<Book> books(Predicate<Book> which, Comparator<Book> order) {
        return StoreData.BOOKS.stream().filter(which).sorted(order).collect(Collectors.toList());
    }

    /**
     * The books of a home section (1..9) or list type (ReaderEnum.StoreBookListType: 2..9, 20-22,
     * 30-35, 40-49), or null for an unknown type. Categories 40-49 are the books whose sort is that code.
     */
    static List<Book> listOf(int type) {
        switch (type) {
            case 1: return books(b -> true, BY_SCORE).subList(0, 3);
            case 2: return books(b -> true, BY_SCORE);
            case 3: case 31: return books(b -> b.sales > 0, BY_SALES);
            case 4: case 20: return books(b -> b.finished && b.hasVip(), BY_SCORE);
            case 5: case 21: return books(b -> b.finished && !b.hasVip(), BY_SCORE);
            case 22: return books(b -> b.finished, BY_SCORE);
            case 6: case 33: return books(b -> b.sort == 40, BY_VIEWS);
            case 7: case 34: return books(b -> b.sort == 41, BY_VIEWS);
            case 8: return books(b -> true, BY_NEWEST);
            case 9: {
                List<Book> top = listOf(1);
                return books(b -> !top.contains(b), BY_VIEWS);
            }
            case 30: return books(b -> true, BY_VIEWS);
            case 32: return books(b -> true, BY_UPDATE);
            case 35: return books(b -> true, BY_COLLECTS);
            default:
                return type >= 40 && type <= 49 ? books(b -> b.sort == type, BY_VIEWS) : null;
        }
    }

    // ------------------------------------------------------------------ user/

    private JSONObject login(Map<String, String> p) throws JSONException {
        String name = str(p, "username");
        String pwd = str(p, "pwd");
        User u = users.get(name);
        if (u == null) throw new Fail(42, "账户不存在: " + name);
        if (!u.pwd.equals(pwd)) throw new Fail(1, "用户名或密码错误");
        String token = token();
        tokens.put(token, u);
        return userJson(u, token);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = str(p, "username");
        String pwd = str(p, "pwd");
        if (users.containsKey(name)) throw new Fail(1, "用户名已存在: " + name);
        User u = new User(nextUserId++, name, pwd, "男", 0);
        users.put(name, u);
        String token = token();
        tokens.put(token, u);
        return userJson(u, token);
    }

    /**
     * The pay order for a recharge (dao/UserDao.getRechargeOrder): a plain order string for the
     * amount and the user, with a new order number, that the app hands to the payment SDK. It marks
     * nothing paid and changes no gold.
     */
    private String payOrder(Map<String, String> p) {
        String name = str(p, "username");
        int rmb = num(p, "rmb");
        if (!users.containsKey(name)) throw new Fail(42, "账户不存在: " + name);
        if (rmb <= 0) throw new Fail(1, "参数错误: rmb=" + rmb);
        return "out_trade_no=\"" + ++orders + "\"&username=\"" + name + "\"&total_fee=\"" + rmb + "\"";
    }

    private JSONObject feedback(Map<String, String> p) throws JSONException {
        feedback.add(str(p, "content"));
        return ok();
    }

    // ------------------------------------------------------------------ book/: store

    private JSONObject home() throws JSONException {
        JSONArray parts = new JSONArray();
        for (int type = 1; type <= 9; type++) {
            List<Book> list = listOf(type);
            JSONArray arr = new JSONArray();
            for (Book b : list.subList(0, Math.min(type == 1 ? 3 : 5, list.size()))) arr.put(item(b));
            parts.put(new JSONObject().put("type", type).put("book_infos", arr));
        }
        return ok().put("homeparts", parts);
    }

    private JSONObject bookList(Map<String, String> p) throws JSONException {
        int type = num(p, "type");
        List<Book> list = listOf(type);
        if (list == null) throw new Fail(1, "未知的列表类型: " + type);
        return page(list, p);
    }

    private JSONObject search(Map<String, String> p) throws JSONException {
        String key = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Book> found = key.isEmpty() ? List.of() : books(b -> b.name.toLowerCase(Locale.ROOT).contains(key)
            || b.penname.toLowerCase(Locale.ROOT).contains(key), BY_VIEWS);
        return page(found, p);
    }

    /** entity/StoreBookDetailInfo.parse: the item keys plus "chapters" (newest five), "comment_list", "recommend_list". */
    private JSONObject detail(Map<String, String> p) throws JSONException {
        Book b = book(p);
        JSONObject o = item(b).put("ret", 0);
        JSONArray chapters = new JSONArray();
        for (int i = b.chapters.size() - 1; i >= Math.max(0, b.chapters.size() - 5); i--) {
            Chapter c = b.chapters.get(i);
            chapters.put(new JSONObject().put("chapterid", c.id).put("chaptername", c.name));
        }
        JSONArray comments = new JSONArray();
        for (Comment c : b.comments) {
            comments.put(new JSONObject().put("commentid", c.id).put("chapterid", c.chapterId).put("title", c.title)
                .put("time", c.time).put("content", c.content).put("cname", c.cname));
        }
        JSONArray recommend = new JSONArray();
        List<Book> others = books(x -> x != b, Comparator.<Book>comparingInt(x -> x.sort == b.sort ? 0 : 1).thenComparing(BY_SCORE));
        for (Book x : others.subList(0, Math.min(4, others.size()))) {
            recommend.put(new JSONObject().put("bookid", x.id).put("bookname", x.name).put("coverurl", coverUrl(x)));
        }
        return o.put("chapters", chapters).put("comment_list", comments).put("recommend_list", recommend);
    }

    // ------------------------------------------------------------------ book/: shelves

    private JSONObject tempShelf(Map<String, String> p) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (String s : p.getOrDefault("bookids", "").split("\\|")) {
            if (s.trim().isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: bookids=" + p.get("bookids"));
            }
        }
        return shelfJson(ids);
    }

    private JSONObject addToShelf(Map<String, String> p) throws JSONException {
        User u = user(p, true);
        Book b = book(p);
        u.shelf.add(b.id);
        return ok();
    }

    private JSONObject delOfShelf(Map<String, String> p) throws JSONException {
        User u = user(p, true);
        u.shelf.remove(num(p, "bookid"));
        return ok();
    }

    /**
     * "log" is "time|op|bookId||time|op|bookId||..." (services/ReaderService builds it from the
     * dao/BookShelfDao op log): op 1 adds, 2 deletes. Entries are applied in time order (stable);
     * a malformed entry refuses the whole log; adding an unknown book is skipped.
     */
    private JSONObject syncShelf(Map<String, String> p) throws JSONException {
        User u = user(p, true);
        String log = p.getOrDefault("log", "");
        List<long[]> ops = new ArrayList<>();
        for (String entry : log.split("\\|\\|")) {
            if (entry.trim().isEmpty()) continue;
            String[] f = entry.trim().split("\\|");
            try {
                long[] op = {Long.parseLong(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim())};
                if (f.length != 3 || (op[1] != 1 && op[1] != 2)) throw new NumberFormatException();
                ops.add(op);
            } catch (RuntimeException e) {
                throw new Fail(1, "同步日志格式错误: " + entry);
            }
        }
        ops.sort(Comparator.comparingLong(op -> op[0]));
        for (long[] op : ops) {
            int bookId = (int) op[2];
            if (op[1] == 1 && StoreData.BY_ID.containsKey(bookId)) {
                u.shelf.add(bookId);
            } else if (op[1] == 2) {
                u.shelf.remove(bookId);
            }
        }
        return ok();
    }

    // ------------------------------------------------------------------ book/: reading

    /** "volumes" as BookCatalog.parse reads it; isBuy is per the token's user (none: 0). */
    private JSONObject catalog(Map<String, String> p) throws JSONException {
        Book b = book(p);
        User u = user(p, false);
        JSONArray volumes = new JSONArray();
        for (Volume v : b.volumes) {
            JSONArray list = new JSONArray();
            for (Chapter c : v.chapters) {
                int i = b.chapters.indexOf(c);
                list.put(new JSONObject().put("id", c.id).put("price", c.price).put("isVip", c.vip ? 1 : 0)
                    .put("isBuy", bought(u, c) ? 1 : 0).put("lastUpdateTime", c.updated).put("chapterName", c.name)
                    .put("wordCount", c.words).put("preChapterId", i > 0 ? b.chapters.get(i - 1).id : 0)
                    .put("nextChapterId", i + 1 < b.chapters.size() ? b.chapters.get(i + 1).id : 0));
            }
            volumes.put(new JSONObject().put("id", v.id).put("volumeName", v.name).put("chapterList", list));
        }
        return ok().put("volumes", volumes);
    }

    /**
     * "content_list" of {chapterid, content} for the asked chapters the token's user may read (free
     * or bought); the others are left out. 31 if none of them may be read.
     */
    private JSONObject content(Map<String, String> p) throws JSONException {
        Book b = book(p);
        User u = user(p, false);
        List<Chapter> list = chapters(b, p.get("chapterids"), "chapterids");
        List<Chapter> readable = list.stream().filter(c -> !c.vip || bought(u, c)).collect(Collectors.toList());
        if (readable.isEmpty()) throw new Fail(31, "章节需要订阅: " + list.get(0).id + " " + list.get(0).name);
        JSONArray arr = new JSONArray();
        for (Chapter c : readable) arr.put(new JSONObject().put("chapterid", c.id).put("content", c.text));
        return ok().put("content_list", arr);
    }

    // ------------------------------------------------------------------ book/: subscriptions

    /**
     * type 1: the VIP chapters among "chapterids" not yet bought; type 2: all of the book's. Takes
     * their prices from the user's gold and marks them bought: answers ret 22 (chapters) or 21 (whole
     * book) with a msg, as ApiClient.subscribe reads them; 23 when gold is short; 24 when nothing
     * is left to buy.
     */
    private JSONObject subscribe(Map<String, String> p) throws JSONException {
        User u = user(p, true);
        Book b = book(p);
        int type = num(p, "type");
        List<Chapter> asked;
        if (type == 1) asked = chapters(b, p.get("chapterids"), "chapterids");
        else if (type == 2) asked = b.chapters;
        else throw new Fail(1, "参数错误: type=" + type);
        List<Chapter> need = asked.stream().filter(c -> c.vip && !bought(u, c)).collect(Collectors.toList());
        if (need.isEmpty()) throw new Fail(24, "已经订阅过这些章节了(或无需订阅)");
        int cost = need.stream().mapToInt(c -> c.price).sum();
        if (u.gold < cost) throw new Fail(23, "余额不足: 需要" + cost + "铁血币, 余额" + u.gold + "铁血币");
        u.gold -= cost;
        for (Chapter c : need) u.bought.add(c.id);
        return new JSONObject().put("ret", type == 2 ? 21 : 22).put("msg", "订阅成功");
    }

    /** "chapterStatusList" of {chapterId, subStatus}: subStatus 1 = readable (free or bought), 0 = VIP not bought. */
    private JSONObject subStatus(Map<String, String> p) throws JSONException {
        Book b = book(p);
        User u = user(p, false);
        JSONArray arr = new JSONArray();
        for (Chapter c : chapters(b, p.get("chapterids"), "chapterids")) {
            arr.put(new JSONObject().put("chapterId", c.id).put("subStatus", !c.vip || bought(u, c) ? 1 : 0));
        }
        return ok().put("chapterStatusList", arr);
    }

    /** entity/OrderInfo.parse: the chapter's price and words, and the book's unbought VIP chapters (count, price, words). */
    private JSONObject subOrder(Map<String, String> p) throws JSONException {
        Book b = book(p);
        User u = user(p, false);
        Chapter c = b.chapter(num(p, "chapterid"));
        if (c == null) throw new Fail(1, "章节不存在: " + p.get("chapterid"));
        List<Chapter> unbought = b.chapters.stream().filter(x -> x.vip && !bought(u, x)).collect(Collectors.toList());
        return ok().put("bookid", b.id).put("bookname", b.name).put("chapterid", c.id).put("chaptername", c.name)
            .put("chapterwords", c.words).put("chapterprice", c.price)
            .put("bookprice", unbought.stream().mapToInt(x -> x.price).sum())
            .put("bookvipchapternum", unbought.size())
            .put("bookwords", b.chapters.stream().mapToInt(x -> x.words).sum())
            .put("bookvipwords", unbought.stream().mapToInt(x -> x.words).sum());
    }

    // ------------------------------------------------------------------ the cover image

    /** A solid-colour RGB PNG, written by hand (no AWT needed). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
