// Stand-in for the app's cloud web service (README: stubs/example/cloud/).
package example.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.mindrot.jbcrypt.BCrypt;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State of the cloud web service stand-in (BHMCWebAPI): accounts with their password hash,
 * FinalIdentifier, device ids and profile, access tokens, the rows each user synchronised per table
 * keyed by Source (each with a server sequence number used as download cursor), master data rows and
 * the mail outbox. Kept in memory; written to a JSON file after every change when a file is given.
 */
final class CloudStore {

    static final class Account {
        int userId;
        String email;
        String salt;
        String encryptedPassword;
        String finalIdentifier;
        String aspnetUserId;
        String sourcePrefix;
        String deviceId;
        JsonObject profile = new JsonObject();
        long profileSeq;
        int failedAttempts;
        boolean locked;
        int recordNumber;
        List<JsonObject> devices = new ArrayList<>();
        Map<String, Map<String, Row>> tables = new LinkedHashMap<>();
    }

    static final class Row {
        long seq;
        JsonObject data;

        Row(long seq, JsonObject data) {
            this.seq = seq;
            this.data = data;
        }
    }

    static final class Token {
        String value;
        int userId;
        long expiresAt;
    }

    /** A date, or a date and time, as the app writes them ("2026-12-17", "2026-12-17 08:05:00", "...T08:05:00.123"). */
    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:[ T](\\d{2}:\\d{2})(:\\d{2}(?:\\.\\d+)?)?)?");
    private static final String DEVICE_ID_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    static final long FIRST_SERVER_UUID = 10000;

    int nextUserId = 1;
    long seq;
    long lastUuid = FIRST_SERVER_UUID - 1;
    Map<Integer, Account> accounts = new LinkedHashMap<>();
    Map<String, Token> tokens = new LinkedHashMap<>();
    Set<String> deviceIds = new LinkedHashSet<>();
    Set<String> deletedFinalIdentifiers = new LinkedHashSet<>();
    Map<String, List<Row>> master = new LinkedHashMap<>();

    private transient File stateFile;
    private transient File outboxFile;
    private final transient SecureRandom random = new SecureRandom();

    static CloudStore open(File stateFile, File outboxFile, File masterDataFile) throws IOException {
        CloudStore store = null;
        if (stateFile != null && stateFile.isFile()) {
            try (Reader in = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
                store = gson().fromJson(in, CloudStore.class);
            }
        }
        if (store == null) {
            store = new CloudStore();
        }
        store.stateFile = stateFile;
        store.outboxFile = outboxFile;
        if (masterDataFile != null && masterDataFile.isFile()) {
            store.loadMaster(masterDataFile);
        }
        return store;
    }

    private static Gson gson() {
        return new GsonBuilder().serializeNulls().create();
    }

    synchronized void save() throws IOException {
        if (stateFile == null) {
            return;
        }
        File parent = stateFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = new File(stateFile.getPath() + ".tmp");
        try (Writer out = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            gson().toJson(this, out);
        }
        Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Master data file: {"appConfig":[{...}], "legalInformation":[...], ...}, keys as in the download answer. */
    private void loadMaster(File file) throws IOException {
        JsonObject data = JsonShape.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        String loaded = now();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (!entry.getValue().isJsonArray()) {
                continue;
            }
            List<Row> rows = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject row;
                if (element.isJsonObject()) {
                    row = normalizeDates(element.getAsJsonObject());
                    if (!row.has("GlobalTime") || row.get("GlobalTime").isJsonNull()) {
                        row.addProperty("GlobalTime", loaded);
                    }
                } else {
                    // plain values such as the image name lists
                    row = new JsonObject();
                    row.add("value", element);
                    row.addProperty("GlobalTime", loaded);
                }
                rows.add(new Row(++seq, row));
            }
            master.put(entry.getKey(), rows);
        }
    }

    // ---- accounts -------------------------------------------------------------------------

    Account byEmail(String email) {
        if (email == null) {
            return null;
        }
        String key = email.trim();
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(key)) {
                return a;
            }
        }
        return null;
    }

    Account create(String email, String password, String sourcePrefix) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.email = email.trim();
        setPassword(a, password);
        a.finalIdentifier = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        a.aspnetUserId = UUID.randomUUID().toString();
        a.sourcePrefix = sourcePrefix;
        accounts.put(a.userId, a);
        return a;
    }

    /** EncryptedPassword as the app computes it: BCrypt.hashpw(password, salt).substring(29). */
    static String encrypt(String password, String salt) {
        return BCrypt.hashpw(password, salt).substring(29);
    }

    void setPassword(Account a, String password) {
        a.salt = BCrypt.gensalt();
        a.encryptedPassword = encrypt(password, a.salt);
    }

    static boolean passwordMatches(Account a, String password) {
        return password != null && !password.isEmpty() && encrypt(password, a.salt).equals(a.encryptedPassword);
    }

    /** A new 6-character DeviceId, unique over all accounts, recorded for the account. */
    String issueDeviceId(Account a, String softwareType, String releaseVersion) {
        String id;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(DEVICE_ID_CHARS.charAt(random.nextInt(DEVICE_ID_CHARS.length())));
            }
            id = b.toString();
        } while (!deviceIds.add(id));
        JsonObject device = new JsonObject();
        device.addProperty("DeviceId", id);
        device.addProperty("SoftwareType", softwareType);
        device.addProperty("ReleaseVersion", releaseVersion);
        device.addProperty("IssuedAt", now());
        a.devices.add(device);
        return id;
    }

    /** Source for a row the server makes: AN### + DeviceId + tag + 6-digit record number. */
    String newSource(Account a, String tag) {
        a.recordNumber++;
        return a.sourcePrefix + (a.deviceId == null ? "" : a.deviceId) + tag + String.format(Locale.ROOT, "%06d", a.recordNumber);
    }

    /** Removes the account and everything stored for it; its FinalIdentifier then answers "Deleted". */
    void delete(Account a) {
        accounts.remove(a.userId);
        deletedFinalIdentifiers.add(a.finalIdentifier);
        for (Iterator<Token> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == a.userId) {
                it.remove();
            }
        }
    }

    // ---- tokens ---------------------------------------------------------------------------

    Token activeToken(String value) {
        if (value == null) {
            return null;
        }
        Token t = tokens.get(value);
        if (t == null) {
            return null;
        }
        if (t.expiresAt < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return t;
    }

    Token issueToken(Account a, long lifetimeMillis) {
        Token t = new Token();
        t.value = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
        t.userId = a.userId;
        t.expiresAt = System.currentTimeMillis() + lifetimeMillis;
        tokens.put(t.value, t);
        return t;
    }

    // ---- synchronised rows ----------------------------------------------------------------

    Map<String, Row> table(Account a, String table) {
        return a.tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
    }

    /**
     * Stores a row under its Source unless the stored copy has a newer GlobalTime.
     * @return true when the row was written
     */
    boolean upsert(Account a, String table, String source, JsonObject data) {
        Map<String, Row> rows = table(a, table);
        Row old = rows.get(source);
        if (old != null && timeKey(old.data).compareTo(timeKey(data)) > 0) {
            return false;
        }
        put(a, table, source, data);
        return true;
    }

    /** Stores a row (its dates as the service's datetime columns keep them, see {@link #normalizeDates}). */
    void put(Account a, String table, String source, JsonObject data) {
        table(a, table).put(source, new Row(++seq, normalizeDates(data)));
    }

    /**
     * Date and time columns (names holding "Date" or "Time", and DOB) are datetime columns of the
     * service: a value is kept as the instant it names and handed back as "yyyy-MM-ddTHH:mm:ss[.fff]",
     * whether the device sent "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" or the 'T' form. The measurement
     * time, sent as MeasurementTime null plus MeasurementTimeWithDate, is one column read back under
     * both names.
     */
    static JsonObject normalizeDates(JsonObject row) {
        for (String key : new ArrayList<>(row.keySet())) {
            String name = key.toLowerCase(Locale.ROOT);
            JsonElement value = row.get(key);
            if ((name.contains("date") || name.contains("time") || name.equals("dob"))
                    && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                Matcher m = DATE_TIME.matcher(value.getAsString().trim());
                if (m.matches()) {
                    row.addProperty(key, m.group(1) + "T" + (m.group(2) == null ? "00:00" : m.group(2))
                            + (m.group(3) == null ? ":00" : m.group(3)));
                }
            }
        }
        JsonElement time = row.get("MeasurementTime");
        JsonElement withDate = row.get("MeasurementTimeWithDate");
        if ((time == null || time.isJsonNull()) && withDate != null && withDate.isJsonPrimitive()
                && !withDate.getAsString().isEmpty()) {
            row.add("MeasurementTime", withDate);
        } else if (withDate == null && time != null && time.isJsonPrimitive()) {
            row.add("MeasurementTimeWithDate", time);
        }
        return row;
    }

    /** The newest row (by GlobalTime) of a table that is not marked deleted, or null. */
    JsonObject latest(Account a, String table) {
        JsonObject best = null;
        for (Row r : table(a, table).values()) {
            if (isDeleted(r.data)) {
                continue;
            }
            if (best == null || timeKey(r.data).compareTo(timeKey(best)) >= 0) {
                best = r.data;
            }
        }
        return best;
    }

    JsonArray live(Account a, String table) {
        JsonArray list = new JsonArray();
        for (Row r : table(a, table).values()) {
            if (!isDeleted(r.data)) {
                list.add(r.data.deepCopy());
            }
        }
        return list;
    }

    static boolean isDeleted(JsonObject row) {
        JsonElement e = row.get("IsDeleted");
        if (e == null || !e.isJsonPrimitive()) {
            return false;
        }
        String s = e.getAsString();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /** GlobalTime to the second ("yyyy-MM-ddTHH:mm:ss"), as the app compares it. */
    static String timeKey(JsonObject row) {
        JsonElement e = row == null ? null : row.get("GlobalTime");
        if (e == null || !e.isJsonPrimitive()) {
            return "";
        }
        String s = e.getAsString().replace(' ', 'T');
        return s.length() > 19 ? s.substring(0, 19) : s;
    }

    /** Next free scale-user UUID; server UUIDs start above the app's offline range 1001..9999. */
    long nextUuid() {
        long max = lastUuid;
        for (Account a : accounts.values()) {
            for (Row r : table(a, "DeviceClientDetails").values()) {
                JsonElement e = r.data.get("UUID");
                if (e != null && e.isJsonPrimitive()) {
                    try {
                        max = Math.max(max, (long) Double.parseDouble(e.getAsString()));
                    } catch (NumberFormatException ignored) {
                        // not a number, no UUID
                    }
                }
            }
        }
        lastUuid = max + 1;
        return lastUuid;
    }

    // ---- outbox ---------------------------------------------------------------------------

    /** Records a mail the service would send. */
    void sendMail(String to, String subject, String body) throws IOException {
        File parent = outboxFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        String mail = "----- " + now() + "Z\nTo: " + to + "\nSubject: " + subject + "\n\n" + body + "\n\n";
        Files.write(outboxFile.toPath(), mail.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- time -----------------------------------------------------------------------------

    static String now() {
        return utc("yyyy-MM-dd'T'HH:mm:ss.SSS", new Date());
    }

    static String utc(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
