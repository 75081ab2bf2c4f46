/*
 * uploadHwFiles hands all the paths to the common API's batchUploadFile in one call. It then turns
 * that call's callback into this class's listener, so the listener gets progress first and then
 * exactly one success or error.
 */
package com.xh.common.manager;

import com.xh.android.bean.RequestFailBean;
import com.xh.common.networkapi.NetworkApiFactoryImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;

import java.util.List;
import java.util.Map;

/**
 * Uploads local handwriting files to the file server.
 */
public class ResourceUploadManager {

    /**
     * onSuccess gets each local path mapped to its uploaded URL.
     */
    public interface ResourceUploadListener {
        void onSuccess(Map<String, String> pathUrlMap);

        void onError(Throwable throwable);

        void showProgress(String... messages);

        void hideProgress();
    }

    /**
     * Uploads the files in one zip upload; the listener hears once.
     */
    public void uploadHwFiles(List<String> filePaths, ResourceUploadListener listener) {
        // A null or empty list fails at once, before any progress is shown, so hideProgress is not
        // called either.
        if (filePaths == null || filePaths.isEmpty()) {
            listener.onError(new IllegalArgumentException("没有需要上传的笔迹文件"));
            return;
        }
        listener.showProgress("正在上传...");
        NetworkApiFactoryImpl.getInstance().getCommonApi().batchUploadFile(filePaths, new AbstractOnApiListener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // The progress is hidden before the result is passed on, so the listener can show
                // its own UI for the result without the progress still on screen.
                listener.hideProgress();
                listener.onSuccess(data);
            }

            @Override
            public void onError(RequestFailBean bean) {
                listener.hideProgress();
                // The error text is chosen in this order: the tip text if it is present, then the
                // business error message, then a fixed upload-failed text. A null bean skips
                // straight to the fixed text.
                String msg = bean == null ? null : bean.getTipInfo();
                if (msg == null || msg.isEmpty()) {
                    msg = bean == null ? null : bean.getBusinessErrorMsg();
                }
                listener.onError(new Exception(msg == null || msg.isEmpty() ? "笔迹上传失败" : msg));
            }
        });
    }
}
