package com.xh.common.base;

import com.xh.xhcore.common.base.XhBaseApplication;

/**
 * The common module's application base: the core library's application, reached from code of
 * this module through XHApplication.getXhBaseApplication().
 */
public abstract class XHApplication extends XhBaseApplication {
}
