package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seltalia.smartscan.MintsApplication;
import com.seltalia.smartscan.utils.ToastUtils;

import mvp.BaseView;

/**
 * Base of the app's fragments: inflates the layout, then sets up listeners and data once the view
 * exists. The loading dialog is the host activity's.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    protected abstract int getLayoutId();

    /**
     * Called once the view exists, before {@link #initViews()}.
     */
    protected void initListeners() {
    }

    /**
     * Called once the view exists.
     */
    protected void initViews() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        initViews();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(requireContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            ToastUtils.showShortToast(MintsApplication.getContext(), msg);
        }
    }

    @Override
    public void showLoading(String msg) {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showLoading(msg);
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).hideLoading();
        }
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public MintsApplication getMintsApplication() {
        return (MintsApplication) requireActivity().getApplication();
    }
}
