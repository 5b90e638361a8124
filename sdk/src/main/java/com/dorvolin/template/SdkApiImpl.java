/*
 * Routes a game's SDK calls to a channel SDK chosen at runtime: `PackageUtils` supplies a channel
 * id, `ChannelRegistry` maps it to a class name, and the class is built by reflection. A second
 * "extra" channel SDK, registered under id 1, can be added beside it. Calls must come in order:
 * `attachBaseContext` or `initApplication` load the channel and set `appInitialized`, then `init`
 * on an Activity starts the channel(s). Each channel reports back through a `ChannelCallbackImpl`,
 * which sets `sdkInitialized` and forwards results to the game's callback, held in a static field.
 * Login, logout and pay are posted to the main thread, and lifecycle events go to both channel
 * SDKs when they differ.
 */
package com.dorvolin.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorvolin.sdk.module.core.SdkManager;
import com.dorvolin.sdk.net.model.AccountInfo;
import com.dorvolin.sdk.net.model.BaseResponse;
import com.dorvolin.sdk.net.request.RequestConfig;
import com.dorvolin.sdk.net.api.model.ChannelResponse;
import com.dorvolin.sdk.net.api.model.OrderResponse;
import com.dorvolin.sdk.net.api.model.PermissionResponse;
import com.dorvolin.sdk.callback.RequestCallback;
import com.dorvolin.sdk.module.pay.activity.PayActivity;
import com.dorvolin.template.channel.ChannelRegistry;
import com.dorvolin.template.api.ChannelCallback;
import com.dorvolin.template.api.IChannelSdk;
import com.dorvolin.template.api.LoginData;
import com.dorvolin.template.bean.LoginResult;
import com.dorvolin.template.bean.OrderParam;
import com.dorvolin.template.bean.PayParam;
import com.dorvolin.template.bean.PayResult;
import com.dorvolin.template.bean.RoleParam;
import com.dorvolin.template.callback.ISSWLCallback;
import com.dorvolin.template.utils.ActivityUtils;
import com.dorvolin.template.utils.Logger;
import com.dorvolin.template.utils.PackageUtils;
import com.dorvolin.template.utils.ReflectUtils;
import com.dorvolin.template.utils.SdkUtils;
import com.dorvolin.template.utils.PromptUtils;
import com.dorvolin.sdk.services.AntiAddictionService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * Package-private with a protected constructor, so other code reaches it through the `SSWLSdkApi`
 * type. Every public method first needs `channelSdk` loaded; otherwise it logs and returns, and
 * `exit` returns false.
 */
class SdkApiImpl extends SSWLSdkApi {

    /**
     * Set by `init` and read by every `ChannelCallbackImpl` method and by the pay failure path. It
     * is static, so a later `init` that gets past the `sdkInitialized` guard replaces it for all
     * callbacks already handed to channels.
     */
    private static ISSWLCallback callback;
    /**
     * Becomes true only in `initExtraChannel` when the extra channel value is not "0". It gates
     * both the channel-info request in `init` and the server-order path in `pay`.
     */
    private static boolean hasExtraChannel = false;

    /**
     * Registered only in the main process, and only when the Instrumentation hook fails. Keeping
     * the reference lets a repeated `initApplication` unregister the old tracker before adding a
     * new one.
     */
    private ActivityLifecycleTracker lifecycleTracker;
    private IChannelSdk channelSdk;
    /**
     * Stays null unless `channelId > 1` and an extra channel is configured. The forwarding methods
     * skip it when it is null or is the same object as `channelSdk`.
     */
    private IChannelSdk extraChannelSdk;    // 额外的渠道sdk
    /**
     * Zero means not read yet, which makes `loadChannelSdk` read it again. `initExtraChannel` can
     * rewrite it to 1, which turns off every `channelId > 1` branch below.
     */
    private static int channelId;
    /**
     * Bound to the main looper, so posted login, logout and pay calls and the delayed throttle
     * resets all run on the UI thread, whatever thread the game calls from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only at the end of `initApplication`, after the channel's own `initApplication` returns.
     * `init` and `login` throw while it is false.
     */
    private volatile boolean appInitialized = false;
    /**
     * Changed only by the channel callbacks (`onInitSuccess` and `onInitFail`), never by `init`
     * itself. A second `init` made before a channel reports success therefore runs the whole
     * start-up again.
     */
    private volatile boolean sdkInitialized = false;

    protected SdkApiImpl() {
    }


    /**
     * Loads the channel early so its class exists before `Application.onCreate`. Since
     * `loadChannelSdk` does nothing once `channelSdk` is set and `channelId` is nonzero, the later
     * `initApplication` reuses this same instance.
     */
    @Override
    public void attachBaseContext(Context context) {
        Logger.info("\n\n=======================   attachBaseContext  =================================");
        loadChannelSdk(context);
        if (channelSdk == null) {
            Logger.e("attachBaseContext mChannelSdk == null");
            return;
        }
        channelSdk.attachBaseContext(context);
    }


    /**
     * Hooks or tracks activities, loads the channel, starts the optional extra channel, then lets
     * the main channel init. `appInitialized` becomes true only if all of this gets past the null
     * check.
     */
    @Override
    public void initApplication(Application application) {
        Logger.info("\n\n=======================   Application:" + application.getApplicationInfo().className + " onCreate =================================");

        // Only the main process installs the Instrumentation hook or the lifecycle tracker. Other
        // processes still load and init the channel SDK.
        if (ActivityUtils.isMainProcess(application)) {
            // `hookInstrumentation` returns false on any failure, and always for channel 15. In
            // that case `ActivityLifecycleTracker` callbacks are used instead of the proxy.
            if (!hookInstrumentation()) {
                // Unregistering the previous tracker first means a second `initApplication` call
                // does not leave two trackers receiving every activity event.
                if (lifecycleTracker != null) {
                    application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
                }
                application.registerActivityLifecycleCallbacks(lifecycleTracker = new ActivityLifecycleTracker());
            }
        }
        loadChannelSdk(application);
        if (channelSdk == null) {
            Logger.e("initApplication mChannelSdk == null");
            return;
        }
        // The extra channel's `initApplication` runs before the main channel's. `initExtraChannel`
        // may also set `channelId` to 1 here, which changes every later `channelId > 1` check.
        if (channelId > 1) {
            initExtraChannel(application);
        }
        channelSdk.initApplication(application);
        // Left false on the early return above, so a missing channel makes `init` and `login`
        // throw instead of proceeding.
        appInitialized = true;
    }

    /**
     * Builds the channel SDK with the named class's public no-argument constructor. A reflection
     * failure is only logged and leaves `channelSdk` null, which every caller checks. Example:
     * channel id 1 with a non-empty "lebianYun" config value builds the class registered for id 13
     * instead of id 1.
     */
    private void loadChannelSdk(Context context) {
        String channelSdkClassStr = "";
        try {
            // Loads only when nothing is loaded or the id is still 0. This lets both
            // `attachBaseContext` and `initApplication` call it without creating a second
            // instance.
            if (channelSdk == null || channelId == 0) {
                channelId = PackageUtils.getChannelId(context);
                Logger.debug("渠道id：" + channelId);
                // 通过渠道id获取渠道sdk类名
                channelSdkClassStr = ChannelRegistry.getChannelClassName(channelId);

                // 对乐变云，单独处理
                if (channelId == 1 && !TextUtils.isEmpty(PackageUtils.getConfigValue(context, "lebianYun"))) {
                    // The config value is only tested for being non-empty; its content is never
                    // used.
                    channelSdkClassStr = ChannelRegistry.getChannelClassName(13);
                }
                // The loaded class must implement `IChannelSdk` and have a public no-argument
                // constructor; otherwise one of the reflection exceptions below is logged and
                // `channelSdk` stays null.
                channelSdk = (IChannelSdk) Class.forName(channelSdkClassStr).getConstructor().newInstance();
            }
        } catch (ClassNotFoundException e) {
            Logger.e("找不到渠道类：" + channelSdkClassStr);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.e("找不到构造方法");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.e("非法访问");
            e.printStackTrace();
        } catch (InstantiationException e) {
            Logger.e("实例化异常");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Logger.e("调用目标异常");
            e.printStackTrace();
        }
    }


    /**
     * Swaps the process-wide `Instrumentation` held by `ActivityThread` for an
     * `InstrumentationProxy` built around the original. It returns true only after the swap
     * succeeds; any `Throwable` returns false and the caller falls back to lifecycle callbacks.
     */
    private boolean hookInstrumentation() {
        if (channelId == 15) {
            return false;
        }

        try {
            // The static `currentActivityThread()` gives this process's `ActivityThread`. Its
            // `mInstrumentation` field is read, passed to the proxy's constructor and written back
            // in place, all through reflection on a hidden framework class.
            Class<?> c = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = ReflectUtils.getDeclaredMethod(c, "currentActivityThread", null);
            Object at = currentActivityThread.invoke(null);
            Field instField = ReflectUtils.getDeclaredField(c, "mInstrumentation");
            Instrumentation inst = (Instrumentation) instField.get(at);
            instField.set(at, new InstrumentationProxy(inst));
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.e("hookSystemInstrumentation fail...");
        }
        return false;
    }

    /**
     * An extra channel value of "0" clears `hasExtraChannel` and forces `channelId` to 1, so
     * `init` and `pay` take the plain single-channel paths. Any other value builds the class
     * registered for id 1 and runs its `initApplication`.
     */
    private void initExtraChannel(Application application) {
        String extraChannelClassStr = "";
        try {
            String extraChannel = SdkUtils.getExtraChannel(application);
            if ("0".equals(extraChannel)) {
                hasExtraChannel = false;
                channelId = 1;
            } else {
                // The flag is set before the class is built. If construction throws,
                // `hasExtraChannel` stays true while `extraChannelSdk` stays null. `init` then
                // starts only the main channel, but `pay` still uses the server-order path.
                hasExtraChannel = true;
                extraChannelClassStr = ChannelRegistry.getChannelClassName(1);
                extraChannelSdk = (IChannelSdk) Class.forName(extraChannelClassStr).getConstructor().newInstance();
                extraChannelSdk.initApplication(application);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Guarded by `sdkInitialized`, so it does nothing after a channel has reported init success.
     * It also throws a `RuntimeException` if `initApplication` did not finish.
     */
    @Override
    public void init(final Activity activity, final ISSWLCallback callback) {
        if (sdkInitialized) {
            Logger.info("已初始化，无需再初始化");
            return;
        }

        // Recorded before the `appInitialized` check, so the launch component is stored even when
        // this call then throws.
        ActivityLifecycleTracker.launchComponent = activity.getComponentName();

        if (!appInitialized) {
            throw new RuntimeException("请在Application onCreate方法调用SSWLSdkApi.getInstance().initApplication(this)初始化");
        }

        Logger.info("\n\n=======================  初始化 Activity：" + activity.getComponentName().getClassName() + ", 进程 =  " + ActivityUtils.getProcessName(activity) + "   =================================");

        // Stored before the null check, so a null callback still replaces an earlier one before
        // this method returns.
        SdkApiImpl.callback = callback;

        if (channelSdk == null) {
            Logger.e("mChannelSdk == null");
            return;
        }
        if (callback == null) {
            Logger.e("sSSWLCallback == null");
            return;
        }
        // With an extra channel, that channel inits first, with `isOfficialSdk` true. Its
        // `onInitSuccess` then calls `initChannelSdk`, so the main channel starts only after the
        // extra one succeeds. Otherwise the main channel starts directly.
        if (channelId > 1 && extraChannelSdk != null) {
            extraChannelSdk.init(activity, new ChannelCallbackImpl(activity, true));
        } else {
            initChannelSdk(activity);
        }
        if (channelId > 1 && hasExtraChannel) {

            // Fire-and-forget: on success the returned channel info is saved through `SdkUtils`,
            // and a failure is ignored.
            SdkManager.getInstance().requestChannelInfo(activity, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    ChannelResponse channelResponse = (ChannelResponse) baseResponse;
                    SdkUtils.saveChannelInfo(activity, channelResponse.getChannelInfo());
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }

        try {
            // Replays stored order numbers one by one through `handleItem`, sleeping 2000 ms on
            // the calling thread after each. Example: three stored items block this thread for
            // about 6 s. An exception stops the loop, and the remaining items stay stored for the
            // next call.
            String[] pendingItems = SdkUtils.getPendingItems(activity);
            if (pendingItems != null && pendingItems.length > 0) {
                for (int i = 0; i < pendingItems.length; i++) {
                    handleItem(activity, pendingItems[i]);
                    Thread.sleep(2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }

    /**
     * Uses `isOfficialSdk` false, so this channel's init success goes straight to the game's
     * `onInitSuccess`.
     */
    private void initChannelSdk(Activity activity) {
        channelSdk.init(activity, new ChannelCallbackImpl(activity, false));
    }

    /**
     * The order number is added to the pending store before the notify request and removed only in
     * `onSuccess`. On failure it stays stored, and the loop in `init` sends it again on a later
     * start. Called from that replay and from `onPaySuccess`.
     */
    private void handleItem(Activity activity, String orderSn) {

        SdkUtils.addPendingItem(activity, orderSn);
        SdkManager.getInstance().notifyOrder(activity, orderSn, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                PermissionResponse permissionResponse = (PermissionResponse) baseResponse;
                SdkUtils.removePendingItem(activity, orderSn);

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }

    /**
     * Throws when `initApplication` did not finish. A missing `init` only shows a tip and login
     * still goes ahead. Repeat calls within 2 s are dropped. Example: calls at 0 s and 2.1 s both
     * log in, while a call at 1.5 s is ignored.
     */
    @Override
    public void login(Activity activity) {
        Logger.info("\n\n=======================   登录:" + activity.getComponentName().getClassName() + " ，进程：" + ActivityUtils.getProcessName(activity) + "   =================================");

        if (!appInitialized) {
            throw new RuntimeException("尚未初始化，请在Application onCreate方法调用SSWLSdkApi.getInstance().initApplication(this)初始化");
        }
        // The tip sits in its own try/catch, so a failure while showing it cannot stop the login
        // that follows.
        try {
            if (!sdkInitialized) {
                PromptUtils.showTip(activity, "尚未初始化，请在游戏运行的activity onCreate方法中调用SSWLSdkApi.getInstance().init()初始化");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (channelSdk == null) {
            Logger.e("mChannelSdk == null");
            return;
        }

        // 防点击穿透
        if (!loginEnabled) {
            Logger.info("点击登录太频繁，忽略...");
            return;
        }
        // Cleared at once and set back by the delayed runnable, so the 2 s window is counted from
        // the accepted call, not from the last rejected one.
        loginEnabled = false;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginEnabled = true;
            }
        }, 2000);

        // Posted rather than called directly, so the channel's login UI always starts on the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                channelSdk.login(activity);
            }
        });
    }

    /**
     * Plain flags, read and cleared on the caller's thread and set back on the main thread by the
     * delayed runnables in `login` and `pay`.
     */
    private boolean loginEnabled = true;
    private boolean payEnabled = true;

    /**
     * No throttle is applied here. The channel logout is posted to the main thread, and any
     * `onLogout` the channel raises reaches the game through `ChannelCallbackImpl`.
     */
    @Override
    public void logout(Activity activity) {
        Logger.info("\n\n=======================  " + activity.getComponentName().getClassName() + " 登出   =================================");
        if (channelSdk == null) {
            Logger.e("mChannelSdk == null");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                channelSdk.logout(activity);
            }
        });
    }

    /**
     * Uses the same 2 s throttle as `login`. With an extra channel, a server order is created
     * first; otherwise the channel gets an `OrderParam` built from `payParam` directly.
     * `payParam.toString()` is logged before the channel check.
     */
    @Override
    public void pay(final Activity activity, final PayParam payParam) {
        Logger.info("\n\n=======================   " + activity.getComponentName().getClassName() + " 支付   =================================");
        Logger.debug("\n\npayParam = " + payParam.toString());
        if (channelSdk == null) {
            Logger.e("mChannelSdk == null");
            return;
        }

        // 防点击穿透
        if (!payEnabled) {
            Logger.info("点击支付太频繁，忽略...");
            return;
        }
        payEnabled = false;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                payEnabled = true;
            }
        }, 2000);


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both conditions must hold. After `initExtraChannel` wrote `channelId` back to 1,
                // this branch is never taken.
                if (channelId > 1 && hasExtraChannel) {

                    // Price divided by 100.0 and multiplied by count, then sent as a `double`
                    // string. Example: price 600 and count 2 give 6.0 × 2 = 12.0, sent as "12.0".
                    double totalAmount = (payParam.getPrice() / 100.0) * payParam.getCount();
                    // Built only to read its extra-parameter map for the create-order request. The
                    // channel call below gets a fresh `OrderParam`.
                    OrderParam orderParam = channelSdk.createOrderParam(payParam);

                    Map<String, String> map = orderParam.getExtraParam();
                    SdkManager.getInstance().createOrder(activity, map, String.valueOf(totalAmount), payParam.getServerID(), payParam.getCpOrderId(),
                            payParam.getProductId(), payParam.getProductName(), payParam.getProductDesc(),
                            payParam.getRoleID(), payParam.getRoleName(), String.valueOf(payParam.getRoleLevel()),
                            payParam.getExtend(), payParam.getCpSendGoldUrl(), new RequestCallback() {
                                @Override
                                public void onSuccess(BaseResponse baseResponse) {
                                    OrderResponse orderResponse = (OrderResponse) baseResponse;
                                    String orderSn = orderResponse.getOrderSn();
                                    String h5Url = orderResponse.getH5Url();

                                    // A non-empty web URL opens `PayActivity` with the order and
                                    // role details. An empty one hands payment to the channel,
                                    // with the server order id and raw response data attached.
                                    if (!TextUtils.isEmpty(h5Url)) {
                                        Intent intent = new Intent(activity, PayActivity.class);
                                        intent.putExtra("order_sn", orderSn);
                                        intent.putExtra("game_role_id", payParam.getRoleID());
                                        intent.putExtra("game_role_name", payParam.getRoleName());
                                        intent.putExtra("game_role_level", payParam.getRoleLevel());
                                        intent.putExtra("cp_trade_sn", payParam.getCpOrderId());
                                        // Same formula as `totalAmount`, so the screen receives
                                        // the same string the order was created with.
                                        intent.putExtra("money", String.valueOf((payParam.getPrice() / 100.0) * payParam.getCount()));
                                        intent.putExtra("extinfo", payParam.getExtend());
                                        intent.putExtra("goods_id", payParam.getProductId());
                                        intent.putExtra("goods_name", payParam.getProductName());
                                        intent.putExtra("goods_desc", payParam.getProductDesc());
                                        intent.putExtra("server", payParam.getServerID());
                                        intent.putExtra("h5_url", h5Url);

                                        activity.startActivity(intent);
                                    } else {
                                        // A new `OrderParam` is built so the server order number
                                        // and the response data's `toString()` go into the
                                        // channel's pay call.
                                        OrderParam orderParam = channelSdk.createOrderParam(payParam);
                                        orderParam.setSswlOrderId(orderSn);
                                        orderParam.setExtraResult(baseResponse.getData().toString());
                                        channelSdk.pay(activity, orderParam);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    // 登录信息过期，提示重新登录
                                    if (code == -1018) {
                                        // Code -1018 shows a dialog instead of reporting failure.
                                        // "Re-login" calls the channel's logout, and the other
                                        // button only dismisses, so in neither case does the game
                                        // get `onPayFail`.
                                        new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("您的登录信息过期，请重新登录之后再进行充值").setNegativeButton("暂不充值", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                channelSdk.logout(activity);
                                            }

                                        }).show();
                                    } else {
                                        // All other server failures reach the game with the
                                        // server's message.
                                        callback.onPayFail(msg);
                                    }
                                }
                            });
                } else {
                    // Single-channel path: no server order is created here, and the channel
                    // receives only what `createOrderParam` builds from `payParam`.
                    OrderParam orderParam = channelSdk.createOrderParam(payParam);
                    channelSdk.pay(activity, orderParam);
                }
            }
        });
    }

    /**
     * Runs on the calling thread, not posted. Role data goes to the main channel, then to a
     * distinct extra channel, and is then saved through `SdkUtils`.
     */
    @Override
    public void uploadUserData(Activity activity, RoleParam roleParam) {
        Logger.info("\n\n=======================   " + activity.getComponentName().getClassName() + " 上传用户数据   =================================");
        Logger.debug("角色数据：" + roleParam.toString());
        if (channelSdk == null) {
            Logger.e("mChannelSdk == null");
            return;
        }
        channelSdk.uploadUserData(activity, roleParam);

        // The identity check keeps an extra channel that is the same object as the main one from
        // getting the data twice. Every forwarding method below repeats this check.
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.uploadUserData(activity, roleParam);
        }
        SdkUtils.saveRoleParam(activity, roleParam);
    }

    /**
     * Returns the channel's own answer, or false when no channel is loaded. Calling off the main
     * thread is only logged; the channel call still runs.
     */
    @Override
    public boolean exit(final Activity activity) {
        Logger.info("\n\n=======================   " + activity.getComponentName().getClassName() + " 退出   =================================");
        if (channelSdk == null) {
            Logger.e("mChannelSdk == null");
            return false;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Logger.e("请确认是否在Android主线程调用exit方法,当前是： " + Looper.myLooper());
        }
        return channelSdk.exit(activity);
    }

    /**
     * The lifecycle methods from here down share one pattern: return if no channel is loaded, log,
     * forward to the main channel, then to a distinct extra channel. Unlike login and pay, they
     * run on the calling thread.
     */
    @Override
    public void onStop(final Activity activity) {
        if (channelSdk == null) {
            Logger.e("onStop mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onStop   =================================");
        channelSdk.onStop(activity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onStop(activity);
        }
    }

    @Override
    public void onDestroy(final Activity activity) {
        if (channelSdk == null) {
            Logger.e("onDestroy mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onDestroy   =================================");
        channelSdk.onDestroy(activity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onDestroy(activity);
        }
    }

    @Override
    public void onResume(final Activity activity) {
        if (channelSdk == null) {
            Logger.e("onResume mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onResume   =================================");
        channelSdk.onResume(activity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onResume(activity);
        }
    }

    @Override
    public void onPause(final Activity activity) {
        if (channelSdk == null) {
            Logger.e("onPause mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onPause   =================================");
        channelSdk.onPause(activity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onPause(activity);
        }
    }

    @Override
    public void onStart(final Activity activity) {
        if (channelSdk == null) {
            Logger.e("onStart mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onStart   =================================");
        channelSdk.onStart(activity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onStart(activity);
        }
    }


    @Override
    public void onRestart(final Activity activity) {
        if (channelSdk == null) {
            Logger.e("onRestart mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onRestart   =================================");
        channelSdk.onRestart(activity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(final Activity activity, Intent intent) {
        if (channelSdk == null) {
            Logger.e("onNewIntent mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onNewIntent    =================================");
        channelSdk.onNewIntent(activity, intent);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onNewIntent(activity, intent);
        }

    }

    /**
     * The launch-activity group below mirrors the lifecycle group above. It passes the launch
     * activity to each channel's `onLaunch*` method with the same null check and forwarding order.
     */
    @Override
    public void onLaunchCreate(final Activity launchActivity) {
        if (channelSdk == null) {
            Logger.e("onLaunchCreate mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   lauchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchCreate   =================================");
        channelSdk.onLaunchCreate(launchActivity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchCreate(launchActivity);
        }
    }

    @Override
    public void onLaunchStart(final Activity launchActivity) {
        if (channelSdk == null) {
            Logger.e("onLaunchStart mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   lauchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchStart   =================================");
        channelSdk.onLaunchStart(launchActivity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchStart(launchActivity);
        }
    }


    @Override
    public void onLaunchResume(final Activity launchActivity) {
        if (channelSdk == null) {
            Logger.e("onLaunchResume mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   lauchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchResume   =================================");
        channelSdk.onLaunchResume(launchActivity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchResume(launchActivity);
        }
    }

    @Override
    public void onLaunchPause(final Activity launchActivity) {
        if (channelSdk == null) {
            Logger.e("onLaunchPause mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   lauchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchPause   =================================");
        channelSdk.onLaunchPause(launchActivity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchPause(launchActivity);
        }
    }

    @Override
    public void onLaunchStop(final Activity launchActivity) {
        if (channelSdk == null) {
            Logger.e("onLaunchStop mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   lauchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchStop   =================================");
        channelSdk.onLaunchStop(launchActivity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchStop(launchActivity);
        }
    }

    @Override
    public void onLaunchDestroy(final Activity launchActivity) {
        if (channelSdk == null) {
            Logger.e("onLaunchDestroy mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   lauchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchDestroy   =================================");
        channelSdk.onLaunchDestroy(launchActivity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchDestroy(launchActivity);
        }
    }

    @Override
    public void onLaunchRestart(final Activity launchActivity) {
        if (channelSdk == null) {
            Logger.e("onLaunchRestart mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   lauchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchRestart   =================================");
        channelSdk.onLaunchRestart(launchActivity);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchRestart(launchActivity);
        }
    }

    @Override
    public void onLaunchNewIntent(final Activity launchActivity, Intent intent) {
        if (channelSdk == null) {
            Logger.e("onLaunchNewIntent mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   launchActivity " + launchActivity.getComponentName().getClassName() + " onLaunchNewIntent   =================================");
        channelSdk.onLaunchNewIntent(launchActivity, intent);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onLaunchNewIntent(launchActivity, intent);
        }
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (channelSdk == null) {
            Logger.e("onActivityResult mChannelSdk == null");
            return;
        }
        Logger.info("\n\n=======================   activity " + activity.getComponentName().getClassName() + " onActivityResult   =================================");
        channelSdk.onActivityResult(activity, requestCode, resultCode, data);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onActivityResult(activity, requestCode, resultCode, data);
        }

    }


    /**
     * `grantResults` is indexed by the same `i` as `permissions`, so it must be at least as long.
     * The values are only logged before being forwarded to both channels.
     */
    @Override
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (channelSdk == null) {
            Logger.e("onRequestPermissionsResult mChannelSdk == null");
            return;
        }
        Log.w("min77", "\n\n=======================   activity " + activity.getComponentName().getClassName() + " onRequestPermissionsResult  requestCode = " + requestCode + " =================================");
        Log.w("min77", "\n\n=======================   进程 =  " + ActivityUtils.getProcessName(activity) + " =================================");
        Log.w("min77", "\n\n=======================   permissions.length =  " + permissions.length + " =================================");
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                Log.w("min77", "permission = " + permissions[i] + " , grantResult = " + grantResults[i]);
            }
        }

        channelSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (null != extraChannelSdk && extraChannelSdk != channelSdk) {
            extraChannelSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * 防沉迷检测：限制时长大于0时启动防沉迷服务
     */
    private void startPlayTimeCheck(Activity activity, boolean underage, int limitTime, String userId, int age) {
        // Only the limit and user id reach the service; age is only logged. Example: a login
        // without a parsable `limitTotalPlayTime` leaves the limit at 0, so no service starts.
        Logger.i("playTime", "年龄：" + age);
        if (limitTime > 0) {
            Intent intent = new Intent(activity, AntiAddictionService.class);
            intent.putExtra("uid", userId);
            intent.putExtra("limit_total_play_time", limitTime);
            activity.startService(intent);
        } else {
            Logger.i("playTime", "已成年或者未知年龄");
        }
    }


    /**
     * One instance is made per channel init, holding the Activity passed to `init`.
     * `isOfficialSdk` is true only for the extra channel's callback. Both instances report to the
     * same static game callback.
     */
    private class ChannelCallbackImpl implements ChannelCallback {
        private Activity activity;
        private boolean isOfficialSdk;

        public ChannelCallbackImpl(Activity activity, boolean isOfficialSdk) {
            this.activity = activity;
            this.isOfficialSdk = isOfficialSdk;
        }

        /**
         * With an extra channel, this runs first for the extra one and sets `sdkInitialized`
         * before the main channel has even started. Only the main channel's success reaches the
         * game.
         */
        @Override
        public void onInitSuccess() {
            Logger.debug("SSWLSdkApiImpl onInitSuccess: isOfficalSdk = " + isOfficialSdk);
            sdkInitialized = true;
            if (isOfficialSdk) {
                initChannelSdk(activity);
            } else {
                callback.onInitSuccess();
            }
        }

        /**
         * A failure from either channel clears the flag and reaches the game. If the extra channel
         * fails, the main channel is never initialized.
         */
        @Override
        public void onInitFail(String error) {
            Logger.e("SSWLSdkApiImpl onInitFail:" + error);
            sdkInitialized = false;
            callback.onInitFail(error);
        }

        /**
         * Accounts marked by `isSqAccount` already carry their session fields in the params map.
         * Other accounts are sent to the server, and the game hears of success only after that
         * check passes.
         */
        @Override
        public void onLoginSuccess(LoginData loginData) {
            Logger.debug("SSWLSdkApiImpl onLoginSuccess:" + loginData.toString());
            final boolean isSqAccount = loginData.isSqAccount();
            if (isSqAccount) {
                TreeMap<String, String> treeMap = loginData.getParams();
                String code = treeMap.get("code");
                String token = treeMap.get("token");
                String userId = treeMap.get("userId");
                String userName = loginData.getUserName();
                String gameUrl = treeMap.get("gameUrl");

                int underage;
                int age;
                try {
                    // A missing key passes null to `parseInt`, which throws, so `underage` becomes
                    // -1, as does a non-numeric value such as "abc". `age` below is handled the
                    // same way.
                    underage = Integer.parseInt(treeMap.get("underage"));
                } catch (Throwable e) {
                    Logger.e("未成年字段：" + e.getMessage());
                    underage = -1;
                }
                try {
                    age = Integer.parseInt(treeMap.get("age"));
                } catch (Throwable e) {
                    Logger.e("年龄字段：" + e.getMessage());
                    age = -1;
                }
                // The default 0 means no play-time service. `parseInt(null)` throws
                // `NumberFormatException`, so a missing key also leaves 0.
                int limitTotalPlayTime = 0;
                try {
                    limitTotalPlayTime = Integer.parseInt(treeMap.get("limitTotalPlayTime"));
                } catch (NumberFormatException e) {
                    Logger.e("可玩游戏时长：" + e.getMessage());
                }

                // The game is told of success before the play-time service starts. `underage`
                // equal to 1 is the only value passed on as true.
                callback.onLoginSuccess(new LoginResult(token, code, userId, userName, gameUrl, underage, age));
                startPlayTimeCheck(activity, underage == 1, limitTotalPlayTime, userId, age);

            } else {
                // Verifies the channel's login params with the server. A verification failure logs
                // the user out of the channel and does not call `onLoginFail`.
                SdkManager.getInstance().verifyLogin(activity, loginData.getParams(), new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        AccountInfo accountInfo = (AccountInfo) baseResponse;
                        // Later requests, the order among them, carry the platform session.
                        RequestConfig.token = accountInfo.getToken();
                        // All fields of the game's result come from the server's `AccountInfo`,
                        // not from the channel's `loginData`.
                        callback.onLoginSuccess(new LoginResult(accountInfo.getToken(), accountInfo.getCode(),
                                accountInfo.getUserId(), accountInfo.getUserName(), accountInfo.getGameUrl(),
                                accountInfo.getUnderage(), accountInfo.getAge()));

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        channelSdk.logout(activity);
                    }
                });
            }
        }


        /**
         * The failure reaches the game before any further handling. Only the exact string "404"
         * also triggers the server-side not-found handling on the same activity.
         */
        @Override
        public void onLoginFail(String error) {
            Logger.e("onLoginFail onLoginFail:" + error);
            callback.onLoginFail(error);
            if (!TextUtils.isEmpty(error)) {
                if ("404".equals(error)) {
                    SdkManager.getInstance().onLoginNotFound(activity, null);
                }
            }


        }


        /**
         * The play-time service is stopped before the game hears of the logout. Any error while
         * stopping it is printed and ignored, so the game's `onLogout` always runs.
         */
        @Override
        public void onLogout(boolean autoShowLogin) {
            Logger.debug("SSWLSdkApiImpl onLogout");
            try {
                Intent intent = new Intent(activity, AntiAddictionService.class);
                activity.stopService(intent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            callback.onLogout(autoShowLogin);
        }


        @Override
        public void onChannelExit() {
            Logger.debug("SSWLSdkApiImpl onChannelExit");
            callback.onChannelExit();
        }


        @Override
        public void onGameExit() {
            Logger.debug("SSWLSdkApiImpl onGameExit");
            callback.onGameExit();
        }


        /**
         * Notify and query need a live Activity. With none, success is reported at once, with no
         * notify or query. A null result also reports success at once. Notify and query can both
         * run for one result, and only the query path can turn the outcome into `onPayFail`.
         */
        @Override
        public void onPaySuccess(PayResult result) {
            Logger.debug("SSWLSdkApiImpl onPaySuccess");
            // Falls back to the tracker's current activity when the one held since `init` is gone
            // or finishing. That lookup may itself yield null, which leads to the else branch
            // below.
            Activity ac = (activity == null || activity.isFinishing()) ? ActivityLifecycleTracker.currentActivity.get() : activity;
            if (ac != null && !ac.isFinishing()) {
                if (result == null) {
                    callback.onPaySuccess();
                    return;
                }
                // Stores the order as pending and sends the notify request. This does not decide
                // what the game is told.
                if (result.isNeedNotifyResult()) {
                    handleItem(ac, result.getOrderSn());
                }
                // The game's result waits for the server query: success on `onSuccess`, and
                // `onPayFail` with the server message on failure.
                if (result.isNeedQueryResult()) {
                    SdkManager.getInstance().queryOrder(ac, result.getOrderSn(), new RequestCallback() {
                        @Override
                        public void onSuccess(BaseResponse baseResponse) {
                            callback.onPaySuccess();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            callback.onPayFail(msg);
                        }
                    });
                } else {
                    callback.onPaySuccess();
                }
            } else {
                // Success is still reported so the game is not left waiting, even though the order
                // was neither notified nor queried.
                callback.onPaySuccess();
                Logger.e(" Activity = null");
            }
        }


        /**
         * Passed straight to the game, with no server call or pending-order bookkeeping.
         */
        @Override
        public void onPayFail(String error) {
            Logger.debug("SSWLSdkApiImpl onPayFail:" + error);
            callback.onPayFail(error);
        }


    }
}
