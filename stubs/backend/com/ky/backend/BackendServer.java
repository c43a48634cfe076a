// Stand-in for the app's backend (BusinessHttpReqUtils.SERVICE_DOMAIN): serves only what the app calls, in memory, from seed data (seed.json).
package com.ky.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A plain JDK HTTP server on 127.0.0.1 answering the app's requests from in-memory records that are
 * loaded fresh from seed.json on every start. Every JSON answer carries {@code code} (200 ok, 401 no
 * or expired token, 500 error) and {@code msg}; lists add {@code total} and {@code rows}, paged by
 * the 1-based {@code pageNum}/{@code pageSize} when given; single records come as {@code data}.
 * Uploaded files are kept in memory and served back under their {@code /profile/...} path.
 */
public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Record ids that are numbered from one counter: new ids continue after the seed's largest. */
    private static final Set<String> ID_KEYS = Set.of("indoorId", "projectId", "recordId", "lineId", "noticeId", "publicizeId", "faultId");
    /** Fields holding a server path that the app hands straight to Glide: answered as absolute URLs. */
    private static final Set<String> URL_KEYS = Set.of("docUrl", "signPic", "coverUrl", "localePic", "localeVideo");

    // The fields of each model class the app parses the answers into.
    private static final String[] USER = {"nickName", "phonenumber", "sex", "avatar", "userName", "numberId", "areaCode", "areaName", "detailAddress"};
    private static final String[] INDOOR_ROW = {"clientName", "clientTel", "indoorId", "addressList", "detailedAddress", "finishTime", "hiddenDangerLevel", "status"};
    private static final String[] MEND_ROW = {"clientName", "clientTel", "recordId", "indoorId", "addressList", "detailedAddress", "finishTime", "hiddenDangerLevel", "status"};
    private static final String[] DETAIL = {"recordId", "indoorId", "status", "clientName", "clientTel", "addressList", "detailedAddress", "brandName",
            "checkPersonName", "checkPersonId", "finishTime", "checkResult", "rejectContent", "docList", "signPic", "numberId", "email", "furnaceCode",
            "initLevel", "hiddenDangerLevel"};
    private static final String[] PROJECT = {"projectId", "indoorId", "reportedId", "projectName", "isQuestion", "remark", "checkResult", "docList"};
    private static final String[] OUTDOOR_ROW = {"lineName", "lineId", "checkPersonName", "checkPersonTel", "finishTime", "checkResult", "isEmphasis", "isMend", "status", "docList"};
    private static final String[] OUTDOOR_ITEM = {"projectId", "projectName", "isQuestion", "remark", "checkResult", "docList"};
    private static final String[] NOTICE = {"noticeId", "noticeTitle", "noticeType", "noticeContent", "updateTime"};
    private static final String[] EM_ROW = {"publicizeId", "recordId", "faultId", "title", "simpleDesc", "createTime", "createBy", "coverUrl", "localePic", "localeVideo"};
    private static final String[] EM_DETAIL = {"publicizeTitle", "title", "simpleDesc", "publicizeDesc", "recordDesc", "faultAnalyse"};
    private static final String[] CLIENT_SEARCH = {"clientName", "clientTel", "addressList", "detailedAddress"};
    private static final String[] LINE_SEARCH = {"lineName", "checkPersonName", "checkPersonTel"};

    /** The four emergency kinds: seed key, list / detail / publish endpoints (app spelling) and id field. */
    private record Kind(String key, String list, String info, String add, String idField) {}
    private static final List<Kind> KINDS = List.of(
            new Kind("training", "trainingList", "getTrainingInfo", "TrainingAdd", "recordId"),
            new Kind("drill", "dirllList", "getDirllInfo", "dirllAdd", "recordId"),
            new Kind("publicize", "publicizeList", "getPublicizeInfo", "publicizeAdd", "publicizeId"),
            new Kind("fault", "getFaultList", "getFaultInfo", "faultAdd", "faultId"));

    private static final String PRIVACY_HTML = "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>隐私条款</title></head><body>"
            + "<h2>隐私条款</h2><p>本应用仅为燃气安检、整改与应急管理工作收集必要信息：账号手机号、姓名、所属区域，"
            + "以及安检中填写的客户信息、现场照片与客户签字。</p><p>相机与存储权限仅用于拍摄和上传现场照片；"
            + "电话权限仅用于拨打客服电话。信息仅用于本单位业务，不向第三方提供。</p>"
            + "<p>如需查询、更正或删除个人信息，请联系客服 400-000-0000。</p></body></html>";

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final long tokenTtlMillis = Long.getLong("backend.tokenTtlMinutes", 720L) * 60_000L;

    // In-memory state, rebuilt from the seed on every start. Lists are kept newest first.
    private final List<JsonObject> users, indoors, projects, mends, lines, outdoorMends, notices;
    private final List<String> projectTemplate = new ArrayList<>();
    private final Map<String, List<JsonObject>> emergency = new HashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextId = 1;

    private record Session(JsonObject user, long expiresAt) {}
    private record StoredFile(String type, byte[] data) {}
    private record Raw(int status, String type, byte[] data) {}
    private record Route(String method, Pattern path, boolean auth, Handler handler) {}
    private interface Handler { Object handle(Req r) throws Exception; }

    /** A business error: answered with HTTP 200 and JSON code 500. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    private BackendServer(int port) throws IOException {
        JsonObject seed = loadSeed();
        users = objects(seed, "users");
        indoors = objects(seed, "indoors");
        projects = objects(seed, "indoorProjects");
        mends = objects(seed, "mends");
        lines = objects(seed, "lines");
        outdoorMends = objects(seed, "outdoorMends");
        notices = objects(seed, "notices");
        seed.getAsJsonArray("projectTemplate").forEach(e -> projectTemplate.add(e.getAsString()));
        for (Kind k : KINDS) emergency.put(k.key(), objects(seed.getAsJsonObject("emergency"), k.key()));
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), new StoredFile(typeOf(f.getKey()), Base64.getDecoder().decode(f.getValue().getAsString())));
        }
        bumpIds(seed);
        // Every indoor record has check items: records the seed gives none get the template's.
        for (JsonObject in : indoors) {
            if (projects.stream().noneMatch(p -> Objects.equals(s(in, "indoorId"), s(p, "indoorId")))) addTemplateProjects(s(in, "indoorId"));
        }
        registerRoutes();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(pool);
    }

    /** Starts a server with fresh state from the seed; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        BackendServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        route("POST", "/appApi/login", false, this::login);
        route("GET", "/logout", false, this::logout);
        route("GET", "/permission_statement.html", false, r -> new Raw(200, "text/html; charset=utf-8", PRIVACY_HTML.getBytes(StandardCharsets.UTF_8)));
        route("GET", "/profile/.+", false, this::file);
        route("GET", "/appApi/getUserInfo", true, this::getUserInfo);
        route("PUT", "/appApi/updateUserInfo", true, this::updateUserInfo);
        route("POST", "/appApi/uploadAvatar", true, this::uploadAvatar);
        route("POST", "/appApi/common/upload", true, this::upload);
        route("GET", "/appApi/getIndoorList", true,
                r -> list(r, indoors, new String[]{"hiddenDangerLevel", "status"}, CLIENT_SEARCH, INDOOR_ROW));
        route("GET", "/appApi/getIndoorInfo/([^/]+)", true, this::getIndoorInfo);
        route("POST", "/appApi/indoorAdd", true, this::indoorAdd);
        route("GET", "/appApi/getProjectList", true, this::getProjectList);
        route("POST", "/appApi/projectAdd", true, this::projectAdd);
        route("PUT", "/appApi/indoorUpdate", true, this::indoorUpdate);
        route("POST", "/appApi/submitIndoor", true, this::submitIndoor);
        route("GET", "/appApi/getIndoorMendList", true,
                r -> list(r, mends.stream().map(this::mendView).toList(), new String[]{"status", "hiddenDangerLevel"}, CLIENT_SEARCH, MEND_ROW));
        route("GET", "/appApi/getIndoorMendInfo/([^/]+)", true,
                r -> data(detail(mendView(need(mends, "recordId", r.group(1), "整改记录")))));
        route("POST", "/appApi/submitIndoorMend", true, this::submitIndoorMend);
        route("GET", "/appApi/getOutdoorList", true,
                r -> list(r, lines, new String[]{"status", "isEmphasis"}, LINE_SEARCH, OUTDOOR_ROW));
        route("GET", "/appApi/getOutdoorMendList", true,
                r -> list(r, outdoorMends.stream().map(this::outdoorMendView).toList(), new String[]{"status", "isEmphasis"}, LINE_SEARCH, OUTDOOR_ROW));
        route("GET", "/appApi/getLineProject/([^/]+)", true, this::getLineProject);
        route("GET", "/appApi/getNoticeList", true,
                r -> list(r, notices, new String[]{"isRead", "status", "noticeType"}, new String[]{"noticeTitle", "noticeContent"}, NOTICE));
        for (Kind k : KINDS) {
            route("GET", "/appApi/" + k.list(), true, r -> list(r, emergency.get(k.key()).stream().map(BackendServer::emergencyView).toList(),
                    new String[0], new String[]{"title", "simpleDesc"}, EM_ROW));
            route("GET", "/appApi/" + k.info() + "/([^/]+)", true,
                    r -> data(pick(emergencyView(need(emergency.get(k.key()), k.idField(), r.group(1), "记录")), EM_DETAIL)));
            route("POST", "/appApi/" + k.add(), true, r -> emergencyAdd(r, k));
        }
    }

    private void route(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile(path), auth, h));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (Route rt : routes) {
                Matcher m = rt.path().matcher(path);
                if (!rt.method().equalsIgnoreCase(ex.getRequestMethod()) || !m.matches()) continue;
                Req r = new Req(ex, m);
                Object out;
                try {
                    synchronized (this) {
                        String denied = rt.auth() ? authenticate(r) : null;
                        out = denied != null ? result(401, denied) : rt.handler().handle(r);
                    }
                } catch (Fail f) {
                    out = result(500, f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "application/json; charset=utf-8", GSON.toJson(result(500, "服务器内部错误: " + e)).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (out instanceof Raw raw) {
                    send(ex, raw.status(), raw.type(), raw.data());
                } else {
                    JsonObject json = ((JsonObject) out).deepCopy();
                    absolutize(json, r.base());
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + ex.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Checks {@code Authorization: Bearer <token>} against the live tokens and sets {@code r.user}; null when allowed. */
    private String authenticate(Req r) {
        String token = r.token();
        if (token == null) return "未登录：缺少 Authorization: Bearer <token>";
        Session session = tokens.get(token);
        if (session == null) return "登录已失效，请重新登录";
        if (session.expiresAt() < System.currentTimeMillis()) {
            tokens.remove(token);
            return "登录已过期，请重新登录";
        }
        r.user = session.user();
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---------------------------------------------------------------- account and files

    private Object login(Req r) {
        JsonObject b = r.json();
        String name = s(b, "username"), pwd = s(b, "password");
        if (blank(name) || blank(pwd)) throw new Fail("用户名和密码不能为空");
        JsonObject user = users.stream().filter(u -> name.equals(s(u, "phonenumber")) || name.equals(s(u, "userName"))).findFirst().orElse(null);
        if (user == null || !pwd.equals(s(user, "password"))) throw new Fail("用户不存在或密码错误");
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Session(user, System.currentTimeMillis() + tokenTtlMillis));
        JsonObject o = result(200, "登录成功");
        o.addProperty("token", token);
        return o;
    }

    private Object logout(Req r) {
        String token = r.token();
        boolean known = token != null && tokens.remove(token) != null;
        return result(200, known ? "退出成功" : "未登录");
    }

    private Object file(Req r) {
        StoredFile f = files.get(r.path());
        return f == null ? new Raw(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8)) : new Raw(200, f.type(), f.data());
    }

    private Object getUserInfo(Req r) {
        JsonObject o = data(pick(r.user, USER));
        o.addProperty("postGroup", s(r.user, "postGroup"));
        o.addProperty("roleGroup", s(r.user, "roleGroup"));
        return o;
    }

    private Object updateUserInfo(Req r) {
        JsonObject b = r.json();
        List<String> changed = new ArrayList<>();
        for (String k : List.of("numberId", "detailAddress", "areaName", "areaCode")) {
            if (s(b, k) != null) {
                r.user.addProperty(k, s(b, k));
                changed.add(k);
            }
        }
        if (changed.isEmpty()) throw new Fail("没有可修改的字段（numberId、detailAddress、areaName）");
        return result(200, "修改成功");
    }

    private Object uploadAvatar(Req r) {
        String path = store(r.filePart("avatarfile"), "avatar");
        r.user.addProperty("avatar", path);
        JsonObject o = result(200, "上传成功");
        o.addProperty("imgUrl", path);
        return o;
    }

    private Object upload(Req r) {
        String path = store(r.filePart("file"), "upload");
        JsonObject o = result(200, "上传成功");
        o.addProperty("fileName", path);
        o.addProperty("url", r.base() + path);
        return o;
    }

    /** Keeps the bytes under a new {@code /profile/<dir>/<uuid>.<ext>} path and returns the path. */
    private String store(Part p, String dir) {
        String ext = "bin";
        Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,8})$").matcher(p.filename == null ? "" : p.filename);
        if (m.find()) ext = m.group(1).toLowerCase(Locale.ROOT);
        else if (p.type != null && p.type.startsWith("image/")) ext = p.type.substring(6).replace("jpeg", "jpg").replaceAll("[^a-z0-9].*", "");
        String path = "/profile/" + dir + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        String type = typeOf(path);
        if (type.equals("application/octet-stream") && p.type != null) type = p.type;
        files.put(path, new StoredFile(type, p.data));
        return path;
    }

    // ---------------------------------------------------------------- indoor checks and mends

    private Object getIndoorInfo(Req r) {
        JsonObject in = need(indoors, "indoorId", r.group(1), "安检记录").deepCopy();
        mends.stream().filter(m -> Objects.equals(s(in, "indoorId"), s(m, "indoorId"))).findFirst()
                .ifPresent(m -> in.addProperty("recordId", s(m, "recordId")));
        return data(detail(in));
    }

    private Object indoorAdd(Req r) {
        JsonObject b = r.json();
        for (String k : List.of("clientName", "clientTel", "address", "detailedAddress")) {
            if (blank(s(b, k))) throw new Fail(k + " 不能为空");
        }
        JsonObject in = new JsonObject();
        String id = newId();
        in.addProperty("indoorId", id);
        for (String k : List.of("clientName", "clientTel", "brandName", "detailedAddress", "numberId", "email", "furnaceCode")) in.addProperty(k, s(b, k));
        in.addProperty("addressList", s(b, "address"));
        in.addProperty("status", "1");               // 安检中: created, check items still to fill
        in.addProperty("hiddenDangerLevel", "0");
        in.addProperty("initLevel", "0");
        in.addProperty("finishTime", now());
        in.addProperty("checkPersonName", s(r.user, "nickName"));
        in.addProperty("checkPersonId", s(r.user, "userId"));
        in.add("docList", new JsonArray());
        indoors.add(0, in);
        addTemplateProjects(id);
        JsonObject o = result(200, "新增成功");
        o.addProperty("data", id);
        return o;
    }

    private void addTemplateProjects(String indoorId) {
        for (String name : projectTemplate) {
            JsonObject p = new JsonObject();
            p.addProperty("projectId", newId());
            p.addProperty("indoorId", indoorId);
            p.addProperty("projectName", name);
            p.addProperty("isQuestion", "1");         // the edit page's "normal" option
            p.addProperty("remark", "");
            p.addProperty("checkResult", "");
            p.add("docList", new JsonArray());
            projects.add(p);
        }
    }

    private Object getProjectList(Req r) {
        String indoorId = r.q("indoorId");
        if (blank(indoorId)) throw new Fail("indoorId 不能为空");
        need(indoors, "indoorId", indoorId, "安检记录");
        return list(r, projects, new String[]{"indoorId"}, new String[]{"projectName"}, PROJECT);
    }

    /** Saves a check item: replaces the one with the same projectId of that record, else adds it. */
    private Object projectAdd(Req r) {
        JsonObject b = r.json();
        String indoorId = s(b, "indoorId"), projectId = s(b, "projectId");
        if (blank(indoorId)) throw new Fail("indoorId 不能为空");
        need(indoors, "indoorId", indoorId, "安检记录");
        JsonObject p = blank(projectId) ? null : projects.stream()
                .filter(x -> projectId.equals(s(x, "projectId")) && indoorId.equals(s(x, "indoorId"))).findFirst().orElse(null);
        if (p == null) {
            if (blank(s(b, "projectName"))) throw new Fail("projectName 不能为空");
            p = new JsonObject();
            p.addProperty("projectId", newId());
            p.addProperty("indoorId", indoorId);
            p.add("docList", new JsonArray());
            projects.add(p);
        }
        for (String k : List.of("projectName", "reportedId", "isQuestion", "remark", "checkResult")) {
            if (s(b, k) != null) p.addProperty(k, s(b, k));
        }
        if (b.has("docList") && b.get("docList").isJsonArray()) p.add("docList", docs(b.getAsJsonArray("docList")));
        return result(200, "保存成功");
    }

    /** Multipart: the site pictures (files {@code docList}) replace the record's docList; a given {@code hiddenDangerLevel} is kept. */
    private Object indoorUpdate(Req r) {
        Form form = r.form();
        JsonObject in = need(indoors, "indoorId", form.field("indoorId"), "安检记录");
        JsonArray docs = new JsonArray();
        for (Part p : form.parts) {
            if (p.name == null || !p.name.startsWith("docList")) continue;
            if (p.filename != null) {
                docs.add(doc(p.filename.isEmpty() ? "file" : p.filename, store(p, "upload")));
            } else {
                for (String url : new String(p.data, StandardCharsets.UTF_8).split(",")) {
                    if (!url.isBlank()) docs.add(doc(url.substring(url.lastIndexOf('/') + 1), url.trim()));
                }
            }
        }
        if (docs.isEmpty()) throw new Fail("docList 不能为空");
        in.add("docList", docs);
        if (!blank(form.field("hiddenDangerLevel"))) in.addProperty("hiddenDangerLevel", form.field("hiddenDangerLevel"));
        return result(200, "修改成功");
    }

    /** The customer's signature hands the check in for review: status 4 (审核中). */
    private Object submitIndoor(Req r) {
        JsonObject b = r.json();
        JsonObject in = need(indoors, "indoorId", s(b, "indoorId"), "安检记录");
        if (blank(s(b, "signPic"))) throw new Fail("signPic 不能为空");
        in.addProperty("signPic", s(b, "signPic"));
        in.addProperty("status", "4");
        in.addProperty("finishTime", now());
        return result(200, "提交成功");
    }

    /** The customer's signature closes a mend: status 1 (待整改) becomes 2 (已整改), level back to 0. */
    private Object submitIndoorMend(Req r) {
        JsonObject b = r.json();
        JsonObject m = need(mends, "recordId", s(b, "recordId"), "整改记录");
        if (blank(s(b, "signPic"))) throw new Fail("signPic 不能为空");
        if ("2".equals(s(m, "status"))) throw new Fail("该记录已整改");
        if (s(m, "initLevel") == null) m.addProperty("initLevel", s(m, "hiddenDangerLevel"));
        m.addProperty("signPic", s(b, "signPic"));
        m.addProperty("status", "2");
        m.addProperty("hiddenDangerLevel", "0");
        m.addProperty("finishTime", now());
        return result(200, "提交成功");
    }

    /** A mend record joined with its indoor record (customer, address, pictures); the mend's own fields win. */
    private JsonObject mendView(JsonObject m) {
        JsonObject in = indoors.stream().filter(x -> Objects.equals(s(m, "indoorId"), s(x, "indoorId"))).findFirst().orElse(new JsonObject());
        JsonObject v = in.deepCopy();
        v.remove("signPic");
        v.remove("rejectContent");
        m.entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        return v;
    }

    private static JsonObject detail(JsonObject v) {
        if (s(v, "checkResult") == null) v.addProperty("checkResult", s(v, "hiddenDangerLevel"));
        return pick(v, DETAIL);
    }

    // ---------------------------------------------------------------- outdoor

    private JsonObject outdoorMendView(JsonObject m) {
        JsonObject v = m.deepCopy();
        lines.stream().filter(l -> Objects.equals(s(m, "lineId"), s(l, "lineId"))).findFirst().ifPresent(l -> v.addProperty("lineName", s(l, "lineName")));
        return v;
    }

    private Object getLineProject(Req r) {
        JsonObject line = need(lines, "lineId", r.group(1), "巡检线路");
        JsonArray rows = new JsonArray();
        if (line.has("projects")) line.getAsJsonArray("projects").forEach(p -> rows.add(pick(p.getAsJsonObject(), OUTDOOR_ITEM)));
        JsonObject o = result(200, "查询成功");
        o.add("data", rows);
        return o;
    }

    // ---------------------------------------------------------------- emergency

    /** Fills the shared row fields: publicity titles live in publicizeTitle, fault summaries in faultDesc. */
    private static JsonObject emergencyView(JsonObject e) {
        JsonObject v = e.deepCopy();
        if (blank(s(v, "title"))) v.addProperty("title", s(v, "publicizeTitle"));
        if (blank(s(v, "simpleDesc"))) v.addProperty("simpleDesc", s(v, "faultDesc"));
        return v;
    }

    private Object emergencyAdd(Req r, Kind k) {
        JsonObject b = r.json();
        String title = blank(s(b, "title")) ? s(b, "publicizeTitle") : s(b, "title");
        if (blank(title)) throw new Fail("标题不能为空");
        JsonObject rec = b.deepCopy();
        for (String key : List.of("recordId", "publicizeId", "faultId", "createBy", "createTime")) rec.remove(key);
        rec.addProperty(k.idField(), newId());
        rec.addProperty("createBy", s(r.user, "nickName"));
        rec.addProperty("createTime", now());
        emergency.get(k.key()).add(0, rec);
        JsonObject o = result(200, "发布成功");
        o.addProperty("data", s(rec, k.idField()));
        return o;
    }

    // ---------------------------------------------------------------- answers

    /** Filters by exact values ({@code eq} query params) and searchValue (substring of {@code search} fields), then pages. */
    private static JsonObject list(Req r, List<JsonObject> all, String[] eq, String[] search, String[] fields) {
        String sv = r.q("searchValue");
        List<JsonObject> rows = all.stream()
                .filter(o -> Arrays.stream(eq).allMatch(k -> blank(r.q(k)) || r.q(k).equals(s(o, k))))
                .filter(o -> blank(sv) || Arrays.stream(search).anyMatch(k -> s(o, k) != null && s(o, k).contains(sv.trim())))
                .collect(Collectors.toList());
        int size = parseInt(r.q("pageSize"), 0), page = Math.max(1, parseInt(r.q("pageNum"), 1));
        List<JsonObject> shown = size <= 0 ? rows : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
        JsonObject o = result(200, "查询成功");
        o.addProperty("total", rows.size());
        JsonArray arr = new JsonArray();
        shown.forEach(x -> arr.add(pick(x, fields)));
        o.add("rows", arr);
        return o;
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject data(JsonObject d) {
        JsonObject o = result(200, "查询成功");
        o.add("data", d);
        return o;
    }

    private static JsonObject pick(JsonObject src, String[] keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k) && !src.get(k).isJsonNull()) o.add(k, src.get(k));
        return o;
    }

    private static JsonObject need(List<JsonObject> list, String key, String id, String what) {
        if (blank(id)) throw new Fail(key + " 不能为空");
        return list.stream().filter(o -> id.equals(s(o, key))).findFirst().orElseThrow(() -> new Fail(what + "不存在: " + id));
    }

    /** Server paths in picture fields become absolute URLs of this server (Glide needs them whole). */
    private static void absolutize(JsonElement e, String base) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> absolutize(x, base));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (URL_KEYS.contains(en.getKey()) && v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                    en.setValue(new JsonPrimitive(base + v.getAsString()));
                } else {
                    absolutize(v, base);
                }
            }
        }
    }

    private static JsonArray docs(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (e.isJsonObject() && !blank(s(e.getAsJsonObject(), "docUrl"))) {
                out.add(doc(s(e.getAsJsonObject(), "docName"), s(e.getAsJsonObject(), "docUrl")));
            }
        }
        return out;
    }

    private static JsonObject doc(String name, String url) {
        JsonObject d = new JsonObject();
        d.addProperty("docName", name);
        d.addProperty("docUrl", url);
        return d;
    }

    // ---------------------------------------------------------------- requests

    /** One request: path groups, query, token, and the body read as JSON, multipart or urlencoded. */
    private final class Req {
        final HttpExchange ex;
        final Matcher m;
        final Map<String, String> query;
        final byte[] body;
        JsonObject user;

        Req(HttpExchange ex, Matcher m) throws IOException {
            this.ex = ex;
            this.m = m;
            this.query = urlencoded(ex.getRequestURI().getRawQuery());
            this.body = ex.getRequestBody().readAllBytes();
        }

        String group(int i) { return m.group(i); }
        String path() { return ex.getRequestURI().getPath(); }
        String q(String k) { return query.get(k); }

        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (blank(host) ? "127.0.0.1:" + port() : host);
        }

        String token() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
            String t = h.substring(7).trim();
            return t.isEmpty() ? null : t;
        }

        String contentType() {
            String t = ex.getRequestHeaders().getFirst("Content-Type");
            return t == null ? "" : t;
        }

        /** The body as a JSON object; form bodies are turned into one (first value of each field). */
        JsonObject json() {
            if (contentType().toLowerCase(Locale.ROOT).startsWith("multipart/") || contentType().contains("x-www-form-urlencoded")) {
                JsonObject o = new JsonObject();
                for (Part p : form().parts) if (p.filename == null && !o.has(p.name)) o.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
                return o;
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("请求体不是有效的 JSON 对象");
            }
        }

        Form form() {
            String type = contentType();
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                String boundary = headerParam(type, "boundary");
                if (blank(boundary)) throw new Fail("multipart 请求缺少 boundary");
                return new Form(multipart(body, boundary));
            }
            List<Part> parts = new ArrayList<>();
            urlencoded(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> parts.add(new Part(k, null, null, v.getBytes(StandardCharsets.UTF_8))));
            return new Form(parts);
        }

        Part filePart(String name) {
            return form().parts.stream().filter(p -> name.equals(p.name) && p.filename != null).findFirst()
                    .orElseThrow(() -> new Fail("缺少上传文件 " + name));
        }
    }

    private record Part(String name, String filename, String type, byte[] data) {}

    private record Form(List<Part> parts) {
        String field(String name) {
            return parts.stream().filter(p -> name.equals(p.name()) && p.filename() == null)
                    .map(p -> new String(p.data(), StandardCharsets.UTF_8).trim()).findFirst().orElse(null);
        }
    }

    /** Splits a multipart/form-data body at its boundary lines into parts (headers, then bytes). */
    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing boundary
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headers = indexOf(body, headEnd, start);
            if (headers >= 0 && headers <= end) {
                String name = null, filename = null, type = null;
                for (String line : new String(body, start, headers - start, StandardCharsets.UTF_8).split("\r\n")) {
                    int c = line.indexOf(':');
                    if (c < 0) continue;
                    String key = line.substring(0, c).trim().toLowerCase(Locale.ROOT), value = line.substring(c + 1).trim();
                    if (key.equals("content-disposition")) {
                        name = headerParam(value, "name");
                        filename = headerParam(value, "filename");
                    } else if (key.equals("content-type")) {
                        type = value;
                    }
                }
                if (name != null) parts.add(new Part(name, filename, type, Arrays.copyOfRange(body, headers + 4, end)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A parameter of a header value, e.g. {@code boundary} of a Content-Type, {@code name} of a Content-Disposition. */
    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;]*)").matcher(header);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1).trim()) : null;
    }

    private static Map<String, String> urlencoded(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- seed and small helpers

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("seed.json")) {
            if (in != null) return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Path file = Path.of("stubs/backend/seed.json");
        if (!Files.exists(file)) throw new FileNotFoundException("seed.json: not on the class path and not at " + file.toAbsolutePath());
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has(key)) seed.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private void bumpIds(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::bumpIds);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (ID_KEYS.contains(en.getKey()) && v.isJsonPrimitive() && v.getAsString().matches("\\d{1,15}")) {
                    nextId = Math.max(nextId, Long.parseLong(v.getAsString()) + 1);
                } else {
                    bumpIds(v);
                }
            }
        }
    }

    private String newId() { return String.valueOf(nextId++); }

    private static String typeOf(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        return t == null ? "application/octet-stream" : t;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static int parseInt(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()); }
}
