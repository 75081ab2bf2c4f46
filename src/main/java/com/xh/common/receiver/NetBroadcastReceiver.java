/*
 * On each connectivity-change broadcast, reads the current network state from NetUtil and
 * publishes it through ContextMessage.
 */
package com.xh.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.xh.common.log.HLog;
import com.xh.common.util.ContextMessage;
import com.xh.common.util.NetUtil;

/**
 * @Description: 监听网络变化的广播，统一发送消息
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The int's meaning is defined inside NetUtil.
            int status = NetUtil.getNetWorkState(context);
            // Listeners must subscribe under this exact key string to receive the status.
            ContextMessage.sendMsg("net_work_status", status);
            HLog.important("NetWorkStatus", "网络发生了改变当前网络状态:" + status);
        }
    }
}
