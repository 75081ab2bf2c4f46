/*
 * Keeps one app-wide in-background flag and notifies registered listeners only when doAppBack
 * actually changes it. The single instance comes from the nested holder class, the listener list
 * is created on the first add, and clearListenerList drops it.
 */
package com.xh.common.receiver;

import java.util.ArrayList;
import java.util.List;

public class OnAppBackHelper {

    private boolean isInBackground;
    private List<OnAppBackListener> onAppBackListenerList;

    public interface OnAppBackListener{
        void onBackChanged(boolean inBack);
    }

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call and class initialisation
     * makes that creation happen once.
     */
    private static class OnAppBackHelperInstance{
        private static final OnAppBackHelper INSTANCE = new OnAppBackHelper();
    }
    public static OnAppBackHelper getInstance(){
        return OnAppBackHelperInstance.INSTANCE;
    }
    private OnAppBackHelper(){
    }

    public void doAppBack(boolean inBackground){
        // The flag starts false, so doAppBack(false) before any doAppBack(true) notifies nobody,
        // and repeating the current value is also ignored.
        if(inBackground != this.isInBackground){
            this.isInBackground = inBackground;
            if (onAppBackListenerList != null) {
                // Iterating a copy lets a listener add or remove listeners inside onBackChanged
                // without a ConcurrentModificationException; such changes apply from the next flag
                // change.
                List<OnAppBackListener> tempList = new ArrayList<>(onAppBackListenerList);
                for(OnAppBackListener listener : tempList){
                    listener.onBackChanged(inBackground);
                }
            }
        }
    }

    public boolean isInBackground(){
        return this.isInBackground;
    }

    public void addAppBackListener(OnAppBackListener listener){
        if(onAppBackListenerList == null){
            onAppBackListenerList = new ArrayList<>();
        }
        if(listener != null){
            // Duplicates are judged by equals, so a listener added twice is notified once per
            // change.
            if(!onAppBackListenerList.contains(listener)){
                onAppBackListenerList.add(listener);
            }
        }
    }

    public void removeAppBackListener(OnAppBackListener listener){
        if(onAppBackListenerList != null && listener != null){
            onAppBackListenerList.remove(listener);
        }
    }

    public void clearListenerList(){
        // Only the listeners are dropped and the flag is kept; the next add builds a new list.
        onAppBackListenerList = null;
    }


}
