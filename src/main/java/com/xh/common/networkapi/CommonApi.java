package com.xh.common.networkapi;

import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.UserInfoBean;
import com.xh.common.lecture.MicroLectureBean;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.MicroLectureRequest;
import com.xh.common.networkapi.request.QuestionInfoRequest;
import com.xh.common.networkapi.request.ReportErrorRequest;
import com.xh.common.networkapi.response.ConfigResponse;
import com.xh.common.networkapi.response.QuestionControlData;
import com.xh.common.networkapi.response.ReasonRequest;
import com.xh.common.networkapi.response.RecommendResponse;
import com.xh.common.networkapi.response.UploadResBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通用的常用的接口
 */
public interface CommonApi {

    /**
     * 获取题目信息
     *
     * @param requestBean
     * @param rspCallBack
     */
    void getQuestionContent(QuestionInfoRequest requestBean, AbstractOnApiListener<List<QuestionContent>> rspCallBack);

    /**
     * 获取配置相关信息
     *
     * @param callback
     */
    void getConfigInfo(AbstractOnApiListener<ConfigResponse> callback);

    /**
     * 获取用户信息
     */
    void getUserInfo(AbstractOnApiListener<UserInfoBean> callback);

    /**
     * 获取需要热更的字典
     *
     * @param callBack
     */
    void getDictionaries(AbstractOnApiListener<List<DictionaryBean>> callBack);

    /**
     * 上报错误
     *
     * @param requestBean
     * @param rspCallback
     */
    void reportError(ReportErrorRequest requestBean, AbstractOnApiListener<Boolean> rspCallback);

    /**
     * 单文件上传请求
     *
     * @param filePath   文件路径
     * @param callback   接口回调
     */
    void uploadFile(String filePath, AbstractOnApiListener<String> callback);

    /**
     * 批量文件上传请求
     *
     * @param filePaths   文件路径集合
     * @param callback   接口回调
     */
    void batchUploadFile(List<String> filePaths, AbstractOnApiListener<Map<String, String>> callback);

    /**
     * 文件上传(同步请求)
     *
     * @param filePath   文件路径
     */
    UploadResBean uploadFileSync(String filePath);

    /**
     * 获取题目控制数据
     *
     * @param type
     * @param rspCallBack
     */
    void getQuesitonControlData(int type, AbstractOnApiListener<QuestionControlData> rspCallBack);

    /**
     * 下载微课
     *
     * @param filePath
     * @param savePath
     * @param callback
     */
    void downloadLectureFile(String filePath, String savePath, AbstractOnApiListener<String> callback);

    /**
     * 根据题目ID批量获取所有包含微课的题目Ids
     *
     * @param qids
     * @param callback
     */
    void getQuestionIdsOfMicroLecture(Set<String> qids, AbstractOnApiListener<List<String>> callback);

    /**
     * 获取微课列表
     *
     * @param requestBean
     * @param rspCallBack
     */
    void getLecturesList(MicroLectureRequest requestBean, AbstractOnApiListener<List<MicroLectureBean>> rspCallBack);

    /**
     * 查询题目推荐相关题目/未做
     *
     * @param rspCallBack
     */
    void recommend(int history_count,String question_id, AbstractOnApiListener<RecommendResponse> rspCallBack);

    /**
     * 查询题目推荐相关题目/已做
     *
     * @param history_count
     * @param question_id
     * @param rspCallBack
     */
    void recommendV2(int history_count, String question_id, AbstractOnApiListener<RecommendResponse> rspCallBack);

    /**
     * 提交学科课堂报错原因
     * type 1 收藏里那种错误原因   2是背书的
     * @param rspCallBack
     */
    void reasonSubmit(int type,ReasonRequest reasonRequest, AbstractOnApiListener<Boolean> rspCallBack);
}
