/*
 * Gives fragments a fixed lifecycle: onCreateView returns whatever getContainerView builds, and
 * initData runs once the host activity has been created, so subclasses build their views first and
 * load data second. onAttach caches the host in five interchangeable fields. Progress, dialog,
 * failure-view and request-key calls go to the host when it is a BaseActivity. Otherwise they are
 * silently dropped, so a fragment in a plain activity, or one already detached, gets no UI and no
 * error.
 */
package com.mz.platform.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类在 getContainerView() 中创建布局（自行注入），视图建好后调用 initData()。
 * 进度、失败视图与请求 key 交给宿主 BaseActivity 处理。
 */
public abstract class BaseFragment extends Fragment {

    /** 宿主 Activity，各子类沿用的几个名字指向同一个对象 */
    protected Activity mActivity;
    protected Activity activity;
    protected Activity hostActivity;
    protected Context context;
    protected Context mContext;

    public abstract View getContainerView();

    public abstract void initData();

    @Override
    public void onAttach(Context ctx) {
        // getActivity() already returns the host here, so every alias is set before super.onAttach
        // runs.
        Activity host = getActivity();
        mActivity = host;
        activity = host;
        hostActivity = host;
        context = host;
        mContext = host;
        super.onAttach(ctx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflater and container are unused; the subclass inflates and returns its own root view.
        return getContainerView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /** 宿主不是 BaseActivity 或已脱离时为 null */
    private BaseActivity host() {
        Activity host = getActivity();
        return host instanceof BaseActivity ? (BaseActivity) host : null;
    }

    public void showProgress(String key, boolean enableCancel) {
        BaseActivity host = host();
        if (host != null) {
            host.showProgress(key, enableCancel);
        }
    }

    public void closeProgress() {
        BaseActivity host = host();
        if (host != null) {
            host.closeProgress();
        }
    }

    public void closeProgress(String key) {
        // The key is not passed on, so this closes whatever progress the host is showing.
        closeProgress();
    }

    public void showProgressDialog(String key, boolean enableCancel) {
        BaseActivity host = host();
        if (host != null) {
            host.showProgressDialog(key, enableCancel);
        }
    }

    public void closeProgressDialog() {
        BaseActivity host = host();
        if (host != null) {
            host.closeProgressDialog();
        }
    }

    public void showFaiedView(View.OnClickListener listener) {
        BaseActivity host = host();
        if (host != null) {
            host.showFailedView(listener);
        }
    }

    /** 请求随宿主销毁而重置 */
    public void addRequestCode(String key) {
        BaseActivity host = host();
        if (host != null) {
            host.addRequestKey(key);
        }
    }
}
