/*
 * Keeps one set of college data per Store in a weak map, which register() fills and of() reads,
 * and serves the college routes from it; each signed-in route goes through uid(), which settles
 * paid orders before the route runs.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Colleges (academies): creating one, its members (owner "O", teachers "T", students "S"), teachers'
 * applications and students' join orders, and the courses uploaded to it. A college in answers carries
 * the asking user's Role there (null when not a member).
 * A student order stays unpaid (Status -1): there is no payment here; only a test marks it paid
 * (Status 1, see {@link #of}), and the next request makes the user a student for a month per paid order.
 */
public class CollegeRoutes {
    static final int PAGE = 20;
    static final int COURSE_PAGE = 36;
    static final long MONTH = TimeUnit.DAYS.toMillis(30);
    private static final Map<Store, CollegeRoutes> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private final Store store;

    /** Colleges by AcademyId (kept with OwnerId); searches list the newest first. */
    final ConcurrentSkipListMap<Integer, JsonObject> colleges = new ConcurrentSkipListMap<>();
    /** Memberships: AcademyId, UserId, Role, JoinTime, Expire (students: ms). */
    final List<JsonObject> members = new CopyOnWriteArrayList<>();
    /** Teachers' applications by Id: AcademyId, UserId, ApplyText, Status "0" pending / "1" passed / "2" rejected. */
    final Map<Integer, JsonObject> applications = new ConcurrentSkipListMap<>();
    /** Student orders by OrderNo: AcademyId, UserId, Type, Amount, Status (-1 unpaid, 1 paid), Settled. */
    public final Map<String, JsonObject> studentOrders = new ConcurrentSkipListMap<>();
    /** Courses uploaded to each college, in the store's course shape, by AcademyId. */
    final Map<Integer, List<JsonObject>> courses = new ConcurrentSkipListMap<>();

    CollegeRoutes(Store store) {
        this.store = store;
    }

    /** The college data of a server (for tests, which alone may mark an order paid). */
    public static CollegeRoutes of(StubServer s) {
        return DATA.get(s.store);
    }

    /**
     * A course uploaded through POST Courseware (the upload's body and the course as the store keeps it):
     * it joins the colleges in the upload's academyId list.
     */
    public static void courseUploaded(StubServer s, JsonObject upload, JsonObject course) {
        JsonElement ids = upload.get("academyId");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                of(s).courses.computeIfAbsent(id.getAsInt(), k -> new CopyOnWriteArrayList<>()).add(course);
            }
        }
    }

    static void register(StubServer s) {
        CollegeRoutes c = new CollegeRoutes(s.store);
        DATA.put(s.store, c);
        s.route("POST", "Academy", c::create);
        s.route("GET", "academy/join", r -> {
            String uid = uid(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject college : c.colleges.values()) {
                if (c.member(college, uid) != null) {
                    list.add(c.view(college, uid));
                }
            }
            return list;
        });
        s.route("GET", "academy/search", r -> {
            String uid = uid(r);
            String keyword = r.query("keyword") == null ? "" : r.query("keyword");
            String after = r.query("academyId");
            int last = after == null || after.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(after);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject college : c.colleges.descendingMap().values()) {
                if (list.size() < PAGE && college.get("AcademyId").getAsInt() < last && c.member(college, uid) == null
                        && Store.str(college, "AcademyName").contains(keyword)) {
                    list.add(c.view(college, uid));
                }
            }
            return list;
        });
        s.route("GET", "academy/{id}", r -> c.view(c.college(r.path("id")), uid(r)));
        s.route("GET", "academy/{aid}/courseware/{id}", r -> {
            uid(r);
            long last = Long.parseLong(r.path("id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject course : c.courses.getOrDefault(c.college(r.path("aid")).get("AcademyId").getAsInt(),
                    Collections.emptyList())) {
                if (list.size() < COURSE_PAGE && course.get("CoursewareId").getAsLong() > last) {
                    list.add(course);
                }
            }
            return list;
        });
        s.route("GET", "academymember/{id}/member", r -> {
            uid(r);
            JsonObject college = c.college(r.path("id"));
            String role = r.query("role");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : c.members) {
                if (m.get("AcademyId").equals(college.get("AcademyId"))
                        && (role == null || role.isEmpty() || role.equalsIgnoreCase(Store.str(m, "Role")))) {
                    JsonObject user = r.store.users.get(Store.str(m, "UserId"));
                    JsonObject member = new JsonObject();
                    for (String key : new String[]{"UserId", "Nickname", "HeadImage"}) {
                        member.add(key, user.get(key));
                    }
                    member.add("Role", m.get("Role"));
                    member.add("JoinTime", m.get("JoinTime"));
                    member.addProperty("IsExpired", expired(m) ? 1 : 0);
                    list.add(member);
                }
            }
            return list;
        });
        s.route("POST", "AcademyTeacherVerify", r -> {
            String uid = uid(r);
            JsonObject college = c.college(r.required("academyId", "请选择学院"));
            if (c.member(college, uid) != null) {
                throw new ApiException(400, "您已是该学院成员");
            }
            for (JsonObject a : c.applications.values()) {
                if (a.get("AcademyId").equals(college.get("AcademyId")) && uid.equals(Store.str(a, "UserId"))
                        && "0".equals(Store.str(a, "Status"))) {
                    throw new ApiException(400, "申请已提交，请等待院长审核");
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("Id", (int) r.store.nextId());
            a.add("AcademyId", college.get("AcademyId"));
            a.addProperty("UserId", uid);
            a.addProperty("Role", "T");
            a.addProperty("ApplyText", r.field("applyText"));
            a.addProperty("Status", "0");
            a.addProperty("CreateTime", now());
            c.applications.put(a.get("Id").getAsInt(), a);
            return a;
        });
        s.route("GET", "AcademyTeacherVerify/{id}", r -> {
            JsonObject college = c.owned(r, r.path("id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : c.applications.values()) {
                if (a.get("AcademyId").equals(college.get("AcademyId")) && "0".equals(Store.str(a, "Status"))) {
                    JsonObject user = r.store.users.get(Store.str(a, "UserId"));
                    JsonObject shown = a.deepCopy();
                    shown.add("Nickname", user.get("Nickname"));
                    shown.add("Avatar", user.get("HeadImage"));
                    list.add(shown);
                }
            }
            return list;
        });
        s.route("POST", "academyteacherverify/pass", r -> {
            JsonObject a = c.pending(r);
            a.addProperty("Status", "1");
            if (c.member(c.college(Store.str(a, "AcademyId")), Store.str(a, "UserId")) == null) {
                c.join(a.get("AcademyId").getAsInt(), Store.str(a, "UserId"), Store.str(a, "Role"));
            }
            return null;
        });
        s.route("POST", "academyteacherverify/reject", r -> {
            c.pending(r).addProperty("Status", "2");
            return null;
        });
        s.route("POST", "academymember/remove", r -> {
            JsonObject college = c.owned(r, r.required("academyId", "请选择学院"));
            JsonObject m = c.member(college, r.required("tUserId", "请选择教师"));
            if (m == null || !"T".equals(Store.str(m, "Role"))) {
                throw new ApiException(400, "该成员不是本院教师");
            }
            c.members.remove(m);
            return null;
        });
        s.route("DELETE", "academymember/quit", r -> {
            String uid = uid(r);
            JsonObject m = c.member(c.college(r.required("academyId", "请选择学院")), uid);
            if (m == null) {
                throw new ApiException(400, "您不是该学院成员");
            }
            if ("O".equals(Store.str(m, "Role"))) {
                throw new ApiException(400, "院长不能退出学院");
            }
            c.members.remove(m);
            return null;
        });
        s.route("POST", "AcademyStudentOrder", r -> {
            String uid = uid(r);
            JsonObject college = c.college(r.required("academyId", "请选择学院"));
            String type = r.required("type", "请选择报名方式");
            JsonObject m = c.member(college, uid);
            if ("N".equals(type) && m != null) {
                throw new ApiException(400, "您已是该学院成员");
            }
            if ("R".equals(type) && (m == null || !"S".equals(Store.str(m, "Role")))) {
                throw new ApiException(400, "您还不是该学院学生");
            }
            if (!"N".equals(type) && !"R".equals(type)) {
                throw new ApiException(400, "报名方式有误");
            }
            JsonObject order = new JsonObject();
            order.addProperty("OrderNo", "AS" + r.store.nextId());
            order.addProperty("Payway", r.required("payway", "请选择支付方式"));
            order.add("Amount", college.get("FeePerM"));
            order.addProperty("Remark", ("N".equals(type) ? "加入学院：" : "学院续费：") + Store.str(college, "AcademyName"));
            // No payment service is asked here: the QR code URL is built from the order's own
            // number, so scanning it pays nothing and the order keeps Status -1 until a test
            // changes it.
            order.addProperty("QrCodeUrl", "weixin://wxpay/bizpayurl?pr=" + order.get("OrderNo").getAsString());
            order.add("AcademyId", college.get("AcademyId"));
            order.addProperty("UserId", uid);
            order.addProperty("Type", type);
            order.addProperty("Status", -1);
            c.studentOrders.put(order.get("OrderNo").getAsString(), order);
            return order;
        });
    }

    private Object create(Req r) {
        String uid = uid(r);
        String name = r.required("academyName", "请输入学院名称").trim();
        String intro = r.required("academyIntro", "请输入学院简介");
        double fee;
        try {
            fee = Double.parseDouble(r.required("feePerM", "请输入加入费用"));
        } catch (NumberFormatException e) {
            throw new ApiException(400, "加入费用格式有误");
        }
        if (fee < 0) {
            throw new ApiException(400, "加入费用格式有误");
        }
        for (JsonObject college : colleges.values()) {
            if (name.equals(Store.str(college, "AcademyName"))) {
                throw new ApiException(400, "学院名称已存在");
            }
        }
        JsonObject owner = store.users.get(uid);
        JsonObject college = new JsonObject();
        int id = (int) r.store.nextId();
        college.addProperty("AcademyId", id);
        college.addProperty("AcademyName", name);
        college.addProperty("AcademyIntro", intro);
        college.add("Avatar", owner.get("HeadImage"));
        college.addProperty("CreateTime", now());
        college.addProperty("FeePerM", fee);
        college.addProperty("OwnerId", uid);
        colleges.put(id, college);
        join(id, uid, "O");
        return view(college, uid);
    }

    /** The signed-in user's id, after the paid student orders have taken effect. */
    private static String uid(Req r) {
        String uid = Store.str(r.user(), "UserId");
        of(r.server).settle();
        return uid;
    }

    /** Paid student orders not yet counted: each makes its user a student (or extends one) by a month. */
    private synchronized void settle() {
        for (JsonObject order : studentOrders.values()) {
            if (order.get("Status").getAsInt() == 1 && !order.has("Settled")) {
                order.addProperty("Settled", true);
                JsonObject college = colleges.get(order.get("AcademyId").getAsInt());
                JsonObject m = member(college, Store.str(order, "UserId"));
                if (m == null) {
                    m = join(college.get("AcademyId").getAsInt(), Store.str(order, "UserId"), "S");
                    m.addProperty("Expire", System.currentTimeMillis());
                }
                if ("S".equals(Store.str(m, "Role"))) {
                    m.addProperty("Expire", Math.max(m.get("Expire").getAsLong(), System.currentTimeMillis()) + MONTH);
                }
            }
        }
    }

    private JsonObject join(int academyId, String uid, String role) {
        JsonObject m = new JsonObject();
        m.addProperty("AcademyId", academyId);
        m.addProperty("UserId", uid);
        m.addProperty("Role", role);
        m.addProperty("JoinTime", now());
        members.add(m);
        return m;
    }

    private static boolean expired(JsonObject m) {
        return m.has("Expire") && m.get("Expire").getAsLong() < System.currentTimeMillis();
    }

    private JsonObject member(JsonObject college, String uid) {
        for (JsonObject m : members) {
            if (m.get("AcademyId").equals(college.get("AcademyId")) && uid.equals(Store.str(m, "UserId"))) {
                return m;
            }
        }
        return null;
    }

    private JsonObject college(String id) {
        JsonObject college = null;
        try {
            college = colleges.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (college == null) {
            throw new ApiException(404, "学院不存在");
        }
        return college;
    }

    /** A college whose owner is the signed-in user. */
    private JsonObject owned(Req r, String id) {
        JsonObject college = college(id);
        if (!uid(r).equals(Store.str(college, "OwnerId"))) {
            throw new ApiException(403, "只有院长可以管理学院");
        }
        return college;
    }

    /** The pending application named by the query id, in a college the signed-in user owns. */
    private JsonObject pending(Req r) {
        JsonObject a = null;
        try {
            a = applications.get(Integer.parseInt(r.query("id")));
        } catch (NumberFormatException ignored) {
        }
        if (a == null) {
            throw new ApiException(404, "申请不存在");
        }
        owned(r, Store.str(a, "AcademyId"));
        if (!"0".equals(Store.str(a, "Status"))) {
            throw new ApiException(400, "申请已处理");
        }
        return a;
    }

    /** A college as the app's College: with the owner's name and the user's role there. */
    private JsonObject view(JsonObject college, String uid) {
        JsonObject v = college.deepCopy();
        v.remove("OwnerId");
        JsonObject owner = store.users.get(Store.str(college, "OwnerId"));
        v.add("Owner", owner == null ? null : owner.get("Nickname"));
        JsonObject m = member(college, uid);
        v.add("Role", m == null ? null : m.get("Role"));
        return v;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    }
}
