// Stand-in for the clinic's server (which can't be had): a small HTTP server on 127.0.0.1 that
// answers the app's calls in the wire form below from data it keeps in memory.
//
// Wire form:
// - Request: POST <base>/<facade>/<method> with the JSON body {"params": {...}, "token": "..."}.
// - Token: the app's signature, UserSession.buildSignature(): URL-safe base64 ('-' for '=', '_' for
//   '+') of ORGGUID|@NAME|@md5hex(PWD)|@version|@certificate. Handle and Health calls need one
//   from a signed-in session (UserLoginHealth with that PWD); UnHandle calls take none.
// - Answer: HTTP 200 with {"code": 0, "data": <the call's JSON answer>}, or {"code": n, "msg": ...}
//   when refused (401 token, 400 params, 404 unknown call, 500 failure). Refusals a person can act
//   on (wrong password or code) come as {"code": 0, "data": {"ERROR": text}}.
// - Avatar upload: POST <base>/Upload/avatar?key=<file key>&token=<token> with the file's bytes
//   as the body; the data is {"URL": "<base>/files/<key>"}, and GET of that URL gives the bytes.
//
// Data file (JSON, read on start; every list optional):
// {"accounts": [{"ORGGUID": "ORG1", "PHONE": "13800000001", "NAME": "zhangsan", "USERGUID": "u1",
//                "PWD": "<UserSession.encodeField(password)>; absent, null or \"\" when none yet"}],
//  "reports":  [{"USERGUID": "u1", "GUID": "b1", "BILLNO": "TJ0001", "CREATEDATE": "2017-05-02 09:30:00",
//                "RESULTS": [{"KEY": "SBP", "VALUE": "120"}]}],
//  "advice":   [{"USERGUID": "u1", "GUID": "a1", "PHYSICALGUID": "b1", "SUGGEST": "", "DIET": "",
//                "NUTRITION": "", "CREATEDATE": "2017-05-03", "UPDATED": 1493800000000, "NOTE": ""}],
//  "versions": [{"PACKAGE": "com.welritor.rhealth.xszk", "VERSIONCODE": 174, "VERSIONNAME": "1.7.4",
//                "TITLE": "", "NOTE": "", "URL": ""}]}
// Reports and advice belong to the account with their USERGUID and are answered with their other
// fields as written (a report without RESULTS; each result gets PHYSICALGUID = the report's GUID,
// and a GUID when it has none). Family members, health rows, sessions, SMS codes and uploaded
// avatars live in memory only.
package clinic.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves every path from one handler. Each public or private method that touches the in-memory
 * maps is synchronized on the server (call, upload, file, lastSmsCode, addReport, addAdvice), so a
 * request and a test calling addReport or lastSmsCode never change the maps at the same time.
 */
public class ClinicServer implements HttpHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /**
     * Stored account objects are changed in place: a password change puts the new PWD into the
     * same node that account() later returns.
     */
    private final List<ObjectNode> accounts = new ArrayList<>();
    /**
     * LinkedHashMap keeps load order for list answers; replacing a GUID keeps its first position.
     */
    private final Map<String, ObjectNode> reports = new LinkedHashMap<>();   // by GUID
    private final Map<String, ObjectNode> advice = new LinkedHashMap<>();    // by GUID
    private final List<ObjectNode> versions = new ArrayList<>();
    /**
     * One code per phone; issuing a new one replaces the previous, so only the latest code is
     * accepted.
     */
    private final Map<String, String> smsCodes = new HashMap<>();            // phone -> last code
    /**
     * Holds md5Hex of each encoded PWD that signed in, which is the token's third part. Entries
     * are only ever added, so every PWD that once signed in for a user keeps its token accepted.
     */
    private final Map<String, Set<String>> sessions = new HashMap<>();       // USERGUID -> md5hex(PWD)
    private final Map<String, Map<String, ObjectNode>> members = new HashMap<>();    // USERGUID -> ID
    private final Map<String, Map<String, ObjectNode>> healthRows = new HashMap<>(); // USERGUID -> GUID
    /**
     * Avatar bytes by key, shared by all accounts: an upload with an existing key replaces it.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Last value handed out by stamp(), so update times never repeat or go back.
     */
    private long lastStamp;

    /** A refused call: answered as {"code": code, "msg": msg}. */
    private static class Refusal extends RuntimeException {
        /**
         * Goes into the JSON body's "code"; the HTTP status is still 200.
         */
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ClinicServer(HttpServer http) {
        this.http = http;
    }

    /** Loads dataFile and listens on 127.0.0.1:port (0 = any free port). */
    public static ClinicServer start(File dataFile, int port) {
        try {
            JsonNode data = MAPPER.readTree(dataFile);
            // Built from bytes so the server binds only to loopback, with no name lookup.
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            ClinicServer server = new ClinicServer(HttpServer.create(new InetSocketAddress(loopback, port), 0));
            // path() gives a missing node for an absent list, and iterating that yields nothing,
            // so every list may be left out.
            for (JsonNode account : data.path("accounts")) {
                // An entry that is not an object gives "" for every field and is refused here, so
                // the cast below always gets an ObjectNode.
                for (String field : new String[]{"PHONE", "NAME", "USERGUID"}) {
                    if (str(account, field).isEmpty()) {
                        throw new IllegalArgumentException("account without " + field + ": " + account);
                    }
                }
                // Copied so in-place PWD changes do not touch the parsed tree.
                server.accounts.add((ObjectNode) account.deepCopy());
            }
            for (JsonNode report : data.path("reports")) {
                // A report or advice without GUID or USERGUID throws IllegalArgumentException,
                // which is not wrapped and stops start().
                server.addReport(report);
            }
            for (JsonNode item : data.path("advice")) {
                server.addAdvice(item);
            }
            for (JsonNode version : data.path("versions")) {
                // Versions are not checked; a non-object entry fails the cast.
                server.versions.add((ObjectNode) version.deepCopy());
            }
            // The server is its own handler for every path; handle() routes by the last two path
            // segments.
            server.http.createContext("/", server);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Args: data file, port. Prints the base URL and every SMS code it "sends"; runs until killed. */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: ClinicServer <data file> [port]");
            System.exit(2);
        }
        // Port 0 lets the system pick a free port; baseUrl() reports the one chosen.
        ClinicServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Clinic server at " + server.baseUrl());
    }

    public String baseUrl() {
        // Read from the bound address, so it is the real port even when 0 was asked.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // Zero delay: exchanges still running are not waited for.
        http.stop(0);
    }

    /** The last code issued to that phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Adds or replaces (by GUID) one exam report, in the data file's form. */
    public synchronized void addReport(JsonNode report) {
        // The copy keeps the original's RESULTS only until it is replaced below, so a report
        // always ends up with a RESULTS array, empty when none was given; reportResults relies on
        // that.
        ObjectNode copy = ownedCopy(report);
        String guid = str(copy, "GUID");
        ArrayNode results = MAPPER.createArrayNode();
        // Counts every result, including those with their own GUID: for report b1 with results [no
        // GUID, GUID x, no GUID], the GUIDs become b1-0, x, b1-2.
        int index = 0;
        for (JsonNode result : report.path("RESULTS")) {
            ObjectNode item = result.deepCopy();
            item.put("PHYSICALGUID", guid);
            if (str(item, "GUID").isEmpty()) {
                item.put("GUID", guid + "-" + index);
            }
            results.add(item);
            index++;
        }
        copy.set("RESULTS", results);
        reports.put(guid, copy);
    }

    /** Adds or replaces (by GUID) one advice record, in the data file's form. */
    public synchronized void addAdvice(JsonNode item) {
        ObjectNode copy = ownedCopy(item);
        // Replaces an item with the same GUID, keeping its place in the answer order.
        advice.put(str(copy, "GUID"), copy);
    }

    private static ObjectNode ownedCopy(JsonNode node) {
        if (!node.isObject() || str(node, "GUID").isEmpty() || str(node, "USERGUID").isEmpty()) {
            throw new IllegalArgumentException("needs GUID and USERGUID: " + node);
        }
        return node.deepCopy();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // Only the last two segments count, so any base prefix works:
            // "/api/Health/DeleUserInfo" gives facade Health, method DeleUserInfo. String.split
            // drops trailing empty strings, so a trailing slash changes nothing; fewer than two
            // segments leave both empty, which is later refused as an unknown facade.
            String[] segments = path.split("/");
            String facade = segments.length >= 2 ? segments[segments.length - 2] : "";
            String method = segments.length >= 2 ? segments[segments.length - 1] : "";
            // File downloads need no token and bypass the JSON envelope.
            if ("GET".equals(exchange.getRequestMethod()) && "files".equals(facade)) {
                byte[] bytes = file(method);
                if (bytes == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", bytes);
                }
                return;
            }
            ObjectNode answer = MAPPER.createObjectNode();
            try {
                // Anything but POST, other than a file GET, is answered as code 404 inside an HTTP
                // 200.
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new Refusal(404, "not found");
                }
                byte[] body = readAll(exchange.getRequestBody());
                JsonNode data;
                if ("Upload".equals(facade) && "avatar".equals(method)) {
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    String base = (host == null ? baseUrl() : "http://" + host + "/")
                            + path.substring(1, path.length() - "Upload/avatar".length());
                    data = upload(exchange.getRequestURI().getRawQuery(), body, base);
                } else {
                    data = call(facade, method, body);
                }
                answer.put("code", 0);
                answer.set("data", data);
            } catch (Refusal refusal) {
                answer.put("code", refusal.code);
                answer.put("msg", refusal.getMessage());
            } catch (RuntimeException e) {
                answer.put("code", 500);
                answer.put("msg", String.valueOf(e));
            }
            send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
        } finally {
            // The exchange is closed even when writing the answer throws.
            exchange.close();
        }
    }

    /**
     * The whole dispatch runs under the server's lock, so sessions, codes, members and health rows
     * see one call at a time.
     */
    private synchronized JsonNode call(String facade, String method, byte[] body) {
        JsonNode request;
        try {
            request = MAPPER.readTree(body);
        } catch (IOException e) {
            throw new Refusal(400, "body is not JSON");
        }
        // An empty body, or one whose params is missing or not an object, is refused as 400 here.
        if (request == null || !request.path("params").isObject()) {
            throw new Refusal(400, "params missing");
        }
        JsonNode p = request.get("params");
        ObjectNode caller = null;
        // The token is checked before the method name, so an unknown Handle or Health method with
        // a bad token answers 401, not 404.
        if ("Handle".equals(facade) || "Health".equals(facade)) {
            // asText(null) gives null for a missing or JSON-null token, which accountOfToken
            // refuses.
            caller = accountOfToken(request.path("token").asText(null));
        } else if (!"UnHandle".equals(facade)) {
            throw new Refusal(404, "unknown facade " + facade);
        }
        switch (facade + "/" + method) {
            case "UnHandle/CheckPhoneNumber":
                return checkPhoneNumber(p);
            case "UnHandle/UserLoginHealth":
                return userLogin(p);
            case "UnHandle/sendsms":
                return sendSms(p);
            case "UnHandle/GetLatestVersion":
                return latestVersion(p);
            case "Handle/SendSmsChangePwd":
                return sendSmsChangePwd(caller, p);
            case "Handle/ChangePwdBySms":
                return changePwdBySms(caller, p);
            case "Handle/Changepwd":
                return changePwd(caller, p);
            case "Health/SynchronizeFamilyUserInfo":
                return syncFamily(caller, p);
            case "Health/DeleUserInfo":
                return deleteMember(caller, p);
            case "Health/GetFamily_User_Health":
                return syncHealth(caller, p);
            case "Health/GetPhysicalListFromUser":
                return reportList(caller, p);
            case "Health/GetPhysicalDataFromPhyGuId":
                return reportResults(caller, p);
            case "Health/syncAllPhysicalSuggestFromUser":
                return adviceList(caller, p);
            default:
                throw new Refusal(404, "unknown method " + facade + "/" + method);
        }
    }

    private JsonNode checkPhoneNumber(JsonNode p) {
        ObjectNode account = account(param(p, "ORGGUID"), "PHONE", param(p, "PHONENUMBER"));
        ObjectNode answer = MAPPER.createObjectNode();
        if (account == null) {
            answer.put("ISVALIDITY", "0");
            return answer;
        }
        // "1" means the account has no PWD yet ("" after str), "2" that it has one.
        answer.put("ISVALIDITY", str(account, "PWD").isEmpty() ? "1" : "2");
        answer.put("NAME", str(account, "NAME"));
        answer.put("USERGUID", str(account, "USERGUID"));
        return answer;
    }

    private JsonNode userLogin(JsonNode p) {
        // Sign-in matches by NAME within ORGGUID, not by phone.
        ObjectNode account = account(param(p, "ORGGUID"), "NAME", param(p, "USERNAME"));
        String pwd = param(p, "PWD");
        if (account == null || !passwordMatches(account, pwd)) {
            // A wrong name or password is a code-0 answer carrying ERROR, so the app can show the
            // text.
            return error("用户名或密码错误");
        }
        String userGuid = str(account, "USERGUID");
        if (!sessions.containsKey(userGuid)) {
            sessions.put(userGuid, new HashSet<String>());
        }
        // Signing in with the encoded last SMS code also works (see passwordMatches), and then
        // that encoding's MD5 becomes an accepted token part.
        sessions.get(userGuid).add(md5Hex(pwd));
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("NAME", str(account, "NAME"));
        answer.put("USERGUID", userGuid);
        return answer;
    }

    private JsonNode sendSms(JsonNode p) {
        ObjectNode account = account(param(p, "ORGGUID"), "PHONE", param(p, "PHONENUMBER"));
        // A missing FLAG is a 400 from param; a present but other value is refused here, before
        // the account is looked at.
        String flag = param(p, "FLAG");
        if (!"0".equals(flag) && !"1".equals(flag)) {
            throw new Refusal(400, "FLAG must be 0 or 1");
        }
        ObjectNode answer = MAPPER.createObjectNode();
        // An unknown phone and a name that does not match the phone both give SMSRESULT "0" and
        // issue no code.
        if (account == null || !str(account, "NAME").equals(param(p, "USERNAME"))) {
            answer.put("SMSRESULT", "0");
            return answer;
        }
        // The purpose only labels the printed line; every code is stored the same way.
        issueCode(str(account, "PHONE"), "1".equals(flag) ? "forgotten password" : "activation");
        answer.put("SMSRESULT", "1");
        return answer;
    }

    private JsonNode sendSmsChangePwd(ObjectNode caller, JsonNode p) {
        ObjectNode answer = MAPPER.createObjectNode();
        // A code is only sent to the caller's own phone number.
        if (!str(caller, "PHONE").equals(param(p, "PHONE"))) {
            answer.put("RESULT", "0");
            return answer;
        }
        issueCode(str(caller, "PHONE"), "password change");
        answer.put("RESULT", "1");
        return answer;
    }

    private JsonNode changePwdBySms(ObjectNode caller, JsonNode p) {
        String phone = param(p, "PHONE");
        String code = param(p, "CODE");
        String newPwd = param(p, "NEWPWD");
        // ORGGUID and USERNAME must be present (param refuses otherwise) but their values are not
        // compared.
        param(p, "ORGGUID");
        param(p, "USERNAME");
        if (!str(caller, "PHONE").equals(phone)) {
            return error("手机号码不符");
        }
        // Checks run in order phone, code, new password, so a wrong code is reported even when
        // NEWPWD is empty.
        if (!code.equals(smsCodes.get(phone))) {
            return error("验证码错误");
        }
        if (newPwd.isEmpty()) {
            throw new Refusal(400, "NEWPWD is empty");
        }
        // NEWPWD is stored as sent, already encoded by the app, and the code is removed so it
        // works once.
        caller.put("PWD", newPwd);
        smsCodes.remove(phone);
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("RESULT", "");
        return answer;
    }

    private JsonNode changePwd(ObjectNode caller, JsonNode p) {
        String oldPwd = param(p, "OLDPWD");
        String newPwd = param(p, "NEWPWD");
        param(p, "ORGGUID");
        param(p, "USERNAME");
        if (!str(caller, "PHONE").equals(param(p, "PHONE"))) {
            // Both refusals here use code 500 rather than an ERROR answer.
            throw new Refusal(500, "phone number does not match");
        }
        // The app checks the old password against its token, which may be an SMS code's.
        if (!passwordMatches(caller, oldPwd)) {
            throw new Refusal(500, "原密码不正确");
        }
        if (newPwd.isEmpty()) {
            throw new Refusal(400, "NEWPWD is empty");
        }
        caller.put("PWD", newPwd);
        return MAPPER.createObjectNode();
    }

    private JsonNode syncFamily(ObjectNode caller, JsonNode p) {
        // Both are required numbers even when nothing is sent.
        long userLastTime = longParam(p, "USERLASTTIME");
        long labelLastTime = longParam(p, "LABELLASTTIME");
        JsonNode json = jsonParam(p, "JSON");
        if (!json.isObject()) {
            throw new Refusal(400, "JSON must be an object");
        }
        Map<String, ObjectNode> family = table(members, caller);
        // An empty object only pulls changes.
        if (json.size() > 0) {
            saveMember(family, json);
        }
        ArrayNode answer = MAPPER.createArrayNode();
        // A member is returned when it or any of its labels is newer than the client's times,
        // carrying only the newer labels. Example: member UPDATED 1000 with labels at 900 and
        // 1000, USERLASTTIME 1000, LABELLASTTIME 950: the member comes back with just the label at
        // 1000.
        for (ObjectNode member : family.values()) {
            ArrayNode labels = MAPPER.createArrayNode();
            for (JsonNode label : member.get("JSON")) {
                if (label.path("UPDATED").asLong() > labelLastTime) {
                    labels.add(label);
                }
            }
            if (member.path("UPDATED").asLong() > userLastTime || labels.size() > 0) {
                ObjectNode copy = member.deepCopy();
                copy.set("JSON", labels);
                answer.add(copy);
            }
        }
        return answer;
    }

    /** Inserts or updates one member; a field sent as null keeps its stored value. */
    private void saveMember(Map<String, ObjectNode> family, JsonNode json) {
        String id = str(json, "ID");
        if (id.isEmpty()) {
            // A new member gets a random ID, which the answer tells the client.
            id = UUID.randomUUID().toString();
        }
        // Member and all labels sent in this call get the same stamp.
        long now = stamp();
        ObjectNode member = family.get(id);
        if (member == null) {
            member = MAPPER.createObjectNode();
            member.put("ID", id);
            member.put("USERNAME", "");
            member.put("RELATIONSHIP", "0");
            member.put("ISONESELF", 0);
            member.set("JSON", MAPPER.createArrayNode());
            family.put(id, member);
        }
        for (String field : new String[]{"USERNAME", "RELATIONSHIP", "ISONESELF"}) {
            JsonNode value = json.get(field);
            if (value != null && !value.isNull()) {
                // Stored as sent, type included, so ISONESELF sent as "1" stays text; fields other
                // than these three are ignored.
                member.set(field, value);
            }
        }
        member.put("UPDATED", now);
        ArrayNode labels = (ArrayNode) member.get("JSON");
        for (JsonNode sent : json.path("JSON")) {
            if (str(sent, "KEY").isEmpty()) {
                // Nothing is undone: the member's fields, UPDATED and earlier labels of this call
                // are already saved when this refusal ends the call.
                throw new Refusal(400, "label without KEY");
            }
            // A label without GUID is always added as new; one with a GUID updates the stored
            // label with that GUID or is added under it.
            String guid = str(sent, "GUID").isEmpty() ? UUID.randomUUID().toString() : str(sent, "GUID");
            ObjectNode label = null;
            for (JsonNode stored : labels) {
                if (guid.equals(str(stored, "GUID"))) {
                    label = (ObjectNode) stored;
                }
            }
            if (label == null) {
                label = labels.addObject();
                label.put("GUID", guid);
            }
            label.put("USERID", id);
            label.put("KEY", str(sent, "KEY"));
            // A missing VALUE is stored as JSON null, since ObjectNode.set turns a null node into
            // null.
            label.set("VALUE", sent.get("VALUE"));
            label.put("UPDATED", now);
        }
    }

    private JsonNode deleteMember(ObjectNode caller, JsonNode p) {
        ObjectNode answer = MAPPER.createObjectNode();
        // The member and its labels go together; an ID sent as a number matches too, as param
        // gives its text.
        if (table(members, caller).remove(param(p, "ID")) == null) {
            return error("成员不存在");
        }
        answer.put("USER", "1");
        return answer;
    }

    private JsonNode syncHealth(ObjectNode caller, JsonNode p) {
        long lastTime = longParam(p, "LASTTIME");
        JsonNode rows = jsonParam(p, "HEALTHDATA");
        if (!rows.isArray()) {
            throw new Refusal(400, "HEALTHDATA must be an array");
        }
        Map<String, ObjectNode> stored = table(healthRows, caller);
        // Rows are checked one by one, so a bad row refuses the call after the rows before it are
        // already stored.
        for (JsonNode row : rows) {
            for (String field : new String[]{"GUID", "HEALTHTYPE", "KEY", "VALUE", "UNIT", "CREATED", "UPDATED", "USERID"}) {
                if (!row.has(field)) {
                    throw new Refusal(400, "health row without " + field);
                }
            }
            // A row replaces the stored one with its GUID whole; the server does not stamp health
            // rows, so the client's UPDATED decides what comes back.
            stored.put(str(row, "GUID"), (ObjectNode) row.deepCopy());
        }
        ArrayNode answer = MAPPER.createArrayNode();
        for (ObjectNode row : stored.values()) {
            // Rows just sent come back too when their UPDATED is after LASTTIME.
            if (row.path("UPDATED").asLong() > lastTime) {
                answer.add(row);
            }
        }
        return answer;
    }

    private JsonNode reportList(ObjectNode caller, JsonNode p) {
        String lastTime = param(p, "LASTTIME");
        ArrayNode answer = MAPPER.createArrayNode();
        for (ObjectNode report : reports.values()) {
            // LASTTIME is text here and compared by later(): with "0", which is a number but the
            // date is not, the text "2017-05-02 09:30:00" is compared and wins, as '2' sorts after
            // '0'.
            if (owns(caller, report) && later(str(report, "CREATEDATE"), lastTime)) {
                ObjectNode copy = report.deepCopy();
                // The list carries report headers only; results are fetched per GUID.
                copy.remove("RESULTS");
                copy.remove("USERGUID");
                answer.add(copy);
            }
        }
        return answer;
    }

    private JsonNode reportResults(ObjectNode caller, JsonNode p) {
        ObjectNode report = reports.get(param(p, "GUID"));
        if (report == null || !owns(caller, report)) {
            // An unknown report and another user's report both give an empty array, like a report
            // without results.
            return MAPPER.createArrayNode();
        }
        return report.get("RESULTS").deepCopy();
    }

    private JsonNode adviceList(ObjectNode caller, JsonNode p) {
        // Advice uses the numeric UPDATED field, unlike reports, which use CREATEDATE.
        long lastTime = longParam(p, "LASTTIME");
        ArrayNode answer = MAPPER.createArrayNode();
        for (ObjectNode item : advice.values()) {
            if (owns(caller, item) && item.path("UPDATED").asLong() > lastTime) {
                answer.add(item.deepCopy().without("USERGUID"));
            }
        }
        return answer;
    }

    private JsonNode latestVersion(JsonNode p) {
        String pkg = param(p, "PACKAGE");
        // VERSIONCODE must be a number but does not limit the answer: the newest entry for the
        // package is returned whatever the client has.
        longParam(p, "VERSIONCODE");
        ObjectNode newest = null;
        for (ObjectNode version : versions) {
            if (pkg.equals(str(version, "PACKAGE"))
                    && (newest == null || version.path("VERSIONCODE").asLong() > newest.path("VERSIONCODE").asLong())) {
                newest = version;
            }
        }
        return newest == null ? MAPPER.createObjectNode() : newest.deepCopy().without("PACKAGE");
    }

    private synchronized JsonNode upload(String rawQuery, byte[] body, String base) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            // Pairs without '=' or with an empty name are skipped; a repeated name keeps its last
            // value.
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException | IllegalArgumentException e) {
                        throw new Refusal(400, "bad query");
                    }
                }
            }
        }
        // Only that the token is valid matters; the account it names is not used.
        accountOfToken(query.get("token"));
        String key = query.get("key");
        // Limits the key to letters, digits, dot, underscore and hyphen, so it forms one path
        // segment that the file GET's last segment finds again.
        if (key == null || !key.matches("[A-Za-z0-9._-]+")) {
            throw new Refusal(400, "key missing or malformed");
        }
        files.put(key, body);
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("URL", base + "files/" + key);
        return answer;
    }

    private synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** The caller named by a signature (see the header's wire form, Token), or a 401 refusal. */
    private ObjectNode accountOfToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new Refusal(401, "token missing");
        }
        String[] parts;
        try {
            // Undoes the app's substitutions; the MIME decoder skips characters outside the base64
            // alphabet, such as line breaks. The split keeps trailing empty parts. Example:
            // "ORG1|@zhangsan|@<md5>|@1.7.4|@<cert>" gives five parts, of which only the first
            // three are checked.
            byte[] raw = Base64.getMimeDecoder().decode(token.replace('-', '=').replace('_', '+'));
            parts = new String(raw, StandardCharsets.UTF_8).split("\\|@", -1);
        } catch (IllegalArgumentException e) {
            throw new Refusal(401, "token not valid");
        }
        // The account is found by ORGGUID and NAME, and the third part must be one of its
        // signed-in password hashes.
        ObjectNode account = parts.length < 3 ? null : account(parts[0], "NAME", parts[1]);
        Set<String> tokens = account == null ? null : sessions.get(str(account, "USERGUID"));
        if (tokens == null || !tokens.contains(parts[2])) {
            throw new Refusal(401, "token not valid");
        }
        return account;
    }

    private ObjectNode account(String orgGuid, String field, String value) {
        for (ObjectNode account : accounts) {
            // The first account in data-file order wins when several match.
            if (orgGuid.equals(str(account, "ORGGUID")) && value.equals(str(account, field))) {
                return account;
            }
        }
        return null;
    }

    /** PWD/OLDPWD against the stored encoded password or the encoded last SMS code. */
    private boolean passwordMatches(ObjectNode account, String encoded) {
        String code = smsCodes.get(str(account, "PHONE"));
        // An empty value never matches, so an account without PWD cannot sign in until one is set.
        // Example: last code "004213" is accepted when the sent value equals encode("004213").
        return !encoded.isEmpty()
                && (encoded.equals(str(account, "PWD")) || (code != null && encoded.equals(encode(code))));
    }

    private void issueCode(String phone, String purpose) {
        // Six digits with leading zeros: nextInt giving 4213 yields "004213".
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + " (" + purpose + "): " + code);
    }

    private static boolean owns(ObjectNode caller, JsonNode item) {
        return str(caller, "USERGUID").equals(str(item, "USERGUID"));
    }

    private static Map<String, ObjectNode> table(Map<String, Map<String, ObjectNode>> tables, ObjectNode caller) {
        String userGuid = str(caller, "USERGUID");
        // Each user's table is made on first use; LinkedHashMap keeps insertion order in answers.
        if (!tables.containsKey(userGuid)) {
            tables.put(userGuid, new LinkedHashMap<String, ObjectNode>());
        }
        return tables.get(userGuid);
    }

    /** Server update times, strictly increasing. */
    private long stamp() {
        // Two calls in the same millisecond 1000 give 1000 and 1001, and a clock set back still
        // gives larger values. Only called from saveMember, under call's lock.
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /** Dates compare as numbers when both are numbers, else as text ("yyyy-MM-dd HH:mm:ss"). */
    private static boolean later(String date, String since) {
        try {
            // Example: later("1493800000001", "1493800000000") compares numbers and is true;
            // later("2017-05-03", "2017-05-02 09:30:00") falls back to text and is true too, as
            // '3' sorts after '2'.
            return Long.parseLong(date) > Long.parseLong(since);
        } catch (NumberFormatException e) {
            return date.compareTo(since) > 0;
        }
    }

    /**
     * Sent with code 0, as the answer of a call that ran.
     */
    private static ObjectNode error(String text) {
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("ERROR", text);
        return answer;
    }

    /** A field as text; "" when missing or null. */
    private static String str(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? "" : value.asText();
    }

    /**
     * Present but empty text passes; numbers and booleans become their text ("174"), objects and
     * arrays their JSON text.
     */
    private static String param(JsonNode params, String name) {
        JsonNode value = params.get(name);
        if (value == null || value.isNull()) {
            throw new Refusal(400, "missing param " + name);
        }
        return value.isValueNode() ? value.asText() : value.toString();
    }

    private static long longParam(JsonNode params, String name) {
        try {
            // Surrounding spaces are allowed: " 1493800000000 " parses.
            return Long.parseLong(param(params, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, "param " + name + " is not a number");
        }
    }

    /** A param holding JSON, sent as JSON text or as JSON itself. */
    private static JsonNode jsonParam(JsonNode params, String name) {
        JsonNode value = params.get(name);
        if (value == null || value.isNull()) {
            throw new Refusal(400, "missing param " + name);
        }
        // An object or array sent directly is used as is.
        if (!value.isTextual()) {
            return value;
        }
        try {
            return MAPPER.readTree(value.asText());
        } catch (IOException e) {
            throw new Refusal(400, "param " + name + " is not JSON");
        }
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Lowercase hex, two digits a byte, 32 characters in all.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Not expected to happen, since every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /** The app's UserSession.encodeField. */
    static String encode(String text) {
        // MD5 hex of the text, "0" appended, then MD5 hex again.
        return md5Hex(md5Hex(text) + "0");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, and at least one byte otherwise, so the loop
        // ends only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, -1 means no body; 0 would mean a chunked body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            // Closing the response body finishes the response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
