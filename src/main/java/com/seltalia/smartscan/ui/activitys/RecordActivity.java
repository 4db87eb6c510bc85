/*
 * Screen listing ten scan categories in a RecyclerView that opens RecordDetailActivity for the
 * tapped one. initViews fills the list and sets up the header's back icon. Taps arrive in
 * onItemClick as an adapter position, which is mapped to a title and a ScanConstant and passed on
 * in a Bundle. View lookups go through findViewCached, and clicks on the back icon go through
 * onClick.
 */
package com.seltalia.smartscan.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.seltalia.smartscan.R;
import com.seltalia.smartscan.common.ScanConstant;
import com.seltalia.smartscan.mvp.model.HistoryBean;
import com.seltalia.smartscan.ui.activitys.base.BaseActivity;

import com.seltalia.smartscan.utils.ClickUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.adapter.HistoryAdapter;

public final class RecordActivity extends BaseActivity implements HistoryAdapter.OnItemClickListener, View.OnClickListener  {
    /**
     * Keyed by view id. Only non-null findViewById results are stored, so an id missing from the
     * layout is searched again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The order of these items must match the position switch in onItemClick, because taps are
     * mapped by index only. Adding or reordering an entry here without changing that switch sends
     * the wrong title and type.
     */
    private final void loadHistoryItems() {
        ArrayList<HistoryBean> arrayList = new ArrayList<>();
        arrayList.add(new HistoryBean(R.mipmap.ic_wn, "万能"));
        arrayList.add(new HistoryBean(R.mipmap.ic_xsb, "行驶证"));
        arrayList.add(new HistoryBean(R.mipmap.ic_jsz, "驾驶证"));
        arrayList.add(new HistoryBean(R.mipmap.ic_bankcard, "银行卡"));
        arrayList.add(new HistoryBean(R.mipmap.ic_idcard, "身份证"));
        arrayList.add(new HistoryBean(R.mipmap.ic_pzqz, "拍照取字"));
        arrayList.add(new HistoryBean(R.mipmap.ic_sxz, "手写字"));
        arrayList.add(new HistoryBean(R.mipmap.ic_aczw, "花草植物"));
        arrayList.add(new HistoryBean(R.mipmap.ic_nsdw, "鸟兽动物"));
        arrayList.add(new HistoryBean(R.mipmap.ic_fp, "发票"));
        HistoryAdapter historyAdapter = new HistoryAdapter(arrayList);
        ((RecyclerView) findViewCached(R.id.recy_record)).setAdapter(historyAdapter);
        ((RecyclerView) findViewCached(R.id.recy_record)).addItemDecoration(new DividerItemDecoration(this,1));
        historyAdapter.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initViews() {
        loadHistoryItems();
        ((TextView) findViewCached(R.id.tv_title)).setText(getString(R.string.history_record));
        ((ImageView) findViewCached(R.id.iv_left_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewCached(R.id.iv_left_icon)).setImageResource(R.mipmap.ic_arrow_back);
        ((ImageView) findViewCached(R.id.iv_left_icon)).setOnClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        String title;
        Bundle bundle = new Bundle();
        ScanConstant type;
        // Positions 0 to 9 follow the list built in loadHistoryItems. For example, tapping
        // position 4 puts record_title "身份证" and record_type "idcard_front" into the bundle.
        switch (position) {
            case 0:
                title = "万能";
                bundle.putString("record_title", title);
                type = ScanConstant.advanced_general;
                break;
            case 1:
                title = "行驶证";
                bundle.putString("record_title", title);
                type = ScanConstant.vehicle_license_front;
                break;
            case 2:
                title = "驾驶证";
                bundle.putString("record_title", title);
                type = ScanConstant.driving_license;
                break;
            case 3:
                title = "银行卡";
                bundle.putString("record_title", title);
                type = ScanConstant.bankcard;
                break;
            case 4:
                title = "身份证";
                bundle.putString("record_title", title);
                type = ScanConstant.idcard_front;
                break;
            case 5:
                title = "拍照取字";
                bundle.putString("record_title", title);
                type = ScanConstant.accurate_basic;
                break;
            case 6:
                title = "手写字";
                bundle.putString("record_title", title);
                type = ScanConstant.handwriting;
                break;
            case 7:
                title = "花草植物";
                bundle.putString("record_title", title);
                type = ScanConstant.plant;
                break;
            case 8:
                title = "鸟兽动物";
                bundle.putString("record_title", title);
                type = ScanConstant.animal;
                break;
            case 9:
                title = "发票";
                bundle.putString("record_title", title);
                type = ScanConstant.vat_invoice;
                break;
            // Any other position reuses the first category's type but carries its own title, so
            // the receiver can tell the cases apart only by record_title.
            default:
                title = "其他";
                bundle.putString("record_title", title);
                type = ScanConstant.advanced_general;
                break;

        }
        // Every branch, including default, assigns type, so it is never null here. name() sends
        // the constant's identifier as a string, not the enum itself.
        bundle.putString("record_type", type.name());
        openActivity(RecordDetailActivity.class, bundle);

    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Returns null when the id is not in the layout. The first hit is cached, so later calls
     * return that same view without searching the hierarchy again.
     */
    public View findViewCached(int id) {
        View found;
        View view = viewCache.get(id);
        if (view == null) {
            found = findViewById(id);
            if (found != null) {
                viewCache.put(id, found);
            }
        } else {
            found = view;
        }
        return found;
    }

    @Override
    public void onClick(View view) {
        // ignore repeated clicks
        if (ClickUtils.isFastClick(view)) return;
        // A null view gives a null id, which the next check rejects before the comparison can
        // unbox it.
        Integer id = view == null ? null : Integer.valueOf(view.getId());
        if (id != null && id == R.id.iv_left_icon) {
            onBackPressed();
        }
    }
}
