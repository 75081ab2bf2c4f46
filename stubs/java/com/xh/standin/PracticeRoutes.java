// Stand-in for the app's backend, not to be had here: the routes of class practice
// and its learning report page: the student's class exercises (trains) with their filter,
// one exercise's questions with his results, score, class rank and weak knowledge points, marking
// a question wrong or not, and adding the wrong questions of a textbook chapter's homework, which
// becomes an exercise of its own. Answered from StandInModel.trains and classPractice (train
// types, data sources, the homework questions of chapters) and changed as the requests ask.
// An exercise's question is wrong when its right is 0, as the app reads it.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.xh.standin.Json.array;
import static com.xh.standin.Json.integer;
import static com.xh.standin.Json.object;
import static com.xh.standin.Json.string;
import static com.xh.standin.Json.strings;

final class PracticeRoutes {

    static final String FILTER = "/api/v1/train/users/{u}/filter/info";
    static final String LIST = "/api/v1/train/users/{u}/class/train/list";
    static final String QUESTION_INFO = "/api/v1/train/users/{u}/question/info";
    static final String MARK = "/api/v1/train/users/{u}/work/question/update/cancel";
    static final String WORK_CONFIG = "/api/v1/train/users/{u}/work/config";
    static final String WORK_CATALOGS = "/api/v1/train/users/{u}/work/catalog/list";
    static final String WORK_QUESTIONS = "/api/v1/train/users/{u}/work/question/detail";
    static final String WORK_SAVE = "/api/v1/train/users/{u}/work/save";
    static final String WEAK_POINTS = "/api/v1/train/users/{u}/note/list";
    /** The learning report page (config h5Url); its query rides in the fragment: #/child?paperId&&studentId. */
    static final String REPORT_PAGE = "/h5/studyReport/index.html";

    /** right of a question: wrong or right. */
    static final int WRONG = 0;
    static final int RIGHT = 1;
    /** Mark type: mark the question wrong, or take the mark back. */
    static final int MARK_WRONG = 1;
    static final int MARK_CANCEL = 2;
    /** The train type and data source of homework the student checked himself. */
    static final int TYPE_HOMEWORK = 2;
    static final int SOURCE_HOMEWORK = 3;

    private PracticeRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(FILTER, request -> filter(model, request));
        router.post(LIST, request -> list(model, request));
        router.get(QUESTION_INFO, request -> questionInfo(model, request));
        router.post(MARK, request -> mark(model, request));
        router.get(WORK_CONFIG, request -> workConfig(model, request));
        router.get(WORK_CATALOGS, request -> workCatalogs(model, request));
        router.get(WORK_QUESTIONS, request -> workQuestions(model, request));
        router.post(WORK_SAVE, request -> saveWork(model, request));
        router.get(WEAK_POINTS, request -> weakPoints(model, request));
        router.addRaw("GET", REPORT_PAGE, request -> reportPage());
    }

    /** The subjects the student has exercises in, the train types and the data sources. */
    static JsonObject filter(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject answer = new JsonObject();
        synchronized (model) {
            Set<Integer> subjects = new LinkedHashSet<>();
            for (JsonObject train : model.trains(userId)) {
                subjects.add(integer(train, "subjectId"));
            }
            JsonArray subjectIds = new JsonArray();
            subjects.forEach(subjectIds::add);
            answer.add("classTrainSubjectIdList", subjectIds);
            answer.add("classTrainType", array(model.classPractice(), "trainTypes").deepCopy());
            answer.add("dataSource", array(model.classPractice(), "dataSources").deepCopy());
        }
        return answer;
    }

    /**
     * One page (pageNo from 1, pageSize) of the student's exercises, latest first, of the
     * subject and data source (-1: all), of the types (none: all), held between startTime and
     * endTime (absent: any time).
     */
    static JsonObject list(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        int subjectId = body.has("subjectId") ? integer(body, "subjectId") : -1;
        int dataSource = body.has("dataSource") ? integer(body, "dataSource") : -1;
        Set<String> types = new LinkedHashSet<>(strings(body, "type"));
        long start = body.has("startTime") ? Json.time(body, "startTime") : Long.MIN_VALUE;
        long end = body.has("endTime") ? Json.time(body, "endTime") : Long.MAX_VALUE;
        int pageNo = Math.max(1, body.has("pageNo") ? integer(body, "pageNo") : 1);
        int pageSize = body.has("pageSize") ? integer(body, "pageSize") : 20;
        if (pageSize <= 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "参数pageSize错误: " + pageSize);
        }
        List<JsonObject> found = new ArrayList<>();
        synchronized (model) {
            for (JsonObject train : model.trains(userId)) {
                long time = Json.time(train, "examTime");
                if ((subjectId != -1 && integer(train, "subjectId") != subjectId)
                        || (dataSource != -1 && integer(train, "dataSource") != dataSource)
                        || (!types.isEmpty() && !types.contains(String.valueOf(integer(train, "type"))))
                        || time < start || time > end) {
                    continue;
                }
                found.add(train);
            }
            found.sort((a, b) -> Long.compare(Json.time(b, "examTime"), Json.time(a, "examTime")));
            JsonArray page = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < found.size() && i < pageNo * pageSize; i++) {
                page.add(trainItem(model, found.get(i)));
            }
            JsonObject answer = new JsonObject();
            answer.add("trainList", page);
            return answer;
        }
    }

    /** An exercise in the app's Train fields; score only when its questions were scored. */
    private static JsonObject trainItem(StandInModel model, JsonObject train) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"examId", "examName", "examTime", "type", "subjectId", "dataSource"}) {
            item.add(key, train.get(key).deepCopy());
        }
        item.addProperty("typeName", name(array(model.classPractice(), "trainTypes"), "classTrainId",
                integer(train, "type"), "classTrainName"));
        item.addProperty("sourceName", name(array(model.classPractice(), "dataSources"), "sourceId",
                integer(train, "dataSource"), "sourceName"));
        if (scored(train)) {
            item.addProperty("score", score(train));
        }
        return item;
    }

    /**
     * The questions of the exercise examId (of data source dataSource, when given) with the
     * student's results (questionInfoDtoList), their contents from the bank (questionResultList),
     * his score, his rank in the class, how many questions he got wrong and how many of its
     * knowledge points are weak for him.
     */
    static JsonObject questionInfo(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        synchronized (model) {
            JsonObject train = train(model, userId, request.query("examId"));
            String dataSource = request.query("dataSource");
            if (dataSource != null && !dataSource.isEmpty()
                    && request.queryLong("dataSource", 0) != integer(train, "dataSource")) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "练习不属于该数据来源: " + dataSource);
            }
            JsonArray infos = new JsonArray();
            JsonArray contents = new JsonArray();
            int wrong = 0;
            int index = 0;
            for (JsonElement e : array(train, "questions")) {
                JsonObject question = e.getAsJsonObject();
                String questionId = string(question, "questionId");
                JsonObject content = bankQuestion(model, questionId);
                index++;
                JsonObject info = new JsonObject();
                info.addProperty("questionId", questionId);
                info.addProperty("parentQuestionId", "0");
                info.addProperty("right", integer(question, "right"));
                info.addProperty("maxScore", maxScore(question, content));
                info.addProperty("score", number(question, "score"));
                info.addProperty("existLectrue", hasLecture(model, questionId));
                info.addProperty("layoutType", integer(content, "layoutType"));
                info.addProperty("position", index);
                info.addProperty("status", 1);
                if (question.has("answerList")) {
                    info.add("answerList", question.get("answerList").deepCopy());
                }
                infos.add(info);
                if (integer(question, "right") == WRONG) {
                    wrong++;
                }
                JsonObject judge = new JsonObject();
                for (String key : new String[]{"questionId", "questionSystemType", "questionUserType", "stemContent",
                        "stemContentType", "explainContent", "explainContentType", "answerFiles", "nodes"}) {
                    if (content.has(key)) {
                        judge.add(key, content.get(key).deepCopy());
                    }
                }
                judge.addProperty("parentQuestionId", "0");
                judge.addProperty("questionIndex", index);
                contents.add(judge);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("score", score(train));
            answer.addProperty("classRank", rank(train));
            answer.addProperty("wrongQuestionCount", wrong);
            answer.addProperty("weaknessNodeCount", weakNodes(model, train).size());
            answer.add("questionInfoDtoList", infos);
            answer.add("questionResultList", contents);
            return answer;
        }
    }

    /**
     * Marks the questions questionList of the exercise examId wrong (type 1) or takes the
     * mark back (type 2). Answers the exercise's id.
     */
    static String mark(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        int type = integer(body, "type");
        if (type != MARK_WRONG && type != MARK_CANCEL) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "参数type错误: " + type);
        }
        List<String> questionIds = strings(body, "questionList");
        if (questionIds.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有选择题目");
        }
        synchronized (model) {
            JsonObject train = train(model, userId, string(body, "examId"));
            List<JsonObject> questions = new ArrayList<>();
            for (String questionId : questionIds) {
                JsonObject question = find(array(train, "questions"), questionId);
                if (question == null) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "练习中没有该题: " + questionId);
                }
                questions.add(question);
            }
            for (JsonObject question : questions) {
                question.addProperty("right", type == MARK_WRONG ? WRONG : RIGHT);
            }
            return string(train, "examId");
        }
    }

    /**
     * What the student can add homework for: his subjects that have textbooks, their grades
     * (terms) and textbook versions.
     */
    static JsonObject workConfig(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        synchronized (model) {
            List<Integer> studentSubjects = model.student(userId).subjectIdList;
            Set<Integer> subjects = new LinkedHashSet<>();
            Set<Integer> grades = new LinkedHashSet<>();
            Set<Integer> versions = new LinkedHashSet<>();
            for (JsonObject book : model.textbooks()) {
                if (studentSubjects.contains(integer(book, "subjectId"))) {
                    subjects.add(integer(book, "subjectId"));
                    grades.add(integer(book, "grade"));
                    versions.add(integer(book, "textBookVersion"));
                }
            }
            JsonArray subjectIds = new JsonArray();
            subjects.stream().sorted().forEach(subjectIds::add);
            JsonArray terms = new JsonArray();
            for (int grade : grades) {
                JsonObject term = new JsonObject();
                term.addProperty("termId", grade);
                term.addProperty("termName", model.dictionaryName("grade", grade));
                terms.add(term);
            }
            JsonArray textBooks = new JsonArray();
            for (int version : versions) {
                JsonObject textBook = new JsonObject();
                textBook.addProperty("textBookId", version);
                textBook.addProperty("textBookName", model.dictionaryName("textBookVersion", version));
                textBooks.add(textBook);
            }
            JsonObject answer = new JsonObject();
            answer.add("subjectIdList", subjectIds);
            answer.add("schoolTerm", terms);
            answer.add("textBook", textBooks);
            return answer;
        }
    }

    /**
     * The chapters (WorkCatalog fields) of the textbook of subjectId, grade and version
     * textBookId, with its bookId; no such textbook: no chapters and no bookId.
     */
    static JsonObject workCatalogs(StandInModel model, ApiRequest request) {
        model.student(request.pathParam("u"));
        long subjectId = request.queryLong("subjectId", 0);
        long grade = request.queryLong("grade", 0);
        long version = request.queryLong("textBookId", 0);
        JsonObject answer = new JsonObject();
        JsonArray catalogs = new JsonArray();
        synchronized (model) {
            for (JsonObject book : model.textbooks()) {
                if (integer(book, "subjectId") == subjectId && integer(book, "grade") == grade
                        && integer(book, "textBookVersion") == version) {
                    answer.addProperty("bookId", string(book, "bookId"));
                    for (JsonElement catalog : array(book, "catalogs")) {
                        catalogs.add(catalog.deepCopy());
                    }
                    break;
                }
            }
        }
        answer.add("workCatalogList", catalogs);
        return answer;
    }

    /**
     * The questions of the homework of chapter catalogId of textbook bookId, in the app's
     * QuestionRelation fields; right is what the student saved for it last (right until then).
     */
    static JsonObject workQuestions(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        String bookId = request.query("bookId");
        String catalogId = request.query("catalogId");
        synchronized (model) {
            model.student(userId);
            chapter(model, bookId, catalogId);
            JsonObject saved = savedWork(model, userId, bookId, catalogId);
            JsonArray relations = new JsonArray();
            int number = 0;
            for (String questionId : workQuestionIds(model, bookId, catalogId)) {
                JsonObject content = bankQuestion(model, questionId);
                JsonObject done = saved == null ? null : find(array(saved, "questions"), questionId);
                number++;
                JsonObject relation = new JsonObject();
                relation.addProperty("questionId", questionId);
                relation.addProperty("parentQuestionId", "0");
                relation.addProperty("questionIndex", number);
                relation.addProperty("questionNumber", number);
                relation.addProperty("right", done == null ? RIGHT : integer(done, "right"));
                for (String key : new String[]{"layoutType", "questionSystemType", "questionUserType", "stemContent", "nodes"}) {
                    if (content.has(key)) {
                        relation.add(key, content.get(key).deepCopy());
                    }
                }
                relation.addProperty("totalScores", (int) maxScore(new JsonObject(), content));
                relations.add(relation);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("catalogId", catalogId);
            answer.add("questionRelationList", relations);
            return answer;
        }
    }

    /**
     * The student's check of a chapter's homework (WorkSaveRequest): each question of it with
     * its right. Kept as his exercise of that chapter (made on the first save, changed on later
     * ones), which the exercise list then shows. Answers the exercise's id.
     */
    static String saveWork(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        String bookId = string(body, "bookId");
        String catalogId = string(body, "catalogId");
        JsonArray relations = array(body, "questionRelationList");
        if (relations.size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有作答的题目");
        }
        synchronized (model) {
            model.student(userId);
            JsonObject chapter = chapter(model, bookId, catalogId);
            List<String> work = workQuestionIds(model, bookId, catalogId);
            Map<String, Integer> results = new LinkedHashMap<>();
            for (JsonElement e : relations) {
                JsonObject relation = e.getAsJsonObject();
                String questionId = string(relation, "questionId");
                if (!work.contains(questionId)) {
                    throw new ApiException(ApiException.CODE_NOT_FOUND, "作业中没有该题: " + questionId);
                }
                results.put(questionId, integer(relation, "right") == WRONG ? WRONG : RIGHT);
            }
            JsonObject train = savedWork(model, userId, bookId, catalogId);
            if (train == null) {
                train = new JsonObject();
                train.addProperty("examId", "w" + model.nextId());
                train.addProperty("bookId", bookId);
                train.addProperty("catalogId", catalogId);
                train.addProperty("type", TYPE_HOMEWORK);
                train.addProperty("dataSource", SOURCE_HOMEWORK);
                train.add("questions", new JsonArray());
                model.trains(userId).add(train);
            }
            String catalogName = string(body, "catalogName");
            train.addProperty("examName", catalogName == null || catalogName.isEmpty()
                    ? string(chapter, "catalogName") : catalogName);
            train.addProperty("subjectId", integer(body, "subjectId"));
            train.addProperty("grade", integer(body, "grade"));
            train.addProperty("examTime", model.stamp());
            JsonArray questions = array(train, "questions");
            for (Map.Entry<String, Integer> result : results.entrySet()) {
                JsonObject question = find(questions, result.getKey());
                if (question == null) {
                    question = new JsonObject();
                    question.addProperty("questionId", result.getKey());
                    questions.add(question);
                }
                question.addProperty("right", result.getValue());
            }
            return string(train, "examId");
        }
    }

    /**
     * The knowledge points of the exercise examId that are weak for the student: his scoring
     * rate on their questions (in percent) below the class's. With the question numbers of each.
     */
    static JsonObject weakPoints(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        synchronized (model) {
            JsonObject answer = new JsonObject();
            answer.add("nodeAnalyzeInfo", weakNodes(model, train(model, userId, request.query("examId"))));
            return answer;
        }
    }

    /** The report page; its script reads the exercise and calls the app's bridge "zalnerex". */
    static Router.RawResponse reportPage() throws IOException {
        try (InputStream in = PracticeRoutes.class.getResourceAsStream("/standin/report.html")) {
            if (in == null) {
                return new Router.RawResponse(404, "text/plain; charset=utf-8", new byte[0]);
            }
            return new Router.RawResponse(200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    // ---- helpers

    /** The knowledge points of a scored exercise where the student's rate is below the class's. */
    private static JsonArray weakNodes(StandInModel model, JsonObject train) {
        Map<String, JsonObject> nodes = new LinkedHashMap<>();
        Map<String, double[]> rates = new LinkedHashMap<>();
        int index = 0;
        for (JsonElement e : array(train, "questions")) {
            JsonObject question = e.getAsJsonObject();
            index++;
            if (!question.has("score") || !question.has("classAvgScore")) {
                continue;
            }
            JsonObject content = bankQuestion(model, string(question, "questionId"));
            double max = maxScore(question, content);
            for (JsonElement n : array(content, "nodes")) {
                JsonObject tag = n.getAsJsonObject();
                String code = string(tag, "tagCode");
                JsonObject node = nodes.computeIfAbsent(code, k -> {
                    JsonObject created = new JsonObject();
                    created.addProperty("nodeId", k);
                    created.addProperty("nodeName", string(tag, "tagName"));
                    created.add("qns", new JsonArray());
                    return created;
                });
                node.getAsJsonArray("qns").add(String.valueOf(index));
                double[] sums = rates.computeIfAbsent(code, k -> new double[3]);
                sums[0] += number(question, "score");
                sums[1] += number(question, "classAvgScore");
                sums[2] += max;
            }
        }
        JsonArray weak = new JsonArray();
        for (Map.Entry<String, JsonObject> node : nodes.entrySet()) {
            double[] sums = rates.get(node.getKey());
            if (sums[2] <= 0) {
                continue;
            }
            long own = Math.round(sums[0] * 100 / sums[2]);
            long classRate = Math.round(sums[1] * 100 / sums[2]);
            if (own < classRate) {
                node.getValue().addProperty("stuScoringRate", String.valueOf(own));
                node.getValue().addProperty("classAvgScoringRate", String.valueOf(classRate));
                weak.add(node.getValue());
            }
        }
        return weak;
    }

    /** The student's exercise examId; ApiException when he has none such. */
    private static JsonObject train(StandInModel model, String userId, String examId) {
        if (examId == null || examId.isEmpty()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数examId");
        }
        for (JsonObject train : model.trains(userId)) {
            if (examId.equals(string(train, "examId"))) {
                return train;
            }
        }
        throw new ApiException(ApiException.CODE_NOT_FOUND, "练习不存在: " + examId);
    }

    /** The exercise the student's check of the chapter's homework made, or null. */
    private static JsonObject savedWork(StandInModel model, String userId, String bookId, String catalogId) {
        for (JsonObject train : model.trains(userId)) {
            if (bookId.equals(string(train, "bookId")) && catalogId.equals(string(train, "catalogId"))) {
                return train;
            }
        }
        return null;
    }

    /** The chapter catalogId of textbook bookId; ApiException when there is none. */
    private static JsonObject chapter(StandInModel model, String bookId, String catalogId) {
        if (bookId == null || catalogId == null) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "缺少参数bookId或catalogId");
        }
        for (JsonObject book : model.textbooks()) {
            if (bookId.equals(string(book, "bookId"))) {
                for (JsonElement catalog : array(book, "catalogs")) {
                    if (catalogId.equals(string(catalog.getAsJsonObject(), "catalogId"))) {
                        return catalog.getAsJsonObject();
                    }
                }
            }
        }
        throw new ApiException(ApiException.CODE_NOT_FOUND, "教材目录不存在: " + bookId + "/" + catalogId);
    }

    /** The questions of the chapter's homework, none when it has no homework. */
    private static List<String> workQuestionIds(StandInModel model, String bookId, String catalogId) {
        for (JsonElement e : array(model.classPractice(), "works")) {
            JsonObject work = e.getAsJsonObject();
            if (bookId.equals(string(work, "bookId")) && catalogId.equals(string(work, "catalogId"))) {
                return strings(work, "questionIds");
            }
        }
        return new ArrayList<>();
    }

    private static JsonObject bankQuestion(StandInModel model, String questionId) {
        JsonObject content = questionId == null ? null : model.question(questionId);
        if (content == null) {
            throw new ApiException(ApiException.CODE_NOT_FOUND, "题库中没有该题: " + questionId);
        }
        return content;
    }

    private static boolean hasLecture(StandInModel model, String questionId) {
        for (JsonObject lecture : model.lectures()) {
            if (strings(lecture, "questionIds").contains(questionId)) {
                return true;
            }
        }
        return false;
    }

    /** A question's full marks: as the exercise gives them, else the sum of its answers' scores. */
    private static double maxScore(JsonObject question, JsonObject content) {
        if (question.has("maxScore")) {
            return number(question, "maxScore");
        }
        double sum = 0;
        for (JsonElement answer : array(content, "answerFiles")) {
            sum += number(answer.getAsJsonObject(), "score");
        }
        return sum;
    }

    /** Whether the exercise's questions carry scores (exams and class exercises do, homework not). */
    private static boolean scored(JsonObject train) {
        for (JsonElement e : array(train, "questions")) {
            if (e.getAsJsonObject().has("score")) {
                return true;
            }
        }
        return false;
    }

    private static double score(JsonObject train) {
        double sum = 0;
        for (JsonElement e : array(train, "questions")) {
            sum += number(e.getAsJsonObject(), "score");
        }
        return sum;
    }

    /** 1 + the classmates who scored more. */
    private static int rank(JsonObject train) {
        double own = score(train);
        int rank = 1;
        for (JsonElement e : array(train, "classScores")) {
            if (e.getAsDouble() > own) {
                rank++;
            }
        }
        return rank;
    }

    private static String name(JsonArray table, String idKey, int id, String nameKey) {
        for (JsonElement e : table) {
            if (integer(e.getAsJsonObject(), idKey) == id) {
                return string(e.getAsJsonObject(), nameKey);
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray questions, String questionId) {
        for (JsonElement e : questions) {
            if (questionId != null && questionId.equals(string(e.getAsJsonObject(), "questionId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }
}
