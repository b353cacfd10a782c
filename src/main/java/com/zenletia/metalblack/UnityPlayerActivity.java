/*
 * Hosts the Unity player as the activity's content view and exposes static entry points for login,
 * purchases, ads, rating, nicknames and weekly rank data. Every static method reaches the SDK
 * through the static app field set in onCreate, so none of them works before an instance has been
 * created. Results go back to Unity through UnityPlayer.UnitySendMessage, using a game-object name
 * and method names supplied by the caller. Lifecycle, input, memory and intent callbacks are
 * forwarded to the UnityPlayer, while activity results, permission results, new intents and
 * restarts are forwarded to the SdkApi.
 */
package com.zenletia.metalblack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.gson.Gson;
import com.zenletia.common.sdk.Callback;
import com.zenletia.common.sdk.SdkApi;
import com.zenletia.common.sdk.SdkManager;
import com.zenletia.sdk.base.BaseManager;
import com.zenletia.sdk.login.RequestCallback;
import com.zenletia.common.sdk.LoginListener;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.RankInfo;
import com.zenletia.sdk.login.bean.UserInfo;
import com.zenletia.sdk.login.bean.UserResult;
import com.zenletia.sdk.login.LoginManager;
import com.zenletia.sdk.pay.PurchaseManager;
import com.zenletia.sdk.pay.PurchaseListener;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    private static final String TAG = "GameAct";
    /**
     * Set to the most recently created instance in onCreate and never cleared; each static entry
     * point dereferences it, so a call before onCreate throws NullPointerException.
     */
    private static UnityPlayerActivity app;

    private LoginListener loginListener;
    protected UnityPlayer mUnityPlayer;
    private SdkApi sdkApi;

    /**
     * Returns PurchaseManager's state code for pid unchanged, synchronously on the caller's
     * thread.
     */
    public static int getPurchaseState(String pid) {
        Log.d(TAG, "getPurchaseState: " + pid);
        return PurchaseManager.getInstance().getPurchaseState(pid);
    }

    /**
     * Fetches the top 20 entries of rank list "1" for the date window produced by getThisWeek. It
     * sends the raw response body to successMethod. A failure of either the time lookup or the
     * list request sends an empty string to failMethod.
     */
    public static void getRankData(final String gameObject, final String successMethod, final String failMethod) {
        Log.d(TAG, String.format("getRankData: %s,%s,%s", gameObject, successMethod, failMethod));
        // The rank request starts only after the server time has arrived, inside this callback, so
        // the two network calls run one after the other.
        getThisWeek(new Callback<String[]>() {
            @Override
            public void onResult(String[] args) {
                if (null == args) {
                    UnityPlayer.UnitySendMessage(gameObject, failMethod, "");
                } else {
                    // args[0] is the start bound and args[1] the server date, both in yyyy-MM-dd
                    // form, in that order.
                    LoginManager.getInstance().getRankList(
                            "1",
                            20,
                            args[0],
                            args[1],
                            new RequestCallback<UserResult<List<RankInfo>>>() {
                                @Override
                                public void onSuccess(UserResult<List<RankInfo>> userResult) {
                                    // The raw response body string is forwarded unparsed, so Unity
                                    // receives exactly what the server returned.
                                    Log.d(TAG, "getRankList.onSuccess: " + userResult.raw.body);
                                    UnityPlayer.UnitySendMessage(gameObject, successMethod, userResult.raw.body);
                                }

                                @Override
                                public void onFail(ErrorInfo errorInfo) {
                                    Log.e(TAG, "getRankList.onFail: " + errorInfo.getMsg(), errorInfo.getThrowable());
                                    UnityPlayer.UnitySendMessage(gameObject, failMethod, "");
                                }
                            }
                    );
                }
            }
        });
    }

    // Reads the server time and passes {last day of the previous week, server date} as yyyy-MM-dd, or null on failure.
    private static void getThisWeek(final Callback<String[]> callback) {
        app.sdkApi.getServerTime(new Callback<String>() {
            @Override
            public void onResult(String time) {
                // A null or empty time skips parsing and falls through to the final null result.
                if (TextUtils.isEmpty(time)) {
                    Log.e(TAG, "getServerTime.onResult: ");
                } else {
                    try {
                        // Parsing uses the device's default time zone and locale; a string in any
                        // other layout throws ParseException and also ends in a null result.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
                        if (date == null) {
                            Log.e(TAG, "getServerTime.onResult: " + time);
                            callback.onResult(null);
                            return;
                        }
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String serverDay = df.format(date);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back
                        // by it always lands on a Saturday. For example, a Wednesday (4) steps
                        // back 4 days, and a Sunday (1) steps back 1 day to the day before.
                        // Calendar.add carries the change into month and year, so the step back
                        // crosses those boundaries correctly.
                        calendar.add(Calendar.DAY_OF_YEAR, -calendar.get(Calendar.DAY_OF_WEEK));
                        String lastSaturday = df.format(calendar.getTime());

                        Log.d(TAG, "getServerTime.onResult: " + time);
                        callback.onResult(new String[]{lastSaturday, serverDay});
                        // Returning here skips the fallback below, so on every path that does not
                        // throw, the callback runs exactly once.
                        return;
                    } catch (ParseException e) {
                        Log.e(TAG, "getServerTime.onResult: " + time, e);
                    }
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * Uses the same week window and failure handling as getRankData, but requests the single-score
     * result for rank list "1" and forwards its raw body to successMethod.
     */
    public static void getUserScore(final String uid, final String gameObject, final String successMethod, final String failMethod) {
        Log.d(TAG, String.format("getUserScore: %s,%s,%s,%s", uid, gameObject, successMethod, failMethod));
        getThisWeek(new Callback<String[]>() {
            @Override
            public void onResult(String[] args) {
                if (null == args) {
                    UnityPlayer.UnitySendMessage(gameObject, failMethod, "");
                } else {
                    LoginManager.getInstance().getUserScore(
                            "1",
                            args[0],
                            args[1],
                            new RequestCallback<UserResult<RankInfo>>() {
                                @Override
                                public void onSuccess(UserResult<RankInfo> userResult) {
                                    Log.d(TAG, "getUserScore.onSuccess: " + userResult.raw.body);
                                    UnityPlayer.UnitySendMessage(gameObject, successMethod, userResult.raw.body);
                                }

                                @Override
                                public void onFail(ErrorInfo errorInfo) {
                                    Log.e(TAG, "getUserScore.onFail: " + errorInfo.getMsg(), errorInfo.getThrowable());
                                    UnityPlayer.UnitySendMessage(gameObject, failMethod, "");
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Waits until BaseManager is ready, then installs a LoginListener and starts LoginManager's
     * login. On success, the user's pid goes to successMethod, while the uid is only logged. A
     * failure sends an empty string to failMethod. Cancel, logout and info updates only log, so
     * Unity hears nothing for them.
     */
    public static void login(final String gameObject, final String successMethod, final String failMethod) {
        Log.d(TAG, String.format("login: %s,%s,%s", gameObject, successMethod, failMethod));
        BaseManager.getInstance().runOnReady(
                app,
                new Runnable() {
                    @Override
                    public void run() {
                        // The listener is set before login starts, so it is already in place when
                        // a result comes back.
                        app.sdkApi.setLoginListener(
                                new LoginListener() {
                                    @Override
                                    public void onLogged(UserInfo info) {
                                        Log.d(TAG, "login.onLogged: " + info.getUid());
                                        UnityPlayer.UnitySendMessage(gameObject, successMethod, info.getPid());
                                    }

                                    @Override
                                    public void onUserInfoUpdated(UserInfo info) {
                                        Log.d(TAG, "login.onUserInfoUpdated: " + info);
                                    }

                                    @Override
                                    public void onLogout() {
                                        Log.d(TAG, "login.onLogout: ");
                                    }

                                    @Override
                                    public void onFailed(ErrorInfo error) {
                                        Log.e(TAG, "login.onFailed: " + error.getMsg(), error.getThrowable());
                                        UnityPlayer.UnitySendMessage(gameObject, failMethod, "");

                                    }

                                    @Override
                                    public void onCanceled() {
                                        Log.e(TAG, "login.onCanceled: ");
                                    }
                                }
                        );
                        LoginManager.getInstance().login(app);
                    }
                }
        );
    }

    /**
     * Calls the SDK straight away, without the readiness wait used by login and purchases, and
     * sends nothing back to Unity.
     */
    public static void showInsert(String placement) {
        Log.d(TAG, "showInsert: " + placement);
        app.sdkApi.showInsert(placement);
    }

    /**
     * After BaseManager is ready, sets a purchase listener and starts buying pid. Unity receives
     * "pid,3" on success and "pid,2" on delay, for example "gems_10,3". Failure and cancel are
     * only logged, so Unity gets no message for them.
     */
    public static void showPurchase(String pid, final String gameObject, final String method) {
        BaseManager.getInstance().runOnReady(
                app,
                new Runnable() {
                    @Override
                    public void run() {
                        app.sdkApi.setPurchaseListener(
                                new PurchaseListener() {
                                    @Override
                                    public void onBuySuccess(String pid) {
                                        Log.d(TAG, "showPurchase.onBuySuccess: " + pid);
                                        String result = String.format("%s,%s", pid, 3);
                                        UnityPlayer.UnitySendMessage(gameObject, method, result);
                                    }

                                    @Override
                                    public void onBuyFailed(String pid, Throwable t, String msg) {
                                        Log.e(TAG, "showPurchase.onBuyFailed: " + msg, t);
                                    }

                                    @Override
                                    public void onBuyDelay(String pid) {
                                        Log.w(TAG, "showPurchase.onBuyDelay: " + pid);
                                        String result = String.format("%s,%s", pid, 2);
                                        UnityPlayer.UnitySendMessage(gameObject, method, result);
                                    }

                                    @Override
                                    public void onBuyCanceled(String pid) {
                                        Log.d(TAG, "showPurchase.onBuyCanceled: " + pid);
                                    }
                                }
                        );
                        app.sdkApi.purchase(pid);
                    }
                }
        );
    }

    /**
     * Runs immediately on the caller's thread, with no readiness wait and no message back to
     * Unity.
     */
    public static void showRateUs() {
        Log.d(TAG, "showRateUs: ");
        app.sdkApi.showRateUs(app);
    }

    public static void showVideo(final String gameObject, final String method, String placement) {
        Log.d(TAG, String.format("showVideo: %s,%s,%s", gameObject, method, placement));
        app.sdkApi.showVideo(
                placement, new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        Log.d(TAG, "showVideo.onResult: " + result);
                        // Only a true result reaches Unity, as an empty message to method; a false
                        // result is only logged.
                        if (result) {
                            UnityPlayer.UnitySendMessage(gameObject, method, "");
                        }
                    }
                }
        );
    }

    /**
     * Once BaseManager is ready, sends a UserInfo carrying only the nickname. On success the
     * nickname that was passed in, not a server value, goes to successMethod; on failure an empty
     * string goes to failMethod.
     */
    public static void updateNickname(final String nickname, final String gameObject, final String successMethod,
                                      final String failMethod) {
        Log.d(TAG, String.format("updateNickname: %s,%s,%s,%s", nickname, gameObject, successMethod, failMethod));
        BaseManager.getInstance().runOnReady(
                app,
                new Runnable() {
                    @Override
                    public void run() {
                        UserInfo info = new UserInfo();
                        info.setNickname(nickname);
                        LoginManager.getInstance().updateUserInfo(
                                info,
                                new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void v) {
                                        Log.d(TAG, "updateNickname.onSuccess: ");
                                        UnityPlayer.UnitySendMessage(gameObject, successMethod, nickname);
                                    }

                                    @Override
                                    public void onFail(ErrorInfo error) {
                                        Log.e(TAG, "updateNickname.onFail: " + error.getMsg(), error.getThrowable());
                                        UnityPlayer.UnitySendMessage(gameObject, failMethod, "");
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Once BaseManager is ready, converts rankInfoJson into a RankInfo and uploads it; the outcome
     * is only logged, and Unity gets no message either way.
     */
    public static void uploadRankData(final String rankInfoJson) {
        Log.d(TAG, "uploadRankData: " + rankInfoJson);
        BaseManager.getInstance().runOnReady(
                app,
                new Runnable() {
                    @Override
                    public void run() {
                        // Malformed JSON makes Gson throw JsonSyntaxException here, inside the
                        // Runnable, and no upload is attempted.
                        RankInfo rankInfo = new Gson().fromJson(rankInfoJson, RankInfo.class);
                        LoginManager.getInstance().uploadRankData(
                                rankInfo,
                                new RequestCallback<UserResult<Void>>() {
                                    @Override
                                    public void onSuccess(UserResult<Void> v) {
                                        Log.d(TAG, "onSuccess: ");
                                    }

                                    @Override
                                    public void onFail(ErrorInfo error) {
                                        Log.e(TAG, "uploadRankData.onFail: " + error.getMsg(), error.getThrowable());
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Hook that lets a subclass rewrite the "unity" intent extra before the player is built; the
     * default returns the value unchanged, including null.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to the player; other key events take the normal
        // dispatch route, which can end in onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // app and sdkApi are assigned before the player exists, so the static entry points have an
        // SDK to use once the player starts running.
        app = this;
        sdkApi = SdkManager.getInstance().getApi(this);
        // The adjusted command line is written back into the same extra before the UnityPlayer is
        // constructed.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        // The activity is passed both as the context and as the IUnityPlayerLifecycleEvents
        // receiver for onUnityPlayerUnloaded and onUnityPlayerQuitted.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // The player is torn down before super.onDestroy, the reverse of the order used in
        // onCreate.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    /**
     * Touch, generic motion, key down and key up all go to the player, and its injectEvent result
     * decides whether the event counts as handled.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first so later getIntent calls see the new intent; then the player and
        // the SDK receive it, in that order.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
        sdkApi.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the SDK is told about restarts; the player gets no call here.
        sdkApi.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level triggers lowMemory; other trim levels reach the
        // framework alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }

    /**
     * Left empty, so the player quitting causes no action on the activity side.
     */
    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // When the player unloads, the whole task is moved to the background instead of the
        // activity finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
