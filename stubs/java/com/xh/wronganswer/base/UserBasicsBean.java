// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the
// module's record of the signed-in student, taken from the device platform's user provider
// (com.zalnerex.provider) when the app starts.
package com.xh.wronganswer.base;

import android.app.Application;

import com.zalnerex.provider.core.db.CPVDUserData;

public final class UserBasicsBean {
    private static String userId = "";
    private static String userName = "";
    private static String schoolId = "";

    private UserBasicsBean() {
    }

    /**
     * Reads the signed-in student; with no one signed in the fields are emptied.
     */
    public static void initUserInfo(Application application) {
        CPVDUserData user = CPVDUserData.getUser(application);
        if (user == null) {
            userId = "";
            userName = "";
            schoolId = "";
            return;
        }
        userId = user.getUserId() == null ? "" : user.getUserId();
        userName = user.getUserName() == null ? "" : user.getUserName();
        schoolId = user.getSchoolId() == null ? "" : user.getSchoolId();
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getSchoolId() {
        return schoolId;
    }

    public static boolean isEmpty() {
        return userId.isEmpty();
    }
}
