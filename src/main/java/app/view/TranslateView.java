package app.view;

import com.seltalia.smartscan.mvp.model.TranslateResult;

import mvp.BaseView;

public interface TranslateView extends BaseView {

    void onTranslateResult(TranslateResult data);

    void onTranslateFailed();
}
