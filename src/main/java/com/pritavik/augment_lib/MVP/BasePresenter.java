package com.pritavik.augment_lib.MVP;

public abstract class BasePresenter<V extends IView, M extends IModel> {

    protected V view;
    protected M model;

    public BasePresenter(V view) {
        this.view = view;
        initModel();
    }

    protected abstract void initModel();
}
