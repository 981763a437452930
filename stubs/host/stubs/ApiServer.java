/*
 * Stands in for the SMS provider's web API (../shared/API.md): one server on port 80 (http) and
 * 443 (https, key store named by -Dstub.keystore, password changeit, alias stub) answering
 * http(s)://<any host>/api/NAME.php for every call of API.md's table. Host names reach it through
 * -Djdk.net.hosts.file=stubs/hosts, and it binds the loopback address that file gives them
 * (127.0.0.1).
 *
 * State lives in memory, seeded from the file named by -Dstub.data (stubs/data.txt, format at its
 * top): accounts, online groups with members, scheduled messages by delete key, used purchases and
 * a log of accepted sends. Every reply is computed from that state and the request.
 *
 * Robolectric may load this class more than once (one copy per sandbox class loader), so the state
 * is kept in JDK collections only, under System.getProperties() key "stubs.ApiServer": every copy
 * of the class works on the same live maps, and the server is bound only once per JVM.
 *
 * Choices API.md leaves open:
 * - a valid mobile or receiver number is 10 to 15 digits; a new account gets balance 0, no senders;
 * - msgSend charges parts x receivers (receivers: valid numbers plus the members of the account's
 *   online groups named in groupId); voiceSend charges 1 voice point a receiver and does not check
 *   the sender; both keep a message under its delete key (msgSend deleteKey, voiceSend msgId) when
 *   dateSend is not "0", until deleteMsg.php returns its points;
 * - getUserGroupsIphone always sends the whole list; its md5 is the hex MD5 of the list text;
 * - recharge.php: the purchase record is the form field whose value starts with "{" (Gson JSON of
 *   billibng.utils.Test); the package's points are the first number in its mSku ("points_500" gives
 *   500), credited to the voice balance when isVoice is "1", else to the text balance,
 *   once per mOrderId (mToken when there is no order id). Replies: 1 credited, 2 no such mobile or
 *   wrong password, 3 purchase already used, 4 record unreadable or sku without a number.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    private static final String KEY = "stubs.ApiServer";

    /** Starts the server and seeds its state, once per JVM; later calls do nothing. */
    public static void start() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            if (properties.get(KEY) != null) {
                return;
            }
            final Map<String, Object> state = new HashMap<String, Object>();
            load(state);
            // Started from a daemon thread so that the servers' dispatcher threads are daemons too.
            final Exception[] failure = new Exception[1];
            Thread starter = new Thread(new Runnable() {
                public void run() {
                    try {
                        InetAddress address = InetAddress.getByName("sms-provider.example");
                        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
                        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                        for (HttpServer server : new HttpServer[] { http, https }) {
                            server.createContext("/", exchange -> handle(state, exchange));
                            server.setExecutor(Executors.newCachedThreadPool(r -> {
                                Thread t = new Thread(r, "stub-api");
                                t.setDaemon(true);
                                return t;
                            }));
                            server.start();
                        }
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) {
                throw new IllegalStateException("web API stand-in did not start", failure[0]);
            }
            properties.put(KEY, state);
        }
    }

    /** Puts the state back to what the data file holds. */
    public static void reset() {
        Map<String, Object> state = state();
        synchronized (state) {
            load(state);
        }
    }

    /** The account of that mobile, as a live view, or null. */
    public static Account account(String mobile) {
        Map<String, Object> state = state();
        synchronized (state) {
            Map<String, Object> account = accounts(state).get(mobile);
            return account == null ? null : new Account(state, account);
        }
    }

    /** The delete keys of the messages now scheduled. */
    public static Set<String> scheduled() {
        Map<String, Object> state = state();
        synchronized (state) {
            return new HashSet<String>(scheduledMap(state).keySet());
        }
    }

    /** Keeps a scheduled message of that account under the delete key, as if it had been sent for that many points. */
    public static void schedule(String deleteKey, String mobile, int points, boolean voice) {
        Map<String, Object> state = state();
        synchronized (state) {
            scheduledMap(state).put(deleteKey, record("mobile", mobile, "points", points, "voice", voice));
        }
    }

    /** Adds a member to an online group (until the next reset()). */
    public static void addMember(String groupId, String name, String number) {
        Map<String, Object> state = state();
        synchronized (state) {
            for (Map<String, Object> group : groups(state)) {
                if (group.get("id").equals(groupId)) {
                    members(group).add(new String[] { name, number });
                }
            }
        }
    }

    /**
     * Copies of the accepted sends, oldest first; keys: mobile, sender, numbers (List of String),
     * groupId, text, dateSend, timeSend, deleteKey, points, voice (Boolean), voiceType.
     */
    public static List<Map<String, Object>> sent() {
        Map<String, Object> state = state();
        synchronized (state) {
            List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> message : sentList(state)) {
                copy.add(new HashMap<String, Object>(message));
            }
            return copy;
        }
    }

    /** A live view of one account (until the next reset()). */
    public static class Account {
        private final Map<String, Object> state;
        private final Map<String, Object> a;

        Account(Map<String, Object> state, Map<String, Object> account) {
            this.state = state;
            this.a = account;
        }

        public String activationKey() { return (String) get("key"); }
        public boolean activated() { return (Boolean) get("active"); }
        public int balance() { return (Integer) get("sms"); }
        public int voiceBalance() { return (Integer) get("voice"); }
        public void setBalance(int points) { set("sms", points); }

        private Object get(String name) {
            synchronized (state) {
                return a.get(name);
            }
        }

        private void set(String name, Object value) {
            synchronized (state) {
                a.put(name, value);
            }
        }
    }

    // ---------------------------------------------------------------- state

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        start();
        return (Map<String, Object>) System.getProperties().get(KEY);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> accounts(Map<String, Object> state) {
        return (Map<String, Map<String, Object>>) state.get("accounts");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> groups(Map<String, Object> state) {
        return (List<Map<String, Object>>) state.get("groups");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> scheduledMap(Map<String, Object> state) {
        return (Map<String, Map<String, Object>>) state.get("scheduled");
    }

    @SuppressWarnings("unchecked")
    private static Set<String> purchases(Map<String, Object> state) {
        return (Set<String>) state.get("purchases");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sentList(Map<String, Object> state) {
        return (List<Map<String, Object>>) state.get("sent");
    }

    @SuppressWarnings("unchecked")
    private static List<String[]> members(Map<String, Object> group) {
        return (List<String[]>) group.get("members");
    }

    private static Map<String, Object> record(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void load(Map<String, Object> state) {
        Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(System.getProperty("stub.data", "stubs/data.txt")),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in's data file", e);
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("account")) {
                accounts.put(f[1], record("mobile", f[1], "password", f[2], "key", f[3],
                        "active", f[4].equals("1"), "email", f[5], "sms", Integer.parseInt(f[6]),
                        "voice", Integer.parseInt(f[7]), "senders", f[8], "voiceSenders", f[9]));
            } else if (f[0].equals("group")) {
                groups.add(record("owner", f[1], "id", f[2], "name", f[3], "members", new ArrayList<String[]>()));
            } else if (f[0].equals("member")) {
                for (Map<String, Object> group : groups) {
                    if (group.get("id").equals(f[1])) {
                        members(group).add(new String[] { f[2], f[3] });
                    }
                }
            }
        }
        state.put("accounts", accounts);
        state.put("groups", groups);
        state.put("scheduled", new LinkedHashMap<String, Map<String, Object>>());
        state.put("purchases", new HashSet<String>());
        state.put("sent", new ArrayList<Map<String, Object>>());
    }

    // ---------------------------------------------------------------- http

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("stub.keystore", "target/stub-server.jks")), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS
        // would fail there (Conscrypt's EC parameters break its set-up).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(Map<String, Object> state, HttpExchange exchange) {
        try {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> p = new HashMap<String, String>();
            addPairs(p, exchange.getRequestURI().getRawQuery());
            if (body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonArray()) {
                        StringBuilder joined = new StringBuilder();
                        for (JsonElement item : v.getAsJsonArray()) {
                            joined.append(joined.length() == 0 ? "" : ",").append(item.getAsString());
                        }
                        p.put(e.getKey(), joined.toString());
                    } else if (v.isJsonPrimitive()) {
                        p.put(e.getKey(), v.getAsString());
                    }
                }
            } else {
                addPairs(p, body);
            }
            Matcher m = Pattern.compile("/api/(\\w+)\\.php").matcher(exchange.getRequestURI().getPath());
            String reply = null;
            if (m.matches()) {
                synchronized (state) {
                    reply = answer(state, m.group(1), p);
                }
            }
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    (reply != null && reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void addPairs(Map<String, String> p, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- calls

    private static String answer(Map<String, Object> s, String call, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String password = p.getOrDefault("password", "");
        Map<String, Object> a = accounts(s).get(mobile);
        boolean ok = a != null && a.get("password").equals(password);
        switch (call) {
        case "registrationUser":
            if (!mobile.matches("[0-9]{10,15}")) return "2";
            if (a != null) return "3";
            if (password.isEmpty()) return "4";
            accounts(s).put(mobile, record("mobile", mobile, "password", password,
                    "key", String.valueOf(1000 + new SecureRandom().nextInt(9000)), "active", false,
                    "email", p.getOrDefault("email", ""), "sms", 0, "voice", 0, "senders", "", "voiceSenders", ""));
            return "1";
        case "checkUser":
            if (a == null) return "1";
            if (!ok) return "2";
            if ((Boolean) a.get("active")) return "3";
            String key = p.getOrDefault("activeKey", "");
            if (key.isEmpty()) return "4";
            if (!key.equals(a.get("key"))) return "5";
            a.put("active", true);
            return "6";
        case "forgetPassword":
            if (a == null) return "1";
            if ("2".equals(p.get("type"))) {
                return ((String) a.get("email")).isEmpty() ? "6" : "5";
            }
            if ((Integer) a.get("sms") < 1) return "4";
            a.put("sms", (Integer) a.get("sms") - 1);
            // The point is charged and "3" returned, but no reminder is sent to the account's
            // mobile, whereas the provider's own service sends one for the point it charges.
            return "3";
        case "changePassword":
            if (a == null) return "1";
            if (!ok) return "2";
            a.put("password", p.getOrDefault("newPassword", ""));
            return "3";
        case "senderAvailability":
            if (!ok) return "";
            return (String) a.get("1".equals(p.get("voice")) ? "voiceSenders" : "senders");
        case "setting":
            return setting(a, ok);
        case "getUserGroupsIphone":
            if (!ok) return "";
            StringBuilder list = new StringBuilder();
            for (Map<String, Object> group : groups(s)) {
                if (group.get("owner").equals(mobile)) {
                    list.append(group.get("id")).append("<SF>").append(group.get("name")).append("<SF>")
                            .append(members(group).size()).append("<SR>");
                }
            }
            return list + md5(list.toString());
        case "getUserNumbers":
            if (a == null) return "1";
            if (!ok) return "2";
            StringBuilder numbers = new StringBuilder();
            for (String[] member : groupMembers(s, mobile, p.getOrDefault("groupId", ""))) {
                numbers.append(member[0]).append("<SF>").append(member[1]).append("<SR>");
            }
            return numbers.toString();
        case "msgLength":
            String decoded = decodeHex(p.getOrDefault("msg", ""));
            return String.valueOf(decoded == null ? 0 : decoded.length());
        case "msgSend":
            return msgSend(s, a, ok, p);
        case "voiceSend":
            return voiceSend(s, a, ok, p);
        case "deleteMsg":
            if (a == null) return "2";
            if (!ok) return "3";
            Map<String, Object> message = scheduledMap(s).get(p.getOrDefault("deleteKey", ""));
            if (message == null || !message.get("mobile").equals(mobile)) return "4";
            scheduledMap(s).remove(p.get("deleteKey"));
            String balance = (Boolean) message.get("voice") ? "voice" : "sms";
            a.put(balance, (Integer) a.get(balance) + (Integer) message.get("points"));
            return "1";
        case "recharge":
            return recharge(s, a, ok, p);
        default:
            return null;
        }
    }

    private static List<String[]> groupMembers(Map<String, Object> s, String mobile, String groupIds) {
        List<String[]> result = new ArrayList<String[]>();
        for (String id : groupIds.split(",")) {
            for (Map<String, Object> group : groups(s)) {
                if (group.get("owner").equals(mobile) && group.get("id").equals(id.trim())) {
                    result.addAll(members(group));
                }
            }
        }
        return result;
    }

    /** The valid numbers of the comma list, then the members' numbers of the online groups named. */
    private static List<String> receivers(Map<String, Object> s, String mobile, Map<String, String> p) {
        List<String> result = new ArrayList<String>();
        for (String number : p.getOrDefault("numbers", "").split(",")) {
            if (number.trim().matches("[0-9]{10,15}")) {
                result.add(number.trim());
            }
        }
        for (String[] member : groupMembers(s, mobile, p.getOrDefault("groupId", ""))) {
            result.add(member[1]);
        }
        return result;
    }

    private static String msgSend(Map<String, Object> s, Map<String, Object> a, boolean ok, Map<String, String> p) {
        if (a == null) return "4";
        if (!ok) return "5";
        String sender = p.getOrDefault("sender", "");
        if (sender.isEmpty()) return "16";
        if (!hasSender(a, sender)) return "14";
        String text = decodeHex(p.getOrDefault("msg", ""));
        if (text == null || text.isEmpty()) return "17";
        List<String> receivers = receivers(s, (String) a.get("mobile"), p);
        if (receivers.isEmpty()) return "15";
        boolean unicode = false;
        for (char c : text.toCharArray()) {
            unicode |= c > 127;
        }
        int single = unicode ? 70 : 160;
        int multi = unicode ? 67 : 134;
        int parts = text.length() <= single ? 1 : (text.length() + multi - 1) / multi;
        int cost = parts * receivers.size();
        int balance = (Integer) a.get("sms");
        if (balance <= 0) return "2";
        if (balance < cost) return "3";
        // Only the balance and the log of sends change here: no SMS reaches the receivers, whereas
        // the provider's own service delivers the message it accepts.
        a.put("sms", balance - cost);
        keep(s, a, p, p.get("deleteKey"), cost, false, text);
        return "1";
    }

    private static boolean hasSender(Map<String, Object> a, String sender) {
        for (String name : ((String) a.get("senders")).split(",")) {
            if (name.trim().equals(sender)) {
                return true;
            }
        }
        return false;
    }

    /** The "Error" object of a failed JSON reply: its English text and the Arabic one. */
    private static JsonObject error(String english) {
        JsonObject error = new JsonObject();
        error.addProperty("MessageAr", ARABIC.get(english));
        error.addProperty("MessageEn", english);
        return error;
    }

    private static final Map<String, String> ARABIC = new HashMap<String, String>();
    static {
        ARABIC.put("Wrong mobile or password", "\u0631\u0642\u0645 \u0627\u0644\u062c\u0648\u0627\u0644 \u0623\u0648 \u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d\u0629");
        ARABIC.put("No valid receiver", "\u0644\u0627 \u064a\u0648\u062c\u062f \u0645\u0633\u062a\u0642\u0628\u0644 \u0635\u062d\u064a\u062d");
        ARABIC.put("No text or audio", "\u0644\u0627 \u064a\u0648\u062c\u062f \u0646\u0635 \u0623\u0648 \u0635\u0648\u062a");
        ARABIC.put("Voice balance too low", "\u0631\u0635\u064a\u062f \u0627\u0644\u0635\u0648\u062a \u063a\u064a\u0631 \u0643\u0627\u0641");
    }

    private static String voiceSend(Map<String, Object> s, Map<String, Object> a, boolean ok, Map<String, String> p) {
        String error = null;
        List<String> receivers = null;
        if (!ok) {
            error = "Wrong mobile or password";
        } else {
            receivers = receivers(s, (String) a.get("mobile"), p);
            if (receivers.isEmpty()) {
                error = "No valid receiver";
            } else if (p.getOrDefault("audioText", "").isEmpty() && p.getOrDefault("audioBinary", "").isEmpty()) {
                error = "No text or audio";
            } else if ((Integer) a.get("voice") < receivers.size()) {
                error = "Voice balance too low";
            }
        }
        if (error != null) {
            JsonObject fail = new JsonObject();
            fail.addProperty("ResponseStatus", "Fail");
            fail.add("Error", error(error));
            return fail.toString();
        }
        int cost = receivers.size();
        // Only the voice balance and the log of sends change here: no call or voice message
        // reaches the receivers, whereas the provider's own service delivers it.
        a.put("voice", (Integer) a.get("voice") - cost);
        Map<String, Object> message = keep(s, a, p, p.get("msgId"), cost, true, p.getOrDefault("audioText", ""));
        message.put("voiceType", p.get("voiceType"));
        JsonObject success = new JsonObject();
        success.addProperty("ResponseStatus", "Success");
        JsonObject data = new JsonObject();
        data.addProperty("msgId", p.get("msgId"));
        data.addProperty("MessageAr", "\u062a\u0645 \u0627\u0644\u0625\u0631\u0633\u0627\u0644");
        data.addProperty("MessageEn", "Sent");
        data.addProperty("price", String.valueOf(cost));
        success.add("Data", data);
        return success.toString();
    }

    /** Logs an accepted send and keeps it under its delete key when it is scheduled. */
    private static Map<String, Object> keep(Map<String, Object> s, Map<String, Object> a, Map<String, String> p,
            String deleteKey, int cost, boolean voice, String text) {
        String dateSend = p.getOrDefault("dateSend", "0");
        List<String> numbers = new ArrayList<String>();
        for (String number : p.getOrDefault("numbers", "").split(",")) {
            if (!number.trim().isEmpty()) {
                numbers.add(number.trim());
            }
        }
        Map<String, Object> message = record("mobile", a.get("mobile"), "sender", p.get("sender"), "numbers", numbers,
                "groupId", p.get("groupId"), "text", text, "dateSend", dateSend, "timeSend", p.get("timeSend"),
                "deleteKey", deleteKey, "points", cost, "voice", voice);
        sentList(s).add(message);
        if (!dateSend.equals("0") && !dateSend.isEmpty() && deleteKey != null) {
            scheduledMap(s).put(deleteKey, record("mobile", a.get("mobile"), "points", cost, "voice", voice));
        }
        return message;
    }

    private static String setting(Map<String, Object> a, boolean ok) {
        JsonObject reply = new JsonObject();
        if (!ok) {
            reply.addProperty("ResponseStatus", "Fail");
            reply.add("Error", error("Wrong mobile or password"));
            return reply.toString();
        }
        reply.addProperty("ResponseStatus", "Success");
        JsonObject data = new JsonObject();
        data.addProperty("sendMsg", (Integer) a.get("sms") > 0 ? "enable" : "disable");
        data.addProperty("sendVoice", (Integer) a.get("voice") > 0 ? "enable" : "disable");
        data.addProperty("smsBalance", (Integer) a.get("sms"));
        data.addProperty("voiceBalance", (Integer) a.get("voice"));
        JsonObject sender = new JsonObject();
        sender.addProperty("ksaNumbers", (String) a.get("senders"));
        sender.addProperty("voice", (String) a.get("voiceSenders"));
        data.add("sender", sender);
        reply.add("Data", data);
        return reply.toString();
    }

    private static String recharge(Map<String, Object> s, Map<String, Object> a, boolean ok, Map<String, String> p) {
        if (!ok) return "2";
        JsonObject purchase = null;
        for (String value : p.values()) {
            if (value.trim().startsWith("{")) {
                try {
                    purchase = JsonParser.parseString(value).getAsJsonObject();
                } catch (Exception e) {
                    return "4";
                }
            }
        }
        if (purchase == null) return "4";
        String id = text(purchase, "mOrderId");
        if (id == null) id = text(purchase, "mToken");
        Matcher points = Pattern.compile("[0-9]+").matcher(String.valueOf(text(purchase, "mSku")));
        if (id == null || !points.find()) return "4";
        if (!purchases(s).add(id)) return "3";
        String balance = p.getOrDefault("isVoice", "").equals("1") ? "voice" : "sms";
        a.put(balance, (Integer) a.get(balance) + Integer.parseInt(points.group()));
        return "1";
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Four hex digits a UTF-16 unit, as NorrifenAPI.convertUnicode writes; null when not such text. */
    private static String decodeHex(String hex) {
        if (!hex.matches("([0-9a-fA-F]{4})*")) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 4) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
