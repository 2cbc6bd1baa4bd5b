/*
 * Stand-in for the app's API server (fm.audio.example, files.audio.example, app.audio.example), which
 * can't be had here: a small working replacement on the JDK's com.sun.net.httpserver.
 *
 * Run from the repo root:  java stubs/server/ApiServer.java [port]      (default 8090)
 * Tests:  ApiServer s = ApiServer.start(port); ... s.lastCode("reader@audio.test"); ... s.stop();
 * The app reaches it as its HTTP and HTTPS proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, the same for
 * https.), so requests are routed on their host (absolute URI or Host header) and path; other requests get a 404.
 * An HTTPS CONNECT is answered with TLS under a self-signed certificate for the three hosts, made once with the
 * JDK's keytool into the file that the clients trust (javax.net.ssl.trustStore, default target/stub-tls.p12,
 * password "changeit").
 *   fm.audio.example/app.php/...  the API below: form-encoded POST (UTF-8), JSON answers
 *   files.audio.example/<path>    the files under stubs/server/files/ (covers, audio); app.audio.example/<path>
 *                                 the files under stubs/server/files/app/
 * Seed data: stubs/server/data.json, loaded fresh by each start(); all changes stay in memory.
 * Conventions: "img" values are paths relative to http://files.audio.example/ (Urls.NET_MP3), the way
 * BookInfo.getImg() builds them; times are Unix seconds; "grade" is a String on a 0..10 scale (stars =
 * grade / 2). Verification codes are printed to System.out (that is how a user "receives" them here).
 * Seeded user: uid 1, login "reader@audio.test" or "13812345678", password "abc123", unpaid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class ApiServer {
    static final Path DATA = Paths.get("stubs/server/data.json");
    static final Path FILES = Paths.get("stubs/server/files").toAbsolutePath().normalize();
    static final String API_HOST = "fm.audio.example", FILE_HOST = "files.audio.example", APP_HOST = "app.audio.example";

    private final HttpServer http;
    private final HttpsServer https;   // behind the proxy port: plain requests, and the tunnels of CONNECTs
    private final ServerSocket front;
    private final Thread accept;
    private final boolean verbose;
    private final Random random = new Random();
    private final Map<String, Object> data;
    private final List<Map<String, Object>> books, categories, users, bodans;
    private final Map<Long, Map<String, Long>> votes = new HashMap<>();      // book id -> voter -> grade
    private final Map<String, String> codes = new HashMap<>();               // account -> unused code
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Set<String> orders = new HashSet<>();                      // order codes given out

    private ApiServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(DATA), UTF_8)).value();
        books = list(data, "books");
        categories = list(data, "categories");
        users = list(data, "users");
        bodans = list(data, "bodans");
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", ex -> handle(ex, false));
        http.start();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", ex -> handle(ex, true));
        https.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(loopback, port));
        accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> proxy(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Binds 127.0.0.1:port, loads data.json fresh and serves until stop(). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, false);
    }

    public void stop() {
        try {
            front.close();
            accept.join(); // the socket is released once its accept() has returned
        } catch (IOException | InterruptedException ignored) {
        }
        http.stop(0);
        https.stop(0);
    }

    /** The verification code sent to that email or phone and not used yet (null if none). */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /** The feedback stored so far ({"uid","content","time"}), oldest first. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Test hook: the stored user (its "sub", "vip_end_time"... may be set by test code only); null if unknown. */
    public synchronized Map<String, Object> userData(long uid) {
        return user(String.valueOf(uid));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new ApiServer(port, true);
        System.out.println("ApiServer (stand-in for the app's API) on 127.0.0.1:" + port + "; use it as the HTTP proxy");
    }

    // ------------------------------------------------------------------ HTTP

    /** The key and certificate of the three hosts, made with keytool the first time. */
    private static SSLContext tls() throws IOException {
        Path store = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"));
        try {
            if (!Files.exists(store)) {
                Files.createDirectories(store.toAbsolutePath().getParent());
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:" + API_HOST + ",dns:" + FILE_HOST + ",dns:" + APP_HOST,
                        "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store.toFile())) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** One proxy client: a CONNECT gets "200" and then a tunnel to the HTTPS server; plain HTTP passes to the HTTP server as is. */
    private void proxy(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; !head.toString(UTF_8).endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) head.write(b);
            boolean connect = head.toString(UTF_8).startsWith("CONNECT ");
            InetSocketAddress to = (connect ? https : http).getAddress();
            try (Socket inner = new Socket(to.getAddress(), to.getPort())) {
                if (connect) c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                else inner.getOutputStream().write(head.toByteArray());
                Thread up = new Thread(() -> pump(c, inner));
                up.start();
                pump(inner, c);
                up.join();
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; out.flush()) out.write(buffer, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** The API answers only over TLS (secure); files are served either way. */
    private void handle(HttpExchange ex, boolean secure) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "/" : uri.getPath();
            if (secure && host.equals(API_HOST) && path.startsWith("/app.php/")) {
                Map<String, String> p = formOf(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                Object answer;
                synchronized (this) {
                    answer = api(path.substring("/app.php".length()), p);
                }
                if (verbose) System.out.println(path + " " + p + (answer == null ? " -> 404" : ""));
                if (answer != null) {
                    send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF_8));
                    return;
                }
            } else if (host.equals(FILE_HOST) || host.equals(APP_HOST)) {
                Path f = (host.equals(APP_HOST) ? FILES.resolve("app") : FILES).resolve(path.substring(1)).normalize();
                if (f.startsWith(FILES) && Files.isRegularFile(f)) {
                    send(ex, 200, contentType(f.toString()), Files.readAllBytes(f));
                    return;
                }
            }
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + host + path).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** The types of the files under files/: .png, .wav, .html. */
    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "text/html; charset=utf-8";
    }

    /** Decodes application/x-www-form-urlencoded text (UTF-8; null = empty). */
    private static Map<String, String> formOf(String text) {
        Map<String, String> p = new HashMap<>();
        if (text == null || text.isEmpty()) return p;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return p;
    }

    // ------------------------------------------------------------------ API

    private Object api(String path, Map<String, String> p) {
        switch (path) {
            // ---- Browsing. Books are always written by bookJson():
            //   {"id","goodsid" (both the book id),"name","spetcher","description","img","thumb_img",
            //    "grade" (String, 0..10, average of the scores),"categoryid","open_count",
            //    "price" (>0: paid book),"freeIsAll","tag":[{"id","name"}],
            //    "bookTagInfo" (the same tags, for readers that take the book with Gson alone)}
            // RECOMMEND (language) -> {"Info":[{"Recommend":[book x6, best grade first]},
            //   {"Images":[{"id","gid","cid","url","img"}]} (banners; gid/cid 0 = web url),
            //   {"Album":[{"id","name","img"}]} (public bodans), {"CategoryTop":[{"id" (category id),"name","img"}]} (topics)]}
            case "/Index/recommend": {
                List<Object> rec = sorted(books, b -> Math.round(gradeOf(b) * 10)).stream().limit(6).map(this::bookJson).collect(Collectors.toList());
                return obj("Info", List.of(obj("Recommend", rec), obj("Images", list(data, "banners")),
                        obj("Album", bodansJson(bodans)),
                        obj("CategoryTop", list(data, "topics"))));
            }
            // RECOMMEND_CATEGORY (language) -> {"Info":[{"Category":[{"id","name","top_goods":[book x3, most opened first]}]}]}
            case "/Index/category_top": {
                List<Object> cats = new ArrayList<>();
                for (Map<String, Object> c : categories) {
                    List<Object> top = sorted(filter(books, b -> n(b.get("categoryid")) == n(c.get("id"))), b -> n(b.get("open_count")))
                            .stream().limit(3).map(this::bookJson).collect(Collectors.toList());
                    cats.add(obj("id", c.get("id"), "name", c.get("name"), "top_goods", top));
                }
                return obj("Info", List.of(obj("Category", cats)));
            }
            // CATEGORY_INFO (language, cid; optional gid = just that book, whatever cid is; optional tid = tag id
            //   filter, absent/empty/0 = all) -> {"Info":[{"Categorydetail":[book...]},{"Tags":[{"id","name"}]}]}
            //   (Tags = the category's tags; [] for an unknown cid)
            case "/Index/categorydetail": {
                long cid = n(p.get("cid")), gid = n(p.get("gid")), tid = n(p.get("tid"));
                List<Map<String, Object>> found = filter(books, b -> gid > 0 ? n(b.get("id")) == gid
                        : n(b.get("categoryid")) == cid && (tid == 0 || ids(b.get("tags")).contains(tid)));
                Map<String, Object> cat = byId(categories, "id", cid);
                List<Object> tags = new ArrayList<>();
                if (cat != null) for (long t : ids(cat.get("tags"))) tags.add(tagJson(t));
                return obj("Info", List.of(obj("Categorydetail", booksJson(found)), obj("Tags", tags)));
            }
            // RANKING_NEW / RANKING_SHARE / RANKING_OPEN (language) -> {"list":[book...]} newest / most shared / most opened
            //   first (by the seed's create_time / share_count, which books are not written with, and open_count)
            case "/Info/show_new_list": return obj("list", booksJson(sorted(books, b -> n(b.get("create_time")))));
            case "/Info/show_share_list": return obj("list", booksJson(sorted(books, b -> n(b.get("share_count")))));
            case "/Info/show_open_list": return obj("list", booksJson(sorted(books, b -> n(b.get("open_count")))));
            // SEARCH (language, name) -> {"list":[book...]}: books whose name or speaker contains `name`
            //   (case-insensitive); an empty name finds nothing
            case "/Index/search": {
                String key = s(p.get("name")).trim().toLowerCase(Locale.ROOT);
                return obj("list", booksJson(filter(books, b -> !key.isEmpty()
                        && (s(b.get("name")).toLowerCase(Locale.ROOT).contains(key) || s(b.get("spetcher")).toLowerCase(Locale.ROOT).contains(key)))));
            }
            // SEARCH_WORLD (language) -> {"result":1,"list":[{"id","name"}]}: hot words, name = the word to search
            case "/Info/show_keyword": {
                List<Object> words = new ArrayList<>();
                for (Object w : (List<Object>) data.get("hotwords")) words.add(obj("id", words.size() + 1, "name", w));
                return obj("result", 1, "list", words);
            }
            // ALBUM_INFO (language, gid; optional uid) -> {"result":1,"list":[{"id","goodsid","name","url"}]}
            //   (tracks; url relative to Urls.NET_MP3); unknown gid -> {"result":0}. Each call adds 1 to the
            //   book's open_count and, for a known uid, puts the book first in that user's listening record.
            case "/Index/goodsdetail": {
                Map<String, Object> b = byId(books, "id", n(p.get("gid")));
                if (b == null) return result(0);
                long id = n(b.get("id"));
                b.put("open_count", n(b.get("open_count")) + 1);
                Map<String, Object> u = user(p.get("uid"));
                if (u != null) moveToFront((List<Object>) u.get("records"), id);
                List<Object> tracks = new ArrayList<>();
                for (Map<String, Object> t : list(b, "tracks"))
                    tracks.add(obj("id", t.get("id"), "goodsid", id, "name", t.get("name"), "url", t.get("url")));
                return obj("result", 1, "list", tracks);
            }
            // ---- Bodans (play lists). A bodan is written {"id","name","img"}.
            // BODAN_ALL (language) -> {"Info":[{"Album":[bodan...]}]}: the public bodans
            case "/Index/album": return obj("Info", List.of(obj("Album", bodansJson(bodans))));
            // BODAN_INFO_LIST (language, albumid = a public or a user's bodan id) ->
            //   {"result":1,"Info":[{"Albumdetail":[book...]}]}; unknown id -> {"result":0,"Info":[{"Albumdetail":[]}]}
            case "/Index/albumdetail": {
                Map<String, Object> bd = anyBodan(n(p.get("albumid")));
                return obj("result", bd == null ? 0 : 1, "Info", List.of(obj("Albumdetail", bd == null ? List.of() : booksJson(booksOf(bd.get("books"))))));
            }
            // BODAN_LIST (uid) -> {"list":[bodan...]}: the user's own bodans ([] for an unknown uid)
            case "/Useralbum/show_album": {
                Map<String, Object> u = user(p.get("uid"));
                return obj("list", u == null ? List.of() : bodansJson(list(u, "bodans")));
            }
            // BODAN_DEL (uid, id) -> {"result":1} deleted, {"result":0} no such bodan of that user
            case "/Useralbum/del_album": {
                Map<String, Object> u = user(p.get("uid"));
                long id = n(p.get("id"));
                return result(u != null && list(u, "bodans").removeIf(bd -> n(bd.get("id")) == id) ? 1 : 0);
            }
            // BODAN_EDIT (albumid, name) -> {"result":1} renamed, {"result":0} empty name or not a user's bodan
            case "/Useralbum/edit_album": {
                Map<String, Object> bd = userBodan(n(p.get("albumid")));
                if (bd == null || s(p.get("name")).trim().isEmpty()) return result(0);
                bd.put("name", p.get("name").trim());
                return result(1);
            }
            // ---- Collects, listening record, scores. Lists are {"list":[book...]}, most recent first.
            // COLLECT_CHECK (uid, gid, cid) -> {"result":1} collected, 0 not collected, 2 unknown user (logged out)
            case "/Userinfo/goods_is_collect": {
                Map<String, Object> u = user(p.get("uid"));
                if (u == null) return result(2);
                return result(ids(u.get("collects")).contains(n(p.get("gid"))) ? 1 : 0);
            }
            // COLLECT_ADD (uid, gid, cid) -> {"result":1} collected (also when it already was), 0 unknown user or book
            case "/Userinfo/addcollect": {
                Map<String, Object> u = user(p.get("uid"));
                Map<String, Object> b = byId(books, "id", n(p.get("gid")));
                if (u == null || b == null) return result(0);
                if (!ids(u.get("collects")).contains(n(b.get("id")))) ((List<Object>) u.get("collects")).add(0, n(b.get("id")));
                return result(1);
            }
            // COLLECT_DEL_BOOK (uid, gid, cid) -> {"result":1} removed, 0 it was not collected / unknown user
            case "/Userinfo/delcollect": return result(removeId(user(p.get("uid")), "collects", n(p.get("gid"))) ? 1 : 0);
            // COLLECT_LIST (language, uid) -> {"list":[book...]}
            case "/Userinfo/show_collect": return obj("list", booksJson(userBooks(p.get("uid"), "collects")));
            // RECORD_LIST (language, uid) -> {"list":[book...]}: books whose tracks the user loaded (ALBUM_INFO with uid)
            case "/Index/user_goods_open_log": return obj("list", booksJson(userBooks(p.get("uid"), "records")));
            // RECORD_DEL_BOOK (uid, gid; cid ignored) -> {"result":1} removed, 0 not in the record / unknown user
            case "/Userinfo/del_user_goods_open_log": return result(removeId(user(p.get("uid")), "records", n(p.get("gid"))) ? 1 : 0);
            // DO_SCORE (grade = 0..10, gid) -> {"result":1,"uid_info":{"gid","grade","book_grade"}} or {"result":0}
            //   (unknown book, grade out of range). The app sends no uid, so a book keeps one guest score: a later
            //   score replaces the earlier; the book's grade becomes the average with its seed grade.
            case "/Userinfo/grade": {
                Map<String, Object> b = byId(books, "id", n(p.get("gid")));
                long grade = n(p.get("grade"));
                if (b == null || grade < 0 || grade > 10 || s(p.get("grade")).trim().isEmpty()) return result(0);
                votesOf(b).put("guest", grade);
                return obj("result", 1, "uid_info", obj("gid", b.get("id"), "grade", grade, "book_grade", gradeText(b)));
            }
            // JIFEN_LIST (uid) -> {"list":[{"id","type","price","create_time"}]}: points records, newest
            //   first (price may be negative); [] for an unknown uid
            case "/Userinfo/show_price": {
                Map<String, Object> u = user(p.get("uid"));
                return obj("list", u == null ? List.of() : sorted(list(u, "points"), j -> n(j.get("create_time"))));
            }
            // ---- Accounts. An account is an email or phone bound to a user (its "binds").
            // ACCOUNT_LOGIN (login_name, login_pass) -> {"result":1,"uid_info":{"uid"}}; 0 wrong password,
            //   2 empty password, 3 no such account
            case "/User/account_login": {
                Map<String, Object> u = account(p.get("login_name"));
                if (s(p.get("login_pass")).isEmpty()) return result(2);
                if (u == null) return result(3);
                if (!s(u.get("password")).equals(p.get("login_pass"))) return result(0);
                return obj("result", 1, "uid_info", obj("uid", u.get("uid")));
            }
            // ACCOUNT_GET_CODE_EMAIL (email, k) / ACCOUNT_GET_CODE_PHONE (phone, k) -> {"result":1} code sent (random
            //   6 digits, printed to the log, kept for that account); 0 empty account; 2 when k=1 (register/bind: the
            //   account must be new) and it exists, or k=0 (find password: it must exist) and it does not
            case "/User/mail_code":
            case "/User/phone_code": {
                String acc = s(p.get(path.equals("/User/mail_code") ? "email" : "phone")).trim();
                if (acc.isEmpty()) return result(0);
                boolean exists = account(acc) != null;
                if ("1".equals(p.get("k")) && exists || "0".equals(p.get("k")) && !exists) return result(2);
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(acc, code);
                System.out.println("[ApiServer] verification code for " + acc + ": " + code);
                return result(1);
            }
            // ACCOUNT_CHECK_BE (login_name) -> {"result":1} the account exists (log in), {"result":0} it does not (register)
            case "/User/verify_acount_be": return result(account(p.get("login_name")) != null ? 1 : 0);
            // ACCOUNT_REGISTER (login_name, login_pass, code, login_type = email|phone)
            //   -> {"result":1,"uid_info":{"uid"}}; 0 empty password, 4 wrong code, 5 account exists, 7 empty account
            case "/User/register": {
                String name = s(p.get("login_name")).trim();
                if (s(p.get("login_pass")).isEmpty()) return result(0);
                if (name.isEmpty()) return result(7);
                if (account(name) != null) return result(5);
                if (!useCode(name, p.get("code"))) return result(4);
                long uid = users.stream().mapToLong(x -> n(x.get("uid"))).max().orElse(0) + 1;
                users.add(obj("uid", uid, "nickname", "", "img", "", "status", 1, "password", p.get("login_pass"), "vip_end_time", 0L,
                        "vip_lift_time", 0L, "binds", new ArrayList<>(List.of(obj("login_type", p.get("login_type"), "login_name", name))),
                        "points", new ArrayList<>(), "bodans", new ArrayList<>(), "collects", new ArrayList<>(),
                        "records", new ArrayList<>(), "sub", obj("status", 0, "source", "")));
                return obj("result", 1, "uid_info", obj("uid", uid));
            }
            // ACCOUNT_FIND_PSW (login_name, login_pass = the new one, code) -> {"result":1} changed; 0 empty password,
            //   2 no such account, 3 same as the old password, 4 wrong code
            case "/User/find_pass": {
                Map<String, Object> u = account(p.get("login_name"));
                if (s(p.get("login_pass")).isEmpty()) return result(0);
                if (u == null) return result(2);
                if (s(u.get("password")).equals(p.get("login_pass"))) return result(3);
                if (!useCode(s(p.get("login_name")).trim(), p.get("code"))) return result(4);
                u.put("password", p.get("login_pass"));
                return result(1);
            }
            // ACCOUNT_CHANGE_PSW (uid, old_pass, new_pass) -> {"result":1} changed; 0 unknown user or wrong old
            //   password, 2 empty new password, 3 new same as old
            case "/User/edit_pass": {
                Map<String, Object> u = user(p.get("uid"));
                if (u == null || !s(u.get("password")).equals(p.get("old_pass"))) return result(0);
                if (s(p.get("new_pass")).isEmpty()) return result(2);
                if (p.get("new_pass").equals(p.get("old_pass"))) return result(3);
                u.put("password", p.get("new_pass"));
                return result(1);
            }
            // ACCOUNT_BIND (uid, login_type = email|phone, login_name, code; code from mail_code/phone_code with k=1)
            //   -> {"result":1} bound (replaces the user's bind of that type); 0 unknown user or bad type/empty
            //   name, 4 wrong code, 5 account already used
            case "/User/bind_acount": {
                Map<String, Object> u = user(p.get("uid"));
                String type = s(p.get("login_type")), name = s(p.get("login_name")).trim();
                if (u == null || !(type.equals("email") || type.equals("phone")) || name.isEmpty()) return result(0);
                if (account(name) != null) return result(5);
                if (!useCode(name, p.get("code"))) return result(4);
                list(u, "binds").removeIf(bd -> type.equals(bd.get("login_type")));
                list(u, "binds").add(obj("login_type", type, "login_name", name));
                return result(1);
            }
            // ACCOUNT_USER_INFO (uid) -> {"result":1,"info":{"id","img","nickname","status"},
            //   "info_vip":{"vip_end_time" (Unix seconds; 0 = never paid),"vip_lift_time" (>0 = lifetime VIP)},
            //   "info_detal":[{"login_type","login_name"}]}; unknown uid -> {"result":0}
            case "/User/show_user_info": {
                Map<String, Object> u = user(p.get("uid"));
                if (u == null) return result(0);
                return obj("result", 1, "info", obj("id", u.get("uid"), "img", u.get("img"), "nickname", u.get("nickname"), "status", u.get("status")),
                        "info_vip", obj("vip_end_time", u.get("vip_end_time"), "vip_lift_time", u.get("vip_lift_time")),
                        "info_detal", u.get("binds"));
            }
            // ACCOUNT_CHANGE_USERINFO (uid; optional nickname, img) -> {"result":1} saved, 0 unknown user
            case "/User/edit_user_info": {
                Map<String, Object> u = user(p.get("uid"));
                if (u == null) return result(0);
                if (p.containsKey("nickname")) u.put("nickname", p.get("nickname"));
                if (p.containsKey("img")) u.put("img", p.get("img"));
                return result(1);
            }
            // ---- Settings, feedback, VIP.
            // NOTICE (type_id) -> {"result":1,"Info":{"id","title","context"}}
            case "/News/show_notice_context": return obj("result", 1, "Info", data.get("notice"));
            // FEEDBACK (content; optional uid) -> {"result":1} stored, {"result":0} empty content
            case "/Userinfo/feedback": {
                if (s(p.get("content")).trim().isEmpty()) return result(0);
                feedback.add(obj("uid", n(p.get("uid")), "content", p.get("content"), "time", System.currentTimeMillis() / 1000));
                return result(1);
            }
            // SUB_STATE (uid) -> {"result":1,"info":{"status" (0 = no auto-renewal),"source"}}; unknown uid:
            //   {"result":0,"info":{"status":0,"source":""}}
            case "/Userinfo/auto_vip_status": {
                Map<String, Object> u = user(p.get("uid"));
                return obj("result", u == null ? 0 : 1, "info", u == null ? obj("status", 0, "source", "") : u.get("sub"));
            }
            // GET_ORDERID (content = "userId=..&cash=..&currency=..&productId=..") -> {"result":"0x0001","order_code"};
            //   "0x0005" empty userId, "0x0006" unknown user, "0x0007" cash or productId missing
            case "/Order/order_cash": {
                Map<String, String> c = formOf(p.get("content"));
                if (s(c.get("userId")).isEmpty()) return result("0x0005");
                if (user(c.get("userId")) == null) return result("0x0006");
                if (s(c.get("cash")).isEmpty() || s(c.get("productId")).isEmpty()) return result("0x0007");
                String code = "GP" + System.currentTimeMillis() + orders.size();
                orders.add(code);
                return obj("result", "0x0001", "order_code", code);
            }
            // VIP_PAY (content = "userId=..&cash=..&productId=..&order_code=..&pay_time=..&pay_name=google&pay_code=..")
            //   -> {"result":"0x0003"} unknown order, else {"result":"0x0018"}: this stand-in cannot verify a
            //   Google purchase, so it never grants VIP.
            case "/Bank/ios_android_pay": {
                return result(orders.contains(formOf(p.get("content")).get("order_code")) ? "0x0018" : "0x0003");
            }
            // VIP_PAY_SUB (con, uid) -> {"result":0}: a subscription cannot be verified here
            case "/Android/con": return result(0);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ data helpers

    private Map<String, Object> bookJson(Map<String, Object> b) {
        List<Object> tags = new ArrayList<>();
        for (long t : ids(b.get("tags"))) tags.add(tagJson(t));
        return obj("id", b.get("id"), "goodsid", b.get("id"), "name", b.get("name"), "spetcher", b.get("spetcher"),
                "description", b.get("description"), "img", b.get("img"), "thumb_img", b.get("img"), "grade", gradeText(b),
                "categoryid", b.get("categoryid"), "open_count", b.get("open_count"), "price", b.get("price"),
                "freeIsAll", b.get("freeIsAll"), "tag", tags, "bookTagInfo", tags);
    }

    private List<Object> booksJson(List<Map<String, Object>> l) {
        return l.stream().map(this::bookJson).collect(Collectors.toList());
    }

    private static Map<String, Object> bodanJson(Map<String, Object> bd) {
        return obj("id", bd.get("id"), "name", bd.get("name"), "img", bd.get("img"));
    }

    private static List<Object> bodansJson(List<Map<String, Object>> l) {
        return l.stream().map(ApiServer::bodanJson).collect(Collectors.toList());
    }

    private Map<String, Object> tagJson(long id) {
        Map<String, Object> t = byId(list(data, "tags"), "id", id);
        return obj("id", id, "name", t == null ? "" : t.get("name"));
    }

    private Map<String, Long> votesOf(Map<String, Object> b) {
        return votes.computeIfAbsent(n(b.get("id")), k -> new HashMap<>(Map.of("seed", n(b.get("grade")))));
    }

    private double gradeOf(Map<String, Object> b) {
        return votesOf(b).values().stream().mapToLong(Long::longValue).average().orElse(0);
    }

    private String gradeText(Map<String, Object> b) {
        double g = gradeOf(b);
        return g == Math.rint(g) ? String.valueOf((long) g) : String.format(Locale.ROOT, "%.1f", g);
    }

    private Map<String, Object> user(String uid) {
        long id = n(uid);
        return id <= 0 ? null : byId(users, "uid", id);
    }

    /** The user with this email/phone bound (emails compared ignoring case). */
    private Map<String, Object> account(String name) {
        String key = s(name).trim();
        if (key.isEmpty()) return null;
        for (Map<String, Object> u : users)
            for (Map<String, Object> bd : list(u, "binds"))
                if (s(bd.get("login_name")).equalsIgnoreCase(key)) return u;
        return null;
    }

    private boolean useCode(String account, String code) {
        String want = codes.get(account);
        if (want == null || !want.equals(s(code).trim())) return false;
        codes.remove(account);
        return true;
    }

    private Map<String, Object> userBodan(long id) {
        for (Map<String, Object> u : users) {
            Map<String, Object> bd = byId(list(u, "bodans"), "id", id);
            if (bd != null) return bd;
        }
        return null;
    }

    private Map<String, Object> anyBodan(long id) {
        Map<String, Object> bd = byId(bodans, "id", id);
        return bd != null ? bd : userBodan(id);
    }

    private List<Map<String, Object>> booksOf(Object idList) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (long id : ids(idList)) {
            Map<String, Object> b = byId(books, "id", id);
            if (b != null) out.add(b);
        }
        return out;
    }

    private List<Map<String, Object>> userBooks(String uid, String key) {
        Map<String, Object> u = user(uid);
        return u == null ? List.of() : booksOf(u.get(key));
    }

    private static boolean removeId(Map<String, Object> u, String key, long id) {
        return u != null && ((List<Object>) u.get(key)).removeIf(x -> n(x) == id);
    }

    private static void moveToFront(List<Object> l, long id) {
        l.removeIf(x -> n(x) == id);
        l.add(0, id);
    }

    private static List<Long> ids(Object l) {
        List<Long> out = new ArrayList<>();
        if (l instanceof List) for (Object o : (List<Object>) l) out.add(n(o));
        return out;
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> l, Predicate<Map<String, Object>> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    /** A copy sorted by the key, largest first (stable: ties keep the seed order). */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> l, ToLongFunction<Map<String, Object>> key) {
        List<Map<String, Object>> out = new ArrayList<>(l);
        out.sort(Comparator.comparingLong(key).reversed());
        return out;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> l, String key, long id) {
        for (Map<String, Object> m : l) if (n(m.get(key)) == id) return m;
        return null;
    }

    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.get(key);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> result(Object r) {
        return obj("result", r);
    }

    static long n(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(s(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader for data.json (objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long;
     *  strings without escapes; no fractions, true, false or null) and writer. */
    static final class Json {
        private final String t;
        private int i;

        Json(String text) {
            t = text;
        }

        Object value() {
            ws();
            char c = t.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (t.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (t.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (t.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (t.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') return string();
            int start = i;
            while (i < t.length() && "-0123456789".indexOf(t.charAt(i)) >= 0) i++;
            return Long.parseLong(t.substring(start, i));
        }

        private String string() {
            expect('"');
            int end = t.indexOf('"', i);
            String v = t.substring(i, end);
            i = end + 1;
            return v;
        }

        private void expect(char c) {
            if (t.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private void ws() {
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object v : (List<?>) o) {
                    if (!first) sb.append(',');
                    first = false;
                    write(v, sb);
                }
                sb.append(']');
            } else if (o instanceof Number) {
                sb.append(o);
            } else if (o == null) {
                sb.append("null");
            } else {
                quote(o.toString(), sb);
            }
        }

        private static void quote(String s, StringBuilder sb) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
