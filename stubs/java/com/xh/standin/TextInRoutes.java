// Stand-in for the TextIn image cloud (api.textin.com handwriting erase and dewarp), not to be had
// here: it answers TextIn's own JSON (outside the app's envelope) with the image it was sent, so
// the app's enhance/erase flow runs end to end without the cloud's image processing.
package com.xh.standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class TextInRoutes {

    static final String HANDWRITTEN_ERASE = "/ai/service/v1/handwritten_erase";
    static final String DEWARP = "/ai/service/v1/dewarp";

    private TextInRoutes() {
    }

    static void register(Router router) {
        router.addRaw("POST", HANDWRITTEN_ERASE, TextInRoutes::answer);
        router.addRaw("POST", DEWARP, TextInRoutes::answer);
    }

    private static Router.RawResponse answer(ApiRequest request) {
        JsonObject answer = new JsonObject();
        byte[] image = request.body();
        if (image.length == 0) {
            answer.addProperty("code", 40003);
            answer.addProperty("message", "empty image");
        } else {
            answer.addProperty("code", 200);
            answer.addProperty("message", "success");
            JsonObject result = new JsonObject();
            result.addProperty("image", Base64.getEncoder().encodeToString(image));
            answer.add("result", result);
        }
        return new Router.RawResponse(200, "application/json; charset=utf-8",
                StandInModel.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
