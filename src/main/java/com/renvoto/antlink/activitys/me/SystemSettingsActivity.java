/*
 * Runs the settings screen, which has rows that open other screens, a switch that sends the user's
 * offline flag to the server, and an update check that can download a new APK. Clicks from every
 * row, the update panel buttons and the toolbar back icon all reach the single onClick, which
 * switches on the view id. The update flow runs in order. checkUpdate asks the server for a
 * version string. checkCode compares it with the installed versionName and, when they differ,
 * fills path and shows the tips panel. The panel's confirm button then calls updateApk, but only
 * if path is non-empty.
 */
package com.renvoto.antlink.activitys.me;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.ModifyPassWordActivity;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

public class SystemSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private SwitchCompat switchCompat;
    private DownloadManager downloadManager;
    private long downloadId;
    private RelativeLayout tips;
    /**
     * Download URL of the newer APK. It stays empty until checkCode finds a differing server
     * version, and the update_btn case relies on that to skip the download.
     */
    private String path = "";
    /**
     * Application context, set in onCreate and used for the "already latest" toast in checkCode.
     */
    Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_settings);
        mContext = App.getInstance().getApplicationContext();
        // The toolbar gets the settings title and a back icon whose clicks reach onClick's
        // left_icon case; the right icon is hidden.
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_shezhi)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        initComponent();
    }

    private void initComponent() {
        findViewById(R.id.system_account).setOnClickListener(this);
        findViewById(R.id.system_address).setOnClickListener(this);
        findViewById(R.id.system_linker).setOnClickListener(this);
        findViewById(R.id.system_trace).setOnClickListener(this);
        findViewById(R.id.update_btn).setOnClickListener(this);
        findViewById(R.id.update_cancle).setOnClickListener(this);

        switchCompat = findViewById(R.id.system_offline);
        // The switch starts from the cached user flag. This is set before the listener is
        // attached, so this setChecked sends nothing to the server.
        switchCompat.setChecked(App.getInstance().getCurrentUser().isOffline());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The revert in onError comes back here; it matches the stored state and is not sent again.
                if (isChecked == App.getInstance().getCurrentUser().isOffline()) return;
                // Sends the new flag with the customer id. The local flag changes only after the
                // server answers with status 200.
                MeContractImpl.getInstance().UpdateCustomerOffline(App.getInstance().getCurrentUser().getCustomerId(), isChecked, new CallBackListener<Object>() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onSuccess(Result<Object> result) {
                        Logger.d(result.toString());
                        // Only status 200 counts as success. Any other status goes through onError
                        // with the server message, so the switch is reverted just as on a network
                        // failure.
                        if (200 == result.getStatus()) {
                            // Later toggles are compared against this stored value by the guard at
                            // the top of the listener.
                            App.getInstance().getCurrentUser().setOffline(isChecked);
                            if (isChecked)
                                ToastUtil.showToast(SystemSettingsActivity.this, "已设置为离线！");
                            else
                                ToastUtil.showToast(SystemSettingsActivity.this, "已设置为在线！");
                        } else {
                            onError(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Returns the switch to the position that matches the stored flag, which
                        // was left unchanged.
                        buttonView.setChecked(!isChecked);
                        ToastUtil.showToast(SystemSettingsActivity.this, "设置离线模式失败！");
                        Logger.e("UpdateCustomerOffline-----onError:" + errorMsg);
                    }
                });
            }
        });

        findViewById(R.id.system_help).setOnClickListener(this);
        findViewById(R.id.system_update).setOnClickListener(this);
        findViewById(R.id.system_secrecy).setOnClickListener(this);
        findViewById(R.id.system_contract).setOnClickListener(this);
        tips = findViewById(R.id.update_tips);
    }

    @Override
    public void onClick(View v) {
        // Ids that no case matches do nothing.
        switch (v.getId()) {
            case R.id.system_account:
                startActivity(new Intent(this, ModifyPassWordActivity.class));
                break;
            case R.id.system_address:
                startActivity(new Intent(this, AddressActivity.class)
                        .putExtra("type", 0));
                break;
            case R.id.system_linker:
                startActivity(new Intent(this, LinkerActivity.class));
                break;
            case R.id.system_trace:
                break;
            case R.id.system_help:
                startActivity(new Intent(this, QuestionActivity.class));
                break;
            case R.id.system_secrecy:
                startActivity(new Intent(this, HelpActivity.class)
                        .putExtra("id", 4)
                        .putExtra("title", "保密协议")
                        .putExtra("type", 1));
                break;
            case R.id.system_contract:
                startActivity(new Intent(this, HelpActivity.class)
                        .putExtra("id", 6)
                        .putExtra("title", "法律条款与隐私政策")
                        .putExtra("type", 1));
                break;
            case R.id.update_btn:
                // path is empty until checkCode has found a differing version. If no check has
                // completed, the button only hides the panel.
                if (!TextUtils.isEmpty(path)) {
                    updateApk();
                }
                // The panel is hidden whether or not a download was started.
                tips.setVisibility(View.GONE);
                break;
            case R.id.update_cancle:
                tips.setVisibility(View.GONE);
                break;
            case R.id.system_update:
                checkUpdate();
                break;
            case R.id.left_icon:
                finish();
                break;
        }
    }

    /**
     * Asks the server for the current version string. Only a status 200 answer goes on to
     * checkCode; other statuses and errors end with no message.
     */
    private void checkUpdate() {
        MeContractImpl.getInstance().GetVersion(new CallBackListener<String>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<String> result) {
                if (200 == result.getStatus()) {
                    checkCode(result.getData());
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * version is the server's version string, compared as text with the installed versionName.
     */
    private void checkCode(String version) {
        String currentVersion = "";
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            // Flag 0 requests only the basic package info, which is enough for versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(App.getInstance().getApplicationContext().getPackageName(), 0);
            currentVersion = packageInfo.versionName;
            // This is plain string inequality, so any difference counts as an update. For example,
            // server "1.2" against installed "1.3" still shows the panel.
            if (!TextUtils.equals(version, currentVersion)) {
                tips.setVisibility(View.VISIBLE);
                // The file name is "Antlink" + version + ".apk", so version 1.3 gives
                // .../uploads/apk/Antlink1.3.apk.
                path = new StringBuffer()
                        .append("http://app.server.example/")
                        .append("uploads/apk/")
                        .append("Antlink")
                        .append(version)
                        .append(".apk")
                        .toString();
                Log.e("path", path);
            } else {
                ToastUtil.showToast(mContext, "您已安装最新版本！");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, neither the panel nor the toast is shown, and path
            // keeps its earlier value.
            e.printStackTrace();
        }
    }

    /**
     * Hands the download of path to the system DownloadManager, which runs it outside this
     * activity and lists it in the downloads UI. This method only saves the file; it does not
     * install it.
     */
    private void updateApk() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(path);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE |
                        DownloadManager.Request.NETWORK_WIFI);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is derived from the URL's extension, which here is ".apk".
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(path));
        request.setMimeType(mimeString);
        // The name is taken from the last "/" onward, so it keeps the leading slash, e.g.
        // "/Antlink1.3.apk" under Downloads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path.substring(path.lastIndexOf("/"), path.length()));
        request.setVisibleInDownloadsUi(true);
        downloadId = downloadManager.enqueue(request);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
