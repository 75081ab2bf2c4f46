/*
 * A vertical layout that shows a list of QTQuestion items, inflating one child layout per
 * question. setData clears the old children, builds each child through getChildView, attaches a
 * listening-audio listener, and then makes a second pass that shows a numbered header with an
 * optional explain button on every child except the first. Each question view reports when its
 * stem has finished loading. A counter shared by the children, reset in setData, calls the
 * load-over listener once the count reaches the number of questions. Audio goes through the shared
 * PlayListenerManager and stops when an explain dialog opens or the view leaves the window.
 */
package com.xh.gqstu.questiondetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.xh.common.manager.PlayListenerManager;
import com.xh.common.utils.CommonUtils;
import com.xh.common.widget.AccessoryPlayer;
import com.xh.gqstu.R;
import com.xh.questiontype.QTQuestionView;
import com.xh.questiontype.bean.QTQuestion;
import com.telvitia.CollectVersionUtils;
import com.telvitia.scene.SceneFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @function 错题
 */
public class ErrorQuestionView extends LinearLayout {

    private long                 teacherId;
    private float                playSpeed;
    private OnQtItemLoadOverListener  loadOverListener;
    /**
     * Counts stem-load callbacks from the children built by the current setData call.
     */
    private AtomicInteger  atomicInteger = new AtomicInteger(0);

    /**
     * Created on the first setData and kept for the life of the view.
     */
    private SceneFactory sceneFactory;
    private AccessoryPlayer mPlayer=null;

    public ErrorQuestionView(Context context) {
        super(context);
        init();
    }

    public ErrorQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public  void setLoadOverListener(OnQtItemLoadOverListener loadOverListener){
        this.loadOverListener = loadOverListener;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

    }

    /**
     * Builds the factory only while none exists; after that it returns the cached instance even if
     * sub_id differs.
     */
    protected SceneFactory getSceneFactory(Integer sub_id) {
        if (sceneFactory == null) {
            synchronized (SceneFactory.class) {
                sceneFactory = new SceneFactory(sub_id);
            }
        }
        return sceneFactory;
    }

    /**
     * A null or empty list returns at once and leaves the current children in place. group becomes
     * the first number in each header title.
     */
    public void setData(List<QTQuestion> datas,  Map<String,String> topicMap, Integer sub_id, int group,boolean needShowAnswer) {
        if (CommonUtils.INSTANCE.isListEmpty(datas)) return;
        if(sceneFactory==null) sceneFactory = getSceneFactory(sub_id);
        // Reset before the new children are inflated, so load callbacks are counted only for this
        // batch.
        atomicInteger.set(0);
        removeAllViews();

        for (int index = 0; index < datas.size(); index++) {
            View child = getChildView(datas.get(index),sub_id,needShowAnswer,datas.size());
            if(child==null)continue;
            // Removes the child from any earlier parent first, because addView throws
            // IllegalStateException for a view that already has one.
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            QTQuestionView qtQuestionView = child.findViewById(R.id.errorQTView);
            if (qtQuestionView != null) {
                setQuestionViewListener(qtQuestionView);
            }
            addView(child);
        }

        // The second pass runs after all children are added, so each index matches the question's
        // position in the list.
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view != null) {
                LinearLayout llCommon = view.findViewById(R.id.commonLayout);
                QTQuestionView qtContent = view.findViewById(R.id.errorQTView);
                if (qtContent != null) {
                    // The child at index 0 keeps its header hidden; every later child shows one
                    // numbered by its index.
                    if (index > 0) {
                        llCommon.setVisibility(VISIBLE);

                        // Without a topicMap, the header is made visible but its title and explain
                        // button are not filled in.
                        if (topicMap != null) {
                            QTQuestion mAdapter = qtContent.getQuestion();
                            if (mAdapter != null) {
                                // Any exception from the entity chain is caught here, so one
                                // broken question does not stop the loop for the rest.
                                try {
                                    String questionId = mAdapter.getQTQuestionEntity_2().getQuestionContent_2().getQuestionId();
                                    String explainContent = mAdapter.getQTQuestionEntity_2().getQuestionContent_2().getExplainContent();
                                    setCommonTopic(llCommon, index, topicMap.get(questionId),group,explainContent,needShowAnswer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } else {
                        llCommon.setVisibility(GONE);
                    }
                    // The rewrite button is hidden on every child, including the first.
                    AppCompatButton btn = qtContent.findViewById(R.id.qt_item_rewrite_btn);
                    if(btn!=null) btn.setVisibility( View.GONE);
                }
            }

        }
    }

    /**
     * Builds the title as group-index.topic. For group 2, index 3 and topic "阅读" it gives
     * "2-3.阅读"; an empty topic gives "2-3.". The explain button is shown only when explainContent
     * is non-empty and needShowAnswer is true. A click stops the audio first and then opens the
     * dialog. This requires the context to be a FragmentActivity.
     */
    private void setCommonTopic(LinearLayout llCommon, int index, String topic,int group,String explainContent,boolean needShowAnswer) {
        if (llCommon == null ) return;
        TextView tvTitle = llCommon.findViewById(com.xh.study_helper.R.id.errorQuestionTitle);
        if(!TextUtils.isEmpty(topic)){
            tvTitle.setText(String.format(Locale.getDefault(), "%d-%d.%s",group,index,topic));
        }else{
            tvTitle.setText(String.format(Locale.getDefault(), "%d-%d.",group,index));
        }

        TextView tvExplain = llCommon.findViewById(com.xh.study_helper.R.id.tv_explain);
       boolean isShowExplain=!TextUtils.isEmpty(explainContent)&&needShowAnswer;
       tvExplain.setVisibility(isShowExplain?VISIBLE:GONE);
       if(isShowExplain){
           tvExplain.setOnClickListener(v->{
               closeListeningPlayer();
               CommonUtils.INSTANCE.showExplainDialog((FragmentActivity) getContext(),explainContent);
           });
       }

    }

    private void setQuestionViewListener(QTQuestionView qtContent) {
        if (qtContent == null) return;
        // Both the play and pause callbacks go to onShowListeningPlayer, which hands the
        // question's listening URL to the manager's play.
        qtContent.setQTListeningClickListener(new QTQuestionView.IQTListeningClickListener() {
            public void play() {
                onShowListeningPlayer(qtContent);
            }

            public void pause() {
                onShowListeningPlayer(qtContent);
            }
        });
    }

    /** 播放听力音频 */
    private void onShowListeningPlayer(QTQuestionView qtContent) {
        // Expects the view to already hold a question whose entity and content are set; none of
        // the chain is null-checked.
        String url = qtContent.getQuestion().getQTQuestionEntity_2().getQuestionContent_2().getFileListeningUrl();
        PlayListenerManager.Companion.getInstance().play(getContext(),url);
    }

    public  void closeListeningPlayer(){
        PlayListenerManager.Companion.getInstance().onStop();
    }

    /**
     * Inflates without a parent. Returns null when the layout has no errorQTView, and setData
     * skips that child.
     */
    private View getChildView( QTQuestion mainQuestion,Integer sub_id,boolean needShowAnswer,int size) {
        View view = inflate(getContext(), R.layout.item_errorquestion_child, null);
        if (view == null) return null;

        QTQuestionView questionView = view.findViewById(R.id.errorQTView);
        if (questionView == null) return null;
        questionView.setOnStemViewLoadFinishedListener(qtStemView -> {
            atomicInteger.addAndGet(1);
            // Uses >= against the total. With size 3, for example, the listener fires on the third
            // callback and on any callback after it.
            if(atomicInteger.get()>=size){
                if(loadOverListener!=null)loadOverListener.onLoadOver();
            }
        });
        if (mainQuestion != null) {
            // Exceptions while setting the question are printed, and the view is still returned
            // and added.
            try {
                mainQuestion.setShowAnswer(needShowAnswer);
                // The scene-factory overload is used only when sub_id is non-null and
                // CollectVersionUtils reports support for it.
                if(sub_id!=null&& CollectVersionUtils.INSTANCE.supportNewQT(sub_id)){
                    questionView.setQuestion(mainQuestion, sceneFactory);
                }else{
                    questionView.setQuestion(mainQuestion);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any listening audio when the view is detached.
        closeListeningPlayer();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the tool type of pointer 0 is checked. Returning true sends the rest of the gesture
        // to this view's onTouchEvent instead of its children.
        if(ev.getToolType(0)==MotionEvent.TOOL_TYPE_STYLUS) {
            //拦截手写笔触摸事件
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    /**
     * Called from the stem-load callbacks once every question in the current batch has reported.
     */
    public interface OnQtItemLoadOverListener{
        public void onLoadOver();
    }

}
