// Stand-in for the device platform's user provider (com.zalnerex.provider), not to be had here:
// the platform's content provider holds the signed-in student and the access token. This plain
// stand-in reads them from system properties, with a default student:
//   xh.user.empty=true        no one is signed in (default false)
//   xh.user.id                user id (default "10086")
//   xh.user.name              student name (default "李明")
//   xh.user.schoolId          school id (default "3301")
//   xh.user.schoolName        school name (default "杭州市实验中学")
//   xh.user.type              user type, 1 = student (default 1)
//   xh.user.environmentType   3 dev, 2 test, anything else production (default 1)
//   xh.user.token             access token (default "standin-token-<id>")
//   xh.user.avatar            local avatar path (default none)
package com.zalnerex.provider.core.db;

import android.content.Context;

public class CPVDUserData {

    private String userId;
    private String userName;
    private String schoolId;
    private String schoolName;
    private int userType;
    private int environmentType;
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getUserType() {
        return userType;
    }

    public int getEnvironmentType() {
        return environmentType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The signed-in user, or null when the platform has no one signed in.
     */
    public static CPVDUserData getUser(Context context) {
        if (Boolean.parseBoolean(System.getProperty("xh.user.empty", "false"))) {
            return null;
        }
        CPVDUserData data = new CPVDUserData();
        data.userId = System.getProperty("xh.user.id", "10086");
        data.userName = System.getProperty("xh.user.name", "李明");
        data.schoolId = System.getProperty("xh.user.schoolId", "3301");
        data.schoolName = System.getProperty("xh.user.schoolName", "杭州市实验中学");
        data.userType = parseInt(System.getProperty("xh.user.type"), 1);
        data.environmentType = parseInt(System.getProperty("xh.user.environmentType"), 1);
        data.accessToken = System.getProperty("xh.user.token", "standin-token-" + data.userId);
        return data;
    }

    private static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
