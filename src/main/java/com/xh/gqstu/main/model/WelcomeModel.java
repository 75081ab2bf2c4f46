/*
 * Loads the app's startup data by turning four callback-based network requests (configuration,
 * dictionaries, user info and collected questions) into single-item RxJava observables and zipping
 * them in requestAppConfigs. The configuration and user-info sources write to MMKV and the
 * database as soon as their own responses arrive. The zip function persists the combined results
 * only once all four have succeeded. Requests start only when the zipped chain is subscribed, with
 * subscription on the IO scheduler. The caller's listener then gets one String on success or one
 * RequestFailBean on error, on the main thread.
 */
package com.xh.gqstu.main.model;

import com.google.gson.Gson;
import com.xh.android.bean.RequestFailBean;
import com.xh.common.app.AppApplication;
import com.xh.common.databaseapi.helper.DictionaryHelper;
import com.xh.common.databaseapi.helper.UserInfoHelper;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.UserInfoBean;
import com.xh.common.manager.UserDegreeManager;
import com.xh.common.mmkv.MmkvUtils;
import com.xh.common.networkapi.HomeApiImpl;
import com.xh.common.networkapi.NetworkApiFactoryImpl;
import com.xh.common.networkapi.NetworkException;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.ConfigResponse;
import com.xh.gqstu.textbook.TextbookCatalogHelper;
import com.xh.xhcore.common.http.strategy.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * App引导界面数据处理
 */
public class WelcomeModel implements IWelcomeModel {

    /**
     * Each source wraps its failure in a NetworkException with its own message, so the failing
     * request can be told apart in the error log of requestAppConfigs.
     */
    private static final String ERROR_CONFIG_MSG = "配置接口请求失败";
    private static final String ERROR_DICTIONARY_MSG = "字典接口请求失败";
    private static final String ERROR_USER_INFO_MSG = "用户信息接口请求失败";
    private static final String ERROR_ALL_QUESTION_INFO_MSG = "获取全部题目接口请求失败";

    /**
     * 获取App的配置信息
     */
    public Observable<ConfigResponse> appConfigInfoObservable() {
        // Observable.create defers the request until subscription, so building this observable
        // sends nothing by itself; it then emits one response followed by completion, or one
        // error.
        return Observable.create(emitter -> {
            NetworkApiFactoryImpl.getInstance().getCommonApi()
                    .getConfigInfo(new AbstractOnApiListener<ConfigResponse>() {
                        @Override
                        public void onSuccess(ConfigResponse response) {
                            // The response is stored before the degree check below, so these
                            // settings stay saved even when that check fails and the stream
                            // errors.
                            saveConfig(response);
                            // Only a non-null keyboard type reaches AppApplication, while
                            // saveConfig has already handed the raw value to MmkvUtils without a
                            // check.
                            if (response.getInputKeyboardType() != null) {
                                AppApplication
                                        .setKeyboardType(response.getInputKeyboardType());
                            }
                            MmkvUtils
                                    .updateClassPracticeConfig(response.isClassTrainPower());
                            MmkvUtils
                                    .updateCuotida(response.isGoodQuestionReplyPower());
                            MmkvUtils
                                    .setOfflineRecognizePermission(response.isRecognizeEduQuestionPower());
                            UserDegreeManager.get().savePurview(response.getPurview());
                            // A false return from saving the degree list turns an otherwise
                            // successful response into an error with a user-facing message, which
                            // makes the whole zip in requestAppConfigs fail.
                            if (!UserDegreeManager.get().saveConfig(response
                                    .getUserDegrees())) {
                                RequestFailBean bean = new RequestFailBean();
                                bean.setCustomMsg("权限配置获取失败,请稍后再试");
                                emitter.onError(new NetworkException(ERROR_CONFIG_MSG, bean));
                            } else {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(RequestFailBean bean) {
                            // The API's failure bean travels inside the exception unchanged, and
                            // requestAppConfigs later hands that bean to its listener.
                            emitter.onError(new NetworkException(ERROR_CONFIG_MSG, bean));
                            LogUtils.d(WelcomeModel.class.getSimpleName(), "appConfigInfoObservable:onError");
                        }
                    });
        });
    }

    /**
     * 保存配置
     */
    final void saveConfig(ConfigResponse response) {
        // A new Gson per call is used only to serialize the wrong-question history into a string
        // value.
        Gson gson = new Gson();
        MmkvUtils.updateLabelInfoDtoList("KEY_MASTERY", response.getMasteryInfo());
        MmkvUtils.updateValueByKey("KEY_URL", response.getH5Url());
        MmkvUtils.updateLabelInfoDtoList("KEY_WRONG_REASON", response.getWrongLabelInfo());
        MmkvUtils.updateStudentTagDtoList(response.getStudentTagDtoList());
        // Gson writes a null history as the text "null", so this key always receives a string.
        MmkvUtils.updateValueByKey("wrongQuestionHistoryResponse", gson.toJson(response.getWrongQuestionHistoryResponse()));
        MmkvUtils.updateKeyboardInputType(response.getInputKeyboardType());
        // Set to true on every successful config response, whatever the response contains.
        MmkvUtils.setOfflineQuestion(true);
        MmkvUtils.updateRecommendConfigList(response.getRecommendConfigList());
        MmkvUtils.setRecommend(response.isRecommendButtonPower());
        MmkvUtils.updateSemesterList(response.getTextBookSchoolTermList());
    }

    /**
     * 获取字典数据
     */
    public Observable<List<DictionaryBean>> getDictionariesObservable() {
        // Emits the dictionary list unchanged; saving it to the database happens later in the zip
        // function, and only if all four requests succeed.
        return Observable.create((emitter) -> {
            NetworkApiFactoryImpl.getInstance().getCommonApi()
                    .getDictionaries(new AbstractOnApiListener<List<DictionaryBean>>() {
                        @Override
                        public void onSuccess(List<DictionaryBean> response) {
                            emitter.onNext(response);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(RequestFailBean bean) {
                            emitter.onError(new NetworkException(ERROR_DICTIONARY_MSG, bean));
                            LogUtils.d(WelcomeModel.class.getSimpleName(), "getDictionariesObservable:onError");
                        }
                    });
        });
    }

    /**
     * 用户信息
     */
    public Observable<UserInfoBean> getUserInfoObservable() {
        return Observable.create(emitter -> {
            NetworkApiFactoryImpl.getInstance().getCommonApi()
                    .getUserInfo(new AbstractOnApiListener<UserInfoBean>() {
                        @Override
                        public void onSuccess(UserInfoBean response) {
                            // The database write is skipped for a null body, but the response is
                            // emitted either way.
                            if (response != null) {
                                //保存数据库
                                UserInfoHelper.insertOrUpdate(response);
                            }
                            emitter.onNext(response);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(RequestFailBean bean) {
                            emitter.onError(new NetworkException(ERROR_USER_INFO_MSG, bean));
                            LogUtils.d(WelcomeModel.class.getSimpleName(), "getUserInfoObservable:onError");
                        }
                    });
        });
    }

    /**
     * 好题收藏列表
     */
    public Observable<List<CollectQuestion>> getCQByUpdateTimeObservable() {
        return Observable.create(emitter -> {
            // Unlike the other three sources, this one goes through the home API rather than the
            // common API.
            HomeApiImpl.getHomeApi()
                    .getCollectQuestionByUpdateTime(new AbstractOnApiListener<List<CollectQuestion>>() {
                        @Override
                        public void onSuccess(List<CollectQuestion> response) {
                            emitter.onNext(response);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(RequestFailBean bean) {
                            emitter.onError(new NetworkException(ERROR_ALL_QUESTION_INFO_MSG, bean));
                            LogUtils.d(WelcomeModel.class.getSimpleName(), "getCQByUpdateTimeObservable:onError");
                        }
                    });

        });
    }

    /**
     * 获取App的配置(参数及用户信息)
     */
    @Override
    public void requestAppConfigs(AbstractOnApiListener<String> listener) {
        LogUtils.d(WelcomeModel.class.getSimpleName(), "setErrorHandler:requestAppConfigs");
        // zip pairs the first item of each source, and each source emits one item and completes,
        // so the combining function runs at most once; the first error from any source cancels the
        // others and skips it.
        Observable.zip(appConfigInfoObservable(),
                getDictionariesObservable(),
                getUserInfoObservable(),
                getCQByUpdateTimeObservable(),
                (ConfigResponse, dictionaryBeans, userInfoBean, collectQuestions) -> {
                    LogUtils.d(WelcomeModel.class.getSimpleName(), "saveDictionaryList:");
                    DictionaryHelper.saveDictionaryList(dictionaryBeans);
                    LogUtils.d(WelcomeModel.class.getSimpleName(), "UserInfoHelper#insertOrUpdate:");
                    UserInfoHelper.insertOrUpdate(userInfoBean);
                    LogUtils.d(WelcomeModel.class.getSimpleName(), "MmkvUtils#updateSubjectIdList:");
                    // The user's own subject list is written after the config list, so it wins
                    // when non-empty. For example, config [1, 2] with user [3] leaves [3] stored,
                    // config [1, 2] with user [] leaves [1, 2], and two empty lists leave the
                    // stored list untouched.
                    if (ConfigResponse.getSubjectIdList().size() > 0) {
                        MmkvUtils.updateSubjectIdList(ConfigResponse.getSubjectIdList());
                    }
                    if (userInfoBean.getSubjectIdList().size() > 0) {
                        MmkvUtils.updateSubjectIdList(userInfoBean.getSubjectIdList());
                    }
                    MmkvUtils.updateCustomer(userInfoBean.isCustomer());
                    // Textbook data is built from the config's term and version lists together
                    // with the freshly received dictionaries.
                    TextbookCatalogHelper.handleTextbookData(ConfigResponse.getTextBookSchoolTermList(), ConfigResponse.getTextBookVersionCompareDTOS(), dictionaryBeans);
                    // This fixed string is the only value passed to the listener's onSuccess.
                    return "请求成功";
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // With a null listener all requests and saves still run, and only the
                    // notification is dropped.
                    if (listener != null) {
                        LogUtils.d(WelcomeModel.class.getSimpleName(), "requestAppConfigs#onSuccess");
                        listener.onSuccess(s);
                    }
                }, throwable -> {
                    LogUtils.d(WelcomeModel.class.getSimpleName(), throwable.getMessage());
                    if (listener != null) {
                        // The listener receives the bean carried by the NetworkException raised in
                        // the matching source, or an empty bean for any other error.
                        if (throwable instanceof NetworkException) {
                            listener.onError(((NetworkException) throwable).getRequestFailBean());
                        } else {
                            listener.onError(new RequestFailBean());
                        }
                    }
                });
    }

    /**
     * Reads the keyboard type back from MmkvUtils, so it reflects whatever was last stored there
     * rather than a live response.
     */
    public Integer getKeyboardInputType() {
        return MmkvUtils.getKeyboardInputType();
    }

}
