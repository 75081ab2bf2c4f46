/*
 * Sends a student's edits to collected questions, uploads annotation files and fetches
 * wrong-reason labels, each scoped to the current user. The user is checked through
 * UserManager.isNotEmpty directly, and with no user nothing is sent. File uploads reuse the batch
 * upload of CommonApiImpl rather than a request of their own.
 */
package com.xh.common.networkapi;

import com.xh.android.utils.ToastUtils;
import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.StuModifyRequestBean;
import com.xh.common.networkapi.request.UpdateModifyBean;
import com.xh.common.networkapi.response.WrongReasonResp;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 文件描述：题目详情修改API
 */
public class DetailUpdateApiImpl extends BaseBrushApiImpl implements DetailUpdateApi {

    @Override
    public void updateStuModify(List<UpdateModifyBean> request, AbstractOnApiListener<String> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/question/update", userId);
            // The empty check runs only after the user check passes: an empty or null list shows a
            // toast, logs, and returns without ever calling the listener.
            if (request == null || request.isEmpty()) {
                ToastUtils.showShort("上传参数异常，请联系明远老师");
                LogUtils.e("上传学生修改时，参数为空");
                return;
            }
            StuModifyRequestBean stuModifyRequestBean = new StuModifyRequestBean(request);
            postRequest("SA101018", url, stuModifyRequestBean, listener);
        }
    }

    @Override
    public void uploadAnnotationFiles(List<String> filePathList, AbstractOnApiListener<Map<String, String>> listener) {
        // This delegates to a fresh CommonApiImpl, so results arrive as local path to uploaded URL
        // with the same validation and error messages.
        CommonApi commonApi = new CommonApiImpl();
        commonApi.batchUploadFile(filePathList, listener);
    }

    @Override
    public void getWrongReasonList(int subjectId, String questionId, AbstractOnApiListener<List<WrongReasonResp>> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/question/users/%s/wrong/label", userId);
            // subjectId and questionId are passed to postRequest as a plain map rather than a
            // request bean.
            HashMap<String, String> maps = new HashMap<>();
            maps.put("subjectId", String.valueOf(subjectId));
            maps.put("questionId", questionId);
            postRequest("SA101018", url, maps, listener);
        }
    }
}
