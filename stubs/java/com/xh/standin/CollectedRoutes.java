// Stand-in for the app's backend, not to be had here: the routes of the collected wrong questions:
// custom categories, shield lists, micro-lectures, question contents,
// collecting and cancelling, moving questions between categories and error reports, answered from
// the model and changing it as the requests ask.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.xh.standin.Json.absolute;
import static com.xh.standin.Json.integer;
import static com.xh.standin.Json.object;
import static com.xh.standin.Json.string;

final class CollectedRoutes {

    static final String CATEGORY_LIST = "/demo/api/v1/category/student/{u}/subject/{s}/collect/category/list";
    static final String CATEGORY_CREATE = "/api/v1/category/student/{u}/collect/category/create";
    static final String CATEGORY_RENAME = "/api/v1/category/student/{u}/collect/category/name/update";
    static final String CATEGORY_DELETE = "/api/v1/category/student/{u}/collect/category/delete";
    static final String SHIELD_LIST = "/api/v1/collect/student/{u}/questions/check";
    static final String LECTURE_EXIST = "/api/v1/lecture/users/{u}/exist";
    static final String LECTURE_INFO = "/api/v1/lecture/user/{u}/info";
    static final String QUESTION_CONTENT = "/api/v1/question/user/{u}/content";
    static final String COLLECT = "/api/v1/collect/student/{u}/question";
    static final String CANCEL_BATCH = "/demo/api/v2/collect/students/{u}/question/cancel";
    static final String MOVE_TO_CATEGORY = "/api/v1/collect/students/{u}/question/category/update";
    static final String REPORT_ERROR = "/api/v1/question/user/{u}/report/error";

    /** collect of a collected record; CANCELLED once the student took it back. */
    static final int COLLECTED = 1;
    static final int CANCELLED = 2;
    /** type of the batch cancel: offline questions or collected (online) ones. */
    static final int TYPE_OFFLINE = 1;

    private CollectedRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(CATEGORY_LIST, request -> categoryList(model, request));
        router.post(CATEGORY_CREATE, request -> createCategory(model, request));
        router.post(CATEGORY_RENAME, request -> renameCategory(model, request));
        router.delete(CATEGORY_DELETE, request -> deleteCategory(model, request));
        router.get(SHIELD_LIST, request -> shieldList(model, request));
        router.post(LECTURE_EXIST, request -> questionsWithLecture(model, request));
        router.get(LECTURE_INFO, request -> lecturesOf(model, request));
        router.post(QUESTION_CONTENT, request -> questionContents(model, request));
        router.post(COLLECT, request -> collect(model, request));
        router.post(CANCEL_BATCH, request -> cancelBatch(model, request));
        router.post(MOVE_TO_CATEGORY, request -> moveToCategory(model, request));
        router.post(REPORT_ERROR, request -> reportError(model, request));
    }

    /**
     * The student's categories of the subject, oldest first, each with questionCount (its
     * collected and offline questions together) and offlineWrongCount (the offline ones). sortType
     * names the caller's use and does not change the answer.
     */
    static JsonArray categoryList(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        int subjectId = intParam(request.pathParam("s"), "subjectId");
        JsonArray answer = new JsonArray();
        synchronized (model) {
            for (JsonObject category : model.categories(userId)) {
                if (integer(category, "subjectId") != subjectId) {
                    continue;
                }
                String id = category.get("id").getAsString();
                int online = 0;
                for (JsonObject collect : model.collects(userId)) {
                    if (integer(collect, "collect") == COLLECTED && integer(collect, "subjectId") == subjectId
                            && strings(collect, "categoryIdList").contains(id)) {
                        online++;
                    }
                }
                int offline = 0;
                for (JsonObject question : model.offlineQuestions(userId)) {
                    if (integer(question, "subjectId") == subjectId && strings(question, "categoryIdList").contains(id)) {
                        offline++;
                    }
                }
                JsonObject bean = category.deepCopy();
                bean.addProperty("questionCount", online + offline);
                bean.addProperty("offlineWrongCount", offline);
                answer.add(bean);
            }
        }
        return answer;
    }

    /** A new category of the subject; its name must be new among the subject's categories. */
    static JsonObject createCategory(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        String name = categoryName(body);
        int subjectId = integer(body, "subjectId");
        synchronized (model) {
            checkNameFree(model, userId, subjectId, name, null);
            JsonObject category = new JsonObject();
            category.addProperty("id", "c" + model.nextId());
            category.addProperty("categoryName", name);
            category.addProperty("custom", true);
            category.addProperty("subjectId", subjectId);
            model.categories(userId).add(category);
            JsonObject answer = category.deepCopy();
            answer.addProperty("questionCount", 0);
            answer.addProperty("offlineWrongCount", 0);
            return answer;
        }
    }

    /** Renames the category primaryId. */
    static JsonObject renameCategory(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        String name = categoryName(body);
        synchronized (model) {
            JsonObject category = category(model, userId, string(body, "primaryId"));
            checkNameFree(model, userId, integer(category, "subjectId"), name, category);
            category.addProperty("categoryName", name);
            return category.deepCopy();
        }
    }

    /**
     * Deletes the category primaryId together with its questions, as the app does with its
     * own rows: the collected ones are cancelled (collect 2, a new updateTime, so the next sync
     * hands that on) and the offline ones removed. Answers the time of the change.
     */
    static long deleteCategory(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        String primaryId = request.query("primaryId");
        synchronized (model) {
            JsonObject category = category(model, userId, primaryId);
            model.categories(userId).remove(category);
            long now = model.stamp();
            for (JsonObject collect : model.collects(userId)) {
                if (integer(collect, "collect") == COLLECTED && strings(collect, "categoryIdList").contains(primaryId)) {
                    collect.addProperty("collect", CANCELLED);
                    collect.addProperty("updateTime", now);
                }
            }
            model.offlineQuestions(userId).removeIf(question -> strings(question, "categoryIdList").contains(primaryId));
            return now;
        }
    }

    /** The shield lists the teachers set on the student's collected questions of the subject. */
    static JsonObject shieldList(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        StandInModel.Student student = model.student(userId);
        int subjectId = (int) request.queryLong("subjectId", 0);
        JsonArray checks = new JsonArray();
        synchronized (model) {
            for (JsonObject collect : model.collects(userId)) {
                List<String> shields = strings(collect, "shieldList");
                if (integer(collect, "subjectId") != subjectId || shields.isEmpty()) {
                    continue;
                }
                JsonObject dto = new JsonObject();
                dto.addProperty("questionId", string(collect, "questionId"));
                dto.add("shieldList", collect.get("shieldList").deepCopy());
                checks.add(dto);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("collectQuestionCheckDtoList", checks);
        answer.addProperty("studentId", student.studentId);
        answer.addProperty("subjectId", subjectId);
        return answer;
    }

    /** Those of the questionIds that a micro-lecture explains. */
    static JsonArray questionsWithLecture(StandInModel model, ApiRequest request) {
        model.student(request.pathParam("u"));
        List<String> asked = strings(object(request), "questionIds");
        Set<String> answer = new LinkedHashSet<>();
        synchronized (model) {
            for (String questionId : asked) {
                for (JsonObject lecture : model.lectures()) {
                    if (strings(lecture, "questionIds").contains(questionId)) {
                        answer.add(questionId);
                    }
                }
            }
        }
        JsonArray array = new JsonArray();
        answer.forEach(array::add);
        return array;
    }

    /** The micro-lectures of the question questionId, their media URLs on this server. */
    static JsonArray lecturesOf(StandInModel model, ApiRequest request) {
        model.student(request.pathParam("u"));
        String questionId = request.query("questionId");
        if (questionId == null || questionId.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数questionId");
        }
        JsonArray answer = new JsonArray();
        synchronized (model) {
            for (JsonObject lecture : model.lectures()) {
                if (strings(lecture, "questionIds").contains(questionId)) {
                    JsonObject bean = lecture.deepCopy();
                    bean.remove("questionIds");
                    absolute(bean, "lectureUrl", request);
                    answer.add(bean);
                }
            }
        }
        return answer;
    }

    /**
     * The contents of the asked questions that changed after the modifyTime the app holds
     * (0 for none), with their children when needSonQuestion; unknown ids are left out.
     */
    static JsonArray questionContents(StandInModel model, ApiRequest request) {
        model.student(request.pathParam("u"));
        JsonObject body = object(request);
        boolean withChildren = !body.has("needSonQuestion") || body.get("needSonQuestion").isJsonNull()
                || body.get("needSonQuestion").getAsBoolean();
        JsonArray answer = new JsonArray();
        JsonElement asked = body.get("questionIdList");
        if (asked == null || !asked.isJsonArray()) {
            return answer;
        }
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement element : asked.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String questionId = string(item, "questionId");
            long held = Json.time(item, "modifyTime");
            JsonObject question = questionId == null ? null : model.question(questionId);
            if (question == null || !seen.add(questionId) || Json.time(question, "modifyTime") <= held) {
                continue;
            }
            if (withChildren && question.has("sonQuestionIds")) {
                JsonArray children = new JsonArray();
                for (String childId : string(question, "sonQuestionIds").split(",")) {
                    JsonObject child = model.question(childId.trim());
                    if (child != null) {
                        absolute(child, "listeningUrl", request);
                        children.add(child);
                    }
                }
                question.add("childList", children);
            }
            absolute(question, "listeningUrl", request);
            answer.add(question);
        }
        return answer;
    }

    /**
     * Collects (collect 1) or cancels (collect 2) one question of the student. Collecting
     * keeps what the request says of it; cancelling keeps the record with collect 2. Answers the
     * record's new updateTime.
     */
    static long collect(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        String questionId = string(body, "questionId");
        if (questionId == null || questionId.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数questionId");
        }
        int subjectId = integer(body, "subjectId");
        int collect = integer(body, "collect");
        synchronized (model) {
            JsonObject record = collectRecord(model, userId, questionId, subjectId);
            long now = model.stamp();
            if (collect == CANCELLED) {
                if (record == null || integer(record, "collect") != COLLECTED) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "题目未收藏: " + questionId);
                }
                record.addProperty("collect", CANCELLED);
                record.addProperty("updateTime", now);
                return now;
            }
            if (collect != COLLECTED) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "参数collect错误: " + collect);
            }
            if (model.question(questionId) == null) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "题目不存在: " + questionId);
            }
            if (record == null) {
                record = new JsonObject();
                record.addProperty("createTime", now);
                model.collects(userId).add(record);
            }
            keepCollected(record, body, now);
            return now;
        }
    }

    /**
     * Takes back the questionIdList: collected ones of the subject (type 2) are cancelled
     * with a new updateTime, offline ones (type 1) removed, all or none (an id that is not one of
     * the student's offline questions fails). Answers the time of the change.
     */
    static long cancelBatch(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        List<String> questionIds = chosen(body);
        int subjectId = integer(body, "subjectId");
        synchronized (model) {
            long now = model.stamp();
            if (integer(body, "type") == TYPE_OFFLINE) {
                List<JsonObject> offline = model.offlineQuestions(userId);
                for (String questionId : questionIds) {
                    if (offline.stream().noneMatch(question -> questionId.equals(string(question, "questionId")))) {
                        throw new ApiException(ApiException.CODE_NOT_FOUND, "线下错题不存在: " + questionId);
                    }
                }
                offline.removeIf(question -> questionIds.contains(string(question, "questionId")));
                return now;
            }
            for (JsonObject collect : model.collects(userId)) {
                if (questionIds.contains(string(collect, "questionId")) && integer(collect, "subjectId") == subjectId
                        && integer(collect, "collect") == COLLECTED) {
                    collect.addProperty("collect", CANCELLED);
                    collect.addProperty("updateTime", now);
                }
            }
            return now;
        }
    }

    /** Moves the questionIdList of the subject into the one category newCategoryId. */
    static long moveToCategory(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        List<String> questionIds = chosen(body);
        int subjectId = integer(body, "subjectId");
        synchronized (model) {
            String categoryId = category(model, userId, string(body, "newCategoryId")).get("id").getAsString();
            long now = model.stamp();
            for (JsonObject collect : model.collects(userId)) {
                if (questionIds.contains(string(collect, "questionId")) && integer(collect, "subjectId") == subjectId) {
                    JsonArray ids = new JsonArray();
                    ids.add(categoryId);
                    collect.add("categoryIdList", ids);
                    collect.addProperty("updateTime", now);
                }
            }
            return now;
        }
    }

    /** Keeps the student's report of an error in a question; a reason type is required. */
    static boolean reportError(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        model.student(userId);
        JsonObject body = object(request);
        String questionId = string(body, "questionId");
        if (questionId == null || model.question(questionId) == null) {
            throw new ApiException(ApiException.CODE_NOT_FOUND, "题目不存在: " + questionId);
        }
        String reasons = string(body, "errorReasonType");
        if (reasons == null || reasons.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少错误类型");
        }
        JsonObject report = body.deepCopy();
        report.addProperty("studentId", Long.parseLong(userId.trim()));
        report.addProperty("createTime", model.stamp());
        synchronized (model) {
            model.errorReports().add(report);
        }
        return true;
    }

    // ---- helpers

    /** The student's latest record of questionId in the subject, or null. */
    static JsonObject collectRecord(StandInModel model, String userId, String questionId, int subjectId) {
        JsonObject record = null;
        for (JsonObject item : model.collects(userId)) {
            if (questionId.equals(string(item, "questionId")) && integer(item, "subjectId") == subjectId) {
                record = item;
            }
        }
        return record;
    }

    /** Keeps on the record what the collect request says of the question, collected now. */
    static void keepCollected(JsonObject record, JsonObject body, long now) {
        for (String key : new String[]{"questionId", "subjectId", "scene", "questionSystemType", "questionUserType",
                "masteryId", "categoryIdList", "tagList", "answerDto", "grade", "textBookVersion", "bookId",
                "catalogId", "catalogName"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                record.add(key, body.get(key).deepCopy());
            }
        }
        if (body.has("wrongLabelDto") && body.get("wrongLabelDto").isJsonArray()) {
            record.add("wrongLabelList", body.get("wrongLabelDto").deepCopy());
        }
        record.addProperty("collect", COLLECTED);
        record.addProperty("realCreateTime", now);
        record.addProperty("updateTime", now);
    }

    /** The questionIdList of the body; none chosen fails. */
    private static List<String> chosen(JsonObject body) {
        List<String> questionIds = strings(body, "questionIdList");
        if (questionIds.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "未选择题目");
        }
        return questionIds;
    }

    private static JsonObject category(StandInModel model, String userId, String id) {
        for (JsonObject category : model.categories(userId)) {
            if (category.get("id").getAsString().equals(id)) {
                return category;
            }
        }
        throw new ApiException(ApiException.CODE_NOT_FOUND, "分类不存在: " + id);
    }

    private static String categoryName(JsonObject body) {
        String name = string(body, "typeName");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "分类名称不能为空");
        }
        return name.trim();
    }

    private static void checkNameFree(StandInModel model, String userId, int subjectId, String name, JsonObject except) {
        for (JsonObject category : model.categories(userId)) {
            if (category != except && integer(category, "subjectId") == subjectId && name.equals(string(category, "categoryName"))) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "分类名称已存在");
            }
        }
    }

    private static int intParam(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "参数" + name + "格式错误: " + value);
        }
    }

    /** The items of an array field as strings; an absent field, or one kept as "a,b" text, too. */
    private static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return list;
        }
        if (value.isJsonArray()) {
            for (Iterator<JsonElement> it = value.getAsJsonArray().iterator(); it.hasNext(); ) {
                JsonElement item = it.next();
                if (!item.isJsonNull()) {
                    list.add(item.getAsString());
                }
            }
        } else {
            for (String part : value.getAsString().split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    /** A WAV file of seconds of a 440 Hz tone (8 kHz, 8 bit, mono), for listening and lecture media. */
    static byte[] tone(int seconds) {
        int rate = 8000;
        int samples = rate * Math.max(1, seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        for (char c : text.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
