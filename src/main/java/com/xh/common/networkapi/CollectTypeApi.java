package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.CategoryUpdateRequest;
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean;
import com.xh.common.networkapi.request.UpdateCollectTypeReqBean;

/**
 * 收藏相关接口
 */
public interface CollectTypeApi {

    /**
     * 更新收藏类型
     *
     * @param collectTypeReqBean
     * @param rspCallBack
     */
    void updateCollectType(UpdateCollectTypeReqBean collectTypeReqBean, AbstractOnApiListener<String> rspCallBack);

    /**
     * 删除收藏题目
     * @param reqBean
     * @param rspCallBack
     */
    void deleteCollectQuestions(DeleteCollectQuestionsReqBean reqBean, AbstractOnApiListener<String> rspCallBack);

    /**
     * 更新收藏分类"categoryTime","categoryCode",categoryList：时间，选择code，list
     * @param updateRequest
     * @param rspCallBack
     */
    void updateCategoryType(CategoryUpdateRequest updateRequest, AbstractOnApiListener<String> rspCallBack);
}
