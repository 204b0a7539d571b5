package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * This service builds command frames for the SAS89 device and writes them to characteristic fff6
 * of service fff0. The GATT object and the connected flag are static, so all instances share them.
 */
public class ScannerServiceSAS89 extends Service
{
    private static final String TAG = ScannerServiceSAS89.class.getSimpleName();

    public static boolean AnalogWatchConnected;

    public static BluetoothGatt mBluetoothGatt;

    private Handler mHandler;

    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Expects an even number of characters. With an odd length, charAt(i+1) throws
     * StringIndexOutOfBoundsException. A non-hex character makes Character.digit return -1, which
     * corrupts that byte.
     */
    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    private void writeData(byte[] data)
    {
        Log.d("writedata",String.valueOf(data));
        if (mBluetoothGatt != null) {
            // If service fff0 or characteristic fff6 is missing, the connection is dropped and the
            // shared static mBluetoothGatt is cleared, so later writes fail until a new connection
            // sets it again.
            BluetoothGattService sasService = mBluetoothGatt.getService(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if(sasService==null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            final BluetoothGattCharacteristic characteristic = sasService.getCharacteristic(
                    UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
            if(characteristic==null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            Log.d("Flag", String.valueOf(false));
            characteristic.setValue(data);
            Log.d("writedata",String.valueOf(data));
            if(mBluetoothGatt!=null) {
                // The write runs 10 ms after it is posted. By then mBluetoothGatt may be null, and
                // writeCharacteristic checks for that again before writing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(characteristic);
                    }
                }, 10);
                Log.d("writecharacterCalled", "writecharaCteristics called...");

            }
        }
    }

    protected final boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic)
    {
        if (mBluetoothGatt == null || characteristic == null) {
            Log.d("check gatt","gatt null or characteristics null");
            return false;
        }
        // Refuses the write unless the characteristic allows either a write with response or a
        // write without response.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
                (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
            return false;
        }
        Log.d("Writing characteristic", "Writing characteristic " + characteristic.getUuid());
        Log.d("gatt.writeCharac", "gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
        Log.d("Characteristic.getvalue", Arrays.toString(characteristic.getValue()));
        if (!BluetoothLeApi.writeCharacteristic(getClass(), mBluetoothGatt, characteristic)) {
            return false;
        }
        return true;
    }

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final boolean enableIndications(final BluetoothGattCharacteristic c)
    {
        if (mBluetoothGatt == null || c == null)
            return false;
        // Check characteristic property...
        final int properties = c.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;
        // This only enables delivery on the phone side. The device starts sending only after the
        // CCCD descriptor write succeeds. If the descriptor is absent, the method returns false
        // even though local delivery is already on.
        mBluetoothGatt.setCharacteristicNotification(c, true);
        final BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            Log.d("EnableIndication", "Enabling indications for " + c.getUuid());
            Log.d("gatt.writeDescriptor", "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x02-00)");
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    protected final boolean enableNotifications(final BluetoothGattCharacteristic characteristic)
    {
        Log.d("InsideEnable Notification","InsideEnableNotifications");
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        Log.d("CheckCharacteristics","CheckCharacteristics");
        // Check characteristic property...
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            Log.d("EnablingNotification", "Enabling notifications for " + characteristic.getUuid());
            Log.d("gatt.writedesc", "gatt.writeDescriptor(" + CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID + ", value=0x01-00)");
            return mBluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
    }

    protected final boolean readCharacteristic(final BluetoothGattCharacteristic characteristic)
    {
        if (mBluetoothGatt == null || characteristic == null)
            return false;
        // Check characteristic property...
        final int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;
        Log.d("ReadChar", "Reading characteristic " + characteristic.getUuid());
        Log.d("gatt.readchar", "gatt.readCharacteristic(" + characteristic.getUuid() + ")");
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    public static long convertBytesToLong(byte[] bytes) {
        // Needs exactly 8 bytes and reads them big-endian, which is the ByteBuffer default. Any
        // other length returns 0, and that cannot be told apart from a real zero.
        if (bytes.length != Long.BYTES) return 0L;
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes);
        buffer.flip();
        return buffer.getLong();
    }

    public static int convertBytesToInt(byte[] bytes) {
        // Needs exactly 4 bytes and reads them big-endian. Any other length returns 0.
        if (bytes.length != Integer.BYTES) return 0;
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.put(bytes);
        buffer.flip();
        return buffer.getInt();
    }

    /**
     * For example, {0xFF, 0xFE} gives 65534, because masking undoes the sign of the short.
     */
    public static int convert2BytesToInt(byte[] bytes)
    {
        int BLE_ARRAY_SIZE = 2;

        if (bytes.length != BLE_ARRAY_SIZE) return 0;
        ByteBuffer buffer = ByteBuffer.allocate(BLE_ARRAY_SIZE);
        buffer.put(bytes);
        buffer.flip();
        // unsigned big-endian 16-bit value
        return buffer.getShort() & 0xFFFF;
    }

    public static byte[] convertIntToBytes(int i)
    {
        // Returns an 8-byte array but fills only bytes 0 to 3, big-endian, leaving 4 to 7 zero.
        // For example, 10000 (0x00002710) gives 00 00 27 10 00 00 00 00.
        byte[] bytes = new byte[8];
        for (int index = 0; index < 4; index++) {
            int offset = (4 - 1 - index) * 8;
            bytes[index] = (byte) ((i >> offset) );
        }
        return bytes;
    }

    /**
     * Hours wrap to the range 0 to 23. For example, 1500 minutes gives 25 h 0 min, shown as
     * "01:00" in 24-hour mode and "1:00" otherwise. Minutes are always padded to two digits.
     */
    public static String convertMinutesIntoTime(int minutes, boolean isTwentyFourHours) {
        int hours = minutes / 60;
        int remainingMinutes = minutes % 60;
        while(hours>23)
        {
            hours =hours-24;
        }
        String hourString = String.valueOf(hours);
        if (hourString.length() != 2 && isTwentyFourHours)
            hourString = "0" + hourString;
        String remainingMinutesString = String.valueOf(remainingMinutes);
        if (remainingMinutesString.length() != 2)
            remainingMinutesString = "0" + remainingMinutesString;
        return hourString + ":" + remainingMinutesString;
    }

    public void getMeasurementDataSAS89()
    {
        // This command is 3 bytes long, not a 16-byte frame. It goes through writeData, which
        // delays the write and does not check AnalogWatchConnected.
        byte[] temp={(byte)0x99,(byte)0x00,(byte)0x19};
        byte[] temp1 = new byte[temp.length];

        for (int i = 0; i < temp.length; i++)
        {
            temp1[i] = temp[i];
            BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , ""+"getMeasurementDataSAS89 : write"+ " =>"+" "+ Arrays.toString(temp1),1,true);

        }
        Log.d("getMeasurementdata",Arrays.toString(temp1));
        writeData(temp1);
    }

    public void getNextMeasuremenDataSAS89()
    {
        byte[] temp = {(byte)0x99,(byte)0x01,(byte)0x1A};
        byte[] temp1 = new byte[temp.length];
        for (int i = 0; i < temp.length; i++)
        {
            temp1[i] = temp[i];
        }
        writeData(temp1);
    }

    public static String convertHexByteArrayToString(byte[] b) {
        String resultHex = "";
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                // Negative bytes get 256 added so they print as unsigned values; for example, -1
                // prints as "ff". Every byte is followed by a space. A null array gives "".
                if (b[i] < 0)
                    resultHex += Integer.toString(b[i] + 256, 16) + " ";
                else if (b[i] <= 0x0F)
                    resultHex += "0" + Integer.toString(b[i], 16) + " ";
                else
                    resultHex += Integer.toString(b[i], 16) + " ";
            }
        }
        return resultHex;
    }


    public void writeDateTimeOnASData() {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        // The year is sent as an offset from 2000 so that it fits in two BCD digits.
        int year = now.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH is zero-based, so 1 is added to send months as 1 to 12.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int seconds = now.get(Calendar.SECOND);

        byte[] bb = new byte[16];
        // Each frame is 16 bytes: byte 0 is the command, then the data, then unused zero bytes,
        // and byte 15 is the checksum.
        bb[0] = 0x1;
        bb[1] = DecimalToBCD(year);
        bb[2] = DecimalToBCD(month);
        bb[3] = DecimalToBCD(day);
        bb[4] = DecimalToBCD(hour);
        bb[5] = DecimalToBCD(minute);
        bb[6] = DecimalToBCD(seconds);
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        // The checksum is the low 8 bits of the sum of bytes 0 to 6. Adding signed bytes and
        // casting gives the same result as an unsigned sum mod 256.
        bb[15] = (byte) (bb[0] + bb[1] + bb[2] + bb[3] + bb[4] + bb[5] + bb[6]);


        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , ""+"writeDateTimeOnASData : write"+ " =>"+" " + Arrays.toString(temp),1,true);
        writeSAS89Data(temp);
    }




    void getDateTimeForSAS89() {
        byte[] bb = new byte[16];
        // Since every data byte is zero, the checksum equals the command byte.
        bb[0] = 0x41;
        bb[15] = 0x41;

        byte[] temp = new byte[bb.length];

        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , ""+"getDateTimeForSAS89 : write"+ " =>"+" "+ Arrays.toString(temp),1,true);

        writeSAS89Data(temp);
    }

    /**
     * Packs a value from 0 to 99 as two BCD digits, so 59 becomes 0x59. Inputs outside that range
     * spill into the high nibble and are no longer valid BCD.
     */
    public byte DecimalToBCD(int input) {
        int a, b;
        a = input / 10;
        b = input % 10;
        return (byte) ((a * 16) + b);
    }

    private boolean isBleWatchConnected(BluetoothGatt gatt) {
        // A connection counts only when a GATT object exists and AnalogWatchConnected is set. In
        // any other case a force-connect broadcast with false is sent and the write is refused.
        if (gatt != null && AnalogWatchConnected) {
            return true;
        } else {
            log.debug(String.format("%s isBleWatchConnected " + "mBluetoothGatt:%s, AnalogWatchConnected:%s",
                    TAG, mBluetoothGatt, AnalogWatchConnected));
            sendDoForceConnectBroadcast(false);
        }
        return false;
    }

    private boolean writeSAS89Data(final byte[] data) {
        // Reads the static field once into a local. A concurrent reset to null then cannot break
        // the calls below.
        BluetoothGatt gatt = mBluetoothGatt;
        if (isBleWatchConnected(gatt)) {
            BluetoothGattService sasService = gatt.getService(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (sasService == null) {
                gatt.disconnect();
                gatt.close();
                mBluetoothGatt = null;
                return false;
            }
            final BluetoothGattCharacteristic characteristic = sasService.getCharacteristic(
                    UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
            if (characteristic == null) {
                gatt.disconnect();
                gatt.close();
                mBluetoothGatt = null;

                return false;
            }
            characteristic.setValue(data);

            BleUtilities.writeDetailLogs(getApplicationContext() , ""+ "Detailed Logs : SAS89 : Scanner Service" , String.format(
                    " writeSAS89Data => characteristic :%s" + "Data:%s, hex:%s",
                    lookup(characteristic.getUuid().toString(), "Unknown Service"),
                    Arrays.toString(characteristic.getValue()),
                    BleUtilities.byteArrayToHexString(characteristic.getValue())
            ), 1, true);

            // Unlike writeData, this path writes at once, checks the connected flag, and does not
            // check the characteristic's write properties.
            return BluetoothLeApi.writeCharacteristic(getClass(), gatt, characteristic);
        } else

            return false;
    }

    public void writePersonalInfoSAS89(int height, int weight, int age, int gender, int username) {
        byte[] bb = new byte[16];
        bb[0] = 0x2;
        bb[1] = (byte) height;
        bb[2] = (byte) weight;
        bb[3] = (byte) age;
        bb[4] = (byte) gender;
        bb[5] = (byte) username;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        // Each field is truncated to one byte, so a weight of 300 is sent as 44. With height 170,
        // weight 70, age 30, gender 1 and username 1, the checksum is (2+170+70+30+1+1) mod 256 =
        // 0x12.
        bb[15] = (byte) (bb[0] + bb[1] + bb[2] + bb[3] + bb[4] + bb[5]);

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writePersonalInfoSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);

        writeSAS89Data(temp);
    }

    public void getPulseDetailData(int pulse) {
        byte[] bb = new byte[16];
        bb[0] = 0x6b;
        bb[1] = (byte) pulse;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        // The checksum is the command byte plus the pulse byte, kept to the low 8 bits.
        bb[15] = (byte) (bb[0] + bb[1]);

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getPersonalInfoSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);

        writeSAS89Data(temp);
    }

    public void getPersonalInfoSAS89()
    {
        byte[] bb = new byte[16];

        bb[0] = 0x42;
        bb[1] = 0x0;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = 0x42;

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getPersonalInfoSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);

        writeSAS89Data(temp);
    }

    public void writeDistanceUnitSAS89(int distance) {
        byte[] bb = new byte[16];
        bb[0] = 0xF;
        bb[1] = (byte) distance;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        // The checksum is the command byte 0xF plus the unit byte, kept to the low 8 bits.
        bb[15] = (byte) (0xF + bb[1]);

        byte[] temp = new byte[bb.length];


        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];

        }

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeDistanceUnitSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);
        Log.e("writeDistance",""+temp);
        writeSAS89Data(temp);

    }


    public void getDistanceUnitSAS89()
    {
        byte[] bb = new byte[16];
        bb[0] = 0x4F;
        bb[1] = 0x0;
        bb[2] = 0x0;
        bb[3] = 0x0;
        bb[4] = 0x0;
        bb[5] = 0x0;
        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        bb[15] = 0x4F;

        byte[] temp = new byte[bb.length];

        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];

        }

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getDistanceUnitSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);
        Log.e("writeDistance",""+temp);
        writeSAS89Data(temp);
    }


    public void writeGoalSAS89(int goalType, int goalValue)
    {

        byte[] bb = new byte[16];
        bb[0] = 0xB;
        bb[1] = (byte) goalType;

        // Only the four big-endian bytes dd[0..3] go into the frame, so goalValue is sent in full
        // as a 32-bit value.
        byte[] dd = convertIntToBytes(goalValue);

        bb[2] = dd[0];
        bb[3] = dd[1];
        bb[4] = dd[2];
        bb[5] = dd[3];

        bb[6] = 0x0;
        bb[7] = 0x0;
        bb[8] = 0x0;
        bb[9] = 0x0;
        bb[10] = 0x0;
        bb[11] = 0x0;
        bb[12] = 0x0;
        bb[13] = 0x0;
        bb[14] = 0x0;
        // The checksum is the low 8 bits of the sum of bytes 0 to 5. For type 1 and goal 10000
        // this is 0x0B+0x01+0x00+0x00+0x27+0x10 = 0x43.
        bb[15] = (byte) (bb[0] + bb[1] + bb[2] + bb[3] + bb[4] + bb[5]);

        byte[] temp = new byte[bb.length];

        for (int i = 0; i < bb.length; i++)
        {
            temp[i] = bb[i];
        }

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeGoalSAS89 : write" + " =>" + " " + Arrays.toString(temp), 1, true);
        Log.d("convertHexByteArrayToString",""+convertHexByteArrayToString(bb));
        writeSAS89Data(temp);
    }
}
