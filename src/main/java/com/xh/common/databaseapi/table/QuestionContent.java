/*
 * Holds the content of one question and exposes it through the IQuestionInfo and IQuestionStem
 * interfaces: stem, explanation, answers, listening and drawing URLs, parent and child links, and
 * source and review fields. It acts as its own stem through getStem. Several interface methods map
 * onto differently named fields: getScore reads totalScores, getCatalogId reads sourceCatalogId,
 * getSystemType reads questionSystemType and getParentId reads parentQuestionId. getUserType looks
 * up a display name for questionUserType through DictionaryHelper. Answers stored as
 * QTQuestionAnswer are copied into new AnswerFilesBean rows by getQuestionAnswers, or into a new
 * interface-typed list by getAnswers. addChild appends child questions and creates the list on
 * first use.
 */
package com.xh.common.databaseapi.table;

import com.question.format.IQTQuestionAnswer;
import com.xh.common.databaseapi.helper.DictionaryHelper;
import com.xh.common.databaseapi.table.bean.AnswerFilesBean;
import com.xh.common.databaseapi.table.bean.StudentTagBean;
import com.xh.common.question.IQuestionInfo;
import com.xh.common.question.IQuestionStem;
import com.xh.questiontype.bean.QTQuestionAnswer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客观/口语/写作题目内容实体类
 *
 */
public class QuestionContent implements IQuestionInfo, IQuestionStem {
    /**
     * Also stamped onto every AnswerFilesBean built by getQuestionAnswers, so set it before
     * calling that method.
     */
    private String questionId;

    //学科id
    private int subjectId;

    /**
     * Kept as a single string; nothing in this class splits or parses it.
     */
    private String tagCodes;

    //知识点分类
    private String systemCatalogId;

    /**
     * Primitive int, 0 until set; getSystemType exposes this same value through the interface.
     */
    private int questionSystemType;

    /**
     * Used as the lookup key passed to DictionaryHelper.queryUserType in getUserType.
     */
    private int questionUserType;

    //逆序排序字段，资源库使用
    private Long source;

    //题干
    private String stemContent;
    //题干类型 题目类型 1 文本，2图片
    private int stemContentType;
    //解析
    private String explainContent;
    //解析类型 1 文本，2图片
    private int explainContentType;
    //绘图地址
    private String drawingUrl;
    //小题集的情况下有父题ID
    private String parentQuestionId;
    //小题集的情况下有子题ID,多个用-分隔
    private String sonQuestionIds;
    // 描述
    private String description;
    //错误率
    private int errorRate;
    //难度
    private int difficulty;
    //总分
    private int totalScores;
    //听力地址
    private String listeningUrl;
    //听力文件名
    private String listeningName;
    //添加题目的用户ID
    private int createUserId;
    //更新题目的用户ID
    private int modifyUserId;
    //是否校验：1代表不验证，2代表验证正确
    private int verifyStatus;
    // 数据库使用的ID
    private Long id;
    //源教材
    private String sourceBookId;
    //源目录
    private String sourceCatalogId;
    //源出卷 -专辑名称
    private String sourceBookName;
    //耗时
    private Long costTime;
    //审核状态：1-黑题，2-灰题，3-白题 4-无状态
    private int publishStatus;
    //校区ID
    private Long schoolId;
    //位置
    private int questionIndex;
    //检查状态
    private int checkType;
    //新题ID
    private String newQuestionId;
    //锁定输入类型
    private int lockInputType;
    //修改时间
    private Long modifyTime;

    //标签节点
    private List<StudentTagBean> nodes;
    //子题
    private List<QuestionContent> childList;
    //答案
    private List<QTQuestionAnswer> answerFiles;
    //子题ID列表
    private Set<String> childQuestionIds;
    /** key : 题号
     *  value : questionId
     * 0 为当前题
     * */
    private Map<Integer, String> indexQuestionIdsMap = new LinkedHashMap<>();
    /**
     * Reads the layoutType field declared below, which starts at 1, so a question never given
     * setLayoutType reports layout 1. getLayoutType returns the same field.
     */
    @Override
    public int getQuestionLayoutType() {
        return layoutType;
    }

    /**
     * Returns null in every case, whatever has been stored.
     */
    @Override
    public Set<String> getChildQuestionIds() {
        return null;
    }

    /**
     * Returns an empty string in every case rather than a question number.
     */
    @Override
    public String getNumber() {
        return "";
    }

    /**
     * Returns this object, since the class implements IQuestionStem itself; the stem getters, such
     * as getStemContent, read this object's own fields.
     */
    @Override
    public IQuestionStem getStem() {
        return this;
    }

    /**
     * Always reports false; no field controls it.
     */
    @Override
    public boolean isMatchCase() {
        return false;
    }

    // 布局类型
    private int layoutType = 1;

    @Override
    public String getQuestionId() {
        return this.questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }


    public String getTagCodes() {
        return this.tagCodes;
    }

    public void setTagCodes(String tagCodes) {
        this.tagCodes = tagCodes;
    }


    public int getQuestionSystemType() {
        return this.questionSystemType;
    }

    public void setQuestionSystemType(int questionSystemType) {
        this.questionSystemType = questionSystemType;
    }

    @Override
    public int getQuestionUserType() {
        return this.questionUserType;
    }

    public void setQuestionUserType(int questionUserType) {
        this.questionUserType = questionUserType;
    }

    public String getParentQuestionId() {
        return parentQuestionId;
    }

    public void setParentQuestionId(String parentQuestionId) {
        this.parentQuestionId = parentQuestionId;
    }

    /**
     * Stored exactly as given; getSonQuestionIds returns the same string without splitting it on
     * '-'.
     */
    public void setSonQuestionIds(String sonQuestionIds) {
        this.sonQuestionIds = sonQuestionIds;
    }

    public void setListeningUrl(String listeningUrl) {
        this.listeningUrl = listeningUrl;
    }

    public String getListeningName() {
        return listeningName;
    }

    public void setListeningName(String listeningName) {
        this.listeningName = listeningName;
    }

    public void setDrawingUrl(String drawingUrl) {
        this.drawingUrl = drawingUrl;
    }

    @Override
    public int getStemContentType() {
        return stemContentType;
    }

    public void setStemContentType(int stemContentType) {
        this.stemContentType = stemContentType;
    }

    public void setStemContent(String stemContent) {
        this.stemContent = stemContent;
    }

    @Override
    public int getExplainContentType() {
        return explainContentType;
    }

    public void setExplainContentType(int explainContentType) {
        this.explainContentType = explainContentType;
    }

    public void setExplainContent(String explainContent) {
        this.explainContent = explainContent;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public int getLockInputType() {
        return lockInputType;
    }

    public void setLockInputType(int lockInputType) {
        this.lockInputType = lockInputType;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public void setTotalScores(int totalScores) {
        this.totalScores = totalScores;
    }

    public int getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getSourceBookId() {
        return sourceBookId;
    }

    public void setSourceBookId(String sourceBookId) {
        this.sourceBookId = sourceBookId;
    }

    public String getSourceCatalogId() {
        return sourceCatalogId;
    }

    public void setSourceCatalogId(String sourceCatalogId) {
        this.sourceCatalogId = sourceCatalogId;
    }

    public String getSystemCatalogId() {
        return systemCatalogId;
    }

    public void setSystemCatalogId(String systemCatalogId) {
        this.systemCatalogId = systemCatalogId;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getErrorRate() {
        return errorRate;
    }

    public void setErrorRate(int errorRate) {
        this.errorRate = errorRate;
    }

    public String getSourceBookName() {
        return sourceBookName;
    }

    public void setSourceBookName(String sourceBookName) {
        this.sourceBookName = sourceBookName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public int getModifyUserId() {
        return modifyUserId;
    }

    public void setModifyUserId(int modifyUserId) {
        this.modifyUserId = modifyUserId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getSource() {
        return this.source;
    }

    public void setSource(Long source) {
        this.source = source;
    }

    public Long getCostTime() {
        return this.costTime;
    }

    public void setCostTime(Long costTime) {
        this.costTime = costTime;
    }

    public Long getSchoolId() {
        return this.schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getNewQuestionId() {
        return this.newQuestionId;
    }

    public void setNewQuestionId(String newQuestionId) {
        this.newQuestionId = newQuestionId;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }


    public List<StudentTagBean> getNodes() {
        return this.nodes;
    }

    public void setNodes(List<StudentTagBean> nodes) {
        this.nodes = nodes;
    }


    /**
     * Null until set; both getQuestionAnswers and getAnswers iterate this list.
     */
    public List<QTQuestionAnswer> getAnswerFiles() {
        return this.answerFiles;
    }

    public void setAnswerFiles(List<QTQuestionAnswer> answerFiles) {
        this.answerFiles = answerFiles;
    }

    /**
     * The same value is returned by getScore, widened to long.
     */
    public int getTotalScores() {
        return this.totalScores;
    }

    /**
     * Starts as an empty LinkedHashMap, so this returns a non-null map unless the setter was given
     * null. Iteration follows the order in which entries were put.
     */
    public Map<Integer, String> getIndexQuestionIdsMap() {
        return indexQuestionIdsMap;
    }

    /**
     * Replaces the map reference wholesale; iteration order then depends on the map type the
     * caller passes in.
     */
    public void setIndexQuestionIdsMap(Map<Integer, String> indexQuestionIdsMap) {
        this.indexQuestionIdsMap = indexQuestionIdsMap;
    }

    public void setChildQuestionIds(Set<String> childQuestionIds) {
        this.childQuestionIds = childQuestionIds;
    }
    /**
     * Null until addChild or setChildList is called.
     */
    public List<QuestionContent> getChildList() {
        return this.childList;
    }

    public void setChildList(List<QuestionContent> childList) {
        this.childList = childList;
    }

    @Override
    public String getUserType(){
        // Looks up the dictionary entry for this question's user-type code.
        DictionaryBean dictionaryBean = DictionaryHelper.queryUserType(questionUserType);
        // A missing entry becomes an empty string, so callers always get non-null text; an unknown
        // code yields "".
        return dictionaryBean == null ? "" : dictionaryBean.getName();
    }

    @Override
    public long getScore() {
        // Widens the int total to long; for example, 100 becomes 100L.
        return totalScores;
    }

    @Override
    public Boolean isShowAnswer() {
        // Always returns Boolean.FALSE, never null.
        return false;
    }

    @Override
    public String getCatalogId() {
        // The interface's catalog id comes from sourceCatalogId, not systemCatalogId.
        return sourceCatalogId;
    }

    /**
     * Builds a new list on each call, with one AnswerFilesBean per stored answer in the same
     * order, so edits to the returned beans do not flow back. An empty answerFiles gives an empty
     * list. answerFiles must be set first, because a null list makes the for-each loop throw
     * NullPointerException.
     */
    public List<AnswerFilesBean> getQuestionAnswers() {
        List<AnswerFilesBean> questionAnswerList = new ArrayList<>();
        for (QTQuestionAnswer questionAnswer : answerFiles) {
            AnswerFilesBean questionAnswerTable = new AnswerFilesBean();
            questionAnswerTable.setAnswerContent(questionAnswer.getAnswerContent());
            questionAnswerTable.setAnswerContentType(questionAnswer.getAnswerContentType());
            questionAnswerTable.setIndex(questionAnswer.getIndex());
            questionAnswerTable.setInputType(questionAnswer.getInputType());
            questionAnswerTable.setKeyboardType(questionAnswer.getKeyboardType());
            // The source getter is getOptionsNum while the target setter is setOptionNum; the
            // value is copied unchanged.
            questionAnswerTable.setOptionNum(questionAnswer.getOptionsNum());
            // Every row gets this question's id rather than any id carried by the answer object.
            questionAnswerTable.setQuestionId(questionId);

            questionAnswerList.add(questionAnswerTable);
        }
        return questionAnswerList;
    }

    @Override
    public List<IQTQuestionAnswer> getAnswers() {
        // Copies the references into a new ArrayList, so adding or removing entries in the result
        // leaves answerFiles unchanged while the answer objects themselves stay shared. A null
        // answerFiles makes the copy throw NullPointerException.
        return new ArrayList<>(answerFiles);
    }

    @Override
    public String getParentId() {
        return parentQuestionId;
    }

    @Override
    public int getSystemType() {
        // Delegates to getQuestionSystemType, so both report the same stored type code.
        return getQuestionSystemType();
    }

    @Override
    public String getExplainContent() {
        return explainContent;
    }

    @Override
    public String getListeningUrl() {
        return listeningUrl;
    }

    @Override
    public String getSonQuestionIds() {
        return sonQuestionIds;
    }

    @Override
    public String getDrawingUrl() {
        return drawingUrl;
    }

    @Override
    public String getStemContent() {
        return stemContent;
    }

    /**
     * Null children are ignored, and children are appended in call order. The child's
     * parentQuestionId is not set here.
     */
    public void addChild(QuestionContent child){
        if (child == null) {
            return;
        }
        // The list is created on the first add. If a list was supplied through setChildList,
        // children are appended to that same list object.
        if (childList == null) {
            childList = new ArrayList<>();
        }
        childList.add(child);
    }

    /**
     * Changes the value reported by both getQuestionLayoutType and getLayoutType, replacing the
     * default of 1.
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getLayoutType() {
        return this.layoutType;
    }
}
