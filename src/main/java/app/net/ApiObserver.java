package app.net;

import com.seltalia.library.net.neterror.Throwable;

import rx.Subscriber;

/**
 * The subscriber for API calls: results arrive in onNext, any failure in
 * onError(neterror.Throwable), and the end of the call in onComplete.
 */
public abstract class ApiObserver<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
        onComplete();
    }

    @Override
    public void onError(java.lang.Throwable e) {
        onError(e instanceof Throwable ? (Throwable) e : new Throwable(e));
    }

    public void onComplete() {
    }

    public abstract void onError(Throwable e);
}
