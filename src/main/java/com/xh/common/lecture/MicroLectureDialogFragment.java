/*
 * Shows, in a dialog, the micro lectures for one question id, and opens a chosen lecture in the
 * player after its file is downloaded. newInstance stores the question id in the fragment
 * arguments. initView builds the RecyclerView and its adapter, and initListener and initData both
 * rely on that adapter already existing. initData requests the list from the common API and fills
 * the adapter. A row click reads the bean at that position, downloads its file through
 * ResourceDownloadManager, and routes to the player when the download succeeds.
 */
package com.xh.common.lecture;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.base.BaseActivity;
import com.xh.android.base.BaseDialogFragment;
import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.common.R;
import com.xh.common.manager.ResourceDownloadManager;
import com.xh.common.networkapi.NetworkApiFactoryImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.MicroLectureRequest;
import com.xh.common.router.CommonRouter;
import com.xh.common.utils.FileUtils;

import java.util.List;

/**
 * MicroLectureDialogFragment
 * 微课列表弹窗
 */
public class MicroLectureDialogFragment extends BaseDialogFragment {
    RecyclerView recyclerView;
    MicroLectureListAdapter listAdapter;
    ImageView ivClose;

    /**
     * Stores questionId under the key "questionId", the same key initData reads; a fragment built
     * any other way has no arguments for initData to read.
     */
    public static MicroLectureDialogFragment newInstance(String questionId) {
        AppMethodBeat.i(82314);
        Bundle args = new Bundle();
        args.putString("questionId", questionId);
        MicroLectureDialogFragment fragment = new MicroLectureDialogFragment();
        fragment.setArguments(args);
        AppMethodBeat.o(82314);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_micro_lecture;
    }

    @Override
    public void initView() {
        AppMethodBeat.i(82318);
        super.initView();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        ivClose = rootView.findViewById(R.id.ivClose);
        // A RecyclerView lays out no rows without a layout manager; rows stack vertically here.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        listAdapter = new MicroLectureListAdapter(context);
        recyclerView.setAdapter(listAdapter);
        AppMethodBeat.o(82318);
    }

    @Override
    public void initListener() {
        AppMethodBeat.i(82321);
        super.initListener();
        // Dismisses the dialog and then reports the click to Sensors analytics.
        ivClose.setOnClickListener(v->{
            AppMethodBeat.i(82329);
            dismissDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            AppMethodBeat.o(82329);
        });

        // Only position is used to find the bean; viewId and obj are ignored. A null item, such as
        // a stale position, does nothing.
        listAdapter.setOnItemChildViewClickListener((view, position, viewId, obj) -> {
            AppMethodBeat.i(82327);
            final MicroLectureBean item = listAdapter.getItem(position);
            if(item != null){
                final String lectureUrl = item.getLectureUrl();
                final String lectureId = item.getLectureId();
                // The player path is computed from the URL before the download starts, so
                // onSuccess passes this path rather than its localFilePath argument.
                final String localPathForLecture = FileUtils.getLocalPathForLecture(lectureUrl);
                // A new manager is created on every click, so two quick taps start two separate
                // downloads.
                ResourceDownloadManager downloadManager = new ResourceDownloadManager();
                downloadManager.downloadLectureFile(lectureUrl, new ResourceDownloadManager.ResourceDownloadListener() {
                    @Override
                    public void onSuccess(String localFilePath) {
                        AppMethodBeat.i(82871);
                        CommonRouter.nextPlayerDelay(context, localPathForLecture, lectureId, 1);
                        AppMethodBeat.o(82871);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppMethodBeat.i(82873);
                        // Shows the failure's message text directly as the toast.
                        ToastUtils.showToast(throwable.getMessage());
                        AppMethodBeat.o(82873);
                    }

                    @Override
                    public void showProgress(String... message) {
                        AppMethodBeat.i(82878);
                        // The progress indicator belongs to the host activity, so it appears only
                        // when that activity is a BaseActivity; otherwise it is skipped without
                        // notice.
                        if(getActivity() != null && getActivity() instanceof  BaseActivity){
                            ((BaseActivity) getActivity()).showProgress();
                        }
                        AppMethodBeat.o(82878);
                    }

                    @Override
                    public void hideProgress() {
                        AppMethodBeat.i(82882);
                        if(getActivity() != null && getActivity() instanceof  BaseActivity){
                            ((BaseActivity) getActivity()).hideProgress();
                        }
                        AppMethodBeat.o(82882);
                    }
                });
            }
            AppMethodBeat.o(82327);
        });
        AppMethodBeat.o(82321);
    }

    @Override
    public void initData() {
        AppMethodBeat.i(82324);
        super.initData();
        // Precondition: the fragment was created through newInstance; otherwise getArguments
        // returns null and the next line fails.
        final Bundle arguments = getArguments();
        final String questionId = arguments.getString("questionId");
        MicroLectureRequest request = new MicroLectureRequest();
        request.setQuestionId(questionId);
        NetworkApiFactoryImpl.getInstance().getCommonApi().getLecturesList(request,
                new AbstractOnApiListener<List<MicroLectureBean>>() {
                    @Override
                    public void onSuccess(List<MicroLectureBean> data) {
                        AppMethodBeat.i(82132);
                        // Replaces the whole list and redraws every row, because no item-level
                        // change is known.
                        listAdapter.setList(data);
                        listAdapter.notifyDataSetChanged();
                        AppMethodBeat.o(82132);
                    }

                    @Override
                    public void onError(RequestFailBean data) {
                        AppMethodBeat.i(82133);
                        // Hands the request failure and the host activity to the shared HTTP
                        // failure handler.
                        Utils.httpFailed(getActivity(), data);
                        AppMethodBeat.o(82133);
                    }
                });
        AppMethodBeat.o(82324);
    }
}
