package app.view;

import com.seltalia.smartscan.mvp.model.CountBean;
import com.seltalia.smartscan.mvp.model.ExcelImgBean;
import com.seltalia.smartscan.mvp.model.ResultCardBean;

import mvp.BaseView;

public interface ImageRecognitionView extends BaseView {

    void showCountResult(CountBean data);

    /** {@code imgUrl} is the uploaded image the task was made from. */
    void showExcelImage(ExcelImgBean data, String imgUrl);

    void showResultCard(ResultCardBean bean);

    void onRecognitionError();
}
