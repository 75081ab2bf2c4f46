/*
 * Shows a student's answers as a vertical list of images under a header row with an arrow icon
 * that collapses or expands the list. updateAnswerUrlList(pos, list, status) sets the section
 * number and the expanded state; each row in that mode is a "pos-i" title followed by an image.
 * updateAnswerUrlList(list) hides the header and builds image-only rows at once. Tapping the arrow
 * flips the state through updateStatus, rebuilds the rows when expanding, and reports the new
 * state to the parent through onChildViewClick. Each image loads through Glide and opens a large
 * photo dialog when tapped.
 */
package com.xh.gqstu.classpractice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.base.BaseFrameLayout;
import com.xh.common.widget.QuestionDialog;
import com.xh.gqstu.R;
import com.xh.xhcore.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamStudentAnswerView extends BaseFrameLayout {
    /**
     * These four child views are looked up in initView and stay null until it has run.
     */
    ViewGroup studentAnswerList;
    TextView tvAnswerName;
    ViewGroup reStudentAnswerHead;
    ImageView tvAnswerIcon;

    /**
     * Set only by the two update methods, which replace a null list with an empty one. The load
     * methods read it, so an update call has to come before the first expand.
     */
    private List<String> answerUrlList;
    /**
     * Section number used as the prefix of each row title.
     */
    private int pos;
    //状态 0 收起，1 展开
    private int status = 0;

    public ExamStudentAnswerView(Context context) {
        super(context);
    }

    public ExamStudentAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.view_exam_student_answer;
    }

    @Override
    protected void initView() {
        AppMethodBeat.i(5181);
        super.initView();
        // The IDs are looked up in rootView. Every later method uses these fields.
        tvAnswerName = rootView.findViewById(R.id.tv_answer_name);
        tvAnswerIcon = rootView.findViewById(R.id.tv_answer_icon);
        studentAnswerList = rootView.findViewById(R.id.student_answer_list);
        reStudentAnswerHead = rootView.findViewById(R.id.re_student_answer_head);
        AppMethodBeat.o(5181);
    }

    @Override
    protected void initListener() {
        AppMethodBeat.i(5183);
        super.initListener();
        // updateStatus runs before the check, so status already holds the new state. After
        // collapsing (0) the parent gets code 13; after expanding (1) it gets code 12.
        tvAnswerIcon.setOnClickListener(v -> {
            AppMethodBeat.i(5203);
            updateStatus();
            if (status == 0) {
                onChildViewClick(v, 13);
            } else {
                onChildViewClick(v, 12);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            AppMethodBeat.o(5203);
        });
        AppMethodBeat.o(5183);

    }

    /**
     * From 0, it switches to the up arrow, shows the list, rebuilds the rows and only then sets 1.
     * From 1, it sets 0, switches to the down arrow and hides the list. Rows are rebuilt on every
     * expand, so they reflect the current answerUrlList.
     */
    public void updateStatus() {
        AppMethodBeat.i(5184);
        if (status == 0) {
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_shang);
            studentAnswerList.setVisibility(View.VISIBLE);
            loadStudentAnswerList();
            status = 1;
        } else {
            status = 0;
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_xia);
            studentAnswerList.setVisibility(View.GONE);
        }
        AppMethodBeat.o(5184);
    }


    public void loadStudentAnswerList() {
        AppMethodBeat.i(5185);
        // Old rows are removed first, so a second expand does not append a duplicate set.
        if (studentAnswerList.getChildCount() > 0) {
            studentAnswerList.removeAllViews();
        }
        // i is 1-based only for the title. For example, pos 3 with two URLs gives "3-1", image,
        // "3-2", image.
        for (int i = 1; i <= answerUrlList.size(); i++) {
            String imgUrl = answerUrlList.get(i - 1);
            String title = pos + "-" + i;
            TextView textView = new TextView(context);
            textView.setText(title);
            studentAnswerList.addView(textView);
            textView.setTextSize(12);
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_444444));
            ImageView imageView = new ImageView(context);
            // The image is added before its params are read, because addView supplies the parent's
            // default LayoutParams. The cast that follows needs studentAnswerList to be a
            // LinearLayout.
            studentAnswerList.addView(imageView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // This gives 14dp above and 31dp below each image, converted to pixels.
            params.setMargins(0, DensityUtil.dp2px(14), 0, DensityUtil.dp2px(31));
            imageView.setLayoutParams(params);
            Glide.with(context)
                    .load(imgUrl)
                    .fitCenter()
                    .into(imageView);
            // imgUrl is a per-iteration local, so each image opens its own URL in the dialog.
            imageView.setOnClickListener(v -> {
                AppMethodBeat.i(5201);
                QuestionDialog.showPhotoViewCustomCenterDialog(context, imgUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(5201);
            });
        }
        AppMethodBeat.o(5185);
    }

    /**
     * Sets the state directly instead of toggling it. Status 1 expands the list and builds titled
     * rows; any other value collapses it without building rows. The parent is not notified here.
     */
    public void updateAnswerUrlList(int pos, List<String> answerUrlList, int status) {
        AppMethodBeat.i(5188);
        this.answerUrlList = answerUrlList;
        if (answerUrlList == null) {
            this.answerUrlList = new ArrayList<>();
        }
        this.pos = pos;
        this.status = status;
        if (status == 1) {
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_shang);
            studentAnswerList.setVisibility(View.VISIBLE);
            loadStudentAnswerList();
        } else {
            tvAnswerIcon.setImageResource(R.mipmap.ic_24_triangle_xia);
            studentAnswerList.setVisibility(View.GONE);
        }
        AppMethodBeat.o(5188);
    }

    /**
     * Header-less mode: the head row with the arrow is hidden, and image-only rows are always
     * built. pos and status are left as they were.
     */
    public void updateAnswerUrlList(List<String> answerUrlList) {
        AppMethodBeat.i(5192);
        this.answerUrlList = answerUrlList;
        if (answerUrlList == null) {
            this.answerUrlList = new ArrayList<>();
        }
        reStudentAnswerHead.setVisibility(View.GONE);
        loadNewStudentAnswerList();
        AppMethodBeat.o(5192);
    }

    /**
     * Same flow as loadStudentAnswerList, including clearing, margins and the tap-to-enlarge
     * dialog, but without title text rows.
     */
    public void loadNewStudentAnswerList() {
        AppMethodBeat.i(5196);
        if (studentAnswerList.getChildCount() > 0) {
            studentAnswerList.removeAllViews();
        }
        for (int i = 1; i <= answerUrlList.size(); i++) {
            String imgUrl = answerUrlList.get(i - 1);
            ImageView imageView = new ImageView(context);
            studentAnswerList.addView(imageView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, DensityUtil.dp2px(14), 0, DensityUtil.dp2px(31));
            imageView.setLayoutParams(params);
            Glide.with(context)
                    .load(imgUrl)
                    .fitCenter()
                    .into(imageView);
            imageView.setOnClickListener(v -> {
                AppMethodBeat.i(5200);
                QuestionDialog.showPhotoViewCustomCenterDialog(context, imgUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(5200);
            });
        }
        AppMethodBeat.o(5196);
    }
}
