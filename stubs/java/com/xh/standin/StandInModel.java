// Stand-in for the app's backend, not to be had here: everything the server holds, loaded from
// the seed file (standin/seed.json) and changed by what the app sends. Routes read and write it
// under its lock; records the app's beans mirror are kept as JSON objects in the app's field names.
package com.xh.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StandInModel {

    public static final String SEED_RESOURCE = "/standin/seed.json";
    public static final long DAY = 24L * 60 * 60 * 1000;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A student as the server knows him. */
    public static final class Student {
        public long studentId;
        public String studentName;
        public int schoolId;
        public String schoolName;
        public int classId;
        public String className;
        public int enrollYear;
        public int enrollGrade;
        public int stage;
        public int grade;
        public int sincerityDegree;
        public int integral;
        public boolean zheEduHighSchool;
        public boolean customer;
        public Integer subscribeStatus;
        public Long expireTime;
        public List<Integer> subjectIdList = new ArrayList<>();
    }

    /**
     * One review of a question in a student's review plan. A question in the plan has one pending
     * review (reviewedTime null); finishing it schedules the next interval node (addToReviewPlan,
     * scheduleNextReview), and the done ones stay as the plan's history.
     */
    public static final class Review {
        /** What the app sends back to complete it. */
        public String id;
        public long studentId;
        public String questionId;
        public int subjectId;
        /** 1 for an offline (photographed) question, whose picture is offlineUrl. */
        public int offlineFlag;
        public String offlineUrl;
        /** When the question joined the plan, the same on all its reviews. */
        public long addTime;
        /** When this review is due. */
        public long reviewTime;
        /** When it was done, null while pending. */
        public Long reviewedTime;
    }

    /** A file kept by the file server. */
    public static final class StoredFile {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] data;
        public final String extraPath;

        StoredFile(String id, String name, String contentType, byte[] data, String extraPath) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
            this.extraPath = extraPath;
        }
    }

    private final Map<String, Student> students = new LinkedHashMap<>();
    private final List<JsonObject> dictionaries = new ArrayList<>();
    private JsonObject config = new JsonObject();
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> collects = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> offlineQuestions = new LinkedHashMap<>();
    private final Map<String, List<Review>> reviews = new LinkedHashMap<>();
    /** Per student, per subject: the interval nodes chosen for the review plan (see REVIEW_NODE_DAYS). */
    private final Map<String, Map<Integer, List<Integer>>> reviewNodes = new LinkedHashMap<>();
    private final List<JsonObject> qaRoomTasks = new ArrayList<>();
    private final Map<String, List<JsonObject>> integralRecords = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Fingerprints of pictures known to show a question of the bank (Pictures.fingerprint) -> question id. */
    private final Map<Long, String> questionPictures = new LinkedHashMap<>();
    /** Per student: milliseconds the app was used, per day (local midnight). */
    private final Map<String, Map<Long, Long>> usageTime = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    /** Practices recommended to students, by exerciseId. */
    private final Map<Long, Exercise> exercises = new LinkedHashMap<>();
    /** Per student: what he sent when he redid questions, oldest first. */
    private final Map<String, List<JsonObject>> redoGames = new LinkedHashMap<>();
    /** Per student: custom categories of collected questions (CollectCategoryBean fields id, categoryName, custom, subjectId). */
    private final Map<String, List<JsonObject>> categories = new LinkedHashMap<>();
    /** Micro-lectures (MicroLectureBean fields) with the questionIds they explain. */
    private final List<JsonObject> lectures = new ArrayList<>();
    /** Error reports on questions (ReportErrorRequest fields, studentId, createTime), oldest first. */
    private final List<JsonObject> errorReports = new ArrayList<>();
    private long lastStamp;
    /** Per student: wrong questions pushed to him from homework and practice (WrongQuestionBean fields, appFrom, homeWorkScene, homeworkId, createTime). */
    private final Map<String, List<JsonObject>> historyQuestions = new LinkedHashMap<>();
    /** Per student: his cloud homework (CloudHomework fields homeworkId, homeworkName, workMode, commitTime; subjectId). */
    private final Map<String, List<JsonObject>> homeworks = new LinkedHashMap<>();
    /** Textbooks (bookId, subjectId, grade, textBookVersion, stage, catalogs in WorkCatalog fields). */
    private final List<JsonObject> textbooks = new ArrayList<>();
    /** Class practice: trainTypes (classTrainId, classTrainName), dataSources (sourceId, sourceName) and works, the homework of textbook chapters (bookId, catalogId, questionIds). */
    private JsonObject classPractice = new JsonObject();
    /** Per student: his class exercises (Train fields examId, examName, examTime, type, subjectId, dataSource; questions with his right, score, maxScore, answerList and the classAvgScore; classScores of his classmates). */
    private final Map<String, List<JsonObject>> trains = new LinkedHashMap<>();

    private StandInModel() {
    }

    /** The model of the seed file on the class path. */
    public static StandInModel fromSeed() {
        InputStream in = StandInModel.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            throw new IllegalStateException("seed not on the class path: " + SEED_RESOURCE);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return fromSeed(JsonParser.parseReader(reader).getAsJsonObject(), System.currentTimeMillis());
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable: " + e.getMessage(), e);
        }
    }

    /**
     * Seed times are given relative to now (createDaysAgo, addDaysAgo, reviewInDays,
     * reviewedDaysAgo) and turned into milliseconds here.
     */
    static StandInModel fromSeed(JsonObject seed, long now) {
        StandInModel model = new StandInModel();
        for (JsonElement e : array(seed, "students")) {
            Student student = GSON.fromJson(e, Student.class);
            model.students.put(String.valueOf(student.studentId), student);
        }
        for (JsonElement e : array(seed, "dictionaries")) {
            model.dictionaries.add(e.getAsJsonObject());
        }
        if (seed.has("config")) {
            model.config = seed.getAsJsonObject("config");
        }
        for (JsonElement e : array(seed, "questions")) {
            JsonObject question = e.getAsJsonObject();
            model.questions.put(question.get("questionId").getAsString(), question);
            // A listening question gets its audio, listeningSeconds of tone, on the file server.
            JsonElement listening = question.remove("listeningSeconds");
            if (listening != null) {
                StoredFile audio = model.storeFile(question.get("questionId").getAsString() + ".wav", "audio/wav",
                        CollectedRoutes.tone(listening.getAsInt()), "seed");
                question.addProperty("listeningUrl", "/files/" + audio.id + "/" + audio.name);
            }
        }
        for (JsonElement e : array(seed, "categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            String studentId = category.remove("studentId").getAsString();
            model.categories.computeIfAbsent(studentId, k -> new ArrayList<>()).add(category);
        }
        for (JsonElement e : array(seed, "lectures")) {
            // Each lecture's media, lectureSeconds long, is kept on the file server.
            JsonObject lecture = e.getAsJsonObject().deepCopy();
            int seconds = lecture.remove("lectureSeconds").getAsInt();
            StoredFile media = model.storeFile(lecture.get("lectureId").getAsString() + ".wav", "audio/wav",
                    CollectedRoutes.tone(seconds), "seed");
            lecture.addProperty("lectureUrl", "/files/" + media.id + "/" + media.name);
            lecture.addProperty("lectureLength", String.valueOf(seconds));
            model.lectures.add(lecture);
        }
        int order = 0;
        for (JsonElement e : array(seed, "collectQuestions")) {
            JsonObject collect = e.getAsJsonObject().deepCopy();
            String studentId = collect.remove("studentId").getAsString();
            // A second apart in seed order, and never after now (the app lists only what was created before now).
            long created = now - days(collect.remove("createDaysAgo")) * DAY - (order++) * 1000L;
            collect.addProperty("createTime", created);
            collect.addProperty("realCreateTime", created);
            collect.addProperty("updateTime", created);
            model.collects.computeIfAbsent(studentId, k -> new ArrayList<>()).add(collect);
        }
        for (JsonElement e : array(seed, "reviews")) {
            JsonObject item = e.getAsJsonObject();
            Review review = new Review();
            review.id = Long.toString(model.nextId());
            review.studentId = item.get("studentId").getAsLong();
            review.questionId = item.get("questionId").getAsString();
            review.subjectId = item.get("subjectId").getAsInt();
            review.addTime = now - days(item.get("addDaysAgo")) * DAY;
            review.reviewTime = startOfDay(now) + days(item.get("reviewInDays")) * DAY + 9 * 60 * 60 * 1000L;
            if (item.has("reviewedDaysAgo")) {
                review.reviewedTime = now - item.get("reviewedDaysAgo").getAsLong() * DAY;
            }
            if (item.has("offlineUrl")) {
                review.offlineFlag = 1;
                review.offlineUrl = item.get("offlineUrl").getAsString();
            }
            model.reviews.computeIfAbsent(String.valueOf(review.studentId), k -> new ArrayList<>()).add(review);
        }
        for (JsonElement e : array(seed, "qaRoomTasks")) {
            model.qaRoomTasks.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "offlineQuestions")) {
            // Each gets its picture, a page of pictureBars questions stored on the file server.
            JsonObject offline = e.getAsJsonObject().deepCopy();
            String studentId = offline.remove("studentId").getAsString();
            long created = now - days(offline.remove("createDaysAgo")) * DAY + (order++) * 1000L;
            JsonElement bars = offline.remove("pictureBars");
            StoredFile picture = model.storeFile(offline.get("questionId").getAsString() + ".jpg", "image/jpeg",
                    Pictures.page(600, 400, bars == null ? 1 : bars.getAsInt()), "seed");
            offline.addProperty("offlineUrl", "/files/" + picture.id + "/" + picture.name);
            offline.addProperty("updateOfflineUrl", "/files/" + picture.id + "/" + picture.name);
            offline.addProperty("createTime", created);
            offline.addProperty("realCreateTime", created);
            offline.addProperty("updateTime", created);
            if (offline.has("originalQuestionId")) {
                model.addQuestionPicture(offline.get("originalQuestionId").getAsString(), picture.data);
            }
            model.offlineQuestions.computeIfAbsent(studentId, k -> new ArrayList<>()).add(offline);
        }
        for (JsonElement e : array(seed, "integralRecords")) {
            JsonObject record = e.getAsJsonObject().deepCopy();
            String studentId = record.remove("studentId").getAsString();
            long created = now - days(record.remove("createDaysAgo")) * DAY - (order++) * 1000L;
            record.addProperty("createTime", created);
            record.addProperty("updateTime", created);
            model.integralRecords.computeIfAbsent(studentId, k -> new ArrayList<>()).add(record);
        }
        for (JsonElement e : array(seed, "historyQuestions")) {
            // A handwritten note (noteStrokes, a stroke string) is kept on the file server.
            JsonObject wrong = e.getAsJsonObject().deepCopy();
            String studentId = wrong.remove("studentId").getAsString();
            wrong.addProperty("createTime", now - days(wrong.remove("createDaysAgo")) * DAY - (order++) * 1000L);
            JsonElement strokes = wrong.remove("noteStrokes");
            if (strokes != null) {
                StoredFile note = model.storeFile(wrong.get("questionId").getAsString() + ".hw", "application/octet-stream",
                        strokes.toString().getBytes(StandardCharsets.UTF_8), "seed");
                wrong.addProperty("note", "/files/" + note.id + "/" + note.name);
            }
            model.historyQuestions.computeIfAbsent(studentId, k -> new ArrayList<>()).add(wrong);
        }
        for (JsonElement e : array(seed, "homeworks")) {
            JsonObject homework = e.getAsJsonObject().deepCopy();
            String studentId = homework.remove("studentId").getAsString();
            homework.addProperty("commitTime", now - days(homework.remove("commitDaysAgo")) * DAY - (order++) * 1000L);
            model.homeworks.computeIfAbsent(studentId, k -> new ArrayList<>()).add(homework);
        }
        for (JsonElement e : array(seed, "textbooks")) {
            model.textbooks.add(e.getAsJsonObject());
        }
        if (seed.has("classPractice")) {
            // Each exercise's examDaysAgo becomes its examTime.
            JsonObject practice = seed.getAsJsonObject("classPractice").deepCopy();
            JsonElement trains = practice.remove("trains");
            for (JsonElement e : trains == null ? new JsonArray() : trains.getAsJsonArray()) {
                JsonObject train = e.getAsJsonObject();
                String studentId = train.remove("studentId").getAsString();
                train.addProperty("examTime", now - days(train.remove("examDaysAgo")) * DAY - (order++) * 1000L);
                model.trains.computeIfAbsent(studentId, k -> new ArrayList<>()).add(train);
            }
            model.classPractice = practice;
        }
        // Seeded times reach up to order seconds after now: changes are stamped later still.
        model.lastStamp = now + order * 1000L;
        return model;
    }

    private static long days(JsonElement value) {
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static JsonArray array(JsonObject seed, String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    // ---- students

    /** The student of a path's user id; ApiException when the server does not know him. */
    public synchronized Student student(String userId) {
        Student student = userId == null ? null : students.get(userId.trim());
        if (student == null) {
            throw new ApiException(ApiException.CODE_NO_STUDENT, "学生不存在: " + userId);
        }
        return student;
    }

    /** Marks the student subscribed until expireTime (milliseconds). */
    public synchronized void markSubscribed(String userId, long expireTime) {
        Student student = student(userId);
        student.subscribeStatus = 1;
        student.expireTime = expireTime;
    }

    /** The student in the app's UserInfoBean fields. */
    public synchronized JsonObject userInfo(String userId) {
        return GSON.toJsonTree(student(userId)).getAsJsonObject();
    }

    // ---- dictionaries and config

    public synchronized List<JsonObject> dictionaries() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject row : dictionaries) {
            copy.add(row.deepCopy());
        }
        return copy;
    }

    /** The name of a dictionary row, or null. */
    public synchronized String dictionaryName(String paramType, int id) {
        for (JsonObject row : dictionaries) {
            if (paramType.equals(row.get("paramType").getAsString()) && row.get("id").getAsInt() == id) {
                return row.has("name") ? row.get("name").getAsString() : null;
            }
        }
        return null;
    }

    /** A copy of the seed's config template. */
    public synchronized JsonObject configTemplate() {
        return config.deepCopy();
    }

    // ---- questions

    public synchronized JsonObject question(String questionId) {
        JsonObject question = questions.get(questionId);
        return question == null ? null : question.deepCopy();
    }

    public synchronized List<String> questionIds() {
        return new ArrayList<>(questions.keySet());
    }

    // ---- collected (online) and offline wrong questions

    /** The student's collect records (CollectQuestion fields), live: change them under the lock. */
    public synchronized List<JsonObject> collects(String userId) {
        student(userId);
        return collects.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** The student's custom categories of collected questions, live. */
    public synchronized List<JsonObject> categories(String userId) {
        student(userId);
        return categories.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** The student's wrong questions: his collect records not cancelled, then his offline questions, live. */
    public synchronized List<JsonObject> wrongQuestions(String userId) {
        List<JsonObject> wrong = new ArrayList<>();
        for (JsonObject collect : collects(userId)) {
            if (!collect.has("collect") || collect.get("collect").getAsInt() == 1) {
                wrong.add(collect);
            }
        }
        wrong.addAll(offlineQuestions(userId));
        return wrong;
    }

    /** Micro-lectures with the questionIds they explain, live. */
    public synchronized List<JsonObject> lectures() {
        return lectures;
    }

    /** Error reports on questions, live. */
    public synchronized List<JsonObject> errorReports() {
        return errorReports;
    }

    /** The time of a change: now, but always later than the last stamp, so incremental syncs see each change. */
    public synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /** The student's offline wrong questions (OffLineQuestion fields), live. */
    public synchronized List<JsonObject> offlineQuestions(String userId) {
        student(userId);
        return offlineQuestions.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** The student's review plan, live. */
    public synchronized List<Review> reviews(String userId) {
        student(userId);
        return reviews.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** Review interval node n (1..5) falls REVIEW_NODE_DAYS[n - 1] days after a question joins the plan. */
    public static final int[] REVIEW_NODE_DAYS = {1, 4, 7, 15, 30};

    /** The student's interval nodes for a subject, ascending; all of them until he chooses. */
    public synchronized List<Integer> reviewNodes(String userId, int subjectId) {
        student(userId);
        List<Integer> nodes = reviewNodes.getOrDefault(userId.trim(), new LinkedHashMap<>()).get(subjectId);
        if (nodes == null) {
            nodes = new ArrayList<>();
            for (int n = 1; n <= REVIEW_NODE_DAYS.length; n++) {
                nodes.add(n);
            }
        }
        return new ArrayList<>(nodes);
    }

    public synchronized void setReviewNodes(String userId, int subjectId, List<Integer> nodes) {
        student(userId);
        reviewNodes.computeIfAbsent(userId.trim(), k -> new LinkedHashMap<>()).put(subjectId, new ArrayList<>(nodes));
    }

    /** Whether the question has a pending review in the student's plan. */
    public synchronized boolean inReviewPlan(String userId, String questionId) {
        return pendingReview(userId, questionId) != null;
    }

    public synchronized Review pendingReview(String userId, String questionId) {
        for (Review review : reviews(userId)) {
            if (review.reviewedTime == null && questionId != null && questionId.equals(review.questionId)) {
                return review;
            }
        }
        return null;
    }

    /**
     * Puts a question into the student's review plan, due on the subject's first interval node;
     * offlineUrl is null for an online question. A question already pending keeps its review.
     */
    public synchronized Review addToReviewPlan(String userId, String questionId, int subjectId, String offlineUrl) {
        Review pending = pendingReview(userId, questionId);
        if (pending != null) {
            return pending;
        }
        Review review = new Review();
        review.id = Long.toString(nextId());
        review.studentId = student(userId).studentId;
        review.questionId = questionId;
        review.subjectId = subjectId;
        review.offlineFlag = offlineUrl == null ? 0 : 1;
        review.offlineUrl = offlineUrl;
        review.addTime = System.currentTimeMillis();
        review.reviewTime = startOfDay(review.addTime)
                + REVIEW_NODE_DAYS[reviewNodes(userId, subjectId).get(0) - 1] * DAY;
        reviews(userId).add(review);
        touchRepeatLearnTime(userId, questionId, review.reviewTime);
        return review;
    }

    /**
     * After a review is done: the next review of the question on the first chosen node after
     * today, or none when the plan's last node has passed (the question leaves the plan).
     */
    public synchronized Review scheduleNextReview(String userId, Review done) {
        long today = startOfDay(System.currentTimeMillis());
        long joined = startOfDay(done.addTime);
        Review next = null;
        for (int node : reviewNodes(userId, done.subjectId)) {
            long due = joined + REVIEW_NODE_DAYS[node - 1] * DAY;
            if (due > today) {
                next = new Review();
                next.id = Long.toString(nextId());
                next.studentId = done.studentId;
                next.questionId = done.questionId;
                next.subjectId = done.subjectId;
                next.offlineFlag = done.offlineFlag;
                next.offlineUrl = done.offlineUrl;
                next.addTime = done.addTime;
                next.reviewTime = due;
                reviews(userId).add(next);
                break;
            }
        }
        touchRepeatLearnTime(userId, done.questionId, next == null ? 0L : next.reviewTime);
        return next;
    }

    /**
     * The student's collect or offline record of the question gets the time of its next review
     * (lastRepeatLearnTime, 0 when none) and a new updateTime, so the incremental syncs bring it.
     */
    public synchronized void touchRepeatLearnTime(String userId, String questionId, long nextReviewTime) {
        List<JsonObject> records = new ArrayList<>(collects(userId));
        records.addAll(offlineQuestions(userId));
        for (JsonObject record : records) {
            if (record.has("questionId") && record.get("questionId").getAsString().equals(questionId)) {
                record.addProperty("lastRepeatLearnTime", nextReviewTime);
                record.addProperty("updateTime", System.currentTimeMillis());
            }
        }
    }

    /** The student's history wrong questions, live. */
    public synchronized List<JsonObject> historyQuestions(String userId) {
        student(userId);
        return historyQuestions.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** The student's cloud homework, live. */
    public synchronized List<JsonObject> homeworks(String userId) {
        student(userId);
        return homeworks.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** The textbooks with their catalogs, live. */
    public synchronized List<JsonObject> textbooks() {
        return textbooks;
    }

    /** Class practice's train types, data sources and chapter homework, live. */
    public synchronized JsonObject classPractice() {
        return classPractice;
    }

    /** The student's class exercises, live. */
    public synchronized List<JsonObject> trains(String userId) {
        student(userId);
        return trains.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** QA-room tasks of the seed (qaRoomId, taskId, studentId, ...), live. */
    public synchronized List<JsonObject> qaRoomTasks() {
        return qaRoomTasks;
    }

    /**
     * The student's points records (examinations of what he recorded, with their points and the
     * examined content: examineId, title, content, integer, type, examineStatus, violation, words,
     * imgList, examineFailReason, createTime), live.
     */
    public synchronized List<JsonObject> integralRecords(String userId) {
        student(userId);
        return integralRecords.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    /** The points record of an examination, of any student, or null. */
    public synchronized JsonObject integralRecord(String examineId) {
        for (List<JsonObject> records : integralRecords.values()) {
            for (JsonObject record : records) {
                if (record.has("examineId") && record.get("examineId").getAsString().equals(examineId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Adds useTime milliseconds to the student's usage on the day of uploadTime; returns his usage
     * in the week of uploadTime.
     */
    public synchronized long addUsageTime(String userId, long uploadTime, long useTime) {
        student(userId);
        Map<Long, Long> days = usageTime.computeIfAbsent(userId.trim(), k -> new LinkedHashMap<>());
        days.merge(startOfDay(uploadTime), useTime, Long::sum);
        long weekStart = startOfWeek(uploadTime);
        long week = 0;
        for (Map.Entry<Long, Long> day : days.entrySet()) {
            if (day.getKey() >= weekStart && day.getKey() < weekStart + 7 * DAY) {
                week += day.getValue();
            }
        }
        return week;
    }

    /** The student's usage on the day of time, in milliseconds. */
    public synchronized long usageTime(String userId, long time) {
        Map<Long, Long> days = usageTime.get(userId.trim());
        Long day = days == null ? null : days.get(startOfDay(time));
        return day == null ? 0L : day;
    }

    /** A new id, unique in this server's life. */
    public long nextId() {
        return ids.getAndIncrement();
    }

    /** Remembers that the picture shows the question; false when the bytes are no picture. */
    public synchronized boolean addQuestionPicture(String questionId, byte[] picture) {
        java.awt.image.BufferedImage image = Pictures.read(picture);
        if (image == null) {
            return false;
        }
        questionPictures.put(Pictures.fingerprint(image), questionId);
        return true;
    }

    /** The question a known picture close to this one shows, or null. */
    public synchronized String questionOfPicture(byte[] picture) {
        java.awt.image.BufferedImage image = Pictures.read(picture);
        if (image == null) {
            return null;
        }
        long fingerprint = Pictures.fingerprint(image);
        String best = null;
        int bestBits = Integer.MAX_VALUE;
        for (Map.Entry<Long, String> known : questionPictures.entrySet()) {
            int bits = Long.bitCount(known.getKey() ^ fingerprint);
            if (Pictures.samePicture(known.getKey(), fingerprint) && bits < bestBits) {
                best = known.getValue();
                bestBits = bits;
            }
        }
        return best;
    }

    // ---- redone questions and recommended practice

    /** A practice the server recommended to a student from one of his questions. */
    public static final class Exercise {
        public long exerciseId;
        public long studentId;
        /** The question the recommendation started from. */
        public String sourceQuestionId;
        public List<String> questionIds = new ArrayList<>();
        /** The student's rating: 1 accurate, 2 not accurate; null until he rates it. */
        public Integer rating;
        /** His reasons (options of the config's recommendConfigList) for a rating of 2. */
        public List<Integer> reasons = new ArrayList<>();
    }

    public synchronized Exercise addExercise(String userId, String sourceQuestionId, List<String> questionIds) {
        Exercise exercise = new Exercise();
        exercise.exerciseId = nextId();
        exercise.studentId = student(userId).studentId;
        exercise.sourceQuestionId = sourceQuestionId;
        exercise.questionIds.addAll(questionIds);
        exercises.put(exercise.exerciseId, exercise);
        return exercise;
    }

    /** The student's practice of this id, or null. */
    public synchronized Exercise exercise(String userId, long exerciseId) {
        Exercise exercise = exercises.get(exerciseId);
        return exercise != null && exercise.studentId == student(userId).studentId ? exercise : null;
    }

    /** The student's practices, oldest first. */
    public synchronized List<Exercise> exercises(String userId) {
        long studentId = student(userId).studentId;
        List<Exercise> list = new ArrayList<>();
        for (Exercise exercise : exercises.values()) {
            if (exercise.studentId == studentId) {
                list.add(exercise);
            }
        }
        return list;
    }

    /** The student's redo submissions (StudentGameBean fields plus submitTime), live. */
    public synchronized List<JsonObject> redoGames(String userId) {
        student(userId);
        return redoGames.computeIfAbsent(userId.trim(), k -> new ArrayList<>());
    }

    // ---- files

    public synchronized StoredFile storeFile(String name, String contentType, byte[] data, String extraPath) {
        String id = Long.toString(nextId());
        StoredFile file = new StoredFile(id, name == null || name.isEmpty() ? "file" : name, contentType, data, extraPath);
        files.put(id, file);
        return file;
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    // ---- time

    /** Local midnight of the day of time. */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Local Monday midnight of the week of time. */
    public static long startOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(time));
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int sinceMonday = (dayOfWeek + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -sinceMonday);
        return calendar.getTimeInMillis();
    }
}
