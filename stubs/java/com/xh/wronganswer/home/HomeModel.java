// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the
// module's data and its hand-in hook. Tasks come from the QA-room service (SA104021) through the
// core library's request proxy:
//   GET /api/v1/answerRoom/stu/{userId}/task/list?submitted=0|1 -> data: [SubmitInfo, ...]
package com.xh.wronganswer.home;

import android.content.Context;

import com.xh.wronganswer.base.UserBasicsBean;
import com.xh.wronganswer.home.model.SubmitInfo;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HomeModel {
    public static final String QA_ROOM_SERVICE = "SA104021";

    private static SubmitListener submitListener;

    private HomeModel() {
    }

    public static void setSubmitListener(SubmitListener listener) {
        submitListener = listener;
    }

    /**
     * Hands the task over to the app; nothing happens until the app has set its listener.
     */
    public static void submit(Context context, SubmitInfo info) {
        if (submitListener != null) {
            submitListener.onSubmit(context, info);
        }
    }

    /**
     * One line for a task in the module's lists.
     */
    public static String describe(SubmitInfo info) {
        return "问答室任务 " + info.getTaskId() + "：上交 " + info.getQuestionNum() + " 道错题";
    }

    public interface TasksCallback {
        void onTasks(List<SubmitInfo> tasks);

        void onError(String msg);
    }

    /**
     * The student's tasks: those still waiting for questions, or (submitted) those handed in.
     */
    public static void loadTasks(boolean submitted, final TasksCallback callback) {
        if (UserBasicsBean.isEmpty()) {
            callback.onError("未登录");
            return;
        }
        XHRequestOkHttpProxy proxy = XHRequestProxy.createOkHttp();
        proxy.setServerType(QA_ROOM_SERVICE);
        proxy.setMethod("GET");
        proxy.setUrl("/api/v1/answerRoom/stu/" + UserBasicsBean.getUserId() + "/task/list");
        Map<String, String> params = new HashMap<>();
        params.put("submitted", submitted ? "1" : "0");
        proxy.setQueryParams(params);
        proxy.setCallback(new XHRequestCallBack.HttpCallBack<List<SubmitInfo>>() {
            @Override
            public void success(List<SubmitInfo> tasks) {
                callback.onTasks(tasks == null ? Collections.<SubmitInfo>emptyList() : tasks);
            }

            @Override
            public void failed(int code, String msg) {
                callback.onError(msg);
            }
        });
        proxy.request();
    }
}
