// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// a list adapter that shows a "loading more" row at its end while the next page loads.
package com.chu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chu.adapter.viewholder.BaseRecyclerViewHolder;

/**
 * The loading row is counted in getItemCount() only while a page is loading (see
 * {@link #setLoadingMore}); at rest the item count equals the list size. Its view type is
 * {@link #TYPE_LOAD_MORE}; positions past the list fall back to it in getItemViewType().
 */
public abstract class BaseLoadMoreRecyclerViewAdapter<T> extends BaseListRecyclerViewAdapter<T> {

    public static final int TYPE_LOAD_MORE = 0x7F0FFFF0;

    private boolean loadingMore;
    private int moreViewBackgroundResource;

    public BaseLoadMoreRecyclerViewAdapter(Context context) {
        super(context);
    }

    /** Shows or hides the loading row at the end of the list. */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        int footerPosition = getList().size();
        if (loadingMore) {
            notifyItemInserted(footerPosition);
        } else {
            notifyItemRemoved(footerPosition);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setMoreViewBackgroundResource(int resId) {
        this.moreViewBackgroundResource = resId;
    }

    @Override
    public int getItemCount() {
        return getList().size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getList().size()) {
            return TYPE_LOAD_MORE;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder<>(createMoreView(parent.getContext()));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerViewHolder<T> holder) {
        super.onViewAttachedToWindow(holder);
        if (!(holder instanceof LoadMoreViewHolder)) {
            return;
        }
        // The loading row spans all columns of a grid.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
        ViewParent parent = holder.itemView.getParent();
        if (parent instanceof RecyclerView
                && ((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) parent).getLayoutManager();
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            if (!(lookup instanceof FooterSpanSizeLookup)) {
                grid.setSpanSizeLookup(new FooterSpanSizeLookup(this, grid, lookup));
                grid.requestLayout();
            }
        }
    }

    private LinearLayout createMoreView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density)));
        if (moreViewBackgroundResource != 0) {
            layout.setBackgroundResource(moreViewBackgroundResource);
        }
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        layout.addView(progressBar);
        TextView text = new TextView(context);
        text.setText("正在加载…");
        text.setTextColor(Color.parseColor("#99000000"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setPadding((int) (8 * density), 0, 0, 0);
        layout.addView(text);
        return layout;
    }

    private static class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final RecyclerView.Adapter<?> adapter;
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup source;

        FooterSpanSizeLookup(RecyclerView.Adapter<?> adapter, GridLayoutManager grid,
                             GridLayoutManager.SpanSizeLookup source) {
            this.adapter = adapter;
            this.grid = grid;
            this.source = source;
        }

        @Override
        public int getSpanSize(int position) {
            if (adapter.getItemViewType(position) == TYPE_LOAD_MORE) {
                return grid.getSpanCount();
            }
            return source.getSpanSize(position);
        }
    }

    private static class LoadMoreViewHolder<T> extends BaseRecyclerViewHolder<T> {

        LoadMoreViewHolder(LinearLayout view) {
            super(view);
        }

        @Override
        protected int layoutId() {
            return 0;
        }

        @Override
        protected void update(T data) {
        }
    }
}
