package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * What the API server replacement holds, in memory: users by email, their steps per day, withdrawals,
 * notifications and uploaded photos, the challenges with their players, the slides, the fee settings and
 * the store version. It is seeded from seed.json, where days are offsets from today, so the data fits
 * any date. Tests may read and change these public fields (between calls, on the test thread).
 */
public class State {
    /** The address, with the keys getAccountInfo answers. */
    public static class Address {
        public String basicAddress = "", area = "", city = "", pinCode = "", state = "", contactNo = "";
    }

    /** A withdrawal; money is held in cents. */
    public static class Withdrawal {
        public long cents;
        public String mobileNo, paymentType;
        public LocalDate date;
    }

    public static class Notice {
        public String title, message;
        public LocalDate date;
        public boolean read;
    }

    public static class User {
        public String id, email, name = "", photo = "", weight = "", height = "", dob = "", gender = "";
        /** The device token of the last login; "" until the user logs in. */
        public String deviceToken = "";
        public Address address = new Address();
        /** Steps per day; the app sends today's running count. */
        public TreeMap<LocalDate, Integer> steps = new TreeMap<>();
        public List<Withdrawal> withdrawals = new ArrayList<>();
        /** Newest first. */
        public List<Notice> notifications = new ArrayList<>();

        public int stepsOn(LocalDate day) {
            return steps.getOrDefault(day, 0);
        }
    }

    public static class Challenge {
        public String id, name, image, description, reward;
        public LocalDate start, end;
        /** Emails of the users who joined, in joining order. */
        public Set<String> players = new LinkedHashSet<>();

        /** "Upcoming", "Live" or "Completed" on the given day. */
        public String type(LocalDate today) {
            if (start.isAfter(today)) return "Upcoming";
            return end.isBefore(today) ? "Completed" : "Live";
        }
    }

    public static class Slide {
        public String id, title, image;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Challenge> challenges = new ArrayList<>();
    public final List<Slide> slides = new ArrayList<>();
    /** Uploaded (and seed placeholder) images by file name, served at /uploads/name. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    public int stepLimit, earningStep;
    public String storeVersion;
    private int nextUserId = 1;

    /** Reads a fresh copy of the seed, its days counted from today. */
    public static State load(InputStream in) {
        JsonObject seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        LocalDate today = LocalDate.now();
        State s = new State();
        s.storeVersion = seed.get("storeVersion").getAsString();
        s.stepLimit = seed.getAsJsonObject("fees").get("stepLimit").getAsInt();
        s.earningStep = seed.getAsJsonObject("fees").get("earningStep").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = s.addUser(o.get("email").getAsString(), str(o, "name"));
            u.photo = str(o, "photo");
            u.weight = str(o, "weight");
            u.height = str(o, "height");
            u.dob = str(o, "dob");
            u.gender = str(o, "gender");
            if (o.has("address")) u.address = new Gson().fromJson(o.get("address"), Address.class);
            JsonArray steps = o.has("steps") ? o.getAsJsonArray("steps") : new JsonArray();
            for (int i = 0; i < steps.size(); i++) {
                u.steps.put(today.minusDays(steps.size() - 1 - i), steps.get(i).getAsInt());
            }
            for (JsonElement w : list(o, "withdrawals")) {
                JsonObject wo = w.getAsJsonObject();
                u.withdrawals.add(withdrawal(cents(wo.get("amount").getAsString()), str(wo, "mobileNo"),
                        str(wo, "paymentType"), today.plusDays(wo.get("dayOffset").getAsInt())));
            }
            for (JsonElement n : list(o, "notifications")) {
                JsonObject no = n.getAsJsonObject();
                Notice notice = new Notice();
                notice.title = str(no, "title");
                notice.message = str(no, "message");
                notice.date = today.plusDays(no.get("dayOffset").getAsInt());
                notice.read = no.has("read") && no.get("read").getAsBoolean();
                u.notifications.add(notice);
            }
            if (!u.photo.isEmpty()) s.images.put(u.photo, placeholder(u.photo));
        }
        for (JsonElement e : seed.getAsJsonArray("challenges")) {
            JsonObject o = e.getAsJsonObject();
            Challenge c = new Challenge();
            c.id = String.valueOf(s.challenges.size() + 1);
            c.name = str(o, "name");
            c.image = str(o, "image");
            c.description = str(o, "description");
            c.reward = str(o, "reward");
            c.start = today.plusDays(o.get("startOffset").getAsInt());
            c.end = today.plusDays(o.get("endOffset").getAsInt());
            for (JsonElement p : list(o, "players")) c.players.add(p.getAsString());
            s.images.put(c.image, placeholder(c.image));
            s.challenges.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("slides")) {
            Slide slide = new Gson().fromJson(e, Slide.class);
            slide.id = String.valueOf(s.slides.size() + 1);
            s.images.put(slide.image, placeholder(slide.image));
            s.slides.add(slide);
        }
        return s;
    }

    /** A new user with the next id. */
    public User addUser(String email, String name) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.email = email;
        u.name = name;
        users.put(email, u);
        return u;
    }

    public User user(String email) {
        return users.get(email);
    }

    /** The user with this id and device token, or null (the server then answers status 2). */
    public User auth(String userId, String deviceToken) {
        for (User u : users.values()) {
            if (u.id.equals(userId) && u.deviceToken.equals(deviceToken == null ? "" : deviceToken)) return u;
        }
        return null;
    }

    public Challenge challenge(String id) {
        for (Challenge c : challenges) if (c.id.equals(id)) return c;
        return null;
    }

    /** What a day's steps earn, in cents: the steps up to stepLimit, divided by earningStep. */
    public long earnedCents(int steps) {
        return Math.min(steps, stepLimit) * 100L / earningStep;
    }

    /** Earnings of every day less the withdrawals, in cents. */
    public long balanceCents(User u) {
        long cents = 0;
        for (int steps : u.steps.values()) cents += earnedCents(steps);
        for (Withdrawal w : u.withdrawals) cents -= w.cents;
        return cents;
    }

    /** The balance as getAccountInfo shows it, e.g. "67.80". */
    public String balance(String email) {
        return money(balanceCents(users.get(email)));
    }

    /** The challenge this user joined that is not completed yet, other than the given one, or null. */
    public Challenge openJoin(User u, Challenge except, LocalDate today) {
        for (Challenge c : challenges) {
            if (c != except && c.players.contains(u.email) && !c.type(today).equals("Completed")) return c;
        }
        return null;
    }

    /** A user's steps from the challenge's start to its end (or today, if earlier). */
    public long stepsIn(User u, Challenge c) {
        long sum = 0;
        for (Map.Entry<LocalDate, Integer> e : u.steps.subMap(c.start, true, c.end, true).entrySet()) {
            sum += e.getValue();
        }
        return sum;
    }

    public static Withdrawal withdrawal(long cents, String mobileNo, String paymentType, LocalDate date) {
        Withdrawal w = new Withdrawal();
        w.cents = cents;
        w.mobileNo = mobileNo;
        w.paymentType = paymentType;
        w.date = date;
        return w;
    }

    /** "12.5" -> 1250 (cents, rounded down); throws NumberFormatException for a non-number. */
    public static long cents(String amount) {
        return new BigDecimal(amount.trim()).movePointRight(2).longValue();
    }

    public static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** A plain 16x16 square, its colour taken from the name: the seed's stand-in for pictures. */
    static byte[] placeholder(String name) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}
