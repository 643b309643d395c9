package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API server replacement: the app's calls under /api/ (POST, JSON, form or multipart bodies),
 * uploaded photos under /uploads/, the store page /store/details?id=... that holds the version, and the
 * app's web pages under /pages/.
 * Status 1 is success, 0 a refusal with its message, 2 an unknown UserId/DeviceToken pair. Every
 * answer is computed from the request and {@link #state}. One request at a time.
 */
public class ApiServer {
    static final int PAGE_SIZE = 10;

    /** What the server holds; tests read it (e.g. state.user("alice@example.com").steps). */
    public final State state;
    public final int port;
    /** When a request was last being handled (System.currentTimeMillis), so tests can wait for quiet. */
    public volatile long lastActive;
    private final HttpServer http;
    private final Gson gson = new Gson();

    private ApiServer(int port, State state) throws IOException {
        this.port = port;
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port with a fresh copy of the seed (/seed.json on the class path). */
    public static ApiServer start(int port) {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            return new ApiServer(port, State.load(in));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API server on http://127.0.0.1:" + server.port + "/api/");
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        lastActive = System.currentTimeMillis();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/") && ex.getRequestMethod().equals("POST")) {
                Request req = Request.read(ex);
                Object answer = api(path.substring(5), req);
                if (answer == null) send(ex, 404, "application/json", "{\"status\":0,\"msg\":\"unknown call.\"}");
                else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
            } else if (path.startsWith("/uploads/") && state.images.containsKey(path.substring(9))) {
                send(ex, 200, "image/png", state.images.get(path.substring(9)));
            } else if (path.equals("/store/details")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Step counter</h1><div>Current Version "
                        + "<span itemprop=\"softwareVersion\">" + state.storeVersion + "</span></div></body></html>");
            } else if (path.matches("/pages/(privacy|terms|help|instagram)")) {
                // the app's web pages (privacy policy, terms, help, social page): a plain page each
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + path.substring(7) + "</h1></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
            lastActive = System.currentTimeMillis();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a test's next server must not meet a client's stale one.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A request's fields (JSON, form or multipart, all as strings) and its uploaded file, if any. */
    static class Request {
        final Map<String, String> fields = new LinkedHashMap<>();
        String fileName;
        byte[] file;

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        static Request read(HttpExchange ex) throws IOException {
            Request r = new Request();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/")) {
                r.multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : text.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv[0].isEmpty()) continue;
                    r.fields.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            } else if (!text.isBlank()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.fields.put(e.getKey(), e.getValue().getAsString());
                }
            }
            return r;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

        /** Splits a multipart body at its boundary; text parts become fields, a part with a filename the file. */
        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2; // past the boundary and its CRLF ("--" ends the body)
                int next = indexOf(body, delimiter, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // less the CRLF before the boundary
                Matcher name = NAME.matcher(head);
                Matcher fileName = FILE_NAME.matcher(head);
                if (fileName.find()) {
                    fileName(fileName.group(1));
                    file = data;
                } else if (name.find()) {
                    fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private void fileName(String name) {
            fileName = name.replaceAll("[^A-Za-z0-9._-]", "_");
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ---- the calls ----

    private Object api(String call, Request req) {
        if (call.equals("login")) return login(req);
        State.User user = state.auth(req.get("UserId"), req.get("DeviceToken"));
        LocalDate today = LocalDate.now();
        switch (call) {
            case "getAccountInfo": case "getSliderList": case "getChallenges": case "updateTodaySteps":
            case "paymentRequest": case "getTransactions": case "joinChallenge": case "getLeaderboard":
            case "getNotifications": case "updateAddress": case "updateProfile":
                if (user == null) return answer(2, "invalid user.", null);
                break;
            default:
                return null;
        }
        switch (call) {
            case "getAccountInfo": return accountInfo(user, req, today);
            case "getSliderList": return sliders();
            case "getChallenges": return challenges(user, req, today);
            case "updateTodaySteps": return updateTodaySteps(user, req, today);
            case "paymentRequest": return paymentRequest(user, req, today);
            case "getTransactions": return transactions(user, req);
            case "joinChallenge": return joinChallenge(user, req, today);
            case "getLeaderboard": return leaderboard(req);
            case "getNotifications": return notifications(user);
            case "updateAddress": return updateAddress(user, req);
            default: return updateProfile(user, req);
        }
    }

    private static Map<String, Object> answer(int status, String msg, Object info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        if (info != null) m.put("info", info);
        return m;
    }

    /** Email and DeviceToken: a new email makes a user; the device token becomes the user's. */
    private Object login(Request req) {
        String email = req.get("Email");
        if (email.isEmpty()) return answer(0, "email is required.", null);
        State.User user = state.user(email);
        if (user == null) user = state.addUser(email, email.substring(0, Math.max(email.indexOf('@'), 0)));
        user.deviceToken = req.get("DeviceToken");
        return answer(1, "Login Success.", Map.of("userId", user.id));
    }

    private String url(String image) {
        if (image == null || image.isEmpty() || image.startsWith("http")) return image == null ? "" : image;
        return "http://127.0.0.1:" + port + "/uploads/" + image;
    }

    /**
     * Profile, address, fees, wallet, and with Type "chart" the last seven days of steps (oldest first).
     * restriction.DOB is today less 13 years: the youngest allowed birth date. kms counts 0.762 m a step,
     * cal 0.04 kcal a step (today's steps); balance is every day's earnings less the withdrawals.
     */
    private Object accountInfo(State.User u, Request req, LocalDate today) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", u.name);
        info.put("email", u.email);
        info.put("profileImage", url(u.photo));
        info.put("weight", u.weight);
        info.put("height", u.height);
        info.put("DOB", u.dob);
        info.put("gender", u.gender);
        info.put("isNotification", u.notifications.stream().anyMatch(n -> !n.read) ? "1" : "0");
        info.put("restriction", Map.of("DOB", today.minusYears(13).toString()));
        info.put("feesInfo", Map.of("stepLimit", state.stepLimit, "earningStep", state.earningStep));
        int todayStep = u.stepsOn(today);
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("kms", String.format(Locale.US, "%.2f", todayStep * 0.762 / 1000));
        wallet.put("cal", String.format(Locale.US, "%.2f", todayStep * 0.04));
        wallet.put("todayStep", todayStep);
        wallet.put("totalStep", u.steps.values().stream().mapToLong(Integer::longValue).sum());
        wallet.put("balance", State.money(state.balanceCents(u)));
        info.put("walletInfo", wallet);
        info.put("address", u.address);
        List<Map<String, Object>> chart = new ArrayList<>();
        if (req.get("Type").equals("chart")) {
            for (int back = 6; back >= 0; back--) {
                LocalDate day = today.minusDays(back);
                chart.add(Map.of("date", day.toString(), "step", u.stepsOn(day)));
            }
        }
        info.put("chart", chart);
        return answer(1, "Account info.", info);
    }

    private Object sliders() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Slide s : state.slides) list.add(Map.of("ID", s.id, "title", s.title, "image", url(s.image)));
        return answer(1, "Slider list.", list);
    }

    /** Page (from 1) is 0 or less or not a number -> page 1. */
    private static int page(Request req) {
        try {
            return Math.max(1, Integer.parseInt(req.get("Page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Type Upcoming (soonest first), Live or Completed (latest end first), 10 a page. */
    private Object challenges(State.User u, Request req, LocalDate today) {
        String type = req.get("Type");
        List<State.Challenge> all = new ArrayList<>();
        for (State.Challenge c : state.challenges) if (c.type(today).equals(type)) all.add(c);
        if (type.equals("Completed")) all.sort(Comparator.comparing((State.Challenge c) -> c.end).reversed());
        else all.sort(Comparator.comparing(c -> c.start));
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Challenge c : pageOf(all, page(req))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", c.id);
            m.put("name", c.name);
            m.put("image", url(c.image));
            m.put("description", c.description);
            m.put("startDate", c.start.toString());
            m.put("endDate", c.end.toString());
            m.put("reward", c.reward);
            m.put("totalJoin", c.players.size());
            m.put("isJoin", c.players.contains(u.email) ? 1 : 0);
            m.put("joinDisable", state.openJoin(u, c, today) != null ? 1 : 0);
            list.add(m);
        }
        return answer(1, type + " challenges.", list);
    }

    /** Step: today's count so far, which replaces what today held. */
    private Object updateTodaySteps(State.User u, Request req, LocalDate today) {
        int steps;
        try {
            steps = Integer.parseInt(req.get("Step"));
        } catch (NumberFormatException e) {
            return answer(0, "invalid step count.", null);
        }
        if (steps < 0) return answer(0, "invalid step count.", null);
        u.steps.put(today, steps);
        return answer(1, "Steps updated successfully.", null);
    }

    /** Amount (more than 0, at most the balance), MobileNo, PaymentType; records a withdrawal. */
    private Object paymentRequest(State.User u, Request req, LocalDate today) {
        long cents;
        try {
            cents = State.cents(req.get("Amount"));
        } catch (NumberFormatException e) {
            return answer(0, "please enter a valid amount.", null);
        }
        if (cents <= 0) return answer(0, "please enter a valid amount.", null);
        if (cents > state.balanceCents(u)) return answer(0, "insufficient balance.", null);
        if (req.get("PaymentType").isEmpty()) return answer(0, "please select a payment method.", null);
        if (req.get("MobileNo").isEmpty()) return answer(0, "please enter a mobile number.", null);
        u.withdrawals.add(State.withdrawal(cents, req.get("MobileNo"), req.get("PaymentType"), today));
        return answer(1, "Payment request sent successfully.", null);
    }

    /**
     * Type 1: withdrawals (status "Pending"); Type 2: earnings, one per day with steps (status
     * "Credited"); newest first, 10 a page. Another type: an empty list.
     */
    private Object transactions(State.User u, Request req) {
        List<Map<String, Object>> all = new ArrayList<>();
        if (req.get("Type").equals("1")) {
            for (State.Withdrawal w : u.withdrawals) {
                all.add(0, transaction(State.money(w.cents), w.mobileNo, w.paymentType, "Pending", w.date));
            }
        } else if (req.get("Type").equals("2")) {
            for (Map.Entry<LocalDate, Integer> day : u.steps.descendingMap().entrySet()) {
                if (day.getValue() > 0) {
                    all.add(transaction(State.money(state.earnedCents(day.getValue())), "", "", "Credited", day.getKey()));
                }
            }
        }
        return answer(1, "Transactions.", pageOf(all, page(req)));
    }

    private static Map<String, Object> transaction(String amount, String mobileNo, String type, String status, LocalDate date) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("amount", amount);
        m.put("mobileNo", mobileNo);
        m.put("paymentType", type);
        m.put("status", status);
        m.put("date", date.toString());
        return m;
    }

    /** CID: joins unless already in it, in another open challenge, or it has ended. */
    private Object joinChallenge(State.User u, Request req, LocalDate today) {
        State.Challenge c = state.challenge(req.get("CID"));
        if (c == null) return answer(0, "challenge not found.", null);
        if (c.players.contains(u.email)) return answer(0, "you have already joined this challenge.", null);
        if (state.openJoin(u, c, today) != null) return answer(0, "sorry, you have already joined one challenges.", null);
        if (c.type(today).equals("Completed")) return answer(0, "this challenge is completed.", null);
        c.players.add(u.email);
        return answer(1, "Challenge joined successfully.", null);
    }

    /** CID: its players, most steps between its dates first (ties: joining order), ranked from 1. */
    private Object leaderboard(Request req) {
        State.Challenge c = state.challenge(req.get("CID"));
        if (c == null) return answer(0, "challenge not found.", null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String email : c.players) {
            State.User p = state.user(email);
            if (p == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rank", 0);
            m.put("name", p.name);
            m.put("profileImage", url(p.photo));
            m.put("steps", state.stepsIn(p, c));
            list.add(m);
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("steps")).reversed());
        for (int i = 0; i < list.size(); i++) list.get(i).put("rank", i + 1);
        return answer(1, "Leaderboard.", list);
    }

    /** Newest first; answering marks them read. */
    private Object notifications(State.User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Notice n : u.notifications) {
            list.add(Map.of("title", n.title, "message", n.message, "date", n.date.toString()));
            n.read = true;
        }
        return answer(1, "Notifications.", list);
    }

    private Object updateAddress(State.User u, Request req) {
        State.Address a = new State.Address();
        a.basicAddress = req.get("BasicAddress");
        a.area = req.get("Area");
        a.city = req.get("City");
        a.pinCode = req.get("PinCode");
        a.state = req.get("State");
        a.contactNo = req.get("ContactNo");
        u.address = a;
        return answer(1, "Address updated successfully.", null);
    }

    /**
     * Name, Weight, Height, DOB, Gender; a multipart file part (profile_image) becomes the photo, served at
     * /uploads/; a non-empty ProfileImage field is kept as the photo's address; otherwise the photo stays.
     */
    private Object updateProfile(State.User u, Request req) {
        u.name = req.get("Name");
        u.weight = req.get("Weight");
        u.height = req.get("Height");
        u.dob = req.get("DOB");
        u.gender = req.get("Gender");
        if (req.file != null) {
            String name = "user" + u.id + "-" + (state.images.size() + 1) + "-" + req.fileName;
            state.images.put(name, req.file);
            u.photo = name;
        } else if (!req.get("ProfileImage").isEmpty()) {
            u.photo = req.get("ProfileImage");
        }
        return answer(1, "Profile updated successfully.", null);
    }
}
