package com.xh.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.xh.xhcore.common.base.XhBaseApplication;
import com.zalnerex.provider.core.db.CPVDUserData;

/**
 * The signed-in student, as the device platform reports it. There is no login screen: the
 * platform's user provider is the only source, read again by init().
 */
public class UserManager {

    public static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private String userId = "";
    private long longUserId;
    private String schoolId = "";
    private String schoolName = "";
    private String userName = "";
    private int userType;
    private int environmentType;

    private UserManager() {
        init();
    }

    /**
     * Reloads the user from the platform. With no one signed in every field is reset and
     * isEmpty() turns true.
     */
    public synchronized void init() {
        Context context = XhBaseApplication.getXhBaseApplication();
        CPVDUserData user = CPVDUserData.getUser(context);
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            userId = "";
            longUserId = 0L;
            schoolId = "";
            schoolName = "";
            userName = "";
            userType = 0;
            environmentType = 0;
            return;
        }
        userId = user.getUserId();
        longUserId = toLong(userId);
        schoolId = user.getSchoolId() == null ? "" : user.getSchoolId();
        schoolName = user.getSchoolName() == null ? "" : user.getSchoolName();
        userName = user.getUserName() == null ? "" : user.getUserName();
        userType = user.getUserType();
        environmentType = user.getEnvironmentType();
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The user id as a number; 0 when the id is not numeric or no one is signed in.
     */
    public long getLongUserId() {
        return longUserId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * 3 dev, 2 test, anything else production (see AppConfig).
     */
    public int getEnvironmentType() {
        return environmentType;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(userId);
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }
}
