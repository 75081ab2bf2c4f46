/*
 * Static numeric helpers: weighted random index selection, sine and cosine taking degrees, a
 * segment intersection test and clamping for float, int and long.
 */
package com.xh.handwritingtool.uils;

import android.graphics.Point;

import java.util.Random;

/**
 * 辅助工具类
 */
public class MathUtil {
    /**
     * 产生随机数工具
     */

    /**
     * 按权重，随机返回index
     *
     * @param weights 权重
     * @return index
     */
    public static int getRandomInd(int[] weights) {
        Random random = new Random();
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i];
        }
        // A non-positive total leaves nothing to draw from, and nextInt throws for a zero bound,
        // so -1 signals that no index was chosen.
        if (sum <= 0) {
            return -1;
        }
        // r is uniform in [0, sum) and the first index whose running total exceeds r wins; with
        // weights {1, 3} the sum is 4, r = 0 picks 0 and r = 1..3 pick 1.
        int r = random.nextInt(sum);
        int last = 0;
        for (int i = 0; i < weights.length; i++) {
            last += weights[i];
            if (r < last) {
                return i;
            }
        }
        return -1;
    }

    public static float sin(float degree) {
        // Degrees become radians first, e.g. 90 becomes PI/2 and sin returns 1.
        double radian = degree * Math.PI / 180;
        return (float) Math.sin(radian);
    }

    public static float cos(float degree) {
        double radian = degree * Math.PI / 180;
        return (float) Math.cos(radian);
    }

    /**
     * 判断线段相交
     *
     * @param p1
     * @param p2
     * @param q1
     * @param q2
     * @return 是否相交
     */

    public static boolean checkIntersect(Point p1, Point p2, Point q1, Point q2) {
        // These four checks reject segments whose bounding boxes do not overlap.
        if (Math.max(p1.x, p2.x) < Math.min(q1.x, q2.x)) {
            return false;
        }

        if (Math.max(p1.y, p2.y) < Math.min(q1.y, q2.y)) {
            return false;
        }

        if (Math.max(q1.x, q2.x) < Math.min(p1.x, p2.x)) {
            return false;
        }

        if (Math.max(q1.y, q2.y) < Math.min(p1.y, p2.y)) {
            return false;
        }

        // Rejects when q1 and q2 lie strictly on the same side of line p1p2; a zero product,
        // meaning an endpoint on the line, passes, so touching segments count. For p (0,0)-(2,2)
        // and q (0,2)-(2,0) both factors are -4, product 16.
        if (mult(q1, p2, p1) * mult(p2, q2, p1) < 0.) {
            return false;
        }

        if (mult(p1, q2, q1) * mult(q2, p2, q1) < 0.) {
            return false;
        }

        return true;
    }


    /**
     * Cross product of the vectors from p to l1 and from p to l2, computed in int before widening
     * to double.
     */
    private static double mult(Point l1, Point l2, Point p) {
        return (l1.x - p.x) * (l2.y - p.y) - (l2.x - p.x) * (l1.y - p.y);
    }

    /**
     * 限制数值大小
     *
     * @param min 限制的最小值
     * @param max 限制的最大值
     * @param num 判断是否超这两个值，超过成立就返回，否则返回原值
     * @return 找到的数值
     */
    public static float limitValue(float min, float max, float num) {
        // If min exceeds max, min is returned for any num below it because that test runs first;
        // e.g. limitValue(0, 10, 15) returns 10.
        if (num < min) {
            return min;
        } else if (num > max) {
            return max;
        }
        return num;
    }

    public static int limitValue(int min, int max, int num) {
        if (num < min) {
            return min;
        } else if (num > max) {
            return max;
        }
        return num;
    }

    public static long limitValue(long min, long max, long num) {
        if (num < min) {
            return min;
        } else if (num > max) {
            return max;
        }
        return num;
    }

}
