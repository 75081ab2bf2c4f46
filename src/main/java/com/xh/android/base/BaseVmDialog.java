/*
 * Drives a dialog fragment through a set order: onCreate gets the view model and the subclass's
 * Configuration, onCreateView inflates getLayout, onViewCreated passes the view to initView, and
 * onStart applies width, height, gravity and animation to the window. show adds the fragment
 * itself, with a pending flag against a second add before the first takes effect.
 */
package com.xh.android.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.xh.common.base.BaseVM;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Dialog fragment with its own view model, of the type given as the subclass's type argument.
 * The subclass supplies the layout and fills it in initView; initConfiguration may change the
 * window's width, height, gravity and animation.
 */
public abstract class BaseVmDialog<VM extends BaseVM> extends DialogFragment {
    protected VM mViewModel;
    private View contentView;
    /**
     * Filled by initConfiguration in onCreate and read in onStart.
     */
    private final Configuration configuration = new Configuration();
    /**
     * Set by show and cleared in onCreate, covering the gap before isAdded turns true, since the
     * commit runs later; after a dismiss the dialog can be shown again.
     */
    private boolean showPending;

    public static class Configuration {
        private int dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        private int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        private int gravity = Gravity.CENTER;
        private int windowAnimations = 0;

        public Configuration setDialogWidth(int dialogWidth) {
            this.dialogWidth = dialogWidth;
            return this;
        }

        public Configuration setDialogHeight(int dialogHeight) {
            this.dialogHeight = dialogHeight;
            return this;
        }

        public Configuration setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The dialog slides in from the bottom edge and out the same way.
         */
        public Configuration animFromBottom() {
            this.windowAnimations = android.R.style.Animation_InputMethod;
            return this;
        }
    }

    public abstract int getLayout();

    public abstract void initView(View view);

    public void initConfiguration(Configuration configuration) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPending = false;
        // Scoped to this fragment's own ViewModel store, so the same instance is kept across
        // configuration changes.
        mViewModel = new ViewModelProvider(this).get(viewModelClass());
        initConfiguration(configuration);
    }

    @SuppressWarnings("unchecked")
    private Class<VM> viewModelClass() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return (Class<VM>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature has to be requested before the dialog's content is set, hence here
            // and not in onStart.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        contentView = inflater.inflate(getLayout(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog or window, for example when the fragment is not shown as a dialog,
        // nothing is applied.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(configuration.dialogWidth, configuration.dialogHeight);
        window.setGravity(configuration.gravity);
        // Zero keeps the theme's window animation.
        if (configuration.windowAnimations != 0) {
            window.setWindowAnimations(configuration.windowAnimations);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Afterwards getContentView returns null until the view is created again.
        contentView = null;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Shows the dialog once: a call while it is already added does nothing. The transaction
     * allows state loss, so showing after the host saved its state does not throw.
     */
    public void show(FragmentManager manager) {
        // Returns when already added, already committed, or when the manager is destroyed and
        // cannot take a transaction.
        if (isAdded() || showPending || manager.isDestroyed()) return;
        showPending = true;
        manager.beginTransaction().add(this, getClass().getName()).commitAllowingStateLoss();
    }
}
