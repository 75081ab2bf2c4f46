/*
 * Holds four parameter lists, each returned by a getter that yields a new empty list when the
 * field is null, so callers can iterate straight away. The nested AppFromDto pairs one appFrom
 * code with a list of homework-scene codes.
 */
package com.xh.common.networkapi.response;

import java.util.ArrayList;
import java.util.List;

public class WrongBookParametersResponse {

    private List<IndexDto> appFromList;
    /**
     * Unlike the other three lists, this one holds AppFromDto entries rather than IndexDto.
     */
    private List<AppFromDto> appReactDtoList;
    private List<IndexDto> homeWorkSceneList;
    private List<IndexDto> questionSystemTypeList;

    public List<IndexDto> getAppFromList() {
        // The empty list is built on every call and never stored, so adding to it does not change
        // this object; once a list has been set, that stored list is returned directly and edits
        // to it do show here.
        return appFromList == null ? new ArrayList<>() : appFromList;
    }

    public void setAppFromList(List<IndexDto> appFromList) {
        this.appFromList = appFromList;
    }

    public List<AppFromDto> getAppReactDtoList() {
        return appReactDtoList == null ? new ArrayList<>() : appReactDtoList;
    }

    public void setAppReactDtoList(List<AppFromDto> appReactDtoList) {
        this.appReactDtoList = appReactDtoList;
    }

    public List<IndexDto> getHomeWorkSceneList() {
        return homeWorkSceneList == null ? new ArrayList<>() : homeWorkSceneList;
    }

    public void setHomeWorkSceneList(List<IndexDto> homeWorkSceneList) {
        this.homeWorkSceneList = homeWorkSceneList;
    }

    public List<IndexDto> getQuestionSystemTypeList() {
        return questionSystemTypeList == null ? new ArrayList<>() : questionSystemTypeList;
    }

    public void setQuestionSystemTypeList(List<IndexDto> questionSystemTypeList) {
        this.questionSystemTypeList = questionSystemTypeList;
    }

    /**
     * appFrom is a boxed Integer and may be null.
     */
    public static class AppFromDto {
        private Integer appFrom;
        private List<Integer> homeWorkSceneDtoList;

        public Integer getAppFrom() {
            return appFrom;
        }

        public void setAppFrom(Integer appFrom) {
            this.appFrom = appFrom;
        }

        public List<Integer> getHomeWorkSceneDtoList() {
            // Same null rule as the outer getters: a new unstored empty list when no scene list
            // has been set.
            return homeWorkSceneDtoList == null ? new ArrayList<>() : homeWorkSceneDtoList;
        }

        public void setHomeWorkSceneDtoList(List<Integer> homeWorkSceneDtoList) {
            this.homeWorkSceneDtoList = homeWorkSceneDtoList;
        }
    }
}
