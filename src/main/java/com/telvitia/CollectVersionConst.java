/*
 * Integer codes for the collect service version in use: 0 when unset, 1 for the v4 service and 2
 * for the v5 service.
 */
package com.telvitia;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CollectVersionConst {

    /**
     * SOURCE retention keeps this annotation out of class files, so it marks code only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CollectVersion {
        /**
         * 未设定版本
         */
        int DEFAULT_VERSION = 0;
        /**
         * v4版本服务
         */
        int WORK_V4_COLLECT_VERSION = 1;
        /**
         * v5版本服务
         */
        int WORK_V5_COLLECT_VERSION = 2;
    }
}
