package socket;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.qhsocket.R;
import com.qh.qhsocket.SetPWDActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here: the sockets given as -Dsockets=mac=name,... are
 * advertised by the stand-in, the launcher screen opens its list, prints it and is drawn to
 * target/setpwd.png. Run only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        for (String socket:System.getProperty("sockets","").split(",")) {
            String[] macName=socket.split("=",2);
            if (macName.length==2)
                new FakeSocket(macName[0].trim(),macName[1].trim()).advertise();
        }
        SetPWDActivity activity=Robolectric.setupActivity(SetPWDActivity.class);
        activity.rel_select.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list=activity.findViewById(R.id.device_list);
        ListAdapter adapter=list.getAdapter();
        System.out.println("Sockets listed: "+adapter.getCount());
        for (int i=0;i<adapter.getCount();i++) {
            View row=adapter.getView(i,null,list);
            System.out.println("  "+((TextView) row.findViewById(R.id.light_name)).getText()+" ("+row.getTag()+")");
        }
        View screen=activity.getWindow().getDecorView();
        Bitmap bitmap=Bitmap.createBitmap(screen.getWidth(),screen.getHeight(),Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out=new FileOutputStream("target/setpwd.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
        }
        System.out.println("Screen written to target/setpwd.png");
    }
}
