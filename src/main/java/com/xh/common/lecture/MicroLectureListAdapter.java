/*
 * Binds MicroLectureBean items to rows in the micro lecture list. Every view type gets the same
 * holder, which inflates item_micro_lecture, looks up its views once in initView, and fills them
 * in update. A click anywhere on a row goes to the base adapter's item child click path, which
 * MicroLectureDialogFragment handles by position.
 */
package com.xh.common.lecture;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chu.adapter.BaseListRecyclerViewAdapter;
import com.chu.adapter.viewholder.BaseRecyclerViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.utils.Utils;
import com.xh.common.R;
import com.xh.common.utils.SpannableStringBuilderUtil;

/**
 * MicroLectureListAdapter
 * 微课习题问题讲解微课列表适配器
 */
public class MicroLectureListAdapter extends BaseListRecyclerViewAdapter<MicroLectureBean> {
    public MicroLectureListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseRecyclerViewHolder<MicroLectureBean> getViewHolder(int viewType) {
        AppMethodBeat.i(45566);
        // parent is supplied by the base adapter; viewType is not checked, so all rows share one
        // holder class.
        MicroLectureListViewHolder holder = new MicroLectureListViewHolder(context, parent);
        AppMethodBeat.o(45566);
        return holder;
    }


    class MicroLectureListViewHolder extends BaseRecyclerViewHolder<MicroLectureBean>{
        View rootLayout;
        TextView tvIndex;
        TextView tvLectureName;
        TextView tvHighQuality;
        TextView tvDuration;
        TextView tvAuthorName;

        public MicroLectureListViewHolder(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        protected int layoutId() {
            return R.layout.item_micro_lecture;
        }

        @Override
        protected void initView() {
            AppMethodBeat.i(89221);
            super.initView();
            rootLayout = itemView.findViewById(R.id.rootLayout);
            tvIndex = itemView.findViewById(R.id.tvIndex);
            tvLectureName = itemView.findViewById(R.id.tvLectureName);
            tvHighQuality = itemView.findViewById(R.id.tvHighQuality);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvAuthorName = itemView.findViewById(R.id.tvAuthorName);
            AppMethodBeat.o(89221);
        }

        @Override
        protected void initListener() {
            AppMethodBeat.i(89222);
            super.initListener();
            rootLayout.setOnClickListener(view -> {
                AppMethodBeat.i(89230);
                // view.hashCode() fills the viewId slot; the dialog's handler ignores it and works
                // from position only.
                onItemChildViewClick(view, view.hashCode());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                AppMethodBeat.o(89230);
            });
            AppMethodBeat.o(89222);
        }

        @Override
        protected void update(MicroLectureBean data) {
            AppMethodBeat.i(89226);
            // A null bean leaves the row's old text in place instead of clearing it.
            if(data == null){
                AppMethodBeat.o(89226);
                return;
            }
            // The index is 1-based: the row at adapter position 0 shows "1", and the row at
            // position 4 shows "5".
            tvIndex.setText(String.valueOf(getAdapterPosition() + 1));
            tvLectureName.setText(data.getLectureName());
            // The quality tag shows only when fineStatus is exactly "1". Null or any other value
            // hides it, because TextUtils.equals accepts null.
            tvHighQuality.setVisibility(TextUtils.equals(data.getFineStatus(),"1") ? View.VISIBLE : View.GONE);
            // Precondition: lectureLength is a numeric string; null or non-digit text makes
            // Long.parseLong throw while the row binds.
            final String formatTime = Utils.getFormatTime(Long.parseLong(data.getLectureLength()));
            // The formatted time is styled together with the unit words 分 and 秒 before it is set
            // on the duration view.
            tvDuration.setText(SpannableStringBuilderUtil.create(new String[]{"分","秒"},formatTime,10));
            tvAuthorName.setText(data.getUserName());
            AppMethodBeat.o(89226);
        }
    }
}
