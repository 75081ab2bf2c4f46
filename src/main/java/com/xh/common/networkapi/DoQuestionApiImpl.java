/*
 * Posts a redo-game submission for the current user, passing the caller's data object to
 * postRequest unchanged; when UserManager reports no user, nothing is sent and the listener is
 * never called.
 */
package com.xh.common.networkapi;

import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;

import java.util.Locale;

public class DoQuestionApiImpl extends BaseBrushApiImpl implements DoQuestionApi {
    @Override
    public void redoGameSubmit(Object data, AbstractOnApiListener<Boolean> listener) {
        if (UserManager.getInstance().isNotEmpty()) {
            String userId = UserManager.getInstance().getUserId();
            String url = String.format(Locale.getDefault(), "/api/v1/game/students/%s/redo/submit", userId);
            postRequest("SA101018", url, data, listener);
        }
    }
}
