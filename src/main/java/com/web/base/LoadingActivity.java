package com.web.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 加载页面
 *
 */
public abstract class LoadingActivity extends Activity {

    public void afterCreate() {

    }

    public void beforeCreate() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);
        afterCreate();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        initViews();
    }

    /**
     * 返回页面的父布局ID
     */
    public int getLayoutId() {
        return com.R.layout.loading;
    }

    public abstract void initViews();
}
