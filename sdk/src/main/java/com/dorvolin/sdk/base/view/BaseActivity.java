/*
 * Hosts the SDK's pages in a FrameLayout created in code, whose id is looked up by resource name.
 * Pages are added over one another, with the lower page hidden, or swapped in with the lower page
 * removed, and either can be put on the back stack. Every transaction is applied at once, so
 * getTopFragment sees the change as soon as the call returns. Back presses go through goBack,
 * which lets the top page block them.
 */
package com.dorvolin.sdk.base.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.ResUtil;

/**
 * 承载页面（BaseFragment）的 Activity：页面放在代码创建的容器里，后加的页面盖住前一个
 */
public class BaseActivity extends Activity {

    /**
     * The id is set on the container in onCreate and used by every add and lookup, so pages can
     * only be added after onCreate.
     */
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = ResUtil.getId(this, "com_dorvolin_fragment_container");
        container.setId(containerId);
        setContentView(container);
    }

    public void addFragment(BaseFragment fragment, String tag) {
        // Defaults to putting the page on the back stack, so the back key returns to the page
        // below.
        addFragment(fragment, tag, true);
    }

    /**
     * 新页面盖在当前页面上（当前页面隐藏）；addToBackStack 时返回键回到当前页面
     */
    public void addFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        LogUtil.d("显示页面：" + fragment.getTitle());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Read before the add, so it is the page that was on top until now; it is hidden, not
        // removed, and keeps its views and state.
        Fragment current = getTopFragment();
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        commit(transaction);
    }

    /**
     * 用新页面替换当前页面（当前页面移除）
     */
    public void switchFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        LogUtil.d("切换页面：" + fragment.getTitle());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment current = getTopFragment();
        if (current != null) {
            // Removing the current page frees it; when the transaction is on the back stack,
            // popping it adds that page back.
            transaction.remove(current);
        }
        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        commit(transaction);
    }

    public void removeFragment(String tag) {
        // Does nothing when no fragment has this tag.
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            commit(getFragmentManager().beginTransaction().remove(fragment));
        }
    }

    /**
     * 最上面的页面；没有时为 null
     */
    public BaseFragment getTopFragment() {
        // Casts whatever is in the container, so every fragment placed there must be a
        // BaseFragment.
        return (BaseFragment) getFragmentManager().findFragmentById(containerId);
    }

    /**
     * 回到上一个页面：最上面的页面不允许返回、或者没有上一个页面时不动
     */
    public void goBack() {
        BaseFragment top = getTopFragment();
        // A top page that has turned off back blocks the pop; with no page at all, the back stack
        // is still checked.
        if (top != null && !top.canGoBack()) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // Reverses the last recorded transaction: after addFragment(B) over A, one pop removes
            // B and shows A again.
            manager.popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {
        // Never calls the superclass, so the back key never finishes this Activity by itself, even
        // when the back stack is empty.
        goBack();
    }

    private void commit(FragmentTransaction transaction) {
        // Allows committing after the state is saved, and executing pending transactions applies
        // the change before this method returns.
        transaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }
}
