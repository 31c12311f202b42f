// Stand-in for the school's server (the real one cannot be had here): a small working
// replacement that keeps the school's data in memory, seeded from school-data.json beside this
// folder, and answers the app's calls from it. It serves GET /ip.php (its own base address),
// the app's API under /mycampuz/api/v3/ and the staff photos under /mycampuz/.
// Start it alone with: mvn -q test-compile exec:java   (it listens on 127.0.0.1:8082)
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class SchoolServer {
    public static final int PORT = 8082;
    public static final String BASE = "http://127.0.0.1";
    static final Path HOME = Paths.get("stubs", "server");

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();

    private SchoolServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(HOME.resolve("school-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SchoolServer start() throws IOException {
        return new SchoolServer(PORT);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("School server stand-in listening on " + BASE + ":" + PORT);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.equals("/ip.php")) {
                reply(exchange, 200, "text/plain", BASE);
            } else if (path.startsWith("/mycampuz/api/v3/")) {
                String[] parts = path.substring("/mycampuz/api/v3/".length()).split("/", -1);
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), "UTF-8");
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement answer = api(exchange.getRequestMethod(), parts, body);
                if (answer == null) {
                    reply(exchange, 404, "text/plain", "Endpoint not found");
                } else {
                    reply(exchange, 200, "application/json; charset=utf-8", answer.toString());
                }
            } else if (path.startsWith("/Mycp_Restdemo/Service1.svc/")) {
                String[] parts = path.substring("/Mycp_Restdemo/Service1.svc/".length()).split("/");
                reply(exchange, 200, "application/json; charset=utf-8", assessmentSchedule(parts).toString());
            } else if (path.startsWith("/mycampuz/")) {
                String name = path.substring("/mycampuz/".length());
                byte[] file = uploads.get(name);
                Path onDisk = HOME.resolve("files").resolve(name).normalize();
                if (file == null && onDisk.startsWith(HOME.resolve("files")) && Files.isRegularFile(onDisk)) {
                    file = Files.readAllBytes(onDisk);
                }
                if (file == null) {
                    reply(exchange, 404, "text/plain", "File not found");
                } else {
                    send(exchange, 200, name.endsWith(".pdf") ? "application/pdf" : "image/png", file);
                }
            } else {
                reply(exchange, 404, "text/plain", "Not found");
            }
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
            reply(exchange, 400, "text/plain", "Bad request: " + e);
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", "Server error: " + e);
        }
    }

    private JsonElement api(String method, String[] p, String body) {
        switch (p[0]) {
            case "Checkforupdate": {
                int version = Integer.parseInt(p[1]);
                return result("CheckforupdateResult", version >= data.get("currentVersionCode").getAsInt() ? "NA" : "Update");
            }
            case "GetAcYear":
                return result("GetAcYearResult", data.get("academicYears"));
            case "Getcldb":
                return getcldb(p[1], p[2]);
            case "staffLogin":
                if (method.equals("POST")) {
                    JsonObject login = JsonParser.parseString(body).getAsJsonObject();
                    return staffLogin(school(str(login, "scode")), str(login, "username"), str(login, "password"));
                }
                return staffLogin(yearSchool(p[3]), p[1], p[2]);
            case "GetstafdLeavedata":
                return result("GetstafdLeavedataResult", leaves(p[4], p[1], p[3]));
            case "staffprofile":
                return result("staffprofileResult", profile(staff(yearSchool(p[2]), p[1])));
            case "Updatestfprofile": {
                JsonObject form = wrapped(body, "jsonstfprofile");
                JsonObject staff = staff(yearSchool(str(form, "DBPath")), str(form, "EmId"));
                String dob = dateOfBirth(str(form, "EmDOB")); // a missing date refuses the whole update
                for (String key : PROFILE) {
                    if (!key.equals("EmDOB")) {
                        staff.addProperty(key, str(form, key));
                    }
                }
                staff.addProperty("EmDOB", dob);
                return result("UpdatestfprofileResult", "Updated");
            }
            case "Updatestfphoto": {
                JsonObject form = wrapped(body, "jsonstfphoto");
                JsonObject staff = staff(yearSchool(str(form, "DBPath")), str(form, "EmId"));
                String name = "images/" + str(staff, "EmId") + "-" + (uploads.size() + 1) + ".png";
                uploads.put(name, Base64.getMimeDecoder().decode(str(form, "photo")));
                staff.addProperty("ImagePath", name);
                return result("UpdatestfphotoResult", "Updated");
            }
            case "Changepasstaf": {
                JsonObject form = JsonParser.parseString(body).getAsJsonObject();
                JsonObject staff = staff(school(str(form, "clcd")), str(form, "emid"));
                if (str(form, "password").isEmpty()) {
                    throw new IllegalArgumentException("No password");
                }
                staff.addProperty("password", str(form, "password"));
                return result("ChangepasstafResult", "Changed");
            }
            case "Staffmasters":
                return result("StaffmastersResult", staffmasters(yearSchool(p[8]), p[1], p[4], p[5], p[7]));
            case "getmascourse":
                return result("mascourse", school(p[1]).get("courses"));
            case "getattperiod":
                return result("prlst", school(p[1]).get("periods"));
            case "selmasclassbyrole":
                return result("sp_masclass", rename(classes(school(p[1]), p[3], p[4], p[5]), "ClId", "clid", "ClName", "clnm"));
            case "selmassectionbyrole":
                return result("sp_massection", rename(sections(school(p[1]), p[3], p[4], p[5]), "SecId", "scid", "SecName", "scnm"));
            case "selsubjectsbyrole":
                return result("sp_massubjects", rename(subjects(school(p[1]), p[3], p[4], p[5]), "SubId", "suid", "SubName", "sunm"));
            case "by_sp_clmattendance":
                return result("byclmattendance", attendanceRows(JsonParser.parseString(body).getAsJsonObject(), "session"));
            case "by_sp_clmattendanceperiod":
                return result("byclmattendanceper", attendanceRows(JsonParser.parseString(body).getAsJsonObject(), "period"));
            case "loop_attendance":
                saveAttendance(JsonParser.parseString(body).getAsJsonObject(), "session");
                return result("loop_attendanceResult", "Saved");
            case "loop_attendanceperiod":
                saveAttendance(JsonParser.parseString(body).getAsJsonObject(), "period");
                return result("loop_attendanceperiodResult", "Saved");
            case "GetAttendstatus":
                return result("GetAttendstatusResult", String.valueOf(periodwise(p, p[8]).size()));
            case "GetAttendancedata":
                return result("GetAttendancedataResult", periodwiseRows(p));
            case "Attendance_SMS":
                return result("Attendance_SMSResult", absenteeSms(p));
            case "Saveattendance_period":
                savePeriodwise(wrapped(body, "jsondataclose"));
                return result("Saveattendance_periodResult", "Saved");
            case "stafftimetable":
                return result("stafftimetableResult", timetable(yearSchool(p[4]), p[1], p[2], p[3]));
            case "sel_sp_masasshead":
                return result("sp_masasshead", school(p[1]).get("assessments"));
            case "sel_sp_masasstype":
                return result("sp_masasstype", school(p[1]).get("assessmentTypes"));
            case "select_sp_reportcard":
                return result("by_sp_reportcard", reportCard(JsonParser.parseString(body).getAsJsonObject()));
            case "loop_reportcard": {
                JsonObject form = JsonParser.parseString(body).getAsJsonObject();
                for (JsonElement e : form.getAsJsonArray("loopdata")) {
                    JsonObject mark = e.getAsJsonObject();
                    marks.put(str(mark, "rid"), mark.deepCopy());
                }
                return result("loop_reportcardResult", "Saved");
            }
            case "Assesmentlist": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : yearSchool(p[3]).getAsJsonArray("assessments")) {
                    rows.add(rename(pick(e.getAsJsonObject(), "asid", "asnm"), "asid", "AssId", "asnm", "AssName"));
                }
                return result("AssesmentlistResult", rows);
            }
            case "GetAsschportions": {
                JsonObject form = wrapped(body, "jsonAsportion");
                JsonObject school = yearSchool(str(form, "DBPath"));
                JsonArray rows = new JsonArray();
                for (JsonObject portion : portions(school, str(form, "assid"))) {
                    if (teaches(school, str(form, "emid"), str(form, "roleid"), str(portion, "clid"), null, str(portion, "subid"))) {
                        JsonObject row = portion.deepCopy();
                        row.addProperty("ClName", str(find(school.getAsJsonArray("classes"), "ClId", str(portion, "clid")), "ClName"));
                        row.addProperty("SubName", subjectName(school, str(portion, "subid")));
                        row.addProperty("Astypenm", str(find(school.getAsJsonArray("assessmentTypes"), "astpid", str(portion, "AssTypeId")), "astpnm"));
                        row.addProperty("status", done(str(portion, "asdt")) ? "Done" : "Pending");
                        row.addProperty("DBPath", str(form, "DBPath"));
                        rows.add(row);
                    }
                }
                return result("GetAsschportionsResult", rows);
            }
            case "Updateasportion": {
                JsonObject form = wrapped(body, "jsonAsportion");
                JsonObject school = yearSchool(str(form, "DBPath"));
                for (JsonObject portion : portions(school, str(form, "assid"))) {
                    if (str(portion, "AssTypeId").equals(str(form, "AssTypeId")) && str(portion, "clid").equals(str(form, "clid"))
                            && str(portion, "subid").equals(str(form, "subid"))) {
                        portion.addProperty("Portion", str(form, "Portion"));
                        return result("UpdateasportionResult", "Updated");
                    }
                }
                throw new IllegalArgumentException("No such portion");
            }
            case "StfYrcalender": {
                String[] year = year(p[2]);
                JsonArray rows = new JsonArray();
                for (JsonElement e : school(year[0]).getAsJsonArray("calendar")) {
                    if (str(e.getAsJsonObject(), "AyId").equals(year[1])) {
                        rows.add(pick(e.getAsJsonObject(), "YcDtFrom", "YcDtTo", "NOD", "occName"));
                    }
                }
                return result("StfYrcalenderResult", rows);
            }
            case "PlannerList":
                return result("PlannerListResult", planner(yearSchool(p[5]), p[1], p[2], p[3]));
            case "Addplanner": {
                JsonObject form = wrapped(body, "jsonPlanner");
                JsonObject school = yearSchool(str(form, "DBPath"));
                staff(school, str(form, "EmId"));
                className(school, str(form, "ClId"), str(form, "SecId")); // a class the school lacks is refused
                JsonObject entry = new JsonObject();
                entry.addProperty("Plid", String.valueOf(school.getAsJsonArray("planner").size() + 1));
                entry.addProperty("EmId", str(form, "EmId"));
                entry.addProperty("PlDt", day(str(form, "Pldt")));
                for (String key : new String[]{"ClId", "SecId", "SubId", "PrId", "Topic"}) {
                    entry.addProperty(key, str(form, key));
                }
                entry.addProperty("Status", "P");
                entry.addProperty("CompDt", "");
                entry.addProperty("Rmks", "");
                school.getAsJsonArray("planner").add(entry);
                return result("AddplannerResult", "Saved");
            }
            case "Updateplanner1": {
                JsonObject form = wrapped(body, "jsonPlanner");
                JsonObject entry = find(yearSchool(str(form, "DBPath")).getAsJsonArray("planner"), "Plid", str(form, "Plid"));
                for (String key : new String[]{"Rmks", "Topic", "Status", "CompDt"}) {
                    entry.addProperty(key, str(form, key));
                }
                return result("Updateplanner1Result", "Updated");
            }
            case "Showassignments":
                return result("ShowassignmentsResult", assignments(yearSchool(p[5]), p[1], p[2], p[3], null));
            case "Showassignments_adm":
                return result("Showassignments_admResult", assignments(yearSchool(p[6]), p[1], p[2], null, p[5]));
            case "Saveassignment": {
                JsonObject form = wrapped(body, "jsonSaveassignment");
                JsonObject school = yearSchool(str(form, "DBPath"));
                JsonObject entry = pick(form, "Emid", "clid", "secid", "Subid", "detail", "type");
                entry.addProperty("HwId", String.valueOf(school.getAsJsonArray("assignments").size() + 1));
                entry.addProperty("HwDt", day(str(form, "HwDt")));
                entry.addProperty("DueDt", day(str(form, "DueDt")));
                school.getAsJsonArray("assignments").add(entry);
                return result("SaveassignmentResult", "Saved");
            }
            case "StuAssigndetails": {
                JsonObject school = yearSchool(p[2]);
                JsonObject assignment = find(school.getAsJsonArray("assignments"), "HwId", p[1]);
                JsonArray rows = new JsonArray();
                for (JsonObject student : students(school, str(assignment, "clid"), str(assignment, "secid"))) {
                    JsonObject done = submission(school, p[1], str(student, "StuId"));
                    JsonObject row = new JsonObject();
                    row.addProperty("HwStatus", done == null ? "NS" : str(done, "HwStatus"));
                    row.addProperty("RollNo", str(student, "RollNo"));
                    row.addProperty("StuId", str(student, "StuId"));
                    row.addProperty("SubDt", done == null ? "" : str(done, "SubDt"));
                    row.addProperty("name", str(student, "Name"));
                    rows.add(row);
                }
                return result("StuAssigndetailsResult", rows);
            }
            case "Saveassignmentstat": {
                JsonObject form = wrapped(body, "jsonSaveassignmentstat");
                JsonObject school = yearSchool(str(form, "DBPath"));
                for (JsonElement e : form.getAsJsonArray("record")) {
                    JsonObject record = e.getAsJsonObject();
                    JsonObject done = submission(school, str(form, "HwId"), str(record, "StuId"));
                    if (done == null) {
                        done = new JsonObject();
                        done.addProperty("HwId", str(form, "HwId"));
                        done.addProperty("StuId", str(record, "StuId"));
                        school.getAsJsonArray("submissions").add(done);
                    }
                    done.addProperty("HwStatus", str(record, "HwStatus"));
                    done.addProperty("SubDt", str(record, "SubDt"));
                }
                return result("SaveassignmentstatResult", "Saved");
            }
            case "StaffLeaveRequest": {
                String[] year = year(p[5]);
                JsonObject school = school(year[0]);
                if (find(school.getAsJsonArray("staff"), "EmId", p[1]) == null) {
                    return result("StaffLeaveRequestResult", "Staff not found");
                }
                JsonObject leave = new JsonObject();
                leave.addProperty("LvId", String.valueOf(school.getAsJsonArray("leaves").size() + 1));
                leave.addProperty("EmId", p[1]);
                leave.addProperty("AyId", year[1]);
                leave.addProperty("FrDt", format(day(p[2]), "dd-MMM-yyyy"));
                leave.addProperty("ToDt", format(day(p[3]), "dd-MMM-yyyy"));
                leave.addProperty("Reason", p[4]);
                leave.addProperty("Status", "Pending");
                leave.addProperty("AppliedDt", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.US)));
                school.getAsJsonArray("leaves").add(leave);
                return result("StaffLeaveRequestResult", "Request Sent");
            }
            case "Savestfleavstat": {
                JsonObject form = wrapped(body, "jsonstaffLeavedata");
                JsonObject school = yearSchool(str(form, "DBPath"));
                for (JsonElement e : form.getAsJsonArray("record")) {
                    JsonObject leave = find(school.getAsJsonArray("leaves"), "LvId", str(e.getAsJsonObject(), "LvId"));
                    leave.addProperty("Status", str(e.getAsJsonObject(), "Status"));
                }
                return result("SavestfleavstatResult", "Saved");
            }
            case "GetStuleavrqst":
                return result("GetStuleavrqstResult", studentLeaves(wrapped(body, "jsonleavrqst")));
            case "Getgallery": {
                JsonObject form = wrapped(body, "jsongallery");
                JsonArray rows = new JsonArray();
                int slno = 0;
                for (JsonElement e : school(str(form, "clcd")).getAsJsonArray("albums")) {
                    JsonObject album = e.getAsJsonObject();
                    if (str(album, "AyId").equals(str(form, "ayid")) && str(album, "clid").equals(str(form, "clid"))
                            && str(album, "secid").equals(str(form, "secid"))) {
                        JsonObject row = pick(album, "abid", "abnm");
                        row.addProperty("slno", String.valueOf(++slno));
                        rows.add(row);
                    }
                }
                return result("GetgalleryResult", rows);
            }
            case "Evengallery": {
                JsonObject form = wrapped(body, "jsongallery");
                JsonArray albums = school(str(form, "clcd")).getAsJsonArray("albums");
                if (str(form, "abnm").isEmpty()) {
                    throw new IllegalArgumentException("No album name");
                }
                JsonObject album = pick(form, "clid", "secid", "abnm");
                album.addProperty("abid", String.valueOf(albums.size() + 1));
                album.addProperty("AyId", str(form, "ayid"));
                albums.add(album);
                return result("EvengalleryResult", "Saved");
            }
            case "getmycplibrarydata":
                return result("mycplibrarydata", library(form(body)));
            default:
                return null;
        }
    }

    /** A form-urlencoded body (the library screens post with Volley). */
    private static JsonObject form(String body) {
        JsonObject form = new JsonObject();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                form.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    /** The library database dbnm: counters, book and e-book searches, and a member's ("stuid") borrowed books. */
    private JsonArray library(JsonObject form) {
        JsonObject library = data.getAsJsonObject("libraries").getAsJsonObject(str(form, "dbnm"));
        if (library == null) {
            throw new IllegalArgumentException("Unknown library " + str(form, "dbnm"));
        }
        String member = str(form, "stuid");
        String search = str(form, "serchtxt").toLowerCase(java.util.Locale.ROOT);
        JsonArray rows = new JsonArray();
        switch (str(form, "oprtype")) {
            case "infocount": {
                int issued = 0, returned = 0, due = 0;
                for (JsonElement e : library.getAsJsonArray("loans")) {
                    JsonObject loan = e.getAsJsonObject();
                    if (str(loan, "member").equals(member)) {
                        issued++;
                        returned += str(loan, "returned").isEmpty() ? 0 : 1;
                        due += str(loan, "returned").isEmpty() && !java.time.LocalDate.parse(str(loan, "due")).isAfter(java.time.LocalDate.now()) ? 1 : 0;
                    }
                }
                JsonObject visits = find(library.getAsJsonArray("members"), "member", member);
                JsonObject row = new JsonObject();
                row.addProperty("ttlbooksisued", String.valueOf(issued));
                row.addProperty("retbooks", String.valueOf(returned));
                row.addProperty("duebkscnt", String.valueOf(due));
                row.addProperty("libvisitcnt", visits == null ? "0" : str(visits, "libvisitcnt"));
                row.addProperty("vishrs", visits == null ? "0" : str(visits, "vishrs"));
                row.addProperty("points", visits == null ? "0" : str(visits, "points"));
                rows.add(row);
                return rows;
            }
            case "serchbooks":
                for (JsonElement e : library.getAsJsonArray("books")) {
                    JsonObject book = e.getAsJsonObject();
                    if ((str(book, "title") + " " + str(book, "author")).toLowerCase(java.util.Locale.ROOT).contains(search)) {
                        rows.add(book.deepCopy());
                    }
                }
                return rows;
            case "serchebooks":
                for (JsonElement e : library.getAsJsonArray("ebooks")) {
                    JsonObject book = e.getAsJsonObject();
                    if ((str(book, "title") + " " + str(book, "author")).toLowerCase(java.util.Locale.ROOT).contains(search)) {
                        JsonObject row = pick(book, "author", "title", "pages");
                        // The app opens payserurl (the bare host) + docpath: the path carries this server's port.
                        row.addProperty("docpath", ":" + PORT + "/mycampuz/" + str(book, "file"));
                        rows.add(row);
                    }
                }
                return rows;
            case "borrowedbooks":
                for (JsonElement e : library.getAsJsonArray("loans")) {
                    JsonObject loan = e.getAsJsonObject();
                    if (str(loan, "member").equals(member)) {
                        JsonObject row = find(library.getAsJsonArray("books"), "bkid", str(loan, "bkid")).deepCopy();
                        row.addProperty("bkstatus", str(loan, "returned").isEmpty()
                                ? "Due " + format(str(loan, "due"), "dd-MMM-yyyy") : "Returned " + format(str(loan, "returned"), "dd-MMM-yyyy"));
                        rows.add(row);
                    }
                }
                return rows;
            default:
                throw new IllegalArgumentException("Unknown oprtype " + str(form, "oprtype"));
        }
    }

    /** "historyh": each student of the class and section with a count of leave requests; "historyd": one student's requests. */
    private JsonArray studentLeaves(JsonObject form) {
        String[] year = year(str(form, "DBPath"));
        JsonObject school = school(year[0]);
        JsonArray rows = new JsonArray();
        if (str(form, "oprtype").equals("historyd")) {
            JsonObject student = find(school.getAsJsonArray("students"), "StuId", str(form, "stuid"));
            for (JsonObject leave : leavesOf(school, year[1], str(form, "stuid"))) {
                JsonObject row = pick(leave, "FrDt", "LvId", "Reason", "Status", "ToDt");
                row.addProperty("Name", str(student, "Name"));
                rows.add(row);
            }
            return rows;
        }
        for (JsonObject student : students(school, str(form, "clid"), str(form, "secid"))) {
            java.util.List<JsonObject> leaves = leavesOf(school, year[1], str(student, "StuId"));
            JsonObject last = leaves.isEmpty() ? new JsonObject() : leaves.get(leaves.size() - 1);
            JsonObject row = new JsonObject();
            row.addProperty("lcnt", String.valueOf(leaves.size()));
            row.addProperty("Name", str(student, "Name"));
            row.addProperty("LvId", str(last, "LvId"));
            row.addProperty("Reason", str(last, "Reason"));
            row.addProperty("StuId", str(student, "StuId"));
            row.addProperty("Status", str(last, "Status"));
            JsonObject c = find(school.getAsJsonArray("classes"), "ClId", str(student, "ClId"));
            row.addProperty("clname", str(c, "ClName"));
            row.addProperty("secname", str(find(c.getAsJsonArray("sections"), "SecId", str(student, "SecId")), "SecName"));
            row.addProperty("photo", "");
            rows.add(row);
        }
        return rows;
    }

    private static java.util.List<JsonObject> leavesOf(JsonObject school, String ayId, String stuId) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : school.getAsJsonArray("studentLeaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (str(leave, "StuId").equals(stuId) && str(leave, "AyId").equals(ayId)) {
                rows.add(leave);
            }
        }
        return rows;
    }

    // ---- planner and assignments; the month comes as "03" or "3"

    private static boolean inMonth(String isoDate, String month, String year) {
        java.time.LocalDate date = java.time.LocalDate.parse(isoDate);
        return date.getMonthValue() == Integer.parseInt(month) && date.getYear() == Integer.parseInt(year);
    }

    private static String className(JsonObject school, String clId, String secId) {
        JsonObject c = find(school.getAsJsonArray("classes"), "ClId", clId);
        return str(c, "ClName") + " " + str(find(c.getAsJsonArray("sections"), "SecId", secId), "SecName");
    }

    private static String format(String isoDate, String pattern) {
        return java.time.LocalDate.parse(isoDate).format(java.time.format.DateTimeFormatter.ofPattern(pattern, java.util.Locale.US));
    }

    private JsonArray planner(JsonObject school, String month, String year, String emId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : school.getAsJsonArray("planner")) {
            JsonObject entry = e.getAsJsonObject();
            if (str(entry, "EmId").equals(emId) && inMonth(str(entry, "PlDt"), month, year)) {
                JsonObject row = pick(entry, "CompDt", "EmId", "Plid", "Rmks", "Status", "Topic");
                row.addProperty("Class", className(school, str(entry, "ClId"), str(entry, "SecId")));
                row.addProperty("Period", str(find(school.getAsJsonArray("periods"), "peid", str(entry, "PrId")), "penm"));
                row.addProperty("SubName", subjectName(school, str(entry, "SubId")));
                row.addProperty("PlDt", format(str(entry, "PlDt"), "dd/MM/yyyy"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** A staff member's assignments of the month (emId), or a class's (clId, for the administrator). */
    private JsonArray assignments(JsonObject school, String month, String year, String emId, String clId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : school.getAsJsonArray("assignments")) {
            JsonObject a = e.getAsJsonObject();
            boolean mine = emId != null ? str(a, "Emid").equals(emId) : str(a, "clid").equals(clId);
            if (mine && inMonth(str(a, "HwDt"), month, year)) {
                int pending = 0;
                for (JsonObject student : students(school, str(a, "clid"), str(a, "secid"))) {
                    JsonObject done = submission(school, str(a, "HwId"), str(student, "StuId"));
                    pending += done != null && str(done, "HwStatus").equalsIgnoreCase("S") ? 0 : 1;
                }
                JsonObject row = new JsonObject();
                row.addProperty("DueDt", format(str(a, "DueDt"), "dd-MMM-yyyy"));
                row.addProperty("HwDetails", str(a, "detail"));
                row.addProperty("cnt", pending == 0 ? "" : String.valueOf(pending));
                row.addProperty("HwDt", format(str(a, "HwDt"), "dd MMM yyyy"));
                row.addProperty("HwId", str(a, "HwId"));
                row.addProperty("SubName", subjectName(school, str(a, "Subid")));
                row.addProperty("clname", className(school, str(a, "clid"), str(a, "secid")));
                if (emId != null) {
                    // The type column holds ten characters ("Information" is kept as "Informatio").
                    String type = str(a, "type");
                    row.addProperty("type", type.length() > 10 ? type.substring(0, 10) : type);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject submission(JsonObject school, String hwId, String stuId) {
        for (JsonElement e : school.getAsJsonArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "HwId").equals(hwId) && str(s, "StuId").equals(stuId)) {
                return s;
            }
        }
        return null;
    }

    /** The school's assessment schedule service (StuAssH: the assessments, StuAssD/x/assid: one assessment's papers). */
    private JsonElement assessmentSchedule(String[] p) {
        JsonObject school = data.getAsJsonArray("schools").get(0).getAsJsonObject();
        JsonArray rows = new JsonArray();
        if (p[0].equals("StuAssH")) {
            for (JsonElement e : school.getAsJsonArray("assessments")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject row = rename(pick(a, "asnm", "Stdt", "endt", "asid"), "asnm", "Assmt", "asid", "assid");
                row.addProperty("Status", done(str(a, "endt")) ? "Done" : "Pending");
                rows.add(row);
            }
            return result("GetAssHResult", rows);
        }
        for (JsonObject portion : portions(school, p[2])) {
            JsonObject row = pick(portion, "clid", "subid", "AssTypeId");
            row.addProperty("Dat", str(portion, "asdt"));
            row.addProperty("Subject", subjectName(school, str(portion, "subid")));
            row.addProperty("Portn", str(portion, "Portion"));
            row.addProperty("Status", done(str(portion, "asdt")) ? "Done" : "Pending");
            row.addProperty("Asstype", str(find(school.getAsJsonArray("assessmentTypes"), "astpid", str(portion, "AssTypeId")), "astpnm"));
            rows.add(row);
        }
        return result("GetAssDResult", rows);
    }

    private static java.util.List<JsonObject> portions(JsonObject school, String assId) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : school.getAsJsonArray("portions")) {
            if (str(e.getAsJsonObject(), "assid").equals(assId)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static String subjectName(JsonObject school, String subId) {
        return str(find(school.getAsJsonArray("subjects"), "SubId", subId), "SubName");
    }

    private static boolean done(String date) {
        return java.time.LocalDate.parse(day(date)).isBefore(java.time.LocalDate.now());
    }

    // ---- marks, per year, assessment, type, subject and student (the row id "rid" names all five)

    private final Map<String, JsonObject> marks = new HashMap<>();

    private JsonArray reportCard(JsonObject form) {
        JsonObject school = school(str(form, "clcd"));
        JsonObject head = find(school.getAsJsonArray("assessments"), "asid", str(form, "assid"));
        JsonObject type = find(school.getAsJsonArray("assessmentTypes"), "astpid", str(form, "asstypeid"));
        JsonArray rows = new JsonArray();
        int slno = 0;
        for (JsonObject student : students(school, str(form, "clid"), str(form, "secid"))) {
            String rid = String.join("-", str(form, "aycd"), str(form, "assid"), str(form, "asstypeid"), str(form, "subid"), str(student, "StuId"));
            JsonObject mark = marks.get(rid);
            JsonObject row = new JsonObject();
            row.addProperty("score", mark == null ? "" : str(mark, "score"));
            row.addProperty("attstatus", mark == null ? "true" : str(mark, "attstatus"));
            row.addProperty("freeze", str(head, "freeze"));
            row.addProperty("maxsc", str(type, "maxsc"));
            row.addProperty("minsc", str(type, "minsc"));
            row.addProperty("rid", rid);
            row.addProperty("stuid", str(student, "StuId"));
            row.addProperty("name", str(student, "Name"));
            row.addProperty("slno", String.valueOf(++slno));
            rows.add(row);
        }
        return rows;
    }

    // ---- masters: lists filtered by role (RoId "1" sees every class, section and subject)

    private boolean teaches(JsonObject school, String emId, String roId, String clId, String secId, String subId) {
        if (roId.equals("1")) {
            return true;
        }
        JsonObject staff = find(school.getAsJsonArray("staff"), "EmId", emId);
        for (JsonElement e : staff == null ? new JsonArray() : staff.getAsJsonArray("teaching")) {
            JsonObject t = e.getAsJsonObject();
            if ((clId == null || str(t, "ClId").equals(clId)) && (secId == null || str(t, "SecId").equals(secId))
                    && (subId == null || str(t, "SubId").equals(subId))) {
                return true;
            }
        }
        return false;
    }

    /** Classes [{ClId, ClName}] of a course (any course for "0" or null). */
    private JsonArray classes(JsonObject school, String emId, String roId, String courseId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : school.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            boolean inCourse = courseId == null || courseId.equals("0") || str(c, "CourseId").equals(courseId);
            if (inCourse && teaches(school, emId, roId, str(c, "ClId"), null, null)) {
                rows.add(pick(c, "ClId", "ClName"));
            }
        }
        return rows;
    }

    private JsonArray sections(JsonObject school, String emId, String roId, String clId) {
        JsonArray rows = new JsonArray();
        JsonObject c = find(school.getAsJsonArray("classes"), "ClId", clId);
        for (JsonElement e : c == null ? new JsonArray() : c.getAsJsonArray("sections")) {
            if (teaches(school, emId, roId, clId, str(e.getAsJsonObject(), "SecId"), null)) {
                rows.add(e.deepCopy());
            }
        }
        return rows;
    }

    /** Subjects of a class (of every class for "0"). */
    private JsonArray subjects(JsonObject school, String emId, String roId, String clId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : school.getAsJsonArray("subjects")) {
            if (teaches(school, emId, roId, clId.equals("0") ? null : clId, null, str(e.getAsJsonObject(), "SubId"))) {
                rows.add(e.deepCopy());
            }
        }
        return rows;
    }

    private JsonArray staffmasters(JsonObject school, String emId, String roId, String clId, String list) {
        switch (list) {
            case "Class":
            case "Class_ct":
                return classes(school, emId, roId, null);
            case "Sec":
            case "Sec_ct":
                return sections(school, emId, roId, clId);
            case "Subject":
                return subjects(school, emId, roId, clId);
            case "Per": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : school.getAsJsonArray("periods")) {
                    rows.add(rename(pick(e.getAsJsonObject(), "peid", "penm"), "peid", "Id", "penm", "PrName"));
                }
                return rows;
            }
            case "stafflist": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : school.getAsJsonArray("staff")) {
                    rows.add(rename(pick(e.getAsJsonObject(), "EmId", "EmFName"), "EmFName", "NAME"));
                }
                return rows;
            }
            default:
                throw new IllegalArgumentException("Unknown list " + list);
        }
    }

    // ---- attendance, kept per class, section and date (and period and subject)

    private final Map<String, Map<String, JsonObject>> attendance = new HashMap<>();

    private Map<String, JsonObject> attendance(String... key) {
        return attendance.computeIfAbsent(String.join("|", key), k -> new java.util.LinkedHashMap<>());
    }

    private Map<String, JsonObject> attendanceOf(JsonObject form, String kind) {
        return kind.equals("session")
                ? attendance(kind, str(form, "aycd"), str(form, "clid"), str(form, "secid"), day(str(form, "attdt")))
                : attendance(kind, str(form, "aycd"), str(form, "clid"), str(form, "secid"), str(form, "prid"), str(form, "subid"), day(str(form, "attdt")));
    }

    /** "sel...ses"/"selattperind": what was saved ([] when nothing was); "selstu...": every student, present. */
    private JsonArray attendanceRows(JsonObject form, String kind) {
        Map<String, JsonObject> saved = attendanceOf(form, kind);
        boolean savedOnly = str(form, "oprtype").startsWith("selatt");
        JsonArray rows = new JsonArray();
        if (savedOnly && saved.isEmpty()) {
            return rows;
        }
        for (JsonObject student : students(school(str(form, "clcd")), str(form, "clid"), str(form, "secid"))) {
            JsonObject mark = saved.get(str(student, "StuId"));
            JsonObject row = new JsonObject();
            row.addProperty("name", str(student, "Name"));
            row.addProperty("rid", mark == null ? "0" : str(student, "StuId"));
            row.addProperty("stuid", str(student, "StuId"));
            row.addProperty("atnote", mark == null ? "" : str(mark, "atnote"));
            row.addProperty("s1", mark == null ? "true" : str(mark, "s1"));
            if (kind.equals("session")) {
                row.addProperty("s2", mark == null ? "true" : str(mark, "s2"));
                row.addProperty("rlno", str(student, "RollNo"));
            }
            rows.add(row);
        }
        return rows;
    }

    private void saveAttendance(JsonObject form, String kind) {
        Map<String, JsonObject> saved = attendanceOf(form, kind);
        for (JsonElement e : form.getAsJsonArray("loopdata")) {
            JsonObject mark = e.getAsJsonObject().deepCopy();
            mark.addProperty("emid", str(form, "emid"));
            saved.put(str(mark, "stuid"), mark);
        }
    }

    /** Period-wise attendance: p = [name, "Period", ClId, SecId, Attdt, PrId, SubId, ..., DbCnString]. */
    private Map<String, JsonObject> periodwise(String[] p, String dbCnString) {
        return attendance("periodwise", year(dbCnString)[1], p[2], p[3], p[5], p[6], day(p[4]));
    }

    private JsonArray periodwiseRows(String[] p) {
        Map<String, JsonObject> saved = periodwise(p, p[8]);
        JsonArray rows = new JsonArray();
        for (JsonObject student : students(yearSchool(p[8]), p[2], p[3])) {
            JsonObject mark = saved.get(str(student, "StuId"));
            JsonObject row = new JsonObject();
            row.addProperty("AttStatusAf", mark == null ? "P" : str(mark, "AttStatusAf"));
            row.addProperty("AttStatus", mark == null ? "P" : str(mark, "AttStatus"));
            row.addProperty("StuId", str(student, "StuId"));
            row.addProperty("name", str(student, "Name"));
            row.addProperty("RollNo", str(student, "RollNo"));
            rows.add(row);
        }
        return rows;
    }

    private void savePeriodwise(JsonObject form) {
        String ayId = year(str(form, "DBPath"))[1];
        Map<String, JsonObject> saved = attendance("periodwise", ayId, str(form, "clid"), str(form, "secid"), str(form, "prid"), str(form, "subid"), day(str(form, "AttDt")));
        for (JsonElement e : form.getAsJsonArray("record")) {
            saved.put(str(e.getAsJsonObject(), "StuId"), e.getAsJsonObject().deepCopy());
        }
    }

    /** Attendance_SMS/ClId/SecId/Attdt/PrId/SubId/Periodwise/DbCnString: sends (here: reports) an SMS to the parent of each student marked absent. */
    private String absenteeSms(String[] p) {
        Map<String, JsonObject> saved = attendance("periodwise", year(p[7])[1], p[1], p[2], p[4], p[5], day(p[3]));
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (JsonObject student : students(yearSchool(p[7]), p[1], p[2])) {
            JsonObject mark = saved.get(str(student, "StuId"));
            if (mark != null && str(mark, "AttStatus").equalsIgnoreCase("A")) {
                sent.add(str(student, "Name") + " (" + str(student, "ParentPhone") + ")");
            }
        }
        return sent.isEmpty() ? "No absentees: no SMS sent" : "SMS sent for " + sent.size() + " absentee(s): " + String.join(", ", sent);
    }

    private static java.util.List<JsonObject> students(JsonObject school, String clId, String secId) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : school.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "ClId").equals(clId) && str(s, "SecId").equals(secId)) {
                rows.add(s);
            }
        }
        return rows;
    }

    /** tag: I(mine)/A(all staff, RoId "1" only) and T(today)/W(the whole week). */
    private JsonArray timetable(JsonObject school, String emId, String roId, String tag) {
        boolean all = tag.startsWith("A") && roId.equals("1");
        String today = java.time.LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US);
        JsonArray rows = new JsonArray();
        for (JsonElement e : school.getAsJsonArray("timetable")) {
            JsonObject t = e.getAsJsonObject();
            if ((all || str(t, "EmId").equals(emId)) && (tag.endsWith("W") || str(t, "DayNm").equals(today))) {
                JsonObject row = new JsonObject();
                row.addProperty("Class", className(school, str(t, "ClId"), str(t, "SecId")));
                row.addProperty("DayNm", str(t, "DayNm"));
                row.addProperty("Period", str(t, "Period"));
                row.addProperty("SubName", subjectName(school, str(t, "SubId")));
                row.addProperty("stfname", str(find(school.getAsJsonArray("staff"), "EmId", str(t, "EmId")), "EmFName"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** A date the app sends ("2025-03-05", "05-Mar-2025" or "5-Mar-2025") as yyyy-MM-dd. */
    static String day(String sent) {
        if (sent.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return sent;
        }
        return java.time.LocalDate.parse(sent, java.time.format.DateTimeFormatter.ofPattern("d-MMM-yyyy", java.util.Locale.US)).toString();
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject row = new JsonObject();
        for (String key : keys) {
            row.addProperty(key, str(o, key));
        }
        return row;
    }

    /** Renames keys in place: rename(o, from1, to1, from2, to2, ...). */
    private static JsonObject rename(JsonObject o, String... names) {
        for (int i = 0; i < names.length; i += 2) {
            o.add(names[i + 1], o.remove(names[i]));
        }
        return o;
    }

    private static JsonArray rename(JsonArray rows, String... names) {
        for (JsonElement e : rows) {
            rename(e.getAsJsonObject(), names);
        }
        return rows;
    }

    private static final String[] PROFILE = {"EmFName", "EmEmail", "EmBloodGp", "Adress", "Area", "City", "Pincode", "EmSpMobile", "EmDOB"};

    private JsonObject profile(JsonObject staff) {
        JsonObject row = new JsonObject();
        for (String key : PROFILE) {
            row.addProperty(key, str(staff, key));
        }
        row.addProperty("DocImage", BASE + ":" + PORT + "/mycampuz/" + str(staff, "ImagePath"));
        return row;
    }

    /** "5-3-1990" or "5-MAR-1990" as the profile answer gives it: "05 MAR 1990". */
    static String dateOfBirth(String sent) {
        String[] dmy = sent.split("-");
        String month = dmy[1].matches("\\d+") ? MONTHS[Integer.parseInt(dmy[1]) - 1] : dmy[1].toUpperCase();
        return String.format("%02d %s %s", Integer.parseInt(dmy[0]), month, dmy[2]);
    }

    static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    private static JsonObject wrapped(String body, String wrapper) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject(wrapper);
    }

    private static JsonObject staff(JsonObject school, String emId) {
        JsonObject staff = find(school.getAsJsonArray("staff"), "EmId", emId);
        if (staff == null) {
            throw new IllegalArgumentException("Unknown staff " + emId);
        }
        return staff;
    }

    private JsonObject getcldb(String code, String ayId) {
        JsonObject settings = new JsonObject();
        for (String key : Arrays.asList("Attendance_Type", "AyName", "ClId", "Facebook_Link", "DbCnString", "MasClId", "LibraryDB")) {
            settings.addProperty(key, "");
        }
        JsonObject school = school(code);
        JsonObject year = school == null ? null : find(school.getAsJsonArray("years"), "AyId", ayId);
        if (year != null) {
            settings.addProperty("ClId", str(school, "ClId"));
            settings.addProperty("MasClId", str(school, "MasClId"));
            settings.addProperty("Facebook_Link", str(school, "Facebook_Link"));
            settings.addProperty("AyName", str(find(data.getAsJsonArray("academicYears"), "AyId", ayId), "AyName"));
            for (String key : Arrays.asList("Attendance_Type", "DbCnString", "LibraryDB")) {
                settings.addProperty(key, str(year, key));
            }
        }
        return result("GetcldbstrResult", settings);
    }

    private JsonObject staffLogin(JsonObject school, String username, String password) {
        JsonObject staff = school == null ? null : find(school.getAsJsonArray("staff"), "UsNm", username);
        JsonObject row = new JsonObject();
        boolean valid = staff != null && str(staff, "password").equals(password);
        for (String key : Arrays.asList("EmFName", "EmId", "RoId", "UsId", "UsNm", "ImagePath")) {
            row.addProperty(key, valid ? str(staff, key) : "");
        }
        row.addProperty("UsPw", valid ? password : "");
        if (!valid) {
            row.addProperty("EmId", "0");
        }
        JsonArray rows = new JsonArray();
        rows.add(row);
        return result("staffLoginResult", rows);
    }

    /** One staff member's leaves ("view"), or every pending leave of the year ("View_alpending"). */
    private JsonArray leaves(String dbCnString, String emId, String view) {
        String[] year = year(dbCnString);
        JsonObject school = school(year[0]);
        JsonArray rows = new JsonArray();
        for (JsonElement e : school.getAsJsonArray("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            boolean wanted = view.equalsIgnoreCase("View_alpending") ? str(leave, "Status").equals("Pending") : str(leave, "EmId").equals(emId);
            if (wanted && str(leave, "AyId").equals(year[1])) {
                JsonObject staff = find(school.getAsJsonArray("staff"), "EmId", str(leave, "EmId"));
                JsonObject row = new JsonObject();
                for (String key : Arrays.asList("AppliedDt", "FrDt", "Reason", "Status", "ToDt", "LvId")) {
                    row.addProperty(key, str(leave, key));
                }
                row.addProperty("StfName", str(staff, "EmFName"));
                row.addProperty("Imgpath", BASE + ":" + PORT + "/mycampuz/" + str(staff, "ImagePath"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The school code and AyId of a DbCnString as the app sends it ("/" as "-", spaces decoded). */
    private String[] year(String dbCnString) {
        for (JsonElement s : data.getAsJsonArray("schools")) {
            for (JsonElement y : s.getAsJsonObject().getAsJsonArray("years")) {
                if (str(y.getAsJsonObject(), "DbCnString").replace("/", "-").equals(dbCnString.replace("/", "-"))) {
                    return new String[]{str(s.getAsJsonObject(), "code"), str(y.getAsJsonObject(), "AyId")};
                }
            }
        }
        throw new IllegalArgumentException("Unknown DbCnString " + dbCnString);
    }

    private JsonObject yearSchool(String dbCnString) {
        return school(year(dbCnString)[0]);
    }

    private JsonObject school(String code) {
        return find(data.getAsJsonArray("schools"), "code", code);
    }

    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static JsonObject result(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
