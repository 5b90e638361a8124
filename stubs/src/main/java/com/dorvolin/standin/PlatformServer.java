// Stand-in for the platform's sign-in and billing service (the server behind UrlConstants.BASE_URL):
// a small HTTP server on 127.0.0.1 at a free port that answers the SDK's paths from in-memory state.
// It contacts nothing. Requests are form params (POST body or GET query, UTF-8); replies are
// {"state":..,"msg":..,"data":{..}}: state 1 ok, 0 refused, 2 slide check needed, -1018 session expired.
// A session is the "token" param a login handed out.
//
// Paths (after the base URL):
//   sdk/switch            the platform switches (setSwitch) and heartbeat_interval
//   sdk/channel_info      channel_info set for the param channel_id (setChannelInfo), else 0
//   sdk/update_report     records the update dialog's choice (sdk_id, action)
//   user/login            user_name + password; with a slide check demanded, 2 unless a scene is sent
//   user/register         user_name + password (a new account); an empty user_name makes a guest
//                         account with a generated name and password; same slide check as login
//   user/token_login      user_name + token of a live session, else -1018
//   user/onekey_login     access_token given to putOneKeyToken: logs in (or creates) that phone's account
//   user/phone_login      phone + the code send_vercode issued for "phone_login"; creates the account once
//   user/send_vercode     phone + type ("phone_login", "reset_pwd": needs a bound account); issues a
//                         6-digit code (getIssuedCode), data user_name for reset_pwd
//   user/reset_pwd        phone + code issued for "reset_pwd" + password: sets it, data account_name
//   user/service_info     service_url, service_image (setServiceInfo)
//   user/wechat_login     code given to putWechatCode: logs in (or creates) that WeChat user's account
//   user/real_name        needs a session; real_name + an 18-digit id_number: verifies the account, age
//                         from the id number's birth date
//   user/verify_login     a channel's login params: logs in (or creates) account "ch_<userId>"
//   user/login_not_found  records it
//   pay/create_order      needs a session; money > 0; creates an unpaid order: order_sn, h5_url
//   pay/h5                the order's pay page (HTML)
//   pay/query_order       order_sn: 1 only once markPaid(order_sn) was called, else 0
//   pay/notify_order      order_sn: 1 and marks it notified when the order exists, else 0
//   user_center/bubble    needs a session; the bubble set by setBubble, else 0
//   user_center/unread_count  needs a session; total_unread_count (setUnreadCount)
//   live/info             live_id: the live started by startLive (state 1) or state 0
//   live/notice           live_id: the notice set by setLiveNotice (state 1) or state 0
//   live/heartbeat        live_room_id: recorded
//   log/event             event + data (JSON): recorded (getEvents)
//   anything else         HTTP 404
//
// Test controls: start(), stop(), setSwitch, setHeartbeatInterval, addAccount, setRealName,
// setUnreadCount, setDynamicLogin (password logins of the account answer login_type "dynamic"),
// putOneKeyToken, putWechatCode, getIssuedCode, demandSlideCheck (next login/register needs a
// scene), expireSessions (every token so far gives -1018), markPaid, getOrder, setBubble,
// startLive, stopLive, setLiveNotice, clearLiveNotice, setServiceInfo, setChannelInfo, setGameUrl,
// getEvents, getRequests(path), failNext(httpStatus) and emptyNext(times) (the next replies are that
// HTTP status / an empty 200 body).
package com.dorvolin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {

    public static final int STATE_OK = 1;
    public static final int STATE_REFUSED = 0;
    public static final int STATE_NEED_SLIDE_VERIFY = 2;
    public static final int STATE_SESSION_EXPIRED = -1018;

    /**
     * One request as received
     */
    public static class Request {
        public final String path;
        public final String method;
        public final Map<String, String> params;
        /**
         * the wToken header, or null
         */
        public final String wToken;

        Request(String path, String method, Map<String, String> params, String wToken) {
            this.path = path;
            this.method = method;
            this.params = params;
            this.wToken = wToken;
        }
    }

    private static class Account {
        String userId;
        String userName;
        String passwordHash;
        String phone;
        boolean verified;
        int age;
        int limitTotalPlayTime;
        int unreadCount;
        boolean dynamicLogin;
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl;

    private final Map<String, Boolean> switches = new LinkedHashMap<>();
    private int heartbeatInterval = 1;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String[]> issuedCodes = new HashMap<>();
    private final Map<String, String> oneKeyTokens = new HashMap<>();
    private final Map<String, String> wechatCodes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, JSONObject> lives = new HashMap<>();
    private final Map<String, JSONObject> notices = new HashMap<>();
    private final Map<String, String> channelInfos = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private JSONObject bubble;
    private String serviceUrl = "";
    private String serviceImage = "";
    private String gameUrl = "";
    private boolean slideCheckDemanded;
    private int failNextStatus;
    private int emptyReplies;
    private int nextUserId = 10001;
    private int nextOrder = 1;
    private int nextGuest = 1;

    public PlatformServer() {
        for (String name : new String[]{"is_show_wechat_login", "is_show_phone_login", "is_show_account_login",
                "is_show_phone_reg_default", "login_need_verified", "login_force_verified",
                "show_game_experience_remind", "live_switch"}) {
            switches.put(name, false);
        }
    }

    /**
     * @return the base URL, "http://127.0.0.1:<port>/"
     */
    public String start() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- test controls

    public synchronized void setSwitch(String name, boolean on) {
        switches.put(name, on);
    }

    public synchronized void setHeartbeatInterval(int minutes) {
        heartbeatInterval = minutes;
    }

    /**
     * @param phone bound phone, or null
     * @return the new account's user id
     */
    public synchronized String addAccount(String userName, String password, String phone) {
        return createAccount(userName, password, phone).userId;
    }

    /**
     * Marks the account's real name as verified at this age, with this play-time limit in minutes
     */
    public synchronized void setRealName(String userName, int age, int limitTotalPlayTime) {
        Account account = accounts.get(userName);
        account.verified = true;
        account.age = age;
        account.limitTotalPlayTime = limitTotalPlayTime;
    }

    public synchronized void setUnreadCount(String userName, int count) {
        accounts.get(userName).unreadCount = count;
    }

    public synchronized void setDynamicLogin(String userName, boolean dynamic) {
        accounts.get(userName).dynamicLogin = dynamic;
    }

    /**
     * The WeChat app will answer a login with this auth code for this WeChat user
     */
    public synchronized void putWechatCode(String code, String wechatUserId) {
        wechatCodes.put(code, wechatUserId);
    }

    /**
     * A one-key login token the carrier issued for this phone (used once)
     */
    public synchronized void putOneKeyToken(String token, String phone) {
        oneKeyTokens.put(token, phone);
    }

    /**
     * @return the last code sent to this phone and not yet used, or null
     */
    public synchronized String getIssuedCode(String phone) {
        String[] issued = issuedCodes.get(phone);
        return issued == null ? null : issued[1];
    }

    /**
     * The next login or register without a scene is answered with state 2
     */
    public synchronized void demandSlideCheck() {
        slideCheckDemanded = true;
    }

    /**
     * Every session handed out so far ends: requests with its token get -1018
     */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    public synchronized void markPaid(String orderSn) {
        orders.get(orderSn).put("paid", "1");
    }

    /**
     * @return a copy of the order's params plus order_sn, user_id, paid and notified ("1"/"0"), or null
     */
    public synchronized Map<String, String> getOrder(String orderSn) {
        Map<String, String> order = orders.get(orderSn);
        return order == null ? null : new HashMap<>(order);
    }

    public synchronized void setBubble(int type, String tips, String tipsUrl, int queryInterval, int duration, String bubbleJson) {
        bubble = new JSONObject();
        put(bubble, "type", type);
        put(bubble, "tips", tips);
        put(bubble, "tips_url", tipsUrl);
        put(bubble, "query_interval", queryInterval);
        put(bubble, "duration", duration);
        put(bubble, "bubble_json", bubbleJson);
    }

    /**
     * A live in room liveRoomId; an address that is not .flv asks the SDK to probe it
     */
    public synchronized void startLive(int liveId, String liveRoomId, String liveUrl, int liveKind) {
        JSONObject live = new JSONObject();
        put(live, "state", 1);
        put(live, "live_url", liveUrl);
        put(live, "live_kind", liveKind);
        put(live, "user_id", "");
        put(live, "callback", newToken());
        put(live, "live_room_id", liveRoomId);
        put(live, "extra", "");
        put(live, "need_probe", !liveUrl.contains(".flv"));
        put(live, "user_agent", "");
        lives.put(String.valueOf(liveId), live);
    }

    public synchronized void stopLive(int liveId) {
        lives.remove(String.valueOf(liveId));
    }

    public synchronized void setLiveNotice(int liveId, String title, String subTitle, String startPlayTime) {
        JSONObject notice = new JSONObject();
        put(notice, "state", 1);
        put(notice, "title", title);
        put(notice, "sub_title", subTitle);
        put(notice, "start_play_time", startPlayTime);
        notices.put(String.valueOf(liveId), notice);
    }

    public synchronized void clearLiveNotice(int liveId) {
        notices.remove(String.valueOf(liveId));
    }

    public synchronized void setServiceInfo(String url, String image) {
        serviceUrl = url;
        serviceImage = image;
    }

    public synchronized void setChannelInfo(String channelId, String info) {
        channelInfos.put(channelId, info);
    }

    public synchronized void setGameUrl(String url) {
        gameUrl = url;
    }

    /**
     * @return the names of the events reported to log/event, in order
     */
    public synchronized List<String> getEvents() {
        List<String> events = new ArrayList<>();
        for (Request request : getRequests("log/event")) {
            events.add(request.params.get("event"));
        }
        return events;
    }

    /**
     * @param path e.g. "user/login"
     */
    public synchronized List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * The next request is answered with this HTTP status and no body
     */
    public synchronized void failNext(int httpStatus) {
        failNextStatus = httpStatus;
    }

    /**
     * The next requests are answered with 200 and an empty body
     */
    public synchronized void emptyNext(int times) {
        emptyReplies = times;
    }

    // ---------------------------------------------------------------- serving

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            synchronized (this) {
                requests.add(new Request(path, exchange.getRequestMethod(), params, exchange.getRequestHeaders().getFirst("wToken")));
                if (failNextStatus != 0) {
                    status = failNextStatus;
                    failNextStatus = 0;
                    body = "";
                } else if (emptyReplies > 0) {
                    emptyReplies--;
                    body = "";
                } else if (path.equals("pay/h5")) {
                    type = "text/html; charset=utf-8";
                    body = payPage(params.get("order_sn"));
                } else {
                    body = answer(path, params);
                    if (body == null) {
                        status = 404;
                        body = "";
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * @return the JSON reply, or null for an unknown path
     */
    private String answer(String path, Map<String, String> p) throws Exception {
        Account session = sessions.get(p.get("token"));
        switch (path) {
            case "sdk/switch": {
                JSONObject data = new JSONObject();
                for (Map.Entry<String, Boolean> entry : switches.entrySet()) {
                    data.put(entry.getKey(), entry.getValue().booleanValue());
                }
                data.put("heartbeat_interval", heartbeatInterval);
                return reply(STATE_OK, "", data);
            }
            case "sdk/channel_info": {
                String info = channelInfos.get(p.get("channel_id"));
                if (info == null) {
                    return reply(STATE_REFUSED, "没有渠道信息", null);
                }
                return reply(STATE_OK, "", new JSONObject().put("channel_info", info));
            }
            case "sdk/update_report":
            case "user/login_not_found":
            case "live/heartbeat":
            case "log/event":
                return reply(STATE_OK, "", null);
            case "user/login":
            case "user/register": {
                if (slideCheckDemanded) {
                    if (isEmpty(p.get("scene"))) {
                        return reply(STATE_NEED_SLIDE_VERIFY, "请先完成滑动验证", null);
                    }
                    slideCheckDemanded = false;
                }
                String userName = p.get("user_name");
                String password = p.get("password");
                if (path.equals("user/login")) {
                    Account account = accounts.get(userName);
                    if (account == null || !account.passwordHash.equals(hash(password))) {
                        return reply(STATE_REFUSED, "账号或密码错误", null);
                    }
                    return loginReply(account, account.dynamicLogin ? "dynamic" : "account", password);
                }
                if (isEmpty(userName)) {
                    do {
                        userName = "guest" + (nextGuest++);
                    } while (accounts.containsKey(userName));
                    password = newToken().substring(0, 8);
                    return loginReply(createAccount(userName, password, null), "guest", password);
                }
                if (accounts.containsKey(userName)) {
                    return reply(STATE_REFUSED, "账号已存在", null);
                }
                if (isEmpty(password)) {
                    return reply(STATE_REFUSED, "密码不能为空", null);
                }
                return loginReply(createAccount(userName, password, null), "register", password);
            }
            case "user/token_login": {
                if (session == null) {
                    return reply(STATE_SESSION_EXPIRED, "登录已过期，请重新登录", null);
                }
                if (!session.userName.equals(p.get("user_name"))) {
                    return reply(STATE_REFUSED, "账号与登录信息不符", null);
                }
                return loginReply(session, "token", "");
            }
            case "user/onekey_login": {
                String phone = oneKeyTokens.remove(p.get("access_token"));
                if (phone == null) {
                    return reply(STATE_REFUSED, "一键登录失败", null);
                }
                return loginReply(accountOfPhone(phone), "onekey", "");
            }
            case "user/phone_login": {
                String phone = p.get("phone");
                if (!useCode(phone, "phone_login", p.get("code"))) {
                    return reply(STATE_REFUSED, "验证码错误", null);
                }
                return loginReply(accountOfPhone(phone), "phone", "");
            }
            case "user/send_vercode": {
                String phone = p.get("phone");
                String kind = p.get("type");
                if (isEmpty(phone)) {
                    return reply(STATE_REFUSED, "手机号不能为空", null);
                }
                Account bound = findByPhone(phone);
                if ("reset_pwd".equals(kind) && bound == null) {
                    return reply(STATE_REFUSED, "该手机号没有绑定账号", null);
                }
                issuedCodes.put(phone, new String[]{kind, String.format("%06d", random.nextInt(1000000))});
                return reply(STATE_OK, "验证码已发送", new JSONObject().put("user_name", bound == null ? "" : bound.userName));
            }
            case "user/reset_pwd": {
                String phone = p.get("phone");
                Account bound = findByPhone(phone);
                if (bound == null || !useCode(phone, "reset_pwd", p.get("code"))) {
                    return reply(STATE_REFUSED, "验证码错误", null);
                }
                if (isEmpty(p.get("password"))) {
                    return reply(STATE_REFUSED, "密码不能为空", null);
                }
                bound.passwordHash = hash(p.get("password"));
                return reply(STATE_OK, "", new JSONObject().put("account_name", bound.userName));
            }
            case "user/service_info":
                return reply(STATE_OK, "", new JSONObject().put("service_url", serviceUrl).put("service_image", serviceImage));
            case "user/wechat_login": {
                String wechatUserId = wechatCodes.remove(p.get("code"));
                if (wechatUserId == null) {
                    return reply(STATE_REFUSED, "微信授权失败", null);
                }
                Account account = accounts.get("wx_" + wechatUserId);
                return loginReply(account != null ? account : createAccount("wx_" + wechatUserId, newToken(), null), "wechat", "");
            }
            case "user/real_name": {
                String idNumber = String.valueOf(p.get("id_number"));
                if (session == null) {
                    return reply(STATE_SESSION_EXPIRED, "登录已过期，请重新登录", null);
                }
                if (isEmpty(p.get("real_name")) || !idNumber.matches("\\d{17}[\\dXx]")) {
                    return reply(STATE_REFUSED, "姓名或身份证号不正确", null);
                }
                java.time.LocalDate birth = java.time.LocalDate.parse(idNumber.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                session.verified = true;
                session.age = java.time.Period.between(birth, java.time.LocalDate.now()).getYears();
                return reply(STATE_OK, "认证成功", new JSONObject().put("age", session.age));
            }
            case "user/verify_login": {
                String channelUserId = p.get("userId");
                if (isEmpty(channelUserId)) {
                    return reply(STATE_REFUSED, "渠道登录校验失败", null);
                }
                Account account = accounts.get("ch_" + channelUserId);
                if (account == null) {
                    account = createAccount("ch_" + channelUserId, newToken(), null);
                }
                return loginReply(account, "channel", "");
            }
            case "pay/create_order": {
                if (session == null) {
                    return reply(STATE_SESSION_EXPIRED, "登录已过期，请重新登录", null);
                }
                double money;
                try {
                    money = Double.parseDouble(p.get("money"));
                } catch (Exception e) {
                    money = 0;
                }
                if (money <= 0) {
                    return reply(STATE_REFUSED, "金额错误", null);
                }
                String orderSn = "SN" + System.currentTimeMillis() + (nextOrder++);
                Map<String, String> order = new HashMap<>(p);
                order.remove("token");
                order.put("order_sn", orderSn);
                order.put("user_id", session.userId);
                order.put("paid", "0");
                order.put("notified", "0");
                orders.put(orderSn, order);
                return reply(STATE_OK, "", new JSONObject().put("order_sn", orderSn)
                        .put("h5_url", baseUrl + "pay/h5?order_sn=" + orderSn).put("money", p.get("money")));
            }
            case "pay/query_order": {
                Map<String, String> order = orders.get(p.get("order_sn"));
                if (order == null) {
                    return reply(STATE_REFUSED, "订单不存在", null);
                }
                if (!"1".equals(order.get("paid"))) {
                    return reply(STATE_REFUSED, "订单未支付", null);
                }
                return reply(STATE_OK, "", new JSONObject().put("order_sn", order.get("order_sn")).put("money", order.get("money")));
            }
            case "pay/notify_order": {
                Map<String, String> order = orders.get(p.get("order_sn"));
                if (order == null) {
                    return reply(STATE_REFUSED, "订单不存在", null);
                }
                order.put("notified", "1");
                return reply(STATE_OK, "", null);
            }
            case "user_center/bubble":
                if (session == null) {
                    return reply(STATE_SESSION_EXPIRED, "登录已过期，请重新登录", null);
                }
                if (bubble == null) {
                    return reply(STATE_REFUSED, "暂无气泡", null);
                }
                return reply(STATE_OK, "", bubble);
            case "user_center/unread_count":
                if (session == null) {
                    return reply(STATE_SESSION_EXPIRED, "登录已过期，请重新登录", null);
                }
                return reply(STATE_OK, "", new JSONObject().put("total_unread_count", session.unreadCount));
            case "live/info": {
                JSONObject live = lives.get(p.get("live_id"));
                return reply(STATE_OK, "", live == null ? new JSONObject().put("state", 0) : live);
            }
            case "live/notice": {
                JSONObject notice = notices.get(p.get("live_id"));
                return reply(STATE_OK, "", notice == null ? new JSONObject().put("state", 0) : notice);
            }
            default:
                return null;
        }
    }

    /**
     * A new session for the account. password is echoed only where the request carried it
     * (or a guest account was generated)
     */
    private String loginReply(Account account, String loginType, String password) throws Exception {
        String token = newToken();
        sessions.put(token, account);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("code", newToken().substring(0, 16));
        data.put("user_id", account.userId);
        data.put("user_name", account.userName);
        data.put("password", password);
        data.put("game_url", gameUrl);
        data.put("login_type", loginType);
        data.put("is_verified", account.verified ? 1 : 0);
        data.put("age", account.age);
        data.put("underage", account.verified && account.age < 18 ? 1 : 0);
        data.put("remind_state", 0);
        data.put("bind_phone_state", account.phone == null ? 0 : 1);
        data.put("limit_total_play_time", account.limitTotalPlayTime);
        return reply(STATE_OK, "登录成功", data);
    }

    private String payPage(String orderSn) {
        Map<String, String> order = orders.get(orderSn);
        if (order == null) {
            return "<html><body><p>订单不存在</p></body></html>";
        }
        return "<html><body><h3>" + escape(order.get("goods_name")) + "</h3><p>订单号：" + escape(orderSn)
                + "</p><p>金额：" + escape(order.get("money")) + " 元</p><p>" + ("1".equals(order.get("paid")) ? "已支付" : "待支付")
                + "</p></body></html>";
    }

    private Account createAccount(String userName, String password, String phone) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.userName = userName;
        account.passwordHash = hash(password);
        account.phone = phone;
        accounts.put(userName, account);
        return account;
    }

    private Account findByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The phone's account; a phone without one gets an account named after it, with no password
     */
    private Account accountOfPhone(String phone) {
        Account account = findByPhone(phone);
        return account != null ? account : createAccount(phone, newToken(), phone);
    }

    /**
     * A code is good once, for the purpose it was sent for
     */
    private boolean useCode(String phone, String kind, String code) {
        String[] issued = issuedCodes.get(phone);
        if (issued == null || !issued[0].equals(kind) || !issued[1].equals(code)) {
            return false;
        }
        issuedCodes.remove(phone);
        return true;
    }

    private static String reply(int state, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("state", state).put("msg", msg).put("data", data == null ? new JSONObject() : data).toString();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
