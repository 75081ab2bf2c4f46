// Stand-in for the app's backend, not to be had here: the QA-room service (SA104021): a student's
// tasks, unread task messages, and the wrong questions handed in to a task. The QA
// service answers its own {code:200,msg} inside the envelope's data.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class QaRoomRoutes {

    static final String TASK_LIST = "/api/v1/answerRoom/stu/{u}/task/list";
    static final String UNREAD_COUNT = "/api/v1/answerRoom/stu/{u}/msg/unread/count";
    static final String UPLOAD_TOPIC = "/api/v1/answerRoom/{room}/stu/{u}/task/{task}/topic";
    static final String UPLOADED_TOPICS = "/api/v1/answerRoom/{room}/stu/{u}/task/{task}/topic/uploaded";

    /** Server-side keys of a task: handed-in topics and whether its message was read. */
    private static final String TOPICS = "_topics";
    private static final String READ = "_read";

    private QaRoomRoutes() {
    }

    static void register(Router router, StandInModel model) {
        // submitted=0: tasks nothing was handed in to yet (fetching them reads their messages);
        // submitted=1: the others.
        router.get(TASK_LIST, request -> {
            String userId = request.pathParam("u");
            model.student(userId);
            boolean submitted = "1".equals(request.query("submitted"));
            JsonArray answer = new JsonArray();
            synchronized (model) {
                for (JsonObject task : tasksOf(model, userId)) {
                    boolean handedIn = topics(task).size() > 0;
                    if (handedIn == submitted) {
                        if (!submitted) {
                            task.addProperty(READ, true);
                        }
                        answer.add(visible(task));
                    }
                }
            }
            return answer;
        });
        router.get(UNREAD_COUNT, request -> {
            String userId = request.pathParam("u");
            model.student(userId);
            int unread = 0;
            synchronized (model) {
                for (JsonObject task : tasksOf(model, userId)) {
                    if (!task.has(READ) || !task.get(READ).getAsBoolean()) {
                        unread++;
                    }
                }
            }
            return unread;
        });
        // The body is the list of topics (code, questionId, sourceType, topicUrl); each names, by
        // its code, a wrong question the student holds (collected or offline).
        router.post(UPLOAD_TOPIC, request -> {
            JsonObject task = task(model, request);
            JsonElement body = request.json();
            if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) {
                return qaAnswer(400, "没有上交的题目", null);
            }
            synchronized (model) {
                for (JsonElement topic : body.getAsJsonArray()) {
                    String code = topic.getAsJsonObject().has("code") ? topic.getAsJsonObject().get("code").getAsString() : "";
                    if (!holds(model, request.pathParam("u"), code)) {
                        return qaAnswer(400, "题目不存在: " + code, null);
                    }
                }
                JsonArray topics = topics(task);
                for (JsonElement topic : body.getAsJsonArray()) {
                    topics.add(topic.deepCopy());
                }
            }
            return qaAnswer(200, "上交成功", null);
        });
        router.get(UPLOADED_TOPICS, request -> {
            JsonObject task = task(model, request);
            synchronized (model) {
                return qaAnswer(200, "", topics(task).deepCopy());
            }
        });
    }

    private static List<JsonObject> tasksOf(StandInModel model, String userId) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject task : model.qaRoomTasks()) {
            if (task.has("studentId") && task.get("studentId").getAsString().equals(userId.trim())) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    private static JsonObject task(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        model.student(userId);
        long room = parse(request.pathParam("room"));
        long taskId = parse(request.pathParam("task"));
        synchronized (model) {
            for (JsonObject task : tasksOf(model, userId)) {
                if (task.get("qaRoomId").getAsLong() == room && task.get("taskId").getAsLong() == taskId) {
                    return task;
                }
            }
        }
        throw new ApiException(ApiException.CODE_NOT_FOUND, "答疑任务不存在: " + room + "/" + taskId);
    }

    /** Whether the student holds the wrong question: collected (not cancelled) or offline. */
    private static boolean holds(StandInModel model, String userId, String questionId) {
        return Json.find(model.wrongQuestions(userId), questionId) != null;
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "id格式错误: " + value);
        }
    }

    private static JsonArray topics(JsonObject task) {
        if (!task.has(TOPICS)) {
            task.add(TOPICS, new JsonArray());
        }
        return task.getAsJsonArray(TOPICS);
    }

    private static JsonObject visible(JsonObject task) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : task.entrySet()) {
            if (!entry.getKey().startsWith("_") && !entry.getKey().equals("studentId")) {
                copy.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return copy;
    }

    private static JsonObject qaAnswer(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }
}
