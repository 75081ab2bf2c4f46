// Stand-in for the app's backend, not to be had here: the routes of the question detail and the
// redo screens: the student's annotation and tags of collected
// questions, their category, mastery and wrong reasons, questions of the bank recommended for
// practice from one question (an exercise), the results of redone questions and the rating of a
// recommendation. Collect records are StandInModel.collects, offline ones
// StandInModel.offlineQuestions, exercises and redo results StandInModel.exercises / redoGames.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.xh.standin.Json.array;
import static com.xh.standin.Json.find;
import static com.xh.standin.Json.integer;
import static com.xh.standin.Json.object;
import static com.xh.standin.Json.string;
import static com.xh.standin.Json.strings;

final class DetailRoutes {

    static final String STU_MODIFY = "/api/v1/collect/student/{u}/question/update";
    static final String CATEGORY_UPDATE = "/api/v2/collect/students/{u}/question/category/update";
    static final String RECOMMEND = "/api/v1/question/users/{u}/recommend";
    static final String REDO_SUBMIT = "/api/v1/game/students/{u}/redo/submit";
    static final String REASON = "/api/v1/question/users/{u}/option/{type}/reason";

    /** Questions one recommendation holds. */
    static final int RECOMMEND_SIZE = 1;

    private DetailRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.post(STU_MODIFY, request -> stuModify(model, request));
        router.post(CATEGORY_UPDATE, request -> categoryUpdate(model, request));
        router.post(RECOMMEND, request -> recommend(model, request));
        router.post(REDO_SUBMIT, request -> redoSubmit(model, request));
        router.post(REASON, request -> reason(model, request));
    }

    /**
     * Per question, the annotation (a file this server stored; null keeps the one held) and
     * the tag list (null keeps it). Answers one result a question, with errorMessage when refused.
     */
    static JsonObject stuModify(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonArray items = array(object(request), "collectQuestionUpdateDtoList");
        if (items.size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有要更新的题目");
        }
        JsonArray results = new JsonArray();
        synchronized (model) {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                String questionId = string(item, "questionId");
                String annotationUrl = string(item, "annotationUrl");
                JsonObject record = find(model.collects(userId), questionId);
                String error = null;
                if (record == null) {
                    error = "错题本中没有该题";
                } else if (annotationUrl != null && storedFile(model, annotationUrl) == null) {
                    error = "批注文件不存在: " + annotationUrl;
                }
                JsonObject result = new JsonObject();
                result.addProperty("questionId", questionId);
                if (error == null) {
                    if (annotationUrl != null) {
                        JsonObject answerDto = record.has("answerDto") && record.get("answerDto").isJsonObject()
                                ? record.getAsJsonObject("answerDto") : new JsonObject();
                        answerDto.addProperty("annotationUrl", annotationUrl);
                        record.add("answerDto", answerDto);
                    }
                    if (item.has("tagList") && item.get("tagList").isJsonArray()) {
                        record.add("tagList", item.getAsJsonArray("tagList").deepCopy());
                    }
                    record.addProperty("updateTime", System.currentTimeMillis());
                    result.addProperty("updateTime", record.get("updateTime").getAsLong());
                } else {
                    result.addProperty("errorMessage", error);
                }
                results.add(result);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("questionUpdateResultDtoList", results);
        return answer;
    }

    /**
     * The category, mastery, subject and wrong reasons of the questions, collect records for
     * type 2 and offline records for type 1; answers their new updateTime.
     */
    static long categoryUpdate(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        List<String> questionIds = strings(body, "questionIdList");
        if (questionIds.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有选择题目");
        }
        int type = integer(body, "type");
        if (type != 1 && type != 2) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "未知的题目类型: " + type);
        }
        String categoryId = string(body, "newCategoryId");
        int subjectId = integer(body, "newSubjectId");
        long now = System.currentTimeMillis();
        synchronized (model) {
            List<JsonObject> records = type == 1 ? model.offlineQuestions(userId) : model.collects(userId);
            List<JsonObject> found = new ArrayList<>();
            for (String questionId : questionIds) {
                JsonObject record = find(records, questionId);
                if (record == null) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "错题本中没有该题: " + questionId);
                }
                found.add(record);
            }
            for (JsonObject record : found) {
                JsonArray categories = new JsonArray();
                if (categoryId != null && !categoryId.isEmpty()) {
                    categories.add(categoryId);
                }
                record.add("categoryIdList", categories);
                record.addProperty("masteryId", integer(body, "newMasteryId"));
                if (subjectId > 0) {
                    record.addProperty("subjectId", subjectId);
                }
                JsonArray labels = new JsonArray();
                for (String label : strings(body, "newWrongLabelList")) {
                    // An offline record keeps its wrong reasons as plain names (OffLineQuestion.wrongLabelList).
                    if (type == 1) {
                        labels.add(label);
                        continue;
                    }
                    JsonObject wrongLabel = new JsonObject();
                    wrongLabel.addProperty("label", label);
                    labels.add(wrongLabel);
                }
                record.add("wrongLabelList", labels);
                record.addProperty("updateTime", now);
            }
        }
        return now;
    }

    /**
     * Questions of the bank like questionId — same subject, a knowledge point in common,
     * nearest in difficulty to it (one step harder when the student got it right) — that are not in
     * his wrong-question book and that no earlier recommendation from it gave him, as a new
     * exercise. None left: an empty answer, no exercise.
     */
    static JsonObject recommend(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        String questionId = request.query("questionId");
        if (questionId == null || questionId.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少questionId");
        }
        long right = request.queryLong("right", 0L);
        JsonObject answer = new JsonObject();
        JsonArray ids = new JsonArray();
        JsonArray questions = new JsonArray();
        synchronized (model) {
            JsonObject source = model.question(questionId);
            if (source == null) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "题库中没有该题: " + questionId);
            }
            Set<String> given = new HashSet<>();
            for (StandInModel.Exercise exercise : model.exercises(userId)) {
                if (questionId.equals(exercise.sourceQuestionId)) {
                    given.addAll(exercise.questionIds);
                }
            }
            for (JsonObject collect : model.collects(userId)) {
                given.add(string(collect, "questionId"));
            }
            Set<String> points = tagCodes(source);
            int target = integer(source, "difficulty") + (right == 1 ? 1 : 0);
            List<JsonObject> candidates = new ArrayList<>();
            for (String id : model.questionIds()) {
                JsonObject question = model.question(id);
                Set<String> common = tagCodes(question);
                common.retainAll(points);
                if (!id.equals(questionId) && !given.contains(id) && !common.isEmpty()
                        && integer(question, "subjectId") == integer(source, "subjectId")) {
                    candidates.add(question);
                }
            }
            candidates.sort(Comparator.comparingInt(q -> Math.abs(integer(q, "difficulty") - target)));
            List<String> chosen = new ArrayList<>();
            for (JsonObject question : candidates.subList(0, Math.min(RECOMMEND_SIZE, candidates.size()))) {
                String id = string(question, "questionId");
                chosen.add(id);
                ids.add(id);
                JsonObject item = new JsonObject();
                item.addProperty("questionId", id);
                item.addProperty("parentQuestionId", "0");
                questions.add(item);
            }
            if (!chosen.isEmpty()) {
                answer.addProperty("exerciseId", model.addExercise(userId, questionId, chosen).exerciseId);
            }
        }
        answer.add("questionIds", ids);
        answer.add("questions", questions);
        return answer;
    }

    /**
     * A redone question (with its sub-questions) and how the student did; the questions must
     * be in the bank, and for gameType 2 belong to his exercise exerciseId. A localId sent before is
     * kept once.
     */
    static boolean redoSubmit(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        JsonArray questions = array(body, "questionDto");
        if (questions.size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有作答的题目");
        }
        synchronized (model) {
            StandInModel.Exercise exercise = null;
            if (integer(body, "gameType") == 2) {
                exercise = model.exercise(userId, parseLong(string(body, "exerciseId")));
                if (exercise == null) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "练习不存在: " + string(body, "exerciseId"));
                }
            }
            for (JsonElement e : questions) {
                String questionId = string(e.getAsJsonObject(), "questionId");
                if (questionId == null || model.question(questionId) == null) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "题库中没有该题: " + questionId);
                }
            }
            String mainQuestion = string(questions.get(0).getAsJsonObject(), "questionId");
            if (exercise != null && !exercise.questionIds.contains(mainQuestion)) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "该题不在练习中: " + mainQuestion);
            }
            List<JsonObject> games = model.redoGames(userId);
            String localId = string(body, "localId");
            for (JsonObject game : games) {
                if (localId != null && localId.equals(string(game, "localId"))) {
                    return true;
                }
            }
            JsonObject game = body.deepCopy();
            game.addProperty("submitTime", System.currentTimeMillis());
            games.add(game);
        }
        return true;
    }

    /**
     * The student's rating of a recommendation (type 1 accurate, 2 not accurate, with at
     * least one reason among the config's recommendConfigList options).
     */
    static boolean reason(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        int type = (int) parseLong(request.pathParam("type"));
        if (type != 1 && type != 2) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "未知的评价: " + type);
        }
        JsonObject body = object(request);
        List<Integer> reasons = new ArrayList<>();
        for (String option : strings(body, "questionList")) {
            reasons.add((int) parseLong(option));
        }
        synchronized (model) {
            StandInModel.Exercise exercise = model.exercise(userId, parseLong(string(body, "exerciseId")));
            if (exercise == null) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "练习不存在: " + string(body, "exerciseId"));
            }
            if (!exercise.questionIds.contains(string(body, "questionId"))) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "该题不在练习中: " + string(body, "questionId"));
            }
            if (type == 2) {
                if (reasons.isEmpty()) {
                    throw new ApiException(ApiException.CODE_BAD_REQUEST, "请选择原因");
                }
                Set<Integer> options = new HashSet<>();
                for (JsonElement e : array(model.configTemplate(), "recommendConfigList")) {
                    options.add(integer(e.getAsJsonObject(), "option"));
                }
                for (Integer reason : reasons) {
                    if (!options.contains(reason)) {
                        throw new ApiException(ApiException.CODE_BAD_REQUEST, "未知的原因: " + reason);
                    }
                }
            }
            exercise.rating = type;
            exercise.reasons = type == 2 ? reasons : new ArrayList<>();
        }
        return true;
    }

    /** The stored file a URL of this server's file download names, or null. */
    static StandInModel.StoredFile storedFile(StandInModel model, String url) {
        int at = url.indexOf("/files/");
        if (!url.startsWith("http") || at < 0) {
            return null;
        }
        String[] rest = url.substring(at + "/files/".length()).split("/");
        return rest.length < 1 ? null : model.file(rest[0]);
    }

    private static Set<String> tagCodes(JsonObject question) {
        Set<String> codes = new HashSet<>();
        for (JsonElement node : array(question, "nodes")) {
            String code = string(node.getAsJsonObject(), "tagCode");
            if (code != null) {
                codes.add(code);
            }
        }
        return codes;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "不是数字: " + value);
        }
    }
}
