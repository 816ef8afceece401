/*
 * Shows a draggable floating button as a non-modal dialog fragment, with one instance held in a
 * static field that show and onCreate set and onDismiss clears. onCreate reads the touch slop,
 * onActivityCreated takes the dialog window, onCreateView inflates the button and starts two
 * requests, and onStart sizes and places the window. The requests fetch the button's icon and a
 * voucher count; the count turns the button's marker on or off and is stored as a preference. A
 * touch listener drives a separate bottom bar added through the WindowManager, and releasing the
 * button over that bar dismisses the dialog.
 */
package com.telrotia.hssdk.view;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrotia.hssdk.blankj.ConvertUtils;
import com.telrotia.hssdk.blankj.LogUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.blankj.ScreenUtils;
import com.telrotia.hssdk.entity.RedPacketEntry;
import com.telrotia.hssdk.entity.WalletInfo;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.notproguard.HSLoginInfo;
import com.telrotia.hssdk.util.CommonUtils;
import com.telrotia.hssdk.util.DimensionUtil;
import com.telrotia.hssdk.util.ResourceUtil;
import com.telrotia.hssdk.util.logic_suspended_win;

import java.lang.reflect.Type;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 浮标
 */

public class TestDialogFra extends MyDiagFragment {
    /**
     * Set in onCreateView; null before that, so every method that touches it first checks for
     * null.
     */
    FloatButton dragFloatActionButton;
    /**
     * Obtained in initUI and used only to add and remove the bottom bar, which lives outside the
     * dialog window.
     */
    private WindowManager mWindowManager;
    public static boolean isShowTestDialogFra = false;
    /**
     * Clears the marker on the button and notifies the suspended window, but unlike setShowRed it
     * does not write the stored flag.
     */
    public void setNoShowRed(){
        if(dragFloatActionButton !=null) {
            dragFloatActionButton.setIsShow(false);
            SuspendedWin.getSuspendedWin().notifyRedNoShow();
        }

    }

    /**
     * Writes the stored flag even when the view does not exist yet, so the choice survives until a
     * later wallet response overwrites it.
     */
    public void setShowRed(){
        SPUtils.getInstance().put("redvocershow",true,true);
        if(dragFloatActionButton !=null) {
            dragFloatActionButton.setIsShow(true);
            SuspendedWin.getSuspendedWin().notifyRedShow();
        }

    }

    private static TestDialogFra testDialogFra;
    private Window window;

    /**
     * Returns the static instance, or creates one if there is none; after onDismiss clears the
     * field, the next call builds a new fragment.
     */
    public static TestDialogFra getInstance() {
        if (testDialogFra != null) {
            return testDialogFra;
        } else {
            testDialogFra = new TestDialogFra();
            return testDialogFra;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        }
        // 填充自定义布局
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity().getApplicationContext(), "dialog_float"), container, false);
        // The button needs the dialog window and its layout params to move itself; they are passed
        // again in onStart, because window is set in onActivityCreated and windowParams in
        // onStart, both after this method.
        dragFloatActionButton = view.findViewById(ResourceUtil.getId(getActivity().getApplicationContext(), "drag"));
        dragFloatActionButton.setWindow(window);
        dragFloatActionButton.setL(windowParams);
        dragFloatActionButton.setShouldInHalf(true);
        // Starts the icon and wallet requests each time the view is created, so a recreated view
        // is refreshed.
        notilRedIcon();
        initUI();
        return view;
    }
    private ViewGroup bottomLayout;
    private ImageView huo_sdk_iv_hide;
    private TextView huo_sdk_hide_text;
    private View huo_sdk_hide_area;
    public View getHuo_sdk_hide_area() {
        return huo_sdk_hide_area;
    }

    private int scaledTouchSlop;//公认的偏差值 获取当前的手机一个公认的偏差值 所以这个值是不用计算的
    public void setScaledTouchSlop(int scaledTouchSlop){
        this.scaledTouchSlop = scaledTouchSlop;
    }
    /**
     * The test is on the hide area, but the bar that gets hidden is bottomLayout, which holds that
     * area.
     */
    public void hideare(){
        if(huo_sdk_hide_area !=null){
            bottomLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Replaces the bottom bar on every resume, so the bar matches the current activity's
        // window.
        initFloatHideBottom();
    }
    private int ViewRawX = 0;//view的坐标
    private int ViewRawY = 0;//view的坐标
    private void initUI() {
        mWindowManager = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        initFloatHideBottom();
        //给view设置监听： 拖动效果
        dragFloatActionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is logged without masking, so pointer actions show up as combined
                // values here and fall to the default branch.
                Log.d("ADManager", event.getAction() + "");
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                int moveX = 0;
                int moveY = 0;
                switch (event.getAction()) {
                    // Rebuilding the bar on each press gives every drag a fresh, hidden bar; the
                    // press point is kept both as float and int for the two distance checks below.
                    case MotionEvent.ACTION_DOWN:
                        initFloatHideBottom();
                        beforeX = event.getRawX();
                        beforeY = event.getRawY();
                        lastX = rawX;
                        lastY = rawY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isTuodong = true;
                        // Estimates the button's top-left from the finger position minus half its
                        // measured size; for a finger at (540, 1700) and a 132 px button this
                        // gives (474, 1634).
                        ViewRawX = (int) event.getRawX() - dragFloatActionButton.getMeasuredWidth() / 2;
                        ViewRawY = (int) event.getRawY() - dragFloatActionButton.getMeasuredHeight() / 2;
                        // 通过移动距离判断是否是点击事件
                        moveX = rawX - lastX;
                        moveY = rawY - lastY;
                        // The step is measured from the press point, because lastX and lastY are
                        // set only on ACTION_DOWN.
                        int distance = (int) Math.sqrt(moveX * moveX + moveY * moveY);
                        if(distance < 3){
                            // A move under 3 px sets the slop to 300 px, and the value stays until
                            // setScaledTouchSlop or onCreate sets it again, so later drags must
                            // travel 300 px from the press before the bar appears.
                            scaledTouchSlop = 300;
                        } else {
                            // The bar becomes visible once the finger is a full slop away from the
                            // press point on either axis.
                            if (Math.abs(beforeX - event.getRawX()) >= scaledTouchSlop
                                    || Math.abs(beforeY - event.getRawY()) >= scaledTouchSlop) {
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                            // Swaps the icon and hint text to the active style while the estimated
                            // button position is inside the close zone, and back again when it
                            // leaves.
                            if (isScrollHideArea(ViewRawX, ViewRawY)) {
                                huo_sdk_iv_hide.setImageResource(ResourceUtil.getDrawableId(getActivity(), "game_sdk_float_hide_acitve"));
                                huo_sdk_hide_text.setText("立即关闭悬浮球");
                                huo_sdk_hide_text.setTextColor(Color.parseColor("#FF7F00"));
                            } else {
                                huo_sdk_iv_hide.setImageResource(ResourceUtil.getDrawableId(getActivity(), "game_sdk_float_hide_normal"));
                                huo_sdk_hide_text.setText("拖入该区域，关闭悬浮球");
                                huo_sdk_hide_text.setTextColor(Color.WHITE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ViewRawX = (int)event.getRawX()-dragFloatActionButton.getMeasuredWidth()/2;
                        // On release the y estimate is shifted 25 px higher than on move, so the
                        // zone test here is slightly stricter at the top edge.
                        ViewRawY = (int)event.getRawY()-dragFloatActionButton.getMeasuredHeight()/2-25;
                        bottomLayout.setVisibility(View.GONE);
                        hideBottomLayout();
                        if (isScrollHideArea(ViewRawX, ViewRawY)) {
                            huo_sdk_iv_hide.setImageResource(ResourceUtil.getDrawableId(getActivity(), "game_sdk_float_hide_normal"));
                            // Dismisses through the static field, which runs onDismiss and clears
                            // that field; after this the bar is removed only if it still has a
                            // window token.
                            testDialogFra.dismiss();
                            CommonUtils.showToast("悬浮球已关闭，待下次启动游戏时将会重新弹出");
                            if(bottomLayout.getWindowToken() != null){
                                mWindowManager.removeView(bottomLayout);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs and performs the actual drag.
                return false;
            }
        });
    }
    /**
     * Removes the bar only while it is attached, which is shown by a non-null parent, so calling
     * this twice or before any add is harmless.
     */
    public void hideBottomLayout() {
        if (mWindowManager != null) {
            if (bottomLayout != null && bottomLayout.getParent() != null) {
                    mWindowManager.removeView(bottomLayout);

            }
        }
    }
   /**
    * Called from initUI, onResume and every ACTION_DOWN. Each call removes the bar held before,
    * then inflates a new bar and adds it hidden.
    */
   public void initFloatHideBottom() {
        hideBottomLayout();
        bottomLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(), "float_bottom_hid"), null);
        if(bottomLayout.getWindowToken() != null){
            return;
        }
        huo_sdk_hide_area = bottomLayout.findViewById(ResourceUtil.getId(getActivity(), "huo_sdk_hide_area"));
        huo_sdk_iv_hide = bottomLayout.findViewById(ResourceUtil.getId(getActivity(), "huo_sdk_iv_hide"));
        huo_sdk_hide_text = bottomLayout.findViewById(ResourceUtil.getId(getActivity(), "huo_sdk_hide_text"));
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window type is a fixed integer constant declared below, not a named WindowManager
        // type.
        params.type = PARAM_TYPE;
        //设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //调整悬浮窗口至左上角
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //以屏幕左上角为原点，设置x、y初始值
        params.x = 0;
        // With top-left gravity, a y equal to the screen height anchors the bar at the bottom
        // edge; it is added hidden and shown only during a drag.
        params.y = DimensionUtil.getHeight(getActivity());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        bottomLayout.setVisibility(View.GONE);

        mWindowManager.addView(bottomLayout, params);
    }
    private int lastX;
    private int lastY;
    private float beforeX;
    private float beforeY;
    private boolean isTuodong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the dim on the host activity's window; the dialog window's own dim is cleared in
        // onStart.
        getActivity().getWindow().setDimAmount(0f);  //设置dialog背景不变暗
        setCancelable(false);
        // Claims the static slot as soon as the system creates the fragment, even when it was not
        // made through getInstance.
        testDialogFra = this;
        //获取当前系统偏差
        scaledTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        Log.d("scaledTouchSlop","获取当前的 Log.d(\"scaledTouchSlop\",\"\");"+scaledTouchSlop);
        if (dragFloatActionButton != null) {
            dragFloatActionButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Both requests run in parallel, and their callbacks may arrive after the view is gone, which
     * is why they check the button for null.
     */
    public void notilRedIcon(){
        Log.d("ADManager","登录成功刷新数据"+ SPUtils.getInstance().getString("rediconurl"));
         initData();
         initWalletData();
    }

    public void initWalletData(){
        HttpUtil.url("https://www.sdk-host.example/mobile/AppGame/wallet").post(new HttpCallBack() {
            @Override
            public void onSuccess(String res, String msg) {
                Gson gson = new Gson();
                WalletInfo walletInfo = gson.fromJson(res, WalletInfo.class);
                int vouchCount =walletInfo.getVoucherCount();
                // Any positive count turns the marker on; zero or a negative count turns it off.
                // Both cases overwrite the stored flag.
                if (vouchCount>0) {
                    SPUtils.getInstance().put("redvocershow", true, true);
                    if(dragFloatActionButton !=null) {
                        dragFloatActionButton.setIsShow(true);
                    }
                }else {
                    SPUtils.getInstance().put("redvocershow", false, true);
                    if(dragFloatActionButton !=null) {
                        dragFloatActionButton.setIsShow(false);
                    }
                }
            }

            @Override
            public void getSdkLoginInfo(HSLoginInfo loginInfo) {

            }
        });
    }

    public void initData() {
        Log.d("ADManager","initData");
        logic_suspended_win.requestRedPacketListInfo(new HttpCallBack() {
            @Override
            public void onSuccess(String res, String msg) {
                Gson gson = new Gson();
                Type type = new TypeToken<RedPacketEntry>() {
                }.getType();
                // The icon URL is stored before it is applied, so a later view creation can log
                // the cached value even if the button did not exist when the response arrived.
                RedPacketEntry redPacketEntry = gson.fromJson(res, type);
                Log.d("ADManager","获取红包信息成功"+ redPacketEntry.getIconUrl());
                SPUtils.getInstance().put("rediconurl",redPacketEntry.getIconUrl());
                TestDialogFra.this.changeData(redPacketEntry.getIconUrl());
            }
            /**
             * 错误 回调出错日志
             */
            @Override
            public void onFailed(String code, String msg, String errorMsg) {
                super.onFailed(code, msg, errorMsg);
                // Only 401 and 404 responses are read for a fallback icon, taken from an iconUrl
                // field in the error body; other failures do nothing beyond the parent callback.
                if ("404".equals(code) || "401".equals(code)) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorMsg);
                        String iconUrl  = jsonObject.getString("iconUrl");
                        SPUtils.getInstance().put("rediconurl",iconUrl);
                        TestDialogFra.this.changeData(iconUrl);
                    } catch (JSONException e) {
                        // A body that is not JSON or has no iconUrl field leaves the button's icon
                        // and the stored URL unchanged.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    public void changeData(String iconurl){
        // Before onCreateView, or once the dialog is dismissed and detached, the icon is only logged.
        if(dragFloatActionButton!=null && getActivity()!=null){
            Glide.with(getActivity()).load(iconurl).into(dragFloatActionButton);
        }else {
            Log.d("ADManager","dragFloatActionButton为空"+iconurl);
        }

    }
    /**
     * Assigned in onStart and shared with the button, which edits it to move the dialog window.
     */
    private WindowManager.LayoutParams windowParams; //窗口的布局样式
    /**
     * Saved positions for the window; a value of 0 on either axis means use the default for that
     * axis.
     */
    public static int testX;
    public static int testY;
    public  static   final int PARAM_TYPE = 14;
    /**
     * Does nothing when no instance is held, for example after a dismiss.
     */
    public static void noShow(){
        if(testDialogFra!=null){
            testDialogFra.dismiss();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        windowParams = window.getAttributes();
        //设置背景不变暗
        windowParams.dimAmount = 0f;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The default x is the screen width minus 44 dp, so on a 1080 px screen at density 3 it is
        // 1080 - 132 = 948; the default y is -50.
        windowParams.x = testX ==0?ScreenUtils.getScreenWidth()-ConvertUtils.dp2px(44f):testX;
        windowParams.y = testY ==0?-50:testY;
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal: touches outside the small window reach the game
        // beneath, and key input is never taken by the dialog.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        window.setAttributes(windowParams);
        if(dragFloatActionButton!=null){
            dragFloatActionButton.setShouldInHalf(true);
            dragFloatActionButton.setL(windowParams);
            dragFloatActionButton.setWindow(window);
        }
    }

    /**
     * 判断当前手指所在的位置是否是固定区域
     */
    private boolean isScrollHideArea(int ViewRawX, int ViewRawY) {
        // With a 1080 by 1920 screen and 90 dp = 270 px, the zone is x 250 to 830 and y 1550 to
        // 1770, a box centred horizontally near the bottom.
        int width = DimensionUtil.getWidth(getActivity());
        int height = DimensionUtil.getHeight(getActivity());

        int xstart = width/2-DimensionUtil.dip2px(getActivity(),90)-20;
        int xend = width/2+DimensionUtil.dip2px(getActivity(),90)+20;
        int yStart = height-DimensionUtil.dip2px(getActivity(),90)-100;
        int yEnd = height-50-100;
        Log.e("hongliang","90dp="+DimensionUtil.dip2px(getActivity(),90));
        Log.e("hongliang","width="+width+" height="+height);
        Log.e("hongliang","xstart="+xstart+" xend="+xend);
        Log.e("hongliang","yStart="+yStart+" yEnd="+yEnd);
        Log.e("hongliang","scrollX="+ViewRawX+" scrollY="+ViewRawY);

        // The position tested is the estimated top-left of the button, not the finger, so the
        // bounds are inclusive on all four sides.
        if (ViewRawX >= xstart && ViewRawX <= xend && ViewRawY >= yStart && ViewRawY <= yEnd) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Keeps the instance already held; the fragment being shown becomes the static instance
        // only if none was stored.
        LogUtils.e("testDialogFra--3" + (testDialogFra == null));
        if (testDialogFra == null) {
            testDialogFra = this;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowTestDialogFra = false;
        // Clearing the static reference lets getInstance create a new fragment next time, and
        // stops noShow from dismissing one that is already closed.
        testDialogFra = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowTestDialogFra = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window feature must be requested before super runs, because the dialog's content
        // view is set there, and requesting a feature after that throws.
        window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The dialog and its window must be non-null; only the cutout branch checks them, and the
     * final call throws NullPointerException on a null window.
     */
    public static void setDialogAndroidP(Dialog dialog) {
        // From Android P on, the window may lay out into short-edge display cutouts without
        // limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(attributes);
            }
        }
        // The immersive full-screen flags are applied on every API level, not only inside the
        // version branch.
        Objects.requireNonNull(dialog.getWindow()).getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
