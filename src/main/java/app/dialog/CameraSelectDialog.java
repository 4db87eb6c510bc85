/*
 * Shows a bottom-anchored dialog with photo, video and cancel choices and reports the choice to
 * one registered listener. onCreateView strips the title and makes the window background
 * transparent before the layout is inflated. onViewCreated wires all three views to this
 * fragment's onClick, and onStart stretches the window to screen width at the bottom with a custom
 * animation. A click on photo reports index 0 and a click on video reports index 1; any of the
 * three then dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.luck.picture.lib.R;

import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.tools.ScreenUtils;

public class CameraSelectDialog extends DialogFragment implements View
        .OnClickListener {

    private TextView photoView, videoView, cancelView;
    /**
     * Optional; when it is unset, clicks still close the dialog but report nothing.
     */
    private OnItemClickListener listener;

    /**
     * Runs from onStart because the dialog's window exists by then; the width is the full screen
     * width while the height follows the content.
     */
    private void setDialogAttr() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 底部显示
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ScreenUtils.getScreenWidth(getContext()), WindowManager.LayoutParams
                        .WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.PictureThemeDialogFragmentAnim);
            }
        }
    }


    public static CameraSelectDialog newInstance() {
        return new CameraSelectDialog();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (listener != null) {
            if (id == R.id.picture_tv_photo) {
                listener.onItemClick(view, 0);
            }
            if (id == R.id.picture_tv_video) {
                listener.onItemClick(view, 1);
            }
        }
        // Reached for cancel as well, and even without a listener, so every click closes the
        // dialog; the state-loss variant avoids an exception if the host has already saved its
        // state.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color
                        .transparent);
            }
        }
        return inflater.inflate(R.layout.picture_dialog_camera_selected, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogAttr();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.photoView = view.findViewById(R.id.picture_tv_photo);
        this.videoView = view.findViewById(R.id.picture_tv_video);
        this.cancelView = view.findViewById(R.id.picture_tv_cancel);
        videoView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
