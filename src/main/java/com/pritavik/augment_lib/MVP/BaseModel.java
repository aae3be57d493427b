package com.pritavik.augment_lib.MVP;

public abstract class BaseModel<P extends IModelPresenter> implements IModel {

    protected P presenter;

    public BaseModel(P presenter) {
        this.presenter = presenter;
    }
}
