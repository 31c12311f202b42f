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
                for (String key : PROFILE) {
                    if (!key.equals("EmDOB")) {
                        staff.addProperty(key, str(form, key));
                    }
                }
                staff.addProperty("EmDOB", dateOfBirth(str(form, "EmDOB")));
                return result("UpdatestfprofileResult", "Updated");
            }
            case "Updatestfphoto": {
                JsonObject form = wrapped(body, "jsonstfphoto");
                JsonObject staff = staff(yearSchool(str(form, "DBPath")), str(form, "EmId"));
                uploads.put(str(staff, "ImagePath"), Base64.getMimeDecoder().decode(str(form, "photo")));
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
            default:
                return null;
        }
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
