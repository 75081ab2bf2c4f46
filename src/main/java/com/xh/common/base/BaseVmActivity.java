package com.xh.common.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Screen with a view model of the type given as the subclass's type argument, ready in
 * mViewModel before initView runs.
 */
public abstract class BaseVmActivity<VM extends BaseVM> extends BaseActivity {
    protected VM mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is attached to its application here, which is all the view model store
        // needs; the layout and initView come in super.onCreate.
        mViewModel = new ViewModelProvider(this).get(viewModelClass());
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    private Class<VM> viewModelClass() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)
                || ((ParameterizedType) type).getRawType() != BaseVmActivity.class) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type))
                    .getGenericSuperclass();
        }
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        return (Class<VM>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
    }
}
