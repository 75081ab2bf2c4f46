/*
 * Keeps one process-wide list of listeners that can delay or veto the main page's finish. doFinish
 * asks each listener in registration order and gives each one a fresh BaseBusinessFinishListener
 * token. The first listener that returns true stops the loop, and doFinish returns true so the
 * caller holds off. That listener answers later through onBusinessResult, which runs
 * checkInterceptFinish over the tokens created in that call. Once every token is over, the
 * OnInterceptFinishListener gets the AND of their finish flags.
 */
package com.xh.common.listener;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * MainFinishInterceptHelper
 * 主页退出拦截类
 */
public class MainFinishInterceptHelper {
    /**
     * volatile makes double-checked locking publish a fully constructed instance to other threads.
     */
    private volatile static MainFinishInterceptHelper instance;
    /**
     * Null until the first addFinishIntercept and again after clearListenerList; doFinish treats
     * null as having no listeners.
     */
    private List<OnFinishInterceptListener> onFinishInterceptList;

    public static MainFinishInterceptHelper getInstance() {
        AppMethodBeat.i(21335);
        if (instance == null) {
            synchronized (MainFinishInterceptHelper.class) {
                if (instance == null) {
                    instance = new MainFinishInterceptHelper();
                }
            }
        }
        AppMethodBeat.o(21335);
        return instance;
    }

    private MainFinishInterceptHelper() {
    }


    /**
     * 拦截finish事件
     */
    public boolean doFinish(OnInterceptFinishListener onInterceptFinishListener) {
        AppMethodBeat.i(21340);
        if(onFinishInterceptList != null){
            // Iterates over a snapshot, so listeners that add or remove themselves inside their
            // callbacks cannot break the loop.
            final ArrayList<OnFinishInterceptListener> onFinishInterceptListeners = new ArrayList<>(onFinishInterceptList);
            // Each token's closure captures this list, so any later answer checks every token
            // created by this doFinish call.
            List<BaseBusinessFinishListener> onBusinessFinishListenerList = new ArrayList<>();
            for (OnFinishInterceptListener finishListener : onFinishInterceptListeners) {
                final BaseBusinessFinishListener baseBusinessFinishListener = new BaseBusinessFinishListener() {
                    @Override
                    public void onBusinessResult(boolean isFinish) {
                        AppMethodBeat.i(20935);
                        setOver(true);
                        setFinish(isFinish);
                        checkInterceptFinish(onBusinessFinishListenerList, onInterceptFinishListener);
                        AppMethodBeat.o(20935);
                    }
                };
                // The token is added before the listener runs, so an answer given inside
                // onFinishIntercept already finds it in the list.
                onBusinessFinishListenerList.add(baseBusinessFinishListener);
                final boolean onFinishIntercept = finishListener.onFinishIntercept(baseBusinessFinishListener);
                if(onFinishIntercept){
                    //拦截了方法
                    AppMethodBeat.o(21340);
                    // Later listeners are not asked; the final decision arrives only through the
                    // intercepting listener's onBusinessResult.
                    return true;
                }
                // A listener that neither intercepted nor answered counts as allowing finish; an
                // answer it already gave is kept.
                if(!baseBusinessFinishListener.isOver()){
                    baseBusinessFinishListener.setOver(true);
                    baseBusinessFinishListener.setFinish(true);
                }
            }
        }
        AppMethodBeat.o(21340);
        // Returning false means no listener intercepted, and onInterceptFinishListener is not
        // called on this path.
        return false;
    }

    /**
     * 拦截是否成功
     */
    private void checkInterceptFinish(List<BaseBusinessFinishListener> onBusinessFinishListenerList,OnInterceptFinishListener onInterceptFinishListener) {
        AppMethodBeat.i(21347);
        // Example with two tokens: the first is over and finish, the second is over and not
        // finish, so the result is onInterceptResult(false). If the second is not over yet, the
        // loop breaks and no result is sent.
        boolean isOver = true;
        boolean isFinish = true;
        for (BaseBusinessFinishListener baseBusinessFinishListener : onBusinessFinishListenerList) {
            if(!baseBusinessFinishListener.isOver()){
                //有还没有处理完的事件，不进行完成操作
                isOver = false;
                break;
            }

            if(!baseBusinessFinishListener.isFinish()){
                //有业务不允许finish
                isFinish = false;
            }
        }

        //业务执行完毕，通知出口
        if(isOver && onInterceptFinishListener != null){
            onInterceptFinishListener.onInterceptResult(isFinish);
        }
        AppMethodBeat.o(21347);
    }

    /**
     * 添加 拦截退出事件监听
     */
    public void addFinishIntercept(OnFinishInterceptListener onFinishInterceptListener) {
        AppMethodBeat.i(21352);
        if(onFinishInterceptList == null){
            onFinishInterceptList = new ArrayList<>();
        }

        // Null and duplicate listeners are ignored; insertion order is the order doFinish asks
        // them.
        if(onFinishInterceptListener != null && !onFinishInterceptList.contains(onFinishInterceptListener)){
            onFinishInterceptList.add(onFinishInterceptListener);
        }
        AppMethodBeat.o(21352);
    }

    /**
     * 移除退出拦截的监听
     */
    public void removeFinishIntercept(OnFinishInterceptListener onFinishInterceptListener) {
        AppMethodBeat.i(21357);
        if(onFinishInterceptList != null && onFinishInterceptListener != null){
            onFinishInterceptList.remove(onFinishInterceptListener);
        }
        AppMethodBeat.o(21357);
    }

    /**
     * 清空监听列表
     */
    public void clearListenerList() {
        // Drops every listener at once; the next addFinishIntercept starts a new list.
        onFinishInterceptList = null;
    }

    /**
     * A token for one listener in one doFinish call; both flags start false until set by
     * onBusinessResult or by doFinish.
     */
    public abstract static class BaseBusinessFinishListener {
        //业务是否已处理完毕
        private boolean isOver;
        //业务处理结果，是否可以finish
        private boolean isFinish;

        public boolean isOver() {
            return isOver;
        }

        public void setOver(boolean over) {
            isOver = over;
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean finish) {
            isFinish = finish;
        }

        //业务处理结果
        public abstract void onBusinessResult(boolean isFinish);
    }


    public interface OnFinishInterceptListener {
        /**
         * finish 事件拦截回调
         * @return 是否拦截退出事件 true 退出基类中 不进行finish
         */
        boolean onFinishIntercept(BaseBusinessFinishListener onBusinessFinishListener);
    }

    public interface OnInterceptFinishListener {

        /**
         * 拦截结果回调
         */
        void onInterceptResult(boolean isFinish);
    }
}
