/*
 * Models one student's statistics across a set of works: summary values kept as strings, a nested
 * block of per-category counts, the work ids involved and a list of trend points. Each TrendBean
 * is an AbstractData chart point with xFlag as x, standardScore as the main y, avgStandardScore as
 * a second y and the date as its x label. Unlike the class-wide trend rows, these points expose a
 * real second series, compare on it and never report a redo. The nested block and both lists stay
 * null until set, while each point's date starts as an empty string.
 */
package com.xh.gqstu.statistic.bean;

import android.os.Build;

import com.xh.gqstu.statistic.widget.AbstractData;

import java.util.List;
import java.util.Locale;

public class StudentDataStatisticWorkBean {

    /**
     * avgScore : 6.0
     * focus : false
     * totalMember : 40
     * rank : 1
     * statics : {"unHandIn":38,"seriousCheck":2,"seriousLearn":8,"duplicate":5,
     * "delay":0,"randomCheck":8,"randomLearn":1,"emend":1,"unEmend":0,"normalHandIn":10}
     * workIds : ["57e66b3dc2ab4d9eb2d1806a2eb77d59","3c7792679eb443f98adc4707eaf4cbef",
     * "7e6196e371464d73b657f6e6a5eb99b8"] * trend : [{"xFlag":20,"date":"12-17","standardScore":12.0,
     * "isNew":false}, {"xFlag":21,"date":"12-18","standardScore":0.0,"isNew":false},
     * {"xFlag":22,"date":"12-19","standardScore":0.0,"isNew":false}, {"xFlag":23,
     * "date":"12-20","standardScore":0.0,"isNew":false}, {"xFlag":24,"date":"12-21",
     * "standardScore":2.95,"isNew":false}, {"xFlag":25,"date":"12-22","standardScore":6.0,
     * "isNew":false}, {"xFlag":26,"date":"12-23","standardScore":0.0,"isNew":false},{"xFlag":27,
     * "date":"12-24","standardScore":0.0,"isNew":false}]
     */

    private String avgScore;
    private boolean focus;
    /**
     * Kept as text like avgScore and rank; nothing here parses or checks it, so callers that do
     * arithmetic must parse it and handle bad input themselves.
     */
    private String totalMember;
    private String rank;
    /**
     * Returned as is by getStatics, so callers must check it for null before reading counts.
     */
    private StaticsBean statics;
    /**
     * Ids are stored as given; nothing here checks them for duplicates or empty entries.
     */
    private List<String> workIds;
    /**
     * Chart points, each supplying x, y, a second y and a date label.
     */
    private List<TrendBean> trend;

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public String getTotalMember() {
        return totalMember;
    }

    public void setTotalMember(String totalMember) {
        this.totalMember = totalMember;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public StaticsBean getStatics() {
        return statics;
    }

    public void setStatics(StaticsBean statics) {
        this.statics = statics;
    }

    public List<String> getWorkIds() {
        return workIds;
    }

    public void setWorkIds(List<String> workIds) {
        this.workIds = workIds;
    }

    public List<TrendBean> getTrend() {
        return trend;
    }

    public void setTrend(List<TrendBean> trend) {
        this.trend = trend;
    }

    /**
     * Holds one int count per category, each 0 until set; nothing here checks that the counts
     * agree with one another or with totalMember.
     */
    public static class StaticsBean {
        /**
         * unHandIn : 38
         * seriousCheck : 2
         * seriousLearn : 8
         * duplicate : 5
         * delay : 0
         * randomCheck : 8
         * randomLearn : 1
         * emend : 1
         * unEmend : 0
         * normalHandIn : 10
         */

        private int unHandIn;
        private int seriousCheck;
        private int seriousLearn;
        private int duplicate;
        private int delay;
        private int randomCheck;
        private int randomLearn;
        private int emend;
        private int unEmend;
        private int normalHandIn;

        public int getNormalHandIn() {
            return normalHandIn;
        }

        public void setNormalHandIn(int normalHandIn) {
            this.normalHandIn = normalHandIn;
        }

        public int getUnHandIn() {
            return unHandIn;
        }

        public void setUnHandIn(int unHandIn) {
            this.unHandIn = unHandIn;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getRandomLearn() {
            return randomLearn;
        }

        public void setRandomLearn(int randomLearn) {
            this.randomLearn = randomLearn;
        }

        public int getDuplicate() {
            return duplicate;
        }

        public void setDuplicate(int duplicate) {
            this.duplicate = duplicate;
        }

        public int getSeriousLearn() {
            return seriousLearn;
        }

        public void setSeriousLearn(int seriousLearn) {
            this.seriousLearn = seriousLearn;
        }

        public int getSeriousCheck() {
            return seriousCheck;
        }

        public void setSeriousCheck(int seriousCheck) {
            this.seriousCheck = seriousCheck;
        }

        public int getRandomCheck() {
            return randomCheck;
        }

        public void setRandomCheck(int randomCheck) {
            this.randomCheck = randomCheck;
        }

        public int getEmend() {
            return emend;
        }

        public void setEmend(int emend) {
            this.emend = emend;
        }

        public int getUnEmend() {
            return unEmend;
        }

        public void setUnEmend(int unEmend) {
            this.unEmend = unEmend;
        }

    }

    /**
     * Student chart point with two series, the student's standardScore and avgStandardScore,
     * labelled on x by date.
     */
    public static class TrendBean extends AbstractData<TrendBean> {
        /**
         * xFlag : 3
         * date : 12-11
         * standardScore : 0.0
         * isNew : true
         * avgStandardScore : 0.0
         */

        private int xFlag;
        /**
         * Starts empty so that getXDes returns "" rather than null when no date was set;
         * setDate(null) would still store null.
         */
        private String date = "";
        private float standardScore;
        private float avgStandardScore;
        /**
         * Carried with the point for callers; none of the chart overrides here read it.
         */
        private StudentDataType studentDataType;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStudentDataType(StudentDataType studentDataType) {
            this.studentDataType = studentDataType;
        }

        public StudentDataType getStudentDataType() {
            return studentDataType;
        }

        /**
         * The only setter for x; getXValue reads it back and compareX orders on it.
         */
        public void setxFlag(int xFlag) {
            this.xFlag = xFlag;
        }

        public float getStandardScore() {
            return standardScore;
        }

        public void setStandardScore(float standardScore) {
            this.standardScore = standardScore;
        }

        public float getAvgStandardScore() {
            return avgStandardScore;
        }

        public void setAvgStandardScore(float avgStandardScore) {
            this.avgStandardScore = avgStandardScore;
        }

        @Override
        public int getXValue() {
            return xFlag;
        }

        @Override
        public float getYValue() {
            return standardScore;
        }

        /**
         * The second series is avgStandardScore, and compareSecValue orders on it.
         */
        @Override
        public float getSecYValue() {
            return avgStandardScore;
        }

        @Override
        public String getXDes() {
            return date;
        }

        /**
         * Truncates standardScore, e.g. 2.95 becomes 2 followed by the 分 suffix.
         */
        @Override
        public String getYDes() {
            return String.format(Locale.getDefault(), "%d分", (int) standardScore);
        }

        /**
         * Always false, whatever the field values.
         */
        @Override
        public boolean isRedo() {
            return false;
        }

        /**
         * Integer.compare from API 19 on; below that, the sign of the difference gives the order.
         */
        @Override
        public int compareX(AbstractData o) {
            if (Build.VERSION.SDK_INT >= 19) {
                return Integer.compare(getXValue(), o.getXValue());
            } else {
                return xFlag - o.getXValue();
            }
        }

        @Override
        public int compareY(AbstractData o) {
            return Float.compare(getYValue(), o.getYValue());
        }

        /**
         * Float.compare on avgStandardScore, so 0.0 sorts before 6.0 and NaN after every number.
         */
        @Override
        public int compareSecValue(AbstractData o) {
            return Float.compare(getSecYValue(), o.getSecYValue());
        }

    }
}
