/*
 * Callback contract for switching the device with a given MAC on or off.
 */
package com.qh.qhsocket;

public interface SwitchInterface {

    void LightSwitch(String mac , boolean isOpen);
}
