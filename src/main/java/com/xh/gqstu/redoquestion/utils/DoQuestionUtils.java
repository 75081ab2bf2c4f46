/*
 * Checks whether answers are complete, packages them for submission and scores auto-checked
 * questions. Each question's answers live in a SparseArray of QTResultEntity keyed by blank, and
 * dealChoiceQuestion narrows it to the lowest key for single-choice questions before the
 * completeness and correctness checks. Submission runs in order: storeStudentQuestionBean turns
 * answers into JSON and writes a handwriting file for types that need proofreading,
 * needUploadPaths collects those file paths, and convertPathsToUrls swaps them for URLs from a
 * caller-supplied map. calculateAccuracy fills a QuestionResultBean, and formatAccuracy turns its
 * counts into a percentage string.
 */
package com.xh.gqstu.redoquestion.utils;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.common.bean.QuestionBean;
import com.xh.common.manager.UserManager;
import com.xh.common.utils.FileUtils;
import com.xh.gqstu.R;
import com.xh.gqstu.redoquestion.bean.QuestionResultBean;
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean;
import com.xh.gqstu.redoquestion.bean.StudentQuestionBean;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.factor.QTDoingFactor;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 作答相关的工具方法
 */

public class DoQuestionUtils {


    /**
     * 是否做完所有的空/或网点
     * 调用之前，请确信questionBean已经被填充
     * @param qtQuestion
     * @return
     */
    public static boolean judgeDoingProblemFinish(QTQuestion qtQuestion) {
        // Completion is judged on the narrowed array, so a single-choice question counts only its
        // lowest-key answer. For other types the question's own array is passed on, and the key
        // clean-up in judgeDoingProblemFinishIml removes entries from it in place.
        return judgeDoingProblemFinishIml(dealChoiceQuestion(qtQuestion));
    }

    /**
     * Returns true for an empty list. The first question of type 10, a sectioned question, decides
     * the whole result by itself, and questions after it are not checked. Before that, any
     * question with an unanswered blank returns false.
     */
    public static boolean judgeDoingProblemFinishForComplex(List<QTQuestion> qtQuestionList){
        for (int i = 0; i < qtQuestionList.size(); i++) {
            QTQuestion qtQuestion = qtQuestionList.get(i);
            if(qtQuestion.getQTQuestionEntity_2().getQuestionContent_2().getQuestionSystemType()== 10){
                //遇到分段题时，直接以分段题是否每段都已作答为结果
                return judgeDoingForSubsection(qtQuestion.getQTQuestionEntity_2().getResultDataSparse());
            }else if(!judgeDoingProblemFinishIml(dealChoiceQuestion(qtQuestion))){
                return false;
            }
        }
        return true;
    }

    /**
     * 分段题是否每段都已作答
     * @param sparseArray
     * @return
     */
    private static boolean judgeDoingForSubsection(SparseArray<QTResultEntity> sparseArray){
        // Works like judgeDoingProblemFinishIml, except that a section counts as answered when its
        // sectionIndex is not -1 rather than when it has reply text. Null means not finished; an
        // empty array means finished.
        if (sparseArray == null) {
            return false;
        }
        for (int i = 0; i < sparseArray.size(); i++) {
            if (sparseArray.indexOfKey(i) != i) {
                sparseArray.removeAt(i);
            }
        }
        int count = sparseArray.size();
        if (count == 0) {
            return true;
        }
        int validCount = 0;
        for (int i = 0; i < count; i++) {
            QTResultEntity qtResultEntity = sparseArray.get(i);
            if (qtResultEntity != null && qtResultEntity.getSectionIndex()!=-1) {
                validCount += 1;
            }
        }
        return validCount >= count;
    }

    /**
     * Keys must run 0..n-1 so that get(i) below can look up by index. The clean-up drops the entry
     * at index i whenever key i is absent, so keys {0, 1, 3} become {0, 1}. Every remaining entry
     * then needs a non-empty stuReply: keys {0, 1, 2} with replies "A", "", "C" give 2 valid of 3,
     * so the result is false. An array left empty counts as finished.
     */
    private static boolean judgeDoingProblemFinishIml(SparseArray<QTResultEntity> valueSparseArray) {
        if (valueSparseArray == null) {
            return false;
        }
        //先处理下标正确性,保持key和下标一致
        for (int i = 0; i < valueSparseArray.size(); i++) {
            if (valueSparseArray.indexOfKey(i) != i) {
                valueSparseArray.removeAt(i);
            }
        }
        int count = valueSparseArray.size();
        if (count == 0) {
            return true;
        }
        int validCount = 0;
        for (int i = 0; i < count; i++) {
            QTResultEntity qtResultEntity = valueSparseArray.get(i);
            if (qtResultEntity != null && !TextUtils.isEmpty(qtResultEntity.getStuReply())) {
                validCount += 1;
            }
        }
        return validCount >= count;
    }

    /**
     * 处理选择题的key
     *
     * @param qtQuestion
     * @return
     */
    public static SparseArray<QTResultEntity> dealChoiceQuestion(QTQuestion qtQuestion) {
        // Single choice (type 1) with at least one entry yields a new array holding only the
        // lowest key, which need not be 0: keys {2, 5} become {2}. Any other type, or an empty or
        // null array, is returned as the same instance, not a copy. If reading the question
        // throws, whatever resultData held by then is returned, possibly null.
        SparseArray<QTResultEntity> newResultData = new SparseArray<>();
        SparseArray<QTResultEntity> resultData = null;
        try {
            resultData = qtQuestion.getQTQuestionEntity_2().getResultDataSparse();
            if (qtQuestion.getQTQuestionEntity_2().getQuestionContent_2().getQuestionSystemType() == 1 && resultData != null && resultData.size()>0) {
                //单选只保留第一个key的结果，key不一定是0
                int valuePosition0 = resultData.keyAt(0);
                newResultData.append(valuePosition0,resultData.get(valuePosition0));
            }else{
                newResultData = resultData;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newResultData = resultData;
        }
        return newResultData;
    }

    /**
     * Builds the submitted form of one answered question. Entries are copied first because
     * stuReply is overwritten below, and the question's own entries must keep the typed reply.
     * count is the number of entries and right the number with proofreadResult 1: three blanks
     * with two marked 1 give count 3, right 2. resultDataSparse must not be null.
     */
    public static void storeStudentQuestionBean(StudentQuestionBean studentQuestion, QTQuestion qtQuestion) {
        SparseArray<QTResultEntity> resultDataSparse = qtQuestion.getQTQuestionEntity_2().getResultDataSparse();
        QuestionBean questionBean = (QuestionBean) qtQuestion.getQTQuestionEntity_2().getQuestionContent_2();

        List<QTResultEntity> newList = new ArrayList<>(resultDataSparse.size());
        int right = 0, count = 0;
        for (int i = 0; i <resultDataSparse.size(); i++) {
            QTResultEntity qtResultEntity = resultDataSparse.get(resultDataSparse.keyAt(i));
            //复制一份，后面要改手写路径，这里要保留原数据
            QTResultEntity result_new = lowCopyNewQTResultEntity(qtResultEntity);
            if (result_new.getProofreadResult() == 1) {
                right++;
            }
            count++;
            newList.add(result_new);
        }
        String jsonStr = new Gson().toJson(newList);
        // For types that need proofreading, the JSON with the original replies is written to a
        // handwriting file first. Every entry's stuReply is then set to that one file path, so all
        // blanks of the question share it, and the JSON is rebuilt. Answer type 1 marks this form;
        // type 2 marks the plain-JSON form.
        if(!isNotNeedProofread(questionBean.getQuestionSystemType())){
            //对于需要批改的题，作答写入手写文件，方便后续统一处理
            String handWriteFilePath = FileUtils.writeHandWrite2File(jsonStr);
            //每个空的stuReply改为手写文件(.hw)路径
            for (int i = 0; i < newList.size(); i++) {
                QTResultEntity result_new = newList.get(i);
                result_new.setStuReply(handWriteFilePath);
            }
            //重新将手写路径放到对象中并转化为json
            jsonStr = new Gson().toJson(newList);

            studentQuestion.setAnswerType(1);
        }else{
            studentQuestion.setAnswerType(2);
        }
        studentQuestion.setCount(count);
        studentQuestion.setRight(right);
        studentQuestion.setStudentAnswer(jsonStr);
        studentQuestion.setQuestionId(questionBean.getQuestionId());
        studentQuestion.setParentQuestionId(questionBean.getParentQuestionId());
        studentQuestion.setQuestionSystemType(questionBean.getQuestionSystemType());
        studentQuestion.setQuestionUserType(questionBean.getQuestionUserType());
    }

    /**
     * Copies the entity field by field into a fresh QTResultEntity. A field added to
     * QTResultEntity must also be set here, or the copy keeps its default and that value is lost
     * from the submitted JSON.
     */
    private static QTResultEntity lowCopyNewQTResultEntity(QTResultEntity qtResultEntity) {
        QTResultEntity new_result = new QTResultEntity();
        new_result.setIndex(qtResultEntity.getIndex());
        new_result.setStuReply(qtResultEntity.getStuReply());
        new_result.setStuReviseData(qtResultEntity.getStuReviseData());
        new_result.setTchCorrect(qtResultEntity.getTchCorrect());
        new_result.setTchCorrectReviseData(qtResultEntity.getTchCorrectReviseData());
        new_result.setProofreadResult(qtResultEntity.getProofreadResult());
        new_result.setInputType(qtResultEntity.getInputType());
        new_result.setShowProofreadRed(qtResultEntity.isShowProofreadRed());
        new_result.setRepeatRevise(qtResultEntity.isRepeatRevise());
        new_result.setTchRepeatRevise(qtResultEntity.isTchRepeatRevise());
        new_result.setShowAnswerImg(qtResultEntity.isShowAnswerImg());
        new_result.setSeekHelp(qtResultEntity.isSeekHelp());

        new_result.setSectionIndex(qtResultEntity.getSectionIndex());
        new_result.setSectionProofreadResult(qtResultEntity.getSectionProofreadResult());
        new_result.setAnswerImgLeftMargin(qtResultEntity.getAnswerImgLeftMargin());
        new_result.setAnswerImgTopMargin(qtResultEntity.getAnswerImgTopMargin());
        return new_result;
    }

    /**
     * 去除提交状态上的钩
     *
     * @param parentView
     */
    public static void hideProofreadImage(final ViewGroup parentView) {
        // Walks the view tree depth first and checks only leaf views. findViewById on a plain View
        // matches only the view itself, so a leaf is hidden when its own id is one of the three
        // proofread-mark ids.
        int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = parentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                hideProofreadImage((ViewGroup) childView);
            } else {
                ImageView proofreadResultIv = (ImageView) childView.findViewById(R.id.qt_proofread_result_iv);
                if (proofreadResultIv != null) {
                    proofreadResultIv.setVisibility(View.GONE);
                }
                ImageView qtProofreadWrongIv = (ImageView) childView.findViewById(R.id.qt_proofread_wrong_iv);
                if (qtProofreadWrongIv != null) {
                    qtProofreadWrongIv.setVisibility(View.GONE);
                }
                ImageView qtProofreadRightIv = (ImageView) childView.findViewById(R.id.qt_proofread_right_iv);
                if (qtProofreadRightIv != null) {
                    qtProofreadRightIv.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * 判断选择题是否为多选
     *
     * @param qtQuestion
     * @return
     */
    public static boolean isMultiChoice(QTQuestion qtQuestion) {
        // True only for type 1 with more than one entry in the answer file list; a null list gives
        // false.
        if (qtQuestion.getQTQuestionEntity_2().getQuestionContent_2().getAnswerFileList() != null) {
            int sonQuestionIndex = qtQuestion.getQTQuestionEntity_2().getQuestionContent_2().getAnswerFileList().size();
            if (qtQuestion.getQTQuestionEntity_2().getQuestionContent_2().getQuestionSystemType() == 1) {
                if (sonQuestionIndex > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<String> needUploadPaths(List<StudentQuestionBean> needUploadQuestionBeanList) {
        //收集所有手写文件路径
        List<String> handwritePaths = new ArrayList<>();
        // Collects every stuReply that names an existing file ending in .hw. Duplicates are kept:
        // a question whose three blanks share one handwriting file adds that path three times. A
        // null list yields an empty list. Each studentAnswer must hold a JSON array of
        // QTResultEntity.
        for (int i = 0; needUploadQuestionBeanList != null && i < needUploadQuestionBeanList.size(); i++) {
            StudentQuestionBean needUploadQuestionBean = needUploadQuestionBeanList.get(i);
            String jsonHWStr = needUploadQuestionBean.getStudentAnswer();
            //把存着的本地路径用gson转化，还原为可以手写的对象
            List<QTResultEntity> qtResultEntityList = new Gson().fromJson(jsonHWStr, new TypeToken<List<QTResultEntity>>() {
            }.getType());
            //从对象中拿出手写路径(原本地路径)
            for (int j = 0; j < qtResultEntityList.size(); j++) {
                QTResultEntity qtResultEntity = qtResultEntityList.get(j);
                String hwPath = qtResultEntity.getStuReply();
                if (!TextUtils.isEmpty(hwPath)) {
                    File hwFile = new File(hwPath);
                    if (hwFile.exists() && hwFile.isFile() && hwFile.getAbsolutePath().endsWith(".hw")) {
                        handwritePaths.add(hwPath);
                    }
                }
            }
        }
        return handwritePaths;
    }

    /**
     * 将所有以手写存在的路径改为网络路径，一起替换到原作答信息
     * @param needUploadQuestionBeanList
     * @param localToURLMap
     * @return
     */
    public static List<StudentQuestionBean> convertPathsToUrls(List<StudentQuestionBean> needUploadQuestionBeanList, Map<String, String> localToURLMap) {
        // Rewrites each bean's studentAnswer in place and returns the same list. Any stuReply that
        // names an existing file is replaced by its map value, not only .hw paths, and a path
        // missing from the map becomes null. Replies that are not existing file paths stay
        // unchanged.
        for (int i = 0; needUploadQuestionBeanList != null && i < needUploadQuestionBeanList.size(); i++) {
            StudentQuestionBean needUploadQuestionBean = needUploadQuestionBeanList.get(i);
            String jsonHWStr = needUploadQuestionBean.getStudentAnswer();
            //把存着的本地路径用gson转化，还原为可以手写的对象
            List<QTResultEntity> qtResultEntityList = new Gson().fromJson(jsonHWStr, new TypeToken<List<QTResultEntity>>() {}.getType());
            //从对象中拿出手写路径(原本地路径)
            for (int j = 0; j < qtResultEntityList.size(); j++) {
                QTResultEntity qtResultEntity = qtResultEntityList.get(j);
                String localFile = qtResultEntity.getStuReply();
                if (!TextUtils.isEmpty(localFile) && new File(localFile).exists()) {
                    String cdnUrl = localToURLMap.get(localFile);
                    qtResultEntity.setStuReply(cdnUrl);
                }
            }
            //将地址替换后的对象转化为json替换原作答对象，用于上传
            jsonHWStr = new Gson().toJson(qtResultEntityList);
            needUploadQuestionBean.setStudentAnswer(jsonHWStr);
        }
        return needUploadQuestionBeanList;
    }

    public static String getLocalId(){
        // The id is the MD5 of the user id followed by the current time in milliseconds, so two
        // calls for the same user in the same millisecond give the same id.
        String uid = UserManager.getInstance().getUserId();
        Long timeStamp = System.currentTimeMillis();
        String str = String.format(Locale.getDefault(),"%s%s",uid,timeStamp);
        String md5Str = FileUtils.getMD5Str(str);
        return md5Str;
    }

    /**
     * 从列表中去掉给定id的题
     * @param allQTQuestions
     * @return
     */
    public static List<QTQuestion> filterWrongQuestions(List<QTQuestion> allQTQuestions, List<ReDoQuestionBean> correctQuestionIds){
        // Removes from allQTQuestions, in place, every question whose id equals the questionId of
        // any given bean, and returns that same list. A null id list leaves it untouched.
        for (int i = 0; correctQuestionIds != null && i < correctQuestionIds.size(); i++) {
            ReDoQuestionBean correctQuestionId = correctQuestionIds.get(i);
            String questionId = correctQuestionId.getQuestionId();
            for (int j = 0; j < allQTQuestions.size(); j++) {
                QTQuestion qtQuestion = allQTQuestions.get(j);
                String id = qtQuestion.getQTQuestionEntity_2().getQuestionContent_2().getQuestionId();
                if(questionId.equals(id)){
                    allQTQuestions.remove(qtQuestion);
                }
            }
        }
        return allQTQuestions;
    }

    /**
     * 计算正确率
     * @param questionList
     * @return
     */
    public static QuestionResultBean calculateAccuracy(boolean hasSection, List<QTQuestion> questionList) {
        //hasSection为true时，第一个题不计入
        int notNeedProofreadCount = 0;
        // With hasSection true, index 0 is skipped. Only question types that need no proofreading
        // are counted. Type 10 is judged by the sectioned check and other types by
        // isAutoProofreadRight. Example: with hasSection true, index 1 of type 2 all right, index
        // 2 of type 3 skipped because it needs proofreading, and index 3 of type 1 wrong give
        // count 2, right 1.
        int notNeedProofreadRightCount = 0;
        for (int i = 0; i < questionList.size(); i++) {
            if(!hasSection || i!=0){
                QTQuestion qtQuestion = questionList.get(i);
                int questionSystemType = qtQuestion.getQTQuestionEntity_2().getQuestionContent_2().getQuestionSystemType();
                if (isNotNeedProofread(questionSystemType)) {
                    boolean accuracy;
                    if(questionSystemType == 10){
                        accuracy = QTDoingFactor.autoProofreadMultiSubSectionType(qtQuestion.getQTQuestionEntity_2().getQuestionContent_2(),qtQuestion.getQTQuestionEntity_2().getResultDataSparse()) == 1;
                    }else{
                        accuracy = isAutoProofreadRight(qtQuestion);
                    }
                    if (accuracy) {
                        notNeedProofreadRightCount += 1;
                    }
                    notNeedProofreadCount++;
                }
            }
        }
        QuestionResultBean questionResultBean = new QuestionResultBean();
        questionResultBean.setNotNeedProofreadCount(notNeedProofreadCount);
        questionResultBean.setNotNeedProofreadRightCount(notNeedProofreadRightCount);
        return questionResultBean;
    }

    /**
     * 是否自动批改正确
     *
     * @param qtQuestion
     * @return
     */
    public static boolean isAutoProofreadRight(QTQuestion qtQuestion) {
        // Right only when every entry left after dealChoiceQuestion has proofreadResult 1, so a
        // single-choice question is judged on its lowest key alone. A null array is wrong; an
        // empty one counts as right, since 0 >= 0.
        SparseArray<QTResultEntity> valueSparseArray = dealChoiceQuestion(qtQuestion);
        if (valueSparseArray == null) {
            return false;
        }
        int count = valueSparseArray.size();
        int validCount = 0;
        for (int i = 0; i < valueSparseArray.size(); i++) {
            QTResultEntity qtResultEntity = valueSparseArray.get(valueSparseArray.keyAt(i));
            if (qtResultEntity.getProofreadResult() == 1) {
                validCount += 1;
            }
        }
        return validCount >= count;
    }

    public static String formatAccuracy(int proofreadRight, int count) {
        // Gives a percentage with two decimals: 2 of 3 gives 66.666… and formats as "66.67".
        // DecimalFormat uses the default locale's symbols, so its separator may differ from the
        // literal "0.00" returned when count is zero or negative.
        if (count > 0) {
            float result = ((float) proofreadRight / (float) count) * 100;
            String accuracy = new DecimalFormat("0.00").format(result);
            return accuracy;
        } else {
            return "0.00";
        }
    }

    /**
     * 判断题目是否无需批改
     * @param questionSystemType
     * @return
     */
    public static boolean isNotNeedProofread(int questionSystemType) {
        // Types listed here are scored automatically and submitted as plain JSON (answer type 2);
        // all others go through the handwriting file in storeStudentQuestionBean.
        return 1 == questionSystemType
                || 2 == questionSystemType
                || 4 == questionSystemType
                || 7 == questionSystemType
                || 9 == questionSystemType
                || 10 == questionSystemType
                || 11 == questionSystemType
                || 12 == questionSystemType;
    }

}
