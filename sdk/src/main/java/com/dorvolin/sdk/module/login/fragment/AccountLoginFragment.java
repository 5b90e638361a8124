/*
 * Builds the account-and-password login form with a dropdown of saved accounts. initData loads
 * saved accounts from AccountStore and, when there are any, builds the ListView and adapter;
 * initViews fills the fields and uses the optional views in the layout to decide how the dropdown
 * opens, by a separate button or by the input's right-hand drawable. Tapping a saved account fills
 * both fields, and the login button validates the input and passes it to AccountLoginApi. A
 * global-layout listener watches the visible window height to detect the soft keyboard and close
 * the dropdown, and onDestroyView keeps the typed text for a rebuilt view. accountList and
 * accountListView are only set in initData, so the dropdown controls appear only if it has run
 * before initViews and initListeners read them.
 */
package com.dorvolin.sdk.module.login.fragment;

import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseFragment;
import com.dorvolin.sdk.util.AccountStore;
import com.dorvolin.sdk.util.ConfigUtils;
import com.dorvolin.sdk.util.DrawableTouchHelper;
import com.dorvolin.sdk.util.KeyboardUtil;
import com.dorvolin.sdk.util.PhoneUtils;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.module.login.AccountLoginApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 普通账号登录界面
 */
public class AccountLoginFragment extends BaseFragment {

    public static final String KEY_USER_NAME = "user_name";
    private EditText accountInput;
    private EditText passwordInput;
    private View backView;
    private Button loginButton;
    private TextView registerLink;
    private TextView retrievePwdLink;
    /**
     * Set through setBackVisibility before the view is built and applied in initViews; it defaults
     * to visible.
     */
    private int backVisibility = View.VISIBLE;
    private ImageView moreButton;
    private ImageView clearButton;
    private LinearLayout accountLayout;
    /**
     * savedUserName comes from the KEY_USER_NAME argument or from text captured in onDestroyView,
     * savedPassword only from the latter, so both survive view recreation while this fragment
     * instance lives.
     */
    private String savedUserName;
    private String savedPassword;

    /**
     * Saved account names in map order; it stays null when no account is saved, and that null is
     * what keeps the dropdown arrow and button hidden.
     */
    private List accountList;
    private Map<String, String> accountPasswordMap;
    private ListView accountListView;
    private ArrayAdapter<String> accountAdapter;
    private PopupWindow accountPopup;
    /**
     * Visible window height in pixels at the previous layout pass; it starts at 0, so the first
     * pass can never look like the keyboard opening.
     */
    private int lastVisibleHeight = 0;
    /**
     * True right after toggleAccountDropdown opens the list; the next keyboard appearance is then
     * answered with a synthetic back key instead of dismissing the popup directly.
     */
    private boolean pendingBackDismiss = false;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    private TextView phoneLoginLink;

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(getContext(), "com_dorvolin_fragment_account_login");
    }

    @Override
    protected void initViews() {
        accountInput = findView("et_account");
        passwordInput = findView("et_pwd");
        backView = findView("tv_back");
        loginButton = findView("btn_login");
        retrievePwdLink = findView("tv_go_retrieve_pwd");
        registerLink = findView("tv_go_account_register");

        // The link is made invisible rather than gone, so it still keeps its space in the layout.
        if (!ConfigUtils.isAccountRegisterEnabled()) {
            registerLink.setVisibility(View.INVISIBLE);
        }

        // Restores text from the arguments or from onDestroyView; empty values leave the fields as
        // the layout set them.
        if (!TextUtils.isEmpty(savedUserName)) {
            accountInput.setText(savedUserName);
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setText(savedPassword);
        }
        backView.setVisibility(backVisibility);

        // onDestroyView removes this same listener through the keyboardListener field, so the
        // field must hold the instance that was added.
        setupKeyboardListener();

        moreButton = findView("iv_more");
        clearButton = findView("iv_clear");
        accountLayout = findView("ll_account");
        phoneLoginLink = findView("tv_go_phone_login");

        if (null != clearButton) {
            clearButton.setVisibility(View.GONE);
        }
        // Layouts without an iv_more view show the dropdown arrow as the input's right drawable,
        // and only when saved accounts exist; layouts with that view toggle its visibility
        // instead.
        if (null == moreButton) {
            if (accountList != null) {
                accountInput.setCompoundDrawablesWithIntrinsicBounds(ResUtil.getDrawableId(getContext(), "com_dorvolin_icon_account1"), 0,
                        ResUtil.getDrawableId(getContext(), "com_dorvolin_icon_dropdown"), 0);
            } else {
                accountInput.setCompoundDrawablesWithIntrinsicBounds(ResUtil.getDrawableId(getContext(), "com_dorvolin_icon_account1"), 0,
                        0, 0);
            }
        } else {
            if (accountList != null) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    private void setupKeyboardListener() {
        mView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mView.getWindowVisibleDisplayFrame(r);
                // The visible display frame shrinks when the soft keyboard opens; a drop of more
                // than 150 pixels since the previous pass counts as opening, e.g. 1080 to 700 is
                // 380 and triggers, while 1080 to 980 is only 100 and does not.
                int currentHeight = r.bottom - r.top;

                // 可见高度明显变小时（软键盘弹出）
                if (lastVisibleHeight - currentHeight > 150) {
                    if (pendingBackDismiss) {
                        // Instrumentation.sendKeyDownUpSync cannot be called from the main thread,
                        // so the back key is sent from a new thread, and pendingBackDismiss is
                        // cleared only after the event is delivered.
                        new Thread() {
                            @Override
                            public void run() {
                                Instrumentation inst = new Instrumentation();
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                pendingBackDismiss = false;
                            }
                        }.start();
                    } else if (accountPopup != null && accountPopup.isShowing()) {
                        accountPopup.dismiss();
                    }
                }
                // Updated on every pass, so the threshold compares consecutive layouts and not the
                // first height seen.
                lastVisibleHeight = currentHeight;
            }
        });
    }

    @Override
    protected void initData() {
        // 只有当本地账号数据>0 才生成下拉列表数据
        this.accountPasswordMap = AccountStore.getSavedAccounts(getContext(), false);
        // A null or empty map leaves accountListView, accountList and accountAdapter null, which
        // disables every dropdown path in the other methods.
        if (accountPasswordMap != null && accountPasswordMap.size() > 0) {
            accountListView = new ListView(getContext());
            accountList = new ArrayList(accountPasswordMap.size());
            for (String accountTemp : accountPasswordMap.keySet())
                accountList.add(accountTemp);
            accountAdapter = new ArrayAdapter<>(getContext(), ResUtil.getLayoutId(getContext(), "com_dorvolin_layout_listview_item"), accountList);
            accountListView.setAdapter(accountAdapter);
        }

        Bundle bundle = getArguments();
        if (null != bundle) {
            // When arguments exist, this overwrites any name captured earlier in onDestroyView; a
            // missing key yields null, which initViews then ignores.
            this.savedUserName = bundle.getString(KEY_USER_NAME);
        }
    }

    @Override
    protected void initListeners() {
        registerLink.setOnClickListener(this);
        retrievePwdLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        if (null != phoneLoginLink) {
            phoneLoginLink.setOnClickListener(this);
        }
        if (null != accountListView) {
            accountListView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "com_dorvolin_round_rectangle_gray_stroke_gray"));
            accountListView.setSelector(getContext().getResources().getDrawable(ResUtil.getDrawableId(getContext(), "com_dorvolin_selected_bg")));
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items are TextViews built from the item layout; the trimmed text is the map
                    // key, so the matching saved password is filled in and the cursor is placed at
                    // the end of the name.
                    TextView tv = (TextView) view;
                    tv.setSelected(true);
                    String text = tv.getText().toString().trim();
                    accountInput.setText(text);
                    accountInput.setSelection(text.length());
                    passwordInput.setText(accountPasswordMap.get(text));
                    accountPopup.dismiss();
                }
            });
        }

        if (null == moreButton) {
            accountInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // DrawableTouchHelper reports whether the touch hit the compound drawable; a
                    // touch anywhere else in the field clears pendingBackDismiss, so the keyboard
                    // opening for normal typing does not trigger a back key.
                    boolean handled = DrawableTouchHelper.handleDrawableTouch(accountInput, event, new DrawableTouchHelper.OnDrawableClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleAccountDropdown();
                        }
                    });
                    if (!handled) {
                        pendingBackDismiss = false;
                    }
                    return handled;
                }
            });
        } else {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAccountDropdown();
                }
            });
        }

        // Without an iv_clear view the password's right drawable toggles visibility; with one,
        // that view clears the field instead.
        if (null == clearButton) {
            passwordInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return DrawableTouchHelper.handleDrawableTouch(passwordInput, event, new DrawableTouchHelper.OnDrawableClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The hidden state is detected by comparing with the shared
                            // PasswordTransformationMethod instance, and the right icon is swapped
                            // to match the new state.
                            TransformationMethod passwordMethod = passwordInput.getTransformationMethod();
                            // 切换密码显示/隐藏
                            if (PasswordTransformationMethod.getInstance() == passwordMethod) {
                                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                passwordInput.setCompoundDrawablesWithIntrinsicBounds(ResUtil.getDrawableId(getContext(),
                                                "com_dorvolin_icon_pwd"), 0,
                                        ResUtil.getDrawableId(getContext(), "com_dorvolin_icon_pwd_show"), 0);
                            } else {
                                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                passwordInput.setCompoundDrawablesWithIntrinsicBounds(ResUtil.getDrawableId(getContext(),
                                                "com_dorvolin_icon_pwd"), 0,
                                        ResUtil.getDrawableId(getContext(), "com_dorvolin_icon_pwd_hide"), 0);
                            }
                        }
                    });
                }
            });
        } else {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordInput.setText("");
                }
            });
        }
        if (null != clearButton) {
            // Shows the clear button only while the password has text; initViews starts it hidden.
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        if (s.length() > 0) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * The popup is built on first use and sized to the account row's measured width, or the
     * input's when the row is missing; since this runs on a tap, those views have already been
     * measured.
     */
    private void toggleAccountDropdown() {
        if (accountPopup == null) {
            accountPopup = new PopupWindow();
            int width = accountLayout != null ? accountLayout.getMeasuredWidth() : accountInput.getMeasuredWidth();
            accountPopup.setWidth(width);
            accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The same accountListView instance is reused for every show of the popup.
            accountPopup.setContentView(accountListView);
        }
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
            pendingBackDismiss = false;
        } else {
            if (null == accountLayout) {
                accountPopup.showAsDropDown(accountInput);
            } else {
                accountPopup.showAsDropDown(accountLayout);
            }
            // The keyboard is hidden when the list opens, and pendingBackDismiss marks the next
            // keyboard appearance to be answered with a back key.
            KeyboardUtil.hideKeyboard(getActivity(), accountInput);
            pendingBackDismiss = true;
        }
    }

    @Override
    public String getTitle() {
        return "普通账号登录";
    }

    @Override
    public void onClick(View v) {
        if (v == retrievePwdLink) {
            addFragment(new RetrievePwdFragment(), "retrieve_pwd_tag");
        } else if (v == registerLink) {
            addFragment(new AccountRegisterFragment(), "account_register_tag");
        } else if (v == loginButton) {
            // Both fields are trimmed before validation; the first failing check shows its toast
            // and returns, so the password is only checked once the account passes.
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (!PhoneUtils.isValidAccount(getContext(), account)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_account_error"));
                return;
            }
            if (!PhoneUtils.isValidPassword(getContext(), password)) {
                ToastUtil.show(getContext(), ResUtil.getString(getContext(), "com_dorvolin_toast_pwd_error"));
                return;
            }
            // The last argument is passed to AccountLoginApi unchanged together with the trimmed
            // values.
            AccountLoginApi.login(this, account, password, "nc_login_h5");
        } else if (v == backView) {
            goBack();
        } else if (v == phoneLoginLink) {
            addFragment(new PhoneLoginFragment(), "phone_login_tag");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The popup is anchored to this fragment's views, so it is closed whenever the fragment
        // stops.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    public void setBackVisibility(int visibility) {
        this.backVisibility = visibility;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in setupKeyboardListener so it stops reacting to layouts of a
        // destroyed view.
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        // The typed values are kept for the next initViews; any exception while reading them is
        // swallowed, leaving the previous values in place.
        try {
            //保存一下用户信息
            this.savedUserName = accountInput.getText().toString();
            this.savedPassword = passwordInput.getText().toString();
        } catch (Throwable ex) {
        }
    }
}
