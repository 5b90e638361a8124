/*
 * Quick-login page listing the accounts remembered on the device, gathered from saved passwords
 * and locally stored tokens. initData merges both sources into accountNames and backs a ListView
 * adapter with that list. initViews prefills the first name, and tapping the input shows the list
 * in a dropdown PopupWindow. A touch listener records where the finger lands, so an item click can
 * tell a tap on the delete icon from a pick. Enter game logs in with the saved password when there
 * is one and otherwise with the token. It falls back to AccountLoginFragment, prefilled with the
 * name, when the credential is blank or the request fails with any code other than -404.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.login.LoginManager;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.util.AccountStore;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.PrefsUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickLoginFragment extends BaseFragment {
    private TextView goAccountRegisterView, goAccountLoginView,
            goPhoneLoginView;
    private Button enterGameButton;
    private EditText accountEdit;
    private ListView accountListView;
    private ArrayAdapter<String> accountAdapter;
    private PopupWindow accountPopup;
    /**
     * Account name to saved password, and account name to local token; when an account is deleted,
     * its entry is removed from these maps and from AccountStore together.
     */
    private Map<String, String> savedPasswords, localTokens;
    /**
     * Names shown in the dropdown, and the list the adapter displays; stays null when neither
     * store has entries.
     */
    private List<String> accountNames;
    /**
     * Name part of the last login pair, or empty when that pair is missing or malformed.
     */
    private String lastAccount = "";
    private RelativeLayout inputLayout;
    /**
     * Raw screen coordinates of the latest touch on the list, written by the touch listener just
     * before the item click reads them.
     */
    private int x;
    private int y;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(), "com_dorvolin_fragment_quick_login");
    }

    @Override
    protected void initViews() {
        accountEdit = findView("et_account");
        enterGameButton = findView("btn_enter_game");
        goAccountRegisterView = findView("tv_go_account_register");
        goPhoneLoginView = findView("tv_go_phone_login");
        goAccountLoginView = findView("tv_go_account_login");

        boolean isShowAccount = PrefsUtils.getPrefs(getContext()).getBoolean(
                "is_show_account_login", true);
        if (!isShowAccount) {
            goAccountLoginView.setVisibility(View.INVISIBLE);
        }

        if (!ConfigUtils.isAccountRegisterEnabled()) {
            goAccountRegisterView.setVisibility(View.INVISIBLE);
        }
        // Relies on initData having run first; index 0 is either the first saved-password name or
        // the last-used token-only account.
        if (accountNames != null && accountNames.size() > 0) {//优先展示最后一个登录的
            accountEdit.setText(accountNames.get(0));
        }
        inputLayout = findView("rl_et");
    }

    @Override
    protected void initData() {
        // Saved-password names are added first, in map order. Token names follow, skipping
        // duplicates and empty names, except that the last login's name goes to the front.
        // Example: saved {a}, tokens {b, c} and last pair "c,x" give [c, a, b] whichever token
        // comes first. A last account that also has a saved password is not moved.
        savedPasswords = AccountStore.getSavedAccounts(getContext(), false);
        localTokens = AccountStore.getLocalTokens(getContext());
        if (savedPasswords != null && savedPasswords.size() > 0) {
            accountNames = new ArrayList<>();
            for (String key : savedPasswords.keySet()) {
                accountNames.add(key);
            }
        }
        // The pair must split on commas into exactly two non-empty parts, so "name" alone or
        // "name,,x" leaves lastAccount empty.
        String lastAccountInfo = PrefsUtils.getAccountPair(getContext());
        if (!TextUtils.isEmpty(lastAccountInfo)) {
            String[] split = lastAccountInfo.split(",");
            if (split.length == 2 && !TextUtils.isEmpty(split[0]) &&
                    !TextUtils.isEmpty(split[1])) {
                lastAccount = split[0];

            }
        }
        if (localTokens != null && localTokens.size() > 0) {
            if (accountNames == null) {
                accountNames = new ArrayList<>();
            }

            for (String key : localTokens.keySet()) {
                if (!accountNames.contains(key) && !TextUtils.isEmpty(key)) {
                    if (key.equals(lastAccount)) {
                        accountNames.add(0, key);
                    } else {
                        accountNames.add(key);
                    }
                }
            }
        }

        // The list view and adapter exist only when there is at least one name; onClick checks
        // accountListView for null and skips the dropdown otherwise.
        if (accountNames != null && accountNames.size() > 0) {
            accountListView = new ListView(getContext());
            accountAdapter = new ArrayAdapter<String>(getContext(), ResUtil.getLayoutId(getContext(),
                    "com_dorvolin_layout_listview_item_with_del"), ResUtil.getViewId(getContext(),
                    "tv_account"), accountNames);
            accountListView.setAdapter(accountAdapter);
        }
    }

    @Override
    protected void initListeners() {
        Log.w("sdk_dev", "initListeners...");
        goAccountLoginView.setOnClickListener(this);
        goAccountRegisterView.setOnClickListener(this);
        goPhoneLoginView.setOnClickListener(this);
        enterGameButton.setOnClickListener(this);
        accountEdit.setOnClickListener(this);
        // inputLayout is null-checked here and in onClick, which then falls back to accountEdit
        // for sizing and anchoring.
        if (inputLayout != null)
            inputLayout.setOnClickListener(this);
        if (accountListView != null) {
            accountListView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "com_dorvolin_round_rectangle_gray_stroke_gray"));
            accountListView.setSelector(getContext().getResources().getDrawable(ResUtil.getDrawableId(getContext(), "com_dorvolin_selected_bg")));
            // Returning false leaves the event to the list, so item clicks still fire after the
            // coordinates are stored.
            accountListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    return false;
                }
            });
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The hit area starts at the delete icon's screen position but spans the whole
                    // row's measured width and height. Example: an icon at (600, 300) in a 500×80
                    // row gives x 600–1100 and y 300–380. A tap at (650, 320) deletes the account,
                    // and one at (100, 320) picks the name.
                    RelativeLayout itemLayout = (RelativeLayout) view;
                    itemLayout.setSelected(true);
                    TextView tvAccount = itemLayout.findViewById(ResUtil.getViewId(getContext(), "tv_account"));
                    ImageView ivDelete = itemLayout.findViewById(ResUtil.getViewId(getContext(), "iv_delete"));
                    int[] location = new int[2];
                    ivDelete.getLocationOnScreen(location);
                    final int startX = location[0];
                    final int startY = location[1];
                    final int endX = startX + view.getMeasuredWidth();
                    final int endY = startY + view.getMeasuredHeight();

                    // 触摸点落在删除图标区域内时删除该账号
                    if (y >= startY && y <= endY && x >= startX && x <= endX) {
                        LogUtil.debug("点击了删除账号");
                        // Deleting removes the name from the list, from whichever of the two maps
                        // holds it and from AccountStore, then refreshes the adapter. Once no
                        // names are left, the page swaps itself for an AccountLoginFragment with
                        // its back link hidden. Otherwise the first remaining name is shown.
                        if (accountNames != null && accountNames.size() >= position) {
                            String deleteAccount = accountNames.remove(position);
                            if (savedPasswords.containsKey(deleteAccount)) {
                                savedPasswords.remove(deleteAccount);
                                AccountStore.removeSavedAccount(getContext(), deleteAccount);
                            }
                            if (localTokens.containsKey(deleteAccount)) {
                                localTokens.remove(deleteAccount);
                                AccountStore.removeLocalToken(getContext(), deleteAccount);
                            }
                            accountAdapter.remove(deleteAccount);
                            accountAdapter.notifyDataSetChanged();
                            //账号全部删除了
                            if (accountNames.size() == 0) {
                                accountEdit.setText("");
                                AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
                                accountLoginFragment.setBackVisibility(View.GONE);
                                addFragment(accountLoginFragment, "account_login_tag", false);
                                removeFragment("quick_login_tag");
                            } else {
                                accountEdit.setText(accountNames.get(0));
                            }

                        }
                    } else {
                        accountEdit.setText(tvAccount.getText().toString().trim());

                    }
                    // The popup is closed after either outcome.
                    accountPopup.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Log.i("sdk_dev", "点击...");
        // An open dropdown is closed before any click is handled; a tap on the input itself then
        // only closes it, so the input toggles the list.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
            if (v == accountEdit || v == inputLayout)//处理下重复显示账号列表的逻辑
                return;
        }
        if (v == goAccountRegisterView) {
            showFragment(new AccountRegisterFragment(), "account_register_tag");

        } else if (v == goAccountLoginView) {
            showFragment(new AccountLoginFragment(), "account_login_tag");

        } else if (v == goPhoneLoginView) {
            showFragment(new PhoneLoginFragment(), "phone_login_tag");

        } else if (v == enterGameButton) {//进入游戏逻辑
            final String userName = accountEdit.getText().toString();
            // Password login is used whenever the name is a saved-password key, even if a token
            // also exists. A blank or whitespace-only password sends the user to the account login
            // page with the name filled in.
            if (savedPasswords.containsKey(userName)) {//保存了密码
                final String password = savedPasswords.get(userName);
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
                    ToastUtil.show(getContext(), ResUtil.getString(getContext(),
                            "com_dorvolin_quick_login_pwd_empty"));
                    AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", userName);
                    accountLoginFragment.setArguments(bundle);
                    showFragment(accountLoginFragment, "account_login_tag");

                } else {//请求接口传用户账号密码
                    // On success, the typed name and the saved password go to the host activity.
                    // Failure code -404 is only logged and keeps this page; any other code opens
                    // account login with the name.
                    LoginManager.getInstance().accountLogin(getContext(), userName, password, new RequestCallback() {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            AccountInfo accountInfo = (AccountInfo) data;
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((PageContainerActivity) getActivity()).handleLoginResult(accountInfo,
                                        userName, password, false);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (-404 == code) {
                                LogUtil.e("网络不可用");
                            } else {
                                AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("user_name", userName);
                                accountLoginFragment.setArguments(bundle);
                                showFragment(accountLoginFragment, "account_login_tag");

                            }
                        }
                    });

                }
            } else { //token登录
                // Names without a saved password use the token. get returns null for an unknown
                // name, which TextUtils.isEmpty treats as empty, so a typed name with no stored
                // data also goes to account login.
                final String token = localTokens.get(userName);
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(token.trim())) {
                    ToastUtil.show(getContext(), ResUtil.getString(getContext(),
                            "com_dorvolin_local_token_empty"));
                    AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", userName);
                    accountLoginFragment.setArguments(bundle);
                    showFragment(accountLoginFragment, "account_login_tag");
                } else {
                    // Token success passes the password returned in the account info rather than a
                    // stored one; failures follow the same -404 rule as the password path.
                    LoginManager.getInstance().tokenLogin(getContext(), userName, token, new RequestCallback() {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            AccountInfo accountInfo = (AccountInfo) data;
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((PageContainerActivity) getActivity()).handleLoginResult(accountInfo,
                                        userName, accountInfo.getPassword(), false);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (-404 == code) {
                                LogUtil.e("网络不可用");
                            } else {
                                AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("user_name", userName);
                                accountLoginFragment.setArguments(bundle);
                                showFragment(accountLoginFragment, "account_login_tag");
                            }
                        }
                    });
                }

            }
        } else if (v == accountEdit || v == inputLayout) {//历史用户名列表
            if (accountListView == null) {//没有历史用户则不弹窗
                return;
            }
            // The popup is built once, on first open, sized to the input's measured width at that
            // moment and given a transparent background drawable; later opens reuse it.
            if (accountPopup == null) {
                accountPopup = new PopupWindow();
                int editWidth = 0;
                if (inputLayout != null) {
                    editWidth = inputLayout.getMeasuredWidth();
                } else {
                    editWidth = accountEdit.getMeasuredWidth();
                }
                accountPopup.setWidth(editWidth);
                accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                accountPopup.setContentView(accountListView);
            }
            if (inputLayout != null) {
                accountPopup.showAsDropDown(inputLayout);
            } else {
                accountPopup.showAsDropDown(accountEdit);
            }
        }
    }

    @Override
    public String getTitle() {
        return "快速登录";
    }

    @Override
    public void onStop() {
        super.onStop();
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    @Override
    public boolean canGoBack() {
        return false;
    }
}
