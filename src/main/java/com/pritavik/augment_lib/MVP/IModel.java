package com.pritavik.augment_lib.MVP;

public interface IModel {
}
