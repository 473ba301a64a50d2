/*
 * Plain record tying a MAC to a display name and a group number, defaulting to empty and zero.
 */
package data;

public class MyChild {

    public String mac="";
    public int myGroup=0;
    public String name="";
}
