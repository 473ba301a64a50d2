/*
 * Builds the app-wide BluetoothLeService in onCreate, so scanning starts with the process, and the
 * adapter that holds saved socket names. Screens reach both through this Application. setPWD
 * passes straight to the service, and isneedPwd reads the flag MyBluetoothGatt stores after a
 * confirmed command.
 */
package com.qh.qhsocket;

import android.app.Application;

import ble.BluetoothLeService;

public class MyApplication extends Application {

    public BluetoothLeService mBluetoothLeService;
    public MyExpandableListAdapter mMyExpandableListAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mBluetoothLeService=new BluetoothLeService(this);
        mMyExpandableListAdapter=new MyExpandableListAdapter();
    }

    public void setPWD(String mac,boolean needPwd,String pwd){
        mBluetoothLeService.setPWD(mac,needPwd,pwd);
    }

    /**
     * The on/off state the socket last confirmed; true where none is kept yet.
     */
    public boolean isneedPwd(String mac){
        return getSharedPreferences(BluetoothLeService.PREFS,MODE_PRIVATE).getBoolean(mac,true);
    }
}
