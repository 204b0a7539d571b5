// Stand-in for the Bluetooth LE devices these machines lack (test scope; README: src/test/java/example/ble/).
package example.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE devices (test scope, see {@link BleDeviceStandIn}): the scales of
 * the BF800 family (SBF70 and the like; GS485, BF710 and SBF75 use the 0xE7 header), which speak
 * frames on characteristic ffe1 of service ffe0. The scale advertises its status byte in a 16-bit
 * service UUID (0xFExx, 0xA5xx for the 0xE7 models): bit 0 known measurements, bit 1 unknown
 * measurements, bit 2 pairing mode, the number of unknown measurements from bit 3. Users are
 * known by the 64-bit id the app gives them. Frames of a multi-frame answer go out one at a time,
 * each after the app's acknowledgement.
 */
public class ScaleBf800Model extends DeviceModel {

    public static final UUID SCALE_SERVICE = uuid16(0xFFE0);
    public static final UUID SCALE_DATA = uuid16(0xFFE1);
    public static final UUID SCALE_DATA_2 = uuid16(0xFFE2);

    public static final int MAX_USERS = 8;

    /** A user on the scale. */
    public static class User {
        public String initials;
        public int[] dateOfBirth;
        public int heightCm;
        public boolean male;
        public int activityLevel;
        /** Weighings stored for this user. */
        public final List<Packets.Weighing> measurements = new ArrayList<>();
    }

    private final boolean eHeader;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Packets.Weighing> unknown = new ArrayList<>();
    private final LinkedList<Packets.Weighing> onScale = new LinkedList<>();
    private final LinkedList<byte[]> pending = new LinkedList<>();
    /** What the app wrote to a PIN scale before the phone was paired with it. */
    private final List<byte[]> held = new ArrayList<>();
    public boolean pairingMode;
    public int battery = 80;
    /** The unit the scale shows: 1 kg, 2 lb, 4 st (set by 0x4D). */
    public int unit = 1;

    public ScaleBf800Model(String name) {
        String n = name.toUpperCase();
        eHeader = n.contains("GS485") || n.contains("BF710") || n.equals("SBF75");
    }

    /** The frame header: 0xE7 for GS485, BF710 and SBF75, else 0xF7. */
    public int header() {
        return eHeader ? 0xE7 : 0xF7;
    }

    public User addUser(long uuid, String initials) {
        User u = new User();
        u.initials = (initials + "   ").substring(0, 3);
        u.dateOfBirth = new int[]{1980, 1, 1};
        u.heightCm = 175;
        users.put(uuid, u);
        return u;
    }

    public User user(long uuid) {
        return users.get(uuid);
    }

    public int userCount() {
        return users.size();
    }

    /** A weighing nobody was recognised for. */
    public void addUnknown(Packets.Weighing w) {
        unknown.add(w);
    }

    /** Someone steps on the scale: the next take-measurement request weighs this. */
    public void stepOn(Packets.Weighing w) {
        onScale.add(w);
    }

    /** The advertised status byte. */
    public int statusByte() {
        boolean known = false;
        for (User u : users.values()) {
            known |= !u.measurements.isEmpty();
        }
        return (known ? 1 : 0) | (unknown.isEmpty() ? 0 : 2) | (pairingMode ? 4 : 0) | (Math.min(unknown.size(), 31) << 3);
    }

    @Override
    protected boolean startsBonded() {
        return false;
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = deviceInformation();
        list.add(service(SCALE_SERVICE, characteristic(SCALE_DATA, WRITE | NOTIFY), characteristic(SCALE_DATA_2, NOTIFY)));
        return list;
    }

    @Override
    protected int[] advertisedServices() {
        return new int[]{(eHeader ? 0xA500 : 0xFE00) | statusByte()};
    }

    @Override
    protected byte[] manufacturerData() {
        return eHeader ? new byte[]{1} : null;
    }

    @Override
    protected void onConnected() {
        pending.clear();
        held.clear();
    }

    @Override
    protected void onBonded() {
        for (byte[] v : new ArrayList<>(held)) {
            onWrite(SCALE_DATA, v);
        }
        held.clear();
    }

    /**
     * A scale advertising manufacturer data (a PIN scale, as SBF75) answers only a paired phone: the phone's
     * stack asks for the PIN shown on the scale and repeats the write once it is paired.
     */
    @Override
    protected void onWrite(UUID c, byte[] v) {
        if (!SCALE_DATA.equals(c) || v.length == 0) {
            return;
        }
        if (manufacturerData() != null && device.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
            held.add(v);
            return;
        }
        int h = header();
        int first = v[0] & 0xFF;
        if (first == h - 1) {
            // Connection bytes: the scale is ready.
            device.notify(SCALE_DATA, new byte[]{(byte) (h - 1), 0, 0x20});
        } else if (first == h + 1) {
            // Forced pairing, accepted in pairing mode.
            device.notify(SCALE_DATA, pairingMode ? new byte[]{(byte) (h + 1), (byte) 0xFE, (byte) 0xBB, (byte) 0xEF}
                    : new byte[]{(byte) (h + 1), 0, 0, 0});
            pairingMode = false;
        } else if (first == h + 3) {
            device.disconnect();
        } else if (first == h + 5) {
            device.notify(SCALE_DATA, new byte[]{(byte) first, 4});
        } else if (first == h + 7) {
            device.notify(SCALE_DATA, new byte[]{(byte) first, v.length > 1 ? v[1] : 0});
        } else if (first == (eHeader ? 0xF0 : 0xE0)) {
            device.notify(SCALE_DATA, new byte[]{(byte) first, 0});
        } else if (first == (eHeader ? 0xF1 : 0xE1)) {
            device.notify(SCALE_DATA, new byte[]{(byte) first, 5});
        } else if (first == (eHeader ? 0xF2 : 0xE2)) {
            device.notify(SCALE_DATA, new Packets.Bytes().u8(first).be32(System.currentTimeMillis() / 1000).get());
        } else if (first == h && v.length > 1) {
            if ((v[1] & 0xFF) == 0xF1) {
                sendNext();
            } else {
                command(v[1] & 0xFF, v);
            }
        }
    }

    private void command(int cmd, byte[] v) {
        int h = header();
        long uuid = v.length >= 10 ? uuidAt(v, 2) : 0;
        User u = users.get(uuid);
        switch (cmd) {
            case 0x30:
                reply(cmd, u != null ? 0 : 1);
                break;
            case 0x31:
            case 0x35:
                // Creating a user: 1 when the scale is full, 2 when the id is taken, 3 when another user has
                // the initials.
                if (cmd == 0x31 && u == null && users.size() >= MAX_USERS) {
                    reply(cmd, 1);
                    break;
                }
                if (cmd == 0x31 && u != null) {
                    reply(cmd, 2);
                    break;
                }
                if (cmd == 0x31 && initialsTaken(new String(new char[]{(char) v[10], (char) v[11], (char) v[12]}))) {
                    reply(cmd, 3);
                    break;
                }
                if (u == null) {
                    u = addUser(uuid, "");
                }
                u.initials = new String(new char[]{(char) v[10], (char) v[11], (char) v[12]});
                u.dateOfBirth = new int[]{(v[13] & 0xFF) + 1900, v[14] & 0xFF, v[15] & 0xFF};
                u.heightCm = v[16] & 0xFF;
                u.male = (v[17] & 0x80) != 0;
                u.activityLevel = v[17] & 0x7F;
                reply(cmd, 0);
                break;
            case 0x32:
                reply(cmd, users.remove(uuid) != null ? 0 : 1);
                break;
            case 0x33: {
                device.notify(SCALE_DATA, Packets.bf800Reply(h, cmd, 0, users.size(), MAX_USERS));
                int index = 1;
                for (Map.Entry<Long, User> e : users.entrySet()) {
                    pending.add(Packets.bf800UserListEntry(h, users.size(), index++, e.getKey(), e.getValue().initials));
                }
                sendNext();
                break;
            }
            case 0x36:
                if (u == null) {
                    reply(cmd, 1);
                } else {
                    device.notify(SCALE_DATA, new Packets.Bytes().u8(h).u8(0xF0).u8(cmd).u8(indexOf(uuid))
                            .u8(u.initials.charAt(0)).u8(u.initials.charAt(1)).u8(u.initials.charAt(2))
                            .u8(u.dateOfBirth[0] - 1900).u8(u.dateOfBirth[1]).u8(u.dateOfBirth[2]).u8(u.heightCm)
                            .u8((u.male ? 0x80 : 0) | u.activityLevel).get());
                }
                break;
            case 0x40:
                reply(cmd, u != null ? 0 : 1);
                if (u != null && !onScale.isEmpty()) {
                    Packets.Weighing w = onScale.removeFirst();
                    u.measurements.add(w);
                    pending.add(Packets.bf800LiveWeight(h, w.weightKg, true));
                    pending.addAll(Packets.bf800FinishedMeasurement(h, uuid, 0, w));
                    sendNext();
                }
                break;
            case 0x41:
                if (u == null || u.measurements.isEmpty()) {
                    reply(cmd, 0);
                } else {
                    reply(cmd, 1);
                    pending.addAll(Packets.bf800UserMeasurements(h, u.measurements));
                    sendNext();
                }
                break;
            case 0x43:
                if (u != null) {
                    u.measurements.clear();
                }
                reply(cmd, u != null ? 0 : 1);
                break;
            case 0x45:
                if (u == null || u.measurements.isEmpty()) {
                    device.notify(SCALE_DATA, new byte[]{(byte) h, (byte) 0xF0, (byte) cmd, (byte) indexOf(uuid)});
                } else {
                    Packets.Weighing w = u.measurements.get(u.measurements.size() - 1);
                    device.notify(SCALE_DATA, new Packets.Bytes().u8(h).u8(0xF0).u8(cmd).u8(indexOf(uuid))
                            .be32(w.timeStampSeconds).be16(Math.round(w.weightKg * 20)).be16(Math.round(w.fatPercent * 10)).get());
                }
                break;
            case 0x46:
                if (unknown.isEmpty()) {
                    reply(cmd, 1);
                } else {
                    reply(cmd, 0);
                    for (int i = 0; i < unknown.size(); i++) {
                        pending.add(Packets.bf800UnknownMeasurement(h, unknown.size(), i + 1, i + 1, unknown.get(i)));
                    }
                    sendNext();
                }
                break;
            case 0x49: {
                int id = v.length > 2 ? v[2] & 0xFF : 0;
                if (id >= 1 && id <= unknown.size()) {
                    unknown.remove(id - 1);
                }
                reply(cmd, 0);
                break;
            }
            case 0x4B: {
                // Assign an unknown weighing (its id in the last byte) to the user: the scale answers with the
                // weighing and the body values it computed for that user (0x4C, two frames).
                int id = v.length > 18 ? v[18] & 0xFF : 0;
                if (u == null || id < 1 || id > unknown.size()) {
                    reply(cmd, 1);
                    break;
                }
                Packets.Weighing w = unknown.remove(id - 1);
                u.measurements.add(w);
                reply(cmd, 0);
                pending.add(Packets.bf800FirstHalf(new Packets.Bytes().u8(h).u8(0x4C).u8(2).u8(1), w).get());
                pending.add(Packets.bf800SecondHalf(new Packets.Bytes().u8(h).u8(0x4C).u8(2).u8(2), w).get());
                sendNext();
                break;
            }
            case 0x4D:
                unit = v[2] & 0xFF;
                reply(cmd, 0);
                break;
            case 0x4F:
                device.notify(SCALE_DATA, Packets.bf800Reply(h, cmd, 0, battery, 0, 0, 0, 0, u != null ? 0 : 1, 0, 0));
                break;
            default:
                reply(cmd, 0);
                break;
        }
    }

    private boolean initialsTaken(String initials) {
        for (User u : users.values()) {
            if (u.initials.equals(initials)) {
                return true;
            }
        }
        return false;
    }

    private void reply(int cmd, int status) {
        device.notify(SCALE_DATA, Packets.bf800Reply(header(), cmd, status));
    }

    private void sendNext() {
        if (!pending.isEmpty()) {
            device.notify(SCALE_DATA, pending.removeFirst());
        }
    }

    private int indexOf(long uuid) {
        int i = 1;
        for (Long k : users.keySet()) {
            if (k == uuid) {
                return i;
            }
            i++;
        }
        return 0;
    }

    private static long uuidAt(byte[] v, int offset) {
        long x = 0;
        for (int i = 0; i < 8; i++) {
            x = (x << 8) | (v[offset + i] & 0xFF);
        }
        return x;
    }
}
