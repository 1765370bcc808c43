// Stand-in for the app's backend (driver API under /driver, config files under /config/, Weex bundles under /weex/): JDK HttpServer on 127.0.0.1, state in memory.
package com.garlevo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.logging.*;
import java.util.regex.*;

import javax.imageio.ImageIO;

public class DriverBackend {
    public static final int OK = 100200, FAIL = 100400, SESSION_EXPIRED = 100401, CONFIRM_FAR = 100501,
            CONFIRM_EARLY = 100502, CANCEL_LIMIT = 100603, CAPTCHA_REQUIRED = 105402;
    static final int FREE_CODE_REQUESTS = 2, DAILY_CANCELS = 3;
    private static final Logger LOG = Logger.getLogger("backend");
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Path dataFile;
    private HttpServer server;

    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> codeRequests = new HashMap<>();
    private final Set<String> captchaPassed = new HashSet<>();
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final List<Map<String, Object>> gpsRecords = new ArrayList<>();
    private final List<Map<String, String>> errorLogs = new ArrayList<>();
    private final Map<String, byte[]> statics = new HashMap<>();
    private boolean rejectFaces;
    private int seq = 1000;

    static class Driver {
        String driverId, account, password, phone, driverName, pwdType = "1", faceAuth = "0", recruitUrl = "",
                travelRecordButton = "0";
        int failureContinues, cancels;
    }

    static class Order {
        String orderId, carpoolId, driverId, status = "2", scene = "1", startPosition, endPosition, phone,
                passengerOrderType = "1", departNotice = "1", price;
        double startLat, startLng, endLat, endLng;
        int serviceInMinutes;
        long serviceTime, beginTime;
        Long pendingServiceTime;
        boolean pendingCancel;
        List<double[]> track = new ArrayList<>();
    }

    static class Upload {
        String fileId, name, fileToken;
        byte[] bytes;
    }

    static class Data {
        List<Driver> drivers;
        List<Order> orders;
        Map<String, JsonElement> configs;
        Map<String, String> statics;
    }

    /** Reads the data file named by -Dgarlevo.backend.data, else stubs/com/garlevo/backend/drivers.json. */
    public DriverBackend() {
        this(Paths.get(System.getProperty("garlevo.backend.data", "stubs/com/garlevo/backend/drivers.json")));
    }

    public DriverBackend(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** "{backend}" in the data file stands for this server's URL. */
    public synchronized DriverBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Data data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).replace("{backend}", url()), Data.class);
        long now = System.currentTimeMillis();
        for (Driver d : data.drivers) drivers.put(d.driverId, d);
        for (Order o : data.orders) {
            o.serviceTime = now + o.serviceInMinutes * 60_000L;
            orders.put(o.orderId, o);
        }
        if (data.configs != null) data.configs.forEach((k, v) -> putConfig(k, v.toString()));
        // pictures (.png, .jpg, .gif) are given in Base64
        if (data.statics != null) data.statics.forEach((k, v) -> putStatic(k, k.matches(".*\\.(png|jpg|gif)") ? Base64.getDecoder().decode(v) : v.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/", this::handle);
        server.start();
        LOG.info("backend listening at " + url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String serverUrl() {
        return url() + "/driver";
    }

    public String configUrl() {
        return url() + "/config/";
    }

    /** Points the app at this server (AppConstants.serverUrl and the config base URL). */
    public DriverBackend useForApp() {
        System.setProperty("garlevo.server.url", serverUrl());
        System.setProperty("garlevo.config.url", configUrl());
        return this;
    }

    // ---- calls for tests and the launcher (what a person would see or do elsewhere) ----
    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }
    public synchronized int captchaRotation(String captchaToken) { String[] c = captchas.get(captchaToken); return c == null ? -1 : Integer.parseInt(c[1]); }
    public synchronized String orderStatus(String orderId) { return orders.get(orderId).status; }
    public synchronized void requestModify(String orderId, long newServiceTime) { orders.get(orderId).pendingServiceTime = newServiceTime; }
    public synchronized void requestCancel(String orderId) { orders.get(orderId).pendingCancel = true; }
    public synchronized void cancelledToday(String driverId, int times) { drivers.get(driverId).cancels = times; }
    /** From now on uploaded faces do not match the driver's (or match again). */
    public synchronized void rejectFaces(boolean reject) { rejectFaces = reject; }
    public synchronized byte[] uploadedFile(String fileId) { Upload u = uploads.get(fileId); return u == null ? null : u.bytes; }
    public synchronized List<Map<String, Object>> gpsRecords() { return new ArrayList<>(gpsRecords); }
    public synchronized List<Map<String, String>> errorLogs() { return new ArrayList<>(errorLogs); }
    public synchronized void putConfig(String name, String json) { statics.put("/config/" + name, json.getBytes(StandardCharsets.UTF_8)); }
    /** Any GET file, e.g. Weex module index, bundles and zips; null removes it (404). */
    public synchronized void putStatic(String path, byte[] content) { if (content == null) statics.remove(path); else statics.put(path, content); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/driver/")) {
                Req r = new Req(ex);
                Object result;
                synchronized (this) {
                    result = api(path.substring("/driver".length()), r);
                }
                reply(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/captcha/img/")) {
                String[] c;
                synchronized (this) {
                    c = captchas.get(path.substring(13).replace(".png", ""));
                }
                if (c == null) reply(ex, 404, "text/plain", "no captcha".getBytes());
                else reply(ex, 200, "image/png", captchaImage(Integer.parseInt(c[1])));
            } else {
                byte[] content;
                synchronized (this) {
                    content = statics.get(path);
                }
                if (content == null) reply(ex, 404, "text/plain", "not found".getBytes());
                else if (path.startsWith("/apk/")) download(ex, content);
                else reply(ex, 200, path.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream", content);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "backend failure", e);
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An APK comes at about 800 KB/s, as a phone's network brings it, so that a download can be stopped midway. */
    private static void download(HttpExchange ex, byte[] apk) throws IOException, InterruptedException {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < apk.length; i += 16384) {
                out.write(apk, i, Math.min(16384, apk.length - i));
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException e) {
            LOG.info("the phone stopped the download: " + e.getMessage());
        }
    }

    private Object api(String path, Req r) {
        switch (path) {
            case "/send/code": return sendCode(r.p("phone"));
            case "/captcha/create": return createCaptcha(r.p("phone"));
            case "/captcha/verify": return verifyCaptcha(r.p("captcha_token"), r.p("angle"));
            case "/verify/code": return codeMatches(r) ? ok(null) : fail("验证码错误");
            case "/phone/login": return phoneLogin(r);
            case "/account/login": return accountLogin(r.p("account"), r.p("password"));
            case "/change/password": return changePassword(r);
            case "/logout": sessions.remove(r.token); return ok(null);
            case "/upload/error/log": return errorLog(r);
        }
        Driver d = drivers.get(sessions.get(r.token));
        if (d == null) return env(SESSION_EXPIRED, "登录已失效，请重新登录", null);
        switch (path) {
            case "/online/query/face/auth/config": return ok(map("travelRecordButton", d.travelRecordButton));
            case "/face/check": return faceCheck(d, r);
            case "/route/next/order/check": return ok(map("existNext", orders.values().stream().filter(o -> o.driverId.equals(d.driverId) && "256".contains(o.status)).count() > 1 ? "1" : "0"));
            case "/route/service/detail": return tripDetail(d, r.p("order_carpool_id"));
            case "/ordernew/gps/query": return locations(d);
            case "/ordernew/driver/gps/upload": return gpsUpload(d, r.p("gps_data"));
            case "/oss/upload/initialize": return uploadInit(r);
            case "/oss/upload/putobject": return uploadPut(r, null);
            case "/oss/upload/file/voice": return uploadPut(r, r.p("order_id"));
        }
        Order o = orders.get(r.p(path.startsWith("/ordernew/driver/") ? "order_ids" : "order_id"));
        if (o == null || !o.driverId.equals(d.driverId)) return fail("订单不存在");
        switch (path) {
            case "/order/detail": return ok(map("departNotice", o.departNotice, "orderStatus", o.status));
            case "/order/price/compute/current": return ok(map("driverPrice", price(o)));
            case "/contact/passenger":
                LOG.info("connecting driver " + d.phone + " with passenger " + o.phone);
                return ok(null);
            case "/third/channel/modify/order/confirm":
                if (o.pendingServiceTime == null) return fail("没有待确认的改单");
                if ("1".equals(r.p("confirm"))) o.serviceTime = o.pendingServiceTime;
                o.pendingServiceTime = null;
                return ok(null);
            case "/third/channel/cancel/order/confirm":
                if (!o.pendingCancel) return fail("没有待确认的取消");
                o.pendingCancel = false;
                if ("1".equals(r.p("confirm"))) o.status = "8";
                return ok(null);
            case "/ordernew/driver/cancel":
                if (!o.status.equals("2")) return fail("当前状态不可取消");
                if (d.cancels >= DAILY_CANCELS) return env(CANCEL_LIMIT, "今日取消次数已达上限", null);
                d.cancels++;
                o.status = "8";
                return ok(null);
            case "/ordernew/driver/arrive": return move(o, r, "2", "5");
            case "/ordernew/driver/begin/service": return move(o, r, "5", "6");
            case "/ordernew/driver/end/service": return move(o, r, "6", "7");
        }
        return fail("未知接口 " + path);
    }

    private Object sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        int n = codeRequests.merge(phone, 1, Integer::sum);
        if (n > FREE_CODE_REQUESTS && !captchaPassed.remove(phone)) return env(CAPTCHA_REQUIRED, "请先完成安全验证", null);
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        LOG.info("SMS to " + phone + ": 您的验证码是 " + code);
        return ok(null);
    }

    private Object createCaptcha(String phone) {
        if (phone == null || phone.isEmpty()) return fail("手机号不能为空");
        String token = UUID.randomUUID().toString();
        captchas.put(token, new String[]{phone, String.valueOf(30 + random.nextInt(300))});
        return ok(map("captchaToken", token, "img", url() + "/captcha/img/" + token + ".png"));
    }

    /** The image is shown turned by its rotation; the answer turns it back upright within 10 degrees. */
    private Object verifyCaptcha(String token, String angle) {
        String[] c = captchas.remove(token == null ? "" : token);
        if (c == null) return fail("验证已过期，请刷新");
        double off;
        try {
            off = ((Integer.parseInt(c[1]) + Double.parseDouble(angle)) % 360 + 360) % 360;
        } catch (RuntimeException e) {
            return fail("验证失败，请重试");
        }
        if (Math.min(off, 360 - off) > 10) return fail("验证失败，请重试");
        captchaPassed.add(c[0]);
        return ok(null);
    }

    private static byte[] captchaImage(int rotation) throws IOException {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3A7BD5));
        g.fillOval(0, 0, 160, 160);
        g.rotate(Math.toRadians(rotation), 80, 80);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(12));
        g.drawLine(80, 135, 80, 30);
        g.fillPolygon(new int[]{80, 50, 110}, new int[]{15, 55, 55}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private boolean codeMatches(Req r) {
        String code = smsCodes.get(r.p("phone"));
        return code != null && code.equals(r.p("code"));
    }

    private Driver byPhone(String phone) {
        return drivers.values().stream().filter(d -> d.phone.equals(phone)).findFirst().orElse(null);
    }

    private Object phoneLogin(Req r) {
        if (!codeMatches(r)) return fail("验证码错误");
        Driver d = byPhone(r.p("phone"));
        if (d == null) return fail("该手机号未注册");
        smsCodes.remove(d.phone);
        return ok(login(d));
    }

    private Object accountLogin(String account, String password) {
        Driver d = drivers.values().stream().filter(x -> x.account.equals(account)).findFirst().orElse(null);
        if (d == null || !d.password.equals(password)) return fail("账号或密码错误");
        return ok(login(d));
    }

    private Object changePassword(Req r) {
        if (!codeMatches(r)) return fail("验证码错误");
        Driver d = byPhone(r.p("phone"));
        if (d == null) return fail("该手机号未注册");
        String password = r.p("password");
        if (password == null || password.length() < 6) return fail("密码格式不正确");
        d.password = password;
        smsCodes.remove(d.phone);
        return ok(login(d));
    }

    private Map<String, Object> login(Driver d) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, d.driverId);
        return user(d, token);
    }

    private Map<String, Object> user(Driver d, String token) {
        return map("token", token, "account", d.account, "driverName", d.driverName, "phone", d.phone, "driverId", d.driverId,
                "pwdType", d.pwdType, "faceAuth", d.faceAuth, "failureContinues", String.valueOf(d.failureContinues),
                "recruitUrl", d.recruitUrl, "travelRecordButton", d.travelRecordButton);
    }

    private Object faceCheck(Driver d, Req r) {
        if (!"1".equals(r.p("check_type"))) {
            Upload u = uploads.get(String.valueOf(r.p("file_id")));
            if (rejectFaces || u == null || u.bytes == null || u.bytes.length == 0) {
                d.failureContinues++;
                return fail("人脸核验未通过，请重新拍摄");
            }
            d.failureContinues = 0;
        }
        return ok(user(d, r.token));
    }

    private Object tripDetail(Driver d, String carpoolId) {
        List<Map<String, Object>> list = new ArrayList<>();
        Order pending = null;
        for (Order o : orders.values()) {
            if (!o.carpoolId.equals(carpoolId) || !o.driverId.equals(d.driverId)) continue;
            list.add(map("orderCarpoolId", o.carpoolId, "orderId", o.orderId, "orderStatus", o.status, "orderScene", o.scene,
                    "serviceTimeStr", time(o.serviceTime), "serviceTimeOrigin", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.serviceTime)),
                    "startPosition", o.startPosition, "endPosition", o.endPosition, "phone", o.phone,
                    "realPhoneLastFour", o.phone.substring(o.phone.length() - 4), "startLongitude", o.startLng,
                    "startLatitude", o.startLat, "endLongitude", o.endLng, "endLatitude", o.endLat,
                    "passengerOrderType", o.passengerOrderType, "customPhone", o.phone));
            if (o.pendingServiceTime != null || o.pendingCancel) pending = o;
        }
        if (list.isEmpty()) return fail("行程不存在");
        // unconfirmed: "0" a change and "2" a cancel wait for the driver, "1" nothing waits
        Map<String, Object> data = map("orderInfoDtoList", list, "unconfirmed", pending == null ? "1" : pending.pendingServiceTime != null ? "0" : "2");
        if (pending != null) data.put("orderModifyConfirmationInfo", map("serviceTime", time(pending.serviceTime),
                "serviceTypeDes", "预约用车", "modifyServiceTime", pending.pendingServiceTime == null ? null : time(pending.pendingServiceTime)));
        return ok(data);
    }

    private Object locations(Driver d) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.driverId.equals(d.driverId) && "256".contains(o.status)) {
                list.add(map("type", o.status.equals("6") ? "5" : "1", "orderId", o.orderId, "order_scene", o.scene));
            }
        }
        return env(OK, "成功", list);
    }

    private Object gpsUpload(Driver d, String json) {
        List<Map<String, Object>> records;
        try {
            records = gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() { }.getType());
        } catch (RuntimeException e) {
            return fail("gps_data格式错误");
        }
        if (records == null) return fail("gps_data不能为空");
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> rec : records) {
            String id = "G" + (++seq);
            rec.put("id", id);
            rec.put("driverId", d.driverId);
            gpsRecords.add(rec);
            ids.add(id);
            Order o = orders.get(String.valueOf(rec.get("order_ids")));
            if (o != null && o.driverId.equals(d.driverId) && o.status.equals("6")) {
                o.track.add(new double[]{num(rec.get("latitude")), num(rec.get("longitude"))});
            }
        }
        return ok(map("ids", ids));
    }

    private Object uploadInit(Req r) {
        if (r.p("name") == null) return fail("文件名不能为空");
        Upload u = new Upload();
        u.fileId = "F" + (++seq);
        u.name = r.p("name");
        u.fileToken = UUID.randomUUID().toString();
        uploads.put(u.fileId, u);
        return ok(fileInfo(u));
    }

    private Object uploadPut(Req r, String orderId) {
        Upload u = uploads.values().stream().filter(x -> x.fileToken.equals(r.p("file_token"))).findFirst().orElse(null);
        if (u == null) return fail("上传凭证无效");
        byte[] bytes = r.files.get("file");
        if (bytes == null) return fail("缺少文件");
        u.bytes = bytes;
        statics.put("/files/" + u.fileId, bytes);
        LOG.info("stored upload " + u.fileId + " (" + bytes.length + " bytes)" + (orderId == null ? "" : " for order " + orderId));
        return ok(fileInfo(u));
    }

    private Map<String, Object> fileInfo(Upload u) {
        String path = url() + "/files/" + u.fileId;
        return map("fileId", u.fileId, "name", u.name, "path", path, "thumbPath", path, "fileToken", u.fileToken);
    }

    private Object errorLog(Req r) {
        Map<String, String> log = new LinkedHashMap<>(r.params);
        log.put("id", "E" + (++seq));
        errorLogs.add(log);
        LOG.info("error log " + log.get("id") + " from app " + log.get("app_version"));
        return ok(map("id", log.get("id")));
    }

    /** Status moves one step; type "2" is the driver's confirmation after 100501/100502. */
    private Object move(Order o, Req r, String from, String to) {
        if (!o.status.equals(from)) return fail("订单状态已变更，请刷新");
        double lat = num(r.p("latitude")), lng = num(r.p("longitude"));
        if (!"2".equals(r.p("type"))) {
            if (to.equals("5") && distance(lat, lng, o.startLat, o.startLng) > 500)
                return env(CONFIRM_FAR, "距离上车点还有" + Math.round(distance(lat, lng, o.startLat, o.startLng)) + "米，确认已到达？", null);
            if (to.equals("6") && System.currentTimeMillis() < o.serviceTime - 10 * 60_000L)
                return env(CONFIRM_EARLY, "未到预约用车时间，确认开始服务？", null);
            if (to.equals("7") && distance(lat, lng, o.endLat, o.endLng) > 1000)
                return env(CONFIRM_FAR, "距离目的地还有" + Math.round(distance(lat, lng, o.endLat, o.endLng)) + "米，确认结束服务？", null);
        }
        if (to.equals("6")) o.beginTime = System.currentTimeMillis();
        if (!to.equals("5")) o.track.add(new double[]{lat, lng});
        if (to.equals("7")) o.price = price(o);
        o.status = to;
        return ok(null);
    }

    /** 10 yuan start, 2.5 per km driven (from the GPS track since service began), 0.5 per minute. */
    private String price(Order o) {
        if (o.price != null) return o.price;
        if (!o.status.equals("6")) return "0.00";
        double km = 0;
        for (int i = 1; i < o.track.size(); i++) {
            km += distance(o.track.get(i - 1)[0], o.track.get(i - 1)[1], o.track.get(i)[0], o.track.get(i)[1]) / 1000;
        }
        long minutes = (System.currentTimeMillis() - o.beginTime) / 60_000L;
        return String.format("%.2f", 10 + 2.5 * km + 0.5 * minutes);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    private static double num(Object v) {
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(ms));
    }

    private static Map<String, Object> ok(Object data) {
        return env(OK, "成功", data == null ? new HashMap<>() : data);
    }

    private static Map<String, Object> fail(String message) {
        return env(FAIL, message, null);
    }

    private static Map<String, Object> env(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Query and form fields, multipart files, and the session token of "Authorization: Basic base64(token)". */
    private static class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String token = "";

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9));
            else form(new String(body, StandardCharsets.UTF_8));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic ")) {
                try {
                    token = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        String p(String name) {
            return params.get(name);
        }

        private static byte[] readAll(HttpExchange ex) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }

        private void form(String text) throws IOException {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            Pattern name = Pattern.compile("name=\"([^\"]*)\""), fileName = Pattern.compile("filename=\"([^\"]*)\"");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = name.matcher(headers);
                if (!n.find()) continue;
                if (fileName.matcher(headers).find()) files.put(n.group(1), content);
                else params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the stand-in until killed: java com.garlevo.backend.DriverBackend [data file]. */
    public static void main(String[] args) throws IOException {
        DriverBackend backend = args.length > 0 ? new DriverBackend(Paths.get(args[0])) : new DriverBackend();
        backend.start();
        System.out.println("-Dgarlevo.server.url=" + backend.serverUrl() + " -Dgarlevo.config.url=" + backend.configUrl());
    }
}
