package app.session;

import com.seltalia.smartscan.MintsApplication;
import com.seltalia.smartscan.mvp.model.BaseResponse;

import app.net.ResponseUnwrapper;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Runs requests off the main thread and passes each BaseResponse through ResponseUnwrapper to the
 * subscriber.
 */
public class NetworkHelper {

    private static NetworkHelper instance;

    private MintsApplication application;

    private Observable.Transformer cachedTransformer = null;

    /**
     * Requests are subscribed and unsubscribed on the application's IO scheduler, and
     * results are delivered on the main thread.
     */
    final Observable.Transformer transformer = new Observable.Transformer() {
        @Override
        public Object call(Object o) {
            // The scheduler is read on every call, not fixed when the helper is created.
            final Scheduler scheduler = application.getIoScheduler();
            return ((Observable) o)
                    .subscribeOn(scheduler)
                    .unsubscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

    private NetworkHelper(MintsApplication ins) {
        this.application = ins;
    }

    /**
     * Only the first caller's application is kept; later arguments are ignored.
     */
    public static synchronized NetworkHelper getInstance(MintsApplication ins) {
        if (instance != null) {
            return instance;
        }
        instance = new NetworkHelper(ins);
        return instance;
    }

    /**
     * One cached instance is returned for every T; this works because generic types are erased at
     * runtime.
     */
    public <T> Observable.Transformer<BaseResponse<T>, BaseResponse<T>> getTransformer() {
        if (cachedTransformer != null) {
            return cachedTransformer;
        }
        return cachedTransformer = new Observable.Transformer() {
            @Override
            public Object call(Object o) {
                return ((Observable) o).map(new ResponseUnwrapper<>());
            }
        };
    }

    public Subscription call(Observable observable, Subscriber subscriber) {
        // Scheduler setup is applied first, then the response goes through the unwrapper.
        return observable.compose(transformer).compose(getTransformer()).subscribe(subscriber);

    }
}
