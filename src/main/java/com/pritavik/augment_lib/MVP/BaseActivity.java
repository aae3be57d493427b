package com.pritavik.augment_lib.MVP;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;

public abstract class BaseActivity<P extends IViewPresenter> extends AppCompatActivity implements ISkeletonActivity {

    protected Context context;
    protected P presenter;
    protected Logger logger = new Logger(getClass().getSimpleName());

    // runs before AndroidAnnotations sets the content view and binds the views
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initPresenter();
    }

    protected abstract void initPresenter();

    public Context getContext() {
        return context;
    }

    protected void elog(String message) {
        logger.elog(message);
    }
}
