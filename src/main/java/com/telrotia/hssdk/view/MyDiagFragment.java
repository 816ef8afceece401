/*
 * The window changes wait for onStart, when the dialog exists, and are skipped if there is no
 * dialog or window.
 */
package com.telrotia.hssdk.view;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

/**
 * SDK 弹窗基类：窗口以屏幕左上角为原点，背景透明
 */
public class MyDiagFragment extends DialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // With LEFT|TOP gravity, the layout-param x and y count from the top-left corner,
            // which matches FloatButton's drag math based on raw coordinates.
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
