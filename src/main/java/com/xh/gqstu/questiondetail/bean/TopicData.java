/*
 * Holds the working state of one topic in a question detail: ids, help and revise flags, timing,
 * URLs and local paths for the answer and its revision, and fill-in-blank results. putResult
 * records an EmptyData in both the full SparseArray and the number-keyed map. putResultMap writes
 * only to the map. Both collections start null and are created on the first put, so their getters
 * can return null until something is put or set.
 */
package com.xh.gqstu.questiondetail.bean;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 内部数据
 */
public class TopicData {
    private int    topicState;
    /**
     * Starts as an empty string, but setTopicId stores whatever it gets, null included.
     */
    private String topicId   = "";
    private String   studentWorkId = "";
    private boolean  selfRevise    = false;
    private boolean  revised       = false;
    private boolean  help          = false;
    /**
     * Starts at 0 and is only changed through setUseTime.
     */
    private long     useTime       = 0;
    private int      lectureState;
    /**
     * Unlike url and the path fields, this starts as null.
     */
    private String listenTime;
    private String url          = "";
    private String reviseUrl    = "";
    private String path         = "";
    private String revisePath="";
    private String correctPathStr;
    private String revisePathStr;//订正路径字符串
    private int proof;
    private int topicType;
    private int listenExplain;

    private EmptyData stemResult;  //主干填空
    /**
     * Changed only through its setter; putResult and putResultMap never touch it.
     */
    private EmptyData              reviseResult;
    private Map<Integer, EmptyData> resultMap; //主干或修改的填空题
    private SparseArray<EmptyData> results;  //全部填空题

    /**
     * Returns the same field as getHelp; both accessors exist side by side.
     */
    public boolean isHelp() {
        return help;
    }

    public EmptyData getStemResult() {
        return stemResult;
    }

    public void setStemResult(EmptyData stemResult) {
        this.stemResult = stemResult;
    }

    public EmptyData getReviseResult() {
        return reviseResult;
    }

    public void setReviseResult(EmptyData reviseResult) {
        this.reviseResult = reviseResult;
    }

    /**
     * Returns the live map, not a copy, and null if nothing has been put or set yet.
     */
    public Map<Integer, EmptyData> getResultMap() {
        return resultMap;
    }

    /**
     * Later puts write into the map passed here, so the caller's map sees those changes.
     */
    public void setResultMap(Map<Integer, EmptyData> resultMap) {
        this.resultMap = resultMap;
    }

    public SparseArray<EmptyData> getResults() {
        return results;
    }

    public void setResults(SparseArray<EmptyData> results) {
        this.results = results;
    }


    /**
     * A null argument is ignored. Entries are keyed by getNum(), so a second EmptyData with the
     * same number replaces the first in both collections; for example, two blanks with num 3 leave
     * only the later one. Both collections then hold the same object.
     */
    public void putResult(EmptyData emptyData){
        if(emptyData==null)return;
        if(results==null) results = new SparseArray<>();
        results.put(emptyData.getNum(),emptyData);
        if(resultMap==null) resultMap = new HashMap<>();
        resultMap.put(emptyData.getNum(),emptyData);

    }

    /**
     * Updates only the map. The SparseArray is left alone, so an entry added here is missing from
     * getResults but present in getResultMap.
     */
    public void putResultMap(EmptyData emptyData){
        if(emptyData==null)return;
        if(resultMap==null) resultMap = new HashMap<>();
        resultMap.put(emptyData.getNum(),emptyData);
    }
    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public boolean getHelp() {
        return help;
    }

    public void setHelp(boolean help) {
        this.help = help;
    }

    public int getListenExplain() {
        return listenExplain;
    }

    public void setListenExplain(int listenExplain) {
        this.listenExplain = listenExplain;
    }

    public int getLectureState() {
        return lectureState;
    }

    public void setLectureState(int lectureState) {
        this.lectureState = lectureState;
    }

    public boolean getSelfRevise() {
        return selfRevise;
    }

    public void setSelfRevise(boolean selfRevise) {
        this.selfRevise = selfRevise;
    }

    /**
     * Same field as getRevised.
     */
    public boolean isRevised() {
        return revised;
    }

    public void setRevised(boolean revised) {
        this.revised = revised;
    }

    public String getListenTime() {
        return listenTime;
    }

    public void setListenTime(String listenTime) {
        this.listenTime = listenTime;
    }

    public void setStudentWorkId(String studentWorkId) {
        this.studentWorkId = studentWorkId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public boolean getRevised() {
        return revised;
    }

    public String getReviseUrl() {
        return reviseUrl;
    }

    public void setReviseUrl(String reviseUrl) {
        this.reviseUrl = reviseUrl;
    }

    public String getRevisePath() {
        return revisePath;
    }

    public void setRevisePath(String revisePath) {
        this.revisePath = revisePath;
    }

    public String getCorrectPathStr() {
        return correctPathStr;
    }

    public void setCorrectPathStr(String correctPathStr) {
        this.correctPathStr = correctPathStr;
    }

    public String getRevisePathStr() {
        return revisePathStr;
    }

    public void setRevisePathStr(String revisePathStr) {
        this.revisePathStr = revisePathStr;
    }

    public int getProof() {
        return proof;
    }

    public void setProof(int proof) {
        this.proof = proof;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getStudentWorkId() {
        return studentWorkId;
    }

    /**
     * Same field as getSelfRevise.
     */
    public boolean isSelfRevise() {
        return selfRevise;
    }

    public int getTopicState() {
        return topicState;
    }

    public void setTopicState(int topicState) {
        this.topicState = topicState;
    }

    public long getUseTime() {
        return useTime;
    }
}
