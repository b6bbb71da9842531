// Stand-in for the servers that HandWrite talks to and that can't be had here, on 127.0.0.1 at a free port:
// the people platform (accounts, sign-in, authorization, verification codes, password reset; accounts from
// accounts.tsv beside this file), the upload server (/ocrupload/upload and /ocrupload/reworklist) and the
// download server (/download/: the files of a folder). Point urls.cn_rootUrl, urls.updateCnUrl and
// urls.uploadRootUrl at url() (updateCnUrl with a trailing "/").
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformStandIn {
    // columns of accounts.tsv
    private static final int USERNAME = 0, PASSWORD = 1, UID = 2, NAME = 3, MOBILE = 4, EMAIL = 5, COMPLETE = 6, PROJECTS = 7;
    private final HttpServer server;
    private final List<String[]> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Set<String>> rework = new HashMap<>();
    private final File downloads;
    private final File store;
    private final SecureRandom random = new SecureRandom();

    public PlatformStandIn(File accountsFile, File downloads, File store) throws IOException {
        for (String line : Files.readAllLines(accountsFile.toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) accounts.add(line.split("\t", -1));
        }
        this.downloads = downloads;
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", ex -> answer(ex, this::api));
        server.createContext("/ocrupload/upload", ex -> answer(ex, this::upload));
        server.createContext("/ocrupload/reworklist", ex -> answer(ex, this::reworkList));
        server.createContext("/download/", this::download);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // the code last sent to this mobile number or e-mail address, as the user would read it
    public synchronized String codeSentTo(String to) {
        return codes.get(to);
    }

    // a reviewer sends a received sample back for rework
    public synchronized void sendBack(String uid, String projectNo, String fileName) {
        rework.computeIfAbsent(uid + "/" + projectNo, k -> new LinkedHashSet<>()).add(fileName);
    }

    public File received(String uid, String projectNo, String fileName) {
        return new File(store, uid + "/" + projectNo + "/" + fileName);
    }

    private interface Handler {
        JSONObject handle(HttpExchange ex, byte[] body) throws Exception;
    }

    private synchronized void answer(HttpExchange ex, Handler handler) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        JSONObject out;
        try {
            out = handler.handle(ex, body);
        } catch (Exception e) {
            out = reply(400, "bad request: " + e);
        }
        send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject reply(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String[] account(int column, String value) {
        for (String[] a : accounts) if (a[column].equals(value)) return a;
        return null;
    }

    private JSONObject api(HttpExchange ex, byte[] body) throws Exception {
        JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String[] a;
        switch (ex.getRequestURI().getPath()) {
            case "/api/auth/account/check":
                JSONArray info = new JSONArray();
                for (String[] acc : accounts) {
                    if (acc[USERNAME].equals(in.getString("username"))) info.put(new JSONObject().put("id", acc[UID]).put("name", acc[NAME]));
                }
                JSONObject data = new JSONObject().put("count", String.valueOf(info.length()))
                        .put("account", new JSONObject().put("info", info));
                return reply(200, "ok").put("data", data);
            case "/api/auth/login":
                a = account(UID, in.getString("uid"));
                if (a == null || !a[USERNAME].equals(in.getString("username")) || !a[PASSWORD].equals(in.getString("password"))) {
                    return reply(401, "wrong user name or password");
                }
                JSONObject user = new JSONObject().put("id", a[UID]).put("name", a[NAME]).put("mobile", a[MOBILE])
                        .put("isDonePersonInfo", a[COMPLETE]).put("birthday", "2000-01-01").put("gender", "1")
                        .put("city_id", "1").put("country_id", "1").put("state_id", "1").put("email", a[EMAIL]);
                return reply(200, "ok").put("data", new JSONObject().put("token", UUID.randomUUID().toString()).put("user_info", user));
            case "/api/user/project/isauthed":
                a = account(UID, in.getString("uid"));
                if (a != null && Arrays.asList(a[PROJECTS].split(",")).contains(in.getString("project_no"))) {
                    return reply(200, "authorized");
                }
                return reply(403, "not authorized");
            case "/api/user/sms":
                return sendCode(in.getString("mobile"), MOBILE);
            case "/api/user/email":
                return sendCode(in.getString("email"), EMAIL);
            case "/api/user/pwd/forget":
                String username = in.getString("username");
                if (account(USERNAME, username) == null || !in.getString("code").equals(codes.get(username))) {
                    return reply(422, "wrong verification code");
                }
                if (!in.getString("pwd_new").equals(in.getString("pwd_new_confirm"))) {
                    return reply(422, "the two passwords differ");
                }
                for (String[] acc : accounts) if (acc[USERNAME].equals(username)) acc[PASSWORD] = in.getString("pwd_new");
                codes.remove(username);
                return reply(200, "password changed");
            default:
                return reply(404, "no such api");
        }
    }

    private JSONObject sendCode(String to, int column) throws Exception {
        if (account(column, to) == null) return reply(404, "no account for " + to);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        System.out.println("PlatformStandIn: code " + code + " sent to " + to);
        return reply(200, "code sent");
    }

    private JSONObject upload(HttpExchange ex, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        byte[] zip = null;
        String fileName = null;
        // multipart parts, read byte for byte through ISO-8859-1
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find()) continue;
            String value = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (file.find()) {
                fileName = file.group(1);
                zip = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        JSONObject refused = new JSONObject().put("result", "1");
        String uid = fields.get("uid"), projectNo = fields.get("project_no"), fileHash = fields.get("file_hash");
        if (zip == null || uid == null || account(UID, uid) == null) return refused.put("msg", "unknown uid or no file");
        if (!md5(zip).equals(fileHash)) return refused.put("msg", "file_hash does not match the file");
        if (!md5((fileHash + "calnotix").getBytes(StandardCharsets.UTF_8)).equals(fields.get("upload_hash"))) {
            return refused.put("msg", "upload_hash does not match");
        }
        File target = received(uid, projectNo, fileName);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), zip);
        Set<String> listed = rework.get(uid + "/" + projectNo);
        if (listed != null) listed.remove(fileName);
        return new JSONObject().put("result", "0").put("msg", "ok");
    }

    private JSONObject reworkList(HttpExchange ex, byte[] body) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JSONArray info = new JSONArray();
        for (String name : rework.getOrDefault(query.get("uid") + "/" + query.get("project_no"), new LinkedHashSet<>())) {
            info.put(new JSONObject().put("file_name", name));
        }
        return new JSONObject().put("result", 0).put("data", new JSONObject().put("info", info));
    }

    private void download(HttpExchange ex) throws IOException {
        File f = new File(downloads, ex.getRequestURI().getPath().substring("/download/".length()));
        if (f.isFile() && f.getParentFile().equals(downloads)) {
            send(ex, 200, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
