// Stand-in for the device platform's classroom box service (com.zalnerex.service.box), not to be
// had here. No classroom box is present: the check reports none, and downloads fail so callers
// fall back to their own download.
package com.zalnerex.service.box;

import com.zalnerex.service.ServiceCallback;
import com.zalnerex.service.file.FileServiceCallback;
import com.zalnerex.service.file.FileServiceStatus;

public class BoxServer {

    public static final int ERROR_NO_BOX = -1;

    private static final BoxServer INSTANCE = new BoxServer();

    public static BoxServer getInstance() {
        return INSTANCE;
    }

    private BoxServer() {
    }

    public void checkBoxStatus(ServiceCallback.ServerClusterCheck callback) {
        if (callback != null) {
            callback.onCheck(false, null);
        }
    }

    public void download(FileServiceStatus.DownRequest request, FileServiceCallback.Download callback) {
        if (callback != null) {
            callback.failed(ERROR_NO_BOX, "没有可用的盒子服务");
        }
    }
}
