/*
 * Robolectric tests of TestDialogFra's floating ball against a local SdkServerStub whose
 * red-packet and wallet answers each test may replace. setUp makes the red-packet call fail with
 * 500 and the wallet report zero vouchers, points hssdk.server at the server and builds an
 * Activity. tearDown closes any open ball, resets the static testX, testY and the property, and
 * stops the server. Helpers show the dialog, drain the main looper, poll, find views by resource
 * name, search HttpCallBack logs, detect the red circle and inject touches.
 */
package com.telrotia.hssdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.stubs.SdkServerStub;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestDialogFraTest {
    private SdkServerStub server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServerStub();
        server.answer(SdkServerStub.RED_PACKET, 500, "");
        server.answer(SdkServerStub.WALLET, 200, "{\"voucherCount\":0}");
        System.setProperty("hssdk.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Once a test has closed the ball, getInstance returns a fresh fragment with no dialog, so
        // noShow is called only for a ball that is still open.
        if (TestDialogFra.getInstance().getDialog() != null) {
            TestDialogFra.noShow();
            idle();
        }
        // These statics outlive each test; zero gives the default placement checked in
        // showsBallAtDefaultPlaceWithHiddenCloseBar.
        TestDialogFra.testX = 0;
        TestDialogFra.testY = 0;
        // Cleared so that later HttpUtil requests are not redirected to this stopped server.
        System.clearProperty("hssdk.server");
        server.stop();
    }

    private TestDialogFra show() {
        TestDialogFra fra = TestDialogFra.getInstance();
        fra.show(activity.getFragmentManager(), "float");
        // Idling completes the fragment transaction, so getDialog is non-null for the caller.
        idle();
        return fra;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles before each check because HttpUtil delivers results only by posting to the main
     * looper; 500 tries with 20 ms sleeps give about 10 s before the test fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private FloatButton ball(TestDialogFra fra) {
        return fra.getDialog().findViewById(id("drag"));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    private static boolean logged(String text) {
        // The failure tests key on the code= text that HttpCallBack.onFailed logs under this tag,
        // for example code=500 for setUp's answer.
        return ShadowLog.getLogsForTag("HttpCallBack").stream().anyMatch(log -> log.msg.contains(text));
    }

    private static boolean showsRedMark(FloatButton ball) {
        boolean[] red = {false};
        ball.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Only red circles count, and |= keeps an earlier hit when more circles follow.
                red[0] |= paint.getColor() == Color.RED;
            }
        });
        return red[0];
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A freshly obtained event reports raw coordinates equal to x and y, which FloatButton
        // reads through getRawX and getRawY.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    @Test
    public void showsBallAtDefaultPlaceWithHiddenCloseBar() {
        TestDialogFra fra = show();
        Dialog dialog = fra.getDialog();
        assertTrue(dialog.isShowing());
        assertFalse(fra.isCancelable());
        assertTrue(dialog.findViewById(id("drag")) instanceof FloatButton);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(Gravity.LEFT | Gravity.TOP, lp.gravity);
        // The default x keeps 44 dp inside the right edge: for example, a screen 480 px wide at
        // density 1.5 gives 480 - 66 = 414.
        assertEquals(dm.widthPixels - Math.round(44 * dm.density), lp.x);
        assertEquals(-50, lp.y);
        // The close bar is its own window, attached from the start (non-null token) but hidden.
        View bar = fra.getHuo_sdk_hide_area().getRootView();
        assertNotNull(bar.getWindowToken());
        assertEquals(View.GONE, bar.getVisibility());
        assertSame(fra, TestDialogFra.getInstance());
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());

        TestDialogFra.noShow();
        idle();
        // After noShow, the next show takes the static testX and testY as its window position.
        TestDialogFra.testX = 10;
        TestDialogFra.testY = 20;
        lp = show().getDialog().getWindow().getAttributes();
        assertEquals(10, lp.x);
        assertEquals(20, lp.y);
    }

    @Test
    public void redPacketIconComesFromSuccessOr404Body() throws Exception {
        String icon = server.url() + "/icon.png";
        server.answer(SdkServerStub.RED_PACKET, 200, "{\"iconUrl\":\"" + icon + "\"}");
        TestDialogFra fra = show();
        FloatButton ball = ball(fra);
        // The test waits here because the answer arrives through HttpUtil's worker thread and a
        // main-looper post.
        await(() -> ball.getDrawable() != null);
        assertEquals(icon, SPUtils.getInstance().getString("rediconurl"));

        Drawable first = ball.getDrawable();
        String other = icon + "?v=2";
        // HttpUtil hands a 404 to onFailed with the body as errorMsg, so this checks that the
        // failure path still reads iconUrl from it and replaces the drawable.
        server.answer(SdkServerStub.RED_PACKET, 404, "{\"iconUrl\":\"" + other + "\"}");
        fra.notilRedIcon();
        // Comparing with first requires a new drawable rather than the earlier one.
        await(() -> ball.getDrawable() != null && ball.getDrawable() != first);
        assertEquals(other, SPUtils.getInstance().getString("rediconurl"));

        TestDialogFra.noShow();
        idle();
        // Even after the ball is closed, notilRedIcon on the old fragment is still expected to
        // update rediconurl.
        server.answer(SdkServerStub.RED_PACKET, 200, "{\"iconUrl\":\"" + icon + "\"}");
        fra.notilRedIcon();
        await(() -> icon.equals(SPUtils.getInstance().getString("rediconurl")));
    }

    @Test
    public void redPacketFailuresLeaveIconUnchanged() throws Exception {
        TestDialogFra fra = show();
        // Waits until setUp's 500 answer has been handled before the answer is swapped.
        await(() -> logged("code=500"));
        // A 404 body without iconUrl must leave the drawable null and rediconurl at the empty
        // string that SPUtils.getString returns for a missing key.
        server.answer(SdkServerStub.RED_PACKET, 404, "{\"msg\":\"none\"}");
        fra.notilRedIcon();
        await(() -> logged("code=404"));
        assertNull(ball(fra).getDrawable());
        assertEquals("", SPUtils.getInstance().getString("rediconurl"));
    }

    @Test
    public void voucherCountSetsRedMark() throws Exception {
        server.answer(SdkServerStub.WALLET, 200, "{\"voucherCount\":2}");
        TestDialogFra fra = show();
        await(() -> prefs().getBoolean("redvocershow", false));
        assertTrue(showsRedMark(ball(fra)));

        server.answer(SdkServerStub.WALLET, 200, "{\"voucherCount\":0}");
        fra.notilRedIcon();
        // Defaulting to true means a missing key keeps the wait going; only a stored false ends
        // the loop.
        await(() -> !prefs().getBoolean("redvocershow", true));
        assertFalse(showsRedMark(ball(fra)));
    }

    @Test
    public void redMarkByHand() {
        TestDialogFra fra = show();
        // setShowRed is expected to set the view mark, the SuspendedWin flag and the preference
        // synchronously, with no idle needed.
        fra.setShowRed();
        assertTrue(showsRedMark(ball(fra)));
        assertTrue(SuspendedWin.getSuspendedWin().isShowRed);
        assertTrue(prefs().getBoolean("redvocershow", false));

        fra.setNoShowRed();
        assertFalse(showsRedMark(ball(fra)));
        assertFalse(SuspendedWin.getSuspendedWin().isShowRed);
        // setNoShowRed clears the mark and the flag but leaves redvocershow true.
        assertTrue(prefs().getBoolean("redvocershow", false));
    }

    @Test
    public void dragMovesBallAndDropInZoneClosesIt() {
        TestDialogFra fra = show();
        Dialog dialog = fra.getDialog();
        FloatButton ball = ball(fra);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // FloatButton subtracts half the measured width and half the measured height; using half
        // on both axes assumes a square ball.
        int half = ball.getMeasuredWidth() / 2;

        // FloatButton only consumes DOWN, so the window stays put until the MOVE.
        touch(ball, MotionEvent.ACTION_DOWN, dm.widthPixels - half, 30);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 80);
        View bar = fra.getHuo_sdk_hide_area().getRootView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(60 - half, lp.x);
        assertEquals(80 - half, lp.y);
        // Releasing at x 60, left of the screen's middle, snaps x to -half; the close bar is
        // hidden and detached, and two window roots remain.
        touch(ball, MotionEvent.ACTION_UP, 60, 80);
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(bar.getWindowToken());
        assertEquals(2, WindowManagerGlobal.getInstance().getViewRootNames().length);
        assertEquals(-half, lp.x);
        assertTrue(dialog.isShowing());

        // The window's top then sits 160 px above the screen bottom, for example at 310 on a
        // screen 470 px tall, which the test expects to be inside the close zone.
        int zoneY = dm.heightPixels - 160 + half;
        touch(ball, MotionEvent.ACTION_DOWN, 60, 80);
        touch(ball, MotionEvent.ACTION_MOVE, dm.widthPixels / 2, zoneY);
        // Fetched again because the bar was detached on the previous release.
        bar = fra.getHuo_sdk_hide_area().getRootView();
        TextView text = bar.findViewById(id("huo_sdk_hide_text"));
        ImageView icon = bar.findViewById(id("huo_sdk_iv_hide"));
        assertEquals("立即关闭悬浮球", text.getText().toString());
        assertEquals(Color.parseColor("#FF7F00"), text.getCurrentTextColor());
        assertEquals(activity.getResources().getIdentifier("game_sdk_float_hide_acitve", "drawable",
                activity.getPackageName()), shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Releasing 25 px lower, still in the zone, is expected to close the dialog, show a toast
        // and drop the singleton, so getInstance returns a new fragment.
        touch(ball, MotionEvent.ACTION_UP, dm.widthPixels / 2, zoneY + 25);
        assertFalse(dialog.isShowing());
        assertEquals("悬浮球已关闭，待下次启动游戏时将会重新弹出", ShadowToast.getTextOfLatestToast());
        assertNotSame(fra, TestDialogFra.getInstance());
    }

    @Test
    public void closesBallAndCloseBarFromCode() {
        TestDialogFra fra = show();
        Dialog dialog = fra.getDialog();
        View bar = fra.getHuo_sdk_hide_area().getRootView();
        bar.setVisibility(View.VISIBLE);
        fra.hideare();
        assertEquals(View.GONE, bar.getVisibility());
        // The token is checked only after an idle, since the removal may be posted to the main
        // looper.
        fra.hideBottomLayout();
        idle();
        assertNull(bar.getWindowToken());

        TestDialogFra.noShow();
        idle();
        assertFalse(dialog.isShowing());
        assertNotSame(fra, TestDialogFra.getInstance());
    }

    @Test
    public void setDialogAndroidPDrawsIntoCutoutFullScreen() {
        // A plain shown Dialog is used, so the settings are checked apart from the ball fragment.
        Dialog dialog = new Dialog(activity);
        dialog.show();
        TestDialogFra.setDialogAndroidP(dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // The mask checks only the three immersive flags and ignores any other system UI bits.
        assertEquals(immersive, dialog.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }
}
