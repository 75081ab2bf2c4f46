/*
 * Static reads and writes over two local tables: a dictionary of typed id/name entries, and a
 * relation table that links stage, grade, subject and textbook-version ids. Both save methods wipe
 * their table and reinsert the given rows, and they skip null or empty input so existing rows
 * stay. The relation queries form a cascade a picker can follow: first stages (optionally for one
 * subject), then grades or subjects, then textbook versions. Each query is a raw WHERE clause
 * grouped on the column being listed, so each value comes back once, in ascending order. Both
 * stage queries take their candidate stage ids from the dictionary entries of the stage type.
 */
package com.xh.common.databaseapi.helper;

import com.xh.android.utils.Utils;
import com.xh.common.consts.DictionaryParamEnum;
import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.AllRelationBean;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.gqstu.greendao.AllRelationBeanDao;
import com.xh.gqstu.greendao.DictionaryBeanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryHelper {

    private DictionaryHelper() {
    }

    /**
     * 获取数据字典内容
     */
    public static List<DictionaryBean> getDictionaryList(List<Integer> ids, String paramType) {
        // Builds a fixed in-memory list of 21 subject entries, ids 1 to 21, all with type
        // "subject", without touching the database, whatever arguments are passed.
        List<DictionaryBean> dictionaries = new ArrayList<>();
        dictionaries.add(new DictionaryBean(1, "语文", "subject"));
        dictionaries.add(new DictionaryBean(2, "数学", "subject"));
        dictionaries.add(new DictionaryBean(3, "英语", "subject"));
        dictionaries.add(new DictionaryBean(4, "科学", "subject"));
        dictionaries.add(new DictionaryBean(5, "历史与社会", "subject"));
        dictionaries.add(new DictionaryBean(6, "道德与法治", "subject"));
        dictionaries.add(new DictionaryBean(7, "物理", "subject"));
        dictionaries.add(new DictionaryBean(8, "化学", "subject"));
        dictionaries.add(new DictionaryBean(9, "生物", "subject"));
        dictionaries.add(new DictionaryBean(10, "地理", "subject"));
        dictionaries.add(new DictionaryBean(11, "文综", "subject"));
        dictionaries.add(new DictionaryBean(12, "理综", "subject"));
        dictionaries.add(new DictionaryBean(13, "通用技术", "subject"));
        dictionaries.add(new DictionaryBean(14, "政治", "subject"));
        dictionaries.add(new DictionaryBean(15, "信息技术", "subject"));
        dictionaries.add(new DictionaryBean(16, "历史", "subject"));
        dictionaries.add(new DictionaryBean(17, "美术", "subject"));
        dictionaries.add(new DictionaryBean(18, "音乐", "subject"));
        dictionaries.add(new DictionaryBean(19, "综合", "subject"));
        dictionaries.add(new DictionaryBean(20, "日语", "subject"));
        dictionaries.add(new DictionaryBean(21, "心理健康", "subject")); //心理健康课程
        return dictionaries;
    }

    /**
     * 获取数据字典内容
     */
    public static List<DictionaryBean> getDictionaryList(List<String> paramTypes) {
        // Returns the entries of every listed type together, with no ordering applied.
        return DBUtil.getDictionaryBeanTable().queryBuilder().where(DictionaryBeanDao.Properties.ParamType.in(paramTypes)).build().list();
    }

    /**
     * 全关联数据：index接口存储数据
     */
    public static void saveAllRelationData(List<AllRelationBean> allRelationDatas) {
        if (allRelationDatas == null || allRelationDatas.isEmpty()) {
            return;
        }
        // Delete-then-insert makes the given list the whole table content, so rows missing from it
        // are gone afterwards. The insert runs in one transaction, but the delete is a separate
        // call made before it.
        DBUtil.getAllRelationBeanTable().deleteAll();
        DBUtil.getAllRelationBeanTable().insertOrReplaceInTx(allRelationDatas);
    }

    /**
     * 根据id获取subject
     */
    public static DictionaryBean querySubjectById(int subjectId) {
        // Id.in with a single value acts as an equality test. The type filter stops an id
        // belonging to another dictionary type from matching.
        List<DictionaryBean> dictionaryBeans = DBUtil.getDictionaryBeanTable().queryBuilder().
                where(DictionaryBeanDao.Properties.Id.in(subjectId), DictionaryBeanDao.Properties.ParamType.eq("subject"))
                .build().list();
        // Returns the first match, or null when the query finds no row.
        if (!Utils.isListEmpty(dictionaryBeans)) {
            return dictionaryBeans.get(0);
        }
        return null;
    }

    /**
     * 根据id获取用户类型
     */
    public static DictionaryBean queryUserType(int userType) {
        // Same lookup as querySubjectById, but restricted to entries of type "questionUserType".
        List<DictionaryBean> List = DBUtil.getDictionaryBeanTable().queryBuilder().
                where(DictionaryBeanDao.Properties.Id.in(userType), DictionaryBeanDao.Properties.ParamType.eq("questionUserType"))
                .build().list();
        if (!Utils.isListEmpty(List)) {
            return List.get(0);
        }
        return null;
    }

    /**
     * 根据id获取用户类型List
     */
    public static Map<Integer, String> queryUserType(List<Integer> ids) {
        // Runs one query for all ids and builds an id-to-name map. Ids with no matching entry are
        // simply absent, and an empty map (not null) comes back when nothing matches.
        List<DictionaryBean> List = DBUtil.getDictionaryBeanTable().queryBuilder().
                where(DictionaryBeanDao.Properties.Id.in(ids), DictionaryBeanDao.Properties.ParamType.eq("questionUserType"))
                .build().list();
        Map<Integer, String> map = new HashMap<Integer, String>();
        if (!Utils.isListEmpty(List)) {
            for (int i = 0; i < List.size(); i++) {
                DictionaryBean dictionaryBean = List.get(i);
                // If two rows share an id, the later one overwrites the earlier name.
                map.put(dictionaryBean.getId(), dictionaryBean.getName());
            }
        }
        return map;
    }

    /**
     * 根据id获取用户类型List
     */
    public static List<DictionaryBean> queryUserTypeList(String categoryIdList, int subjectId) {
        // The candidate ids come from CollectionQuestionHelper for the given category list and
        // subject. Only those that exist as "questionUserType" entries are returned.
        List<Integer> userTypeList = CollectionQuestionHelper.getUserTypeList(categoryIdList, subjectId);
        List<DictionaryBean> List = DBUtil.getDictionaryBeanTable().queryBuilder().
                where(DictionaryBeanDao.Properties.Id.in(userTypeList), DictionaryBeanDao.Properties.ParamType.eq("questionUserType"))
                .build().list();
        return List;
    }

    /**
     * 根据paramType获取数据字典内容
     */
    public static List<DictionaryBean> getDictionaryListByParamType(String paramType) {
        // Single-type lookup; both getStageList overloads use it to collect stage ids.
        return DBUtil.getDictionaryBeanTable().queryBuilder().where(DictionaryBeanDao.Properties.ParamType.eq(paramType)).build().list();
    }

    /**
     * 存储数据字典
     */
    public static void saveDictionaryList(List<DictionaryBean> dictionary) {
        if (dictionary == null || dictionary.isEmpty()) {
            return;
        }
        DBUtil.getDictionaryBeanTable().deleteAll();
        DBUtil.getDictionaryBeanTable().insertOrReplaceInTx(dictionary);
    }

    /**
     * 查询阶段字典表 指定科目id
     */
    public static List<AllRelationBean> getStageList(int subjectID) {
        String paramType = DictionaryParamEnum.STAGE.getText();
        StringBuilder builder = new StringBuilder();
        List<DictionaryBean> list = DictionaryHelper.getDictionaryListByParamType(paramType);
        // With no stage entries stored, the ids 1,2,3 are used so the IN clause still has values.
        if (list == null || list.isEmpty()) {
            builder.append("1,2,3");
        } else {
            // Joins the ids with commas and puts no separator before the first; for example, ids
            // 1, 2 and 4 give "1,2,4".
            for (int i = 0, size = list.size(); i < size; i++) {
                DictionaryBean bean = list.get(i);
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(bean.getId());
            }
        }
        String ids = builder.toString();
        // Only the WHERE-onward part is written here, and greenDAO's queryRaw prefixes the select
        // from the relation table. Example with "1,2,4" and subject 2: rows with stage 1, 2 or 4
        // and subject 2, one per stage, in ascending stage order.
        String subSQL = " where " + AllRelationBeanDao.Properties.StageId.columnName + " in (" + ids + ")  and " +
                AllRelationBeanDao.Properties.SubjectId.columnName + " = " + subjectID +
                " group by " + AllRelationBeanDao.Properties.StageId.columnName +
                " order by " + AllRelationBeanDao.Properties.StageId.columnName + " asc; ";
        // Any failure is printed and null is returned, so callers must handle null as well as an
        // empty list.
        try {
            List<AllRelationBean> allRelationBeanList = DBUtil.getDaoSession().getAllRelationBeanDao().queryRaw(subSQL);
            return allRelationBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询阶段字典表
     */
    public static List<AllRelationBean> getStageList() {
        String paramType = DictionaryParamEnum.STAGE.getText();
        StringBuilder builder = new StringBuilder();
        List<DictionaryBean> list = DictionaryHelper.getDictionaryListByParamType(paramType);
        if (list == null || list.isEmpty()) {
            builder.append("1,2,3");
        } else {
            for (int i = 0, size = list.size(); i < size; i++) {
                DictionaryBean bean = list.get(i);
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(bean.getId());
            }
        }
        String ids = builder.toString();
        // Same stage query as above, but without the subject filter, so stages of every subject
        // are grouped together.
        String subSQL = " where " + AllRelationBeanDao.Properties.StageId.columnName + " in (" + ids + ")  group by " +
                AllRelationBeanDao.Properties.StageId.columnName +
                " order by " + AllRelationBeanDao.Properties.StageId.columnName + " asc; ";
        try {
            List<AllRelationBean> stageList = DBUtil.getDaoSession().getAllRelationBeanDao().queryRaw(subSQL);
            List<AllRelationBean> allRelationBeanList = new ArrayList<>();
            List<Integer> ids2 = new ArrayList<>();
            // Keeps the first row seen for each stage id, so each stage appears once and the
            // ascending order is preserved.
            for (AllRelationBean bean : stageList) {
                if (-1 == ids2.indexOf(bean.getStageId())) {
                    ids2.add(bean.getStageId());

                    allRelationBeanList.add(bean);
                }
            }

            return allRelationBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询 根据科目id 年级id 版本id 查询阶段表
     */
    public static AllRelationBean getGradeAndTextbookData(int subjectID, int gradeID, int textVersionID) {
        // Exact match on subject, grade and textbook version; only the first row of the result is
        // used.
        String subSQL = " where " + AllRelationBeanDao.Properties.SubjectId.columnName + " = " + subjectID + " and " +
                AllRelationBeanDao.Properties.GradeId.columnName + " = " + gradeID + " and " +
                AllRelationBeanDao.Properties.TextVersionId.columnName + " = " + textVersionID +
                " order by " + AllRelationBeanDao.Properties.TextVersionId.columnName + " asc; ";
        List<AllRelationBean> list = null;
        try {
            list = DBUtil.getDaoSession().getAllRelationBeanDao().queryRaw(subSQL);
        } catch (Exception e) {
            // If the raw query throws, the same filter is retried through the query builder,
            // ordered by stage id instead. The row returned can therefore differ between the two
            // paths.
            list = DBUtil.getAllRelationBeanTable().queryBuilder().where(AllRelationBeanDao.Properties.SubjectId.eq(subjectID),
                    AllRelationBeanDao.Properties.GradeId.eq(gradeID),
                    AllRelationBeanDao.Properties.TextVersionId.eq(textVersionID)
            ).orderAsc(AllRelationBeanDao.Properties.StageId).build().list();
        }
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据阶段id 科目id 查询年级表
     */
    public static List<AllRelationBean> getGradeList(int stageID, int subjectID) {
        // Lists the grades for one stage and subject, one row per grade in ascending order. With
        // SQLite GROUP BY, the other columns come from one row of each group.
        String subSQL = " where " + AllRelationBeanDao.Properties.StageId.columnName + " = " + stageID + " and " +
                AllRelationBeanDao.Properties.SubjectId.columnName + " = " + subjectID +
                " group by " + AllRelationBeanDao.Properties.GradeId.columnName +
                " order by " + AllRelationBeanDao.Properties.GradeId.columnName + " asc; ";
        try {
            List<AllRelationBean> allRelationBeanList = DBUtil.getDaoSession().getAllRelationBeanDao().queryRaw(subSQL);
            return allRelationBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据阶段id 年级id 查询科目表
     */
    public static List<AllRelationBean> getSubjects(int stageID, int gradeID) {
        // Lists the subjects for one stage and grade, one row per subject in ascending subject
        // order.
        String subSQL = " where " + AllRelationBeanDao.Properties.StageId.columnName + " = " + stageID + " and " +
                AllRelationBeanDao.Properties.GradeId.columnName + " = " + gradeID +
                " group by " + AllRelationBeanDao.Properties.SubjectId.columnName +
                " order by " + AllRelationBeanDao.Properties.SubjectId.columnName + " asc; ";
        try {
            List<AllRelationBean> allRelationBeanList = DBUtil.getDaoSession().getAllRelationBeanDao().queryRaw(subSQL);
            List<AllRelationBean> allRelationBeanList2 = new ArrayList<>();
            List<Integer> ids2 = new ArrayList<>();
            // Keeps the first row for each subject id, so each subject appears once and the order
            // is preserved.
            for (AllRelationBean bean : allRelationBeanList) {
                if (-1 == ids2.indexOf(bean.getSubjectId())) {
                    ids2.add(bean.getSubjectId());
                    allRelationBeanList2.add(bean);
                }
            }

            return allRelationBeanList2;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据阶段id 科目id 年级id 查询版本表
     */
    public static List<AllRelationBean> getTextbookList(int stageID, int subjectID, int gradeID) {
        // Lists the textbook versions for one stage, subject and grade, one row per version in
        // ascending order.
        String subSQL = " where " + AllRelationBeanDao.Properties.StageId.columnName + " = " + stageID + " and " +
                AllRelationBeanDao.Properties.SubjectId.columnName + " = " + subjectID + " and " +
                AllRelationBeanDao.Properties.GradeId.columnName + " = " + gradeID +
                " group by " + AllRelationBeanDao.Properties.TextVersionId.columnName +
                " order by " + AllRelationBeanDao.Properties.TextVersionId.columnName + " asc; ";
        // A query failure is printed and yields null instead of a list.
        try {
            List<AllRelationBean> allRelationBeanList = DBUtil.getDaoSession().getAllRelationBeanDao().queryRaw(subSQL);
            return allRelationBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
