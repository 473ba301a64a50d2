package socket;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import ble.BluetoothLeService;

import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the smart socket, a device, on Robolectric's Bluetooth shadows: it advertises its
 * mac and name to the app's scans, accepts the connection with the password characteristic, answers
 * each password command ("PWD" + flag + four characters: done where the flag is '0' or '1' and the
 * four characters are digits, refused otherwise) and keeps the last command. Not the real socket's
 * firmware.
 */
public class FakeSocket {

    public final String mac;
    public final String name;
    public String received;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public FakeSocket(String mac,String name) {
        this.mac=mac;
        this.name=name;
    }

    public void advertise(){
        BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device=adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ScanResult result=new ScanResult(device,null,-50,0);
        for (ScanCallback callback:shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()){
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,result);
        }
    }

    public void drop(){
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private void accept(BluetoothGatt gatt){
        this.gatt=gatt;
        ShadowBluetoothGatt shadow=shadowOf(gatt);
        BluetoothGattService service=new BluetoothGattService(BluetoothLeService.SERVICE_UUID,BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic=new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE|BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CCCD_UUID,BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback app=shadow.getGattCallback();
        // Only connection state, service discovery and characteristic writes are passed on to the
        // app; any other callback, such as a descriptor write, stops here, whereas Android's GATT
        // would deliver it to the app.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g,int status,int newState){
                app.onConnectionStateChange(g,status,newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g,int status){
                app.onServicesDiscovered(g,status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g,BluetoothGattCharacteristic c,int status){
                app.onCharacteristicWrite(g,c,status);
                byte[] answer=answer(new String(shadow.getLatestWrittenBytes(),StandardCharsets.US_ASCII));
                characteristic.setValue(answer);
                // The answer is pushed after every write even if the app never enabled
                // notification, unlike a real peripheral, which notifies only once that is
                // enabled.
                app.onCharacteristicChanged(g,characteristic,answer);
            }
        });
        shadow.notifyConnection(mac);
    }

    private byte[] answer(String command){
        received=command;
        boolean done=command.matches("PWD[01][0-9]{4}");
        return ("PWD"+(done?'1':'0')).getBytes(StandardCharsets.US_ASCII);
    }
}
