// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): the scales
 * SBF76 and SBF77, which speak the standard Weight Scale, Body Composition and User Data services
 * plus a few characteristics of their own (user list, take measurement, initials, activity level,
 * scale settings). Up to eight users, each registered with a consent code; after the right consent
 * the scale sends the weighings it stored for that user, and a take-measurement request weighs
 * whoever the test put on the scale ({@link #stepOn}).
 */
public class ScaleUdsModel extends DeviceModel {

    public static final UUID WEIGHT_SCALE = uuid16(0x181D);
    public static final UUID WEIGHT_FEATURE = uuid16(0x2A9E);
    public static final UUID WEIGHT_MEASUREMENT = uuid16(0x2A9D);
    public static final UUID BODY_COMPOSITION = uuid16(0x181B);
    public static final UUID BODY_FEATURE = uuid16(0x2A9B);
    public static final UUID BODY_MEASUREMENT = uuid16(0x2A9C);
    public static final UUID USER_DATA = uuid16(0x181C);
    public static final UUID DATABASE_INCREMENT = uuid16(0x2A99);
    public static final UUID USER_INDEX = uuid16(0x2A9A);
    public static final UUID USER_CONTROL_POINT = uuid16(0x2A9F);
    public static final UUID DATE_OF_BIRTH = uuid16(0x2A85);
    public static final UUID GENDER = uuid16(0x2A8C);
    public static final UUID HEIGHT = uuid16(0x2A8E);
    public static final UUID CURRENT_TIME_SERVICE = uuid16(0x1805);
    public static final UUID CURRENT_TIME = uuid16(0x2A2B);
    public static final UUID CUSTOM_SERVICE = uuid16(0xFFFF);
    public static final UUID SCALE_SETTING = uuid16(0x0000);
    public static final UUID USER_LIST = uuid16(0x0001);
    public static final UUID INITIALS = uuid16(0x0002);
    public static final UUID TARGET_WEIGHT = uuid16(0x0003);
    public static final UUID ACTIVITY_LEVEL = uuid16(0x0004);
    public static final UUID TAKE_MEASUREMENT = uuid16(0x0006);
    public static final UUID REFER_WEIGHT_BF = uuid16(0x000B);

    public static final int MAX_USERS = 8;

    /** Result codes of the User Control Point. */
    public static final int UCP_SUCCESS = 1;
    public static final int UCP_FAILED = 4;
    public static final int UCP_NOT_AUTHORIZED = 5;

    /** One weighing with the values the scale derives from it. */
    public static class Reading {
        public Calendar time;
        public double weightKg;
        public double heightCm;
        public double fatPercent;
        public double waterPercent;
        public double musclePercent;
        public double boneKg;
        public int bmrKcal;
        public double impedanceOhm;

        public Reading(Calendar time, double weightKg, double heightCm, double fatPercent, double waterPercent,
                       double musclePercent, double boneKg, int bmrKcal, double impedanceOhm) {
            this.time = time;
            this.weightKg = weightKg;
            this.heightCm = heightCm;
            this.fatPercent = fatPercent;
            this.waterPercent = waterPercent;
            this.musclePercent = musclePercent;
            this.boneKg = boneKg;
            this.bmrKcal = bmrKcal;
            this.impedanceOhm = impedanceOhm;
        }

        public double bmi() {
            double m = heightCm / 100.0;
            return weightKg / (m * m);
        }

        byte[] weightPacket(int userIndex) {
            return Packets.weightScaleMeasurement(userIndex, time, weightKg, bmi(), heightCm);
        }

        /** Soft lean mass is what is left of the weight besides fat and bone. */
        byte[] bodyPacket() {
            double fatKg = weightKg * fatPercent / 100.0;
            return Packets.bodyCompositionMeasurement(fatPercent, (int) Math.round(bmrKcal * 4.1868), musclePercent,
                    weightKg - fatKg - boneKg, weightKg * waterPercent / 100.0, impedanceOhm);
        }
    }

    /** A user slot of the scale. */
    public static class User {
        public int consentCode;
        public String initials = "";
        public Calendar dateOfBirth;
        public int gender;
        public int heightCm = 170;
        public int activityLevel = 3;
        public long databaseIncrement;
        /** Weighings stored on the scale, sent after the next right consent. */
        public final List<Reading> stored = new ArrayList<>();
    }

    /** Slots 1 to 8: the scale numbers its users from 1 (the app takes index 0 for none). */
    private final User[] users = new User[MAX_USERS + 1];
    private final LinkedList<Reading> onScale = new LinkedList<>();
    private int consentedUser = -1;
    private byte[] scaleSetting = {1, 0, 0, 0, 0, 0, 0, 0};
    private byte[] referWeightBf = {0, 0, 0, 0};
    private byte[] targetWeight = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private Calendar clock = Calendar.getInstance();

    {
        // The scales give their revisions as decimal numbers, which the app reads as versions.
        firmwareRevision = "1.02";
        softwareRevision = "1.05";
    }

    /** Puts a user on the scale at the given index. */
    public User addUser(int index, int consentCode) {
        User u = new User();
        u.consentCode = consentCode;
        users[index] = u;
        return u;
    }

    /** The reset on the scale: it forgets all its users. */
    public void reset() {
        java.util.Arrays.fill(users, null);
        consentedUser = -1;
    }

    public User user(int index) {
        return users[index];
    }

    /** Someone steps on the scale: the next take-measurement request weighs this. */
    public void stepOn(Reading reading) {
        onScale.add(reading);
    }

    /** The user the last consent was given for, or -1. */
    public int consentedUser() {
        return consentedUser;
    }

    public byte[] scaleSetting() {
        return scaleSetting;
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = deviceInformation();
        list.add(service(WEIGHT_SCALE, characteristic(WEIGHT_FEATURE, READ),
                characteristic(WEIGHT_MEASUREMENT, INDICATE)));
        list.add(service(BODY_COMPOSITION, characteristic(BODY_FEATURE, READ),
                characteristic(BODY_MEASUREMENT, INDICATE)));
        list.add(service(USER_DATA, characteristic(DATABASE_INCREMENT, READ | WRITE | NOTIFY),
                characteristic(USER_INDEX, READ), characteristic(USER_CONTROL_POINT, WRITE | INDICATE),
                characteristic(DATE_OF_BIRTH, READ | WRITE), characteristic(GENDER, READ | WRITE),
                characteristic(HEIGHT, READ | WRITE)));
        list.add(service(CURRENT_TIME_SERVICE, characteristic(CURRENT_TIME, READ | WRITE | NOTIFY)));
        list.add(service(CUSTOM_SERVICE, characteristic(SCALE_SETTING, READ | WRITE),
                characteristic(USER_LIST, WRITE | NOTIFY), characteristic(INITIALS, READ | WRITE),
                characteristic(TARGET_WEIGHT, READ | WRITE), characteristic(ACTIVITY_LEVEL, READ | WRITE),
                characteristic(TAKE_MEASUREMENT, WRITE | NOTIFY), characteristic(REFER_WEIGHT_BF, READ | WRITE)));
        return list;
    }

    @Override
    protected int[] advertisedServices() {
        return new int[]{0x181D, 0x181B, 0x181C};
    }

    @Override
    protected void onConnected() {
        consentedUser = -1;
    }

    @Override
    protected byte[] read(UUID c) {
        User u = consentedUser >= 0 ? users[consentedUser] : null;
        if (WEIGHT_FEATURE.equals(c) || BODY_FEATURE.equals(c)) {
            return new byte[]{0x0F, 0, 0, 0};
        } else if (DATABASE_INCREMENT.equals(c)) {
            long v = u != null ? u.databaseIncrement : 0;
            return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
        } else if (USER_INDEX.equals(c)) {
            return new byte[]{(byte) (u != null ? consentedUser : 0xFF)};
        } else if (DATE_OF_BIRTH.equals(c)) {
            if (u == null || u.dateOfBirth == null) {
                return new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
            }
            int y = u.dateOfBirth.get(Calendar.YEAR);
            return new byte[]{(byte) y, (byte) (y >> 8), (byte) (u.dateOfBirth.get(Calendar.MONTH) + 1),
                    (byte) u.dateOfBirth.get(Calendar.DAY_OF_MONTH)};
        } else if (GENDER.equals(c)) {
            return new byte[]{(byte) (u != null ? u.gender : 0xFF)};
        } else if (HEIGHT.equals(c)) {
            return new byte[]{(byte) (u != null ? u.heightCm : 0xFF)};
        } else if (ACTIVITY_LEVEL.equals(c)) {
            return new byte[]{(byte) (u != null ? u.activityLevel : 0xFF)};
        } else if (INITIALS.equals(c)) {
            return u != null ? initials(u) : new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        } else if (CURRENT_TIME.equals(c)) {
            Packets.Bytes b = new Packets.Bytes();
            Packets.dateTime(b, clock);
            return b.u8(0).u8(0).u8(0).get();
        } else if (SCALE_SETTING.equals(c)) {
            return scaleSetting.clone();
        } else if (REFER_WEIGHT_BF.equals(c)) {
            return referWeightBf.clone();
        } else if (TARGET_WEIGHT.equals(c)) {
            return targetWeight.clone();
        }
        return super.read(c);
    }

    private static byte[] initials(User u) {
        byte[] b = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        for (int i = 0; i < 3 && i < u.initials.length(); i++) {
            b[i] = (byte) u.initials.charAt(i);
        }
        return b;
    }

    @Override
    protected void onWrite(UUID c, byte[] v) {
        User u = consentedUser >= 0 ? users[consentedUser] : null;
        if (USER_CONTROL_POINT.equals(c)) {
            userControlPoint(v);
        } else if (USER_LIST.equals(c)) {
            sendUserList();
        } else if (TAKE_MEASUREMENT.equals(c)) {
            takeMeasurement();
        } else if (CURRENT_TIME.equals(c) && v.length >= 7) {
            clock = Calendar.getInstance();
            clock.set((v[0] & 0xFF) | (v[1] & 0xFF) << 8, (v[2] & 0xFF) - 1, v[3] & 0xFF, v[4] & 0xFF, v[5] & 0xFF, v[6] & 0xFF);
        } else if (SCALE_SETTING.equals(c)) {
            scaleSetting = v;
        } else if (REFER_WEIGHT_BF.equals(c)) {
            referWeightBf = v;
        } else if (TARGET_WEIGHT.equals(c)) {
            targetWeight = v;
        } else if (u != null) {
            if (DATABASE_INCREMENT.equals(c) && v.length >= 4) {
                u.databaseIncrement = (v[0] & 0xFFL) | (v[1] & 0xFFL) << 8 | (v[2] & 0xFFL) << 16 | (v[3] & 0xFFL) << 24;
            } else if (DATE_OF_BIRTH.equals(c) && v.length >= 4) {
                u.dateOfBirth = Calendar.getInstance();
                u.dateOfBirth.set((v[0] & 0xFF) | (v[1] & 0xFF) << 8, (v[2] & 0xFF) - 1, v[3] & 0xFF);
            } else if (GENDER.equals(c)) {
                u.gender = v[0] & 0xFF;
            } else if (HEIGHT.equals(c)) {
                u.heightCm = v[0] & 0xFF;
            } else if (ACTIVITY_LEVEL.equals(c)) {
                u.activityLevel = v[0] & 0xFF;
            } else if (INITIALS.equals(c)) {
                u.initials = new String(v).trim();
            }
        }
    }

    /** Register (1, consent code), consent (2, index, consent code) and delete (3) as in User Data. */
    private void userControlPoint(byte[] v) {
        int op = v[0] & 0xFF;
        if (op == 1 && v.length >= 3) {
            int free = -1;
            for (int i = 1; i <= MAX_USERS && free < 0; i++) {
                if (users[i] == null) {
                    free = i;
                }
            }
            if (free < 0) {
                device.notify(USER_CONTROL_POINT, Packets.userControlPointResponse(1, UCP_FAILED));
            } else {
                addUser(free, (v[1] & 0xFF) | (v[2] & 0xFF) << 8);
                device.notify(USER_CONTROL_POINT, Packets.userControlPointResponse(1, UCP_SUCCESS, free));
            }
        } else if (op == 2 && v.length >= 4) {
            int index = v[1] & 0xFF;
            int code = (v[2] & 0xFF) | (v[3] & 0xFF) << 8;
            if (index >= 1 && index <= MAX_USERS && users[index] != null && users[index].consentCode == code) {
                consentedUser = index;
                device.notify(USER_CONTROL_POINT, Packets.userControlPointResponse(2, UCP_SUCCESS));
                User u = users[index];
                for (Reading r : u.stored) {
                    device.notify(WEIGHT_MEASUREMENT, r.weightPacket(index));
                    device.notify(BODY_MEASUREMENT, r.bodyPacket());
                }
                u.stored.clear();
            } else {
                device.notify(USER_CONTROL_POINT, Packets.userControlPointResponse(2, UCP_NOT_AUTHORIZED));
            }
        } else if (op == 3) {
            if (consentedUser >= 0) {
                users[consentedUser] = null;
                consentedUser = -1;
                device.notify(USER_CONTROL_POINT, Packets.userControlPointResponse(3, UCP_SUCCESS));
            } else {
                device.notify(USER_CONTROL_POINT, Packets.userControlPointResponse(3, UCP_NOT_AUTHORIZED));
            }
        } else {
            device.notify(USER_CONTROL_POINT, Packets.userControlPointResponse(op, 2));
        }
    }

    /**
     * One entry per user (0, index, initials, year of birth (2), month, day, height, gender,
     * activity level), then 1, or 2 when the scale has no user.
     */
    private void sendUserList() {
        int count = 0;
        for (int i = 1; i <= MAX_USERS; i++) {
            User u = users[i];
            if (u == null) {
                continue;
            }
            count++;
            Calendar dob = u.dateOfBirth != null ? u.dateOfBirth : Calendar.getInstance();
            int y = dob.get(Calendar.YEAR);
            byte[] ini = initials(u);
            device.notify(USER_LIST, new byte[]{0, (byte) i, ini[0], ini[1], ini[2], (byte) y, (byte) (y >> 8),
                    (byte) (dob.get(Calendar.MONTH) + 1), (byte) dob.get(Calendar.DAY_OF_MONTH), (byte) u.heightCm,
                    (byte) u.gender, (byte) u.activityLevel});
        }
        device.notify(USER_LIST, new byte[]{(byte) (count > 0 ? 1 : 2)});
    }

    /**
     * Weighs the consented user: the weighing, then 1; 2 when nobody stands on the scale, 4 without
     * consent.
     */
    private void takeMeasurement() {
        if (consentedUser < 0) {
            device.notify(TAKE_MEASUREMENT, new byte[]{4});
        } else if (onScale.isEmpty()) {
            device.notify(TAKE_MEASUREMENT, new byte[]{2});
        } else {
            Reading r = onScale.removeFirst();
            device.notify(WEIGHT_MEASUREMENT, r.weightPacket(consentedUser));
            // the answer comes in the connection event of the last part of the weighing
            device.notifyInOneEvent(new UUID[]{BODY_MEASUREMENT, TAKE_MEASUREMENT}, new byte[][]{r.bodyPacket(), {1}});
        }
    }
}
