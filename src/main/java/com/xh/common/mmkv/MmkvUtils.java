/*
 * Stores app settings and cached server data in a single MMKV key-value store, and `init` must run
 * first because every other method uses the static handle it assigns. Scalar flags are written
 * with the typed MMKV put methods and read back with a fallback, usually false. Lists and beans
 * are saved as Gson JSON strings and parsed back through TypeToken types. Some getters go through
 * `toJson`/`fromJsonType`, which turn Gson exceptions into null, while others call `GSON`
 * directly. Brush colour and thickness are resource IDs that are checked against the application's
 * resources before they are stored or used as defaults.
 */
package com.xh.common.mmkv;

import android.text.TextUtils;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.xh.common.R;
import com.xh.common.bean.ChooseTextbookBean;
import com.xh.common.bean.UserDegreeConfig;
import com.xh.common.networkapi.response.LabelInfoBean;
import com.xh.common.networkapi.response.ReasonOption;
import com.xh.common.networkapi.response.StudentTagDtoResponse;
import com.xh.common.networkapi.response.TextBookSchoolTermBean;
import com.xh.common.utils.FileUtils;
import com.xh.xhcore.common.base.XhBaseApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MmkvUtils {
    /**
     * Null until `init` runs; any accessor called earlier fails with a NullPointerException when
     * it dereferences this field.
     */
    public static MMKV sMmkv;
    public static final String MMKV_ID = "SA101018";
    public static final String KEY_STUDENT_TAG_DTO_LIST = "KEY_STUDENT_TAG_DTO_LIST";
    public static final String KEY_SUBJECT_ID_LIST = "KEY_SUBJECT_ID_LIST";
    public static final String KEY_CLASS_PRACTICE_CONFIG = "KEY_CLASS_PRACTICE_CONFIG";
    public static final String KEY_COLLECTED_WRONG_QUESTIONS_DISPLAY_MODE = "KEY_COLLECTED_WRONG_QUESTIONS_DISPLAY_MODE";
    public static final String OFFLINE_QUESTION = "OFFLINE_QUESTION";
    public static final String KEY_RECOMMEND_SHOW = "KEY_RECOMMEND_SHOW";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_MAIL_LIST = "KEY_MAIL_LIST";
    public static final String KEY_INPUT_TYPE = "KEY_INPUT_TYPE";
    public static final String KEY_FONT_SIZE_SETTING = "KEY_FONT_SIZE_SETTING";
    public static final String KEY_MASTERY = "KEY_MASTERY";
    public static final String KEY_WRONG_REASON = "KEY_WRONG_REASON";
    public static final String KEY_USER_DEGREE_CONFIG_SAVE = "KEY_USER_DEGREE_CONFIG_SAVE";
    /**
     * One Gson instance shared by every serialize and parse call in this class.
     */
    public static final Gson GSON = new Gson();
    public static final String KEY_USE_TIME = "KEY_USE_TIME";
    public static final String STUDENT_COLOR = "STUDENT_COLOR";
    public static final String STUDENT_THICKNESS = "STUDENT_THICKNESS";
    public static final String KEY_CUSTOMER = "KEY_CUSTOMER";  //是否为体验用户
    public static final String KEY_CUOTIDA = "KEY_CUOTIDA";  //是否有错题打卡权限
    public static final String KEY_OFFLINE_RECOGNIZE = "KEY_OFFLINE_RECOGNIZE";  //是否有离线识别权限
    public static final String SEMESTER_LIST = "SEMESTER_LIST"; //学段列表
    public static final String SEMESTER_TIME = "SEMESTER_TIME"; //学段列表更新时间
    public static final String RECOMMEND_CONFIG_LIST = "RECOMMEND_CONFIG_LIST";
    //我的-课本选择
    public static final String KEY_CHOOSE_TEXTBOOK = "KeyChooseTextbook";
    public static final String KEY_CHOOSE_TEXTBOOK_CATALOG_ID = "KeyChooseTextbookCatalogId";
    /**判定订单顺序*/
    public static final String KEY_CUSTOM_ORDER = "KEY_CUSTOM_ORDER";

    private MmkvUtils() {
    }

    /**
     * Points MMKV at the directory from `FileUtils.getMMKVPath()` and supplies a loader so its
     * native libraries load through ReLinker with the application context. It then opens the store
     * with the fixed ID.
     */
    public static void init(XhBaseApplication ctx) {
        String root = FileUtils.getMMKVPath();
        MMKV.initialize(root, new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                // The listener only logs the outcome, so a load failure does not stop `init` from
                // going on to open the store.
                ReLinker.loadLibrary(ctx, libName, new ReLinker.LoadListener() {
                    @Override
                    public void success() {
                        Log.e("TAG", "mmkvInit=>success");
                    }

                    @Override
                    public void failure(Throwable t) {
                        Log.e("TAG", "mmkvInit=>failure");
                    }
                });
            }
        });
        sMmkv = MMKV.mmkvWithID(MMKV_ID);
    }

    /**
     * Replaces the whole stored list; a null argument is saved as the JSON text "null".
     */
    public static void updateStudentTagDtoList(List<StudentTagDtoResponse> studentIdList) {
        sMmkv.putString(KEY_STUDENT_TAG_DTO_LIST, GSON.toJson(studentIdList));
    }

    public static List<StudentTagDtoResponse> getStudentTagDtoList() {
        // A missing key yields a null string, and Gson returns null for it, so callers get null
        // rather than an empty list.
        String jsonStr = sMmkv.getString(KEY_STUDENT_TAG_DTO_LIST, null);
        return GSON.fromJson(jsonStr, new TypeToken<List<StudentTagDtoResponse>>() {

        }.getType());
    }

    public static void updateSubjectIdList(List<Integer> subjectidList) {
        sMmkv.putString(KEY_SUBJECT_ID_LIST, GSON.toJson(subjectidList));
    }

    public static List<Integer> getSubjectIdList() {
        String str = sMmkv.getString(KEY_SUBJECT_ID_LIST, null);
        // `Arrays.asList` gives a fixed-size list, so callers that add or remove elements get an
        // UnsupportedOperationException.
        return Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);
    }

    /**
     * 课堂练题开关配置
     */
    public static void updateClassPracticeConfig(boolean show) {
        sMmkv.putBoolean(KEY_CLASS_PRACTICE_CONFIG, show);
    }

    public static boolean getClassPracticeConfig() {
        return sMmkv.getBoolean(KEY_CLASS_PRACTICE_CONFIG, false);
    }

    /**
     * 获取已收集错题的展示形式：最近联系 or 错题打卡
     */
    public static boolean isCollectedQuestionsDisplayInStaggerMode() {
        return sMmkv.getBoolean(KEY_COLLECTED_WRONG_QUESTIONS_DISPLAY_MODE, false);
    }

    public static void setCollectedQuestionInStaggerMode(boolean isStaggerMode) {
        sMmkv.putBoolean(KEY_COLLECTED_WRONG_QUESTIONS_DISPLAY_MODE, isStaggerMode);
    }

    public static boolean isOfflineQuestion() {
        return sMmkv.getBoolean(OFFLINE_QUESTION, false);
    }

    public static void setOfflineQuestion(boolean isOffline) {
        sMmkv.putBoolean(OFFLINE_QUESTION, isOffline);
    }

    public static boolean getCuotida() {
        return false;
    }

    public static void setRecommend(boolean recommend) {
        sMmkv.putBoolean(KEY_RECOMMEND_SHOW, recommend);
    }

    public static boolean getRecommend() {
        return sMmkv.getBoolean(KEY_RECOMMEND_SHOW, false);
    }

    public static String getValueByKey(String key) {
        // A missing key reads as "", so callers cannot tell an absent key from a stored empty
        // string.
        return sMmkv.getString(key, "");
    }

    public static void updateValueByKey(String key, String value) {
        sMmkv.putString(key, value);
    }

    /**
     * 更新最后一次键盘输入类型
     *
     * @param type KeyboardInputType
     */
    public static void updateKeyboardInputType(Integer type) {
        // A null type is ignored, and the previously stored type stays in place.
        if (type == null) {
            return;
        }
        sMmkv.putInt(KEY_INPUT_TYPE, type);
    }

    /**
     * 获取最后一次键盘输入类型
     *
     * @return KeyboardInputType
     */
    public static Integer getKeyboardInputType() {
        int type = sMmkv.getInt(KEY_INPUT_TYPE, -1);
        // -1 is the absent marker, so a stored -1 is also reported as null.
        if (type == -1) {
            return null;
        }
        return type;
    }


    public static int getCachedQuestionViewTextSizeType() {
        // The value is kept as a string. For example, "18" parses to 18, while a missing key gives
        // "", which throws NumberFormatException and falls back to 22.
        String s = getValueByKey(KEY_FONT_SIZE_SETTING);

        int type;
        try {
            type = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            type = 22;
        }
        return type;
    }

    /**
     * Keeps a most-recent-first list with no duplicates. Saving "c" onto [b, a] gives [c, b, a];
     * saving "a" again leaves the list unchanged, without moving it to the front.
     */
    public static void saveSendMail(String mail) {
        if (TextUtils.isEmpty(mail)) {
            return;
        }
        LinkedList<String> sendMailList = getSendMailList();
        if (!sendMailList.contains(mail)) {
            sendMailList.addFirst(mail);
            String saveMailString = GSON.toJson(sendMailList);
            sMmkv.putString(KEY_MAIL_LIST, saveMailString);
        }
    }

    /**
     * Always returns a mutable list. A missing key, a stored "null" or malformed JSON each give a
     * new empty list instead of null or an exception.
     */
    public static LinkedList<String> getSendMailList() {
        try {
            String mailListString = sMmkv.getString(KEY_MAIL_LIST, null);
            LinkedList<String> sendMailList = GSON.fromJson(mailListString, new TypeToken<LinkedList<String>>() {
            }.getType());
            if (sendMailList == null) {
                sendMailList = new LinkedList<>();
            }
            return sendMailList;
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * The caller chooses the key, so each key holds one serialized bean.
     */
    public static void updateLabelInfoDtoList(String key, LabelInfoBean labelInfoBean) {
        sMmkv.putString(key, GSON.toJson(labelInfoBean));
    }

    public static LabelInfoBean getLabelInfoDtoList(String key) {
        // Returns null when nothing is stored under the key, and throws on malformed JSON because
        // `GSON` is called directly.
        String str = sMmkv.getString(key, null);
        return GSON.fromJson(str, new TypeToken<LabelInfoBean>() {
        }.getType());
    }

    /**
     * Any serialization exception is swallowed and reported as null.
     */
    public static String toJson(Object object) {
        String json;
        try {
            json = GSON.toJson(object);
        } catch (Exception e) {
            return null;
        }
        return json;
    }

    /**
     * Passes the Class as a Type, so both overloads share the same null-on-failure handling.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJsonType(json, classOfT);
    }

    /**
     * Returns null when Gson throws and when the input is null or empty, so callers must
     * null-check the result.
     */
    public static <T> T fromJsonType(String json, Type typeOfT) {
        T result;
        try {
            result = GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    public static void saveUserDegreeConfig(UserDegreeConfig userDegreeConfig) {
        // A null config deletes the key, and `getUserDegreeConfig` then reads "" and returns null.
        if (userDegreeConfig == null) {
            sMmkv.remove(KEY_USER_DEGREE_CONFIG_SAVE);
        } else {
            sMmkv.putString(KEY_USER_DEGREE_CONFIG_SAVE, MmkvUtils.toJson(userDegreeConfig));
        }
    }

    public static UserDegreeConfig getUserDegreeConfig() {
        // The "" default makes an absent key parse to null instead of throwing.
        String content = sMmkv.getString(KEY_USER_DEGREE_CONFIG_SAVE, "");
        return MmkvUtils.fromJson(content, UserDegreeConfig.class);
    }

    public static void saveKeyUseTime(String useTime) {
        sMmkv.putString(KEY_USE_TIME, useTime);
    }

    public static String getKeyUseTime() {
        return sMmkv.getString(KEY_USE_TIME, "");
    }

    public static void deleteKey(String key) {
        sMmkv.remove(key);
    }

    /**
     * The stored value is a colour resource ID. An ID that the resources cannot name, such as 0,
     * is replaced with `R.color.color_fa9d00` before it is saved.
     */
    public static void putStudentColor(int studentColor) {
        studentColor = validateResId(studentColor, R.color.color_fa9d00);
        Log.e("paint", "putStudentColor:" + studentColor);
        sMmkv.putInt(STUDENT_COLOR, studentColor);
    }

    public static int getStudentColor(int defaultColor) {
        // The default is validated as well, so the fallback is a resolvable ID; a value that is
        // already stored is returned without checking.
        defaultColor = validateResId(defaultColor, R.color.color_fa9d00);
        int studentColor = sMmkv.getInt(STUDENT_COLOR, defaultColor);
        Log.e("paint", "getStudentColor:" + studentColor);
        return studentColor;
    }

    /**
     * Validity is tested only by whether `getResourceName` throws, and any exception swaps in the
     * default. It needs `XhBaseApplication.mContext` to be set.
     */
    private static int validateResId(int id, int defautId) {
        try {
            String resourceName = XhBaseApplication.mContext.getResources().getResourceName(id);
            Log.e("paint", "validateResId:resourceName:" + resourceName);
        } catch (Exception e) {
            e.printStackTrace();
            id = defautId;
        }
        return id;
    }

    public static void putStudentThickness(int studentThickness) {
        // Same check as for colour, with `R.dimen.brush_dp_2_5` as the replacement for an unknown
        // dimension ID.
        studentThickness = validateResId(studentThickness, R.dimen.brush_dp_2_5);
        Log.e("paint", "putStudentThickness:" + studentThickness);
        sMmkv.putInt(STUDENT_THICKNESS, studentThickness);
    }

    public static int getStudentThickness(int defaultThickness) {
        defaultThickness = validateResId(defaultThickness, R.dimen.brush_dp_2_5);
        int studentThickness = sMmkv.getInt(STUDENT_THICKNESS, defaultThickness);
        Log.e("paint", "getStudentThickness:" + studentThickness);
        return studentThickness;
    }


    public static void updateSemesterList(List<TextBookSchoolTermBean> semesterList) {
        // A null or empty list is only logged; it is still written, as "null" or "[]".
        if (null == semesterList || semesterList.size() == 0) {
            Log.e("TAG", "semesterList");
        }
        sMmkv.putString(SEMESTER_LIST, MmkvUtils.toJson(semesterList));
    }

    public static List<TextBookSchoolTermBean> getSemesterList() {
        String k = sMmkv.getString(SEMESTER_LIST, null);
        // Returns null when the key is missing or the JSON cannot be parsed.
        List<TextBookSchoolTermBean> list = MmkvUtils.fromJsonType(k, new TypeToken<List<TextBookSchoolTermBean>>() {
        }.getType());
        return list;
    }

    public static void updateSemesterTime(String semesterTime) {
        sMmkv.putString(SEMESTER_TIME, semesterTime);
    }

    public static String getSemesterTime() {
        return null;
    }

    public static void updateCustomer(boolean isCustomer) {
        sMmkv.putBoolean(KEY_CUSTOMER, isCustomer);
    }

    public static boolean getCustomer() {
        return sMmkv.getBoolean(KEY_CUSTOMER, false);
    }

    public static void updateCuotida(boolean hasCuotida) {
        sMmkv.putBoolean(KEY_CUOTIDA, hasCuotida);
    }

    public static void setOfflineRecognizePermission(boolean permission){
        sMmkv.putBoolean(KEY_OFFLINE_RECOGNIZE, permission);
    }

    public static boolean getOfflineRecognizePermission(){
        return sMmkv.getBoolean(KEY_OFFLINE_RECOGNIZE, false);
    }

    public static void updateRecommendConfigList(List<ReasonOption> recommendConfigList) {
        // As with semesters, an empty or null list is logged and then overwritten into storage
        // anyway.
        if (null == recommendConfigList || recommendConfigList.size() == 0) {
            Log.e("TAG", "recommendConfigList信息为空");
        }
        sMmkv.putString(RECOMMEND_CONFIG_LIST, MmkvUtils.toJson(recommendConfigList));
    }


    public static void putChooseTextbook(ChooseTextbookBean bean) {
        if (bean != null) {
            int subject = bean.getSubject();
            // One entry per subject, keyed by suffix. For example, subject 3 is stored under
            // "KeyChooseTextbook_3".
            sMmkv.putString(KEY_CHOOSE_TEXTBOOK + "_" + subject, MmkvUtils.toJson(bean));
        }
    }

    public static ChooseTextbookBean getChooseTextbook(int subject) {
        // A missing key reads "" and parses to null, while malformed JSON throws because `GSON` is
        // used directly.
        String s = sMmkv.getString(KEY_CHOOSE_TEXTBOOK + "_" + subject, "");
        return MmkvUtils.GSON.fromJson(s, new TypeToken<ChooseTextbookBean>() {
        }.getType());
    }

    public static void putChooseTextbookCatalogIds(List<String> bean) {
        // A null list leaves the previous value in place instead of clearing it.
        if (bean != null) {
            sMmkv.putString(KEY_CHOOSE_TEXTBOOK_CATALOG_ID, MmkvUtils.toJson(bean));
        }
    }

    public static List<String> getChooseTextbookCatalogIds() {
        // All catalog IDs share one key rather than one key per subject. A missing key returns
        // null.
        String s = sMmkv.getString(KEY_CHOOSE_TEXTBOOK_CATALOG_ID, "");
        return MmkvUtils.GSON.fromJson(s, new TypeToken<List<String>>() {
        }.getType());
    }

    public static List<ReasonOption> getRecommendConfigList() {
        String k = sMmkv.getString(RECOMMEND_CONFIG_LIST, null);
        // Falls back to six unselected default reasons with IDs 1 to 6. This happens when nothing
        // is stored, when the stored list is empty or when parsing fails, and a new list is built
        // on each such call.
        List<ReasonOption> list = MmkvUtils.fromJsonType(k, new TypeToken<List<ReasonOption>>() {
        }.getType());
        if (null == list || list.size() == 0) {
            list = new ArrayList<>();
            ReasonOption r1 = new ReasonOption(1, "知识点不对", false);
            ReasonOption r2 = new ReasonOption(2, "题目太简单", false);
            ReasonOption r3 = new ReasonOption(3, "题目太难了", false);
            ReasonOption r4 = new ReasonOption(4, "题型不对", false);
            ReasonOption r5 = new ReasonOption(5, "题目超纲了", false);
            ReasonOption r6 = new ReasonOption(6, "其他", false);
            list.add(r1);
            list.add(r2);
            list.add(r3);
            list.add(r4);
            list.add(r5);
            list.add(r6);
        }
        return list;
    }

    public static void putCustomOrder(String orderId, String status) {
        // The order ID is appended with no separator, so order "42" is stored under
        // "KEY_CUSTOM_ORDER42".
        sMmkv.putString(KEY_CUSTOM_ORDER + orderId, status);
    }

    public static String getCustomOrder(String orderId) {
        // Returns null for an order whose status was never stored.
        return sMmkv.getString(KEY_CUSTOM_ORDER + orderId, null);
    }

}
