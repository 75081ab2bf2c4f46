package com.xh.common.interceptors;

import android.text.TextUtils;

import com.zalnerex.provider.core.db.CPVDUserData;
import com.xh.xhcore.common.base.XhBaseApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Interceptors put on every service request: the signed-in student's access token and user id,
 * as the platform holds them when the request is sent, go along as the headers token and userId.
 */
public class InterceptorUtils {
    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_USER_ID = "userId";

    private static final Interceptor USER_INTERCEPTOR = chain -> {
        Request.Builder builder = chain.request().newBuilder();
        CPVDUserData user = XhBaseApplication.mContext == null ? null : CPVDUserData.getUser(XhBaseApplication.mContext);
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAccessToken())) {
                builder.header(HEADER_TOKEN, user.getAccessToken());
            }
            if (!TextUtils.isEmpty(user.getUserId())) {
                builder.header(HEADER_USER_ID, user.getUserId());
            }
        }
        return chain.proceed(builder.build());
    };

    private InterceptorUtils() {
    }

    public static List<Interceptor> getInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(USER_INTERCEPTOR);
        return interceptors;
    }
}
