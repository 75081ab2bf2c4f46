// Stand-in for the app's backend, not to be had here: the routes of the learning statistics
// (service SA101018), counted from the student's collected questions and review
// plan that this server holds.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class StatisticRoutes {

    static final String WEEK = "/api/v1/statistics/user/{u}/week/statistic";
    static final String MASTERY = "/api/v1/statistics/user/{u}/mastery/statistic";
    static final String SITUATION = "/api/v1/statistics/user/{u}/learning/situation/statistic";

    private static final long DAY = 86_400_000L;

    private StatisticRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(WEEK, request -> week(model, request.pathParam("u")));
        router.get(MASTERY, request -> mastery(model, request));
        router.get(SITUATION, request -> situation(model, request));
    }

    private static boolean collected(JsonObject collect) {
        JsonElement flag = collect.get("collect");
        return flag == null || flag.isJsonNull() || flag.getAsInt() == 1;
    }

    /** This week's new collected questions, questions added to the review plan, and reviews done. */
    static JsonObject week(StandInModel model, String userId) {
        synchronized (model) {
            long from = StandInModel.startOfWeek(System.currentTimeMillis());
            long to = from + 7 * DAY;
            int collected = 0;
            for (JsonObject c : model.collects(userId)) {
                long t = Json.time(c, "createTime");
                if (collected(c) && t >= from && t < to) {
                    collected++;
                }
            }
            java.util.Set<String> added = new java.util.HashSet<>();
            int reviewed = 0;
            for (StandInModel.Review r : model.reviews(userId)) {
                if (r.addTime >= from && r.addTime < to) {
                    added.add(r.questionId);
                }
                if (r.reviewedTime != null && r.reviewedTime >= from && r.reviewedTime < to) {
                    reviewed++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("collectQuestionNum", collected);
            answer.addProperty("addRepeatLearnQuestionNum", added.size());
            answer.addProperty("reviewedQuestionNum", reviewed);
            return answer;
        }
    }

    /** Collected questions counted by mastery, of one subject when subjectId is given. */
    static JsonObject mastery(StandInModel model, ApiRequest request) {
        long subjectId = request.queryLong("subjectId", 0);
        Map<Integer, Integer> counts = new TreeMap<>();
        int total = 0;
        synchronized (model) {
            for (JsonObject c : model.collects(request.pathParam("u"))) {
                if (!collected(c) || (subjectId != 0 && Json.time(c, "subjectId") != subjectId)
                        || !c.has("masteryId") || c.get("masteryId").isJsonNull()) {
                    continue;
                }
                counts.merge(c.get("masteryId").getAsInt(), 1, Integer::sum);
                total++;
            }
        }
        JsonArray list = new JsonArray();
        counts.forEach((masteryId, count) -> {
            JsonObject dto = new JsonObject();
            dto.addProperty("masteryId", masteryId);
            dto.addProperty("count", count);
            list.add(dto);
        });
        JsonObject answer = new JsonObject();
        answer.add("masteryInfoDtoList", list);
        answer.addProperty("totalCount", total);
        return answer;
    }

    /** Per day from startTime to endTime, questions collected and questions reviewed. */
    static JsonObject situation(StandInModel model, ApiRequest request) {
        long start = request.queryLong("startTime", -1);
        long end = request.queryLong("endTime", -1);
        if (start < 0 || end < start) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "bad startTime/endTime");
        }
        String userId = request.pathParam("u");
        Map<Long, Integer> collectedByDay = new TreeMap<>();
        Map<Long, Integer> reviewedByDay = new TreeMap<>();
        for (long day = StandInModel.startOfDay(start); day <= end; day += DAY) {
            collectedByDay.put(day, 0);
            reviewedByDay.put(day, 0);
        }
        synchronized (model) {
            for (JsonObject c : model.collects(userId)) {
                long t = Json.time(c, "createTime");
                if (collected(c) && t >= start && t <= end) {
                    collectedByDay.merge(StandInModel.startOfDay(t), 1, Integer::sum);
                }
            }
            List<StandInModel.Review> reviews = model.reviews(userId);
            for (StandInModel.Review r : reviews) {
                if (r.reviewedTime != null && r.reviewedTime >= start && r.reviewedTime <= end) {
                    reviewedByDay.merge(StandInModel.startOfDay(r.reviewedTime), 1, Integer::sum);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("collectDayQuestionList", days(collectedByDay));
        answer.add("repeatLearnQuestionList", days(reviewedByDay));
        return answer;
    }

    private static JsonArray days(Map<Long, Integer> byDay) {
        JsonArray list = new JsonArray();
        byDay.forEach((day, count) -> {
            JsonObject q = new JsonObject();
            q.addProperty("dateTime", day);
            q.addProperty("questionCount", count);
            list.add(q);
        });
        return list;
    }
}
