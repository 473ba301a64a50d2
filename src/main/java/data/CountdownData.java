/*
 * Plain holder for a countdown setting: an on/off flag plus the int fields hor, min and select.
 */
package data;

public class CountdownData {
public boolean isOpen;
public int hor,min,select;
}
