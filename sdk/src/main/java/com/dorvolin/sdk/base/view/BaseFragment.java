/*
 * Base class for the SDK's pages. It inflates the layout from getLayoutId and then calls initData,
 * initViews and initListeners in that order, so subclasses can find views once mView is set.
 * Navigation calls are handed to the hosting BaseActivity, so every page must live in one. A
 * per-page flag, checked by BaseActivity.goBack, decides whether the back key may leave the page.
 */
package com.dorvolin.sdk.base.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvolin.sdk.util.ResUtil;

/**
 * 页面基类：创建视图时依次 getLayoutId、initData、initViews、initListeners
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View mView;
    protected Context mContext;
    /**
     * True by default; a page turns it off through setBackEnabled to block back.
     */
    private boolean backEnabled = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach and never cleared, which is what lets getContext keep returning it after
        // detach.
        mContext = activity;
    }

    /**
     * 离开 Activity 后仍返回原来的 Context，页面的倒计时等回调在页面关闭后也能取资源和存储
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the FragmentManager adds the
        // returned view itself.
        mView = inflater.inflate(getLayoutId(), container, false);
        initData();
        initViews();
        initListeners();
        return mView;
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initListeners();

    public abstract String getTitle();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(String idName) {
        // Only valid after onCreateView has set mView; the id is looked up by resource name
        // through mContext.
        return (T) mView.findViewById(ResUtil.getId(mContext, idName));
    }

    protected BaseActivity getBaseActivity() {
        // Casts the host, so this throws if the page is hosted by an Activity that is not a
        // BaseActivity.
        return (BaseActivity) getActivity();
    }

    public void addFragment(BaseFragment fragment, String tag) {
        getBaseActivity().addFragment(fragment, tag);
    }

    public void addFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        getBaseActivity().addFragment(fragment, tag, addToBackStack);
    }

    /**
     * 打开新页面，返回键回到本页面
     */
    public void showFragment(BaseFragment fragment, String tag) {
        // Same as addFragment with back stack set to true.
        getBaseActivity().addFragment(fragment, tag, true);
    }

    public void switchFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        getBaseActivity().switchFragment(fragment, tag, addToBackStack);
    }

    public void removeFragment(String tag) {
        getBaseActivity().removeFragment(tag);
    }

    public void goBack() {
        // Does nothing once the page is detached, because getActivity then returns null.
        if (getActivity() != null) {
            getBaseActivity().goBack();
        }
    }

    public void setBackEnabled(boolean enabled) {
        this.backEnabled = enabled;
    }

    /**
     * 本页面是否允许返回
     */
    public boolean canGoBack() {
        return backEnabled;
    }
}
