// Stand-in for the app's backend, not to be had here: the routes of the history wrong questions
// and the textbook catalog: the wrong questions pushed to the
// student and his cloud homework, collecting a batch of them, the review-plan status and batch,
// the textbook catalogs and linking questions to a chapter, answered from the model and changing
// it as the requests ask.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.xh.standin.Json.absolute;
import static com.xh.standin.Json.integer;
import static com.xh.standin.Json.object;
import static com.xh.standin.Json.string;
import static com.xh.standin.Json.strings;

final class HistoryRoutes {

    static final String WRONG_QUESTIONS = "/api/v1/wrong/question/user/{u}/infos";
    static final String HOMEWORKS = "/api/v1/wrong/question/user/{u}/homework/list";
    static final String COLLECT_BATCH = "/api/v1/collect/student/{u}/question/batch";
    static final String REVIEW_STATUS = "/api/v1/repeat/learn/studentId/{u}/status";
    static final String REVIEW_BATCH = "/api/v1/repeat/learn/studentId/{u}/batch";
    static final String CATALOG = "/api/v1/book/catalog/studentId/{u}";

    /** collect of a request: collect or take back. */
    static final int COLLECTED = 1;
    static final int CANCELLED = 2;
    /** appFrom of the practice app, whose wrong questions carry a homeWorkScene. */
    static final int APP_FROM_PRACTICE = 1;
    /** questionType of a catalog link: offline questions, else collected (online) ones. */
    static final int OFFLINE_VIEW = 1;

    private HistoryRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(WRONG_QUESTIONS, request -> wrongQuestions(model, request));
        router.get(HOMEWORKS, request -> homeworks(model, request));
        router.post(COLLECT_BATCH, request -> collectBatch(model, request));
        router.get(REVIEW_STATUS, request -> {
            String questionId = request.query("questionId");
            if (questionId == null || questionId.isEmpty()) {
                throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数questionId");
            }
            return model.inReviewPlan(request.pathParam("u"), questionId);
        });
        router.post(REVIEW_BATCH, request -> reviewBatch(model, request));
        router.get(CATALOG, request -> catalog(model, request));
        router.patch(CATALOG, request -> link(model, request, true));
        router.post(CATALOG, request -> link(model, request, false));
    }

    /**
     * One page (pageNo from 1, pageSize) of the wrong questions pushed to the student,
     * latest first, of the subject (0: all) and source appFrom (0: all), made between startTime
     * and endTime; "0" or nothing in homeWorkScene (practice scenes, for appFrom 1 only),
     * homeworkIds and userQuestionTypes (question types; 0 among them means all) filters nothing.
     */
    static JsonObject wrongQuestions(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        long subjectId = request.queryLong("subjectId", 0);
        long appFrom = request.queryLong("appFrom", 0);
        Set<String> scenes = values(request.query("homeWorkScene"));
        Set<String> homeworkIds = values(request.query("homeworkIds"));
        Set<String> types = values(request.query("userQuestionTypes"));
        long start = request.queryLong("startTime", 0);
        long end = request.queryLong("endTime", Long.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        synchronized (model) {
            for (JsonObject wrong : model.historyQuestions(userId)) {
                long created = Json.time(wrong, "createTime");
                if ((subjectId != 0 && integer(wrong, "subjectId") != subjectId)
                        || (appFrom != 0 && integer(wrong, "appFrom") != appFrom)
                        || (appFrom == APP_FROM_PRACTICE && !scenes.isEmpty() && !scenes.contains(string(wrong, "homeWorkScene")))
                        || (!homeworkIds.isEmpty() && !homeworkIds.contains(string(wrong, "homeworkId")))
                        || (!types.isEmpty() && !types.contains(string(wrong, "questionSystemType")))
                        || created < start || created > end) {
                    continue;
                }
                found.add(wrong);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject o) -> Json.time(o, "createTime")).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject wrong : page(found, request)) {
            JsonObject bean = wrong.deepCopy();
            absolute(bean, "note", request);
            page.add(bean);
        }
        JsonObject answer = new JsonObject();
        answer.add("wrongQuestionResponseList", page);
        return answer;
    }

    /**
     * One page of the student's cloud homework of the subject that has wrong questions,
     * committed between startTime and endTime, latest first, each with its errorCount.
     */
    static JsonArray homeworks(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        long subjectId = request.queryLong("subjectId", 0);
        long start = request.queryLong("startTime", 0);
        long end = request.queryLong("endTime", Long.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        synchronized (model) {
            for (JsonObject homework : model.homeworks(userId)) {
                long committed = Json.time(homework, "commitTime");
                if (integer(homework, "subjectId") != subjectId || committed < start || committed > end) {
                    continue;
                }
                int errors = 0;
                for (JsonObject wrong : model.historyQuestions(userId)) {
                    if (string(homework, "homeworkId").equals(string(wrong, "homeworkId"))) {
                        errors++;
                    }
                }
                if (errors > 0) {
                    JsonObject bean = homework.deepCopy();
                    bean.remove("subjectId");
                    bean.addProperty("errorCount", errors);
                    found.add(bean);
                }
            }
        }
        found.sort(Comparator.comparingLong((JsonObject o) -> Json.time(o, "commitTime")).reversed());
        JsonArray answer = new JsonArray();
        page(found, request).forEach(answer::add);
        return answer;
    }

    /**
     * Collects (collect 1) or takes back (collect 2) each question of the list, as one
     * change; collecting keeps what the request says of the question and, with repeatLearnJoin
     * 1, puts it into the review plan. Answers the records' new updateTime.
     */
    static long collectBatch(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonElement json = request.json();
        if (!json.isJsonArray() || json.getAsJsonArray().size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "未选择题目");
        }
        synchronized (model) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                String questionId = string(item, "questionId");
                int collect = integer(item, "collect");
                if (questionId == null || questionId.isEmpty()) {
                    throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数questionId");
                }
                if (collect != COLLECTED && collect != CANCELLED) {
                    throw new ApiException(ApiException.CODE_BAD_REQUEST, "参数collect错误: " + collect);
                }
                if (collect == COLLECTED && model.question(questionId) == null) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "题目不存在: " + questionId);
                }
                items.add(item);
            }
            long now = model.stamp();
            for (JsonObject item : items) {
                String questionId = string(item, "questionId");
                int subjectId = integer(item, "subjectId");
                JsonObject record = CollectedRoutes.collectRecord(model, userId, questionId, subjectId);
                if (integer(item, "collect") == CANCELLED) {
                    if (record != null && integer(record, "collect") == COLLECTED) {
                        record.addProperty("collect", CANCELLED);
                        record.addProperty("updateTime", now);
                    }
                    continue;
                }
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("createTime", now);
                    record.addProperty("collectVersion", 2);
                    model.collects(userId).add(record);
                }
                CollectedRoutes.keepCollected(record, item, now);
                if (integer(item, "repeatLearnJoin") == 1) {
                    model.addToReviewPlan(userId, questionId, subjectId, null);
                }
            }
            return now;
        }
    }

    /**
     * Puts each question of joinRepeatLearnRequestList into the review plan (offline ones,
     * offlineFlag 1, with their offlineUrl). Answers how many were not in the plan before.
     */
    static int reviewBatch(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonElement json = request.json();
        JsonElement list = json.isJsonObject() ? json.getAsJsonObject().get("joinRepeatLearnRequestList") : null;
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "未选择题目");
        }
        int added = 0;
        synchronized (model) {
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                String questionId = string(item, "questionId");
                if (questionId == null || questionId.isEmpty()) {
                    throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数questionId");
                }
                if (!model.inReviewPlan(userId, questionId)) {
                    added++;
                }
                model.addToReviewPlan(userId, questionId, integer(item, "subjectId"),
                        integer(item, "offlineFlag") == 1 ? string(item, "offlineUrl") : null);
            }
        }
        return added;
    }

    /**
     * The catalog of the subject's textbook of the grade and version (no bookId and no
     * catalog when there is none), each chapter with the student's questions linked to it.
     */
    static JsonObject catalog(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        model.student(userId);
        long subjectId = request.queryLong("subjectId", 0);
        long grade = request.queryLong("grade", 0);
        long version = request.queryLong("textBookVersion", 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("grade", grade);
        answer.addProperty("textBookVersion", version);
        JsonArray catalogs = new JsonArray();
        synchronized (model) {
            for (JsonObject book : model.textbooks()) {
                if (integer(book, "subjectId") != subjectId || integer(book, "grade") != grade
                        || integer(book, "textBookVersion") != version) {
                    continue;
                }
                String bookId = string(book, "bookId");
                answer.addProperty("bookId", bookId);
                for (JsonElement element : book.getAsJsonArray("catalogs")) {
                    JsonObject catalog = element.getAsJsonObject().deepCopy();
                    String catalogId = string(catalog, "catalogId");
                    int online = 0;
                    for (JsonObject collect : model.collects(userId)) {
                        if (integer(collect, "collect") == COLLECTED && linked(collect, bookId, catalogId)) {
                            online++;
                        }
                    }
                    int offline = 0;
                    for (JsonObject question : model.offlineQuestions(userId)) {
                        if (linked(question, bookId, catalogId)) {
                            offline++;
                        }
                    }
                    catalog.addProperty("bookId", bookId);
                    catalog.addProperty("onlineQuestionCount", online);
                    catalog.addProperty("offlineQuestionCount", offline);
                    catalog.addProperty("questionCount", online + offline);
                    catalogs.add(catalog);
                }
                break;
            }
        }
        answer.add("catalogCoachDto", catalogs);
        return answer;
    }

    /**
     * PATCH (link true): links the student's questions questionId (collected ones, or
     * offline ones for questionType 1) to the chapter catalogId of the textbook bookId, with its
     * grade and version. POST (link false): takes those of them linked to that chapter off
     * it. Each changed record gets a new updateTime, so the next sync brings it.
     */
    static String link(StandInModel model, ApiRequest request, boolean link) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        List<String> questionIds = strings(body, "questionId");
        if (questionIds.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少题目");
        }
        String bookId = string(body, "bookId");
        String catalogId = string(body, "catalogId");
        synchronized (model) {
            JsonObject chapter = chapter(model, bookId, catalogId);
            boolean offline = integer(body, "questionType") == OFFLINE_VIEW;
            List<JsonObject> records = new ArrayList<>();
            for (String questionId : questionIds) {
                JsonObject record = null;
                for (JsonObject item : offline ? model.offlineQuestions(userId) : model.collects(userId)) {
                    if (questionId.equals(string(item, "questionId"))
                            && (offline || integer(item, "collect") == COLLECTED)) {
                        record = item;
                    }
                }
                if (record == null) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "错题本中没有该题: " + questionId);
                }
                if (link || linked(record, bookId, catalogId)) {
                    records.add(record);
                }
            }
            if (records.isEmpty()) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "题目未关联该目录: " + catalogId);
            }
            long now = model.stamp();
            for (JsonObject record : records) {
                if (link) {
                    record.addProperty("bookId", bookId);
                    record.addProperty("catalogId", catalogId);
                    record.addProperty("catalogName", string(chapter, "catalogName"));
                    record.addProperty("grade", integer(body, "grade"));
                    record.addProperty("textBookVersion", integer(body, "textBookVersion"));
                } else {
                    record.remove("bookId");
                    record.remove("catalogId");
                    record.remove("catalogName");
                }
                record.addProperty("updateTime", now);
            }
        }
        return null;
    }

    // ---- helpers

    private static JsonObject chapter(StandInModel model, String bookId, String catalogId) {
        for (JsonObject book : model.textbooks()) {
            if (bookId != null && bookId.equals(string(book, "bookId"))) {
                for (JsonElement element : book.getAsJsonArray("catalogs")) {
                    if (element.getAsJsonObject().get("catalogId").getAsString().equals(catalogId)) {
                        return element.getAsJsonObject();
                    }
                }
                throw new ApiException(ApiException.CODE_NOT_FOUND, "目录不存在: " + catalogId);
            }
        }
        throw new ApiException(ApiException.CODE_NOT_FOUND, "教材不存在: " + bookId);
    }

    private static boolean linked(JsonObject record, String bookId, String catalogId) {
        return catalogId != null && catalogId.equals(string(record, "catalogId"))
                && (bookId == null || bookId.equals(string(record, "bookId")));
    }

    /** The page pageNo (from 1) of pageSize items; pageSize 0 or less gives all. */
    private static List<JsonObject> page(List<JsonObject> items, ApiRequest request) {
        long pageNo = Math.max(1, request.queryLong("pageNo", 1));
        long pageSize = request.queryLong("pageSize", 0);
        if (pageSize <= 0) {
            return items;
        }
        long from = (pageNo - 1) * pageSize;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return items.subList((int) from, (int) Math.min(items.size(), from + pageSize));
    }

    /** The values of a comma-joined filter; empty for none or "0" alone, and when 0 is among them. */
    private static Set<String> values(String text) {
        Set<String> values = new LinkedHashSet<>();
        if (text == null) {
            return values;
        }
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                values.add(part.trim());
            }
        }
        if (values.contains("0")) {
            values.clear();
        }
        return values;
    }
}
