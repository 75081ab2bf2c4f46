// Stand-in for the app's backend, not to be had here: the route of the app's exit and usage-time
// upload (service SA101018): the time the app was used, added to the student's day.
package com.xh.standin;

import com.google.gson.JsonObject;

final class StartRoutes {

    static final String WEEK_TIME = "/api/v1/message/users/{u}/week/time";

    private StartRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.post(WEEK_TIME, request -> weekTime(model, request));
    }

    /**
     * Body {uploadTime, useTime}; useTime milliseconds are added to the day of uploadTime.
     * Answers the student's usage in that week, in milliseconds.
     */
    static long weekTime(StandInModel model, ApiRequest request) {
        JsonObject time = Json.object(request, "no usage time");
        long useTime = Json.time(time, "useTime");
        if (useTime < 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "negative useTime");
        }
        long uploadTime = time.has("uploadTime") ? Json.time(time, "uploadTime") : System.currentTimeMillis();
        return model.addUsageTime(request.pathParam("u"), uploadTime, useTime);
    }
}
