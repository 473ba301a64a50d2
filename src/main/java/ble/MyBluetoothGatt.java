/*
 * Drives one socket's GATT connection. On connect it discovers services, and on discovery it finds
 * the password characteristic and enables its notifications; only after both can writePwd send
 * anything. The flag and password are cached when a command is sent, because the answer carries
 * only the outcome. A confirmed command stores the flag in preferences under the MAC, and every
 * answer goes back through BluetoothLeService.resetpwd. Only one command is tracked at a time: a
 * second write before the answer replaces the cache.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * One connected socket. Commands and answers start with "PWD": the command adds '1' (on) or '0'
 * (off) and the four characters, the answer '1' (done) or '0' (refused).
 */
public class MyBluetoothGatt extends BluetoothGattCallback {

    /**
     * Starts as disconnected, so writePwd refuses until the first connected callback arrives.
     */
    public int mConnectionState=BluetoothProfile.STATE_DISCONNECTED;
    public BluetoothGatt mBluetoothGatt;
    public BluetoothGattCharacteristic mCharacteristic;

    public String cachePwd="";
    public boolean cacheNeedPwd=true;

    private BluetoothLeService mService;
    private String mac;

    public MyBluetoothGatt(BluetoothLeService service,String mac) {
        mService=service;
        this.mac=mac;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Updated on every state change, including disconnects, so writePwd's state check reflects
        // the latest report.
        mBluetoothGatt=gatt;
        mConnectionState=newState;
        if (newState==BluetoothProfile.STATE_CONNECTED)
            gatt.discoverServices();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service=gatt.getService(BluetoothLeService.SERVICE_UUID);
        // Without the service, mCharacteristic stays null and writePwd keeps returning false.
        if (service==null)
            return;
        mCharacteristic=service.getCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID);
        gatt.setCharacteristicNotification(mCharacteristic,true);
        BluetoothGattDescriptor descriptor=mCharacteristic.getDescriptor(BluetoothLeService.CCCD_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * False where nothing could be sent.
     */
    public boolean writePwd(boolean needPwd,String pwd){
        // After a disconnect mCharacteristic is still set, so it is the state check that stops the
        // write.
        if (mConnectionState!=BluetoothProfile.STATE_CONNECTED||mCharacteristic==null)
            return false;
        // The cache is filled before writing so that the answer, which arrives later, can be
        // paired with this command.
        cacheNeedPwd=needPwd;
        cachePwd=pwd;
        // Example: needPwd true with "1234" gives the eight ASCII bytes "PWD11234"; needPwd false
        // with "0000" gives "PWD00000".
        mCharacteristic.setValue(("PWD"+(needPwd?'1':'0')+pwd).getBytes(StandardCharsets.US_ASCII));
        // The result only says whether the platform accepted the write; the socket's verdict comes
        // through onCharacteristicChanged.
        return mBluetoothGatt.writeCharacteristic(mCharacteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String answer=new String(characteristic.getValue(),StandardCharsets.US_ASCII);
        // An answer without the prefix, or shorter than four characters, is ignored and nothing is
        // reported.
        if (!answer.startsWith("PWD")||answer.length()<4)
            return;
        // Only the fourth character is read: "PWD1" gives 1, and any other character there gives
        // 0.
        int state=answer.charAt(3)=='1'?1:0;
        // Only a confirmed command is stored, so a refusal leaves the previously kept flag in
        // place.
        if (state==1){
            mService.mContext.getSharedPreferences(BluetoothLeService.PREFS,Context.MODE_PRIVATE)
                    .edit().putBoolean(mac,cacheNeedPwd).apply();
        }
        mService.resetpwd(mac,state,cachePwd);
    }
}
