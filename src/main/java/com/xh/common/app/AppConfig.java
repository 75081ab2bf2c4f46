/*
 * Supplies the app-level settings read through BaseXHAppConfig: fixed flags and app ID, a
 * micro-service version, a per-environment table from service IDs to base addresses, and
 * screen-density adaptation. The service table is rebuilt on every call from UserManager's current
 * environment type, so a change in that value shows up the next time the table is requested. Each
 * branch of that table maps the same five service IDs, and only the addresses differ between
 * branches.
 */
package com.xh.common.app;

import android.util.Pair;

import com.xh.common.manager.UserManager;
import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.config.DensityAdaptationMode;
import com.xh.xhcore.common.config.DensityConfigBuilder;
import com.xh.xhcore.common.config.IXHAppConfig;
import com.xh.xhcore.common.config.TinkerConfig;
import com.xh.xhcore.common.matrix.APMConfig;

import java.util.HashMap;
import java.util.Map;

public class AppConfig extends BaseXHAppConfig {

    /**
     * Base addresses for the APP_SERVICE_ID and STUDY_HELPER_DEMO_ID services, one pair per
     * environment; the development and test pairs use different hosts, while both production
     * constants hold the same address.
     */
    private static final String BASE_URL_FOR_DEV = "http://192.168.5.78:19666";
    private static final String BASE_URL_FOR_DEV_DEMO = "http://172.27.3.150:19666";
    private static final String BASE_URL_FOR_TEST = "http://good-question.vendor-test.example";
    private static final String BASE_URL_FOR_TEST_DEMO = "http://192.168.5.54:19666";
    private static final String BASE_URL_FOR_PRODUCT = "https://good-question.vendor.example";
    private static final String BASE_URL_FOR_PRODUCT_DEMO = "https://good-question.vendor.example";

    private static final String QUESTION_ROOT_URL_FOR_TEST = "https://question.vendor-test.example/"; // 题库地址
    private static final String QUESTION_ROOT_URL_FOR_DEV = "https://question.vendor-dev.example/"; // 题库地址
    private static final String QUESTION_ROOT_URL_PRODUCT = "https://question.vendor.example/";
    public static final String APP_SERVICE_ID = "SA101018";
    /** 学助服务 */
    public static final String STUDY_HELPER_DEMO_ID = "CA107001";
    public static final String CONTROL_SERVICE = "SB103015";
    /** 题库地址 */
    public static final String BOOK_STORE_QUESTION_SERVICE = "SB103007";

    public static final String QA_ROOM_SERVICE = "SA104021";
    //控制服务地址
    private static final String BASE_CONTROL_SERVICE = "https://control.vendor.example";

    public static final String BASE_FILE_OSS_UPLOAD_URL = "https://files.vendor.example/XHFileServer/file/upload/CA101006";
    public static final String BATCH_UPLOAD_URL = "https://files.vendor.example/XHFileServer/file/zip/upload/CA101006";
    @Override
    public boolean enableExtendDNS() {
        return true;
    }

    @Override
    public boolean isAppBuildTypeDebug() {
        // Fixed to false here, whatever the actual build type.
        return false;
    }

    @Override
    public boolean getAutoBindUnbindButterKnife() {
        return false;
    }

    @Override
    public String getAppId() {
        return "CA101006";
    }

    @Override
    public IXHAppConfig.MicroServerVersion getMicroServerVersion() {
        return IXHAppConfig.MicroServerVersion.VERSION2;
    }

    @Override
    public Map<String, String> getMicroServerDefaultMap() {
        // Returns a new map on each call rather than a cached one, so callers always get the
        // addresses for the environment type in force at call time.
        return newMicroServerDefaultMap();
    }

    private Map<String, String> newMicroServerDefaultMap() {
        Map<String, String> map = new HashMap<String, String>();
        // Environment type 3 selects the DEV constants, 2 the TEST constants, and any other value,
        // including unexpected ones, falls through to the production constants.
        int environment = UserManager.getInstance().getEnvironmentType();
        if (environment == 3) {
            map.put(APP_SERVICE_ID, BASE_URL_FOR_DEV);
            map.put(STUDY_HELPER_DEMO_ID, BASE_URL_FOR_DEV_DEMO);
            map.put(BOOK_STORE_QUESTION_SERVICE, QUESTION_ROOT_URL_FOR_DEV);//SB103007
            map.put(CONTROL_SERVICE, BASE_CONTROL_SERVICE);//SB103015
            map.put(QA_ROOM_SERVICE, "");//SA104021
        } else if (environment == 2) {
            map.put(APP_SERVICE_ID, BASE_URL_FOR_TEST);
            map.put(STUDY_HELPER_DEMO_ID, BASE_URL_FOR_TEST_DEMO);
            map.put(BOOK_STORE_QUESTION_SERVICE, QUESTION_ROOT_URL_FOR_TEST);//SB103007
            map.put(CONTROL_SERVICE, BASE_CONTROL_SERVICE);//SB103015
            map.put(QA_ROOM_SERVICE, "");//SA104021
        } else {
            map.put(APP_SERVICE_ID, BASE_URL_FOR_PRODUCT);
            map.put(STUDY_HELPER_DEMO_ID, BASE_URL_FOR_PRODUCT_DEMO);
            map.put(BOOK_STORE_QUESTION_SERVICE, QUESTION_ROOT_URL_PRODUCT);//SB103007
            map.put(CONTROL_SERVICE, BASE_CONTROL_SERVICE);//SB103015
            map.put(QA_ROOM_SERVICE, "");//SA104021
        }
        return map;
    }

    @Override
    public DensityConfigBuilder getDensityConfigBuilder() {
        // Scales layout by screen width against a 768 x 1024 base size with a custom density of
        // 1.74, and stops text from following the system font-size setting.
        return new DensityConfigBuilder()
                .setDensityAdaptationMode(DensityAdaptationMode.ADAPTATION_MODE_WIDTH)
                .setIsForbidFontSizeChangeBySystem(true)
                .setDensityAdaptationBasicWidthHeight(new Pair<Float, Float>(768f, 1024f)).setCustomDensity(1.74f);
    }

    @Override
    public APMConfig getAPMConfig() {
        // Both this and getTinkerConfig defer to BaseXHAppConfig unchanged.
        return super.getAPMConfig();
    }

    @Override
    public TinkerConfig getTinkerConfig() {
        return super.getTinkerConfig();
    }
}
