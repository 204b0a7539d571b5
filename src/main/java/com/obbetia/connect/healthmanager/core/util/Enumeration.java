/*
 * Collects the integer codes the app uses for device classes, device models, vendor-specific
 * device ids, cloud region, sleep stages, share targets, units, reward levels and AW85 watch
 * notifications. Each enum keeps its code in a field set by its constructor and returns it from a
 * getter; ShareFor also carries a display label. Codes are set per constant and not by position,
 * so getValue, not ordinal, gives the code.
 */
package com.obbetia.connect.healthmanager.core.util;

public class Enumeration {

    public enum DeviceClasses {
        BloodPressureClass(1),
        BloodGlucoseClass(2),
        DiagnosticScaleClass(3),
        ActivitySensorClass(4),
        SleepClass(5),
        PulseOximeterClass(6),
        TemperatureClass(7),
        WaterClass(8);

        private int value;

        private DeviceClasses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values do not follow declaration order: GL50 is 58 and the last constant, SBF77, is 13,
     * while 10 to 12 are not used. A code therefore cannot be worked out from a position in
     * values().
     */
    public enum Device {
        BM58(1),
        BM70(2),
        BM65(3),
        BF100(4),
        BG64(5),
        GL40(6),
        GL32(7),
        SBF76(8),
        GL50(58),
        GL44(9),
        BC58(14),
        AS50(15),
        BM47Connect(16),
        BF480(17),
        BF800(18),
        BM85(19),
        BM55(20),
        BM75(21),
        BF700(22),
        AS80(23),
        GL50EVO_MGDL(24),
        GL50EVO_MMOL(25),
        GS485(26),
        BC80(27),
        BF710(28),
        AW85(29),
        AS81(30),
        BC57(31),
        BM57(32),
        PO60(33),
        BC85(34),
        GL43_MMOL(35),
        GL43_MGDL(36),
        BM77(37),
        SBF77(13);

        private int value;

        private Device(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Numbers restart at 1 and are separate from Device: AS81 is 1 here but 30 in Device, and BC57
     * is 3 here but 31 there, so codes from different enums must not be mixed.
     */
    public enum CVSDeviceId {
        AS81(1),
        BM67(2),
        BC57(3),
        PO60(4),
        BF70(5);

        private int value;

        private CVSDeviceId(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * SBF76 (8) and SBF77 (13) have the same values as the constants of the same name in Device.
     */
    public enum HealthForYouDeviceId {
        SAS80(1),
        SBM68(2),
        SPO55(3),
        SBF75(4),
        SFT76(5),
        SAS82(6),
        SBM67(7),
        SBF76(8),
        SBM69(9),
        SAS87(10),
        SFT81(11),
        SAS88(12),
        SBF77(13);

        private int value;

        private HealthForYouDeviceId(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * SBM67 is 6 here but 7 in HealthForYouDeviceId, so the enum type must be known before a
     * stored code is read back.
     */
    public enum HealthCoachDeviceId {
        SBM45(1),
        SBF48(2),
        SBM44(3),
        SBF70(4),
        SAS75(5),
        SBM67(6),
        SBM37(7),
        SBC53(8);

        private int value;

        private HealthCoachDeviceId(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Cloud {
        GERMAN(0), US(1);
        private int value;

        private Cloud(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Declared order is not code order: AWAKE is 0, LIGHTSLEEP 1, DEEPSLEEP 2 and VERYLIGHTSLEEP
     * 3, so the order of values() does not follow the codes.
     */
    public enum SleepType {
        DEEPSLEEP(2),
        LIGHTSLEEP(1),
        VERYLIGHTSLEEP(3),
        AWAKE(0);

        private int value;

        private SleepType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ActivityDataTransferMode {
        ActivitySetting(1),
        ActivityOverview(2),
        ActivityBackground(3);

        private int value;

        private ActivityDataTransferMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each target has a numeric code and a label; codes run from 1 for BloodPressure to 7 for
     * Water.
     */
    public enum ShareFor {
        BloodPressure(1, "Share Blood Pressure"),
        Activity(2, "Share Activity"),
        Weight(3, "Share Weight"),
        Sleep(4, "Share Sleep"),
        Puls(5, "Share Pulseoximeter"),
        Temp(6, "Share Temperature"),
        Water(7, "Share Water");

        int shareFor;
        String name;

        private ShareFor(int value, String _name) {
            this.shareFor = value;
            this.name = _name;
        }

        public int getShareFor() {
            return this.shareFor;
        }

        /**
         * Returns the code as decimal text; Weight, for example, gives "3".
         */
        public String getShareForString() {
            return String.valueOf(this.shareFor);
        }

        /**
         * Returns the label given in the constructor, such as "Share Weight".
         */
        public String getShareForName() {
            return this.name;
        }
    }

    public enum DistanceUnit {
        KM(0),
        Mile(1);

        private int value;

        private DistanceUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum GoalUnit {
        Steps(0),
        Calories(1);

        private int value;

        private GoalUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SmileReward {
        Level0(0),
        Level1(1),
        Level2(2),
        Level3(3);

        private int value;

        private SmileReward(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 0 to 6 are all used but not in declaration order: AlarmSetting is 0, and UnreadEmail
     * (4) is declared before UnreadMessages (3).
     */
    public enum AW85NotificationTypes{
        IncommingCall(1),
        MissCall(2),
        UnreadEmail(4),
        UnreadMessages(3),
        LinkLoss(5),
        PagingWatch(6),
        AlarmSetting(0);


        private int value;
        private AW85NotificationTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AW85NotificationStatus{
        /**
         * Off is 0, so a zero code means the notification is turned off.
         */
        Off(0),Slow(1),Fast(2);
        private int value;
        private AW85NotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NotificationNrType{
        /**
         * Codes start at 1; All is 4, the value after ThreeOrMore.
         */
        OneOrLess(1),Two(2),ThreeOrMore(3),All(4);
        private int value;
        private NotificationNrType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
