// Stand-in for the app's backend, not to be had here: the routes of the home screen's growth
// records: the student's points records, newest first and paged, and the
// examined content behind one record, answered from the model.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.xh.standin.Json.integer;

final class HomeRoutes {

    static final String INTEGRAL_LIST = "/api/v1/student/{u}/integral/list";
    static final String EXAMINE_CONTENT = "/api/v1/admin/examine/{id}/content";

    private HomeRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get(INTEGRAL_LIST, request -> integralList(model, request));
        router.get(EXAMINE_CONTENT, request -> examineContent(model, request));
    }

    /** One page (page from 1) of the student's records and his points in total. */
    static JsonObject integralList(StandInModel model, ApiRequest request) {
        String userId = request.pathParam("u");
        StandInModel.Student student = model.student(userId);
        long page = request.queryLong("page", 1L);
        long pageSize = request.queryLong("pageSize", 20L);
        if (page < 1 || pageSize < 1) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "分页参数错误: page=" + page + ", pageSize=" + pageSize);
        }
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        JsonArray list = new JsonArray();
        synchronized (model) {
            List<JsonObject> records = new ArrayList<>(model.integralRecords(userId));
            records.sort(Comparator.comparingLong((JsonObject o) -> Json.time(o, "createTime")).reversed());
            long from = (page - 1) * pageSize;
            for (long i = from; i < records.size() && i < from + pageSize; i++) {
                JsonObject record = records.get((int) i);
                JsonObject dto = new JsonObject();
                dto.addProperty("title", text(record, "title"));
                dto.addProperty("content", text(record, "content"));
                dto.addProperty("integer", integer(record, "integer"));
                dto.addProperty("ascriptionId", text(record, "examineId"));
                dto.addProperty("examineStatus", integer(record, "examineStatus"));
                dto.addProperty("type", integer(record, "type"));
                dto.addProperty("violation", record.has("violation") && record.get("violation").getAsBoolean());
                long created = Json.time(record, "createTime");
                dto.addProperty("month", month.format(new Date(created)));
                dto.addProperty("createTime", created);
                dto.addProperty("updateTime", Json.time(record, "updateTime"));
                list.add(dto);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalIntegral", student.integral);
        answer.add("integralInfoList", list);
        return answer;
    }

    /** What was examined (words, pictures), the verdict and, when refused, the reasons. */
    static JsonObject examineContent(StandInModel model, ApiRequest request) {
        String examineId = request.pathParam("id");
        synchronized (model) {
            JsonObject record = model.integralRecord(examineId);
            if (record == null) {
                throw new ApiException(ApiException.CODE_NOT_FOUND, "审核记录不存在: " + examineId);
            }
            JsonObject content = new JsonObject();
            content.add("imgList", absoluteImages(record.get("imgList"), request.baseUrl()));
            if (record.has("words")) {
                content.addProperty("words", record.get("words").getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.add("content", content);
            answer.addProperty("examineStatus", integer(record, "examineStatus"));
            answer.addProperty("examineUpdateTime", Json.time(record, "updateTime"));
            answer.add("examineFailReason", record.has("examineFailReason")
                    ? record.get("examineFailReason").deepCopy() : new JsonArray());
            answer.addProperty("violation", record.has("violation") && record.get("violation").getAsBoolean());
            return answer;
        }
    }

    /** The pictures in order; a path on this server ("/files/...") is made an absolute URL. */
    private static JsonArray absoluteImages(JsonElement images, String baseUrl) {
        JsonArray answer = new JsonArray();
        if (images == null || !images.isJsonArray()) {
            return answer;
        }
        int order = 0;
        for (JsonElement image : images.getAsJsonArray()) {
            String url = image.isJsonObject() ? text(image.getAsJsonObject(), "img") : image.getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("img", url.startsWith("/") ? baseUrl + url : url);
            item.addProperty("order", order++);
            answer.add(item);
        }
        return answer;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
