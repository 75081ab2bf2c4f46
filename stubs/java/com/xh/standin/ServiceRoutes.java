// Stand-in for the app's backend, not to be had here: the micro-service list. Every service id the
// app's config names (com.xh.common.app.AppConfig) maps to this server itself.
package com.xh.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ServiceRoutes {

    /** APP_SERVICE_ID, STUDY_HELPER_DEMO_ID, QA_ROOM_SERVICE, CONTROL_SERVICE, BOOK_STORE_QUESTION_SERVICE. */
    static final String[] SERVICE_IDS = {"SA101018", "CA107001", "SA104021", "SB103015", "SB103007"};

    private ServiceRoutes() {
    }

    static void register(Router router, StandInModel model) {
        router.get("/microservice/list", request -> {
            JsonArray list = new JsonArray();
            for (String serviceId : SERVICE_IDS) {
                JsonObject service = new JsonObject();
                service.addProperty("serviceId", serviceId);
                service.addProperty("url", request.baseUrl());
                list.add(service);
            }
            return list;
        });
    }
}
