/*
 * Implements the login SDK. It keeps the signed-in UserInfo, a table of platform login providers
 * keyed by plat type, and a list of listeners, and it sends every request to one API URL whose
 * operation is chosen by the func parameter. A login transaction starts in login() or
 * quickLogin(), which set awaitingLogin, and ends in onLoginSuccess or onLoginDismissed; both
 * ignore calls when no transaction is pending. After a success the user is saved to SdkSettings,
 * refreshed from two profile requests and bound to channel info. init() must run first, and most
 * public calls throw IllegalStateException otherwise.
 */
package com.zenletia.internal.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletia.internal.sdk.base.HttpHelper;
import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.internal.sdk.base.SdkSettings;
import com.zenletia.lifecycle.ActivityHolder;
import com.zenletia.lifecycle.ComponentListener;
import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.lifecycle.LifecycleState;
import com.zenletia.login.core.AltLoginProvider;
import com.zenletia.login.core.ConfigLoginProvider;
import com.zenletia.login.core.DefaultLoginProvider;
import com.zenletia.login.core.LoginDialog;
import com.zenletia.login.core.LoginProvider;
import com.zenletia.login.core.UserCenterDialog;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpClient;
import com.zenletia.sdk.base.http.HttpError;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.HttpResponse;
import com.zenletia.sdk.base.http.RequestInfo;
import com.zenletia.sdk.base.ui.LoadingDialog;
import com.zenletia.sdk.base.util.ErrorReporter;
import com.zenletia.sdk.base.util.JsonNode;
import com.zenletia.sdk.base.util.Logger;
import com.zenletia.sdk.login.LoginCallback;
import com.zenletia.sdk.login.LoginListener;
import com.zenletia.sdk.login.LoginSdk;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.RankInfo;
import com.zenletia.sdk.login.bean.UserInfo;
import com.zenletia.sdk.login.bean.UserResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class LoginSdkImpl extends LoginSdk {

    /**
     * Counts RoleLogin requests sent for the current channel binding; bindChannel retries while it
     * is below 3, and logout resets it to 0.
     */
    public int bindAttempts;
    public Logger logger;
    public String packageName;
    /**
     * bindChannel sends nothing unless both channelUid and channelToken are non-empty; logout
     * clears both.
     */
    public String channelUid;
    public String channelToken;
    /**
     * True from login()/quickLogin() until the transaction finishes; the callback entry points
     * drop results while it is false, so responses that arrive after the window has closed are
     * ignored.
     */
    public boolean awaitingLogin;
    /**
     * Plat reported by getCurrentPlat when no user is held; it starts at 1, and logout and
     * quickLogin reset it to 1.
     */
    public int defaultPlat;

    /**
     * Providers keyed by their platType; created in init, so getModule and isLoggedIn need init to
     * have run.
     */
    public SparseArray<LoginProvider> modules;
    /**
     * The signed-in user, or null. It is restored from SdkSettings in init, replaced with a clone
     * by saveUserInfo and cleared by logout. It holds the password, which getCurrentUser strips
     * from its copy.
     */
    public UserInfo userInfo;
    public boolean initialized;

    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * iterating.
     */
    public List<LoginListener> listeners;

    /**
     * Starts uninitialised with default plat 1 and no bind attempts; modules and userInfo stay
     * null until init.
     */
    public LoginSdkImpl() {
        listeners = new CopyOnWriteArrayList<>();
        initialized = false;
        defaultPlat = 1;
        bindAttempts = 0;
        logger = new Logger("Login");
    }

    /**
     * Maps an HttpError to ErrorInfo codes: 1 for an IOException, 0 for another throwable or for
     * no code, 3 when error.code is 510, and 2 for any other code. Example: code 404 with an empty
     * message gives code 2 and the message "Server error code: 404". Any path that still leaves
     * the message empty falls back to "Unknown error.".
     */
    public static ErrorInfo toErrorInfo(HttpError error) {
        ErrorInfo errorInfo = new ErrorInfo();
        String msg;
        if (error.throwable != null) {
            if (error.throwable instanceof IOException) {
                errorInfo.setCode(1);
                msg = "Network error.";
            } else {
                errorInfo.setCode(0);
                msg = error.message;
            }
        } else if (error.code != null) {
            errorInfo.setCode(error.code != 510 ? 2 : 3);
            msg = TextUtils.isEmpty(error.message) ? "Server error code: " + error.code : error.message;
        } else {
            errorInfo.setCode(0);
            msg = error.message;
        }
        errorInfo.setMsg(msg);
        if (TextUtils.isEmpty(errorInfo.getMsg())) {
            errorInfo.setMsg("Unknown error.");
        }

        errorInfo.setThrowable(error.throwable);
        errorInfo.setRaw(error.raw);
        return errorInfo;
    }

    /**
     * Copies the known keys of a response object into a new UserInfo; a null object yields an
     * empty UserInfo, never null. plat and is_ad are read with 0 as the fallback, and noAds is
     * true only when is_ad equals 1. Password and picture are not read here, so callers set them.
     */
    static public UserInfo parseUserInfo(JsonNode obj) {
        UserInfo userInfo = new UserInfo();
        if (obj != null) {
            userInfo.setUsername(obj.get("username").asString());
            userInfo.setPid(obj.get("pid").asString());
            userInfo.setUid(obj.get("uid").asString());
            userInfo.setNickname(obj.get("nickname").asString());
            userInfo.setPlat(obj.get("plat").asInt(0));
            userInfo.setEmail(obj.get("email").asString());
            userInfo.setToken(obj.get("token").asString());
            userInfo.setNoAds(obj.get("is_ad").asInt(0) == 1);
            userInfo.setSex(obj.get("sex").asInteger());
            userInfo.setBirthday(obj.get("birthday").asString());
            userInfo.setPhone(obj.get("phone").asString());
        }

        return userInfo;
    }

    /**
     * Exchanges g_token and g_id for a user through FastLogin and reports straight to the given
     * listener. This bypasses awaitingLogin, the saved credentials and saveUserInfo. The plat,
     * nickname, email and picture passed in overwrite whatever the server returned.
     */
    public static void fastLogin(final int plat, final String nickname, String gToken, String gId, final String email, final String picture, final LoginListener callback) {
         HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).post()
            .param("plat_type", plat)
            .param("func", "FastLogin")
            .param("g_token", gToken)
            .param("g_id", gId)
            .callback(new HttpCallback() {
                @Override
                public void onSuccess(HttpRequest request, HttpResponse response) {
                    UserInfo userInfo = parseUserInfo(response.data);
                    userInfo.setPlat(plat);
                    userInfo.setEmail(email);
                    userInfo.setPicture(picture);
                    userInfo.setNickname(nickname);
                    callback.onLoginSuccess(userInfo);
                }

                @Override
                public void onFailure(HttpRequest request, HttpError error) {
                    RequestInfo tag = HttpHelper.getRequestInfo(request);

                    // 上传网络错误码
                    if (tag != null) ErrorReporter.getInstance().report(502, 500, tag, error);

                    callback.onLoginError(toErrorInfo(error));
                    reportLoginError("FastLogin", error);
                }
            })
            .execute();
    }

    /**
     * Code 3 gets no toast because notifyError shows a ChangeAccountDialog for that case.
     */
    public static void showErrorToast(Context context, ErrorInfo errorInfo) {
        if (errorInfo.getCode() != 3) {
            Toast.makeText(context, errorInfo.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    private void registerModule(LoginProvider module) {
        // A later provider with the same platType replaces an earlier one, so the registration
        // order in init decides which one is kept.
        modules.put(module.platType, module);
    }

    /**
     * Static entry that lets the anonymous FastReg callback start a Login request on the given
     * instance.
     */
    public static void loginWithCredentials(LoginSdkImpl loginSdk, final LoadingDialog dialog, String username, String password) {
        loginSdk.requestLogin(dialog, username, password);
    }

    /**
     * Reuses the last username and password that onLoginSuccess saved for plat 1. If either is
     * missing, it first registers a new account with FastReg and then logs in with the returned
     * credentials, so both paths end in LoginResponseCallback.
     */
    private void loginWithSavedCredentials(final LoadingDialog dialog) {
        final String username = SdkSettings.getInstance().getString("login.lastUsername");
        final String password = SdkSettings.getInstance().getString("login.lastPassword");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            requestLogin(dialog, username, password);
        } else {
            HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).post()
                .param("func", "FastReg")
                .param("plat_type", 1L)
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        // The generated credentials are not stored here; they are saved only if
                        // the following Login succeeds and reaches onLoginSuccess.
                        String username = response.data.get("username").asString();
                        String password = response.data.get("password").asString();
                        loginWithCredentials(LoginSdkImpl.this, dialog, username, password);
                    }

                    @Override
                    public void onFailure(HttpRequest request, HttpError error) {
                        LoginSdkImpl api = (LoginSdkImpl) LoginSdk.getInstance();
                        ErrorInfo errorInfo = toErrorInfo(error);
                        // The dialog is null when this is reached from quickLogin. As in
                        // LoginResponseCallback, notifyError runs before onLoginDismissed clears
                        // awaitingLogin.
                        if (dialog != null) dialog.dismiss();
                        api.notifyError(errorInfo);
                        api.onLoginDismissed();
                        reportLoginError("FastReg", error);
                    }
                })
                .execute();
        }
    }

    /**
     * Sends Login for plat 1, and also hands the password to the callback so the parsed UserInfo
     * can be completed with it.
     */
    private void requestLogin(LoadingDialog dialog, String username, String password) {
        HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).post()
                .param("func", "Login")
                .param("plat_type", 1L)
                .param("username", username)
                .param("password", password)
                .callback(new LoginResponseCallback(this, dialog, password))
                .execute();
    }

    /**
     * Used by the data calls when isLoggedIn is false; it reports code 4 "Not login" and does
     * nothing for a null callback.
     */
    private void reportNotLoggedIn(LoginCallback callback) {
        if(callback != null) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setMsg("Not login");
            errorInfo.setCode(4);
            callback.onError(errorInfo);
        }
    }

    /**
     * One-off GET to the log endpoint with the package name, the error type, the code (0 when
     * absent) and the message ("none" when empty). Common params, signing, retry and error
     * reporting are all switched off for this request. It reads packageName from the singleton,
     * which init sets.
     */
    public static void reportLoginError(String errorType, HttpError error) {
        LoginSdkImpl loginApi = (LoginSdkImpl) LoginSdk.getInstance();
        HttpRequest builder = HttpClient.getInstance().newRequest().url("http://log-server.example/mlog/").get()
                .param("package", loginApi.packageName).param("error_type", errorType);
        builder.param("error_code", error.code == null ? 0L : error.code)
                .param("error_msg", TextUtils.isEmpty(error.message) ? "none" : error.message)
                .withCommonParams(false).withSign(false).withRetry(false).withErrorReport(false).execute();
    }

    public static boolean isValidEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
            return pattern.matcher(email).matches();
        }

        return false;
    }

    /**
     * 确认是否满足login的条件
     */
    private boolean prepareLogin() {
        // 确认已经初始化
        checkInitialized();

        // A second login while one is pending is refused rather than stacked.
        if (isAwaitingLogin()) {
            return false;
        }

        // Switching accounts: the current session is logged out first, so listeners get onLogout
        // before the new login starts.
        if (isLoggedIn()) {
            logout();
        }

        return true;
    }

    /**
     * 确认已经初始化, 否则抛出异常
     */
    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Demo sdk not initial.");
        }
    }

    /**
     * 向服务器绑定channel信息
     */
    private void bindChannel() {
        // Without both channel values nothing is sent and bindAttempts is left unchanged.
        if (TextUtils.isEmpty(channelUid) || TextUtils.isEmpty(channelToken)) return;
        // Incremented before sending so the failure handler sees this attempt. Trace: failures at
        // counts 1 and 2 retry, and a failure at count 3 stops, so at most three requests go out.
        ++bindAttempts;
        HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).get()
            .param("func", "RoleLogin")
            .param("pid", userInfo.getPid())
            .param("plat_type", userInfo.getPlat())
            .param("channel_uid", channelUid)
            .param("channel_token", channelToken)
            .callback(new HttpCallback() {
                @Override
                public void onSuccess(HttpRequest request, HttpResponse response) {
                    logger.log("bindChannelInfo.success");
                }

                @Override
                public void onFailure(HttpRequest request, HttpError error) {
                    logger.log("bindChannelInfo.error: " + error.message, error.throwable);
                    // 重试
                    if (bindAttempts < 3 && isLoggedIn()) bindChannel();
                }
            })
            .execute();
    }

    /**
     * Channel state is always cleared, but listeners hear onLogout only if a user was logged in.
     * The provider is looked up before userInfo is nulled because its plat comes from userInfo.
     * The saved copy in SdkSettings is removed so that init will not restore the user.
     */
    public void logout() {
        checkInitialized();
        channelUid = null;
        channelToken = null;
        bindAttempts = 0;
        if (isLoggedIn()) {
            LoginProvider module = getModule(userInfo.getPlat());
            setDefaultPlat(1);
            this.userInfo = null;
            SdkSettings.getInstance().put("login.userInfo", null);
            if(module != null) module.logout();

            for (LoginListener listener : listeners) {
                listener.onLogout();
            }
        }
    }

    public UserInfo getUserInfo() { return userInfo; }

    /**
     * Having no registered provider for the user's plat counts as logged in, so only a provider
     * can reject a restored session.
     */
    @Override
    public boolean isLoggedIn() {
        if (userInfo != null) {
            LoginProvider module = getModule(userInfo.getPlat());
            return module == null || module.isLoggedIn();
        }
        return false;
    }

    public int getCurrentPlat() {
        if (userInfo == null) {
            return defaultPlat;
        }
        return userInfo.getPlat();
    }

    public boolean isAwaitingLogin() {
        return awaitingLogin;
    }

    /**
     * 更新个人信息, 比如手机号码等
     */
    public void refreshPlayerInfo() {
        // Runs PlayerInfo and UserInfo in parallel. Each success stores its response in its own
        // slot and calls merger, which does nothing until both slots are filled, so the second
        // arrival performs the merge. If either request fails, nothing is saved. The pid, uid and
        // plat are read from userInfo at once, so a user must be held.
        final HttpResponse[] responses = new HttpResponse[2];
        final Runnable merger = new Runnable() {
            @Override
            public void run() {
                if (responses[0] != null && responses[1] != null) {
                    // The two payloads are merged before parsing so that fields from both
                    // responses reach one UserInfo.
                    JsonNode union = JsonNode.merge(responses[0].data, responses[1].data);
                    UserInfo userInfo = parseUserInfo(union);

                    // 在返回前用户注销/更换账号, 无视本次结果
                    if (isCurrentUser(userInfo.getPid(), userInfo.getPlat()))
                        saveUserInfo(userInfo);
                }
            }
        };

        HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).get()
            .param("func", "PlayerInfo")
            .param("pid", userInfo.getPid())
            .param("plat_type", userInfo.getPlat())
            .callback(new HttpCallback() {
                @Override
                public void onSuccess(HttpRequest request, HttpResponse response) {
                    responses[0] = response;
                    merger.run();
                }

                @Override
                public void onFailure(HttpRequest request, HttpError error) {
                    RequestInfo tag = HttpHelper.getRequestInfo(request);
                    // A failure leaves its slot empty, so merger never runs for this refresh.
                    if (tag == null) return;

                    // 上传网络错误码
                    ErrorReporter.getInstance().report(502, 500, tag, error);
                }
            })
            .execute();

        HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).get()
            .param("func", "UserInfo")
            .param("pid", userInfo.getPid())
            .param("uid", userInfo.getUid())
            .param("plat_type", userInfo.getPlat())
            .callback(new HttpCallback() {
                @Override
                public void onSuccess(HttpRequest request, HttpResponse response) {
                    responses[1] = response;
                    merger.run();
                }

                @Override
                public void onFailure(HttpRequest request, HttpError error) {
                    RequestInfo tag = HttpHelper.getRequestInfo(request);
                    if (tag == null) return;

                    // 上传网络错误码
                    ErrorReporter.getInstance().report(502, 500, tag, error);
                }
            })
            .execute();
    }

    public void setDefaultPlat(int defaultPlat) {
        this.defaultPlat = defaultPlat;
    }

    /**
     * Nothing happens when prepareLogin refuses, that is while another login is pending. Otherwise
     * the dialog is shown and the transaction is marked as pending.
     */
    @Override
    public void login(Activity activity) {
        checkInitialized();
        if (prepareLogin()) {
            new LoginDialog(activity).show();
            awaitingLogin = true;
        }
    }

    /**
     * Chooses the provider from the current user's plat, or from defaultPlat when no user is held,
     * which is the case during a new login because prepareLogin has logged out.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LoginProvider module = getModule(getCurrentPlat());
        if(module != null) {
            module.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * A second call returns at once. userInfo is restored and the providers are registered and
     * initialised before initialized is set. isLoggedIn then asks those providers whether the
     * restored session still counts before refreshing it.
     */
    public void init(Context context) {
        if (initialized) return;

        // 保存包名，上传日志用
        packageName = context.getPackageName();

        // 读取本地保存的用户信息
        userInfo = SdkSettings.getInstance().get("login.userInfo", UserInfo.class);

        // 初始化模块
        modules = new SparseArray<>();
        if (DefaultLoginProvider.isAvailable()) {
            registerModule(new DefaultLoginProvider());
        }
        if (ConfigLoginProvider.isAvailable()) {
            registerModule(new ConfigLoginProvider(SdkSettings.getInstance().getConfig()));
        }
        if (AltLoginProvider.isAvailable()) {
            registerModule(new AltLoginProvider());
        }

        for (int i = 0; i < modules.size(); ++i) {
            modules.valueAt(i).init(context);
        }

        initialized = true;

        // 更新个人信息
        if(isLoggedIn()) refreshPlayerInfo();
    }

    /**
     * Null is rejected; adding the same listener twice makes it hear every event twice, since the
     * list keeps duplicates.
     */
    @Override
    public void addLoginListener(LoginListener t) {
        if (t == null) throw new IllegalArgumentException("listener is null");
        listeners.add(t);
    }

    /**
     * Reports a login failure to listeners without ending the transaction; both callers in this
     * code follow it with onLoginDismissed. For code 3 a ChangeAccountDialog opens on the current
     * activity, or, when none is attached, on the next activity to reach RESUMED.
     */
    public void notifyError(final ErrorInfo errorInfo) {
        // 没有进行中的登录事务(登录窗口已关闭), 忽略回调
        if (!awaitingLogin) return;

        if (errorInfo.getCode() == 3) {
            ActivityHolder activity = LifecycleManager.getInstance().getCurrentActivity();
            if (activity == null) {
                LifecycleManager.getInstance().addListener(LifecycleState.RESUMED, new ComponentListener() {
                    @Override
                    public void onAttach(ActivityHolder activityHolder) {
                         new ChangeAccountDialog(activityHolder.getActivity()).show();
                    }
                }, true);
            } else {
                new ChangeAccountDialog(activity.getActivity()).show();
            }
        }

        for (LoginListener listener : listeners) {
            listener.onLoginError(errorInfo);
        }
    }

    /**
     * Serialises the rank data with Gson into the data parameter; a success result carries the raw
     * response and a null payload. When no user is logged in, the callback gets code 4 and no
     * request is sent.
     */
    @Override
    public void uploadPlayerRank(RankInfo info, final LoginCallback<UserResult<Void>> callback) {
        checkInitialized();
        if (isLoggedIn()) {
            String sData = new Gson().toJson(info.getData());
            HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).post()
                .param("func", "UploadPlayerRank")
                .param("pid", userInfo.getPid())
                .param("plat_type", userInfo.getPlat())
                .param("uid", userInfo.getUid())
                .param("type", info.getType())
                .param("sort", info.getSort())
                .param("data", sData)
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        if (callback != null) {
                            UserResult<Void> r = new UserResult<>(response, null);
                            callback.onSuccess(r);
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, HttpError error) {
                        if (callback != null) {
                            ErrorInfo errorInfo = toErrorInfo(error);
                            callback.onError(errorInfo);
                        }
                    }
                })
                .execute();
        } else {
            reportNotLoggedIn(callback);
        }
    }

    /**
     * 登录成功
     */
    public void onLoginSuccess(UserInfo userInfo) {
        // 没有进行中的登录事务(登录窗口已关闭), 忽略回调
        if (!awaitingLogin) return;

        // Cleared first so that a repeated success, or a late dismiss for the same transaction, is
        // ignored.
        awaitingLogin = false;

        // 保存或清除用户名和密码
        if (userInfo.getPlat() == 1) {
            // Only plat 1 accounts keep credentials for quickLogin. A login on any other plat
            // clears them, so the next quickLogin registers a new account through FastReg.
            SdkSettings.getInstance().putString("login.lastUsername", userInfo.getUsername());
            SdkSettings.getInstance().putString("login.lastPassword", userInfo.getPassword());
        } else {
            SdkSettings.getInstance().putString("login.lastUsername", null);
            SdkSettings.getInstance().putString("login.lastPassword", null);
        }

        // 保存用户信息到本地
        saveUserInfo(userInfo);

        // 通知登录成功
        for (LoginListener listener : listeners) {
            // saveUserInfo has already sent onUserInfoUpdated, so each listener sees an update,
            // then the success, then another update once refreshPlayerInfo completes.
            listener.onLoginSuccess(userInfo);
        }

        // 刷新玩家信息
        refreshPlayerInfo();

        // 绑定渠道信息
        bindChannel();
    }

    /**
     * pid and plat are captured before sending so the success handler refreshes only if the same
     * user is still logged in; the callback is told of success either way.
     */
    @Override
    public void updateUserInfo(UserInfo playerInfo, final LoginCallback<Void> callback) {
        checkInitialized();
        if (isLoggedIn()) {
            final String pid = userInfo.getPid();
            final int plat = userInfo.getPlat();

            final HttpRequest builder = HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).post()
                .param("func", "UpdateUserInfo")
                .param("pid", pid)
                .param("plat_type", plat)
                .param("uid", userInfo.getUid())
                .callback(new HttpCallback() {
                @Override
                public void onSuccess(HttpRequest request, HttpResponse response) {
                    // 在返回前用户注销/更换账号, 无视本次结果
                    if (isCurrentUser(pid, plat)) refreshPlayerInfo();

                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(HttpRequest request, HttpError error) {
                    if (callback != null) {
                        ErrorInfo errorInfo = toErrorInfo(error);
                        callback.onError(errorInfo);
                    }
                }
            });

            // Optional fields are added after the callback is attached but before execute, which
            // is the only step that sends. Empty strings and a null sex are left out of the
            // request.
            if(!TextUtils.isEmpty(playerInfo.getNickname())) builder.param("nickname", playerInfo.getNickname());
            if(!TextUtils.isEmpty(playerInfo.getPhone())) builder.param("phone", playerInfo.getPhone());
            if(!TextUtils.isEmpty(playerInfo.getBirthday())) builder.param("birthday", playerInfo.getBirthday());
            if(playerInfo.getSex() != null) builder.param("sex", playerInfo.getSex());
            builder.execute();
        } else {
            reportNotLoggedIn(callback);
        }
    }

    /**
     * Each element of the response array becomes a RankInfo through Gson, and null data yields an
     * empty list. The data parameter is always an empty JSON object.
     */
    @Override
    public void getPlayerRank(String type, int count, String start, String end,
                               final LoginCallback<UserResult<List<RankInfo>>> callback) {
        checkInitialized();
        if (isLoggedIn()) {
            HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).post()
                .param("func", "GetPlayerRank")
                .param("pid", userInfo.getPid())
                .param("plat_type", userInfo.getPlat())
                .param("uid", userInfo.getUid())
                .param("type", type)
                .param("count", count)
                .param("start_time", start)
                .param("end_time", end)
                .param("data", "{}")
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        if (callback != null) {
                            List<RankInfo> l = new ArrayList<>();
                            if (response.data != null) {
                                Gson g = new Gson();
                                for (int i = 0; i < response.data.size(); ++i) {
                                    RankInfo ri = g.fromJson(response.data.getAt(i).toJsonElement(), RankInfo.class);
                                    l.add(ri);
                                }
                            }

                            UserResult<List<RankInfo>> r = new UserResult<>(response, l);
                            callback.onSuccess(r);
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, HttpError error) {
                        if (callback != null) {
                            ErrorInfo errorInfo = toErrorInfo(error);
                            callback.onError(errorInfo);
                        }
                    }
                })
                .execute();
        } else {
            reportNotLoggedIn(callback);
        }
    }

    /**
     * Accepts either an array, taking only its first element, or a single object. Null data, an
     * empty array or any other shape still reports success, but with a null RankInfo.
     */
    @Override
    public void getUserPlayerRank(String type, String start, String end, final LoginCallback<UserResult<RankInfo>> callback) {
        checkInitialized();
        if (isLoggedIn()) {

            HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).post()
                    .param("func", "GetUserPlayerRank")
                    .param("pid", userInfo.getPid())
                    .param("plat_type", userInfo.getPlat())
                    .param("uid", userInfo.getUid())
                    .param("type", type)
                    .param("start_time", start)
                    .param("end_time", end)
                    .callback(new HttpCallback() {
                        @Override
                        public void onSuccess(HttpRequest request, HttpResponse response) {
                            RankInfo ri = null;
                            if (response.data != null) {
                                if (response.data.toJsonElement().isJsonArray()) {
                                    // 返回数组时只取第一条
                                    if (response.data.size() > 0) {
                                        Gson g = new Gson();
                                        ri = g.fromJson(response.data.getAt(0).toJsonElement(), RankInfo.class);
                                    }
                                } else if (response.data.toJsonElement().isJsonObject()) {
                                    Gson g = new Gson();
                                    ri = g.fromJson(response.data.toJsonElement(), RankInfo.class);
                                }
                            }

                            UserResult<RankInfo> r = new UserResult<>(response, ri);
                            if (callback != null) {
                                callback.onSuccess(r);
                            }
                        }

                        @Override
                        public void onFailure(HttpRequest request, HttpError error) {
                            if (callback != null) {
                                ErrorInfo errorInfo = toErrorInfo(error);
                                callback.onError(errorInfo);
                            }
                        }
                    })
                    .execute();
        } else {
            reportNotLoggedIn(callback);
        }
    }

    /**
     * Async handlers use this to drop results when the user logged out or switched accounts before
     * the response arrived; both pid and plat must match.
     */
    @Override
    public boolean isCurrentUser(String pid, int plat) {
        return isLoggedIn()
                && TextUtils.equals(userInfo.getPid(), pid)
                && userInfo.getPlat() == plat;
    }

    /**
     * Returns null for a plat with no registered provider, which callers treat as having no
     * provider to consult.
     */
    public LoginProvider getModule(int plat) {
        return modules.get(plat);
    }

    /**
     * Logs in without UI. The dialog stays null throughout, so there is no toast and no welcome
     * banner. Credentials come from the saved plat 1 account or from a new FastReg account, and
     * prepareLogin performs the init check.
     */
    @Override
    public void quickLogin() {
        if (prepareLogin()) {
            awaitingLogin = true;
            setDefaultPlat(1);
            loginWithSavedCredentials(null);
        }
    }

    @Override
    public void showUserCenter(Activity activity) {
        checkInitialized();
        new UserCenterDialog(activity).show();
    }

    @Override
    public void removeLoginListener(LoginListener t) {
        if (t == null) throw new IllegalArgumentException("listener is null");
        listeners.remove(t);
    }

    /**
     * Persists the passed object and keeps its clone as the current user; listeners receive the
     * passed object itself.
     */
    public void saveUserInfo(UserInfo userInfo) {
        SdkSettings.getInstance().put("login.userInfo", userInfo);
        this.userInfo = userInfo.clone();
        for (LoginListener listener : listeners) {
            listener.onUserInfoUpdated(userInfo);
        }
    }

    /**
     * Returns a clone with the password nulled. It is null only when no user is held, even if
     * isLoggedIn's provider check would say false.
     */
    @Override
    public UserInfo getCurrentUser() {
        if(userInfo != null) {
            UserInfo clone = userInfo.clone();

            // 不要密码
            clone.setPassword(null);
            return clone;
        }

        return null;
    }

    /**
     * Ends the pending transaction with onLoginCancel. Failed logins also come through here, so
     * listeners see onLoginError followed by onLoginCancel.
     */
    public void onLoginDismissed() {
        // 没有进行中的登录事务(登录窗口已关闭), 忽略回调
        if (!awaitingLogin) return;

        awaitingLogin = false;

        // 通知登录事件被dismiss
        for (LoginListener listener : listeners) {
            listener.onLoginCancel();
        }
    }
}
