// Stand-in for the SensorsData analytics SDK, not served here: the user properties sent at login.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProperty {

    private final Object schoolId;

    public UserProperty(Object schoolId) {
        this.schoolId = schoolId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("schoolId", schoolId);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which a school id is not
        }
        return json;
    }
}
