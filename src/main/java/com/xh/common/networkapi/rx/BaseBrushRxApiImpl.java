package com.xh.common.networkapi.rx;

import com.xh.common.manager.UserManager;

/**
 * Base of the models that request through Rx (HTTPRequest + RxNetHelper).
 */
public abstract class BaseBrushRxApiImpl {

    public String getUserId() {
        return UserManager.getInstance().getUserId();
    }
}
