// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): the packets the
 * devices send, built from plain values. Standard GATT packets follow the Bluetooth SIG layouts
 * (multi-byte fields little endian); the makers' own packets follow the layouts the app's parsers
 * read, as described at each builder.
 */
public final class Packets {

    private Packets() {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Standard scales SBF76 / SBF77 (Weight Scale, Body Composition, User Data services)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Weight Scale Measurement (0x2A9D) with time stamp, user index, BMI and height (flags 0x0E):
     * weight in 5 g steps, BMI and height in tenths.
     */
    public static byte[] weightScaleMeasurement(int userIndex, Calendar time, double weightKg, double bmi, double heightCm) {
        Bytes b = new Bytes().u8(0x0E).u16(Math.round(weightKg / 0.005));
        dateTime(b, time);
        return b.u8(userIndex).u16(Math.round(bmi * 10)).u16(Math.round(heightCm * 10)).get();
    }

    /**
     * Body Composition Measurement (0x2A9C) with basal metabolism, muscle percentage, soft lean
     * mass, body water mass and impedance (flags 0x0398): percentages in tenths, masses in 5 g
     * steps, metabolism in kJ, impedance in tenths of an ohm.
     */
    public static byte[] bodyCompositionMeasurement(double fatPercent, int bmrKiloJoule, double musclePercent,
                                                    double softLeanKg, double waterKg, double impedanceOhm) {
        return new Bytes().u16(0x0398).u16(Math.round(fatPercent * 10)).u16(bmrKiloJoule)
                .u16(Math.round(musclePercent * 10)).u16(Math.round(softLeanKg / 0.005))
                .u16(Math.round(waterKg / 0.005)).u16(Math.round(impedanceOhm * 10)).get();
    }

    /** User Control Point response (0x2A9F): 0x20, the request op code, the result, then any parameter. */
    public static byte[] userControlPointResponse(int requestOpCode, int result, int... parameter) {
        Bytes b = new Bytes().u8(0x20).u8(requestOpCode).u8(result);
        for (int p : parameter) {
            b.u8(p);
        }
        return b.get();
    }

    /** Year (two bytes), month, day, hour, minute, second, as in Date Time (0x2A08). */
    static void dateTime(Bytes b, Calendar time) {
        b.u16(time.get(Calendar.YEAR)).u8(time.get(Calendar.MONTH) + 1).u8(time.get(Calendar.DAY_OF_MONTH))
                .u8(time.get(Calendar.HOUR_OF_DAY)).u8(time.get(Calendar.MINUTE)).u8(time.get(Calendar.SECOND));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Scales of the BF800 family (service ffe0, frames on ffe1; header 0xF7, 0xE7 for GS485/BF710/SBF75)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The values of one weighing as the BF800 family sends them: weight and bone mass in 50 g
     * steps, fat, water, muscle and BMI in tenths, all big endian; the time stamp in seconds.
     */
    public static class Weighing {
        public long timeStampSeconds;
        public double weightKg;
        public int impedance;
        public double fatPercent;
        public double waterPercent;
        public double musclePercent;
        public double boneKg;
        public int bmrKcal;
        public int amrKcal;
        public double bmi;

        public Weighing(long timeStampSeconds, double weightKg, int impedance, double fatPercent, double waterPercent,
                        double musclePercent, double boneKg, int bmrKcal, int amrKcal, double bmi) {
            this.timeStampSeconds = timeStampSeconds;
            this.weightKg = weightKg;
            this.impedance = impedance;
            this.fatPercent = fatPercent;
            this.waterPercent = waterPercent;
            this.musclePercent = musclePercent;
            this.boneKg = boneKg;
            this.bmrKcal = bmrKcal;
            this.amrKcal = amrKcal;
            this.bmi = bmi;
        }
    }

    /** Reply to a command: header, 0xF0, the command, the status, then any values. */
    public static byte[] bf800Reply(int header, int command, int status, int... values) {
        Bytes b = new Bytes().u8(header).u8(0xF0).u8(command).u8(status);
        for (int v : values) {
            b.u8(v);
        }
        return b.get();
    }

    /**
     * The first half of a weighing frame pair, from byte 4: time stamp, weight, impedance, fat and
     * the high byte of water.
     */
    static Bytes bf800FirstHalf(Bytes b, Weighing w) {
        int water = (int) Math.round(w.waterPercent * 10);
        return b.be32(w.timeStampSeconds).be16(Math.round(w.weightKg * 20)).be16(w.impedance)
                .be16(Math.round(w.fatPercent * 10)).u8(water >> 8);
    }

    /** The second half, from byte 4: low byte of water, muscle, bone, BMR, AMR and BMI. */
    static Bytes bf800SecondHalf(Bytes b, Weighing w) {
        int water = (int) Math.round(w.waterPercent * 10);
        return b.u8(water).be16(Math.round(w.musclePercent * 10)).be16(Math.round(w.boneKg * 20))
                .be16(w.bmrKcal).be16(w.amrKcal).be16(Math.round(w.bmi * 10));
    }

    /**
     * The three frames (0x59) of a finished user measurement: user id and status, then the two
     * halves of the weighing.
     */
    public static List<byte[]> bf800FinishedMeasurement(int header, long userUuid, int status, Weighing w) {
        List<byte[]> frames = new ArrayList<>();
        frames.add(new Bytes().u8(header).u8(0x59).u8(3).u8(1).u8(status).be64(userUuid).get());
        frames.add(bf800FirstHalf(new Bytes().u8(header).u8(0x59).u8(3).u8(2), w).get());
        frames.add(bf800SecondHalf(new Bytes().u8(header).u8(0x59).u8(3).u8(3), w).get());
        return frames;
    }

    /** The stored measurements of a user (0x42): two frames per weighing, numbered 1 to 2n. */
    public static List<byte[]> bf800UserMeasurements(int header, List<Weighing> weighings) {
        List<byte[]> frames = new ArrayList<>();
        int total = weighings.size() * 2;
        for (int i = 0; i < weighings.size(); i++) {
            frames.add(bf800FirstHalf(new Bytes().u8(header).u8(0x42).u8(total).u8(2 * i + 1), weighings.get(i)).get());
            frames.add(bf800SecondHalf(new Bytes().u8(header).u8(0x42).u8(total).u8(2 * i + 2), weighings.get(i)).get());
        }
        return frames;
    }

    /** One entry of the user list (0x34): count, index from 1, the user's id and three initials. */
    public static byte[] bf800UserListEntry(int header, int count, int index, long uuid, String initials) {
        Bytes b = new Bytes().u8(header).u8(0x34).u8(count).u8(index).be64(uuid);
        for (int i = 0; i < 3; i++) {
            b.u8(i < initials.length() ? initials.charAt(i) : ' ');
        }
        return b.get();
    }

    /** An unknown measurement (0x47): count, index from 1, measurement id, time stamp, weight, impedance. */
    public static byte[] bf800UnknownMeasurement(int header, int count, int index, int id, Weighing w) {
        return new Bytes().u8(header).u8(0x47).u8(count).u8(index).u8(id).be32(w.timeStampSeconds)
                .be16(Math.round(w.weightKg * 20)).be16(w.impedance).get();
    }

    /** Live weight (0x58): 1 while the weight still moves, 0 once it is final. */
    public static byte[] bf800LiveWeight(int header, double weightKg, boolean isFinal) {
        return new Bytes().u8(header).u8(0x58).u8(isFinal ? 0 : 1).be16(Math.round(weightKg * 20)).get();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Blood pressure monitors (Blood Pressure Measurement 0x2A35)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Blood Pressure Measurement (0x2A35) with pulse, user id and status (flags 0x1C, plus 0x01 for
     * kPa and 0x02 when a time is given). Values are SFLOATs with exponent 0.
     */
    public static byte[] bloodPressureMeasurement(boolean kPa, int systolic, int diastolic, int meanArterial,
                                                  Calendar time, int pulse, int userId, int status) {
        Bytes b = new Bytes().u8(0x1C | (kPa ? 0x01 : 0) | (time != null ? 0x02 : 0))
                .u16(sfloat(systolic)).u16(sfloat(diastolic)).u16(sfloat(meanArterial));
        if (time != null) {
            dateTime(b, time);
        }
        return b.u16(sfloat(pulse)).u8(userId).u16(status).get();
    }

    /** Blood pressure status bit: irregular pulse. */
    public static final int BP_IRREGULAR_PULSE = 0x04;
    /** Blood pressure status bit the monitors set for a measurement taken at rest. */
    public static final int BP_RESTING = 0x40;

    static int sfloat(int value) {
        return value & 0x0FFF;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Thermometers (Temperature Measurement 0x2A1C)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** Temperature type: body (general). */
    public static final int TEMPERATURE_BODY = 0x02;
    /** Temperature type: ear drum. */
    public static final int TEMPERATURE_EAR = 0x09;

    /**
     * Temperature Measurement (0x2A1C) with time stamp and type, 13 bytes: flags (0x01
     * Fahrenheit, 0x02 time, 0x04 type, 0x80 fever as the thermometers set it), the value as a
     * FLOAT in tenths, the time and the type.
     */
    public static byte[] temperatureMeasurement(double value, boolean fahrenheit, Calendar time, int type, boolean fever) {
        Bytes b = new Bytes().u8(0x06 | (fahrenheit ? 0x01 : 0) | (fever ? 0x80 : 0));
        long mantissa = Math.round(value * 10);
        b.u8((int) mantissa).u8((int) (mantissa >> 8)).u8((int) (mantissa >> 16)).u8(0xFF);
        dateTime(b, time);
        return b.u8(type).get();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Pulse oximeters (service ff12; requests on ff01, answers on ff02)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /** The answer to the date and time write: the oximeter is ready. */
    public static final byte[] OXIMETER_READY = {(byte) 0xF3, 0x00};

    /**
     * One stored oximeter record, 24 bytes: 0xE9, 0x40 on the last record (0x00 before), start and
     * end (year - 2000, month, day, hour, minute, second), a flag byte holding bit 7 of the pulse
     * maximum (0x20), minimum (0x10) and mean (0x08), two spare bytes, SpO2 maximum, minimum and
     * mean, pulse maximum, minimum and mean (seven bits each) and a checksum. All bytes except the
     * header stay below 0x80.
     */
    public static byte[] oximeterRecord(Calendar start, Calendar end, int spo2Max, int spo2Min, int spo2Avg,
                                        int pulseMax, int pulseMin, int pulseAvg, boolean last) {
        int flags = (pulseMax >= 128 ? 0x20 : 0) | (pulseMin >= 128 ? 0x10 : 0) | (pulseAvg >= 128 ? 0x08 : 0);
        Bytes b = new Bytes().u8(0xE9).u8(last ? 0x40 : 0x00);
        for (Calendar c : new Calendar[]{start, end}) {
            b.u8(c.get(Calendar.YEAR) - 2000).u8(c.get(Calendar.MONTH) + 1).u8(c.get(Calendar.DAY_OF_MONTH))
                    .u8(c.get(Calendar.HOUR_OF_DAY)).u8(c.get(Calendar.MINUTE)).u8(c.get(Calendar.SECOND));
        }
        b.u8(flags).u8(0).u8(0).u8(spo2Max).u8(spo2Min).u8(spo2Avg)
                .u8(pulseMax & 0x7F).u8(pulseMin & 0x7F).u8(pulseAvg & 0x7F);
        byte[] record = b.u8(0).get();
        int sum = 0;
        for (int i = 1; i < 23; i++) {
            sum += record[i];
        }
        record[23] = (byte) (sum & 0x7F);
        return record;
    }

    /** The records as the oximeter sends them: one stream cut into notifications of 20 bytes. */
    public static List<byte[]> oximeterNotifications(List<byte[]> records) {
        Bytes stream = new Bytes();
        for (byte[] r : records) {
            stream.raw(r);
        }
        byte[] all = stream.get();
        List<byte[]> notifications = new ArrayList<>();
        for (int i = 0; i < all.length; i += 20) {
            notifications.add(Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
        }
        return notifications;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Activity sensors of the AS80 family (service fed0; history on fed1, today on fed2)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Today's record and the stored counts, 14 bytes as read from fed2: steps (3), minutes (2),
     * calories per step, stride (2), male flag, age, height, stored step days, stored sleep slots (2).
     */
    public static byte[] activityToday(int steps, int minutes, int caloriesPerStep, int stride, boolean male, int age,
                                       int heightCm, int stepDays, int sleepSlots) {
        return new Bytes().u24(steps).u16(minutes).u8(caloriesPerStep).u16(stride).u8(male ? 1 : 0).u8(age)
                .u8(heightCm).u8(stepDays).u16(sleepSlots).get();
    }

    /** One step day, 16 bytes: steps (3), minutes (2), then bytes 0-10 of the settings last written. */
    public static byte[] activityStepDay(int steps, int minutes, byte[] settings) {
        Bytes b = new Bytes().u24(steps).u16(minutes);
        for (int i = 0; i < 11; i++) {
            b.u8(settings != null && i < settings.length ? settings[i] : 0);
        }
        return b.get();
    }

    /** A sleep answer: the two request bytes (first slot, bit 7 of byte 0 set), then the slot values. */
    public static byte[] activitySleepSlots(int firstSlot, int... values) {
        Bytes b = new Bytes().u8((firstSlot & 0x7F) | 0x80).u8(firstSlot >> 7);
        for (int v : values) {
            b.u8(v);
        }
        return b.get();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Watches SAS80/82/87/88/89 (service fff0; 16-byte frames written to fff6, answers on fff7)
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The two frames (0x07) of a day's totals: part 0 with steps and calories (1/100 kcal), part 1
     * with distance (1/100 km), active minutes and sleep minutes; dates in BCD, counts big endian.
     * A day without data carries a zero date.
     */
    public static List<byte[]> watchDayTotals(int dayIndex, Calendar date, int steps, int calories, int distance,
                                              int activeMinutes, int sleepMinutes) {
        List<byte[]> frames = new ArrayList<>();
        Bytes b0 = new Bytes().u8(0x07).u8(0).u8(dayIndex);
        Bytes b1 = new Bytes().u8(0x07).u8(1).u8(dayIndex);
        bcdDate(b0, date);
        bcdDate(b1, date);
        frames.add(frame16(b0.be24(steps).u8(0).u8(0).u8(0).be24(calories)));
        frames.add(frame16(b1.be24(distance).be16(activeMinutes).be16(sleepMinutes)));
        return frames;
    }

    /** Today's totals (0x48): steps, calories, distance and active minutes, big endian. */
    public static byte[] watchCurrentDay(int steps, int calories, int distance, int activeMinutes) {
        return frame16(new Bytes().u8(0x48).be24(steps).u8(0).u8(0).u8(0).be24(calories).be24(distance)
                .be16(activeMinutes));
    }

    /**
     * One quarter hour of a day's details (0x43, 0xF0, date, block 0-95): an activity block (0xF0)
     * with calories, steps and distance (little endian), or, when sleep samples are given, a sleep
     * block (0xFF) with eight samples.
     */
    public static byte[] watchDetailBlock(Calendar date, int block, int steps, int calories, int distance, int[] sleep) {
        Bytes b = new Bytes().u8(0x43).u8(0xF0);
        bcdDate(b, date);
        b.u8(block);
        if (sleep != null) {
            b.u8(0xFF);
            for (int i = 0; i < 8; i++) {
                b.u8(i < sleep.length ? sleep[i] : 0);
            }
        } else {
            b.u8(0xF0).u16(calories).u16(steps).u16(distance).u8(0).u8(0);
        }
        return frame16(b);
    }

    /** The answer for a day without details. */
    public static byte[] watchNoDetails() {
        return frame16(new Bytes().u8(0x43).u8(0xFF));
    }

    /** The answer to a time request (0x41): date and time in BCD. */
    public static byte[] watchTime(Calendar time) {
        Bytes b = new Bytes().u8(0x41);
        bcdDate(b, time);
        return frame16(b.u8(bcd(time.get(Calendar.HOUR_OF_DAY))).u8(bcd(time.get(Calendar.MINUTE)))
                .u8(bcd(time.get(Calendar.SECOND))));
    }

    static void bcdDate(Bytes b, Calendar date) {
        if (date == null) {
            b.u8(0).u8(0).u8(0);
        } else {
            b.u8(bcd(date.get(Calendar.YEAR) - 2000)).u8(bcd(date.get(Calendar.MONTH) + 1))
                    .u8(bcd(date.get(Calendar.DAY_OF_MONTH)));
        }
    }

    static int bcd(int value) {
        return ((value / 10) << 4) | (value % 10);
    }

    /** Pads to 15 bytes and adds the checksum byte (sum of the others). */
    static byte[] frame16(Bytes b) {
        byte[] body = Arrays.copyOf(b.get(), 16);
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += body[i];
        }
        body[15] = (byte) sum;
        return body;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  Byte writer
    //////////////////////////////////////////////////////////////////////////////////////////////

    static final class Bytes {
        private byte[] data = new byte[0];

        Bytes u8(long v) {
            data = Arrays.copyOf(data, data.length + 1);
            data[data.length - 1] = (byte) v;
            return this;
        }

        Bytes u16(long v) {
            return u8(v).u8(v >> 8);
        }

        Bytes u24(long v) {
            return u16(v).u8(v >> 16);
        }

        Bytes be16(long v) {
            return u8(v >> 8).u8(v);
        }

        Bytes be24(long v) {
            return u8(v >> 16).be16(v);
        }

        Bytes be32(long v) {
            return be16(v >> 16).be16(v);
        }

        Bytes be64(long v) {
            return be32(v >> 32).be32(v);
        }

        Bytes raw(byte[] bytes) {
            for (byte x : bytes) {
                u8(x);
            }
            return this;
        }

        byte[] get() {
            return data.clone();
        }
    }
}
