/*
 * Common base for the app's screens. In onCreate it styles the status and navigation bars
 * according to the concrete class name. It also manages one loading dialog through showLoading and
 * hideLoading, shows toasts and a permission dialog, and hides the soft keyboard on taps outside a
 * focused text field. The exit receiver is registered in onCreate and unregistered in onDestroy,
 * so each subclass finishes on a local exit broadcast for exactly its lifetime.
 */
package com.seltalia.smartscan.ui.activitys.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.seltalia.library.base.BaseAppCompatActivity;
import com.seltalia.library.net.netstatus.NetUtils;
import com.seltalia.smartscan.MintsApplication;
import com.seltalia.smartscan.R;
import com.seltalia.smartscan.ui.widgets.LoadingDialog;
import com.seltalia.smartscan.utils.StatusBarUtil;
import com.seltalia.smartscan.utils.ToastUtils;

import mvp.BaseView;

public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView {

    /**
     * Created lazily by showLoading and set back to null by hideLoading, so at most one dialog
     * exists per activity.
     */
    protected LoadingDialog loadingDialog;


    /**
     * Any live activity deriving from this class finishes on an intent with action package.exit
     * sent through the application's local broadcast manager.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("package.exit")) {
                finish();
            }
        }
    };

    @Override
    protected boolean useTransitionAnimation() {
        return true;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType netType) {

    }

    @Override
    protected void onNetworkDisconnected() {
        showToast(getString(R.string.netfail));
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void readArguments(Bundle extras) {

    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getTransitionMode() {
        return null;
    }

    @Override
    protected View getLoadingView() {
        return null;
    }

    /**
     * Subclasses return true to have onCreate tint the window background with the primary
     * drawable.
     */
    protected boolean shouldSetPrimaryBackground() {
        return false;
    }

    /**
     * Has effect only while the dialog is showing, which is why showLoading calls it after show().
     * Returning true for the back key consumes the key, so the dialog stays up.
     */
    public final void preventBackDismiss() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

    }


    public void setCancelableOnTouchOutside(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(cancelable);
        }


    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages are dropped, and the application context is passed to the toast
        // helper.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(MintsApplication.getContext(), msg);
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public MintsApplication getMintsApplication() {
        return (MintsApplication) getApplication();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Tells the user that the named permissions were refused and offers the app's system settings
     * page to grant them.
     */
    public void showMissingPermissionDialog(String permissions) {
        // Skipped once the activity is finishing. The settings button opens this app's details
        // page through a package: URI.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前应用缺少" + permissions + "权限，请点击\"设置\"-\"权限\"打开所需权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                })
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window style is chosen by simple class name, so renaming one of these activities
            // moves it to another branch. Splash and guide screens go full screen. The three
            // camera screens get a transparent status bar with a black navigation bar. All others
            // get a transparent light status bar with a transparent navigation bar. Navigation bar
            // colours are set only from Android 10.
            if (!TextUtils.equals(getClass().getSimpleName(), "SplashActivity")
                    && !TextUtils.equals(getClass().getSimpleName(), "GuideActivity")) {
                if (!TextUtils.equals(getClass().getSimpleName(), "CutOutActivity")
                        && !TextUtils.equals(getClass().getSimpleName(), "CameraCountActivity")
                        && !TextUtils.equals(getClass().getSimpleName(), "CameraActivity")) {
                    StatusBarUtil.makeTransparent(this);
                    StatusBarUtil.setLightMode(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    }
                } else {
                    StatusBarUtil.makeTransparent(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        getWindow().setNavigationBarColor(Color.BLACK);
                    }
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            // A failure while styling is logged and creation continues.
            e.printStackTrace();
        }

        if (shouldSetPrimaryBackground()) {
            applyTintDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sr_primary));
        }
        // Paired with unregisterExitReceiver in onDestroy.
        registerExitReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterExitReceiver();
        super.onDestroy();
    }


    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. Touches exactly on an edge count as outside because the comparisons
     * are strict.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int location[] = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 点击的是输入框区域，保留点击EditText的事件
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_UP. The event is always passed on to super afterwards.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                // view is non-null here because isTouchOutsideEditText returns false for null.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void hideLoading() {
        try {
            if (this.getWindow() != null) {
                if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                    this.loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clears the reference even when dismiss throws, so the next showLoading builds a
            // fresh dialog.
            this.loadingDialog = null;
        }

    }

    @Override
    public void showLoading(String msg) {
        if (this.getWindow() != null && !this.isFinishing()) {
            // The text is set only when a dialog is created. A dialog that already exists is shown
            // again with its old text and msg is not applied.
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this);
                this.loadingDialog.setLoadText(msg);
            }

            this.loadingDialog.show();
            // Touch-outside cancel and back-key dismissal are turned off on every show. This runs
            // after show() so that preventBackDismiss sees the dialog as showing.
            setCancelableOnTouchOutside(false);
            this.preventBackDismiss();
        }

    }

    private void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("package.exit");
        // An intent with no categories still matches this filter.
        intentFilter.addCategory("android.intent.category.DEFAULT");
        MintsApplication.getLocalBroadcastManager().registerReceiver(exitReceiver, intentFilter);
    }

    private void unregisterExitReceiver() {
        try {
            // Any exception is swallowed so onDestroy still reaches super.onDestroy().
            MintsApplication.getLocalBroadcastManager().unregisterReceiver(exitReceiver);
        } catch (Exception e) {
        }
    }

}
