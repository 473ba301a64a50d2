/*
 * Checks the arrays TimeData decodes from its bit fields. For setSelectLine, the expected array
 * requires the second call, 0x0A, to replace the 0xFF before it rather than add to it.
 */
package data;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeDataTest {

    @Test
    public void decodesOutletsSelectionAndWeekdays() {
        TimeData timeData=new TimeData();
        timeData.isNO=0x15;
        assertArrayEquals(new boolean[]{true,false,true,false},timeData.getOpen());
        timeData.setSelectLine((byte) 0xFF);
        timeData.setSelectLine((byte) 0x0A);
        assertArrayEquals(new boolean[]{false,true,false,true},timeData.getls());
        timeData.day=TimeData.MON|TimeData.SUN|0x01;
        assertArrayEquals(new boolean[]{true,false,false,false,false,false,true},timeData.getWeek());
    }
}
