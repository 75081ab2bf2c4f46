// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: polling
// for the student's unread messages. startPolling asks the QA-room service (SA104021), through the
// core library's request proxy, at once and then every POLL_INTERVAL_MS:
//   GET /api/v1/answerRoom/stu/{userId}/msg/unread/count -> data: int
// and posts a changed count through ContextMessage (CommonConstant.ACTION_MSG_NEW, Integer). It
// stops with the screen that started it: at the next pause of any activity. Each start polls
// afresh (its own state, its first answer always posted); a start ends the polling before it.
package com.xh.wronganswer.msg;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xh.common.util.ContextMessage;
import com.xh.wronganswer.base.CommonConstant;
import com.xh.wronganswer.base.UserBasicsBean;
import com.xh.wronganswer.home.HomeModel;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;

public final class MsgPolling {
    static final long POLL_INTERVAL_MS = 30_000L;

    /** The polling from the last start until its stop; null while stopped. */
    private static Poller current;

    private MsgPolling() {
    }

    public static void startPolling() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(MsgPolling::startPolling);
            return;
        }
        stopPolling();
        current = new Poller(XhBaseApplication.getXhBaseApplication());
        current.start();
    }

    public static void stopPolling() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    private static final class Poller implements Runnable, Application.ActivityLifecycleCallbacks {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Application application;
        private boolean polling;
        /** The count last posted; null before the first answer. */
        private Integer lastCount;

        Poller(Application application) {
            this.application = application;
        }

        void start() {
            polling = true;
            if (application != null) {
                application.registerActivityLifecycleCallbacks(this);
            }
            main.post(this);
        }

        void stop() {
            polling = false;
            main.removeCallbacks(this);
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void run() {
            if (!polling) {
                return;
            }
            requestCount();
            main.postDelayed(this, POLL_INTERVAL_MS);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The polling screen is leaving the foreground; it starts polling again on resume.
            if (current == this) {
                stopPolling();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        private void requestCount() {
            if (UserBasicsBean.isEmpty()) {
                return;
            }
            XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
            proxy.setServerType(HomeModel.QA_ROOM_SERVICE);
            proxy.setMethod("GET");
            proxy.setUrl("/api/v1/answerRoom/stu/" + UserBasicsBean.getUserId() + "/msg/unread/count");
            proxy.setCallback(new XHRequestCallBack.HttpCallBack<Integer>() {
                @Override
                public void success(Integer count) {
                    int value = count == null ? 0 : count;
                    // An answer that comes in after polling stopped is still posted: it is news.
                    if (lastCount == null || lastCount != value) {
                        lastCount = value;
                        ContextMessage.sendMsg(CommonConstant.ACTION_MSG_NEW, value);
                    }
                }

                @Override
                public void failed(int code, String msg) {
                    // Left for the next round.
                }
            });
            proxy.request();
        }
    }
}
