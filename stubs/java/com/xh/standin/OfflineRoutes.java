// Stand-in for the app's backend, not to be had here: the routes of the photographed (offline)
// wrong questions: the incremental list, recording one or a batch
// (counted against the day's photo times of the student's degree), matching photos to questions
// of the bank, splitting a page into questions, appeals against a failed examination, the
// student's degree, and adding a question to the review plan. Records are kept in
// StandInModel.offlineQuestions in the app's OffLineQuestion field names; a picture URL must be
// one this server stored (see Pictures for the split and the matching).
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import static com.xh.standin.Json.absolute;
import static com.xh.standin.Json.integer;
import static com.xh.standin.Json.object;
import static com.xh.standin.Json.string;

final class OfflineRoutes {

    static final String LIST = "/demo/api/v1/collect/students/{u}/offline/question/list";
    static final String RECORD = "/api/v2/collect/students/{u}/offline/question";
    static final String RECORD_BATCH = "/demo/api/v1/collect/students/{u}/offline/question/batch";
    static final String SUPPLY = "/demo/api/v1/collect/students/{u}/offline/question/supply";
    static final String RECOGNIZE = "/api/v1/collect/student/{u}/offline/question/recognize";
    static final String APPEAL_COUNT = "/api/v1/collect/user/{u}/appeal/count";
    static final String APPEAL = "/api/v1/collect/user/{u}/appeal";
    static final String DEGREE = "/api/v1/student/{u}/sincerityDegree";
    static final String ADD_REVIEW = "/api/v1/repeat/learn/studentId/{u}";

    /** Appeals a student may make in a calendar month. */
    static final int APPEALS_PER_MONTH = 3;
    /** The day's photo times of the student's degree are used up. */
    static final int CODE_NO_PHOTO_TIMES = 4031;
    /** The question cannot be appealed (not failed, already appealed, or no appeals left). */
    static final int CODE_NO_APPEAL = 4032;

    private OfflineRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(LIST, request -> list(model, request));
        router.post(RECORD, request -> recordOne(model, request));
        router.post(RECORD_BATCH, request -> recordBatch(model, request));
        router.post(SUPPLY, request -> supply(model, request));
        router.patch(RECOGNIZE, request -> recognize(model, request));
        router.get(APPEAL_COUNT, request -> appealsLeft(model, request.pathParam("u")));
        router.post(APPEAL, request -> appeal(model, request));
        router.get(DEGREE, request -> {
            StandInModel.Student student = model.student(request.pathParam("u"));
            JsonObject answer = new JsonObject();
            answer.addProperty("studentId", student.studentId);
            answer.addProperty("sincerityDegree", student.sincerityDegree);
            return answer;
        });
        router.post(ADD_REVIEW, request -> addReview(model, request));
    }

    /** The records changed after updateTime, oldest change first, picture URLs absolute. */
    static JsonObject list(StandInModel model, ApiRequest request) {
        long updateTime = request.queryLong("updateTime", 0L);
        JsonArray changed = new JsonArray();
        synchronized (model) {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject record : model.offlineQuestions(request.pathParam("u"))) {
                if (Json.time(record, "updateTime") > updateTime) {
                    records.add(record);
                }
            }
            records.sort(Comparator.comparingLong(o -> Json.time(o, "updateTime")));
            for (JsonObject record : records) {
                JsonObject copy = record.deepCopy();
                absolute(copy, "offlineUrl", request);
                absolute(copy, "updateOfflineUrl", request);
                copy.addProperty("isCanChecked", copy.get("examineStatus").getAsInt() == 1);
                changed.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("offLineInfoDto", changed);
        return answer;
    }

    /** One photo recorded with its tags; answers {offlineId, url}. */
    static JsonObject recordOne(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        String sourceUrl = string(body, "sourceUrl");
        JsonObject record;
        synchronized (model) {
            checkPhotoTimes(model, userId, 1);
            record = newRecord(model, userId, sourceUrl, string(body, "enhancedUrl"),
                    integer(body, "subjectId"), integer(body, "mastery"), strings(body, "tagSortId"),
                    strings(body, "wrongReasons"), null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("offlineId", record.get("questionId").getAsString());
        answer.addProperty("url", sourceUrl);
        return answer;
    }

    /**
     * A list of photos recorded at once, all or none; each may carry its original question,
     * tags, answer, experience and whether to join the review plan.
     */
    static JsonObject recordBatch(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonElement json = request.json();
        if (!json.isJsonArray() || json.getAsJsonArray().size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有要录入的题目");
        }
        JsonArray items = json.getAsJsonArray();
        JsonArray saved = new JsonArray();
        synchronized (model) {
            checkPhotoTimes(model, userId, items.size());
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                checkSubject(model, integer(item, "subjectId"));
                storedPicture(model, string(item, "offlineUrl"));
            }
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                String url = string(item, "offlineUrl");
                String updateUrl = string(item, "updateOfflineUrl");
                JsonObject record = newRecord(model, userId, url, updateUrl == null || updateUrl.isEmpty() ? url : updateUrl,
                        integer(item, "subjectId"), integer(item, "masteryId"), strings(item, "categoryIdList"),
                        strings(item, "wrongLabelList"), string(item, "originalQuestionId"));
                for (String key : new String[]{"tagList", "offlineQuestionAnswer", "questionExperience"}) {
                    if (item.has(key) && !item.get(key).isJsonNull()) {
                        record.add(key, item.get(key).deepCopy());
                    }
                }
                if (integer(item, "repeatLearnJoin") == 1) {
                    model.addToReviewPlan(userId, record.get("questionId").getAsString(),
                            record.get("subjectId").getAsInt(), url);
                }
                JsonObject response = new JsonObject();
                response.addProperty("nowTime", record.get("createTime").getAsLong());
                response.addProperty("offlineId", record.get("questionId").getAsString());
                response.addProperty("url", url);
                saved.add(response);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("offlineQuestionSaveResponseList", saved);
        return answer;
    }

    private static JsonObject newRecord(StandInModel model, String userId, String offlineUrl, String updateOfflineUrl,
                                        int subjectId, int masteryId, List<String> categoryIds,
                                        List<String> wrongLabels, String originalQuestionId) {
        StandInModel.StoredFile picture = storedPicture(model, offlineUrl);
        checkSubject(model, subjectId);
        long now = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        record.addProperty("questionId", "off" + model.nextId());
        record.addProperty("subjectId", subjectId);
        record.addProperty("offlineUrl", offlineUrl);
        record.addProperty("updateOfflineUrl", updateOfflineUrl == null ? offlineUrl : updateOfflineUrl);
        record.addProperty("masteryId", masteryId);
        JsonArray categories = new JsonArray();
        for (String id : categoryIds) {
            if (id != null) {
                categories.add(id);
            }
        }
        record.add("categoryIdList", categories);
        JsonArray labels = new JsonArray();
        wrongLabels.forEach(labels::add);
        record.add("wrongLabelList", labels);
        StandInModel.Student student = model.student(userId);
        record.addProperty("grade", student.grade);
        record.addProperty("examineStatus", 0);
        record.addProperty("appealStatus", 0);
        record.addProperty("violation", false);
        record.addProperty("lastRepeatLearnTime", 0L);
        record.addProperty("createTime", now);
        record.addProperty("realCreateTime", now);
        record.addProperty("updateTime", now);
        if (originalQuestionId != null && !originalQuestionId.isEmpty()) {
            record.addProperty("originalQuestionId", originalQuestionId);
            model.addQuestionPicture(originalQuestionId, picture.data);
        }
        model.offlineQuestions(userId).add(record);
        return record;
    }

    /**
     * The offline_photo times of the student's degree (config userDegrees) less the photos
     * recorded today must cover count; a degree without the power records nothing.
     */
    private static void checkPhotoTimes(StandInModel model, String userId, int count) {
        StandInModel.Student student = model.student(userId);
        Integer usable = null;
        boolean hasPower = false;
        JsonObject config = model.configTemplate();
        if (config.has("userDegrees")) {
            for (JsonElement d : config.getAsJsonObject("userDegrees").getAsJsonArray("degrees")) {
                JsonObject degree = d.getAsJsonObject();
                if (degree.get("degree").getAsInt() != student.sincerityDegree || !degree.has("powers")) {
                    continue;
                }
                for (JsonElement p : degree.getAsJsonArray("powers")) {
                    JsonObject power = p.getAsJsonObject();
                    if ("offline_photo".equals(power.get("functionCode").getAsString())) {
                        hasPower = true;
                        usable = power.has("usableTimes") ? power.get("usableTimes").getAsInt() : null;
                    }
                }
            }
        }
        if (!hasPower) {
            throw new ApiException(CODE_NO_PHOTO_TIMES, "诚拍分过低，已被限制线下拍照功能使用");
        }
        int used = StartupRoutes.offlineCountSince(model, userId, StandInModel.startOfDay(System.currentTimeMillis()));
        if (usable != null && used + count > usable) {
            throw new ApiException(CODE_NO_PHOTO_TIMES, "今日次数已用完");
        }
    }

    private static void checkSubject(StandInModel model, int subjectId) {
        if (model.dictionaryName("subject", subjectId) == null) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "学科不存在: " + subjectId);
        }
    }

    /**
     * For each photo, in order, the bank's question it shows (matched by fingerprint), with
     * the question's subject, knowledge tags and reference answer; unmatched photos come back with
     * the photo only.
     */
    static JsonObject supply(StandInModel model, ApiRequest request) {
        model.student(request.pathParam("u"));
        JsonObject body = object(request);
        JsonArray urls = body.has("offlineUrlList") ? body.getAsJsonArray("offlineUrlList") : new JsonArray();
        if (urls.size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有要识别的图片");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : urls) {
            String url = e.getAsString();
            StandInModel.StoredFile picture = storedPicture(model, url);
            JsonObject supplement = new JsonObject();
            supplement.addProperty("offlineUrl", url);
            String questionId = model.questionOfPicture(picture.data);
            JsonObject question = questionId == null ? null : model.question(questionId);
            if (question != null) {
                supplement.addProperty("originalQuestionId", questionId);
                supplement.addProperty("subjectId", question.get("subjectId").getAsInt());
                JsonArray tags = new JsonArray();
                if (question.has("nodes")) {
                    for (JsonElement n : question.getAsJsonArray("nodes")) {
                        JsonObject tag = new JsonObject();
                        tag.addProperty("tagCode", n.getAsJsonObject().get("tagCode").getAsString());
                        tag.addProperty("tagName", n.getAsJsonObject().get("tagName").getAsString());
                        tags.add(tag);
                    }
                }
                supplement.add("tagList", tags);
                if (question.has("answerFiles") && question.getAsJsonArray("answerFiles").size() > 0) {
                    supplement.addProperty("answerText", question.getAsJsonArray("answerFiles").get(0)
                            .getAsJsonObject().get("answerContent").getAsString());
                }
            }
            result.add(supplement);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /**
     * The page at url split into questions, in the paper-cut cloud's reply (body.data is the
     * JSON text of page_list, each question a box of four corner points).
     */
    static JsonObject recognize(StandInModel model, ApiRequest request) {
        model.student(request.pathParam("u"));
        StandInModel.StoredFile picture = storedPicture(model, string(object(request), "url"));
        BufferedImage image = Pictures.read(picture.data);
        JsonArray contents = new JsonArray();
        for (int[] box : Pictures.questionBoxes(image)) {
            JsonArray pos = new JsonArray();
            int[][] corners = {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]}};
            for (int[] corner : corners) {
                JsonObject point = new JsonObject();
                point.addProperty("x", corner[0]);
                point.addProperty("y", corner[1]);
                pos.add(point);
            }
            JsonObject content = new JsonObject();
            content.addProperty("doc_index", contents.size());
            content.add("pos", pos);
            contents.add(content);
        }
        // A recognition service reports what it read from the page, but here those values are
        // fixed whatever the picture shows: text is empty, ids and prism_wordsInfo are empty
        // arrays, and angle is always 0. Only the question boxes are taken from the picture.
        JsonArray subjects = new JsonArray();
        if (contents.size() > 0) {
            JsonObject subject = new JsonObject();
            subject.add("content_list_info", contents);
            subject.add("ids", new JsonArray());
            subject.addProperty("is_multipage", false);
            subject.add("prism_wordsInfo", new JsonArray());
            subject.addProperty("text", "");
            subjects.add(subject);
        }
        JsonObject page = new JsonObject();
        page.addProperty("angle", 0);
        page.addProperty("doc_index", 0);
        page.addProperty("page_id", 0);
        page.addProperty("width", image.getWidth());
        page.addProperty("height", image.getHeight());
        page.addProperty("orgWidth", image.getWidth());
        page.addProperty("orgHeight", image.getHeight());
        page.add("subject_list", subjects);
        JsonArray pages = new JsonArray();
        pages.add(page);
        String requestId = "standin-" + model.nextId();
        JsonObject data = new JsonObject();
        data.addProperty("algo_version", "standin");
        data.add("page_list", pages);
        data.addProperty("requestId", requestId);
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("data", StandInModel.GSON.toJson(data));
        body.addProperty("requestId", requestId);
        JsonObject headers = new JsonObject();
        headers.addProperty("Content-Type", "application/json;charset=utf-8");
        headers.addProperty("x-acs-request-id", requestId);
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        answer.add("headers", headers);
        return answer;
    }

    /** E60a: appeals left to the student this month. */
    static int appealsLeft(StandInModel model, String userId) {
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(StandInModel.startOfDay(System.currentTimeMillis()));
        month.set(Calendar.DAY_OF_MONTH, 1);
        int made = 0;
        synchronized (model) {
            for (JsonObject record : model.offlineQuestions(userId)) {
                if (Json.time(record, "appealTime") >= month.getTimeInMillis()) {
                    made++;
                }
            }
        }
        return Math.max(0, APPEALS_PER_MONTH - made);
    }

    /** E60b: appeals the failed examination of one of the student's offline questions (questionId in the query). */
    static String appeal(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        String questionId = request.query("questionId");
        synchronized (model) {
            JsonObject record = record(model, userId, questionId);
            if (record.get("examineStatus").getAsInt() != 2) {
                throw new ApiException(CODE_NO_APPEAL, "只有审核未通过的题目可以申诉");
            }
            if (!record.has("appealStatus") || record.get("appealStatus").getAsInt() != 0) {
                throw new ApiException(CODE_NO_APPEAL, "该题已申诉过");
            }
            if (appealsLeft(model, userId) <= 0) {
                throw new ApiException(CODE_NO_APPEAL, "本月申诉次数已用完");
            }
            long now = System.currentTimeMillis();
            record.addProperty("appealStatus", 1);
            record.addProperty("appealTime", now);
            record.addProperty("updateTime", now);
        }
        return questionId;
    }

    /**
     * One question into the review plan (offlineFlag 1 with its picture for an offline one);
     * answers the new updateTime of the student's record of it.
     */
    static long addReview(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        String questionId = string(body, "questionId");
        if (questionId == null || questionId.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少questionId");
        }
        boolean offline = integer(body, "offlineFlag") == 1;
        synchronized (model) {
            List<JsonObject> records = offline ? model.offlineQuestions(userId) : model.collects(userId);
            JsonObject found = null;
            for (JsonObject record : records) {
                if (questionId.equals(record.get("questionId").getAsString())) {
                    found = record;
                }
            }
            if (found == null) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "错题本中没有该题: " + questionId);
            }
            model.addToReviewPlan(userId, questionId, integer(body, "subjectId"), offline ? string(body, "offlineUrl") : null);
            return Json.time(found, "updateTime");
        }
    }

    private static JsonObject record(StandInModel model, String userId, String questionId) {
        for (JsonObject record : model.offlineQuestions(userId)) {
            if (record.get("questionId").getAsString().equals(questionId)) {
                return record;
            }
        }
        throw new ApiException(ApiException.CODE_NOT_FOUND, "线下错题不存在: " + questionId);
    }

    /** The file this server stored at url (any host: the app's URLs have theirs replaced). */
    static StandInModel.StoredFile storedPicture(StandInModel model, String url) {
        StandInModel.StoredFile file = null;
        if (url != null) {
            try {
                String[] path = Router.split(URI.create(url.trim()).getPath());
                if (path.length == 3 && "files".equals(path[0])) {
                    file = model.file(path[1]);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (file == null) {
            throw new ApiException(ApiException.CODE_NOT_FOUND, "图片不存在: " + url);
        }
        if (Pictures.read(file.data) == null) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "无法识别的图片: " + url);
        }
        return file;
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        if (object.has(key) && object.get(key).isJsonArray()) {
            for (JsonElement e : object.getAsJsonArray(key)) {
                list.add(e.isJsonNull() ? null : e.getAsString());
            }
        }
        return list;
    }
}
