package com.seltalia.library.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.seltalia.library.net.netstatus.NetUtils;
import com.seltalia.library.widgets.SwipeBackLayout;
import com.seltalia.smartscan.R;

import app.session.ActivityStack;

/**
 * Base of every screen: runs the hooks in a fixed order (extras, window set-up, layout, views),
 * keeps the activity stack, plays the transition animations and reports network changes.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Enter/exit animation pairs, after the anim resources of the same names.
     */
    public enum TransitionMode {
        LEFT(R.anim.left_in, R.anim.left_out), RIGHT(R.anim.right_in, R.anim.right_out),
        TOP(R.anim.top_in, R.anim.top_out), BOTTOM(R.anim.push_bottom_in, R.anim.push_bottom_out),
        SCALE(R.anim.scale_in, R.anim.scale_out), FADE(R.anim.fade_in, R.anim.fade_out);

        final int enterAnim;
        final int exitAnim;

        TransitionMode(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
        }
    }

    protected Context mContext = null;

    private BroadcastReceiver networkReceiver = null;

    private boolean networkKnown = false;

    private boolean networkConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useTransitionAnimation()) {
            TransitionMode mode = getTransitionMode();
            if (mode != null) {
                overridePendingTransition(mode.enterAnim, mode.exitAnim);
            }
        }
        mContext = this;
        ActivityStack.getInstance().push(this);

        readArguments(getIntent().getExtras());

        if (!isTitleBarEnabled()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isStatusBarTranslucent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        if (enableSwipeBack()) {
            SwipeBackLayout.attachTo(this);
        }

        registerNetworkReceiver();

        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStack.getInstance().pop(this);
        if (useTransitionAnimation()) {
            TransitionMode mode = getTransitionMode();
            if (mode != null) {
                overridePendingTransition(closingMode(mode).enterAnim, closingMode(mode).exitAnim);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterNetworkReceiver();
        ActivityStack.getInstance().pop(this);
        super.onDestroy();
    }

    /**
     * The layout set as content view; 0 sets none.
     */
    protected abstract int getLayoutId();

    /**
     * Called once the content view is set.
     */
    protected void initViews() {
    }

    /**
     * Receives the Intent's extras (may be null) before the content view is set.
     */
    protected void readArguments(Bundle extras) {
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean enableSwipeBack() {
        return false;
    }

    protected boolean isTitleBarEnabled() {
        return false;
    }

    protected boolean useTransitionAnimation() {
        return false;
    }

    protected boolean isStatusBarTranslucent() {
        return false;
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    protected void onNetworkDisconnected() {
    }

    /**
     * The animation pair for entering and leaving this screen; null plays the default.
     */
    protected TransitionMode getTransitionMode() {
        return null;
    }

    /**
     * The view a loading/empty/error overlay would cover; null for none.
     */
    protected View getLoadingView() {
        return null;
    }

    /**
     * Paints the status bar with the drawable's colour.
     */
    protected void applyTintDrawable(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(((ColorDrawable) drawable).getColor());
        }
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityAndFinish(Class<?> cls) {
        openActivity(cls);
        finish();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = NetUtils.isNetworkAvailable(context);
                // The sticky broadcast delivered on registration only records the start state.
                if (networkKnown && connected == networkConnected) {
                    return;
                }
                boolean first = !networkKnown;
                networkKnown = true;
                networkConnected = connected;
                if (first && connected) {
                    return;
                }
                if (connected) {
                    onNetworkConnected(NetUtils.getNetType(context));
                } else {
                    onNetworkDisconnected();
                }
            }
        };
        // System broadcasts reach a not-exported receiver too.
        ContextCompat.registerReceiver(this, networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            networkReceiver = null;
        }
    }

    /**
     * Leaving mirrors the sideways pairs: a screen that came in from one side goes back the other way.
     */
    private static TransitionMode closingMode(TransitionMode mode) {
        if (mode == TransitionMode.LEFT) {
            return TransitionMode.RIGHT;
        }
        if (mode == TransitionMode.RIGHT) {
            return TransitionMode.LEFT;
        }
        return mode;
    }
}
