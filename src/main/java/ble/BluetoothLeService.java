/*
 * Scans for Bluetooth LE devices that advertise the socket service and opens one auto-reconnecting
 * GATT connection per new address. It then routes password commands to that connection. The scan
 * callback fills mDevices and MyBluetoothGatts, both keyed by MAC address, and setPWD looks the
 * connection up there. Answers come back from MyBluetoothGatt through resetpwd, which forwards
 * them to the single listener in mresetpwd, so that listener must be set before any result is
 * expected.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * Finds the sockets, connects each one and sends the password commands.
 */
public class BluetoothLeService {

    public static final UUID SERVICE_UUID=UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID=UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; MyBluetoothGatt writes to it to
     * switch on notifications of the password characteristic.
     */
    public static final UUID CCCD_UUID=UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Name of the SharedPreferences file that MyBluetoothGatt writes and MyApplication reads; each
     * key is a MAC address and each value is the last confirmed on/off flag.
     */
    public static final String PREFS="pwd";

    /**
     * state is 1 when the socket confirmed, 0 when it refused and 2 when nothing was sent;
     * cachePwd is the password of the command concerned.
     */
    public interface Resetpwd {
        void resetpwd(String mac, int state, String cachePwd);
    }

    public Resetpwd mresetpwd;
    public HashMap<String, BluetoothDevice> mDevices=new HashMap<String, BluetoothDevice>();
    /**
     * Entries are only added, never removed, so a MAC keeps its first connection object for the
     * life of this service.
     */
    public HashMap<String, MyBluetoothGatt> MyBluetoothGatts=new HashMap<String, MyBluetoothGatt>();

    public Context mContext;

    /**
     * Scans report a device many times. The early return on a known MAC ensures each socket gets
     * exactly one MyBluetoothGatt and one connectGatt call.
     */
    private ScanCallback mScanCallback=new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device=result.getDevice();
            String mac=device.getAddress();
            if (MyBluetoothGatts.containsKey(mac))
                return;
            mDevices.put(mac,device);
            MyBluetoothGatt mMyBluetoothGatt=new MyBluetoothGatt(BluetoothLeService.this,mac);
            MyBluetoothGatts.put(mac,mMyBluetoothGatt);
            // autoConnect: the phone connects again whenever the socket comes back in range.
            device.connectGatt(mContext,true,mMyBluetoothGatt);
        }
    };

    public BluetoothLeService(Context context) {
        mContext=context;
        BluetoothManager manager=(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothLeScanner scanner=manager.getAdapter().getBluetoothLeScanner();
        // With no LE scanner, no device is ever found, and every setPWD then reports state 2.
        if (scanner==null)
            return;
        ScanFilter filter=new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
        scanner.startScan(Collections.singletonList(filter),new ScanSettings.Builder().build(),mScanCallback);
    }

    /**
     * The answer comes later through resetpwd; state 2 is reported at once where nothing was sent.
     */
    public void setPWD(String mac,boolean needPwd,String pwd){
        // Example: an unknown MAC, or a socket that is not connected, gives resetpwd(mac,2,pwd) at
        // once, before setPWD returns; a sent command gives state 1 or 0 later, from the
        // notification.
        MyBluetoothGatt mMyBluetoothGatt=MyBluetoothGatts.get(mac);
        if (mMyBluetoothGatt==null||!mMyBluetoothGatt.writePwd(needPwd,pwd)){
            resetpwd(mac,2,pwd);
        }
    }

    /**
     * Package-private so MyBluetoothGatt can report answers; with no listener set, the result is
     * dropped.
     */
    void resetpwd(String mac,int state,String cachePwd){
        if (mresetpwd!=null)
            mresetpwd.resetpwd(mac,state,cachePwd);
    }
}
