/*
 * Models a class statistics response made of four lists. The first three hold student rows: one
 * carries unhandIn, randomCheck and randomLearn counts, one carries average scores with a rank,
 * and one carries rank changes. Each of these row types implements Comparable with its own
 * ordering rule, so a caller can sort a list directly. The fourth list holds per-work points that
 * extend AbstractData and feed it an int x value, a float y value and text labels through
 * overridden methods. No list is initialised here, so each stays null until its setter runs and
 * callers must check before iterating.
 */
package com.xh.gqstu.statistic.bean;

import android.os.Build;
import android.text.TextUtils;

import com.xh.gqstu.statistic.widget.AbstractData;

import java.util.List;
import java.util.Locale;

public class DataStatisticBean {

    /**
     * Sorting this list orders it by BlacksBean.compareTo: the largest sum of the three counts
     * comes first.
     */
    private List<BlacksBean> blacks;
    /**
     * Sorting this list orders it by ascending rank, but only between rows whose tips are both
     * empty.
     */
    private List<AvgScoreRankListBean> avgScoreRankList;
    /**
     * Sorting this list orders it by rankChange, then avgScore, then minRank, again only between
     * rows with empty tips.
     */
    private List<ProgressRankListBean> progressRankList;
    /**
     * Chart points whose x is timeFlag and whose y is avgScore.
     */
    private List<TrendListBean> trendList;

    public List<BlacksBean> getBlacks() {
        return blacks;
    }

    public void setBlacks(List<BlacksBean> blacks) {
        this.blacks = blacks;
    }

    public List<AvgScoreRankListBean> getAvgScoreRankList() {
        return avgScoreRankList;
    }

    public void setAvgScoreRankList(List<AvgScoreRankListBean> avgScoreRankList) {
        this.avgScoreRankList = avgScoreRankList;
    }

    public List<ProgressRankListBean> getProgressRankList() {
        return progressRankList;
    }

    public void setProgressRankList(List<ProgressRankListBean> progressRankList) {
        this.progressRankList = progressRankList;
    }

    public List<TrendListBean> getTrendList() {
        return trendList;
    }

    public void setTrendList(List<TrendListBean> trendList) {
        this.trendList = trendList;
    }

    /**
     * Student row ordered by its own counts; its rank, total and tips fields play no part in the
     * order.
     */
    public static class BlacksBean implements Comparable<BlacksBean> {
        /**
         * studentId : 98
         * studentName : 同学98
         * studentNo :
         * total : 2
         * unhandIn : 0
         * randomCheck : 0
         * randomLearn : 0
         * rank : 1
         * focus : false
         * tips :
         */

        private int studentId;
        /**
         * Returned as stored, so it can be null, unlike studentNo.
         */
        private String studentName;
        private String studentNo;
        /**
         * Stored and exposed, but compareTo adds up its own three counts and never reads this
         * field.
         */
        private int total;
        private int unhandIn;
        private int randomCheck;
        private int randomLearn;
        /**
         * Kept as delivered; the sort order comes from the counts, so a sorted list need not
         * follow this value.
         */
        private int rank;
        private boolean focus;
        private String tips;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isFocus() {
            return focus;
        }

        public void setFocus(boolean focus) {
            this.focus = focus;
        }

        public String getStudentNo() {
            // Null and empty both come back as an empty string, so callers can show or join the
            // value without a null check.
            if (TextUtils.isEmpty(studentNo))
                return "";
            return studentNo;
        }

        public void setStudentNo(String studentNo) {
            this.studentNo = studentNo;
        }

        public int getRandomCheck() {
            return randomCheck;
        }

        public void setRandomCheck(int randomCheck) {
            this.randomCheck = randomCheck;
        }

        public int getRandomLearn() {
            return randomLearn;
        }

        public void setRandomLearn(int randomLearn) {
            this.randomLearn = randomLearn;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getUnhandIn() {
            return unhandIn;
        }

        public void setUnhandIn(int unhandIn) {
            this.unhandIn = unhandIn;
        }

        @Override
        public int compareTo(BlacksBean o) {
            // Sum of the three counts, e.g. unhandIn 2 + randomCheck 1 + randomLearn 0 = 3, which
            // sorts ahead of a row whose sum is 2.
            int count = unhandIn + randomCheck +randomLearn;
            int otherCount = o.getUnhandIn() + o.getRandomCheck() + o.getRandomLearn();

            // 总数多的在前; 总数相同时依次按未交、随机学习、随机检查降序排列;
            if (count == otherCount) {
                // On a tie of the sums the larger unhandIn goes first, e.g. unhandIn 2 beats
                // unhandIn 1 when both sums are 3.
                if (unhandIn > o.getUnhandIn()) {
                    return -1;
                } else if (unhandIn < o.getUnhandIn()){
                    return 1;
                }

                // Still tied: the larger randomLearn goes next, and it is checked before
                // randomCheck.
                if (randomLearn > o.getRandomLearn()) {
                    return -1;
                } else if (randomLearn < o.getRandomLearn()){
                    return 1;
                }

                // The last key is randomCheck; equality in all three counts returns 0, so name and
                // id never break ties.
                if (randomCheck > o.getRandomCheck()) {
                    return -1;
                } else if (randomCheck < o.getRandomCheck()){
                    return 1;
                }else {
                    return 0;
                }

            } else if (count > otherCount){
                // A negative result puts this row first, which makes the order descending by sum.
                return -1;
            }else {
                return 1;
            }
        }
    }

    /**
     * Student row ordered by ascending rank; tips decide whether that comparison happens at all.
     */
    public static class AvgScoreRankListBean implements Comparable<AvgScoreRankListBean> {
        /**
         * studentId : 88
         * studentName : 同学88
         * studentNo :
         * avgScore : 99.99
         * avgCostTime : 23.37999908924103
         * rank : 92
         * avgStandardScore : 90.00999879837036
         * focus : false
         * tips :
         */

        private int studentId;
        private String studentName;
        private String studentNo;
        private double avgScore;
        private double avgCostTime;
        /**
         * The only numeric field compareTo reads; avgScore and the other doubles do not affect the
         * order.
         */
        private int rank;
        private double avgStandardScore;
        private boolean focus;
        /**
         * A non-empty value here on either side makes compareTo return 0 for that pair.
         */
        private String tips;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isFocus() {
            return focus;
        }

        public void setFocus(boolean focus) {
            this.focus = focus;
        }

        /**
         * Null and empty both come back as an empty string.
         */
        public String getStudentNo() {
            if (TextUtils.isEmpty(studentNo))
                return "";
            return studentNo;
        }

        public void setStudentNo(String studentNo) {
            this.studentNo = studentNo;
        }

        public double getAvgCostTime() {
            return avgCostTime;
        }

        public void setAvgCostTime(double avgCostTime) {
            this.avgCostTime = avgCostTime;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
        }

        public double getAvgStandardScore() {
            return avgStandardScore;
        }

        public void setAvgStandardScore(double avgStandardScore) {
            this.avgStandardScore = avgStandardScore;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        @Override
        public int compareTo(AvgScoreRankListBean o) {
            // Rank counts only when both rows have null or empty tips; if either has tips the
            // method returns 0 and treats the pair as equal.
            if (TextUtils.isEmpty(o.getTips()) && TextUtils.isEmpty(getTips())) {
                int otherRank = o.getRank();

                // 排名从前到后,升序排列.
                if (rank > otherRank) {
                    // Ascending by rank, e.g. rank 3 sorts before rank 92.
                    return 1;
                } else if (rank < otherRank){
                    return -1;
                }else {
                    return 0;
                }
            }
            return 0;
        }
    }

    /**
     * Student row ordered by rank change, then average score, then minRank; tips gate the
     * comparison as in the average-score row.
     */
    public static class ProgressRankListBean implements Comparable<ProgressRankListBean> {
        /**
         * studentId : 88
         * studentName : 同学88
         * studentNo :
         * avgScore : 61.0
         * avgScoreRank : 14
         * rank : 1
         * minRank : 14
         * rankChange : 99
         * focus : false
         * tips :
         */

        private int studentId;
        private String studentName;
        private String studentNo;
        private double avgScore;
        /**
         * Stored and exposed but not read by compareTo; the order uses rankChange, avgScore and
         * minRank.
         */
        private int avgScoreRank;
        private int rank;
        /**
         * Third sort key: the smaller value goes first.
         */
        private int minRank;
        /**
         * Primary sort key: the larger value goes first.
         */
        private int rankChange;
        private boolean focus;
        /**
         * A non-empty value on either side makes the pair compare equal.
         */
        private String tips;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isFocus() {
            return focus;
        }

        public void setFocus(boolean focus) {
            this.focus = focus;
        }

        /**
         * Null and empty both come back as an empty string.
         */
        public String getStudentNo() {
            if (TextUtils.isEmpty(studentNo))
                return "";
            return studentNo;
        }

        public void setStudentNo(String studentNo) {
            this.studentNo = studentNo;
        }

        public int getAvgScoreRank() {
            return avgScoreRank;
        }

        public void setAvgScoreRank(int avgScoreRank) {
            this.avgScoreRank = avgScoreRank;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getMinRank() {
            return minRank;
        }

        public void setMinRank(int minRank) {
            this.minRank = minRank;
        }

        public int getRankChange() {
            return rankChange;
        }

        public void setRankChange(int rankChange) {
            this.rankChange = rankChange;
        }

        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        @Override
        public int compareTo(ProgressRankListBean o) {
            // Same gate as the average-score row: with tips on either side the method skips all
            // keys and returns 0.
            if (TextUtils.isEmpty(o.getTips()) && TextUtils.isEmpty(getTips())) {
                // 排名提升越大,在前面; 排名提升相同,平均分越高,在前面;
                int otherChange = o.getRankChange();
                // A larger rankChange goes first, e.g. 99 before 14.
                if (rankChange > otherChange) {
                    return -1;
                } else if (rankChange < otherChange){
                    return 1;
                } else {
                    // With rankChange equal, the higher avgScore goes first; because only > and <
                    // are used, a NaN on either side falls through to the minRank step.
                    double otherAvg = o.getAvgScore();
                    if (avgScore > otherAvg) {
                        return -1;
                    } else if (avgScore < otherAvg){
                        return 1;
                    } else {
                        // Final key is the smaller minRank first, read straight from the other
                        // object's field; all three equal returns 0.
                        if (minRank < o.minRank) {
                            return -1;
                        } else if (minRank > o.minRank) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * One chart point per work: timeFlag is x, avgScore is y, and there is no second series and no
     * x label.
     */
    public static class TrendListBean extends AbstractData<TrendListBean> {
        /**
         * timeFlag : 3
         * workId : 7dc64556c83745708d18963619dfe216
         * workName : 啊哈哈整个工作名称啊啊啊啊工作名称工作名称名称名称名称
         * avgCostTime : 59.0
         * avgScore : 70.60000610351562
         * avgStandardScore : 70.0
         */
        private int timeFlag;
        /**
         * Stored with a getter, but no chart override reads it.
         */
        private float avgCostTime;
        private float avgScore;
        /**
         * Stored with a getter, but getSecYValue returns 0 rather than this value.
         */
        private float avgStandardScore;
        private String workId;
        private String workName;
        /**
         * Read only by isRedo, where 1 means true and any other value, including the default 0,
         * means false.
         */
        private int redo;

        public int getTimeFlag() {
            return timeFlag;
        }

        public void setTimeFlag(int timeFlag) {
            this.timeFlag = timeFlag;
        }

        public float getAvgCostTime() {
            return avgCostTime;
        }

        public void setAvgCostTime(float avgCostTime) {
            this.avgCostTime = avgCostTime;
        }

        public float getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(float avgScore) {
            this.avgScore = avgScore;
        }

        public float getAvgStandardScore() {
            return avgStandardScore;
        }

        public void setAvgStandardScore(float avgStandardScore) {
            this.avgStandardScore = avgStandardScore;
        }

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        /**
         * The x position is timeFlag itself, and compareX orders on the same value.
         */
        @Override
        public int getXValue() {
            return timeFlag;
        }

        /**
         * The y value is avgScore; getYDes and compareY use the same number.
         */
        @Override
        public float getYValue() {
            return avgScore;
        }

        /**
         * This type has no second series: the result is always 0, and compareSecValue likewise
         * always returns 0.
         */
        @Override
        public float getSecYValue() {
            return 0;
        }

        /**
         * Every point returns the same empty label.
         */
        @Override
        public String getXDes() {
            return "";
        }

        @Override
        public String getYDes() {
            // The cast truncates toward zero, so an avgScore of 70.6 is shown as 70 followed by
            // the 分 suffix.
            return String.format(Locale.getDefault(), "%d分", (int) avgScore);
        }

        @Override
        public int compareX(AbstractData o) {
            // Integer.compare exists from API 19 and is used there; older devices take the
            // difference, whose sign gives the order.
            if (Build.VERSION.SDK_INT >= 19) {
                return Integer.compare(getXValue(), o.getXValue());
            } else {
                return timeFlag - o.getXValue();
            }
        }

        @Override
        public int compareY(AbstractData o) {
            // Float.compare orders by avgScore, placing NaN after every number and -0.0 before
            // 0.0.
            return Float.compare(getYValue(), o.getYValue());
        }

        /**
         * Fixed 0, so every pair counts as equal on the second series.
         */
        @Override
        public int compareSecValue(AbstractData o) {
            return 0;
        }

        public String getWorkName() {
            return workName;
        }

        public void setWorkName(String workName) {
            this.workName = workName;
        }

        /**
         * Decided only by the redo field; the student trend point type returns false
         * unconditionally.
         */
        @Override
        public boolean isRedo() {
            return redo == 1;
        }
    }
}
