/*
 * Runs the ball once inside a bare Robolectric Activity. The local SdkServerStub is primed with an
 * icon URL that points back at its own /icon.png and with a voucher count of 3. The ball dialog is
 * then shown, and the loop waits until the ball holds a drawable and redvocershow is stored.
 * Finally the ball is drawn on a recording Canvas, and the stored URL, the flag, the icon and mark
 * state and the window position are printed before the dialog is closed and the server stopped.
 */
package com.telrotia.hssdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.WindowManager;

import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.stubs.SdkServerStub;
import com.telrotia.hssdk.view.FloatButton;
import com.telrotia.hssdk.view.TestDialogFra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's part: its Activity shows the float ball, against the stand-in of the SDK's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowBallExample {
    @Test
    public void showBall() throws Exception {
        SdkServerStub server = new SdkServerStub();
        server.answer(SdkServerStub.RED_PACKET, 200, "{\"iconUrl\":\"" + server.url() + "/icon.png\"}");
        server.answer(SdkServerStub.WALLET, 200, "{\"voucherCount\":3}");
        // HttpUtil.url reads this property each time a request is built, so it has to be set
        // before the ball is shown.
        System.setProperty("hssdk.server", server.url());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestDialogFra.getInstance().show(activity.getFragmentManager(), "float");
        shadowOf(Looper.getMainLooper()).idle();
        TestDialogFra ball = TestDialogFra.getInstance();
        FloatButton button = ball.getDialog().findViewById(
                activity.getResources().getIdentifier("drag", "id", activity.getPackageName()));
        SharedPreferences prefs = activity.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
        // The loop runs up to 500 rounds of 20 ms, about 10 s, because the requests run on worker
        // threads and their results land only when the main looper is idled.
        for (int i = 0; i < 500 && (button.getDrawable() == null || !prefs.contains("redvocershow")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean[] redMark = {false};
        // Any drawCircle call sets the flag, and FloatButton.onDraw draws a circle only while its
        // mark is on.
        button.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                redMark[0] = true;
            }
        });
        WindowManager.LayoutParams lp = ball.getDialog().getWindow().getAttributes();
        System.out.println("rediconurl = " + SPUtils.getInstance().getString("rediconurl"));
        System.out.println("redvocershow = " + prefs.getBoolean("redvocershow", false));
        System.out.println("ball holds the icon: " + (button.getDrawable() != null));
        System.out.println("ball shows its red mark: " + redMark[0]);
        System.out.println("ball window at x=" + lp.x + " y=" + lp.y);
        TestDialogFra.noShow();
        server.stop();
    }
}
