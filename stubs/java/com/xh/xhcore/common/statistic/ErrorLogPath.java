// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the kinds of error
// log the app reports.
package com.xh.xhcore.common.statistic;

public enum ErrorLogPath {
    appUpload
}
