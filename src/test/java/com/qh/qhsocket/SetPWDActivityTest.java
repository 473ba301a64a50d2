/*
 * Robolectric tests of SetPWDActivity against two FakeSocket devices, one with the saved name
 * "Kitchen" and one known only by its Bluetooth name. setUp advertises both before the activity
 * starts, so the scan callback of MyApplication's service has already connected them. Helpers pick
 * a socket from the device list by its MAC, fill both password fields and press set. They then run
 * the main looper so that queued work finishes before the assertions. The tests cover the list,
 * the switch, the input checks, and the done, refused and not-sent answers.
 */
package com.qh.qhsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import data.MyChild;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import socket.FakeSocket;

@RunWith(RobolectricTestRunner.class)
public class SetPWDActivityTest {

    private MyApplication app;
    private FakeSocket saved;
    private FakeSocket plain;
    private SetPWDActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // The runner's application is MyApplication, whose onCreate has already started the scan
        // that advertise reaches.
        app=(MyApplication) RuntimeEnvironment.getApplication();
        saved=new FakeSocket("11:22:33:44:55:01","Socket-1");
        plain=new FakeSocket("11:22:33:44:55:02","Socket-2");
        saved.advertise();
        plain.advertise();
        MyChild child=new MyChild();
        child.name="Kitchen";
        // The saved name is keyed by the same MAC the socket advertises, and it is in place before
        // the activity is created.
        app.mMyExpandableListAdapter.DBdata.put(saved.mac,child);
        activity=Robolectric.setupActivity(SetPWDActivity.class);
        list=activity.findViewById(R.id.device_list);
    }

    /**
     * Builds a fresh row view from the adapter each time, with no recycled view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position,null,list);
    }

    /**
     * Relies on each row being tagged with its socket's MAC; if no row matches, nothing is
     * clicked.
     */
    private void pick(FakeSocket socket) {
        activity.rel_select.performClick();
        for (int i=0;i<list.getAdapter().getCount();i++) {
            if (socket.mac.equals(row(i).getTag())) {
                list.performItemClick(row(i),i,i);
            }
        }
    }

    private void set(String pwd1,String pwd2) {
        activity.et_1.setText(pwd1);
        activity.et_2.setText(pwd2);
        activity.tv_set.performClick();
        // Runs tasks queued on the main thread so that toasts and finishing triggered by the
        // answer have happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void listsConnectedSocketsBySavedOrBluetoothName() {
        activity.rel_select.performClick();
        assertEquals(View.VISIBLE,activity.rel_devices.getVisibility());
        List<String> names=new ArrayList<String>();
        for (int i=0;i<list.getAdapter().getCount();i++) {
            names.add(((TextView) row(i).findViewById(R.id.light_name)).getText().toString());
        }
        // Sorted because the tests do not fix the row order.
        names.sort(null);
        assertEquals(List.of("Kitchen","Socket-2"),names);
    }

    @Test
    public void pickingSocketShowsItsNameAndLoadsSwitch() {
        TextView tv_dian=activity.findViewById(R.id.tv_dian);
        // The switch is turned off before picking. needPwd still reads true afterwards because
        // picking reloads the switch from the kept flag, and an unconfirmed socket defaults to
        // true.
        activity.img_pwd_open.performClick();
        pick(plain);
        assertEquals("Socket-2",tv_dian.getText().toString());
        assertEquals(View.GONE,activity.rel_devices.getVisibility());
        assertEquals(View.VISIBLE,activity.rel_1.getVisibility());
        assertTrue(activity.needPwd);
        assertEquals(View.VISIBLE,activity.rel_2.getVisibility());
        pick(saved);
        assertEquals("Kitchen",tv_dian.getText().toString());
    }

    @Test
    public void switchTogglesIconAndPasswordRows() {
        activity.img_pwd_open.performClick();
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(R.drawable.ic_close,shadowOf(activity.img_pwd_open.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE,activity.rel_2.getVisibility());
        assertEquals(View.GONE,activity.rel_3.getVisibility());
        activity.img_pwd_open.performClick();
        assertEquals(R.drawable.ic_open,shadowOf(activity.img_pwd_open.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE,activity.rel_3.getVisibility());
    }

    @Test
    public void backClosesScreen() {
        activity.rel_back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setChecksSocketLengthAndConfirmationBeforeSending() {
        set("1234","1234");
        assertEquals(string(R.string.select_device),ShadowToast.getTextOfLatestToast());
        pick(saved);
        set("123","123");
        assertEquals(string(R.string.input_pwd_msg),ShadowToast.getTextOfLatestToast());
        set("1234","1243");
        assertEquals(string(R.string.pwderror1),ShadowToast.getTextOfLatestToast());
        assertNull(saved.received);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setPasswordReachesSocketAndClosesScreen() {
        pick(saved);
        set("1234","1234");
        // Flag 1 for on, followed by the four characters entered.
        assertEquals("PWD11234",saved.received);
        assertEquals(string(R.string.setok),ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // True because the confirmed command stored its flag for this MAC.
        assertTrue(app.isneedPwd(saved.mac));
    }

    @Test
    public void passwordOffSendsZerosAndIsKept() {
        pick(plain);
        activity.img_pwd_open.performClick();
        set("","");
        // With the switch off and the fields empty, "0000" is sent as the four characters. Only
        // plain's MAC keeps false; saved still reads the default true.
        assertEquals("PWD00000",plain.received);
        assertEquals(string(R.string.setok),ShadowToast.getTextOfLatestToast());
        assertFalse(app.isneedPwd(plain.mac));
        assertTrue(app.isneedPwd(saved.mac));
    }

    @Test
    public void refusedPasswordKeepsScreen() {
        pick(saved);
        set("12ab","12ab");
        assertEquals("PWD112ab",saved.received);
        assertEquals(string(R.string.setfalse),ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void droppedSocketReportsNotSent() {
        pick(saved);
        // After the disconnect writePwd returns false, so state 2 is reported at once and the
        // command never reaches the socket.
        saved.drop();
        set("1234","1234");
        assertNull(saved.received);
        assertEquals(string(R.string.setfalse2),ShadowToast.getTextOfLatestToast());
    }
}
