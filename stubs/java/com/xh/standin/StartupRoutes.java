// Stand-in for the app's backend, not to be had here: the routes of the app's start and home
// screen: config, dictionaries, user info, collected questions, home statistics
// and review statistics, answered from the model.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.xh.standin.Json.time;

final class StartupRoutes {

    static final String CONFIG = "/api/v1/config/student/{u}/config/info";
    static final String DICTIONARIES = "/api/v1/config/{u}/dictionaries";
    static final String USER_INFO = "/api/v1/config/student/{u}/info";
    static final String ALL_COLLECT_QUESTIONS = "/api/v1/collect/student/{u}/all/questions";
    static final String HOME_STATISTIC = "/demo/api/v1/statistics/user/{u}/student/{s}/statistic";
    static final String REVIEW_STATISTICS = "/api/v1/repeat/learn/studentId/{u}/statistics";

    /** Weeks in the home chart, the current one last. */
    static final int CHART_WEEKS = 4;

    private StartupRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(CONFIG, request -> config(model, request));
        router.get(DICTIONARIES, request -> {
            model.student(request.pathParam("u"));
            return model.dictionaries();
        });
        router.get(USER_INFO, request -> model.userInfo(request.pathParam("u")));
        router.get(ALL_COLLECT_QUESTIONS, request -> collectQuestions(model, request));
        router.get(HOME_STATISTIC, request -> homeStatistic(model, request));
        router.get(REVIEW_STATISTICS, request -> reviewStatistics(model, request));
    }

    /**
     * The config template with the student's subjects and purview (degree, points, offline
     * photos recorded today). A relative h5Url is made absolute on this server.
     */
    static JsonObject config(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        StandInModel.Student student = model.student(userId);
        JsonObject config = model.configTemplate();
        JsonArray subjects = new JsonArray();
        for (Integer subjectId : student.subjectIdList) {
            subjects.add(subjectId);
        }
        config.add("subjectIdList", subjects);
        JsonObject purview = new JsonObject();
        purview.addProperty("degree", student.sincerityDegree);
        purview.addProperty("integral", student.integral);
        purview.addProperty("todayPhotoTimes", offlineCountSince(model, userId, StandInModel.startOfDay(System.currentTimeMillis())));
        config.add("purview", purview);
        if (config.has("h5Url") && config.get("h5Url").getAsString().startsWith("/")) {
            config.addProperty("h5Url", request.baseUrl() + config.get("h5Url").getAsString());
        }
        return config;
    }

    static int offlineCountSince(StandInModel model, String userId, long since) {
        synchronized (model) {
            int count = 0;
            for (JsonObject question : model.offlineQuestions(userId)) {
                if (time(question, "createTime") >= since) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The collect records changed after updateTime, oldest change first. */
    static JsonArray collectQuestions(StandInModel model, ApiRequest request) {
        long updateTime = request.queryLong("updateTime", 0L);
        synchronized (model) {
            List<JsonObject> changed = new ArrayList<>();
            for (JsonObject collect : model.collects(request.pathParam("u"))) {
                if (time(collect, "updateTime") > updateTime) {
                    changed.add(collect);
                }
            }
            changed.sort(Comparator.comparingLong(o -> time(o, "updateTime")));
            JsonArray answer = new JsonArray();
            for (JsonObject collect : changed) {
                answer.add(collect.deepCopy());
            }
            return answer;
        }
    }

    /**
     * Wrong questions (collected online questions and offline ones) per subject of the
     * student, this week and in total, and per natural week for the last CHART_WEEKS weeks.
     */
    static JsonObject homeStatistic(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        StandInModel.Student student = model.student(userId);
        long now = System.currentTimeMillis();
        long weekStart = StandInModel.startOfWeek(now);
        Map<Integer, int[]> perSubject = new LinkedHashMap<>();
        for (Integer subjectId : student.subjectIdList) {
            perSubject.put(subjectId, new int[2]);
        }
        long chartStart = weekStart - (CHART_WEEKS - 1) * 7 * StandInModel.DAY;
        int[] perWeek = new int[CHART_WEEKS];
        int thisWeek = 0;
        synchronized (model) {
            for (JsonObject question : model.wrongQuestions(userId)) {
                long created = time(question, "createTime");
                int subjectId = question.has("subjectId") ? question.get("subjectId").getAsInt() : 0;
                int[] counts = perSubject.get(subjectId);
                boolean inThisWeek = created >= weekStart;
                if (inThisWeek) {
                    thisWeek++;
                }
                if (counts != null) {
                    counts[1]++;
                    if (inThisWeek) {
                        counts[0]++;
                    }
                }
                if (created >= chartStart) {
                    int week = (int) ((created - chartStart) / (7 * StandInModel.DAY));
                    if (week >= 0 && week < CHART_WEEKS) {
                        perWeek[week]++;
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("studentId", student.studentId);
        answer.addProperty("thisWeekQuestionCount", thisWeek);
        JsonArray subjects = new JsonArray();
        for (Map.Entry<Integer, int[]> entry : perSubject.entrySet()) {
            JsonObject dto = new JsonObject();
            dto.addProperty("subjectId", entry.getKey());
            dto.addProperty("thisWeekQuestionCount", entry.getValue()[0]);
            String name = model.dictionaryName("subject", entry.getKey());
            dto.addProperty("subjectName", name == null ? "" : name);
            dto.addProperty("totalQuestionCount", entry.getValue()[1]);
            subjects.add(dto);
        }
        answer.add("subjectCountDtoList", subjects);
        JsonArray weeks = new JsonArray();
        for (int i = 0; i < CHART_WEEKS; i++) {
            long start = chartStart + i * 7 * StandInModel.DAY;
            JsonObject dto = new JsonObject();
            dto.addProperty("questionCount", perWeek[i]);
            dto.addProperty("weekStartTime", start);
            dto.addProperty("weekEndTime", start + 7 * StandInModel.DAY - 1);
            dto.addProperty("weekStr", "");
            weeks.add(dto);
        }
        answer.add("weekQuestionDtoList", weeks);
        return answer;
    }

    /**
     * For the day starting at dateTime, the questions added to the review plan, those due and
     * not yet reviewed that day, and those reviewed that day.
     */
    static JsonObject reviewStatistics(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        long dayStart = request.queryLong("dateTime", StandInModel.startOfDay(System.currentTimeMillis()));
        long dayEnd = dayStart + StandInModel.DAY;
        int added = 0;
        int due = 0;
        int reviewed = 0;
        synchronized (model) {
            for (StandInModel.Review review : model.reviews(userId)) {
                if (review.addTime >= dayStart && review.addTime < dayEnd) {
                    added++;
                }
                boolean reviewedThatDay = review.reviewedTime != null
                        && review.reviewedTime >= dayStart && review.reviewedTime < dayEnd;
                if (reviewedThatDay) {
                    reviewed++;
                } else if (review.reviewTime >= dayStart && review.reviewTime < dayEnd) {
                    due++;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("addCount", added);
        answer.addProperty("needReviewCount", due);
        answer.addProperty("reviewedCount", reviewed);
        return answer;
    }
}
