// Stand-in for the app's cloud web service (README: stubs/example/cloud/).
package example.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The endpoints of the app's cloud web service (BHMCWebAPI) as the app's code calls them
 * (core.webservices and the screens): accounts, password check, access tokens, device ids,
 * password change and reset, synchronisation of each user's rows, master data and the privacy
 * deletions. Answers are computed from {@link CloudStore}; callers hold the store's lock.
 */
final class CloudApi {

    /** An HTTP answer. */
    static final class Reply {
        final int status;
        final String body;
        final String contentType;

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** Table, its counter in UploadDataCounts, its list in SynchronizationResponse. */
    private static final String[][] TABLES = {
            {"User", "UserLastCount", "userDetails"},
            {"UserDevices", "UserDevicesLastCount", "userDevices"},
            {"DeviceClientRelationship", "DeviceClienRelationShipLastCount", "deviceClientRelationship"},
            {"DeviceClientDetails", "DeviceClienDetailsLastCount", "deviceClientDetails"},
            {"Settings", "SettingsLastCount", "settings"},
            {"ScaleMeasurement", "ScaleMeasurementLastCount", "scaleMeasurement"},
            {"Measurements", "MeasurementsLastCount", "bpMeasurement"},
            {"MeasurementMedicationRef", "MeasurementMedicationRefLastCount", "measurementMedicationRef"},
            {"Medication", "MedicationLastCount", "medication"},
            {"MedicationTaken", "MedicationTakenLastCount", "MedicationTaken"},
            {"GlucoseMeasurement", "GlucoseMeasurementLastCount", "glucoseMeasurement"},
            {"GlucoseSettings", "GlucoseSettingsLastCount", "glucoseSettings"},
            {"DeviceClassDurationSettings", "DeviceClassDurationSettingsLastCount", "deviceClassDurationSettings"},
            {"ASSettings", "ASSettingsLastCount", "asSettings"},
            {"ASMeasurements", "ASMeasurementsLastCount", "asMeasurement"},
            {"ASMeasurementDetails", "ASMeasurementDetailsLastCount", "asMeasurementDetails"},
            {"SleepMaster", "SleepMasterLastCount", "SleepMaster"},
            {"SleepDetails", "SleepDetailsLastCount", "SleepDetails"},
            {"POMeasurements", "POMeasurementLastCount", "POMeasurements"},
            {"UserProfilePicture", "UserProfilePicLastCount", "UserProfilePicture"},
            {"UserTargetWeight", "UserTargetWeightLastCount", null},
            {"UserWHRManagement", "UserWHRManagementLastCount", null},
            {"ASDeviceSettings", "ASDeviceSettingsLastCount", "asDeviceSettings"},
            {"WeightSettings", "WeightSettingsLastCount", "weightSettings"},
            {"WaterSettings", "WaterSettingsLastCount", "WaterSettings"},
            {"TemperatureMeasurements", "TemperatureMeasurementsLastCount", "TemperatureMeasurement"},
            {"WaterMeasurements", "WaterMeasurementsLastCount", "WaterMeasurements"},
            {"UserDeviceLoginHistory", null, null},
    };

    /** Lists of SynchronizationResponse that carry master data (the same for every user). */
    private static final String[] MASTER_KEYS = {
            "glucoseInfo", "bpInfo", "lookupDetails", "scaleInfo", "productOverview", "productOverviewDetails",
            "devices", "lookupMaster", "appConfig", "medicationsMaster", "PopupOnAppStart", "deviceClassInfo",
            "legalInformation", "obbetiaDevices", "ProductOverviewImageList", "ProductOverviewDetailsImageList"};

    /** Settings objects made at registration: request key, table, Source tag. */
    private static final String[][] SETTINGS = {
            {"Settings", "Settings", "SET"},
            {"GlucoseSettings", "GlucoseSettings", "GLS"},
            {"ActivitySensorSettings", "ASSettings", "ASS"},
            {"WeightSettings", "WeightSettings", "SCS"},
            {"WaterSettings", "WaterSettings", "WTS"},
            {"UserProfilePicture", "UserProfilePicture", "UPP"},
    };

    /** Default reading windows of a new account: device class (1 blood pressure, 2 glucose), name, start, end. */
    private static final String[][] DURATIONS = {
            {"1", "Morning", "05:00:00", "08:59:59"},
            {"1", "Evening", "17:32:00", "20:12:59"},
            {"2", "Breakfast", "04:00:00", "09:59:59"},
            {"2", "Lunch", "10:00:00", "15:59:59"},
            {"2", "Dinner", "16:00:00", "21:59:59"},
            {"2", "Bedtime", "22:00:00", "03:59:59"},
    };

    /** User fields the app sends at registration / profile update and reads back. */
    private static final String[] PROFILE_KEYS = {
            "FirstName", "LastName", "Gender", "HeightCm", "HeightFeet", "HeightInch",
            "PersonalisedNewsletter", "InformationNewsLetter", "PersonalisedNewsletterGlobalTime",
            "InformationNewsLetterGlobalTime", "IsGDPRAccepted", "GDPRAcceptedDateTime", "GDPRAcceptedPlatform",
            "isDoubleOptInNewsletter", "IsReceiveNewsLetters", "KeyIdentifier", "culture", "UserLevel"};

    /**
     * What a MeasurementMedicationRef row refers to: its column with the device's row id, the table
     * and id column of that row, and the key naming that row's Source in the download.
     */
    private static final String[][] REFERENCES = {
            {"MedicationId", "Medication", "MedicationId", "MedicationRecordSource"},
            {"MeasurementID", "Measurements", "MeasurementID", "BPMeasurementsRecordSource"},
            {"BPMeasurementId", "Measurements", "MeasurementID", "BPMeasurementsRecordSource"},
            {"ScaleMeasurementID", "ScaleMeasurement", "ScaleMeasurementID", "ScaleMeasurementRecordSource"},
            {"GlucoseMeasurementId", "GlucoseMeasurement", "GlucoseMeasurementID", "GlucoseMeasurementRecordSource"},
            {"POMeasurementId", "POMeasurements", "POMeasurementID", "PulseOximeterRecordSource"},
            {"ASMeasurementDetailID", "ASMeasurementDetails", "ASMeasurementDetailId", "ASMeasurementDetailsRecordSource"},
            {"SleepMasterId", "SleepMaster", "SleepMasterId", "SleepMasterRecordSource"},
    };

    private static final Map<String, String> TABLE_BY_KEY = new HashMap<>();

    static {
        for (String[] t : TABLES) {
            TABLE_BY_KEY.put(tableKey(t[0]), t[0]);
        }
        TABLE_BY_KEY.put("userprofilepic", "UserProfilePicture");
        TABLE_BY_KEY.put("devicecliendetail", "DeviceClientDetails");
        TABLE_BY_KEY.put("deviceclienrelationship", "DeviceClientRelationship");
    }

    private static final String OK_JSON = "application/json; charset=utf-8";
    private static final String OK_TEXT = "text/plain; charset=utf-8";
    private static final Pattern DATE = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}).*");
    private static final Pattern PREFIX = Pattern.compile("AN\\d{3}");

    private final CloudStore store;
    private final SecureRandom random = new SecureRandom();

    CloudApi(CloudStore store) {
        this.store = store;
    }

    /** Dispatches a request for the path below /BHMCWebAPI/ (lower case, no trailing slash). */
    Reply route(String method, String route, Map<String, String> query, String body, String authorization) throws IOException {
        boolean get = "GET".equalsIgnoreCase(method);
        switch (route) {
            case "synchronization/getchecksyncversion":
                return get ? checkSyncVersion(query) : notAllowed();
            case "synchronization/getserverutctime":
                return get ? text("\"" + CloudStore.now() + "\"") : notAllowed();
            case "user/getdeviceidfordevice":
                return get ? deviceId(query, authorization) : notAllowed();
            case "user/getmaxuuidfromuserdevices":
                return get ? maxUuid(authorization) : notAllowed();
            case "user/getupdatepassword":
                return get ? updatePassword(query, authorization) : notAllowed();
            default:
                break;
        }
        if (get) {
            return notFound();
        }
        JsonObject request = JsonShape.parseObject(body);
        switch (route) {
            case "user/getvalidateuser":
                return validateUser(request);
            case "common/logintoapi":
                return login(request);
            case "common/logoutfromapi":
                return logout(request);
            case "user/getisuseralreadyexists":
                return text(String.valueOf(store.byEmail(str(request, "emailId")) != null));
            case "user/getsenduserforgotpasswordmailfromiphone":
                return forgotPassword(request);
            case "user/postcreatenewuser":
                return createNewUser(request);
            case "user/postupdateregistrationdetails":
                return updateRegistration(request);
            case "synchronization/postuploaddatafromcloud":
                return upload(body, request, authorization);
            case "synchronization/postdownloaddatafromcloud":
                return download(request, authorization);
            case "synchronization/downloaddatafordownloadonlytables":
                return downloadMaster(request);
            case "user/remove":
                return remove(request, authorization, true);
            case "user/deleteuserdata":
                return remove(request, authorization, false);
            default:
                return notFound();
        }
    }

    // ---- version --------------------------------------------------------------------------

    /** A device may sync when its sync version is at least 1 and at most cloud.maxSyncVersion, when set. */
    private Reply checkSyncVersion(Map<String, String> query) {
        BigDecimal version = decimal(query.get("deviceSyncVersion"));
        BigDecimal max = decimal(System.getProperty("cloud.maxSyncVersion"));
        boolean allowed = version != null && version.compareTo(BigDecimal.ONE) >= 0
                && (max == null || version.compareTo(max) <= 0);
        return text(String.valueOf(allowed));
    }

    // ---- accounts -------------------------------------------------------------------------

    private Reply validateUser(JsonObject request) throws IOException {
        CloudStore.Account a = store.byEmail(str(request, "userName"));
        JsonObject r;
        if (a == null) {
            r = new JsonObject();
            r.addProperty("IsUserExist", "false");
            r.addProperty("IsValidUser", "false");
            r.addProperty("UserStatus", "InValid");
            r.addProperty("sendMaxFailedPasswordAttemptEmail", false);
            r.addProperty("Message", "UserDoesNotExist");
        } else if (a.locked || !checkPassword(a, str(request, "password"))) {
            r = new JsonObject();
            r.addProperty("IsUserExist", "true");
            r.addProperty("IsValidUser", "false");
            r.addProperty("UserStatus", a.locked ? "Locked" : "InValid");
            r.addProperty("sendMaxFailedPasswordAttemptEmail", a.locked);
            r.addProperty("Message", a.locked ? "AccountBlocked" : "InvalidPassword");
        } else {
            // no DeviceId: each installation asks for its own with GetDeviceIdForDevice
            r = userDetails(a, true);
            r.addProperty("IsUserExist", "true");
            r.addProperty("IsValidUser", "true");
            r.addProperty("UserStatus", "Valid");
            r.addProperty("sendMaxFailedPasswordAttemptEmail", false);
        }
        return json(r, "GetValidateUserDetails");
    }

    /** Checks a clear password; the fifth wrong one in a row locks the account. */
    private boolean checkPassword(CloudStore.Account a, String password) throws IOException {
        if (CloudStore.passwordMatches(a, password)) {
            a.failedAttempts = 0;
            return true;
        }
        a.failedAttempts++;
        if (a.failedAttempts >= 5 && !a.locked) {
            a.locked = true;
            store.sendMail(a.email, "Your account has been blocked",
                    "The password for " + a.email + " was entered wrongly " + a.failedAttempts
                            + " times, so the account has been blocked.\n"
                            + "Use \"Forgot password\" in the app to receive a new password.");
        }
        return false;
    }

    private Reply createNewUser(JsonObject request) throws IOException {
        String email = str(request, "Email");
        String password = str(request, "Password");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+") || password == null || password.isEmpty()) {
            return error(400, "Email and Password are required");
        }
        CloudStore.Account a = store.byEmail(email);
        if (a != null) {
            // the account exists: only a login that brings local data into it may go on
            JsonObject r = new JsonObject();
            if (!bool(request, "IsAlreadyCloudUser")) {
                r.addProperty("Message", "UserAlreadyExists");
                r.addProperty("sendMaxFailedPasswordAttemptEmail", false);
                return json(r, "PostCreateNewUserDetails");
            }
            if (a.locked || !checkPassword(a, password)) {
                r.addProperty("Message", a.locked ? "AccountBlocked" : "InvalidPassword");
                r.addProperty("sendMaxFailedPasswordAttemptEmail", a.locked);
                return json(r, "PostCreateNewUserDetails");
            }
            r = userDetails(a, true);
            r.addProperty("UserAccessToken", store.issueToken(a, tokenLifetime()).value);
            r.addProperty("sendMaxFailedPasswordAttemptEmail", false);
            return json(r, "PostCreateNewUserDetails");
        }
        String prefix = str(request, "Source");
        a = store.create(email, password, prefix != null && PREFIX.matcher(prefix).matches() ? prefix : "AN001");
        a.deviceId = store.issueDeviceId(a, "AN", prefix);
        String now = CloudStore.now();
        JsonObject p = a.profile;
        copyProfile(request, p);
        if (!p.has("GDPRAcceptedDateTime") || p.get("GDPRAcceptedDateTime").isJsonNull()) {
            // a registration that names no consent of its own is the consent
            p.addProperty("GDPRAcceptedDateTime", now);
            p.addProperty("GDPRAcceptedPlatform", str(request, "SourcePlatform"));
            if (!p.has("IsGDPRAccepted")) {
                p.addProperty("IsGDPRAccepted", 1);
            }
        }
        String source = store.newSource(a, "USE");
        p.addProperty("Source", source);
        p.addProperty("UpdatedSource", source);
        p.addProperty("RecordIdentifier", source);
        p.addProperty("CreatedDate", now);
        p.addProperty("UpdatedDate", now);
        p.addProperty("GlobalTime", now);
        p.addProperty("Revision", 1);
        p.addProperty("RevisionCount", 1);
        a.profileSeq = ++store.seq;
        for (String[] s : SETTINGS) {
            JsonElement given = request.get(s[0]);
            JsonObject row = given != null && given.isJsonObject() ? given.getAsJsonObject().deepCopy()
                    : "Settings".equals(s[1]) ? defaultSettings(str(request, "culture")) : guestDefaults(s[1], intOf(request, "HeightCm"));
            addServerRow(a, s[1], s[2], row, now);
        }
        JsonElement durations = request.get("DeviceClassDurationSetting");
        if (durations != null && durations.isJsonArray()) {
            for (JsonElement d : durations.getAsJsonArray()) {
                if (d.isJsonObject()) {
                    addServerRow(a, "DeviceClassDurationSettings", "DDS", d.getAsJsonObject().deepCopy(), now);
                }
            }
        } else {
            // the app sends none: an account starts with the default reading windows, as the app makes them for a guest
            String day = LocalDate.now(ZoneId.of("UTC")) + "T";
            for (String[] d : DURATIONS) {
                JsonObject row = new JsonObject();
                row.addProperty("DeviceClassId", Integer.parseInt(d[0]));
                row.addProperty("Duration", d[1]);
                row.addProperty("StartTime", day + d[2]);
                row.addProperty("EndTime", day + d[3]);
                addServerRow(a, "DeviceClassDurationSettings", "DDS", row, now);
            }
        }
        JsonObject r = userDetails(a, true);
        r.addProperty("DeviceId", a.deviceId);
        r.addProperty("UserAccessToken", store.issueToken(a, tokenLifetime()).value);
        r.addProperty("sendMaxFailedPasswordAttemptEmail", false);
        return json(r, "PostCreateNewUserDetails");
    }

    /** Completes / changes the registration details of an account, which proves itself with e-mail and password. */
    private Reply updateRegistration(JsonObject request) throws IOException {
        CloudStore.Account a = store.byEmail(str(request, "Email"));
        if (a == null) {
            return error(400, "UserDoesNotExist");
        }
        if (a.locked || !checkPassword(a, str(request, "Password"))) {
            JsonObject r = new JsonObject();
            r.addProperty("Message", a.locked ? "AccountBlocked" : "InvalidPassword");
            r.addProperty("sendMaxFailedPasswordAttemptEmail", a.locked);
            return new Reply(400, JsonShape.shape(r, "PostUpdateRegistrationDetails").toString(), OK_JSON);
        }
        String now = CloudStore.now();
        copyProfile(request, a.profile);
        a.profile.addProperty("GlobalTime", now);
        a.profile.addProperty("UpdatedDate", now);
        a.profile.addProperty("Revision", intOf(a.profile, "Revision") + 1);
        a.profileSeq = ++store.seq;
        for (String[] s : SETTINGS) {
            JsonElement given = request.get(s[0]);
            if (given == null || !given.isJsonObject()) {
                continue;
            }
            JsonObject current = store.latest(a, s[1]);
            if (current == null) {
                addServerRow(a, s[1], s[2], given.getAsJsonObject().deepCopy(), now);
            } else {
                JsonObject row = current.deepCopy();
                for (Map.Entry<String, JsonElement> e : given.getAsJsonObject().entrySet()) {
                    row.add(e.getKey(), e.getValue());
                }
                row.addProperty("GlobalTime", now);
                row.addProperty("UpdatedDate", now);
                row.addProperty("Revision", intOf(row, "Revision") + 1);
                store.put(a, s[1], str(row, "Source"), row);
            }
        }
        // this installation gets its own DeviceId
        String deviceId = store.issueDeviceId(a, "AN", str(request, "Source"));
        JsonObject r = userDetails(a, true);
        r.addProperty("DeviceId", deviceId);
        r.addProperty("sourceDeviceID", deviceId);
        r.addProperty("sendMaxFailedPasswordAttemptEmail", false);
        return json(r, "PostUpdateRegistrationDetails");
    }

    private void copyProfile(JsonObject request, JsonObject profile) {
        for (String key : PROFILE_KEYS) {
            if (request.has(key)) {
                profile.add(key, request.get(key));
            }
        }
        if (request.has("DOB")) {
            profile.add("DOB", dob(request.get("DOB")));
        }
    }

    /** The user's own settings the service keeps for an account registered without any: its culture's formats. */
    private static JsonObject defaultSettings(String culture) {
        String language = culture == null ? "en-US" : culture;
        String date = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.forLanguageTag(language))).toPattern()
                .replace(" ", "").replaceAll("d+", "dd").replaceAll("M+", "MM").replaceAll("y+", "yyyy");
        JsonObject row = new JsonObject();
        row.addProperty("Language", language);
        row.addProperty("DateFormat", date);
        row.addProperty("TimeFormat", "24-hours");
        row.addProperty("MetricFormat", "Metric");
        row.addProperty("FirstDayOfWeek", 0);
        return row;
    }

    /** The other settings objects of an account registered without them: the defaults the app gives a guest (no weight target, no picture). */
    private static JsonObject guestDefaults(String table, int heightCm) {
        JsonObject row = new JsonObject();
        if ("GlucoseSettings".equals(table)) {
            row.addProperty("DisplayUnit", "mg_dL");
            row.addProperty("TargetStartValue_mmol", 6.0);
            row.addProperty("TargetEndValue_mmol", 8.8);
            row.addProperty("TargetStartValue_mgdl", 110.0);
            row.addProperty("TargetEndValue_mgdl", 160.0);
        } else if ("ASSettings".equals(table)) {
            int walkCm = Math.round(0.4f * heightCm);
            float walkFt = Math.round(walkCm * 0.3937008) / 12.0f;
            row.addProperty("GoalSteps", 10000);
            row.addProperty("GoalSleep", 480);
            row.addProperty("GoalWater", 1.0);
            row.addProperty("StrideWalkCm", walkCm);
            row.addProperty("StrideWalkFt", (int) walkFt);
            row.addProperty("StrideWalkInch", Math.round((walkFt - (int) walkFt) * 12));
            row.addProperty("StrideRunCm", 75);
            row.addProperty("StrideRunFt", 2);
            row.addProperty("StrideRunInch", 6);
            row.addProperty("AlarmHour", 8);
            row.addProperty("MACAddress", "");
            row.addProperty("Over100PctGoal", true);
            row.addProperty("WeightKg", 70.0f);
            row.addProperty("WeightPound", (float) (70.0 * 2.20462));
            row.addProperty("CalorieBurnedPerStep", 693 * 70.0f - 4500);
        } else if ("WaterSettings".equals(table)) {
            row.addProperty("TargetWater", 10);
        }
        return row;
    }

    private void addServerRow(CloudStore.Account a, String table, String tag, JsonObject row, String now) {
        String source = store.newSource(a, tag);
        row.addProperty("UserId", a.userId);
        row.addProperty("Source", source);
        row.addProperty("UpdatedSource", source);
        row.addProperty("RecordIdentifier", source);
        row.addProperty("CreatedDate", now);
        row.addProperty("UpdatedDate", now);
        row.addProperty("GlobalTime", now);
        row.addProperty("Revision", 1);
        row.addProperty("IsDeleted", false);
        row.addProperty("IsNewRecord", false);
        store.put(a, table, source, row);
    }

    /** The account as the login / registration answers carry it, with its settings when asked. */
    private JsonObject userDetails(CloudStore.Account a, boolean withSettings) {
        JsonObject r = CloudStore.normalizeDates(a.profile.deepCopy());
        if (!r.has("GDPRAcceptedDateTime") || r.get("GDPRAcceptedDateTime").isJsonNull()) {
            // accounts stored before consent was recorded at registration
            r.add("GDPRAcceptedDateTime", r.get("CreatedDate"));
        }
        r.addProperty("UserId", a.userId);
        r.addProperty("AspnetUserId", a.aspnetUserId);
        r.addProperty("salt", a.salt);
        r.addProperty("Email", a.email);
        r.addProperty("UserName", a.email);
        r.addProperty("Password", a.encryptedPassword);
        r.addProperty("EncryptedPassword", a.encryptedPassword);
        r.addProperty("FinalIdentifier", a.finalIdentifier);
        r.addProperty("CreatedBy", a.userId);
        r.addProperty("UpdatedBy", a.userId);
        r.addProperty("IsDeleted", "false");
        r.addProperty("IsNewRecord", "false");
        r.addProperty("IsCreateFromIPhone", "false");
        r.addProperty("IsUpdateSiteUser", "false");
        r.addProperty("IsSendMail", "false");
        r.addProperty("IsEmailVerified", true);
        r.addProperty("IsGuestUser", false);
        r.addProperty("Role", "User");
        JsonElement dob = r.get("DOB");
        if (dob != null && dob.isJsonPrimitive()) {
            try {
                r.addProperty("dobMills", LocalDate.parse(dob.getAsString().substring(0, 10))
                        .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            } catch (RuntimeException ignored) {
                // DOB not a date
            }
        }
        if (withSettings) {
            r.add("Settings", orEmpty(store.latest(a, "Settings")));
            r.add("GlucoseSettings", orEmpty(store.latest(a, "GlucoseSettings")));
            r.add("ActivitySensorSettings", orEmpty(store.latest(a, "ASSettings")));
            JsonElement weight = orEmpty(store.latest(a, "WeightSettings"));
            r.add("WeightSettings", weight);
            r.add("weightSettings", weight);
            JsonElement water = orEmpty(store.latest(a, "WaterSettings"));
            r.add("WaterSettings", water);
            r.add("waterSettings", water);
            r.add("UserProfilePicture", orEmpty(store.latest(a, "UserProfilePicture")));
            JsonObject devices = store.latest(a, "ASDeviceSettings");
            if (devices != null) {
                r.add("ASDeviceSettings", devices.deepCopy());
            }
            r.add("DeviceClassDurationSetting", store.live(a, "DeviceClassDurationSettings"));
        }
        return r;
    }

    private static JsonElement orEmpty(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    // ---- tokens ---------------------------------------------------------------------------

    private Reply login(JsonObject request) {
        String finalIdentifier = str(request, "FinalIdentifier");
        CloudStore.Account a = store.byEmail(str(request, "UserName"));
        JsonObject r = new JsonObject();
        String status;
        if (a == null) {
            status = finalIdentifier != null && store.deletedFinalIdentifiers.contains(finalIdentifier) ? "Deleted" : "InValid";
        } else if (a.locked) {
            status = "Locked";
        } else if (!a.encryptedPassword.equals(str(request, "Password"))
                || (finalIdentifier != null && !finalIdentifier.isEmpty() && !finalIdentifier.equals(a.finalIdentifier))) {
            status = "InValid";
        } else {
            status = "Valid";
            CloudStore.Token t = store.activeToken(str(request, "AccessToken"));
            if (t == null || t.userId != a.userId) {
                t = store.issueToken(a, tokenLifetime());
            } else {
                t.expiresAt = System.currentTimeMillis() + tokenLifetime();
            }
            r.addProperty("AccessToken", t.value);
            r.addProperty("AccessTokenExpirationDateTime", CloudStore.utc("yyyy-MM-dd'T'HH:mm:ss", new Date(t.expiresAt)));
            r.addProperty("SyncIntervalTime", 15);
            r.addProperty("ConsiderServerSyncInterval", 0);
        }
        r.addProperty("UserStatus", status);
        if (!"Valid".equals(status)) {
            r.add("Message", new JsonPrimitive("User " + status));
        }
        return json(r, "AccessToken");
    }

    private Reply logout(JsonObject request) {
        CloudStore.Account a = store.byEmail(str(request, "UserName"));
        CloudStore.Token t = store.activeToken(str(request, "CurrentAccessToken"));
        JsonObject r = new JsonObject();
        if (a != null && t != null && t.userId == a.userId) {
            store.tokens.remove(t.value);
            r.addProperty("Message", "AccessToken expired");
        } else {
            r.addProperty("Message", "AccessToken not found");
        }
        return new Reply(200, r.toString(), OK_JSON);
    }

    private static long tokenLifetime() {
        return 24 * 60 * 60_000L;
    }

    /** The account of "Android#FinalIdentifier#AccessToken", or null. */
    private CloudStore.Account authorize(String authorization, String finalIdentifier) {
        if (authorization == null) {
            return null;
        }
        String[] parts = authorization.split("#", 3);
        if (parts.length != 3) {
            return null;
        }
        CloudStore.Token t = store.activeToken(parts[2].trim());
        CloudStore.Account a = t == null ? null : store.accounts.get(t.userId);
        if (a == null || !a.finalIdentifier.equals(parts[1].trim())
                || (finalIdentifier != null && !finalIdentifier.equals(a.finalIdentifier))) {
            return null;
        }
        return a;
    }

    private Reply deviceId(Map<String, String> query, String authorization) {
        CloudStore.Account a = authorize(authorization, query.get("finalidentifier"));
        if (a == null) {
            return unauthorized();
        }
        String id = store.issueDeviceId(a, query.get("SoftwareType"), query.get("ReleaseVersion"));
        return new Reply(200, new JsonPrimitive(id).toString(), OK_JSON);
    }

    private Reply maxUuid(String authorization) {
        if (authorize(authorization, null) == null) {
            return unauthorized();
        }
        return text(String.valueOf(store.nextUuid()));
    }

    // ---- passwords ------------------------------------------------------------------------

    private Reply updatePassword(Map<String, String> query, String authorization) {
        CloudStore.Account a = authorize(authorization, query.get("finalidentifier"));
        if (a == null) {
            return unauthorized();
        }
        String newPassword = query.get("newpassword");
        JsonObject r = new JsonObject();
        if (newPassword == null || newPassword.isEmpty()) {
            r.addProperty("changePasswordStatus", 0);
            r.addProperty("Message", "New password is empty");
        } else if (!CloudStore.passwordMatches(a, query.get("currentpassword"))) {
            r.addProperty("changePasswordStatus", 0);
        } else {
            store.setPassword(a, newPassword);
            a.failedAttempts = 0;
            r.addProperty("changePasswordStatus", 1);
            r.addProperty("EncryptedPassword", a.encryptedPassword);
            r.addProperty("salt", a.salt);
        }
        return new Reply(200, r.toString(), OK_JSON);
    }

    /** Sends a new password to the account's address (recorded in the outbox) and lifts a block. */
    private Reply forgotPassword(JsonObject request) {
        CloudStore.Account a = store.byEmail(str(request, "emailAddress"));
        if (a == null) {
            return text("UserDoesNotExist");
        }
        String password = newPassword();
        try {
            store.sendMail(a.email, "Your new password",
                    "A new password was requested for " + a.email + ".\nNew password: " + password
                            + "\nLog in with it and change it under Settings.");
        } catch (IOException e) {
            return text("ErrorInMailSending");
        }
        store.setPassword(a, password);
        a.failedAttempts = 0;
        a.locked = false;
        return text("MailSent");
    }

    private String newPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    // ---- privacy --------------------------------------------------------------------------

    /** user/remove (needs the EncryptedPassword too) and user/deleteUserData: the account and all its data go. */
    private Reply remove(JsonObject request, String authorization, boolean withPassword) throws IOException {
        CloudStore.Account a = authorize(authorization, null);
        if (a == null) {
            return unauthorized();
        }
        JsonObject r = new JsonObject();
        String email = str(request, "Email");
        if (email == null || !a.email.equalsIgnoreCase(email.trim())) {
            r.addProperty("Status", "1");
            r.addProperty("Message", "EmailDoesNotMatch");
        } else if (withPassword && !a.encryptedPassword.equals(str(request, "Password"))) {
            r.addProperty("Status", "1");
            r.addProperty("Message", "InvalidPassword");
        } else {
            store.delete(a);
            store.sendMail(a.email, withPassword ? "Your account has been removed" : "Your data has been deleted",
                    "As requested, the account " + a.email + " and all data stored for it have been deleted.");
            r.addProperty("Status", "0");
            r.addProperty("Message", withPassword ? "UserRemoved" : "UserDataDeleted");
        }
        return new Reply(200, r.toString(), OK_JSON);
    }

    // ---- synchronisation ------------------------------------------------------------------

    private Reply upload(String body, JsonObject request, String authorization) {
        CloudStore.Account a = authorize(authorization, str(request, "FinalIdentifier"));
        if (a == null) {
            return unauthorized();
        }
        JsonArray list = new JsonArray();
        JsonElement given = request.get("jsonDataRecordsList");
        if (given != null && given.isJsonArray()) {
            list = given.getAsJsonArray();
        } else {
            // the body did not parse as a whole: take the records one by one
            Matcher m = Pattern.compile("\\{\\s*\"TableName\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"RecordData\"\\s*:\\s*\"(.*?)\"\\s*\\}"
                    + "(?=\\s*,\\s*\\{\\s*\"TableName\"|\\s*\\])", Pattern.DOTALL).matcher(body == null ? "" : body);
            while (m.find()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("TableName", m.group(1));
                entry.addProperty("RecordData", JsonShape.unescape(m.group(2)));
                list.add(entry);
            }
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement element : list) {
            if (!element.isJsonObject()) {
                continue;
            }
            String table = canonicalTable(str(element.getAsJsonObject(), "TableName"));
            JsonObject row = record(element.getAsJsonObject().get("RecordData"));
            String source = row == null ? null : str(row, "Source");
            if (table == null || source == null || source.isEmpty()) {
                continue;
            }
            if ("User".equals(table)) {
                applyUserRow(a, row);
            } else {
                store.upsert(a, table, source, row);
            }
            counts.merge(table, 1, Integer::sum);
        }
        JsonObject r = new JsonObject();
        for (String[] t : TABLES) {
            if (t[1] != null) {
                r.addProperty(t[1], counts.getOrDefault(t[0], 0));
            }
        }
        return json(r, "UploadDataCounts");
    }

    private static JsonObject record(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonObject()) {
            return data.getAsJsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(data.getAsString());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            JsonObject scanned = JsonShape.parseObject(data.getAsString());
            return scanned.size() == 0 ? null : scanned;
        }
    }

    /** An uploaded User row changes the profile (not e-mail or password) when it is not older. */
    private void applyUserRow(CloudStore.Account a, JsonObject row) {
        if (CloudStore.timeKey(row).compareTo(CloudStore.timeKey(a.profile)) < 0) {
            return;
        }
        JsonObject p = a.profile;
        for (String key : new String[]{"FirstName", "LastName", "Gender", "HeightFeet", "HeightInch",
                "PersonalisedNewsletter", "InformationNewsLetter", "PersonalisedNewsletterGlobalTime",
                "InformationNewsLetterGlobalTime", "IsGDPRAccepted", "GDPRAcceptedDateTime", "GDPRAcceptedPlatform",
                "isDoubleOptInNewsletter", "UpdatedSource", "GlobalTime", "UpdatedDate"}) {
            if (row.has(key)) {
                p.add(key, row.get(key));
            }
        }
        if (row.has("HeightCM")) {
            p.add("HeightCm", row.get("HeightCM"));
        } else if (row.has("HeightCm")) {
            p.add("HeightCm", row.get("HeightCm"));
        }
        if (row.has("DOB")) {
            p.add("DOB", dob(row.get("DOB")));
        }
        p.addProperty("Revision", intOf(p, "Revision") + 1);
        a.profileSeq = ++store.seq;
    }

    private Reply download(JsonObject request, String authorization) {
        CloudStore.Account a = authorize(authorization, str(request, "FinalIdentifier"));
        if (a == null) {
            return unauthorized();
        }
        Map<String, Long> cursors = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            if (e.getKey().endsWith("LastCount") && e.getValue().isJsonPrimitive()) {
                String table = canonicalTable(e.getKey());
                BigDecimal value = decimal(e.getValue().getAsString());
                if (table != null && value != null) {
                    cursors.put(table, value.longValue());
                }
            }
        }
        JsonObject r = new JsonObject();
        JsonObject next = new JsonObject();
        int total = 0;
        for (String[] t : TABLES) {
            long cursor = cursors.getOrDefault(t[0], 0L);
            long max = 0;
            JsonArray rows = new JsonArray();
            if ("User".equals(t[0])) {
                max = a.profileSeq;
                if (a.profileSeq > cursor) {
                    rows.add(userDetails(a, false));
                }
            } else {
                for (CloudStore.Row row : store.table(a, t[0]).values()) {
                    max = Math.max(max, row.seq);
                    if (row.seq > cursor) {
                        rows.add("MeasurementMedicationRef".equals(t[0]) ? withRecordSources(a, row.data.deepCopy()) : row.data.deepCopy());
                    }
                }
            }
            if (t[2] != null && rows.size() > 0) {
                r.add(t[2], rows);
                total += rows.size();
            }
            if (t[1] != null && max > 0) {
                next.addProperty(t[1], max);
            }
        }
        total += addMaster(r, str(request, "LastSyncDateForDownlaodTables"));
        r.addProperty("TotalProcessRecordsCounts", total);
        r.add("objSyncDownload", next);
        return json(r, "SynchronizationResponse");
    }

    /** Names the rows a MeasurementMedicationRef row refers to by their Source: the ids it carries are the device's own. */
    private JsonObject withRecordSources(CloudStore.Account a, JsonObject ref) {
        if (str(ref, "PulseOximeterRecordSource") == null && str(ref, "POMeasurementRecordSource") != null) {
            ref.add("PulseOximeterRecordSource", ref.get("POMeasurementRecordSource"));
        }
        String device = devicePart(str(ref, "Source"));
        for (String[] r : REFERENCES) {
            BigDecimal id = decimal(str(ref, r[0]));
            String given = str(ref, r[3]);
            if (id == null || id.signum() <= 0 || (given != null && !given.isEmpty())) {
                continue;
            }
            for (CloudStore.Row row : store.table(a, r[1]).values()) {
                BigDecimal rowId = decimal(str(row.data, r[2]));
                if (rowId != null && rowId.compareTo(id) == 0 && device.equals(devicePart(str(row.data, "Source")))) {
                    ref.addProperty(r[3], str(row.data, "Source"));
                    break;
                }
            }
        }
        return ref;
    }

    /** The DeviceId within a Source ("AN019" + DeviceId + tag + number): row ids are unique per device. */
    private static String devicePart(String source) {
        return source == null ? "" : source.length() >= 11 ? source.substring(5, 11) : source;
    }

    /** Master data for guests and first starts; no account needed. */
    private Reply downloadMaster(JsonObject request) {
        JsonObject r = new JsonObject();
        int total = addMaster(r, str(request, "LastSyncDateForDownlaodTables"));
        r.addProperty("TotalProcessRecordsCounts", total);
        return json(r, "SynchronizationResponse");
    }

    /** Adds the master rows changed after {@code since}; returns how many. */
    private int addMaster(JsonObject r, String since) {
        String after = since == null ? "" : CloudStore.timeKey(timeRow(since));
        int total = 0;
        for (String key : MASTER_KEYS) {
            List<CloudStore.Row> rows = store.master.get(key);
            if (rows == null) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (CloudStore.Row row : rows) {
                if (CloudStore.timeKey(row.data).compareTo(after) > 0) {
                    list.add(row.data.has("value") && row.data.size() == 2 ? row.data.get("value") : row.data.deepCopy());
                }
            }
            if (list.size() > 0) {
                r.add(key, list);
                total += list.size();
            }
        }
        return total;
    }

    private static JsonObject timeRow(String time) {
        JsonObject o = new JsonObject();
        o.addProperty("GlobalTime", time);
        return o;
    }

    /** Table for a queue TableName or a "...LastCount" key ("ScaleMeasurements", "UserProfilePicLastCount", ...). */
    static String canonicalTable(String name) {
        return name == null ? null : TABLE_BY_KEY.get(tableKey(name));
    }

    private static String tableKey(String name) {
        String k = name.trim().toLowerCase(Locale.ROOT);
        if (k.endsWith("lastcount")) {
            k = k.substring(0, k.length() - "lastcount".length());
        }
        if (k.endsWith("s")) {
            k = k.substring(0, k.length() - 1);
        }
        return k;
    }

    // ---- values ---------------------------------------------------------------------------

    /** DOB as the app parses it back: "yyyy-MM-dd'T'00:00:00" (from a date text or epoch milliseconds). */
    private static JsonElement dob(JsonElement value) {
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return JsonNull.INSTANCE;
        }
        String s = value.getAsString().trim();
        Matcher m = DATE.matcher(s);
        if (m.matches()) {
            return new JsonPrimitive(m.group(1) + "T00:00:00");
        }
        BigDecimal millis = decimal(s);
        if (millis != null) {
            LocalDate day = Instant.ofEpochMilli(millis.longValue()).atZone(ZoneId.systemDefault()).toLocalDate();
            return new JsonPrimitive(day + "T00:00:00");
        }
        return value;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }

    private static int intOf(JsonObject o, String key) {
        BigDecimal d = decimal(str(o, key));
        return d == null ? 0 : d.intValue();
    }

    private static BigDecimal decimal(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- replies --------------------------------------------------------------------------

    private static Reply json(JsonObject body, String model) {
        return new Reply(200, JsonShape.shape(body, model).toString(), OK_JSON);
    }

    private static Reply text(String body) {
        return new Reply(200, body, OK_TEXT);
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        return new Reply(status, o.toString(), OK_JSON);
    }

    private static Reply unauthorized() {
        return error(401, "Authorization has been denied for this request.");
    }

    static Reply notFound() {
        return error(404, "No HTTP resource was found that matches the request URI.");
    }

    private static Reply notAllowed() {
        return error(405, "The requested resource does not support this HTTP method.");
    }
}
