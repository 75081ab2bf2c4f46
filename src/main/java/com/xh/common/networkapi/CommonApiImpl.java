/*
 * Implements CommonApi, sending most calls as a GET or POST to a path built from the current
 * user's id and handing the caller's listener to the request helpers inherited from
 * BaseBrushApiImpl. Most methods first call checkUserNotEmpty and, when it fails, return without
 * sending anything or calling the listener. UserManager supplies the user id, school id, user type
 * and name that fill paths, query params and request bodies. File uploads go to a fixed absolute
 * file-server address rather than a relative path. The batch upload turns the raw JSON response
 * into a map from each local path to its uploaded URL before the caller sees it.
 */
package com.xh.common.networkapi;

import android.text.TextUtils;

import com.xh.android.bean.RequestFailBean;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.UserInfoBean;
import com.xh.common.lecture.MicroLectureBean;
import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.MicroLecrureStatusReqBean;
import com.xh.common.networkapi.request.MicroLectureRequest;
import com.xh.common.networkapi.request.QuestionInfoRequest;
import com.xh.common.networkapi.request.ReportErrorRequest;
import com.xh.common.networkapi.response.ConfigResponse;
import com.xh.common.networkapi.response.QuestionControlData;
import com.xh.common.networkapi.response.ReasonRequest;
import com.xh.common.networkapi.response.RecommendResponse;
import com.xh.common.networkapi.response.UploadResBean;
import com.xh.common.networkapi.response.ZipUploadFilesRes;
import com.xh.common.utils.FileUtils;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonApiImpl extends BaseBrushApiImpl implements CommonApi {
    /**
     * 全局配置信息
     *
     * @param listener 监听器
     */
    @Override
    public void getConfigInfo(AbstractOnApiListener<ConfigResponse> listener) {
        if (checkUserNotEmpty()) {
            // The user id goes into the path and schoolId goes into the query map.
            String url = String.format(Locale.getDefault(), "/api/v1/config/student/%s/config/info", getUserId());
            Map<String, String> param = new HashMap<>();
            param.put("schoolId", String.valueOf(UserManager.getInstance().getSchoolId()));
            getRequest("SA101018", url, param, listener);
        }
    }

    @Override
    public void getDictionaries(AbstractOnApiListener<List<DictionaryBean>> listener) {
        if (checkUserNotEmpty()) {
            // The query has the same schoolId param as getConfigInfo, but the path has no student
            // segment.
            String url = String.format(Locale.getDefault(), "/api/v1/config/%s/dictionaries", getUserId());
            Map<String, String> param = new HashMap<>();
            param.put("schoolId", String.valueOf(UserManager.getInstance().getSchoolId()));
            getRequest("SA101018", url, param, listener);
        }
    }

    /**
     * 获取微课列表
     */
    @Override
    public void getLecturesList(MicroLectureRequest serverRequest, AbstractOnApiListener<List<MicroLectureBean>> listener) {
        if (checkUserNotEmpty()) {
            String url = String.format(Locale.getDefault(), "/api/v1/lecture/user/%s/info", getUserId());
            // This overwrites the caller's type field with the current user's type before sending,
            // so the caller's object stays modified after the call.
            serverRequest.setType(UserManager.getInstance().getUserType());
            getRequest("SA101018", url, serverRequest, listener);
        }
    }

    /**
     * 下载微课视频文件
     */
    @Override
    public void downloadLectureFile(String url, final String path, AbstractOnApiListener<String> listener) {
        // There is no user check here: the download runs whether or not a user is present, with
        // url and path passed on unchanged.
        downloadFileRequestWithBox(url, path, listener);
    }

    @Override
    public void getQuestionIdsOfMicroLecture(Set<String> questionIds, AbstractOnApiListener<List<String>> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            int type = UserManager.getInstance().getUserType();
            // The request body bundles the question id set with the current user's type and id,
            // and the same id also fills the path.
            MicroLecrureStatusReqBean request = new MicroLecrureStatusReqBean(questionIds, type, userId);
            String url = String.format(Locale.getDefault(), "/api/v1/lecture/users/%s/exist", userId);
            postRequest("SA101018", url, request, listener);
        }
    }

    @Override
    public void getQuestionContent(QuestionInfoRequest request, AbstractOnApiListener<List<QuestionContent>> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/question/user/%s/content", userId);
            postRequest("SA101018", url, request, listener);
        }
    }

    @Override
    public void getUserInfo(AbstractOnApiListener<UserInfoBean> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/config/student/%s/info", userId);
            Map<String, String> param = new HashMap<>();
            // studentName is read from UserManager and sent as a query param alongside the id in
            // the path.
            param.put("studentName", UserManager.getInstance().getUserName());
            getRequest("SA101018", url, param, listener);
        }
    }

    @Override
    public void reportError(ReportErrorRequest request, AbstractOnApiListener<Boolean> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/question/user/%s/report/error", userId);
            // Like getLecturesList, this mutates the caller's request, stamping the package name
            // and user type onto it before the post.
            request.setPackageName(XhBaseApplication.sPackageName);
            request.setUserType(UserManager.getInstance().getUserType());
            postRequest("SA101018", url, request, listener);
        }
    }

    @Override
    public void uploadFile(String filePath, AbstractOnApiListener<String> listener) {
        // This is an asynchronous upload to a fixed absolute address with no user check, and the
        // listener receives the response as a String.
        postFileRequest("https://fileserver.example/XHFileServer/file/upload/CA101006", filePath, listener);
    }

    @Override
    public UploadResBean uploadFileSync(String filePath) {
        // This is the synchronous counterpart: it returns the helper's UploadResBean directly
        // instead of going through a listener.
        return postFileRequestSync("https://fileserver.example/XHFileServer/file/upload/CA101006", filePath);
    }

    @Override
    public void batchUploadFile(List<String> files, final AbstractOnApiListener<Map<String, String>> listener) {
        // All paths are posted in one zip upload, and this inner listener converts the raw body
        // before the caller's listener is called.
        postFileRequest("https://fileserver.example/XHFileServer/file/zip/upload/CA101006", files, new AbstractOnApiListener<String>() {

            @Override
            public void onSuccess(String responseBody) {
                Map<String, String> uploadResStrMap = new HashMap<>();
                // errMsg starts as the parse-failure text, so every exception path below, none of
                // which resets it, reports that message.
                String errMsg = "文件服务：返回内容解析失败！";
                boolean isSuc = false;
                if (TextUtils.isEmpty(responseBody)) {
                    errMsg = "文件上传失败!（无返回内容）";
                } else {
                    try {
                        // The body must be a JSON array of objects, and optString yields an empty
                        // string for a missing url or md5, which isUploadSuccess then rejects for
                        // url.
                        JSONArray jsonArray = new JSONArray(responseBody);
                        List<ZipUploadFilesRes> upLoadData = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ZipUploadFilesRes data = new ZipUploadFilesRes();
                            data.setUrl(object.optString("url"));
                            data.setMd5(object.optString("md5"));
                            upLoadData.add(data);
                        }
                        try {
                            // Results are matched to inputs purely by index: files [a, b] with
                            // response urls [u1, u2] give {a: u1, b: u2}, while three response
                            // entries for two files fail the size check. Duplicate paths collapse
                            // into one key that keeps the later URL.
                            boolean uploadSuccess = isUploadSuccess(files, upLoadData);
                            if (uploadSuccess) {
                                int size = files.size();
                                for (int i = 0; i < size; i++) {
                                    uploadResStrMap.put(files.get(i), upLoadData.get(i).getUrl());
                                }
                                errMsg = "";
                                isSuc = true;
                            } else {
                                errMsg = "文件服务：返回内容与上传的文件不匹配！";
                            }
                        } catch (IllegalStateException ise) {
                            // The catch leaves isSuc false, so control falls through to the
                            // failure report with the parse-failure message.
                            LogUtils.e("批量上传解析JSON失败--> " + responseBody + ",e--->" + ise.toString());
                        }
                    } catch (JSONException e) {
                        LogUtils.e("批量上传解析JSON失败--> " + responseBody + ",e--->" + e.toString());
                    } catch (Exception e) {
                        LogUtils.e("批量上传解析JSON失败--> " + responseBody + ",e--->" + e.toString());
                    }
                }
                // Each successful transport response produces exactly one callback to the caller,
                // either onSuccess with the map or onError carrying errMsg as tip info.
                if (isSuc) {
                    listener.onSuccess(uploadResStrMap);
                } else {
                    RequestFailBean bean = new RequestFailBean();
                    bean.setTipInfo(errMsg);
                    listener.onError(bean);
                }
            }

            @Override
            public void onError(RequestFailBean bean) {
                // Transport-level failures are logged and passed to the caller unchanged.
                LogUtils.d("upload", "bean.msg--->" + bean.getBusinessErrorMsg() + ",bean,tipInfo--" + bean.getTipInfo() + ",bean-->" + bean.toString());
                listener.onError(bean);
            }
        });
    }

    /**
     * 判断上传返回内容是否异常
     */
    private boolean isUploadSuccess(List<String> files, List<ZipUploadFilesRes> upLoadData) {
        // This rejects null lists, an empty file list and any count mismatch, so the index pairing
        // in batchUploadFile never reads past the end of the response list.
        if (files == null || upLoadData == null || files.size() == 0 || files.size() != upLoadData.size()) {
            return false;
        }
        for (String file : files) {
            // A blank local path fails the whole batch.
            if (TextUtils.isEmpty(file)) {
                return false;
            }
        }
        for (ZipUploadFilesRes zipUploadFilesRes : upLoadData) {
            // Each returned url must be non-empty and pass FileUtils.checkIsUrl, while md5 is not
            // checked.
            if (TextUtils.isEmpty(zipUploadFilesRes.getUrl()) || !FileUtils.checkIsUrl(zipUploadFilesRes.getUrl())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void getQuesitonControlData(int subjectId, AbstractOnApiListener<QuestionControlData> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/questions/check", userId);
            // The capacity is 1 because subjectId is the only param.
            Map<String, String> param = new HashMap<>(1);
            param.put("subjectId", String.valueOf(subjectId));
            getRequest("SA101018", url, param, listener);
        }
    }

    @Override
    public void reasonSubmit(int subId, ReasonRequest reasonRequest, AbstractOnApiListener<Boolean> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            // subId fills the second path segment, so subId 3 gives a path ending in
            // /option/3/reason.
            String url = String.format(Locale.getDefault(), "/api/v1/question/users/%s/option/%s/reason", userId, subId);
            postRequest("SA101018", url, reasonRequest, listener);
        }
    }

    @Override
    public void recommend(int subId, String questionId, AbstractOnApiListener<RecommendResponse> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/question/users/%s/recommend", userId);
            Map<String, String> params = new HashMap<>();
            // right is fixed at 0, and subId is not part of the request.
            params.put("questionId", questionId);
            params.put("right", String.valueOf(0));
            postRequest("SA101018", url, params, listener);
        }
    }

    @Override
    public void recommendV2(int subId, String questionId, AbstractOnApiListener<RecommendResponse> listener) {
        if (checkUserNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/question/users/%s/recommend", userId);
            Map<String, String> params = new HashMap<>();
            // Unlike recommend, this sends subId as the right value, to the same path.
            params.put("right", String.valueOf(subId));
            params.put("questionId", questionId);
            postRequest("SA101018", url, params, listener);
        }
    }
}
