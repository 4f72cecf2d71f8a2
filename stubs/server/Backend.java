// Stand-in for the app's backend server (which cannot be had): its state and endpoints. Everything
// lives in memory as Gson JsonObjects: SMS codes, tokens, patients (created on first SMS login),
// doctors, bindings, health records, photos, interpretation logs with their PDF files, services,
// messages and the app version. What no app call creates comes from the seed file. Replies use the
// envelope {"resultCode":"200","resultMsg":...,"resultData":...} that the app's beans read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.StandInServer.Raw;
import server.StandInServer.Req;
import server.StandInServer.Upload;

class Backend {
    private static final String[] USER_FIELDS = {"rh", "abo", "nickname", "sex", "birthday", "height", "weight", "tel", "city", "age", "name", "attr1", "attr2", "address"};
    private static final String[] DOCTOR_FIELDS = {"agentId", "headIon", "name", "sex", "phone", "competent", "hospitalDepartments", "goodAtDisease"};
    private static final String[] VISIT_FIELDS = {"visitingTime", "visitingInstitution", "department", "diagnosticResult", "illnessDescription"};
    private static final String[] MED_FIELDS = {"drugName", "drugNumber", "drugDose", "treatment", "treatmentTotal", "medicineTime"};
    private static final String[] EXAM_FIELDS = {"sp", "dp", "fbg", "tc", "hdl", "tg", "ua", "examinationTime", "examinationDept"};
    private static final String[] HABIT_FIELDS = {"drink", "threeMeals", "defecation", "smoke", "taste", "meatVegetable"};

    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000;

    private final List<JsonObject> doctors = new ArrayList<>(), hospitals = new ArrayList<>(), patients = new ArrayList<>(),
            bindings = new ArrayList<>(), logs = new ArrayList<>(), messages = new ArrayList<>(), familyDiseases = new ArrayList<>(),
            visits = new ArrayList<>(), meds = new ArrayList<>(), pics = new ArrayList<>(), exams = new ArrayList<>(),
            contacts = new ArrayList<>(), uploads = new ArrayList<>();
    private final Map<String, JsonObject> records = new HashMap<>(), habits = new HashMap<>(); // by userId
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(); // token -> userId
    private final Map<String, String> smsPending = new HashMap<>(), smsLast = new HashMap<>(); // phone -> code
    private final Map<String, byte[]> files = new HashMap<>(), reportFiles = new HashMap<>();
    private JsonObject version;

    Backend(String seedPath) throws IOException {
        Path seedFile = Paths.get(seedPath).toAbsolutePath();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveToday(seed);
        Path dir = seedFile.getParent();
        for (Map.Entry<String, JsonElement> e : obj(seed, "files").entrySet()) {
            files.put(e.getKey(), Files.readAllBytes(dir.resolve(e.getValue().getAsString())));
        }
        for (Map.Entry<String, JsonElement> e : obj(seed, "reportFiles").entrySet()) {
            reportFiles.put(e.getKey(), Files.readAllBytes(dir.resolve(e.getValue().getAsString())));
        }
        for (JsonObject h : list(seed, "hospitals")) hospitals.add(h);
        for (JsonObject d : list(seed, "doctors")) doctors.add(d);
        for (JsonObject p : list(seed, "patients")) {
            JsonObject u = p.deepCopy();
            for (String k : new String[]{"medicalRecord", "exams", "lifeHabit", "contacts"}) u.remove(k);
            u.add("id", u.get("userId"));
            u.addProperty("mobile", s(u, "phone"));
            u.addProperty("username", s(u, "phone"));
            patients.add(u);
            String uid = s(u, "userId");
            if (p.has("medicalRecord")) {
                JsonObject m = p.getAsJsonObject("medicalRecord");
                JsonObject rec = record(uid);
                rec.add("anaphylaxis", m.get("anaphylaxis"));
                for (JsonObject fd : list(m, "familyDiseases")) addFamilyDisease(rec, fd);
                for (JsonObject v : list(m, "visits")) saveVisit(rec, v, null);
            }
            for (JsonObject e : list(p, "exams")) saveExam(uid, e, null);
            if (p.has("lifeHabit")) saveHabit(uid, p.getAsJsonObject("lifeHabit"));
            for (JsonObject c : list(p, "contacts")) saveContact(uid, c, null);
        }
        for (JsonObject b : list(seed, "bindings")) bindings.add(b);
        for (JsonObject l : list(seed, "logs")) {
            if (l.has("hoursLeft")) {
                l.addProperty("deadline", System.currentTimeMillis() + (long) (l.get("hoursLeft").getAsDouble() * 3600_000L));
            }
            logs.add(l);
        }
        for (JsonObject m : list(seed, "messages")) messages.add(m);
        version = seed.has("version") ? seed.getAsJsonObject("version") : null;
        if (version != null && s(version, "url") != null && files.containsKey(fileName(s(version, "url")))) {
            version.addProperty("fileMd5", md5(files.get(fileName(s(version, "url")))));
        }
    }

    synchronized String lastSmsCode(String phone) {
        return smsLast.get(phone);
    }

    synchronized List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    Object handle(Req r) {
        String path = r.path;
        if (path.startsWith("/files/")) {
            byte[] data = files.get(path.substring("/files/".length()));
            return data == null ? notFound() : new Raw(200, contentType(path), data);
        }
        switch (path) {
            // ---- auth, SMS, tokens
            case "/token": {
                String uid = refreshTokens.remove(r.p("refreshToken") == null ? "" : r.p("refreshToken"));
                if (uid == null || patient(uid) == null) return fail("401", "refresh token invalid");
                return ok(issueTokens(uid));
            }
            case "/sendSMS":
                return sendSms(r.p("phoneNumber"));
            case "/doctor/getSMSCode":
                return sendSms(r.p("mobile"));
            case "/login": {
                String phone = r.p("phoneNumber");
                if (!checkCode(phone, r.p("code"))) return fail("400", "验证码错误");
                JsonObject u = find(patients, "phone", phone);
                if (u == null) {
                    u = new JsonObject();
                    long id = id();
                    u.addProperty("userId", id);
                    u.addProperty("id", id);
                    u.addProperty("phone", phone);
                    u.addProperty("mobile", phone);
                    u.addProperty("username", phone);
                    u.addProperty("createDate", now());
                    patients.add(u);
                }
                JsonObject data = issueTokens(s(u, "userId"));
                data.addProperty("access_id", s(u, "userId"));
                data.addProperty("token_type", "bearer");
                JsonObject info = pick(u, "userId", "sex", "birthday", "height", "nickname", "icon");
                Integer w = toInt(s(u, "weight"));
                if (w != null) info.addProperty("weight", w);
                data.add("userInfo", info);
                return ok(data);
            }
            case "/registerEmail": {
                String email = r.p("body") == null ? null : s(obj(r.params, "body"), "email");
                if (email == null || find(patients, "email", email) != null) return fail("400", "邮箱已注册");
                JsonObject u = new JsonObject();
                long id = id();
                u.addProperty("userId", id);
                u.addProperty("id", id);
                u.addProperty("email", email);
                u.addProperty("password", s(obj(r.params, "body"), "password"));
                u.addProperty("createDate", now());
                patients.add(u);
                return ok(null);
            }
            case "/service-marine/center/cancel": {
                JsonObject u = patient(accessTokens.get(r.session()));
                if (u == null) return fail("401", "未登录");
                if (!checkCode(s(u, "phone"), r.p("code"))) return fail("400", "验证码错误");
                String uid = s(u, "userId");
                patients.remove(u);
                accessTokens.values().removeIf(uid::equals);
                refreshTokens.values().removeIf(uid::equals);
                bindings.removeIf(b -> uid.equals(s(b, "userUid")));
                return ok(null);
            }
            case "/doctor/login": {
                String name = r.p("userName");
                JsonObject d = name == null ? null : first(doctors, x -> name.equals(s(x, "userName")) || name.equals(s(x, "phone")));
                if (d == null) return fail("400", "账号不存在");
                if (!String.valueOf(s(d, "password")).equals(r.p("password"))) return fail("400", "密码错误");
                return ok(d);
            }
            case "/doctor/verificationPhone": {
                JsonObject d = find(doctors, "uid", r.p("userId"));
                if (d == null || !String.valueOf(r.p("mobile")).equals(s(d, "phone"))) return fail("400", "手机号不匹配");
                return checkCode(r.p("mobile"), r.p("code")) ? ok(null) : fail("400", "验证码错误");
            }
            case "/doctor/cancellation": {
                JsonObject d = find(doctors, "uid", r.p("userId"));
                if (d == null || !String.valueOf(r.p("mobile")).equals(s(d, "phone"))) return fail("400", "手机号不匹配");
                if (!checkCode(r.p("mobile"), r.p("code"))) return fail("400", "验证码错误");
                doctors.remove(d);
                bindings.removeIf(b -> s(d, "uid").equals(s(b, "doctorUid")));
                return ok(null);
            }
            case "/doctor/modifyWord": {
                JsonObject d = find(doctors, "phone", r.p("mobile"));
                if (d == null) return fail("400", "账号不存在");
                if (r.p("passWord") == null || !checkCode(r.p("mobile"), r.p("code"))) return fail("400", "验证码错误");
                d.addProperty("password", r.p("passWord"));
                d.addProperty("updateTime", now());
                return ok(null);
            }
            case "/doctor/changePhone": {
                JsonObject d = find(doctors, "uid", r.p("userId"));
                if (d == null) return fail("400", "账号不存在");
                JsonObject other = find(doctors, "phone", r.p("mobile"));
                if (other != null && other != d) return fail("400", "该手机号已被使用");
                if (!checkCode(r.p("mobile"), r.p("code"))) return fail("400", "验证码错误");
                d.addProperty("phone", r.p("mobile"));
                d.addProperty("updateTime", now());
                return ok(null);
            }
            // ---- profiles
            case "/users/center/update": {
                JsonObject u = patient(accessTokens.get(r.session()));
                if (u == null) return fail("401", "未登录");
                for (String k : USER_FIELDS) if (r.p(k) != null) u.addProperty(k, r.p(k));
                u.addProperty("updateTime", now());
                return ok(u);
            }
            case "/users/center/upload/head": {
                JsonObject u = patient(accessTokens.get(r.session()));
                if (u == null) return fail("401", "未登录");
                if (!r.files.containsKey("photo")) return fail("400", "缺少文件");
                u.addProperty("icon", store(r.files.get("photo")));
                u.addProperty("updateTime", now());
                JsonObject data = u.deepCopy();
                data.add("url", u.get("icon"));
                return ok(data);
            }
            case "/doctor/getBoundUserInfoByUserId": {
                JsonObject u = patient(r.p("userId"));
                if (u == null) return fail("404", "用户不存在");
                JsonObject map = new JsonObject();
                map.add("user", u);
                return ok(map);
            }
            case "/doctor/updateAgentUser": {
                JsonObject d = find(doctors, "uid", r.p("uid"));
                if (d == null) return fail("400", "账号不存在");
                for (String k : DOCTOR_FIELDS) if (r.p(k) != null) d.addProperty(k, localize(r.p(k)));
                JsonObject h = find(hospitals, "id", s(d, "agentId"));
                if (h != null) d.addProperty("agentName", s(h, "agentName"));
                d.addProperty("updateTime", now());
                return ok(d);
            }
            case "/doctor/getHospitalList":
                return ok(array(hospitals));
            // ---- images
            case "/file/uploadImage":
            case "/roles/file/uploadImage": {
                if (!r.files.containsKey("picFile")) return fail("400", "缺少文件");
                JsonObject data = new JsonObject();
                data.addProperty("url", store(r.files.get("picFile")));
                return ok(data);
            }
            case "/roles/physicalExamination/deletePhysicalExaminationReportPic":
            case "/roles/medicalRecord/deleteVisitingRecordMedicationPic":
            case "/roles/medicalRecord/deleteVisitingRecordPic":
                return pics.removeIf(p -> s(p, "id").equals(r.p("id"))) ? ok(null) : fail("404", "图片不存在");
            // ---- medical record (one per user) and family diseases
            case "/roles/medicalRecord/addMedicalRecord":
            case "/roles/medicalRecord/updateMedicalRecord": {
                String uid = actor(r);
                if (uid == null) return fail("401", "未登录");
                JsonObject rec = record(uid);
                rec.addProperty("anaphylaxis", r.p("anaphylaxis"));
                rec.addProperty("updateTime", now());
                return ok(idOnly(rec));
            }
            case "/roles/medicalRecord/getMedicalRecordByUserId":
            case "/doctor/getMedicalRecordByUserId": {
                String uid = path.startsWith("/doctor/") ? r.p("userId") : accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "用户不存在");
                JsonObject rec = record(uid).deepCopy();
                rec.add("familyDiseases", array(filter(familyDiseases, f -> s(f, "recordId").equals(s(rec, "id")))));
                rec.add("visitingRecords", visitViews(s(rec, "id")));
                return ok(rec);
            }
            case "/roles/familyDisease/addFamilyDisease": {
                JsonObject rec = r.p("recordId") != null ? find(new ArrayList<>(records.values()), "id", r.p("recordId"))
                        : actor(r) == null ? null : record(actor(r));
                if (rec == null) return fail("401", "未登录");
                return ok(idOnly(addFamilyDisease(rec, r.params)));
            }
            case "/roles/familyDisease/updateFamilyDisease": {
                JsonObject f = find(familyDiseases, "id", r.p("id"));
                if (f == null) return fail("404", "记录不存在");
                copy(r.params, f, "relationship", "diaease");
                f.addProperty("updateTime", now());
                return ok(idOnly(f));
            }
            // ---- visits and medications
            case "/roles/medicalRecord/getVisitingRecordBymedicalRecordId":
            case "/doctor/getVisitingRecordBymedicalRecordId": {
                JsonObject rec = first(new ArrayList<>(records.values()), x -> s(x, "id").equals(r.p("medicalRecordId")));
                if (rec == null) return fail("404", "病历不存在");
                return ok(visitViews(s(rec, "id")));
            }
            case "/roles/medicalRecord/getVisitingRecordMedicationByvisitingRecordId":
                return ok(medViews(r.p("visitingRecordId")));
            case "/roles/medicalRecord/addVisitingRecord": {
                JsonObject rec = r.p("recordId") != null ? find(new ArrayList<>(records.values()), "id", r.p("recordId"))
                        : actor(r) == null ? null : record(actor(r));
                if (rec == null) return fail("401", "未登录");
                return ok(idOnly(saveVisit(rec, r.params, null)));
            }
            case "/roles/medicalRecord/updateVisitingRecord": {
                JsonObject v = find(visits, "id", r.p("id"));
                if (v == null) return fail("404", "记录不存在");
                return ok(idOnly(saveVisit(null, r.params, v)));
            }
            // ---- physical exams
            case "/roles/physicalExamination/getPhysicalExaminationByUserId":
            case "/doctor/getPhysicalExaminationByUserId": {
                String uid = path.startsWith("/doctor/") ? r.p("userId") : accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "用户不存在");
                JsonArray a = new JsonArray();
                for (JsonObject e : filter(exams, e -> uid.equals(s(e, "userId")))) a.add(examView(e));
                return ok(a);
            }
            case "/roles/physicalExamination/addPhysicalExamination": {
                String uid = actor(r);
                if (uid == null) return fail("401", "未登录");
                return ok(idOnly(saveExam(uid, r.params, null)));
            }
            case "/roles/physicalExamination/updatePhysicalExamination": {
                JsonObject e = find(exams, "id", r.p("id"));
                if (e == null) return fail("404", "记录不存在");
                return ok(idOnly(saveExam(s(e, "userId"), r.params, e)));
            }
            // ---- life habits (one per user)
            case "/roles/lifeHabit/getLifeHabitInfoByUId":
            case "/doctor/getLifeHabitInfoByUId": {
                String uid = path.startsWith("/doctor/") ? r.p("userId") : accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "用户不存在");
                return ok(habits.get(uid));
            }
            case "/roles/lifeHabit/addLifehabit":
            case "/roles/lifeHabit/updateLifeHabit": {
                String uid = actor(r);
                if (uid == null) return fail("401", "未登录");
                return ok(idOnly(saveHabit(uid, r.params)));
            }
            // ---- emergency contacts and the first-aid card
            case "/roles/emergencyContact/addEmergencyContact": {
                String uid = actor(r);
                if (uid == null) return fail("401", "未登录");
                return ok(idOnly(saveContact(uid, r.params, null)));
            }
            case "/roles/emergencyContact/updateEmergencyContact": {
                JsonObject c = find(contacts, "id", r.p("id"));
                if (c == null) return fail("404", "记录不存在");
                return ok(idOnly(saveContact(s(c, "userId"), r.params, c)));
            }
            case "/roles/emergencyContact/getFirstAidCard": {
                String uid = accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "未登录");
                return ok(firstAidCard(uid));
            }
            // ---- device uploads
            case "/bmholter/data/upload":
            case "/bmholter/data/log":
            case "/bmholter/ga/upWifi": {
                String uid = accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "未登录");
                JsonObject up = r.params.deepCopy();
                up.remove("head");
                up.addProperty("userId", uid);
                up.addProperty("kind", path.substring(path.lastIndexOf('/') + 1));
                up.addProperty("time", now());
                Upload f = r.files.get("file");
                if (f != null) {
                    up.addProperty("fileName", f.fileName);
                    up.addProperty("url", store(f));
                } else if (!path.endsWith("upWifi")) {
                    return fail("400", "缺少文件");
                }
                uploads.add(up);
                return ok(null);
            }
            // ---- patient reports (the interpretation logs of the user)
            case "/bmholter/report/getReportDateByMonth":
            case "/bmholter/report/doctor/getReportDateByMonth": {
                String uid = path.contains("/doctor/") ? r.p("userId") : accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "未登录");
                String prefix = String.format("%s-%02d", r.p("year"), toInt(r.p("month")) == null ? 0 : toInt(r.p("month")));
                TreeSet<String> days = new TreeSet<>();
                for (JsonObject l : userLogs(uid)) if (day(l).startsWith(prefix)) days.add(day(l));
                JsonArray a = new JsonArray();
                days.forEach(a::add);
                return ok(a);
            }
            case "/bmholter/report/dynamicreportbydate":
            case "/bmholter/report/doctor/dynamicreportbydate": {
                String uid = path.contains("/doctor/") ? r.p("userId") : accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "未登录");
                String date = normDate(r.p("date"));
                JsonArray a = new JsonArray();
                for (JsonObject l : userLogs(uid)) if (day(l).equals(date)) a.add(reportItem(l));
                return ok(a);
            }
            case "/bmholter/report/dynamicreportlist": {
                String uid = accessTokens.get(r.session());
                if (patient(uid) == null) return fail("401", "未登录");
                List<JsonObject> items = userLogs(uid).stream().map(this::reportItem).collect(Collectors.toList());
                if (items.isEmpty()) return ok(null); // no reports at all: the app shows its empty state on a null resultData
                JsonObject page = page(items, r.p("currPage"), r.p("pageSize"), "datas");
                page.add("total", page.get("rows"));
                return ok(page);
            }
            case "/bmholter/data/ecg/bq/reportByFile": {
                String fid = r.p("fileId");
                if (fid != null && !reportFiles.containsKey(fid)) {
                    JsonObject l = find(logs, "id", fid); // a log id is accepted as well
                    if (l != null) fid = s(l, "sId");
                }
                byte[] pdf = fid == null ? null : reportFiles.get(fid);
                return pdf == null ? notFound() : new Raw(200, "application/pdf", pdf);
            }
            case "/verificationServiceLogs/getVerificationServiceLogsReportPageByUserId": {
                String uid = r.p("userId");
                String date = r.p("unscrambleTime") == null ? "" : r.p("unscrambleTime"); // a prefix of the stored "yyyy-MM-dd HH:mm:ss"
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject l : sortDesc(filter(logs, l -> s(l, "userId").equals(uid) && "4".equals(s(l, "status"))
                        && String.valueOf(s(l, "unscrambleDoctorTime")).startsWith(date)), "unscrambleDoctorTime")) {
                    JsonObject v = logView(l);
                    v.addProperty("isBuy", "1");
                    rows.add(v);
                }
                return ok(page(rows, r.p("page"), r.p("size"), "data"));
            }
            // ---- doctor: patients, interpretation logs, advice
            case "/doctor/getPatientList": {
                String name = r.p("name");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject b : filter(bindings, b -> s(b, "doctorUid").equals(r.p("uid")))) {
                    JsonObject row = bindingRow(b);
                    if (name == null || name.isEmpty() || String.valueOf(s(row, "userName")).contains(name)) rows.add(row);
                }
                return ok(page(rows, r.p("page"), r.p("size"), "data").get("data"));
            }
            case "/doctor/checkBindingUser": {
                JsonObject b = find(bindings, "id", r.p("id"));
                if (b == null) return fail("404", "绑定不存在");
                b.addProperty("seeStatus", "1");
                b.addProperty("updateTime", now());
                return ok(null);
            }
            case "/doctor/getVerificationServiceLogsPage": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject l : sortDesc(filter(logs, l -> s(l, "doctorUserId").equals(r.p("doctorId"))
                        && (r.p("status") == null || r.p("status").equals(s(l, "status")))
                        && (r.p("userId") == null || r.p("userId").equals(s(l, "userId")))), "createTime")) {
                    rows.add(logView(l));
                }
                return ok(page(rows, r.p("page"), r.p("size"), "data"));
            }
            case "/doctor/getVerificationServiceLogsInfoById": {
                JsonObject l = find(logs, "id", r.p("id"));
                if (l == null) l = find(logs, "sId", r.p("id"));
                return l == null ? fail("404", "记录不存在") : ok(logView(l));
            }
            case "/doctor/saveMedicalAdviceById": {
                JsonObject l = find(logs, "id", r.p("id"));
                if (l == null) return fail("404", "记录不存在");
                String now = now();
                l.addProperty("replyContent", r.p("medicalAdvice"));
                l.addProperty("status", "4");
                l.addProperty("doctorReplyTime", now);
                l.addProperty("unscrambleDoctorTime", now);
                l.addProperty("electrocardiogramUnscrambleTime", now);
                l.addProperty("updateTime", now);
                JsonObject d = find(doctors, "uid", s(l, "doctorUserId"));
                if (d != null) {
                    l.addProperty("unscrambleDoctorUserId", s(d, "uid"));
                    l.addProperty("unscrambleDoctorName", s(d, "name"));
                    l.addProperty("unscrambleDoctorPhone", s(d, "phone"));
                    l.addProperty("unscrambleDoctorUserName", s(d, "userName"));
                }
                return ok(null);
            }
            // ---- doctor: services (views over the doctor's logs, by day of verificationTime)
            case "/doctor/getDoctorServicePage": {
                Map<String, List<JsonObject>> byDay = new LinkedHashMap<>();
                for (JsonObject l : sortDesc(filter(logs, l -> s(l, "doctorUserId").equals(r.p("doctorId")) && s(l, "verificationTime") != null), "verificationTime")) {
                    byDay.computeIfAbsent(s(l, "verificationTime").substring(0, 10), k -> new ArrayList<>()).add(l);
                }
                List<JsonObject> rows = new ArrayList<>();
                for (Map.Entry<String, List<JsonObject>> e : byDay.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("day", e.getKey());
                    row.addProperty("times", String.valueOf(e.getValue().size()));
                    row.addProperty("title", e.getValue().stream().map(l -> s(l, "productName")).distinct().collect(Collectors.joining("、")));
                    rows.add(row);
                }
                return ok(page(rows, r.p("page"), r.p("size"), "data"));
            }
            case "/doctor/getDoctorServiceInfoListByDoctorId": {
                String day = normDate(r.p("verificationTime"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject l : sortDesc(filter(logs, l -> s(l, "doctorUserId").equals(r.p("doctorId"))
                        && String.valueOf(s(l, "verificationTime")).startsWith(day)), "verificationTime")) rows.add(logView(l));
                return ok(page(rows, r.p("page"), r.p("size"), "data").get("data"));
            }
            // ---- messages
            case "/message/notify/list": {
                // userId = the receiving doctor (seed "topicId"), topicId = the message type ("1" system, "2" patient).
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : sortDesc(filter(messages, m -> s(m, "topicId").equals(r.p("userId"))
                        && (r.p("topicId") == null || r.p("topicId").equals(s(m, "type")))), "createTime")) {
                    JsonObject v = m.deepCopy();
                    v.addProperty("recvUserId", s(m, "topicId"));
                    v.addProperty("topicId", s(m, "type"));
                    v.addProperty("recvGroupId", s(m, "type"));
                    if (!v.has("recvStatus")) v.addProperty("recvStatus", "0");
                    if (!v.has("updateTime")) v.add("updateTime", m.get("createTime"));
                    rows.add(v);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", String.valueOf(rows.size()));
                data.add("datas", page(rows, r.p("page"), r.p("size"), "datas").get("datas"));
                return ok(data);
            }
            case "/doctor/getAgentUserNews": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : sortDesc(filter(messages, m -> s(m, "topicId").equals(r.p("agentUserId"))
                        && (r.p("newsType") == null || r.p("newsType").equals(s(m, "type")))), "createTime")) {
                    JsonObject v = pick(m, "id", "createTime", "updateTime");
                    v.addProperty("agentUserId", s(m, "topicId"));
                    v.addProperty("newsType", s(m, "type"));
                    v.addProperty("describes", s(m, "messageContent"));
                    rows.add(v);
                }
                return ok(page(rows, r.p("page"), r.p("size"), "data").get("data"));
            }
            case "/app/version":
                return version == null ? fail("404", "无版本信息") : ok(version);
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- state operations

    private JsonObject sendSms(String phone) {
        if (phone == null || phone.isEmpty()) return fail("400", "手机号为空");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsPending.put(phone, code);
        smsLast.put(phone, code);
        System.out.println("[server] SMS to " + phone + ": code " + code);
        return ok(null);
    }

    /** A code is good once: it must be the last one sent to that phone. */
    private boolean checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsPending.get(phone))) return false;
        smsPending.remove(phone);
        return true;
    }

    private JsonObject issueTokens(String uid) {
        JsonObject t = new JsonObject();
        String access = token(), refresh = token();
        accessTokens.put(access, uid); // earlier access tokens stay valid
        refreshTokens.put(refresh, uid);
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        t.addProperty("expires_in", "7200");
        return t;
    }

    private String token() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** The session user; null without a session (doctor screens send none), so such a write is refused. */
    private String actor(Req r) {
        String session = r.session();
        return session == null ? null : accessTokens.get(session);
    }

    private JsonObject patient(String uid) {
        return uid == null ? null : find(patients, "userId", uid);
    }

    private JsonObject record(String uid) {
        return records.computeIfAbsent(uid, k -> {
            JsonObject rec = new JsonObject();
            rec.addProperty("id", id());
            rec.addProperty("userId", uid);
            rec.addProperty("createTime", now());
            rec.addProperty("updateTime", now());
            return rec;
        });
    }

    private JsonObject addFamilyDisease(JsonObject rec, JsonObject in) {
        JsonObject f = created();
        f.add("recordId", rec.get("id"));
        copy(in, f, "relationship", "diaease");
        familyDiseases.add(f);
        return f;
    }

    /** Add (v == null) or update a visit; the body's medication and photo lists replace the stored ones. */
    private JsonObject saveVisit(JsonObject rec, JsonObject in, JsonObject v) {
        if (v == null) {
            v = created();
            v.add("recordId", rec.get("id"));
            visits.add(v);
        }
        copy(in, v, VISIT_FIELDS);
        v.addProperty("updateTime", now());
        setPics("visit", s(v, "id"), in.get("pics"));
        JsonElement ms = in.get("visitingRecordMedications");
        if (ms != null && ms.isJsonArray()) {
            Set<String> keep = new HashSet<>();
            for (JsonElement e : ms.getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                String vid = s(v, "id");
                JsonObject med = first(meds, x -> s(x, "id").equals(s(m, "id")) && vid.equals(s(x, "visitingId")));
                if (med == null) {
                    med = created();
                    med.add("visitingId", v.get("id"));
                    meds.add(med);
                }
                copy(m, med, MED_FIELDS);
                med.addProperty("updateTime", now());
                setPics("med", s(med, "id"), m.get("pics"));
                keep.add(s(med, "id"));
            }
            String vid = s(v, "id");
            for (JsonObject gone : filter(meds, x -> vid.equals(s(x, "visitingId")) && !keep.contains(s(x, "id")))) {
                meds.remove(gone);
                pics.removeIf(p -> "med".equals(s(p, "kind")) && s(gone, "id").equals(s(p, "owner")));
            }
        }
        return v;
    }

    private JsonObject saveExam(String uid, JsonObject in, JsonObject e) {
        if (e == null) {
            e = created();
            e.addProperty("userId", uid);
            exams.add(e);
        }
        copy(in, e, EXAM_FIELDS);
        e.addProperty("updateTime", now());
        setPics("exam", s(e, "id"), in.get("pics"));
        return e;
    }

    private JsonObject saveHabit(String uid, JsonObject in) {
        JsonObject h = habits.computeIfAbsent(uid, k -> {
            JsonObject n = created();
            n.addProperty("userId", uid);
            return n;
        });
        copy(in, h, HABIT_FIELDS);
        h.addProperty("updateTime", now());
        return h;
    }

    private JsonObject saveContact(String uid, JsonObject in, JsonObject c) {
        if (c == null) {
            c = created();
            c.addProperty("userId", uid);
            contacts.add(c);
        }
        copy(in, c, "contactName", "contactPhone");
        c.addProperty("updateTime", now());
        return c;
    }

    /** Photos listed in a saved record: known ids stay, new addresses are added, the rest go. */
    private void setPics(String kind, String owner, JsonElement list) {
        if (list == null || !list.isJsonArray()) return;
        Set<String> keep = new HashSet<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject old = first(pics, x -> kind.equals(s(x, "kind")) && owner.equals(s(x, "owner")) && s(x, "id").equals(s(p, "id")));
            if (old == null) {
                old = created();
                old.addProperty("kind", kind);
                old.addProperty("owner", owner);
                old.addProperty("picAddress", localize(s(p, "picAddress")));
                pics.add(old);
            }
            keep.add(s(old, "id"));
        }
        pics.removeIf(x -> kind.equals(s(x, "kind")) && owner.equals(s(x, "owner")) && !keep.contains(s(x, "id")));
    }

    private String store(Upload f) {
        String ext = f.fileName != null && f.fileName.lastIndexOf('.') > 0 ? f.fileName.substring(f.fileName.lastIndexOf('.')) : "";
        String name = "up" + id() + ext.replaceAll("[^A-Za-z0-9.]", "");
        files.put(name, f.data);
        return "/files/" + name;
    }

    /** An absolute URL of a file this server holds is stored as "/files/x", so it follows the host used. */
    private String localize(String url) {
        Matcher m = url == null ? null : Pattern.compile("^https?://[^/]+(/files/(.+))$").matcher(url);
        return m != null && m.matches() && files.containsKey(m.group(2)) ? m.group(1) : url;
    }

    // ---------------------------------------------------------------- views

    private JsonArray picViews(String kind, String owner) {
        JsonArray a = new JsonArray();
        for (JsonObject p : filter(pics, x -> kind.equals(s(x, "kind")) && owner.equals(s(x, "owner")))) a.add(pick(p, "id", "picAddress"));
        return a;
    }

    private JsonArray medViews(String visitId) {
        JsonArray a = new JsonArray();
        for (JsonObject m : filter(meds, x -> String.valueOf(s(x, "visitingId")).equals(visitId))) {
            JsonObject v = m.deepCopy();
            v.add("pics", picViews("med", s(m, "id")));
            a.add(v);
        }
        return a;
    }

    private JsonArray visitViews(String recordId) {
        JsonArray a = new JsonArray();
        for (JsonObject v : sortDesc(filter(visits, x -> s(x, "recordId").equals(recordId)), "visitingTime")) {
            JsonObject o = v.deepCopy();
            o.add("pics", picViews("visit", s(v, "id")));
            o.add("visitingRecordMedications", medViews(s(v, "id")));
            a.add(o);
        }
        return a;
    }

    private JsonObject examView(JsonObject e) {
        JsonObject o = e.deepCopy();
        o.add("pics", picViews("exam", s(e, "id")));
        return o;
    }

    /** JjkResultData: ids are ints there, and a medication's "pics" is a string, not a list. */
    private JsonObject firstAidCard(String uid) {
        JsonObject u = patient(uid), rec = record(uid);
        JsonObject card = pick(u, "id", "name", "phone", "icon", "abo", "rh");
        card.addProperty("userName", s(u, "nickname"));
        card.add("anaphylaxis", rec.get("anaphylaxis"));
        JsonArray vs = new JsonArray(), allMeds = new JsonArray();
        for (JsonObject v : filter(visits, x -> s(x, "recordId").equals(s(rec, "id")))) {
            JsonObject o = v.deepCopy();
            o.addProperty("isPharmacy", "0");
            JsonArray ps = new JsonArray();
            for (JsonObject p : filter(pics, x -> "visit".equals(s(x, "kind")) && s(v, "id").equals(s(x, "owner")))) {
                JsonObject po = pick(p, "id", "picAddress", "createTime", "updateTime");
                po.add("visitingId", v.get("id"));
                po.add("picMini", p.get("picAddress"));
                ps.add(po);
            }
            o.add("pics", ps);
            JsonArray ms = new JsonArray();
            for (JsonObject m : filter(meds, x -> s(v, "id").equals(s(x, "visitingId")))) {
                ms.add(m.deepCopy());
                allMeds.add(m.deepCopy());
            }
            o.add("visitingRecordMedications", ms);
            vs.add(o);
        }
        card.add("visitingRecords", vs);
        card.add("visitingRecordMedications", allMeds);
        card.add("familyDiseases", array(filter(familyDiseases, f -> s(f, "recordId").equals(s(rec, "id")))));
        card.add("emergencyContacts", array(filter(contacts, c -> uid.equals(s(c, "userId")))));
        return card;
    }

    private JsonObject bindingRow(JsonObject b) {
        JsonObject u = patient(s(b, "userUid")), d = find(doctors, "uid", s(b, "doctorUid"));
        JsonObject row = pick(b, "id", "userUid", "status", "createTime", "updateTime", "seeStatus");
        if (u != null) {
            row.addProperty("userName", s(u, "nickname") != null ? s(u, "nickname") : s(u, "phone"));
            row.add("userPhone", u.get("phone"));
            row.add("userHeadIcon", u.get("icon"));
        }
        row.addProperty("agentUserUid", s(b, "doctorUid"));
        if (d != null) row.add("agentUserName", d.get("name"));
        return row;
    }

    /** A log row as every doctor-side bean reads it, with patient/doctor names and the time left. */
    private JsonObject logView(JsonObject l) {
        JsonObject v = l.deepCopy();
        v.remove("deadline");
        v.remove("hoursLeft");
        long left = "3".equals(s(l, "status")) && l.has("deadline") ? Math.max(0, (l.get("deadline").getAsLong() - System.currentTimeMillis()) / 1000) : 0;
        v.addProperty("remainingTime", String.valueOf(left));
        JsonObject u = patient(s(l, "userId"));
        if (u != null) {
            v.addProperty("userName", s(u, "nickname") != null ? s(u, "nickname") : s(u, "phone"));
            v.add("headIcon", u.get("icon"));
        }
        JsonObject d = find(doctors, "uid", s(l, "doctorUserId"));
        if (d != null) {
            v.add("doctorName", d.get("name"));
            v.add("doctorPhone", d.get("phone"));
            v.add("doctorUserName", d.get("userName"));
            v.add("agentId", d.get("agentId"));
            v.add("agentName", d.get("agentName"));
        }
        return v;
    }

    /** Patient-side report item: s_id is the log id (ReportAct passes it on as a log id). */
    private JsonObject reportItem(JsonObject l) {
        JsonObject o = new JsonObject();
        o.add("type", l.get("status"));
        o.add("s_id", l.get("id"));
        o.add("ho_id", l.get("sId"));
        o.addProperty("p_updateTime", s(l, "updateTime") != null ? s(l, "updateTime") : s(l, "createTime"));
        JsonObject d = find(doctors, "uid", s(l, "doctorUserId"));
        if (d != null) o.add("p_updateUser", d.get("name"));
        o.add("ho_report", l.get("conclusion"));
        return o;
    }

    private List<JsonObject> userLogs(String uid) {
        return sortDesc(filter(logs, l -> uid.equals(s(l, "userId"))), "createTime");
    }

    private static String day(JsonObject l) {
        String t = s(l, "createTime");
        return t == null || t.length() < 10 ? "" : t.substring(0, 10);
    }

    /** Page 1-based; an absent size means all rows. The paging fields are strings, as the beans read them. */
    private static JsonObject page(List<JsonObject> rows, String page, String size, String key) {
        int p = Math.max(1, toInt(page) == null ? 1 : toInt(page));
        int n = toInt(size) == null || toInt(size) <= 0 ? Math.max(1, rows.size()) : toInt(size);
        int from = Math.min(rows.size(), (p - 1) * n), to = Math.min(rows.size(), from + n);
        JsonObject o = new JsonObject();
        o.addProperty("begin", String.valueOf(from));
        o.addProperty("end", String.valueOf(to));
        o.addProperty("currentPage", String.valueOf(p));
        o.addProperty("pageSize", String.valueOf(n));
        o.addProperty("rows", String.valueOf(rows.size()));
        o.addProperty("totalPage", String.valueOf((rows.size() + n - 1) / n));
        o.add(key, array(rows.subList(from, to)));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "200");
        o.addProperty("resultMsg", "success");
        o.add("resultData", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", msg);
        return o;
    }

    private static Raw notFound() {
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private long id() {
        return nextId++;
    }

    private JsonObject created() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id());
        o.addProperty("createTime", now());
        return o;
    }

    private static JsonObject idOnly(JsonObject o) {
        JsonObject r = new JsonObject();
        r.add("id", o.get("id"));
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "yyyyMMdd" or "yyyy-MM-dd..." -> "yyyy-MM-dd". */
    private static String normDate(String d) {
        if (d == null) return "";
        return d.matches("\\d{8}") ? d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) : d.length() >= 10 ? d.substring(0, 10) : d;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : (int) Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement e = from.get(k);
            if (e != null && !e.isJsonNull()) to.add(k, e.isJsonPrimitive() ? new JsonPrimitive(e.getAsString()) : e.deepCopy());
        }
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k).deepCopy());
        return o;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        return value == null ? null : first(list, o -> value.equals(s(o, key)));
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) if (p.test(o)) return o;
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    private static List<JsonObject> sortDesc(List<JsonObject> list, String key) {
        list.sort(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, key))).reversed());
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    /** Seed times "today ..." / "today-3 ..." become dates relative to the start of the server. */
    private static void resolveToday(JsonElement e) {
        Pattern p = Pattern.compile("^today([+-]\\d+)?(.*)$");
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    Matcher m = p.matcher(v.getAsString());
                    if (m.matches()) {
                        LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                        en.setValue(new JsonPrimitive(d + m.group(2)));
                    }
                } else {
                    resolveToday(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) resolveToday(v);
        }
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".pdf") ? "application/pdf"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
