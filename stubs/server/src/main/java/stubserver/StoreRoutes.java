package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The course store: the catalogue (projects and their subjects, grades, their subjects and units,
 * difficulties; data/catalog.json), the courses uploaded (POST/PUT Courseware; package, cover and
 * snapshots are uploaded to the Qiniu stand-in first, see {@link QiniuRoutes}), listing and paging,
 * the courses a user holds (his own, the free ones he got, the ones whose order is paid) and course
 * orders. Payment is a billing stand-in: an order gets its QR text and stays unpaid; only tests mark
 * it paid (Status 1, see {@link #of}).
 */
public class StoreRoutes {
    /** Page size of every paged list: the app takes a shorter page as the last one. */
    static final int PAGE = 36;
    /** The Qiniu bucket (Constant.QiniuStrategy.PUBLIC) of covers and snapshots. */
    static final String IMAGES = "learningroom";
    private static final Map<Store, StoreRoutes> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    /** Courses by CoursewareId, in the app's CourseDetail JSON shape; File is the package's Qiniu key. */
    public final Map<Long, JsonObject> courses = new ConcurrentHashMap<>();
    /** The free courses each user got (POST usercourseware), by UserId. */
    public final Map<String, Set<Long>> claimed = new ConcurrentHashMap<>();
    /** Course orders by OrderNo, in the app's OrderResult shape with UserId, CoursewareId, Status (-1 unpaid, 1 paid). */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    /** The store data of a server (for tests, which alone may mark an order paid). */
    public static StoreRoutes of(StubServer s) {
        return DATA.get(s.store);
    }

    static void register(StubServer s) {
        StoreRoutes d = new StoreRoutes();
        DATA.put(s.store, d);
        JsonObject catalog = Store.data("catalog").getAsJsonObject();
        JsonArray projects = catalog.getAsJsonArray("Projects");
        JsonArray grades = catalog.getAsJsonArray("Grades");

        s.route("GET", "Projects", r -> without(r, projects, "Subjects"));
        s.route("GET", "projects/{id}/subjects", r -> without(r, find(projects, "ProjectId", r.path("id"), "项目不存在").getAsJsonArray("Subjects"), null));
        s.route("GET", "Grade", r -> without(r, grades, "Subjects"));
        s.route("GET", "Grade/{id}/subjects", r -> without(r, find(grades, "GradeId", r.path("id"), "年级不存在").getAsJsonArray("Subjects"), "Units"));
        s.route("GET", "subjects/{id}/units", r -> {
            r.user();
            return gradeSubject(grades, r.path("id")).getAsJsonArray("Units");
        });
        s.route("GET", "courseware/difficulty", r -> without(r, catalog.getAsJsonArray("Difficulties"), null));

        s.route("GET", "Courseware/all/{id}", r -> {
            JsonObject user = r.user();
            String psid = r.query("psid"), gsid = r.query("gsid"), suid = r.query("suid"), k = r.query("k");
            Set<String> units = new HashSet<>();
            if (!empty(gsid)) {
                for (JsonElement u : gradeSubject(grades, gsid).getAsJsonArray("Units")) {
                    units.add(Store.str(u.getAsJsonObject(), "SubjectUnitId"));
                }
            }
            return d.page(r, user, c -> (empty(psid) || psid.equals(Store.str(c, "ProjectSubjectId")))
                    && (empty(gsid) || units.contains(Store.str(c, "SubjectUnitId")))
                    && (empty(suid) || suid.equals(Store.str(c, "SubjectUnitId")))
                    && (empty(k) || Store.str(c, "Topic").contains(k)));
        });
        s.route("GET", "Courseware/{id}", r -> {
            r.user();
            return d.course(r.path("id"));
        });
        s.route("GET", "courseware/next/{uid}/{id}", r -> d.page(r, r.user(), c -> r.path("uid").equals(Store.str(c, "UserId"))));
        s.route("POST", "Courseware", r -> {
            JsonObject user = r.user();
            JsonObject c = new JsonObject();
            c.addProperty("CoursewareId", r.store.nextId());
            c.addProperty("ClientId", r.required("clientId", "缺少课程编号"));
            c.addProperty("UserId", Store.str(user, "UserId"));
            c.addProperty("Nickname", Store.str(user, "Nickname"));
            c.addProperty("Version", 0);
            c.addProperty("Downloads", 0);
            c.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            c.addProperty("Source", "upload");
            JsonObject saved = d.save(r, c, projects);
            CollegeRoutes.courseUploaded(r.server, r.json().getAsJsonObject(), c);
            return saved;
        });
        s.route("PUT", "Courseware", r -> {
            JsonObject user = r.user();
            JsonObject c = d.course(r.required("coursewareId", "缺少课程编号"));
            if (!Store.str(user, "UserId").equals(Store.str(c, "UserId"))) {
                throw new ApiException(403, "只能更新自己上传的课程");
            }
            return d.save(r, c, projects);
        });

        s.route("GET", "userprofile/{id}", r -> {
            r.user();
            JsonObject u = r.store.users.get(r.path("id"));
            if (u == null) {
                throw new ApiException(404, "用户不存在");
            }
            JsonObject profile = u.deepCopy();
            profile.remove("Password");
            return profile;
        });
        s.route("GET", "usercourseware/{id}", r -> {
            JsonObject user = r.user();
            JsonObject c = d.course(r.path("id"));
            if (!d.holds(user, c)) {
                throw new ApiException(500, "请先购买该课程");
            }
            c.addProperty("Downloads", c.get("Downloads").getAsLong() + 1);
            String file = Store.str(c, "File");
            return QiniuRoutes.privateUrl(r.server, QiniuRoutes.bucketOf(r.store, file), file);
        });
        s.route("POST", "usercourseware/{id}", r -> {
            JsonObject user = r.user();
            JsonObject c = d.course(r.path("id"));
            if (c.get("Price").getAsDouble() > 0 && !d.holds(user, c)) {
                throw new ApiException(402, "该课程需要付费购买");
            }
            d.claimed.computeIfAbsent(Store.str(user, "UserId"), k -> new HashSet<>()).add(c.get("CoursewareId").getAsLong());
            return new JsonObject();
        });
        s.route("GET", "usercourseware/next/{id}", r -> {
            JsonObject user = r.user();
            return d.page(r, user, c -> d.holds(user, c));
        });

        s.route("POST", "UserOrder", r -> {
            JsonObject user = r.user();
            JsonObject c = d.course(r.required("coursewareid", "缺少课程编号"));
            if (d.holds(user, c)) {
                throw new ApiException(400, "已拥有该课程");
            }
            String no = "C" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.store.nextId();
            JsonObject order = new JsonObject();
            order.addProperty("OrderNo", no);
            order.addProperty("UserId", Store.str(user, "UserId"));
            order.addProperty("CoursewareId", c.get("CoursewareId").getAsLong());
            order.addProperty("Payway", r.required("payway", "请选择支付方式"));
            order.add("Amount", c.get("Price"));
            order.addProperty("Remark", "购买课程《" + Store.str(c, "Topic") + "》，请扫码支付");
            order.addProperty("QrCodeUrl", "weixin://wxpay/bizpayurl?pr=" + no);
            order.addProperty("Status", -1);
            d.orders.put(no, order);
            return order;
        });
        s.route("GET", "UserOrder/{No}", r -> {
            JsonObject user = r.user();
            JsonObject order = d.orders.get(r.path("No"));
            if (order == null || !Store.str(user, "UserId").equals(Store.str(order, "UserId"))) {
                throw new ApiException(404, "订单不存在");
            }
            JsonObject state = new JsonObject();
            state.add("OrderNo", order.get("OrderNo"));
            state.add("Status", order.get("Status"));
            return state;
        });
    }

    /** The user's courses: his own uploads, the free ones he got and those of his paid orders. */
    boolean holds(JsonObject user, JsonObject course) {
        String uid = Store.str(user, "UserId");
        long id = course.get("CoursewareId").getAsLong();
        if (uid.equals(Store.str(course, "UserId")) || claimed.getOrDefault(uid, Set.of()).contains(id)) {
            return true;
        }
        for (JsonObject o : orders.values()) {
            if (uid.equals(Store.str(o, "UserId")) && o.has("CoursewareId") && o.get("CoursewareId").getAsLong() == id
                    && o.get("Status").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    /** Fills a course from an upload body (UploadCourse's names); the package must be uploaded already. */
    private JsonObject save(Req r, JsonObject c, JsonArray projects) {
        String file = r.required("file", "缺少课程包");
        if (QiniuRoutes.bucketOf(r.store, file) == null) {
            throw new ApiException(400, "课程包未上传");
        }
        c.addProperty("File", file);
        c.addProperty("Topic", r.required("topic", "缺少课程名称"));
        c.addProperty("Intro", r.field("intro"));
        c.addProperty("Pages", Long.parseLong(r.required("pages", "缺少页数")));
        c.addProperty("Mins", Long.parseLong(r.required("mins", "缺少时长")));
        c.addProperty("Price", Double.parseDouble(r.required("price", "缺少价格").replace(',', '.')));
        c.addProperty("Difficulty", r.field("difficulty"));
        c.addProperty("ProjectSubjectId", r.field("projectSubjectId"));
        c.addProperty("SubjectUnitId", r.field("subjectUnitId"));
        c.addProperty("SubjectName", subjectName(projects, r.field("projectSubjectId")));
        c.add("AcademyId", r.json().getAsJsonObject().get("academyId"));
        c.addProperty("Thumbnail", imageUrl(r, r.field("thumbnail")));
        JsonArray snaps = new JsonArray();
        JsonElement keys = r.json().getAsJsonObject().get("snap");
        if (keys != null && keys.isJsonArray()) {
            for (JsonElement key : keys.getAsJsonArray()) {
                JsonObject snap = new JsonObject();
                snap.addProperty("OrderNum", snaps.size());
                snap.addProperty("Snap", imageUrl(r, key.getAsString()));
                snaps.add(snap);
            }
        }
        c.add("Snaps", snaps);
        c.addProperty("Version", c.get("Version").getAsInt() + 1);
        courses.put(c.get("CoursewareId").getAsLong(), c);
        JsonObject result = new JsonObject();
        result.add("CoursewareId", c.get("CoursewareId"));
        result.add("Version", c.get("Version"));
        return result;
    }

    private static String subjectName(JsonArray projects, String projectSubjectId) {
        for (JsonElement p : projects) {
            for (JsonElement sub : p.getAsJsonObject().getAsJsonArray("Subjects")) {
                if (Store.str(sub.getAsJsonObject(), "ProjectSubjectId").equals(projectSubjectId)) {
                    return Store.str(sub.getAsJsonObject(), "SubjectName");
                }
            }
        }
        return null;
    }

    /** Where an uploaded cover or snapshot is served; null for no key. */
    static String imageUrl(Req r, String key) {
        return empty(key) ? null : QiniuRoutes.fileUrl(r.server, IMAGES, key);
    }

    private JsonObject course(String id) {
        JsonObject c;
        try {
            c = courses.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null) {
            throw new ApiException(404, "课程不存在");
        }
        return c;
    }

    /**
     * One page of the matching courses, newest first: the path's id is the last CoursewareId of
     * the page before ("0" for the first). Each item carries Buy 1 when the user must still get it.
     */
    private List<JsonObject> page(Req r, JsonObject user, Predicate<JsonObject> filter) {
        long last = Long.parseLong(r.path("id"));
        List<JsonObject> all = new ArrayList<>(courses.values());
        all.sort((a, b) -> Long.compare(b.get("CoursewareId").getAsLong(), a.get("CoursewareId").getAsLong()));
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject c : all) {
            if ((last <= 0 || c.get("CoursewareId").getAsLong() < last) && filter.test(c)) {
                JsonObject item = c.deepCopy();
                item.addProperty("Buy", holds(user, c) ? 0 : 1);
                page.add(item);
                if (page.size() == PAGE) {
                    break;
                }
            }
        }
        return page;
    }

    private static JsonObject gradeSubject(JsonArray grades, String id) {
        for (JsonElement g : grades) {
            for (JsonElement sub : g.getAsJsonObject().getAsJsonArray("Subjects")) {
                if (Store.str(sub.getAsJsonObject(), "SubjectId").equals(id)) {
                    return sub.getAsJsonObject();
                }
            }
        }
        throw new ApiException(404, "科目不存在");
    }

    private static JsonObject find(JsonArray list, String key, String value, String missing) {
        for (JsonElement e : list) {
            if (value.equals(Store.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiException(404, missing);
    }

    /** A signed-in user's copy of reference data, each entry without its nested list (null: whole). */
    private static JsonArray without(Req r, JsonArray list, String nested) {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (nested != null) {
                o.remove(nested);
            }
            out.add(o);
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
