// Stand-in for the app's backend, not to be had here: the routes of question export and e-mail
// (service SA101018). Exports are kept per student on this server; mail is not
// sent, the request is recorded on the export (its last address).
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class ExportRoutes {

    static final String EXPORT = "/api/v1/export/users/{u}";
    static final String EXPORT_LIST = "/api/v1/export/users/{u}/list";
    static final String EXPORT_DETAIL = "/api/v1/export/users/{u}/detail";
    static final String MAIL = "/api/v1/mail/users/{u}";

    private static final Pattern MAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** userId -> exportId -> export record (newest last). */
    private final Map<String, LinkedHashMap<String, JsonObject>> exports = new LinkedHashMap<>();
    private int nextId = 1;

    private ExportRoutes() {
    }

    static void register(Router router, StandInModel model) {
        ExportRoutes routes = new ExportRoutes();
        router.post(EXPORT, routes::export);
        router.get(EXPORT_LIST, routes::list);
        router.get(EXPORT_DETAIL, routes::detail);
        router.patch(EXPORT, routes::delete);
        router.post(MAIL, routes::mail);
    }

    private synchronized LinkedHashMap<String, JsonObject> of(ApiRequest request) {
        return exports.computeIfAbsent(request.pathParam("u"), u -> new LinkedHashMap<>());
    }

    private static JsonObject body(ApiRequest request) {
        return Json.object(request, "no body");
    }

    /** Records the export of the given questions; answers {exportId}. */
    private synchronized Object export(ApiRequest request) {
        JsonObject body = body(request);
        JsonElement infos = body.get("exportInfoList");
        if (infos == null || !infos.isJsonArray() || infos.getAsJsonArray().size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "no questions to export");
        }
        String exportId = String.valueOf(nextId++);
        long now = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        record.addProperty("exportId", exportId);
        record.addProperty("userId", Integer.parseInt(request.pathParam("u")));
        record.addProperty("createTime", now);
        int format = 1;
        if (body.has("exportFormat") && !body.get("exportFormat").isJsonNull()) {
            try {
                format = Integer.parseInt(body.get("exportFormat").getAsString());
            } catch (NumberFormatException ignored) {
                // a non-numeric format keeps the default
            }
        }
        record.addProperty("exportFormat", format);
        record.addProperty("exportWay", body.has("exportWay") ? body.get("exportWay").getAsInt() : 1);
        String subject = body.has("subjectName") && !body.get("subjectName").isJsonNull()
                ? body.get("subjectName").getAsString() : "错题";
        record.addProperty("fileName", subject + "错题导出" + exportId + ".pdf");
        record.add("exportInfoList", infos.deepCopy());
        record.add("qtQuestionList", new JsonArray());
        of(request).put(exportId, record);
        JsonObject answer = new JsonObject();
        answer.addProperty("exportId", exportId);
        return answer;
    }

    /** The student's exports, newest first, paged by page (1-based) and pageSize. */
    private synchronized Object list(ApiRequest request) {
        List<JsonObject> all = new ArrayList<>(of(request).values());
        java.util.Collections.reverse(all);
        int page = (int) Math.max(1, request.queryLong("page", 1));
        int size = (int) Math.max(1, request.queryLong("pageSize", 20));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject r = all.get(i);
            JsonObject row = new JsonObject();
            row.add("createTime", r.get("createTime"));
            row.add("fileName", r.get("fileName"));
            row.add("mail", r.get("mail"));
            row.add("exportId", r.get("exportId"));
            row.addProperty("isSelect", false);
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", all.size());
        answer.add("exportList", rows);
        return answer;
    }

    private JsonObject find(ApiRequest request, String exportId) {
        JsonObject record = exportId == null ? null : of(request).get(exportId);
        if (record == null) {
            throw new ApiException(ApiException.CODE_NOT_FOUND, "no export " + exportId);
        }
        return record;
    }

    /** One export. */
    private synchronized Object detail(ApiRequest request) {
        return find(request, request.query("exportId"));
    }

    /** Body {exportIds}; deletes those exports. */
    private synchronized Object delete(ApiRequest request) {
        JsonElement ids = body(request).get("exportIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "no exportIds");
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            find(request, id.getAsString());
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            of(request).remove(id.getAsString());
        }
        return "";
    }

    /** Body {exportId, mail}; records the address on the export (nothing is sent). */
    private synchronized Object mail(ApiRequest request) {
        JsonObject body = body(request);
        String mail = body.has("mail") ? body.get("mail").getAsString() : "";
        if (!MAIL_PATTERN.matcher(mail).matches()) {
            throw new ApiException(ApiException.CODE_BAD_REQUEST, "bad mail address");
        }
        JsonObject record = find(request, body.has("exportId") ? body.get("exportId").getAsString() : null);
        record.addProperty("mail", mail);
        JsonArray sent = record.has("mailLog") ? record.getAsJsonArray("mailLog") : new JsonArray();
        sent.add(mail);
        record.add("mailLog", sent);
        return true;
    }
}
