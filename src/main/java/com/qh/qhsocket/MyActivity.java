/*
 * An Activity subclass that adds nothing to android.app.Activity.
 */
package com.qh.qhsocket;

import android.app.Activity;

public class MyActivity extends Activity {
}
