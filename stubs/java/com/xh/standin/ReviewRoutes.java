// Stand-in for the app's backend, not to be had here: the routes of the review plan:
// the plan's days, one day's questions and their content, completing reviews, removing
// questions from the plan and the review interval nodes per subject, answered from the model's
// reviews (StandInModel.Review: one review of a question each).
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static com.xh.standin.Json.find;
import static com.xh.standin.Json.object;

final class ReviewRoutes {

    static final String PLAN = "/api/v1/repeat/learn/studentId/{u}";
    static final String DAY_QUESTIONS = "/api/v1/repeat/learn/studentId/{u}/questions";
    static final String QUESTION_DETAIL = "/api/v1/repeat/learn/studentId/{u}/question/detail";
    static final String STATUS = "/api/v1/repeat/learn/studentId/{u}/status";
    static final String NODE = "/api/v1/repeat/learn/studentId/{u}/node";

    private ReviewRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(PLAN, request -> planDays(model, request));
        router.patch(PLAN, request -> complete(model, request));
        router.get(DAY_QUESTIONS, request -> dayQuestions(model, request));
        router.post(QUESTION_DETAIL, request -> questionDetails(model, request));
        router.patch(STATUS, request -> remove(model, request));
        router.get(NODE, request -> nodes(model, request));
        router.post(NODE, request -> saveNodes(model, request));
    }

    /**
     * The days that have reviews, with their counts. isHistory=false gives today and later,
     * ascending; isHistory=true the days before today, latest first, paged by pageNo (from 1) and
     * pageSize (0 = all).
     */
    static JsonObject planDays(StandInModel model, ApiRequest request) {
        boolean history = Boolean.parseBoolean(request.query("isHistory"));
        long pageNo = request.queryLong("pageNo", 0);
        long pageSize = request.queryLong("pageSize", 0);
        long today = StandInModel.startOfDay(System.currentTimeMillis());
        TreeMap<Long, int[]> days = new TreeMap<>();
        synchronized (model) {
            for (StandInModel.Review review : model.reviews(request.pathParam("u"))) {
                long day = StandInModel.startOfDay(review.reviewTime);
                if (history == day < today) {
                    int[] counts = days.computeIfAbsent(day, k -> new int[2]);
                    counts[0]++;
                    if (review.reviewedTime != null) {
                        counts[1]++;
                    }
                }
            }
        }
        List<Map.Entry<Long, int[]>> entries = new ArrayList<>(history ? days.descendingMap().entrySet() : days.entrySet());
        if (history && pageSize > 0) {
            if (pageNo < 1) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "pageNo从1开始: " + pageNo);
            }
            int from = (int) Math.min(entries.size(), (pageNo - 1) * pageSize);
            entries = entries.subList(from, (int) Math.min(entries.size(), from + pageSize));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, int[]> entry : entries) {
            JsonObject dto = new JsonObject();
            dto.addProperty("dateTime", entry.getKey());
            dto.addProperty("needReviewCount", entry.getValue()[0] - entry.getValue()[1]);
            dto.addProperty("reviewCount", entry.getValue()[0]);
            dto.addProperty("reviewedCount", entry.getValue()[1]);
            list.add(dto);
        }
        JsonObject answer = new JsonObject();
        answer.add("repeatLearnStatisticsDtoList", list);
        return answer;
    }

    /** The reviews due on the day of dateTime, of all subjects, with the subjects' ids. */
    static JsonObject dayQuestions(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        if (request.query("dateTime") == null) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数dateTime");
        }
        long day = StandInModel.startOfDay(request.queryLong("dateTime", 0));
        JsonArray list = new JsonArray();
        Set<Integer> subjects = new LinkedHashSet<>();
        synchronized (model) {
            List<StandInModel.Review> due = new ArrayList<>();
            for (StandInModel.Review review : model.reviews(userId)) {
                if (StandInModel.startOfDay(review.reviewTime) == day) {
                    due.add(review);
                }
            }
            due.sort(Comparator.comparingLong(r -> r.addTime));
            for (StandInModel.Review review : due) {
                JsonObject record = record(model, userId, review);
                JsonObject bean = new JsonObject();
                bean.addProperty("id", review.id);
                bean.addProperty("questionId", review.questionId);
                bean.addProperty("subjectId", review.subjectId);
                bean.addProperty("offlineFlag", review.offlineFlag);
                bean.addProperty("offlineUrl", review.offlineUrl);
                bean.addProperty("createTime", review.addTime);
                bean.addProperty("dateTime", review.reviewTime);
                bean.addProperty("reviewed", review.reviewedTime == null ? 0 : 1);
                if (record != null) {
                    bean.addProperty("collectCreateTime", Json.time(record, "createTime"));
                    bean.add("masteryId", record.get("masteryId"));
                    bean.add("scene", record.get("scene"));
                }
                list.add(bean);
                subjects.add(review.subjectId);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("repeatLearnQuestionList", list);
        answer.add("subjectIdList", StandInModel.GSON.toJsonTree(subjects));
        return answer;
    }

    /**
     * For each question asked, the student's collect record and the question's content (left
     * out when the app's modifyTime is already current), or his offline record.
     */
    static JsonObject questionDetails(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonElement body = request.json();
        if (!body.isJsonObject() || !body.getAsJsonObject().has("questionIdList")) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少questionIdList");
        }
        JsonArray details = new JsonArray();
        synchronized (model) {
            for (JsonElement e : body.getAsJsonObject().getAsJsonArray("questionIdList")) {
                String questionId = e.getAsJsonObject().get("questionId").getAsString();
                long known = Json.time(e.getAsJsonObject(), "modifyTime");
                JsonObject detail = new JsonObject();
                JsonObject offline = find(model.offlineQuestions(userId), questionId);
                if (offline != null) {
                    detail.add("offLineInfoDto", offline.deepCopy());
                } else {
                    JsonObject collect = find(model.collects(userId), questionId);
                    JsonObject question = model.question(questionId);
                    if (collect == null && question == null) {
                        throw new ApiException(ApiException.CODE_NOT_FOUND, "题目不存在: " + questionId);
                    }
                    if (collect != null) {
                        detail.add("collectQuestionDto", collect.deepCopy());
                    }
                    if (question != null && (known == 0 || Json.time(question, "modifyTime") > known)) {
                        detail.add("questionInfoResponse", question);
                    }
                }
                details.add(detail);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("repeatLearnQuestionDetailList", details);
        return answer;
    }

    /**
     * Marks the reviews of ids done (reviewed=1 is the only change the plan knows) and
     * schedules each question's next review. Reviews not yet due can't be done; ones already done
     * stay as they are. Answers the number of reviews done now.
     */
    static int complete(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request, "请求体为空");
        if (!body.has("reviewed") || body.get("reviewed").getAsInt() != 1) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "reviewed只能为1");
        }
        List<String> ids = strings(body, "ids");
        if (ids.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "ids为空");
        }
        long now = System.currentTimeMillis();
        long tomorrow = StandInModel.startOfDay(now) + StandInModel.DAY;
        synchronized (model) {
            List<StandInModel.Review> chosen = new ArrayList<>();
            for (String id : ids) {
                StandInModel.Review found = null;
                for (StandInModel.Review review : model.reviews(userId)) {
                    if (id.equals(review.id)) {
                        found = review;
                    }
                }
                if (found == null) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "复习记录不存在: " + id);
                }
                if (found.reviewTime >= tomorrow) {
                    throw new ApiException(ApiException.CODE_BAD_REQUEST, "还未到复习时间: " + id);
                }
                chosen.add(found);
            }
            int done = 0;
            for (StandInModel.Review review : chosen) {
                if (review.reviewedTime == null) {
                    review.reviewedTime = now;
                    model.scheduleNextReview(userId, review);
                    done++;
                }
            }
            return done;
        }
    }

    /**
     * Takes questions out of the review plan: those of questionIds, or with deleteAll every
     * question of subjectId due on the day of dateTime. Their pending reviews go; done ones stay.
     * Answers the number of questions taken out.
     */
    static int remove(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request, "请求体为空");
        boolean deleteAll = body.has("deleteAll") && body.get("deleteAll").getAsBoolean();
        Set<String> questionIds = new LinkedHashSet<>(strings(body, "questionIds"));
        synchronized (model) {
            if (deleteAll) {
                if (!body.has("dateTime") || !body.has("subjectId")) {
                    throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少dateTime或subjectId");
                }
                long day = StandInModel.startOfDay(body.get("dateTime").getAsLong());
                int subjectId = body.get("subjectId").getAsInt();
                for (StandInModel.Review review : model.reviews(userId)) {
                    if (review.reviewedTime == null && review.subjectId == subjectId
                            && StandInModel.startOfDay(review.reviewTime) == day) {
                        questionIds.add(review.questionId);
                    }
                }
            } else if (questionIds.isEmpty()) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "questionIds为空");
            }
            int removed = 0;
            for (String questionId : questionIds) {
                if (model.reviews(userId).removeIf(r -> r.reviewedTime == null && questionId.equals(r.questionId))) {
                    model.touchRepeatLearnTime(userId, questionId, 0L);
                    removed++;
                }
            }
            return removed;
        }
    }

    /** The interval nodes of each of the student's subjects. */
    static JsonObject nodes(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonArray list = new JsonArray();
        synchronized (model) {
            for (Integer subjectId : model.student(userId).subjectIdList) {
                List<Integer> nodes = model.reviewNodes(userId, subjectId);
                JsonObject info = new JsonObject();
                info.addProperty("reviewCount", nodes.size());
                info.add("selectedNode", StandInModel.GSON.toJsonTree(nodes));
                info.addProperty("subjectId", subjectId);
                String name = model.dictionaryName("subject", subjectId);
                info.addProperty("subjectName", name == null ? "" : name);
                list.add(info);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("selectedNodeInfoList", list);
        return answer;
    }

    /**
     * Stores a subject's interval nodes (at least one, each 1..5); they apply to reviews
     * scheduled from now on. Answers the stored nodes.
     */
    static String saveNodes(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request, "请求体为空");
        if (!body.has("subjectId")) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少subjectId");
        }
        int subjectId = body.get("subjectId").getAsInt();
        Set<Integer> nodes = new TreeSet<>();
        for (String node : strings(body, "selectedNodeList")) {
            int n = Integer.parseInt(node);
            if (n < 1 || n > StandInModel.REVIEW_NODE_DAYS.length) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "复习节点不存在: " + n);
            }
            nodes.add(n);
        }
        if (nodes.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "至少选择一个复习节点");
        }
        synchronized (model) {
            if (!model.student(userId).subjectIdList.contains(subjectId)) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "学生没有该学科: " + subjectId);
            }
            model.setReviewNodes(userId, subjectId, new ArrayList<>(nodes));
        }
        return nodes.toString();
    }

    /** The student's collect or offline record of the review's question, or null. */
    private static JsonObject record(StandInModel model, String userId, StandInModel.Review review) {
        return find(review.offlineFlag == 1 ? model.offlineQuestions(userId) : model.collects(userId), review.questionId);
    }

    private static List<String> strings(JsonObject body, String key) {
        List<String> values = new ArrayList<>();
        if (body.has(key) && body.get(key).isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray(key)) {
                values.add(e.getAsString());
            }
        }
        return values;
    }
}
