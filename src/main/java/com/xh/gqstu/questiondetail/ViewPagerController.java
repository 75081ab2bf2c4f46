/*
 * Drives a ViewPager of question fragments. On each page change it pauses the fragment being left,
 * resumes the one now shown and reports the page and the page count to an optional listener.
 * mCurrPosition holds the page this controller last activated. The host must forward its own
 * onResume and onPause. The first onResume is skipped, because setAdapter, or the page selection
 * it triggers, already activates a page. Pages can be turned by an offset or by jumping to a topic
 * id.
 */
package com.xh.gqstu.questiondetail;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.xh.android.utils.ToastUtils;
import com.xh.common.base1.BaseFragment;
import com.xh.gqstu.questiondetail.adapter.QuestionPagerAdapter;

public class ViewPagerController implements ViewPager.OnPageChangeListener {

    public interface OnPageSelectedListener {
        void onPageSelected(int page, int totalPage);
    }

    private ViewPager mViewPager;
    private QuestionPagerAdapter mAdapter;
    /**
     * -1 means no page has been activated yet. getFragment returns null for it, so pause and
     * resume calls made before setAdapter do nothing.
     */
    private int mCurrPosition = -1;
    private OnPageSelectedListener mOnPageSelectedListener;
    private boolean mIsResumed = false;


    public ViewPagerController(ViewPager pager) {
        mViewPager = pager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
    }

    public void setAdapter(QuestionPagerAdapter adapter) {
        setAdapter(adapter, null);
    }

    public void setAdapter(QuestionPagerAdapter adapter, String start) {
        if (mViewPager == null) {
            return;
        }
        mAdapter = adapter;
        // The pager's adapter is set even when it is null, which detaches the previous one before
        // returning.
        mViewPager.setAdapter(mAdapter);
        if (adapter == null) {
            return;
        }
        // If start names a topic on another page, the smooth scroll fires onPageSelected, which
        // activates that page. Otherwise page 0 is activated here. For example, a null start
        // returns -1 and page 0 is resumed.
        if (turnPage(start) < 0) {
            // 没有跳转时不会回调onPageSelected()，手动激活第一页
            mCurrPosition = 0;
            BaseFragment fragment = getFragment(mCurrPosition);
            if (fragment != null) {
                fragment.dispatchFragmentResume();
            }
            if (mOnPageSelectedListener != null) {
                mOnPageSelectedListener.onPageSelected(mCurrPosition, adapter.getCount());
            }
        }
    }

    public void onPre() {
        turnPage(-1);
    }

    public void onNext() {
        turnPage(1);
    }

    private synchronized void turnPage(int pageOffset) {
        if (pageOffset == 0 || mViewPager == null || mAdapter == null) {
            return;
        }
        // Example: with 5 pages and current item 4, onNext gives target 5 > maxPage 4, so a toast
        // shows instead of moving. An empty adapter gives maxPage -1, so both directions toast.
        int maxPage = mAdapter.getCount() - 1;
        int currItem = mViewPager.getCurrentItem();
        int target = currItem + pageOffset;
        if (target < 0 || target > maxPage) {
            ToastUtils.showLong("没有了");
        } else {
            // Offset moves jump without animation, while topic jumps scroll smoothly.
            mViewPager.setCurrentItem(target, false);
        }
    }

    /**
     * Returns the target position only when a jump was started. It returns -1 when there is no
     * pager or adapter, the id is empty, the topic is unknown, or the topic is already on screen.
     */
    public synchronized int turnPage(String topicId) {
        if (mViewPager == null || mAdapter == null || TextUtils.isEmpty(topicId)) {
            return -1;
        }
        int position = mAdapter.getPositionByTopicId(topicId);
        if (position < 0) {
            return -1;
        }
        // 已在目标页时不跳转
        int currItem = mViewPager.getCurrentItem();
        if (currItem == position) {
            return -1;
        }
        mViewPager.setCurrentItem(position, true);
        return position;
    }

    public String getCurrTopicId() {
        // This uses mCurrPosition, the last page activated here, not the pager's own current item.
        return (mAdapter == null) ? null : mAdapter.getTopicIdByPosition(mCurrPosition);
    }

    public BaseFragment getCurrFragment() {
        return getFragment(mCurrPosition);
    }

    @Nullable
    private BaseFragment getFragment(int pageIndex) {
        if (mViewPager == null || mAdapter == null || pageIndex < 0 || pageIndex > mAdapter.getCount() - 1) {
            return null;
        }
        Object obj = mAdapter.instantiateItem(mViewPager, pageIndex);
        if (obj instanceof BaseFragment) {
            return (BaseFragment) obj;
        }
        return null;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int pageIndex) {
        // The old page is found from mCurrPosition before that field is overwritten at the end, so
        // the assignment must stay last.
        BaseFragment frontFragment = getFragment(mCurrPosition);
        if (frontFragment != null) {
            frontFragment.dispatchFragmentPause();
        }
        BaseFragment backFragment = getFragment(pageIndex);
        if (backFragment != null) {
            backFragment.dispatchFragmentResume();
        }
        if (mAdapter != null) {
            // This holds the page count, not the last index: 10 pages give 10, and the listener
            // receives (index, count).
            int maxPageIndex = mAdapter.getCount();
            if (maxPageIndex > 0 && mOnPageSelectedListener != null) {
                mOnPageSelectedListener.onPageSelected(pageIndex, maxPageIndex);
            }
        }
        mCurrPosition = pageIndex;
    }

    public void onResume() {
        if (mIsResumed) {
            BaseFragment fragment = getFragment(mCurrPosition);
            if (fragment != null) {
                fragment.dispatchFragmentResume();
            }
        } else {
            // 首次恢复时跳过，当前页由setAdapter()激活
            mIsResumed = true;
        }
    }

    public void onPause() {
        // Only the current page gets a pause. Other pages the adapter still holds get no callback
        // here.
        BaseFragment fragment = getFragment(mCurrPosition);
        if (fragment != null) {
            fragment.dispatchFragmentPause();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mOnPageSelectedListener = listener;
    }
}
