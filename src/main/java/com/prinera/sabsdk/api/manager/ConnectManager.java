/*
 * Keeps the connection and login state and reports changes to one connect listener and one login
 * listener. startConnect sends Connect and arms a 10-second timeout on sUIHandler; the "Notify"
 * reply goes to fetchConnect. startLogin sends Login when connected. Otherwise it starts
 * connecting and keeps the login in mStartLoginRunnable, which fetchConnect runs on StatusCode 2
 * and drops on any other result. RtLogin and RtError replies update login state through fetchLogin
 * and fetchError.
 */
package com.prinera.sabsdk.api.manager;

import com.prinera.sabsdk.api.core.BaseHCManager;
import com.prinera.sabsdk.api.core.JsonCmd;
import com.prinera.sabsdk.utils.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectManager extends BaseHCManager {

    /**
     * 10 * 1000 = 10000 ms, the limit for both connecting and logging in.
     */
    private static final long TIME_OUT_MILLS_SEC = 10 * 1000;

    private static ConnectManager mHCConnectManager; //单例模式
    private static boolean mIsConnect; //是否连接的标志
    private static boolean mIsLogin; //是否登陆的标志

    private OnConnectListener mOnConnectListener = null; //连接状态回调接口
    private OnLoginListener mOnLoginListener = null; //登陆状态回调接口
    private Runnable mStartLoginRunnable; //开始登陆的回调
    /**
     * 1 while a connect is awaiting its "Notify" reply, otherwise 0; mLoginFlag works the same for
     * RtLogin.
     */
    private int mConnectFlag = 0; //连接中的标志
    private int mLoginFlag = 0; //登陆中的标志

    /**
     * 登录超时的任务
     */
    private Runnable mLoginTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLoginFlag == 1) {
                if (mOnLoginListener != null) {
                    mOnLoginListener.onLoginTimeout();
                }

                mLoginFlag = 0;
            }
        }
    };
    /**
     * True while a login waits for the connection; always paired with a non-null
     * mStartLoginRunnable.
     */
    private boolean mIsNeedLogin = false;//登陆标示
    /**
     * 连接超时的任务
     */
    private Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectFlag == 1) {
                mConnectFlag = 0;

                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnTimeout();
                }
            }

            if (mIsNeedLogin) {
                mIsNeedLogin = false;
                mStartLoginRunnable = null;
                if (mOnLoginListener != null) {
                    mOnLoginListener.onLoginTimeout();
                }
            }
        }
    };

    /**
     * 构造方法
     */
    private ConnectManager() {
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static ConnectManager getInstance() {
        if (mHCConnectManager == null) {
            mHCConnectManager = new ConnectManager();
        }

        return mHCConnectManager;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        try {
            JsonCmd.DisConnect().SendToLuaAdpater();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重置登陆以及连接标志位
        mIsConnect = false;
        mIsLogin = false;
        //清除是否需要登陆的标志位
        if (mIsNeedLogin) {
            mIsNeedLogin = false;
            mStartLoginRunnable = null;
            if (mOnLoginListener != null) {
                mOnLoginListener.onLoginFail(-2, "diconnect");
            }
        }
    }

    /**
     * 是否已连接
     */
    public boolean isConnect() {
        // mIsConnect is static, so every caller sees one shared value.
        return this.mIsConnect;
    }

    public void putIsConnect(boolean connected) {
        this.mIsConnect = connected;
    }

    /**
     * 设置连接状态监听
     */
    public void setOnConnectListener(OnConnectListener listener) {
        mOnConnectListener = listener;
    }

    /**
     * 是否正在连接中
     */
    public boolean isConnecting() {
        return (mConnectFlag == 0) ? false : true;
    }

    /**
     * 开始连接
     */
    public void startConnect() {
        if (isConnecting()) {
            Logs.e("Connecting...");
            return;
        }

        try {
            disconnect();
            JsonCmd.Connect().SendToLuaAdpater();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing the old timeout first leaves exactly one pending, timed from this call.
        sUIHandler.removeCallbacks(mConnectTimeoutRunnable);
        sUIHandler.postDelayed(mConnectTimeoutRunnable, TIME_OUT_MILLS_SEC);
        mConnectFlag = 1;
        mIsConnect = false;
        mIsLogin = false;

        if (mOnConnectListener != null) {
            mOnConnectListener.onConnStart();
        }
    }

    /**
     * StatusCode 2 means connected: it reports success and runs any waiting login, then returns. 1
     * and unknown codes report failure, 3 reports onConnDissmiss, and bad JSON reports failure
     * with -1. Each of these non-success paths then fails a waiting login with -1 "connect fail".
     */
    private void fetchConnect(JSONObject json) {
        mConnectFlag = 0;

        try {
            int statusCode = json.getInt("StatusCode");
            String statusMessage = json.getString("Status");

            if (statusCode == 1) {
                mIsConnect = false;
                mIsLogin = false;

                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnectFail(statusCode, statusMessage);
                }

            } else if (statusCode == 2) {
                // Must be set before the waiting login runs; startLogin checks isConnect and would
                // otherwise queue the login again.
                mIsConnect = true;

                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnectOK();
                }

                if (mIsNeedLogin) {
                    // Cleared before run so the replayed startLogin and the connect timeout do not
                    // see a login still waiting.
                    mIsNeedLogin = false;
                    mStartLoginRunnable.run();
                    mStartLoginRunnable = null;
                }

                return;

            } else if (statusCode == 3) {
                mIsConnect = false;
                mIsLogin = false;

                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnDissmiss();
                }

            } else {
                mIsConnect = false;
                mIsLogin = false;

                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnectFail(statusCode, statusMessage);
                }
            }

        } catch (JSONException excp) {
            excp.printStackTrace();
            mConnectFlag = 0;
            mIsConnect = false;
            mIsLogin = false;

            if (mOnConnectListener != null) {
                mOnConnectListener.onConnectFail(-1, excp.getMessage());
            }
        }

        if (mIsNeedLogin) {
            mIsNeedLogin = false;
            mStartLoginRunnable = null;

            if (mOnLoginListener != null) {
                mOnLoginListener.onLoginFail(-1, "connect fail");
            }
        }
    }

    /**
     * 设置登陆监听
     */
    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    /**
     * 开始登陆
     *
     * @param user               用户名
     * @param password           密码
     * @param isRememberPassword 是否记住密码
     */
    public void startLogin(final String user, final String password, final boolean isRememberPassword) throws Exception {
        if (mLoginFlag != 0) {
            return;
        }

        if (!isConnect()) {
            if (!isConnecting()) {
                startConnect();
            }

            // Set after startConnect, because the disconnect inside startConnect would otherwise
            // fail this login at once with -2.
            mIsNeedLogin = true;
            mStartLoginRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        startLogin(user, password, isRememberPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if (mOnLoginListener != null) {
                mOnLoginListener.onLoginStart();
            }

            return;
        }

        // If the send throws, the exception leaves before any flag is set or timeout armed.
        JsonCmd.Login(user, password, isRememberPassword).SendToLuaAdpater();
        sUIHandler.removeCallbacks(mLoginTimeoutRunnable);
        sUIHandler.postDelayed(mLoginTimeoutRunnable, TIME_OUT_MILLS_SEC);
        mLoginFlag = 1;
        mIsLogin = false;

        if (mOnLoginListener != null) {
            mOnLoginListener.onLoginStart();
        }
    }

    /**
     * Clears login state locally without waiting for a reply; a pending login timeout then sees
     * mLoginFlag 0 and does nothing.
     */
    public void startLogout() {
        try {
            JsonCmd.Logout().SendToLuaAdpater();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLoginFlag = 0;
        mIsLogin = false;
    }

    /**
     * StatusCode 0 marks the user logged in; any other code, or bad JSON reported as -1, marks a
     * failure.
     */
    private void fetchLogin(JSONObject json) {
        mLoginFlag = 0;

        try {
            int statusCode = json.getInt("StatusCode");
            String statusMessage = json.getString("Status");

            if (statusCode == 0) {
                mIsLogin = true;

                Logs.ee("CM登录成功");

                if (mOnLoginListener != null) {
                    mOnLoginListener.onLoginOK();
                }
            } else {
                mIsLogin = false;

                if (mOnLoginListener != null) {
                    mOnLoginListener.onLoginFail(statusCode, statusMessage);
                }
            }

        } catch (JSONException excp) {
            excp.printStackTrace();
            mLoginFlag = 0;
            mIsLogin = false;

            if (mOnLoginListener != null) {
                mOnLoginListener.onLoginFail(-1, excp.getMessage());
            }
        }
    }

    /**
     * StatusCode 1 is a logout and keeps the connection. 2 means logged in elsewhere and clears
     * both login and connection; other codes change nothing. A missing StatusCode throws to the
     * caller.
     */
    private void fetchError(JSONObject json) throws JSONException {
        int statusCode = json.getInt("StatusCode");
        if (statusCode == 1) { //登出的状态
            mIsLogin = false;
            if (mOnLoginListener != null) {
                mOnLoginListener.onLogout();
            }

        } else if (statusCode == 2) { //异地登陆的状态
            mIsLogin = false;
            mIsConnect = false;
            if (mOnLoginListener != null) {
                mOnLoginListener.onLoginKickout();
            }
        }
    }

    /**
     * SDK返回数据
     */
    @Override
    protected void onHCJsonReceive(String event, JSONObject json) throws JSONException {
        super.onHCJsonReceive(event, json);

        if (event.equals("RtLogin")) {
            fetchLogin(json);

        } else if (event.equals("RtError")) {
            fetchError(json);
        }

    }

    /**
     * SDK提示信息
     */
    @Override
    protected void onSdkJsonReceive(String event, JSONObject json) throws JSONException {
        // Only "Notify" events carry connection results here.
        super.onSdkJsonReceive(event, json);

        if (event.equals("Notify")) {
            fetchConnect(json);
        }

    }

    /**
     * 设备连接状态的回调集合
     */
    public interface OnConnectListener {
        /**
         * 连接开始
         */
        public void onConnStart();

        /**
         * 连接成功
         */
        public void onConnectOK();

        /**
         * 连接失败
         */
        public void onConnectFail(int statusCode, String statusMessage);

        /**
         * 连接超时
         */
        public void onConnTimeout();

        /**
         * 断开连接
         */
        public void onConnDissmiss();
    }

    /**
     * 设备登陆状态的回调
     */
    public interface OnLoginListener {
        /**
         * 登陆开始
         */
        public void onLoginStart();

        /**
         * 登陆成功
         */
        public void onLoginOK();

        /**
         * 登陆超时
         */
        public void onLoginTimeout();

        /**
         * 登陆失败
         */
        public void onLoginFail(int statusCode, String statusMessage);

        /**
         * 登出成功
         */
        public void onLogout();

        /**
         * 登陆被踢
         */
        public void onLoginKickout();
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    /**
     * True only between sending Login and its reply, timeout or logout.
     */
    public boolean isLoginning() {
        return mLoginFlag == 1;
    }
}
