/*
 * Sends three collection-update calls for the current user, each a POST built from the user id.
 * Each returns early when UserManager has no user. Otherwise it calls the inherited postRequest,
 * which goes through brushRequest with the request bean as body data and results on the main
 * thread.
 */
package com.xh.common.networkapi;

import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.CategoryUpdateRequest;
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean;
import com.xh.common.networkapi.request.UpdateCollectTypeReqBean;

import java.util.Locale;

/**
 * 收藏相关接口实现
 */
public class CollectTypeApiImpl extends BaseBrushApiImpl implements CollectTypeApi {

    /**
     * 更新收藏类型
     *
     * @param collectTypeReqBean
     * @param rspCallBack
     */
    @Override
    public void updateCollectType(UpdateCollectTypeReqBean collectTypeReqBean, AbstractOnApiListener<String> rspCallBack) {
        // With no user it returns without a request and without calling rspCallBack, so the caller
        // gets no completion signal.
        if (UserManager.getInstance().isEmpty()) return;
        String userId = UserManager.getInstance().getUserId();
        // The bean is typed as a request class, not a Map, so the Object overload of postRequest
        // runs; userId 42 gives /api/v1/collect/students/42/question/category/update.
        postRequest("SA101018",
                String.format(Locale.getDefault(), "/api/v1/collect/students/%s/question/category/update", userId),
                collectTypeReqBean,
                rspCallBack);
    }

    /**
     * 删除收藏题目
     *
     * @param reqBean
     * @param rspCallBack
     */
    @Override
    public void deleteCollectQuestions(DeleteCollectQuestionsReqBean reqBean, AbstractOnApiListener<String> rspCallBack) {
        if (UserManager.getInstance().isEmpty()) return;
        String userId = UserManager.getInstance().getUserId();
        // Uses a different server type and a /demo-prefixed v2 path than the two category updates.
        postRequest("CA107001",
                String.format(Locale.getDefault(), "/demo/api/v2/collect/students/%s/question/cancel", userId),
                reqBean,
                rspCallBack);
    }

    /**
     * 更新收藏分类"categoryTime","categoryCode",categoryList：时间，选择code，list
     *
     * @param updateRequest
     * @param rspCallBack
     */
    @Override
    public void updateCategoryType(CategoryUpdateRequest updateRequest, AbstractOnApiListener<String> rspCallBack) {
        if (UserManager.getInstance().isEmpty()) return;
        String userId = UserManager.getInstance().getUserId();
        // Same server type as updateCollectType, but the v2 path.
        postRequest("SA101018",
                String.format(Locale.getDefault(), "/api/v2/collect/students/%s/question/category/update", userId),
                updateRequest,
                rspCallBack);
    }
}
