package com.xh.common.manager;

import android.text.TextUtils;

import com.xh.android.bean.RequestFailBean;
import com.xh.common.networkapi.BaseBrushApiImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads the files questions refer to (answer files, listening audio, micro-lectures,
 * handwriting). Files go through the classroom box first and then straight to the URL; a file
 * already saved locally is not fetched again.
 */
public class ResourceDownloadManager {

    private static final String MSG_DOWNLOADING = "正在下载...";

    private final BaseBrushApiImpl api = new BaseBrushApiImpl();

    /**
     * Progress and result of a download. onSuccess gets the saved local path; for a batch of
     * answer files it gets "" once all of them are saved.
     */
    public interface ResourceDownloadListener {
        void onSuccess(String path);

        void onError(Throwable throwable);

        void showProgress(String... messages);

        void hideProgress();
    }

    /**
     * Saves url at savePath.
     */
    public void downloadFile(String url, String savePath, ResourceDownloadListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            listener.onError(new IllegalArgumentException("下载地址或保存路径为空"));
            return;
        }
        listener.showProgress(MSG_DOWNLOADING);
        download(url, savePath, listener);
    }

    /**
     * 下载微课视频，保存到微课目录
     */
    public void downloadLectureFile(String url, ResourceDownloadListener listener) {
        if (!FileUtils.checkIsUrl(url)) {
            listener.onError(new IllegalArgumentException("微课地址无效"));
            return;
        }
        String savePath = FileUtils.getLocalPathForLecture(url);
        if (FileUtils.isFileExist(savePath)) {
            listener.onSuccess(savePath);
            return;
        }
        listener.showProgress(MSG_DOWNLOADING);
        download(url, savePath, listener);
    }

    /**
     * 下载听力音频
     */
    public void downloadListenerFile(String url, ResourceDownloadListener listener) {
        if (!FileUtils.checkIsUrl(url)) {
            listener.onError(new IllegalArgumentException("听力地址无效"));
            return;
        }
        String savePath = FileUtils.getAnswerFileSavePath(url);
        if (FileUtils.isFileExist(savePath)) {
            listener.onSuccess(savePath);
            return;
        }
        listener.showProgress(MSG_DOWNLOADING);
        download(url, savePath, listener);
    }

    /**
     * Saves every answer file of the list that is a URL and not saved yet. The listener hears
     * once: success when all are saved, or the first failure.
     */
    public void downloadAnswerFiles(List<String> urls, ResourceDownloadListener listener) {
        Set<String> pending = new LinkedHashSet<>();
        if (urls != null) {
            for (String url : urls) {
                if (FileUtils.checkIsUrl(url) && !FileUtils.isFileExist(FileUtils.getAnswerFileSavePath(url))) {
                    pending.add(url);
                }
            }
        }
        if (pending.isEmpty()) {
            listener.onSuccess("");
            return;
        }
        listener.showProgress(MSG_DOWNLOADING);
        BatchState state = new BatchState(pending.size());
        for (String url : new ArrayList<>(pending)) {
            api.downloadFileRequestWithBox(url, FileUtils.getAnswerFileSavePath(url), new AbstractOnApiListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (state.done(true)) {
                        listener.hideProgress();
                        listener.onSuccess("");
                    }
                }

                @Override
                public void onError(RequestFailBean bean) {
                    if (state.done(false)) {
                        listener.hideProgress();
                        listener.onError(new Exception(message(bean, url)));
                    }
                }
            });
        }
    }

    private void download(String url, String savePath, ResourceDownloadListener listener) {
        api.downloadFileRequestWithBox(url, savePath, new AbstractOnApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                listener.hideProgress();
                listener.onSuccess(savePath);
            }

            @Override
            public void onError(RequestFailBean bean) {
                listener.hideProgress();
                listener.onError(new Exception(message(bean, url)));
            }
        });
    }

    private static String message(RequestFailBean bean, String url) {
        String msg = bean == null ? null : bean.getBusinessErrorMsg();
        return "文件下载失败：" + (TextUtils.isEmpty(msg) ? url : msg);
    }

    /**
     * Counts the answers of a batch; reports true exactly once, on the first failure or on the
     * last success.
     */
    private static final class BatchState {
        private int remaining;
        private boolean finished;

        BatchState(int count) {
            remaining = count;
        }

        synchronized boolean done(boolean success) {
            if (finished) {
                return false;
            }
            if (!success) {
                finished = true;
                return true;
            }
            remaining--;
            if (remaining == 0) {
                finished = true;
                return true;
            }
            return false;
        }
    }
}
