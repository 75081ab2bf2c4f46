// Stand-in for the app's backend, not to be had here: the route of the answer and experience
// notes: the student's own answer and experience note of a question in his book (text,
// picture and handwriting file). Collect records are StandInModel.collects, offline ones
// StandInModel.offlineQuestions.
package com.xh.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.xh.standin.Json.find;
import static com.xh.standin.Json.object;
import static com.xh.standin.Json.string;

final class AdditionRoutes {

    static final String ANSWER_EXPERIENCE = "/api/v1/collect/student/{u}/question/answer/experience";

    private AdditionRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.patch(ANSWER_EXPERIENCE, request -> answerExperience(model, request));
    }

    /**
     * The answer (offlineQuestionAnswer) and/or experience (questionExperience) the request
     * carries replace those of the student's record of the question, collected or offline. The
     * files a note names on this server must be stored here. Answers the record's new updateTime.
     */
    static long answerExperience(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        JsonObject body = object(request);
        String questionId = string(body, "questionId");
        JsonObject answer = note(body, "offlineQuestionAnswer");
        JsonObject experience = note(body, "questionExperience");
        if (answer == null && experience == null) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "没有要保存的答案或心得");
        }
        synchronized (model) {
            JsonObject record = find(model.collects(userId), questionId);
            if (record == null) {
                record = find(model.offlineQuestions(userId), questionId);
            }
            if (record == null) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "错题本中没有该题: " + questionId);
            }
            for (JsonObject note : new JsonObject[]{answer, experience}) {
                if (note == null) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> field : note.entrySet()) {
                    String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
                    if (value.startsWith(request.baseUrl() + "/files/") && DetailRoutes.storedFile(model, value) == null) {
                        throw new ApiException(ApiException.CODE_BAD_REQUEST, "文件不存在: " + value);
                    }
                }
            }
            if (answer != null) {
                record.add("offlineQuestionAnswer", answer.deepCopy());
            }
            if (experience != null) {
                record.add("questionExperience", experience.deepCopy());
            }
            long now = System.currentTimeMillis();
            record.addProperty("updateTime", now);
            return now;
        }
    }

    private static JsonObject note(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonObject() ? body.getAsJsonObject(key) : null;
    }
}
