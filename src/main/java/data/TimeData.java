/*
 * Holds one timer entry and decodes its bitmask fields into boolean arrays. isNO gives four open
 * flags through getOpen, and SelectLine gives four selection flags through setSelectLine and
 * getls. day gives seven weekday flags through getWeek, using bits 0x02 to 0x80. EVERYDAY, 0xfe,
 * is those seven bits together, 0x02+0x04+…+0x80.
 */
package data;

import android.util.Log;

public class TimeData {

    public int id=0;
    public boolean isWork=false;
    public int hour=0;
    public int minite=0;
    public int s=0;
    public int day=0;
    public int isNO=0;

    public final int Bit0=1;
    public final int Bit1=2;
    public final int Bit2=4;
    public final int Bit3=8;



    public byte SelectLine=0;

    public boolean [] ls={false,false,false,false};



    //筛选打开的灯
    public boolean [] getOpen (){

        // A fresh array is built on each call; for example, isNO=5 is 1|4 and gives
        // {true,false,true,false}.
        boolean []result={false,false,false,false};

        if ((isNO&Bit0)==Bit0){

            result[0]=true;
        }

        if ((isNO&Bit1)==Bit1){

            result[1]=true;
        }

        if ((isNO&Bit2)==Bit2){

            result[2]=true;
        }

        if ((isNO&Bit3)==Bit3){

            result[3]=true;
        }

        return result;
    }

        //灯的选择
    public boolean [] getls (){


        // Returns the field array itself, so a later setSelectLine changes arrays that were handed
        // out earlier.
        return ls;
    }

    public void setSelectLine (byte selectline){

        Log.e("---","setSelectLine ="+selectline);
        SelectLine=selectline;

        // All four entries are overwritten and only the low four bits count, so a negative byte
        // works: (byte)0x8A has low bits 1010 and gives {false,true,false,true}.
        if ((SelectLine&Bit0)==Bit0){

            ls[0]=true;
        }else {
            ls[0]=false;

        }

        if ((SelectLine&Bit1)==Bit1){

            ls[1]=true;
        }else {
            ls[1]=false;
        }

        if ((SelectLine&Bit2)==Bit2){

            ls[2]=true;
        }else {
            ls[2]=false;
        }

        if ((SelectLine&Bit3)==Bit3){

            ls[3]=true;
        }else {
            ls[3]=false;
        }
    }


    public static final int MON = 0x02;
    public static final int TUE = 0x04;
    public static final int WED = 0x08;
    public static final int THU = 0x10;
    public static final int FRI = 0x20;
    public static final int SAT = 0x40;
    public static final int SUN = 0x80;
    public static final int EVERYDAY = 0xfe;



    public boolean [] getWeek (){
        // This local array hides the field ls, so getWeek never touches the line selection.
        boolean []ls={false,false,false,false,false,false,false};


        // Bit 0x01 is never tested; for example, day=0x42 sets MON and SAT, so indexes 0 and 5 are
        // true.
        if ((day&MON)==MON){

            ls[0]=true;

        }else {
            ls[0]=false;
        }

        if ((day&TUE)==TUE){
            ls[1]=true;

        }else {
            ls[1]=false;
        }

        if ((day&WED)==WED){
            ls[2]=true;

        }else {
            ls[2]=false;
        }

        if ((day&THU)==THU){
            ls[3]=true;

        }else {
            ls[3]=false;
        }

        if ((day&FRI)==FRI){
            ls[4]=true;

        }else {
            ls[4]=false;
        }

        if ((day&SAT)==SAT){
            ls[5]=true;

        }else {
            ls[5]=false;
        }

        if ((day&SUN)==SUN){
            ls[6]=true;

        }else {
            ls[6]=false;
        }

        return ls;
    }

}
