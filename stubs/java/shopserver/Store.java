/*
 * Answers the shop app's calls from shared in-memory lists, across login, booking, members,
 * consumption, recharges, orders, collection, the product showcase and signatures. Each public
 * handler reads its parameters through s(), checks them against those lists, and returns a JSON
 * reply built on ok(). Handlers that write, such as createOrder and postConsume, run every check
 * before changing any record, so a rejected call leaves the data as it was. Records link to each
 * other by string ids drawn from the single counter behind id(), which the constructor already
 * advances while seeding orders, lines and reservations. One handler's changes are read by others:
 * postConsume raises a line's TimesConsumed and marks linked reservations finished, which changes
 * what consumeBaseData, searchNursing and bookingTable return, and a consume stays in signList
 * until postSignature marks it signed.
 */
package shopserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the shop's backend server: the data and the rules behind its endpoints. One
 * in-memory store seeded from shopserver/seed.json (brand, stores, staff, members, products,
 * orders, reservations, users); every answer is computed from it and from the request, and what
 * one call writes the next one reads. Parameter maps hold lower-case keys. A broken rule throws
 * {@link IllegalStateException} with the message the app shows.
 */
public class Store {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Days from a consumption to the suggested next visit. */
    private static final int NEXT_VISIT_DAYS = 7;

    private final JSONObject brand;
    private final List<JSONObject> stores, employees, users, products;
    private final List<JSONObject> members = new ArrayList<>();
    private final List<JSONObject> reservations = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> consumes = new ArrayList<>();
    private final List<JSONObject> recharges = new ArrayList<>();
    private final List<JSONObject> payments = new ArrayList<>();
    private final Map<String, byte[]> signatures = new LinkedHashMap<>();
    /** Every picture path the seed names, in order; the index picks its colour. */
    private final List<String> images = new ArrayList<>();
    private int seq = 1000;

    public Store() throws Exception {
        JSONObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/shopserver/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        brand = seed.getJSONObject("Brand");
        stores = list(seed.getJSONArray("Stores"));
        employees = list(seed.getJSONArray("Employees"));
        users = list(seed.getJSONArray("Users"));
        products = list(seed.getJSONArray("Products"));
        members.addAll(list(seed.getJSONArray("Members")));
        for (JSONObject p : products) {
            for (JSONObject pic : list(p.optJSONArray("Pictures"))) images.add(pic.getString("Path"));
        }
        for (JSONObject e : employees) images.add(e.getString("FaceImage"));
        for (JSONObject m : members) images.add(m.getString("FaceImage"));
        LocalDateTime now = LocalDateTime.now();
        for (JSONObject o : list(seed.getJSONArray("Orders"))) {
            JSONObject order = newOrder(o.getString("MemberId"), o.getString("StoreId"), o.getString("Type"),
                    now.plusDays(o.getInt("Day")).format(MINUTE));
            for (JSONObject l : list(o.getJSONArray("Lines"))) {
                addLine(order, product(l.getString("ProductId")), l.getDouble("Times"), l.getDouble("FeeTotal"), new HashMap<>())
                        .put("TimesConsumed", l.getDouble("TimesConsumed"));
            }
            orders.add(order);
        }
        for (JSONObject r : list(seed.getJSONArray("Reservations"))) {
            JSONObject m = find(members, r.getString("MemberId"));
            JSONObject e = find(employees, r.getString("EmployeeId"));
            reservations.add(new JSONObject().put("Id", id()).put("BrandId", brand.getString("Id"))
                    .put("StoreId", r.getString("StoreId")).put("MemberId", m.getString("Id"))
                    .put("MemberName", m.getString("Name")).put("MemberNo", m.getString("No")).put("ServiceType", 1)
                    .put("Address", "").put("Date", LocalDate.now().plusDays(r.getInt("Day")).toString())
                    .put("StartTime", r.getString("Start")).put("EndTime", r.getString("End"))
                    .put("EmployeeId", e.getString("Id")).put("EmployeeName", e.getString("Name"))
                    .put("IsAppoint", r.getBoolean("IsAppoint")).put("IsEnableMulty", false)
                    .put("ProductName", r.getString("ProductName")).put("Remark", r.getString("Remark"))
                    .put("Room", "").put("Status", r.getInt("Status")));
        }
    }

    // ---- what was recorded, for tests ----

    public List<JSONObject> reservations() {
        return reservations;
    }

    public List<JSONObject> members() {
        return members;
    }

    public List<JSONObject> orders() {
        return orders;
    }

    public List<JSONObject> consumes() {
        return consumes;
    }

    public List<JSONObject> recharges() {
        return recharges;
    }

    /** Collections taken by MicroPay. */
    public List<JSONObject> payments() {
        return payments;
    }

    /** Decoded signature PNG bytes per consumeId. */
    public Map<String, byte[]> signatures() {
        return signatures;
    }

    /** Position of a picture path among the seeded pictures, -1 if unknown. */
    public int imageIndex(String path) {
        return images.indexOf(path);
    }

    // ---- login and base data ----

    public JSONObject login(Map<String, String> p, String base) throws Exception {
        JSONObject u = null;
        for (JSONObject x : users) if (x.getString("LoginName").equals(s(p, "LoginName"))) u = x;
        if (u == null) throw fail("账号不存在");
        if (!md5(u.getString("Password")).equalsIgnoreCase(s(p, "Password"))) throw fail("密码错误");
        JSONObject nv = u.optJSONObject("NewVersion");
        JSONObject store = find(stores, u.getString("StoreId"));
        return ok().put("YUrl", u.getBoolean("Gray") ? base + "/gray" : base).put("YGUrl", base).put("IsGray", u.getBoolean("Gray"))
                .put("IsNewVersion", nv != null && nv.getInt("VersionCode") > integer(s(p, "VersionId")))
                .put("VersionInfo", new JSONObject().put("VersionNO", nv == null ? "" : nv.getString("VersionNO"))
                        .put("Remark", nv == null ? "" : nv.getString("Remark"))
                        .put("IsMust", nv != null && nv.getBoolean("IsMust")))
                .put("BrandId", brand.getString("Id")).put("BrandName", brand.getString("Name"))
                .put("StoreId", u.getString("StoreId")).put("StoreName", store == null ? "null" : store.getString("Name"))
                .put("LoginUserId", u.getString("EmployeeId")).put("ftpFileUrl", base + "/files/");
    }

    /** Every call but the login names the brand. */
    public void checkBrand(Map<String, String> p) {
        if (!s(p, "brandId").equals(brand.optString("Id"))) throw fail("品牌不存在");
    }

    public JSONObject storeList(Map<String, String> p) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject st : stores) a.put(new JSONObject().put("Text", st.getString("Name")).put("Value", st.getString("Id")));
        return ok().put("ListStore", a);
    }

    // ---- reservations ----

    public JSONObject bookingTable(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        LocalDate d = date(s(p, "date"));
        List<JSONObject> beas = staff(store, "B");
        List<JSONObject> day = new ArrayList<>();
        for (JSONObject r : reservations) {
            if (r.getString("StoreId").equals(store.getString("Id")) && r.getString("Date").equals(d.toString())
                    && r.getInt("Status") != 30) day.add(r);
        }
        day.sort(Comparator.comparing((JSONObject r) -> r.optString("StartTime")).thenComparing(r -> integer(r.optString("Id"))));
        JSONArray table = new JSONArray();
        JSONArray head = new JSONArray();
        for (JSONObject e : beas) head.put(grid(e, "", e.getString("Name"), null, null, false));
        table.put(new JSONObject().put("Time", "").put("Grids", head));
        LocalDateTime now = LocalDateTime.now();
        for (LocalTime t = time(store.getString("Open")); t.isBefore(time(store.getString("Close"))); t = t.plusMinutes(30)) {
            JSONArray grids = new JSONArray();
            String slot = t.toString();
            for (JSONObject e : beas) {
                List<JSONObject> cover = new ArrayList<>();
                StringBuilder names = new StringBuilder();
                for (JSONObject r : day) {
                    if (r.getString("EmployeeId").equals(e.getString("Id")) && r.getString("StartTime").compareTo(slot) <= 0
                            && r.getString("EndTime").compareTo(slot) > 0) {
                        cover.add(r);
                        if (r.getString("StartTime").equals(slot)) names.append(names.length() > 0 ? "/" : "").append(r.getString("MemberName"));
                    }
                }
                boolean free = cover.isEmpty() && works(e, d) && !LocalDateTime.of(d, t).isBefore(now);
                grids.put(grid(e, slot, names.toString(), cover.isEmpty() ? null : cover.get(0),
                        cover.size() > 1 ? cover.get(1) : null, free));
            }
            table.put(new JSONObject().put("Time", slot).put("Grids", grids));
        }
        int arrive = 0, finish = 0, consume = 0;
        Set<String> fresh = new LinkedHashSet<>(), old = new LinkedHashSet<>();
        for (JSONObject r : day) {
            int st = r.getInt("Status");
            if (st == 9 || st == 13) arrive++;
            if (st == 13) finish++;
            JSONObject m = find(members, r.getString("MemberId"));
            ("1".equals(m.getString("MemberType")) ? fresh : old).add(m.getString("Id"));
        }
        for (JSONObject c : consumes) {
            if (c.getString("StoreId").equals(store.getString("Id")) && c.getString("Date0").startsWith(d.toString())) consume++;
        }
        List<String> off = new ArrayList<>();
        for (JSONObject e : staff(store, null)) if (!works(e, d)) off.add(e.getString("Name"));
        return ok().put("IsCreateTable", !beas.isEmpty()).put("Table", table)
                .put("EmployeeNoWorkNum", String.valueOf(off.size())).put("EmployeeNoWork", String.join("、", off))
                .put("ArriveNum", arrive).put("FinishNum", finish).put("ConsumeNum", consume)
                .put("NewCustomerNum", fresh.size()).put("OldCustomerNum", old.size())
                .put("TotalCustomerNum", fresh.size() + old.size()).put("ReseravteNum", day.size());
    }

    /** One cell: a = first reservation covering it, b = a second, overlapping one. */
    private JSONObject grid(JSONObject e, String slot, String text, JSONObject a, JSONObject b, boolean free) throws Exception {
        int st = a == null ? 0 : a.getInt("Status");
        return new JSONObject().put("ReservationId", a == null ? "0" : a.getString("Id"))
                .put("EmployeeId", Integer.parseInt(e.getString("Id"))).put("Text", text)
                .put("IsFirstStart", a != null && a.getString("StartTime").equals(slot)).put("FirstStatus", st)
                .put("TwoStatus", b == null ? 0 : b.getInt("Status"))
                .put("IsTwoStart", b != null && b.getString("StartTime").equals(slot))
                .put("IsAppoint", a != null && a.getBoolean("IsAppoint")).put("IsCanReserve", free).put("IsCanvs", !free)
                .put("EmpName", e.getString("Name")).put("Time", slot).put("IsConfrimArrive", st == 9 || st == 13);
    }

    public JSONObject reservationDetail(Map<String, String> p) throws Exception {
        JSONObject r = need(reservations, s(p, "reservationId"), "预约不存在");
        JSONObject m = find(members, r.getString("MemberId"));
        int st = r.getInt("Status");
        int minutes = (int) java.time.Duration.between(time(r.getString("StartTime")), time(r.getString("EndTime"))).toMinutes();
        JSONObject room = null;
        for (JSONObject x : list(find(stores, r.getString("StoreId")).getJSONArray("Rooms"))) {
            if (x.getString("Value").equals(r.getString("Room"))) room = x;
        }
        boolean open = st == 1 || st == 3;
        boolean visit = r.getInt("ServiceType") == 2;
        JSONObject detail = new JSONObject().put("StatusName", statusName(st)).put("Status", st)
                .put("ServiceTypeName", visit ? "上门服务" : "到店护理").put("MemberName", m.getString("Name"))
                .put("MemberNO", m.getString("No")).put("MemberLevel", level(m).getString("Name"))
                .put("Address", visit ? r.getString("Address") : find(stores, r.getString("StoreId")).getString("Name"))
                .put("EmployeeName", r.getString("EmployeeName"))
                .put("Time", r.getString("Date") + " " + r.getString("StartTime") + "-" + r.getString("EndTime"))
                .put("Hour", (minutes % 60 == 0 ? String.valueOf(minutes / 60) : String.valueOf(minutes / 60.0)) + "小时")
                .put("Room", room == null ? "" : room.getString("Text")).put("ProductName", r.getString("ProductName"))
                .put("Remark", r.getString("Remark")).put("IsCanEdit", open).put("IsCanCancel", open);
        JSONObject edit = new JSONObject().put("MemberId", m.getString("Id")).put("MemberName", m.getString("Name"))
                .put("MemberNO", m.getString("No")).put("EmployeeId", r.getString("EmployeeId"))
                .put("EmployeeName", r.getString("EmployeeName")).put("ServiceType", r.getInt("ServiceType"))
                .put("Address", r.getString("Address")).put("Date", r.getString("Date")).put("Remark", r.getString("Remark"))
                .put("IsAppoint", r.getBoolean("IsAppoint")).put("IsEnableMulty", r.getBoolean("IsEnableMulty"))
                .put("Len", minutes / 30).put("StartTime", r.getString("StartTime")).put("EndTime", r.getString("EndTime"))
                .put("ProductName", r.getString("ProductName")).put("ReservationId", r.getString("Id"));
        return ok().put("Detail", detail).put("EditDetail", edit);
    }

    public JSONObject employeeData(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        LocalDate d = date(s(p, "date"));
        JSONArray beas = new JSONArray(), advs = new JSONArray();
        boolean visit = false;
        for (JSONObject e : staff(store, null)) {
            if (!works(e, d)) continue;
            JSONObject x = new JSONObject().put("Id", e.getString("Id")).put("Name", e.getString("Name"));
            if (e.getString("Role").equals("B")) {
                beas.put(x);
                visit |= e.getBoolean("CanVisit");
            } else if (e.getString("Role").equals("A")) {
                advs.put(x);
            }
        }
        return ok().put("IsCanVisit", visit).put("BeauticianList", beas).put("AdviserList", advs)
                .put("RoomList", store.getJSONArray("Rooms")).put("IsFirst", advs.length() > 0);
    }

    /** Add (edit false) or Edit. */
    public JSONObject saveReservation(Map<String, String> p, boolean edit) throws Exception {
        JSONObject r = null;
        if (edit) {
            r = need(reservations, s(p, "ReservationId"), "预约不存在");
            if (r.getInt("Status") != 1 && r.getInt("Status") != 3) throw fail("该预约不能修改");
        }
        JSONObject store = store(p);
        JSONObject m = need(members, s(p, "MemberId"), "请选择预约人");
        JSONObject e = beautician(store, s(p, "EmployeeId"));
        LocalDate d = date(s(p, "Date0"));
        String start = time(s(p, "StartTime")).toString(), end = time(s(p, "EndTime")).toString();
        boolean multi = bool(p, "IsEnableMulty");
        int service = s(p, "ServiceType").equals("2") ? 2 : 1;
        if (service == 2 && !e.getBoolean("CanVisit")) throw fail(e.getString("Name") + "不提供上门服务");
        checkFree(store, e, d, start, end, multi, r);
        if (r == null) {
            r = new JSONObject().put("Id", id()).put("BrandId", brand.getString("Id")).put("Room", "")
                    .put("Status", bool(p, "OrLocale") ? 9 : 3).put("LoginUserId", s(p, "loginUserId"));
            firstStaff(m, p);
            reservations.add(r);
        }
        r.put("StoreId", store.getString("Id")).put("MemberId", m.getString("Id")).put("MemberName", m.getString("Name"))
                .put("MemberNo", m.getString("No")).put("ServiceType", service).put("Address", s(p, "Address"))
                .put("Date", d.toString()).put("StartTime", start).put("EndTime", end)
                .put("EmployeeId", e.getString("Id")).put("EmployeeName", e.getString("Name"))
                .put("IsAppoint", bool(p, "IsAppoint")).put("IsEnableMulty", multi)
                .put("ProductName", s(p, "ProductName")).put("Remark", s(p, "Remark"));
        return ok().put("ReservationId", r.getString("Id"));
    }

    public JSONObject cancel(Map<String, String> p) throws Exception {
        JSONObject r = need(reservations, s(p, "ReservationId"), "预约不存在");
        if (r.getInt("Status") != 1 && r.getInt("Status") != 3) throw fail("该预约不能取消");
        r.put("Status", 30).put("CancelReason", s(p, "Reason")).put("CancelUserId", s(p, "LoginUserId"));
        return ok();
    }

    public JSONObject arrive(Map<String, String> p) throws Exception {
        JSONObject r = need(reservations, s(p, "ReservationId"), "预约不存在");
        if (r.getInt("Status") != 1 && r.getInt("Status") != 3) throw fail("该预约不能到店");
        JSONObject store = find(stores, r.getString("StoreId"));
        JSONObject e = beautician(store, s(p, "EmployeeId"));
        String start = time(s(p, "StartTime")).toString(), end = time(s(p, "EndTime")).toString();
        boolean multi = bool(p, "isEnableMulty");
        String room = s(p, "Room");
        if (!room.isEmpty() && !room.equals("0")) {
            boolean known = false;
            for (JSONObject x : list(store.getJSONArray("Rooms"))) known |= x.getString("Value").equals(room);
            if (!known) throw fail("房间不存在");
        }
        checkFree(store, e, LocalDate.parse(r.getString("Date")), start, end, multi, r);
        firstStaff(find(members, r.getString("MemberId")), p);
        r.put("EmployeeId", e.getString("Id")).put("EmployeeName", e.getString("Name")).put("StartTime", start)
                .put("EndTime", end).put("ProductName", s(p, "ProductName")).put("Room", room.equals("0") ? "" : room)
                .put("IsAppoint", bool(p, "isAppoint")).put("IsEnableMulty", multi).put("Status", 9);
        return ok();
    }

    /** gws / mrss: the new customer's first adviser and beautician ("null" when not picked). */
    private void firstStaff(JSONObject m, Map<String, String> p) throws Exception {
        if (find(employees, s(p, "gws")) != null) m.put("FirstAdviser", s(p, "gws"));
        if (find(employees, s(p, "mrss")) != null) m.put("FirstBeautician", s(p, "mrss"));
    }

    /** A beautician takes two overlapping reservations at most, and only when both allow it. */
    private void checkFree(JSONObject store, JSONObject e, LocalDate d, String start, String end, boolean multi,
                           JSONObject self) throws Exception {
        if (start.compareTo(end) >= 0) throw fail("结束时间须晚于开始时间");
        if (start.compareTo(store.getString("Open")) < 0 || end.compareTo(store.getString("Close")) > 0) {
            throw fail("不在营业时间内");
        }
        if (!works(e, d)) throw fail(e.getString("Name") + "当天休息");
        int overlap = 0;
        boolean shared = multi;
        for (JSONObject o : reservations) {
            if (o != self && o.getString("EmployeeId").equals(e.getString("Id")) && o.getString("Date").equals(d.toString())
                    && o.getInt("Status") != 30 && o.getString("StartTime").compareTo(end) < 0
                    && start.compareTo(o.getString("EndTime")) < 0) {
                overlap++;
                shared &= o.getBoolean("IsEnableMulty");
            }
        }
        if (overlap > 1 || overlap == 1 && !shared) throw fail(e.getString("Name") + "在该时间段已有预约");
    }

    public JSONObject searchMember(Map<String, String> p, String base) throws Exception {
        String key = s(p, "key");
        if (key.isEmpty()) throw fail("请输入搜索内容");
        String field = s(p, "type").equals("1") ? "No" : s(p, "type").equals("2") ? "Name" : "Phone";
        int store = integer(s(p, "storeId"));
        JSONArray a = new JSONArray();
        for (JSONObject m : members) {
            if ((store <= 0 || m.getString("StoreId").equals(String.valueOf(store))) && m.getString(field).contains(key)) {
                a.put(new JSONObject().put("Id", m.getString("Id")).put("No", m.getString("No")).put("Name", m.getString("Name"))
                        .put("MemberTypeName", m.getString("MemberType").equals("1") ? "新客" : level(m).getString("Name"))
                        .put("MemberType", m.getString("MemberType")).put("Img", face(m, base)));
            }
        }
        return ok().put("Total", a.length()).put("List", a);
    }

    // ---- members ----

    public JSONObject sourceTypes(Map<String, String> p) throws Exception {
        JSONArray a = new JSONArray().put(new JSONObject().put("Text", "请选择").put("Value", "0"));
        for (JSONObject t : list(brand.getJSONArray("SourceTypes"))) {
            a.put(new JSONObject().put("Text", t.getString("Text")).put("Value", t.getString("Value")));
        }
        return ok().put("SourceTypes", a);
    }

    public JSONObject secondSourceTypes(Map<String, String> p) throws Exception {
        return ok().put("SecendSourceTypes", sourceType(s(p, "type")).getJSONArray("Children"));
    }

    public JSONObject searchEmployee(Map<String, String> p) throws Exception {
        String no = s(p, "NO").toUpperCase(), name = s(p, "Name");
        if (no.isEmpty() && name.isEmpty()) throw fail("请输入工号或姓名");
        JSONArray a = new JSONArray();
        for (JSONObject e : employees) {
            if (!no.isEmpty() && e.getString("NO").contains(no) || !name.isEmpty() && e.getString("Name").contains(name)) {
                a.put(new JSONObject().put("Id", e.getString("Id")).put("Name", e.getString("Name")).put("NO", e.getString("NO")));
            }
        }
        return ok().put("SearchCount", a.length()).put("SearchEmps", a);
    }

    public JSONObject postMember(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        sourceType(s(p, "SourceType"));
        String name = s(p, "Name"), phone = s(p, "MobilePhone"), birthday = s(p, "Birthday1");
        if (name.isEmpty()) throw fail("请输入会员名");
        if (phone.isEmpty()) throw fail("请输入手机号");
        if (!birthday.isEmpty() && !birthday.matches("\\d{8}")) throw fail("请检查生日的格式");
        int no = 100000;
        for (JSONObject m : members) {
            if (m.getString("Phone").equals(phone)) throw fail("该手机号已是会员：" + m.getString("Name"));
            no = Math.max(no, integer(m.getString("No")));
        }
        JSONObject m = new JSONObject().put("Id", id()).put("No", String.valueOf(no + 1)).put("Name", name)
                .put("Sex", s(p, "Sex")).put("Phone", phone).put("Address", s(p, "Address")).put("Birthday", birthday)
                .put("StoreId", store.getString("Id")).put("MemberType", "1")
                .put("LevelId", list(brand.getJSONArray("Levels")).get(0).getString("Id")).put("Points", 0)
                .put("Balance", 0).put("FaceImage", "").put("FirstAdviser", "").put("Coupons", new JSONArray())
                .put("SourceType", s(p, "SourceType")).put("SourceData", s(p, "SourceData"))
                .put("SourceName", s(p, "SourceName")).put("CreatedBy", s(p, "LoginName"));
        members.add(m);
        return ok().put("Member", new JSONObject().put("Id", m.getString("Id")).put("CustomerNO", m.getString("No"))
                .put("Name", name));
    }

    // ---- consumption ----

    public JSONObject consumeBaseData(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        JSONObject m = need(members, s(p, "memberId"), "会员不存在");
        JSONObject r = reservationOf(p, "reservationId");
        Map<String, JSONArray> lists = new LinkedHashMap<>();
        for (String k : new String[]{"1", "2", "5", "11", "gift"}) lists.put(k, new JSONArray());
        JSONArray open = new JSONArray();
        for (JSONObject o : orders) {
            if (!o.getString("MemberId").equals(m.getString("Id"))) continue;
            JSONArray left = new JSONArray();
            for (JSONObject l : list(o.getJSONArray("Lines"))) {
                JSONObject item = item(o, l);
                lists.get(l.getDouble("FeeTotal") == 0 ? "gift" : String.valueOf(l.getInt("Type"))).put(item);
                if (l.getDouble("TimesConsumed") < l.getDouble("Times")) left.put(item);
            }
            if (left.length() > 0) {
                open.put(new JSONObject().put("NO", o.getString("No")).put("OrderTimeStr", o.getString("OrderTime"))
                        .put("Debt", money(Math.max(0, o.getDouble("PayableAmount") - o.getDouble("Paid"))))
                        .put("TypeName", o.getString("Type").equals("21") ? "体验单" : "开单")
                        .put("StatusName", "已付款").put("ListItem", left));
            }
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        JSONObject draft = new JSONObject().put("EmployeeId", r == null ? "0" : r.getString("EmployeeId"))
                .put("EmployeeName", r == null ? "" : r.getString("EmployeeName")).put("Id", "0")
                .put("Date0", now.format(ISO)).put("NextDate", now.plusDays(NEXT_VISIT_DAYS).format(ISO))
                .put("wm_consume_reservation", r == null ? new JSONArray()
                        : new JSONArray().put(new JSONObject().put("Id", r.getString("Id"))))
                .put("wm_consume_nursing", new JSONArray());
        JSONArray emps = new JSONArray();
        for (JSONObject e : staff(store, "B")) {
            emps.put(new JSONObject().put("Id", e.getString("Id")).put("Name", e.getString("Name"))
                    .put("FaceImage", e.getString("FaceImage")));
        }
        return ok().put("EnableReservedOrder", open).put("ListHuLi", lists.get("1")).put("ListShangPing", lists.get("2"))
                .put("ListTaoCan", lists.get("5")).put("ListChongZhi", lists.get("11")).put("ListZengSong", lists.get("gift"))
                .put("Consme", draft).put("EmpList", emps);
    }

    /** A purchased order line as the consume screen lists it; a package lists its services below it. */
    private JSONObject item(JSONObject o, JSONObject l) throws Exception {
        JSONObject pr = product(l.getString("ProductId"));
        double times = l.getDouble("Times"), used = l.getDouble("TimesConsumed");
        JSONObject it = new JSONObject().put("wm_product", productInfo(pr)).put("TimesConsumed", num(used))
                .put("Times", num(times)).put("IsGrayBtn", used >= times).put("IsHaveChildren", l.getJSONArray("Subs").length() > 0)
                .put("OrUnlimited", false).put("OrderId", o.getString("Id")).put("Id", l.getString("Id"))
                .put("ProductId", pr.getString("Id")).put("OrderNo", o.getString("No"));
        if (l.getInt("Type") == 5) {
            JSONArray subs = new JSONArray();
            for (JSONObject sub : list(l.getJSONArray("Subs"))) {
                // 套餐可选: a service that is one of its choices, listed as ProductType "10" with them
                JSONArray choices = new JSONArray();
                for (JSONObject c : list(sub.optJSONArray("Choices"))) choices.put(productInfo(product(c.getString("SourceId"))));
                JSONObject src = choices.length() > 0 ? null : product(sub.getString("SourceId"));
                subs.put(new JSONObject().put("wm_product_nursing", new JSONObject().put("SourceType", sub.getInt("SourceType"))
                                .put("Id", sub.getString("ProductNursingId")).put("SourceName", src == null ? sub.getString("Name") : src.getString("Name"))
                                .put("wm_nursing", src == null ? null : productInfo(src)))
                        .put("PackegeProducts", choices).put("ProductType", src == null ? "10" : "5").put("ConsumedAmount", num(used))
                        .put("TotalTimes", num(times)).put("MaxEnableAmount", num(times)).put("IsGrayBtn", used >= times)
                        .put("IsHaveChildren", false).put("OrUnlimited", false).put("OrderId", o.getString("Id"))
                        .put("OrderProductId", l.getString("Id")).put("Id", sub.getString("Id"))
                        .put("ProductId", pr.getString("Id")).put("ProductNursingId", sub.getString("ProductNursingId")));
            }
            it.put("ListNursing", subs);
        }
        return it;
    }

    /** Services that can be taken under a package or paid from a stored-value card line. */
    public JSONObject searchNursing(Map<String, String> p) throws Exception {
        JSONObject m = need(members, s(p, "MemberId"), "会员不存在");
        JSONObject[] ol = line(m, s(p, "OrderProductId"));
        JSONObject o = ol[0], l = ol[1];
        String only = s(p, "OrderNursingId"), name = s(p, "Name");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sub : list(l.getJSONArray("Subs"))) {
            // an optional service (套餐可选) offers each of its choices here too
            for (JSONObject source : sub.has("Choices") ? list(sub.getJSONArray("Choices")) : List.of(sub)) {
                JSONObject src = product(source.getString("SourceId"));
                if (!only.isEmpty() && !only.equals("0") && !only.equals(sub.getString("Id")) || !src.getString("Name").contains(name)) {
                    continue;
                }
                double price = src.getDouble("Price") * (l.getInt("Type") == 11 ? rate(sub.getString("ConsumeRate")) : 1);
                rows.add(new JSONObject().put("OrderId", o.getString("Id")).put("OrderProductId", l.getString("Id"))
                        .put("ProductId", l.getString("ProductId")).put("OrderNursingId", sub.getString("Id"))
                        .put("ProductNursingId", sub.getString("ProductNursingId")).put("OrderNo", o.getString("No"))
                        .put("Id", src.getString("Id")).put("NO", src.getString("NO")).put("Name", src.getString("Name"))
                        .put("OriginalPrice", money(price)).put("Wages", src.getString("Wages"))
                        .put("HuLiIntervalDays", src.getString("HuLiIntervalDays")).put("Type", src.getString("Type")));
            }
        }
        return ok().put("List", page(rows, p));
    }

    public JSONObject postConsume(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        JSONObject m = need(members, s(p, "MemberId"), "请选择会员");
        String id = s(p, "Id");
        if (!id.isEmpty() && !id.equals("0")) throw fail(find(consumes, id) == null ? "消耗单不存在" : "该消耗单已提交");
        Map<JSONObject, Double> take = new LinkedHashMap<>();
        JSONArray lines = new JSONArray();
        Set<String> beauties = new LinkedHashSet<>();
        for (int i = 0; p.containsKey(("wm_consume_nursing[" + i + "].orderproductid")); i++) {
            String k = "wm_consume_nursing[" + i + "].";
            String lineId = s(p, k + "OrderProductId");
            JSONObject l = lineId.isEmpty() ? optionalLine(m, s(p, k + "NursingId")) : line(m, lineId)[1];
            double amount = number(s(p, k + "Worth1"), "消耗数量有误");
            if (amount <= 0) throw fail("消耗数量有误");
            JSONObject src = find(products, s(p, k + "NursingId"));
            if (src == null) src = product(l.getString("ProductId"));
            double sum = take.getOrDefault(l, 0.0) + amount;
            if (sum > l.getDouble("Times") - l.getDouble("TimesConsumed") + 1e-6) throw fail(src.getString("Name") + "剩余不足");
            take.put(l, sum);
            JSONArray beas = new JSONArray();
            for (int j = 0; p.containsKey((k + "wm_consume_service[" + j + "].beauticianid")); j++) {
                String b = k + "wm_consume_service[" + j + "].";
                beauties.add(s(p, b + "BeauticianName"));
                beas.put(new JSONObject().put("BeauticianId", s(p, b + "BeauticianId"))
                        .put("BeauticianName", s(p, b + "BeauticianName")).put("Wages", s(p, b + "Wages")));
            }
            lines.put(new JSONObject().put("OrderProductId", l.getString("Id")).put("OrderNursingId", s(p, k + "OrderNursingId"))
                    .put("NursingId", src.getString("Id")).put("NO", src.getString("NO")).put("Name", s(p, k + "wm_nursing.Name"))
                    .put("HuLiIntervalDays", s(p, k + "HuLiIntervalDays")).put("Unit", l.getInt("Type") == 11 ? "元" : "次")
                    .put("Worth", num(amount)).put("Amount", s(p, k + "Amount")).put("Beauticians", beas));
        }
        if (lines.length() == 0) throw fail("请选择消耗项目");
        List<JSONObject> linked = new ArrayList<>();
        for (int i = 0; p.containsKey(("wm_consume_reservation[" + i + "].id")); i++) {
            JSONObject r = need(reservations, s(p, "wm_consume_reservation[" + i + "].Id"), "预约不存在");
            if (r.getInt("Status") == 30 || !r.getString("MemberId").equals(m.getString("Id"))) throw fail("预约不能消耗");
            linked.add(r);
        }
        for (Map.Entry<JSONObject, Double> t : take.entrySet()) {
            t.getKey().put("TimesConsumed", t.getKey().getDouble("TimesConsumed") + t.getValue());
        }
        JSONArray ids = new JSONArray();
        for (JSONObject r : linked) ids.put(r.put("Status", 13).getString("Id"));
        String cid = id();
        JSONObject saler = find(employees, s(p, "loginUserId"));
        consumes.add(new JSONObject().put("Id", cid).put("No", "XF" + LocalDate.now().format(DAY) + cid)
                .put("BrandId", brand.getString("Id")).put("StoreId", store.getString("Id")).put("MemberId", m.getString("Id"))
                .put("Date0", s(p, "Date0")).put("NextDate", s(p, "NextDate")).put("Remark", s(p, "Remark"))
                .put("Status", s(p, "Status")).put("Reservations", ids).put("Lines", lines)
                .put("Beauties", String.join(",", beauties))
                .put("Saler", saler == null ? s(p, "loginUserName") : saler.getString("Name")).put("Signed", false));
        return ok().put("ConsumeId", cid);
    }

    // ---- recharge and orders ----

    public JSONObject rechargeBaseData(Map<String, String> p) throws Exception {
        JSONObject m = need(members, s(p, "memberId"), "会员不存在");
        return saleData(p, m, false);
    }

    public JSONObject recharge(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        JSONObject m = need(members, s(p, "AccountId"), "请选择会员");
        double amount = number(s(p, "Amount"), "请输入充值金额");
        double gift = s(p, "GiftAmount").isEmpty() ? 0 : number(s(p, "GiftAmount"), "赠送金额有误");
        if (amount <= 0 || gift < 0) throw fail("请输入充值金额");
        JSONArray pays = payments(p, "ListOrderPaymentItem", false);
        if (Math.abs(paid(pays) - amount) > 0.005) throw fail("支付金额与充值金额不一致");
        m.put("Balance", m.getDouble("Balance") + amount + gift);
        JSONObject rec = new JSONObject().put("Id", id()).put("BrandId", brand.getString("Id"))
                .put("StoreId", store.getString("Id")).put("MemberId", m.getString("Id")).put("Amount", amount)
                .put("GiftAmount", gift).put("PayTime", s(p, "PayTime")).put("Payments", pays)
                .put("Commissions", commissions(p, "ListOrderCommitionBO")).put("BalanceAfter", m.getDouble("Balance"))
                .put("LoginUserId", s(p, "loginUserId")).put("LoginUserName", s(p, "loginUserName"));
        recharges.add(rec);
        return ok().put("Balance", m.getDouble("Balance"));
    }

    public JSONObject searchProduct(Map<String, String> p) throws Exception {
        String type = s(p, "Type"), name = s(p, "Name");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject pr : products) {
            if (!pr.getString("Type").equals(type) || !(pr.getString("Name").contains(name) || pr.getString("NO").contains(name))) {
                continue;
            }
            JSONArray items = new JSONArray();
            for (JSONObject it : list(pr.optJSONArray("Items"))) {
                items.put(new JSONObject().put("SourceId", it.optString("SourceId")).put("ConsumeRate", it.getString("ConsumeRate"))
                        .put("SourceType", it.getString("SourceType")));
            }
            rows.add(new JSONObject().put("Id", pr.getString("Id")).put("NO", pr.getString("NO")).put("Name", pr.getString("Name"))
                    .put("ActivityPrice", money(pr.getDouble("ActivityPrice")))
                    .put("OriginalPrice", money(pr.getDouble("OriginalPrice"))).put("Price", money(pr.getDouble("Price")))
                    .put("Type", type).put("TimesOfPaied", String.valueOf(pr.getInt("TimesOfPaied")))
                    .put("TimesOfGift", String.valueOf(pr.getInt("TimesOfGift"))).put("ConsumeRate", pr.getString("ConsumeRate"))
                    .put("ListNursing", items));
        }
        return ok().put("List", page(rows, p));
    }

    /**
     * DeductionRate in the unit each release reads: the seed's yuan a point for the formal release,
     * points a yuan (its inverse) for the gray one.
     */
    public JSONObject orderBaseData(Map<String, String> p, boolean gray) throws Exception {
        JSONObject m = need(members, s(p, "memberId"), "会员不存在");
        List<JSONObject> free = new ArrayList<>();
        for (JSONObject c : list(m.getJSONArray("Coupons"))) if (!c.getBoolean("Used")) free.add(c);
        JSONArray coupons = new JSONArray().put(new JSONObject().put("Text", free.isEmpty() ? "暂无可用优惠券" : "请选择优惠券")
                .put("Value", ""));
        for (JSONObject c : free) {
            coupons.put(new JSONObject().put("Text", c.getString("Name") + "(" + money(c.getDouble("Money")) + ")")
                    .put("Value", c.getString("Id") + "," + money(c.getDouble("Money")) + "," + c.getString("PayType")));
        }
        return saleData(p, m, true).put("IsOpenDeduction", brand.getBoolean("OpenDeduction"))
                .put("DeductionRate", gray ? 1 / brand.getDouble("DeductionRate") : brand.getDouble("DeductionRate")).put("CurrentScoring", m.getDouble("Points"))
                .put("Discount1", level(m).getJSONArray("Discounts")).put("Coupons", coupons);
    }

    public JSONObject createOrder(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        JSONObject m = need(members, s(p, "MemberId"), "请选择会员");
        String type = s(p, "Type");
        if (!type.equals("21") && !type.equals("23")) throw fail("订单类型有误");
        List<Object[]> buy = new ArrayList<>();
        for (int i = 0; p.containsKey(("wm_order_product[" + i + "].productid")); i++) {
            String k = "wm_order_product[" + i + "].";
            JSONObject pr = need(products, s(p, k + "ProductId"), "产品不存在");
            double total = number(s(p, k + "Times"), "产品数量有误");
            if (total <= 0) throw fail("产品数量有误");
            Map<String, String> rates = new HashMap<>();
            for (int j = 0; p.containsKey((k + "wm_order_nursing[" + j + "].productid")); j++) {
                rates.put(s(p, k + "wm_order_nursing[" + j + "].ProductId"), s(p, k + "wm_order_nursing[" + j + "].ConsumeRate"));
            }
            buy.add(new Object[]{pr, total, number(s(p, k + "FeeTotal"), "产品金额有误"), rates});
        }
        if (buy.isEmpty()) throw fail("请添加产品");
        double payable = number(s(p, "PayableAmount"), "应付金额有误");
        JSONArray pays = payments(p, "wm_order_payment_item", true);
        if (Math.abs(paid(pays) - Math.max(0, payable)) > 0.005) throw fail("支付方式的总金额大于或小于应付金额");
        double fromBalance = 0;
        for (JSONObject x : list(pays)) if (find(brand.getJSONArray("PayModes"), "Value", x.getString("PayMode")).optBoolean("Balance")) fromBalance += x.getDouble("Amount");
        if (fromBalance > m.getDouble("Balance") + 0.005) throw fail("储值余额不足");
        double scoring = s(p, "Scoring").isEmpty() ? 0 : number(s(p, "Scoring"), "积分有误");
        if (scoring < 0 || scoring > m.getDouble("Points") || scoring > 0 && !brand.getBoolean("OpenDeduction")) throw fail("积分不足");
        JSONObject coupon = null;
        if (!s(p, "wm_member_coupon[0].Id").isEmpty()) {
            coupon = find(m.getJSONArray("Coupons"), "Id", s(p, "wm_member_coupon[0].Id"));
            if (coupon == null || coupon.getBoolean("Used")) throw fail("优惠券不可用");
        }
        JSONArray comm = commissions(p, "wm_order_commition");
        JSONObject order = newOrder(m.getString("Id"), store.getString("Id"), type, s(p, "OrderTime"));
        for (Object[] b : buy) addLine(order, (JSONObject) b[0], (Double) b[1], (Double) b[2], (Map<String, String>) b[3]);
        order.put("MemberName", s(p, "MermberName")).put("LimitDate", s(p, "LimitDate")).put("Remark", s(p, "Remark"))
                .put("PayableAmount", payable).put("Paid", paid(pays)).put("Scoring", scoring)
                .put("CouponId", coupon == null ? "" : coupon.getString("Id")).put("Payments", pays).put("Commissions", comm)
                .put("LoginUserId", s(p, "loginUserId")).put("LoginUserName", s(p, "loginUserName"));
        orders.add(order);
        if (coupon != null) coupon.put("Used", true).put("OrderId", order.getString("Id"));
        m.put("Points", m.getDouble("Points") - scoring).put("Balance", m.getDouble("Balance") - fromBalance).put("MemberType", "2");
        return ok().put("OrderId", order.getString("Id"));
    }

    /** Pay types, staff and pre-filled commission for the recharge and bill screens. */
    private JSONObject saleData(Map<String, String> p, JSONObject m, boolean balance) throws Exception {
        JSONArray pays = new JSONArray();
        for (JSONObject x : list(brand.getJSONArray("PayModes"))) {
            if (!x.optBoolean("Balance")) {
                pays.put(new JSONObject().put("Value", x.getString("Value")).put("Text", x.getString("Text")));
            } else if (balance) {
                pays.put(new JSONObject().put("Value", x.getString("Value"))
                        .put("Text", x.getString("Text") + "(" + money(m.getDouble("Balance")) + ")"));
            }
        }
        JSONObject store = find(stores, s(p, "storeId"));
        JSONArray emps = new JSONArray();
        for (JSONObject e : store == null ? employees : staff(store, null)) {
            emps.put(new JSONObject().put("Value", e.getString("Id")).put("Text", e.getString("Name")));
        }
        JSONObject r = reservationOf(p, "reservationId");
        JSONObject seller = find(employees, r != null ? r.getString("EmployeeId") : m.optString("FirstAdviser"));
        JSONArray comm = new JSONArray();
        if (seller != null) {
            comm.put(new JSONObject().put("EmployeeId", seller.getString("Id")).put("DividerName", seller.getString("Name"))
                    .put("Rate", "100"));
        }
        return ok().put("PayTypes", pays).put("EmpList", emps).put("CommitionList", comm);
    }

    // ---- collection ----

    public String pageUrl(Map<String, String> p, String base) throws Exception {
        JSONObject store = store(p);
        double money = number(s(p, "money"), "金额有误");
        if (money < 0) throw fail("金额有误");
        return base + "/pay?brandId=" + brand.getString("Id") + "&storeId=" + store.getString("Id") + "&money=" + money(money);
    }

    public JSONObject microPay(Map<String, String> p) throws Exception {
        JSONObject store = store(p);
        double money = number(s(p, "money"), "金额有误");
        if (money <= 0) throw fail("金额有误");
        if (s(p, "payCode").isEmpty()) throw fail("付款码为空");
        String id = id();
        payments.add(new JSONObject().put("Id", id).put("BrandId", brand.getString("Id")).put("StoreId", store.getString("Id"))
                .put("Money", money).put("PayCode", s(p, "payCode")).put("Time", LocalDateTime.now().format(MINUTE)));
        return ok().put("PaymentId", id);
    }

    // ---- product showcase ----

    public JSONObject leftMenu(Map<String, String> p) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject t : list(brand.getJSONArray("ProductTypes"))) {
            a.put(new JSONObject().put("Value", t.getString("Id")).put("Text", t.getString("Name")));
        }
        return ok().put("LeftMenu", a);
    }

    public JSONObject productList(Map<String, String> p) throws Exception {
        if (find(brand.getJSONArray("ProductTypes"), "Id", s(p, "TypeId")) == null) throw fail("分类不存在");
        JSONArray a = new JSONArray();
        for (JSONObject pr : products) {
            if (pr.getString("TypeId").equals(s(p, "TypeId")) && pr.has("Pictures")) {
                a.put(new JSONObject().put("Title", pr.getString("Name")).put("wm_product_padinfo_item", pictures(pr)));
            }
        }
        return ok().put("ProductList", a);
    }

    public JSONObject productDetail(Map<String, String> p) throws Exception {
        for (JSONObject pr : products) {
            if (find(pr.optJSONArray("Pictures"), "Id", s(p, "PadinfoId")) != null) {
                return ok().put("ProductDetail", new JSONObject().put("Title", pr.getString("Name"))
                        .put("ProductId", pr.getString("Id")).put("wm_product_padinfo_item", pictures(pr)));
            }
        }
        throw fail("产品不存在");
    }

    private JSONArray pictures(JSONObject pr) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject pic : list(pr.getJSONArray("Pictures"))) {
            a.put(new JSONObject().put("PadinfoId", pic.getString("Id")).put("ImagePath", pic.getString("Path"))
                    .put("Description", pic.getString("Description")));
        }
        return a;
    }

    // ---- signatures ----

    public JSONObject signList(Map<String, String> p, String base) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = consumes.size() - 1; i >= 0; i--) {
            JSONObject c = consumes.get(i);
            if (c.getBoolean("Signed") || integer(s(p, "storeId")) > 0 && !c.getString("StoreId").equals(s(p, "storeId"))) continue;
            JSONObject m = find(members, c.getString("MemberId"));
            a.put(new JSONObject().put("ConsumeId", c.getString("Id")).put("NO", c.getString("No")).put("Time", c.getString("Date0"))
                    .put("MemFaceImage", face(m, base)).put("MemberName", m.getString("Name"))
                    .put("MemberLevel", level(m).getString("Name")).put("MemberNO", m.getString("No"))
                    .put("MemberTel", m.getString("Phone")).put("Beauties", c.getString("Beauties")).put("Saler", c.getString("Saler")));
        }
        return ok().put("ListSignature", a);
    }

    public JSONObject signDetail(Map<String, String> p, String base) throws Exception {
        JSONObject c = need(consumes, s(p, "consumeId"), "消耗单不存在");
        JSONObject m = find(members, c.getString("MemberId"));
        JSONArray a = new JSONArray();
        for (JSONObject l : list(c.getJSONArray("Lines"))) {
            List<String> names = new ArrayList<>();
            for (JSONObject b : list(l.getJSONArray("Beauticians"))) names.add(b.getString("BeauticianName"));
            a.put(new JSONObject().put("NO", l.getString("NO")).put("Name", l.getString("Name")).put("Unit", l.getString("Unit"))
                    .put("Worth", l.getString("Worth")).put("BeauticianName", String.join(",", names)));
        }
        JSONObject info = new JSONObject().put("NO", c.getString("No")).put("Time", c.getString("Date0"))
                .put("MemberName", m.getString("Name")).put("MemberLevel", level(m).getString("Name"))
                .put("CustomerNO", m.getString("No")).put("Beauties", c.getString("Beauties")).put("Saler", c.getString("Saler"))
                .put("MemberTel", m.getString("Phone")).put("MemFaceImage", face(m, base));
        return ok().put("Nursings", a).put("Info", info);
    }

    public JSONObject postSignature(Map<String, String> p) throws Exception {
        JSONObject c = need(consumes, s(p, "consumeId"), "消耗单不存在");
        if (c.getBoolean("Signed")) throw fail("该消耗单已签名");
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(s(p, "img"));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) throw fail("签名图片无效");
        signatures.put(c.getString("Id"), img);
        c.put("Signed", true).put("SignedAt", LocalDateTime.now().format(MINUTE));
        return ok();
    }

    // ---- helpers ----

    private JSONObject newOrder(String memberId, String storeId, String type, String time) throws Exception {
        String id = id();
        return new JSONObject().put("Id", id).put("No", "DD" + LocalDate.now().format(DAY) + id)
                .put("BrandId", brand.getString("Id")).put("StoreId", storeId).put("MemberId", memberId).put("Type", type)
                .put("OrderTime", time).put("PayableAmount", 0).put("Paid", 0).put("Lines", new JSONArray());
    }

    /** An order line; packages and cards copy their services as sub-lines, cards with the rates the bill sent. */
    private JSONObject addLine(JSONObject order, JSONObject pr, double times, double fee, Map<String, String> rates)
            throws Exception {
        JSONArray subs = new JSONArray();
        for (JSONObject it : list(pr.optJSONArray("Items"))) {
            String rate = rates.get(it.optString("SourceId"));
            subs.put(new JSONObject().put("Id", id()).put("ProductNursingId", it.getString("Id"))
                    .put("SourceId", it.optString("SourceId")).put("SourceType", it.getInt("SourceType"))
                    .put("Name", it.opt("Name")).put("Choices", it.opt("Choices"))
                    .put("ConsumeRate", rate == null || rate.isEmpty() ? it.getString("ConsumeRate") : rate));
        }
        JSONObject l = new JSONObject().put("Id", id()).put("OrderId", order.getString("Id")).put("ProductId", pr.getString("Id"))
                .put("Type", pr.getInt("Type")).put("Times", times).put("TimesConsumed", 0.0).put("FeeTotal", fee)
                .put("Subs", subs);
        order.getJSONArray("Lines").put(l);
        return l;
    }

    /** The member's package line with an optional service (套餐可选) that offers this service: its rows name no order line. */
    private JSONObject optionalLine(JSONObject m, String serviceId) throws Exception {
        for (JSONObject o : orders) {
            if (!o.getString("MemberId").equals(m.getString("Id"))) continue;
            for (JSONObject l : list(o.getJSONArray("Lines"))) {
                for (JSONObject sub : list(l.getJSONArray("Subs"))) {
                    if (find(sub.optJSONArray("Choices"), "SourceId", serviceId) != null) return l;
                }
            }
        }
        throw fail("消耗项目不存在");
    }

    /** The member's order and line with this order-line id. */
    private JSONObject[] line(JSONObject m, String lineId) throws Exception {
        for (JSONObject o : orders) {
            if (!o.getString("MemberId").equals(m.getString("Id"))) continue;
            JSONObject l = find(o.getJSONArray("Lines"), "Id", lineId);
            if (l != null) return new JSONObject[]{o, l};
        }
        throw fail("消耗项目不存在");
    }

    private JSONObject productInfo(JSONObject pr) throws Exception {
        return new JSONObject().put("Id", pr.getString("Id")).put("NO", pr.getString("NO")).put("Name", pr.getString("Name"))
                .put("Type", pr.getString("Type")).put("Wages", pr.getString("Wages"))
                .put("HuLiIntervalDays", pr.getString("HuLiIntervalDays"));
    }

    private JSONArray payments(Map<String, String> p, String key, boolean balance) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; p.containsKey((key + "[" + i + "].paymode").toLowerCase(Locale.ROOT)); i++) {
            JSONObject mode = find(brand.getJSONArray("PayModes"), "Value", s(p, key + "[" + i + "].PayMode"));
            if (mode == null || mode.optBoolean("Balance") && !balance) throw fail("支付方式不存在");
            double amount = number(s(p, key + "[" + i + "].Amount"), "支付金额有误");
            if (amount < 0) throw fail("支付金额有误");
            a.put(new JSONObject().put("PayMode", mode.getString("Value")).put("Amount", amount));
        }
        return a;
    }

    private static double paid(JSONArray pays) throws Exception {
        double sum = 0;
        for (JSONObject x : list(pays)) sum += x.getDouble("Amount");
        return sum;
    }

    private JSONArray commissions(Map<String, String> p, String key) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; p.containsKey((key + "[" + i + "].employeeid").toLowerCase(Locale.ROOT)); i++) {
            JSONObject e = need(employees, s(p, key + "[" + i + "].EmployeeId"), "员工不存在");
            a.put(new JSONObject().put("EmployeeId", e.getString("Id")).put("Rate", number(s(p, key + "[" + i + "].Rate"), "提成比率有误")));
        }
        return a;
    }

    private JSONObject reservationOf(Map<String, String> p, String key) {
        String id = s(p, key);
        return id.isEmpty() || id.equals("0") || id.equals("null") ? null : need(reservations, id, "预约不存在");
    }

    private JSONObject store(Map<String, String> p) {
        JSONObject st = find(stores, s(p, "storeId"));
        if (st == null) throw fail("请选择门店");
        return st;
    }

    private JSONObject beautician(JSONObject store, String id) throws Exception {
        JSONObject e = find(employees, id);
        if (e == null || !e.getString("Role").equals("B") || !e.getString("StoreId").equals(store.getString("Id"))) {
            throw fail("请选择美容师");
        }
        return e;
    }

    /** The store's staff of a role (B beautician, A adviser, E other), or all of them for null. */
    private List<JSONObject> staff(JSONObject store, String role) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : employees) {
            if (e.getString("StoreId").equals(store.getString("Id")) && (role == null || e.getString("Role").equals(role))) l.add(e);
        }
        return l;
    }

    /** Rest holds ISO days of the week (1 Monday .. 7 Sunday). */
    private static boolean works(JSONObject e, LocalDate d) throws Exception {
        JSONArray rest = e.getJSONArray("Rest");
        for (int i = 0; i < rest.length(); i++) if (rest.getInt(i) == d.getDayOfWeek().getValue()) return false;
        return true;
    }

    private JSONObject sourceType(String value) {
        JSONObject t = find(brand.optJSONArray("SourceTypes"), "Value", value);
        if (t == null) throw fail("请选择来源");
        return t;
    }

    private JSONObject level(JSONObject m) throws Exception {
        return find(brand.getJSONArray("Levels"), "Id", m.getString("LevelId"));
    }

    private static String face(JSONObject m, String base) throws Exception {
        return m.getString("FaceImage").isEmpty() ? "" : base + "/files/" + m.getString("FaceImage");
    }

    private JSONObject product(String id) {
        return need(products, id, "产品不存在");
    }

    private static String statusName(int st) {
        return st == 1 ? "待确认" : st == 3 ? "已确认" : st == 9 ? "已到店" : st == 13 ? "已完成" : "已取消";
    }

    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        int size = integer(s(p, "PagerVO.PageSize"));
        size = size > 0 ? size : 7;
        int from = (Math.max(1, integer(s(p, "PagerVO.CurrentIndex"))) - 1) * size;
        return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private String id() {
        return String.valueOf(++seq);
    }

    static JSONObject ok() {
        try {
            return new JSONObject().put("IsSuccess", true).put("Msg", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static IllegalStateException fail(String msg) {
        return new IllegalStateException(msg);
    }

    /** A parameter by case-insensitive name, trimmed, "" when absent. */
    static String s(Map<String, String> p, String key) {
        String v = p.get(key.toLowerCase(Locale.ROOT));
        return v == null ? "" : v.trim();
    }

    private static boolean bool(Map<String, String> p, String key) {
        return s(p, key).equalsIgnoreCase("true");
    }

    private static int integer(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double number(String v, String msg) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw fail(msg);
        }
    }

    /** ConsumeRate is given in tenths ("9" = 90 %). */
    private static double rate(String v) {
        double r = number(v, "折扣有误") / 10;
        return r > 0 && r <= 1 ? r : 1;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /** A count as text without a needless ".0". */
    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
    }

    /** Accepts padded or unpadded yyyy-M-d, optionally followed by a time. */
    private static LocalDate date(String v) {
        try {
            String[] f = v.split("[ T]")[0].split("-");
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        } catch (RuntimeException e) {
            throw fail("日期格式错误");
        }
    }

    private static LocalTime time(String v) {
        try {
            String[] f = v.split(":");
            return LocalTime.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        } catch (RuntimeException e) {
            throw fail("时间格式错误");
        }
    }

    static String md5(String v) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static JSONObject find(List<JSONObject> l, String id) {
        for (JSONObject x : l) if (x.optString("Id").equals(id)) return x;
        return null;
    }

    private static JSONObject find(JSONArray a, String key, String v) {
        for (JSONObject x : list(a)) if (x.optString(key).equals(v)) return x;
        return null;
    }

    private static JSONObject need(List<JSONObject> l, String id, String msg) {
        JSONObject x = find(l, id);
        if (x == null) throw fail(msg);
        return x;
    }
}
