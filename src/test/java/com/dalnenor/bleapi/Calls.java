package com.dalnenor.bleapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test support: records the calls made on a callback interface, and makes the BluetoothLeApi. */
final class Calls implements InvocationHandler {

    private final List<String> names = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    static <T> T of(Class<T> type, Calls calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, calls));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        names.add(method.getName());
        args.add(a == null ? new Object[0] : a);
        return null;
    }

    /** The arguments of the last call of that name, or null. */
    Object[] last(String name) {
        int i = names.lastIndexOf(name);
        return i < 0 ? null : args.get(i);
    }

    int count(String name) {
        int n = 0;
        for (String s : names) {
            n += s.equals(name) ? 1 : 0;
        }
        return n;
    }

    /** The API as the app makes it, on a phone with Bluetooth LE switched on. */
    static BluetoothLeApi api() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return new BluetoothLeApi(app, list("SBF70"), list("SBM67"), list("SAS75"), list(), list("SPO55"), list("SFT76"));
    }

    private static ArrayList<String> list(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }
}
