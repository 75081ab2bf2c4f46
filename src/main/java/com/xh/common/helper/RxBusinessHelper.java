package com.xh.common.helper;

import com.xh.xhcore.common.http.strategy.LogUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a piece of work on the io scheduler or on the main thread. An exception thrown by the work
 * is logged, not rethrown.
 */
public class RxBusinessHelper {

    private RxBusinessHelper() {
    }

    public static Disposable runIo(Runnable runnable) {
        return Completable.fromRunnable(runnable)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogUtils::e);
    }

    public static Disposable runMain(Runnable runnable) {
        return Completable.fromRunnable(runnable)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, LogUtils::e);
    }
}
