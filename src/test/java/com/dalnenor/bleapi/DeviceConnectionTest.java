package com.dalnenor.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import example.ble.BleDeviceStandIn;
import example.ble.ScaleUdsModel;

/** A scale found in a scan, connected and asked for its data through the app's own service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {

    @Test
    public void sbf77WeighingArrivesAsMeasurementBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BleDeviceStandIn scale = BleDeviceStandIn.create(app, "SBF77", "C4:BE:84:10:20:30");
        ScaleUdsModel model = scale.model();
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 5, 7, 30, 15);
        // User 1 with consent code 1234 gets one stored reading; the consent write at 116 must
        // carry the same pair for the reading to come back.
        model.addUser(1, 1234).stored.add(new ScaleUdsModel.Reading(time, 80.0, 180, 25.0, 55.0, 38.0, 3.0, 1800, 500.5));

        // create() runs before startCommand, as on a device; the start ids 1, 2, … only need to
        // differ between commands.
        ServiceController<SBF77ScaleService> service = Robolectric.buildService(SBF77ScaleService.class,
                new Intent(app, SBF77ScaleService.class).putExtra("scale_scanning", true)).create().startCommand(0, 1);
        // The service starts scanning from its timer, two seconds on, on the main thread.
        long end = System.currentTimeMillis() + 10000;
        // Retries every 100 ms of real time, idling the looper so the service's two-second timer
        // can fire, until advertise() reports true or ten real seconds pass. A timeout is not
        // failed here; the isConnected assert below catches it.
        while (!scale.advertise() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Connection, discovery and the seven subscriptions, 700 ms apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(scale.isConnected());
        // This broadcast only appears once the service got through its setup after connecting, so
        // it shows the subscriptions finished before the consent code is written.
        assertNotNull(lastBroadcast(app, SBF77ScaleService.RECEIVED_SBF77_AllowedToWriteDateTime));

        service.withIntent(new Intent(app, SBF77ScaleService.class).putExtra("writeUcpConsentCode", true)
                .putExtra("UserIndex", 1).putExtra("ConsentCode", 1234)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // lastBroadcast takes the newest intent of that action, so earlier broadcasts in the same
        // process do not mask this one.
        Intent measurement = lastBroadcast(app, SBF77ScaleService.RECEIVED_SBF77_Measurement);
        assertNotNull(measurement);
        assertEquals(scale.getDevice().getAddress(), measurement.getStringExtra("MacAddress"));
        ReceivedMeasurementPackage[] packages = new Gson().fromJson(measurement.getStringExtra("Measurements"),
                ReceivedMeasurementPackage[].class);
        assertEquals(1, packages.length);
        byte[] w = packages[0].weightMeasurementData;
        // Bytes 1–2 are read little-endian and scaled by 0.005, so the 80.0 kg stored at 101 must
        // arrive as the raw value 16000.
        assertEquals(80.0, (((w[2] & 0xFF) << 8) | (w[1] & 0xFF)) * 0.005, 1e-9);
        // Bytes 3–4, little-endian, hold the year set at 100; 2024 is 0x07E8, sent as 0xE8 then
        // 0x07.
        assertEquals(2024, ((w[4] & 0xFF) << 8) | (w[3] & 0xFF));
        // Byte 10 must equal 1, the user index given to addUser and to the consent write.
        assertEquals(1, w[10]);
        byte[] b = packages[0].bodyCompositionData;
        // Bytes 2–3 of the body-composition data, little-endian, must read 250, ten times the 25.0
        // in the stored reading.
        assertEquals(250, ((b[3] & 0xFF) << 8) | (b[2] & 0xFF));
        scale.disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // isConnected is a static on the service class, so it is read without an instance and
        // keeps its value between tests in the same process.
        assertEquals(false, SBF77ScaleService.isConnected);
        service.destroy();
    }

    /** A disconnect that leaves the service running (a client still bound): the next weighing still arrives. */
    @Test
    public void sbf77WeighingAfterADisconnectArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BleDeviceStandIn scale = BleDeviceStandIn.create(app, "SBF77", "C4:BE:84:10:20:31");
        scale.<ScaleUdsModel>model().addUser(1, 1234).stored.add(
                new ScaleUdsModel.Reading(Calendar.getInstance(), 72.5, 170, 22.0, 55.0, 38.0, 3.0, 1600, 400.0));
        ServiceController<SBF77ScaleService> service = Robolectric.buildService(SBF77ScaleService.class,
                new Intent(app, SBF77ScaleService.class).putExtra("BackgroundDisconnect", true)).create().startCommand(0, 1);
        service.withIntent(new Intent(app, SBF77ScaleService.class).putExtra("scale_scanning", true)).startCommand(0, 2);
        long end = System.currentTimeMillis() + 10000;
        while (!scale.advertise() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        service.withIntent(new Intent(app, SBF77ScaleService.class).putExtra("writeUcpConsentCode", true)
                .putExtra("UserIndex", 1).putExtra("ConsentCode", 1234)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent measurement = lastBroadcast(app, SBF77ScaleService.RECEIVED_SBF77_Measurement);
        assertNotNull(measurement);
        assertEquals(1, new Gson().fromJson(measurement.getStringExtra("Measurements"), ReceivedMeasurementPackage[].class).length);
        service.destroy();
    }

    /**
     * Walks the recorded broadcasts from newest to oldest and returns the first whose action
     * matches, or null when none does.
     */
    private static Intent lastBroadcast(Application app, String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
