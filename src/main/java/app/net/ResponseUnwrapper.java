package app.net;

import com.seltalia.smartscan.mvp.model.BaseResponse;

import rx.functions.Func1;

/**
 * Hands each reply on as its BaseResponse: the subscribers read status, message and data
 * themselves.
 */
public class ResponseUnwrapper<T> implements Func1<BaseResponse<T>, BaseResponse<T>> {

    @Override
    public BaseResponse<T> call(BaseResponse<T> response) {
        return response;
    }
}
