/*
 * A plain holder of one public map that other code fills and reads directly; it adds no behaviour.
 */
package com.qh.qhsocket;

import data.MyChild;

import java.util.HashMap;

public class MyExpandableListAdapter {

    /**
     * Saved socket names by mac.
     */
    public HashMap<String, MyChild> DBdata=new HashMap<String, MyChild>();
}
