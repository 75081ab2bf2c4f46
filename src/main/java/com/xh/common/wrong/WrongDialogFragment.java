/*
 * Shows a dialog where the user reports an error in a question by picking one or more reason tags
 * and optionally typing a description, then sends one ReportErrorRequest. newInstance puts the
 * question id, and optionally a tag code, into the arguments. initView copies them into the shared
 * request field and loads the tags from the dictionary table. The listeners that initListener
 * installs use views that initView looks up, so initView has to run first. Confirm copies the
 * description and the comma-joined tag ids into the request, and requestWrong sends it and closes
 * the dialog on success or failure.
 */
package com.xh.common.wrong;

import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.xh.android.base.BaseDialogFragment;
import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.common.R;
import com.xh.common.databaseapi.helper.DictionaryHelper;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.networkapi.NetworkApiFactoryImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.ReportErrorRequest;
import com.xh.common.widget.FlowTagView;
import com.xh.xhcore.common.util.XHKeyBoardUtil;

import java.util.ArrayList;
import java.util.List;

public class WrongDialogFragment extends BaseDialogFragment {
    public static final String QUESTION_ID = "QUESTION_ID";
    public static final String TAG_CODE = "TAG_CODE";
    /**
     * Used both as the dictionary param type that selects the reason tags and as the param type of
     * the fallback tag.
     */
    public static final String WRONG_SYSTEM_TYPE = "wrongSystemType";
    FlowTagView flowTagView;
    EditText editContent;
    TextView confirmText;
    TextView cancelText;

    // Report type codes sent with the request
    public final static int TYPE_QUESTION = 1;
    public final static int TYPE_QUESTION_SPELL = 4;
    public final static int TYPE_QUESTION_CHINESE = 7;
    String questionId;
    String tagCode;
    /**
     * Ids of the currently selected tags, as strings. It is rebuilt from scratch on every
     * selection change.
     */
    List<String> choiceIds = new ArrayList<>();
    /**
     * One request per dialog. initView sets its type and ids, and each confirm overwrites the
     * description and reason fields before sending.
     */
    ReportErrorRequest request = new ReportErrorRequest();

    /**
     * The TAG_CODE key is left out, so initView keeps the type at TYPE_QUESTION.
     */
    public static WrongDialogFragment newInstance(String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_ID, questionId);
        WrongDialogFragment dialogFragment = new WrongDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Storing TAG_CODE, even with a null value, makes containsKey true, which switches the request
     * to TYPE_QUESTION_SPELL.
     */
    public static WrongDialogFragment newInstance(String questionId, String tagCode) {
        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_ID, questionId);
        bundle.putString(TAG_CODE, tagCode);
        WrongDialogFragment dialogFragment = new WrongDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_wrong;
    }

    @Override
    public void initView() {
        super.initView();
        // getArguments() is dereferenced without a check, so the dialog must be created through
        // one of the newInstance methods.
        questionId = getArguments().getString(QUESTION_ID);
        request.setType(TYPE_QUESTION);
        request.setQuestionId(questionId);
        if (getArguments().containsKey(TAG_CODE)) {
            tagCode = getArguments().getString(TAG_CODE);
            request.setType(TYPE_QUESTION_SPELL);
            request.setTagCode(tagCode);
        }
        flowTagView = rootView.findViewById(R.id.flow_tag_view);
        flowTagView.setmTagCheckMode(2);
        editContent = rootView.findViewById(R.id.editContent);
        confirmText = rootView.findViewById(R.id.confirmText);
        cancelText = rootView.findViewById(R.id.cancelText);


        WrongAdapter adapter = new WrongAdapter(context);
        List<DictionaryBean> list = DictionaryHelper.getDictionaryListByParamType(WRONG_SYSTEM_TYPE);
        // If the dictionary has nothing for this type, a single fallback tag with id 0 is shown,
        // so a report can still be sent with reason "0".
        if (Utils.isListEmpty(list)) {
            list = new ArrayList<>();
            DictionaryBean tempData = new DictionaryBean();
            tempData.setId(0);
            tempData.setParamType(WRONG_SYSTEM_TYPE);
            tempData.setName("其他");
            list.add(tempData);
        }
        adapter.setList(list);
        flowTagView.setUseMaxCount(true);
        flowTagView.setMaxCount(3);
        flowTagView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initListener() {
        super.initListener();
        flowTagView.setOnTagSelectListener((view, selectPosSet) -> {
            // Clearing first makes choiceIds mirror the current selection instead of piling up
            // earlier picks.
            choiceIds.clear();
            if (selectPosSet.size() > 0) {
                for (int i = 0; i < selectPosSet.size(); i++) {
                    int pos = (Integer) selectPosSet.get(i);
                    DictionaryBean dict = ((WrongAdapter) flowTagView.getAdapter()).getItem(pos);
                    // Positions index the adapter's list, and ids become strings; for example,
                    // positions 0 and 2 holding ids 5 and 9 give ["5", "9"].
                    choiceIds.add(dict.getId() + "");
                }
            }
        });
        confirmText.setOnClickListener(v -> {
            // A reason tag is required. The description is optional, so the watcher below keeps
            // confirm enabled after an edit.
            if (choiceIds.size() <= 0) {
                ToastUtils.showToast("请选择错误类型");
                return;
            }
            // The description may be empty after trimming; only a tag is checked.
            request.setErrorDescription(editContent.getText().toString().trim());
            // For example, ["5", "9"] is sent as "5,9".
            request.setErrorReasonType(list2String(choiceIds));
            requestWrong();
        });

        cancelText.setOnClickListener(v -> {
            XHKeyBoardUtil.closeKeybord(editContent, context);
            dismissDialog();
        });

        editContent.setOnClickListener(v -> {
        });

        cancelText.setOnClickListener(v -> dismissDialog());
        editContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmText.setEnabled(true);
            }
        });
    }


    private void requestWrong() {
        // The loader is shown before the asynchronous call, and both callbacks close it.
        showLoader();
        NetworkApiFactoryImpl.getInstance().getCommonApi().
                reportError(request, new AbstractOnApiListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean o) {
                        closeLoader();
                        XHKeyBoardUtil.closeKeybord(editContent, context);
                        ToastUtils.showToast("报错成功");
                        dismissDialog();
                    }

                    @Override
                    public void onError(RequestFailBean failBean) {
                        closeLoader();
                        // The dialog is closed on failure as well, so retrying means opening it
                        // again.
                        dismissDialog();
                        Utils.httpFailed(getActivity(), failBean);
                    }
                });
    }

    /**
     * Joins the ids with commas and no spaces: ["3", "7", "12"] gives "3,7,12", and one item gives
     * no comma. An empty list gives "".
     */
    public static String list2String(List<String> choiceId) {
        if (Utils.isListEmpty(choiceId)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < choiceId.size(); i++) {
            if (i != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(choiceId.get(i));
        }
        return stringBuilder.toString();
    }

}
