/*
 * Screen that shows a single heart-rate reading and a back arrow that closes it. Views are looked
 * up through a small cache keyed by view id.
 */
package com.seltalia.smartscan.ui.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltalia.smartscan.R;
import com.seltalia.smartscan.ui.activitys.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public final class HeartResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds views already found by id. Entries are only added by findCachedView.
     */
    public Map<Integer, View> views = new LinkedHashMap<>();

    private final void bindClickListeners() {
        findCachedView(R.id.iv_left_icon).setOnClickListener(this);
    }


    @Override
    protected boolean shouldSetPrimaryBackground() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_result;
    }

    @Override
    protected void initViews() {
        ((TextView)findCachedView(R.id.tv_title)).setText("心率测量");
        findCachedView(R.id.iv_left_icon).setVisibility(View.VISIBLE);
        ((ImageView)findCachedView(R.id.iv_left_icon)).setImageResource(R.mipmap.ic_arrow_back);

        Random rand = new Random();
        // nextInt(10) yields 0 to 9, so the displayed value is always between 85 and 94.
        int result = rand.nextInt(10) + 85;
        ((TextView)findCachedView(R.id.tv_result_heart)).setText(String.valueOf(result));

        this.bindClickListeners();
    }

    /**
     * Returns the cached view or falls back to findViewById. A null result is not stored, so a
     * missing id is looked up again on every call.
     */
    public View findCachedView(int id) {
        View view = this.views.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                this.views.put(id, view);
            }
        }

        return view;
    }


    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, by bindClickListeners at the end
        // of initViews.
        if (v != null && v.getId() == R.id.iv_left_icon) {
            finish();
        }

    }

}
