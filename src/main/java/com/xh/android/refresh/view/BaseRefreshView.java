package com.xh.android.refresh.view;

import com.xh.android.base.BaseView;

/**
 * View of a screen that refreshes as a whole (pull down to reload) rather than page by page.
 */
public interface BaseRefreshView extends BaseView {
}
