/*
 * Lets the user pick one of the currently connected BLE devices and either give it a
 * four-character password or turn its password off. setDevices fills the list from the connected
 * entries in the service's MyBluetoothGatts. Tapping a row stores its MAC in selectMac and loads
 * the device's current mode into needPwd. The set button validates the input and calls
 * myApplication.setPWD. The service then reports the outcome through mResetpwd, which forwards it
 * to mHandler to show a Toast and, on success, close the screen.
 */
package com.qh.qhsocket;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ble.BluetoothLeService;
import ble.MyBluetoothGatt;

import data.MyChild;

import java.util.ArrayList;
import java.util.Iterator;

public class SetPWDActivity extends MyActivity {

    /**
     * Created in init; setDevices leaves the list alone while this is still null.
     */
    public MyDeviceAdapter mMyDeviceAdapter;
    private LayoutInflater mInflator;

    private ListView device_list;

    public RelativeLayout rel_back,rel_select,rel_devices,rel_1,rel_2,rel_3;
    private TextView tv_dian;
    public TextView tv_set;
    public EditText et_1,et_2;
    public ImageView img_pwd_open;

    /**
     * An empty string means no device is chosen yet; the set button refuses to act until a row tap
     * has stored a MAC here.
     */
    public String selectMac="";
    /**
     * Decides which setPWD call the set button makes; the lock icon flips it, and each row tap
     * reloads it from myApplication.isneedPwd.
     */
    public boolean needPwd=true;
    public MyApplication myApplication;

    public Context mContext;
    public Resources mResources;

    /**
     * Receives password-set results from BluetoothLeService; it is registered in onCreate only if
     * the service already exists, and dropped in onDestroy.
     */
    public BluetoothLeService.Resetpwd mResetpwd=new BluetoothLeService.Resetpwd() {
        @Override
        public void resetpwd(String mac, int state,String cachePwd) {


            Log.e("resetpwd","resetpwd "+state+" cachepwd="+cachePwd);


            // Results for any MAC other than the selected one are dropped, and states other than
            // 0, 1 and 2 send no message.
            if (mac.equals(selectMac)) {
                // Each state is passed on as a message with the same what value, so the UI work
                // happens in mHandler rather than on the caller's thread.
                switch (state) {
                    case 0:
                        mHandler.sendEmptyMessage(0);
                        break;
                    case 1: {

                        mHandler.sendEmptyMessage(1);

                    }
                    break;

                    case 2:
                        mHandler.sendEmptyMessage(2);
                        break;



                }
            }
        }

    };

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the activity, the main
     * thread, so Toasts and finish run there whatever thread calls mResetpwd.
     */
    public Handler mHandler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                case 0:

                    Toast.makeText(mContext,mResources.getString(R.string.setfalse),Toast.LENGTH_SHORT).show();
                    break;

                // Only success closes the screen; states 0 and 2 show their message and keep the
                // screen open.
                case 1: {


                    Toast.makeText(mContext, mResources.getString(R.string.setok), Toast.LENGTH_SHORT).show();
                    SetPWDActivity.this.finish();


                }
                break;


        case 2:


                Toast.makeText(mContext, mResources.getString(R.string.setfalse2), Toast.LENGTH_SHORT).show();

                break;


        }

                // Returning false lets Handler fall back to its own handleMessage, which is not
                // overridden and so does nothing.
                return false;


    }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);

        myApplication= (MyApplication) getApplication();


        mInflator=getLayoutInflater();


        // The application context is used for every Toast here, including those shown from
        // mHandler.
        mContext=getApplicationContext();
        mResources=getResources();


        if (myApplication.mBluetoothLeService!=null) {
            myApplication.mBluetoothLeService.mresetpwd=mResetpwd;
        }

        // init must run first: it creates mMyDeviceAdapter, which setDevices fills.
        init ();
        setDevices();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Leaves a listener set by a newer SetPWDActivity in place.
        if (myApplication.mBluetoothLeService!=null&&myApplication.mBluetoothLeService.mresetpwd==mResetpwd) {
            myApplication.mBluetoothLeService.mresetpwd=null;
        }
        super.onDestroy();
    }

    public void init (){
        rel_back=findViewById(R.id.rel_back);
        rel_select=findViewById(R.id.rel_select);
        rel_devices=findViewById(R.id.rel_devices);
        device_list=findViewById(R.id.device_list);
        mMyDeviceAdapter=new MyDeviceAdapter() ;
        device_list.setAdapter(mMyDeviceAdapter);
        tv_dian=findViewById(R.id.tv_dian);
        et_1=findViewById(R.id.et_1);
        et_2=findViewById(R.id.et_2);
        tv_set=findViewById(R.id.tv_set);
        img_pwd_open=findViewById(R.id.img_pwd_open);
        rel_2=findViewById(R.id.rel_2);
        rel_3=findViewById(R.id.rel_3);
        rel_1=findViewById(R.id.rel_1);
    }

    public void setListener (){

        img_pwd_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling changes only needPwd and the visible rows; nothing is sent to the
                // device until the set button is pressed.
                needPwd=!needPwd;
                if (needPwd){
                    img_pwd_open.setImageResource(R.drawable.ic_open);
                    rel_2.setVisibility(View.VISIBLE);
                    rel_3.setVisibility(View.VISIBLE);
                }else{
                    img_pwd_open.setImageResource(R.drawable.ic_close);
                    rel_2.setVisibility(View.GONE);
                    rel_3.setVisibility(View.GONE);
                }
            }
        });

        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("".equals(selectMac)){

                    Toast.makeText(mContext,mResources.getString(R.string.select_device),Toast.LENGTH_SHORT).show();

                    return;

                }

                if (needPwd) {

                    String pwd = et_1.getText().toString();
                    String pwdAgain = et_2.getText().toString();

                    // The password must be exactly four characters: "123" or "12345" shows
                    // input_pwd_msg, while "1234" with a confirmation of "1235" passes this check
                    // and then fails the match check with pwderror1.
                    if (pwd.length() != 4) {

                        Toast.makeText(mContext, mResources.getString(R.string.input_pwd_msg), Toast.LENGTH_SHORT).show();


                        return;
                    }


                    if (!pwd.equals(pwdAgain)) {

                        Toast.makeText(mContext, mResources.getString(R.string.pwderror1), Toast.LENGTH_SHORT).show();

                        return;
                    }



                    // The result is not checked here; it comes back through mResetpwd, which
                    // reaches this screen only if it was registered in onCreate.
                    myApplication.setPWD(selectMac,true,pwd);
                }else {
                    // Turning the password off still passes a four-character value, the fixed
                    // "0000", together with the false flag.
                    myApplication.setPWD(selectMac,false,"0000");
                }

            }
        });

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        rel_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("onClick","onClick");
                // The list is rebuilt on each click so it shows the devices connected at that
                // moment, not those from onCreate.
                setDevices() ;

                rel_devices.setVisibility(View.VISIBLE);
            }
        });





        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tag is the MAC that MyDeviceAdapter.getView stored on the row; the position
                // is not used.
                String mac= (String) view.getTag();

                Log.e("aa","mac="+mac);

                selectMac=mac;

                rel_devices.setVisibility(View.GONE);



                // The saved name in DBdata wins over the Bluetooth device name; if neither map has
                // the MAC, tv_dian keeps its previous text.
                if (myApplication.mMyExpandableListAdapter.DBdata.containsKey(selectMac)){
                    MyChild myChild= myApplication.mMyExpandableListAdapter.DBdata.get(selectMac);
                    tv_dian.setText(myChild.name);

                }else {
                    if (myApplication.mBluetoothLeService.mDevices.containsKey(selectMac)){
                        BluetoothDevice mBluetoothDevice=myApplication.mBluetoothLeService.mDevices.get(selectMac);
                        tv_dian.setText(mBluetoothDevice.getName());
                    }
                }
                rel_1.setVisibility(View.VISIBLE);
                // needPwd is reset from the application's record for this device, and the icon and
                // rows are then synced the same way the lock toggle does it.
                if (myApplication.isneedPwd(selectMac)){
                    needPwd=true;
                }else {
                    needPwd=false;
                }

                if (needPwd){
                    img_pwd_open.setImageResource(R.drawable.ic_open);
                    rel_2.setVisibility(View.VISIBLE);
                    rel_3.setVisibility(View.VISIBLE);
                }else{
                    img_pwd_open.setImageResource(R.drawable.ic_close);
                    rel_2.setVisibility(View.GONE);
                    rel_3.setVisibility(View.GONE);
                }
            }});



    }

    /**
     * Collects the keys of MyBluetoothGatts whose mConnectionState is STATE_CONNECTED and skips
     * null entries, so connecting or disconnected devices are left out.
     */
    public void setDevices (){


            ArrayList<String> devices=new ArrayList<String>();
            for (Iterator iterator = myApplication.mBluetoothLeService.MyBluetoothGatts.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();

                MyBluetoothGatt mMyBluetoothGatt= myApplication.mBluetoothLeService.MyBluetoothGatts.get(key);
                if (mMyBluetoothGatt==null)
                    continue;

                if (mMyBluetoothGatt.mConnectionState==BluetoothProfile.STATE_CONNECTED){

                    devices.add(key);

                }
            }

            if (mMyDeviceAdapter!=null) {
                mMyDeviceAdapter.setData(devices);
                mMyDeviceAdapter.notifyDataSetChanged();
            }

    }

    /**
     * Backed by two lists read by index in getView: MACs in devices and display names in
     * arraylistName.
     */
    private class MyDeviceAdapter extends BaseAdapter {
        public ArrayList<String> devices;
        public ArrayList<String> arraylistName;


        public MyDeviceAdapter() {
            devices = new ArrayList<String>();
            arraylistName=new ArrayList<String>();
        }

        /**
         * Both lists are cleared and refilled. Each MAC's name comes from DBdata when present,
         * otherwise from mDevices, where +"" turns a null name into the text "null".
         */
        public void setData(ArrayList<String> d) {

            devices.clear();
            devices.addAll(d);

            arraylistName.clear();
            for (int i=0;i<devices.size();i++){
                String mac=devices.get(i);
                if (myApplication.mMyExpandableListAdapter!=null
                        && myApplication.mMyExpandableListAdapter.DBdata!=null
                        && myApplication.mMyExpandableListAdapter.DBdata.containsKey(mac)){

                    MyChild mc=myApplication.mMyExpandableListAdapter.DBdata.get(mac);

                    arraylistName.add(mc.name);
                }else {
                    if (myApplication.mBluetoothLeService.mDevices.containsKey(mac)){
                        BluetoothDevice mb=myApplication.mBluetoothLeService.mDevices.get(mac);
                        arraylistName.add(mb.getName()+"");
                    }

                }



            }
        }

        public int getCount() {
            return devices.size();
        }

        /**
         * Returns the position itself; the MAC travels on the row's tag instead.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            String mac = devices.get(i);
            String name = arraylistName.get(i);
            if (view == null) {
                // A view passed back by the ListView is reused, and only missing rows are
                // inflated.
                view = mInflator.inflate(R.layout.time_list_item, null);

            }
            TextView tv_nm = view.findViewById(R.id.light_name);

            tv_nm.setText(name);

            // onItemClick reads this tag to learn which device was picked.
            view.setTag(mac);

            return view;
        }
    }



}
