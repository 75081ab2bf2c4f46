package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.UpdateModifyBean;
import com.xh.common.networkapi.response.WrongReasonResp;

import java.util.List;
import java.util.Map;

/**
 * 题目详情修改的接口
 */
public interface DetailUpdateApi {

    /**
     * 上传学生对题目的修改(批注、掌握程度、错因等)
     */
    void updateStuModify(List<UpdateModifyBean> request, AbstractOnApiListener<String> listener);

    /**
     * 批量上传批注文件，结果为本地路径到地址的对应
     */
    void uploadAnnotationFiles(List<String> filePathList, AbstractOnApiListener<Map<String, String>> listener);

    /**
     * 获取错因列表
     */
    void getWrongReasonList(int subjectId, String questionId, AbstractOnApiListener<List<WrongReasonResp>> listener);
}
