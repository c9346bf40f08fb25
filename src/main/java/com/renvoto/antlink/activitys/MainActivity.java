/*
 * Hosts the signed-in user's main screen: it redirects to LoginActivity when no user is set,
 * switches four tab fragments in one container, and shows an unread-request badge. It starts two
 * background logins when the user has their credentials: the Alarm921 center login, whose state
 * arrives through onOutputChanged, and the ConnectManager connect-then-login flow, whose callbacks
 * this class receives. For updates, checkCode compares the server version with the installed one
 * and sets path. The update button then runs updateApk, which waits on storage permission, queues
 * a DownloadManager download and stores its id. The download receiver installs only that download,
 * and only when its signatures match this app's.
 */
package com.renvoto.antlink.activitys;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.sabsdk.api.client.API;
import com.prinera.sabsdk.api.manager.ConnectManager;
import com.prinera.sabsdk.utils.Logs;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.mall.MallFragment;
import com.renvoto.antlink.activitys.me.MeFragment;
import com.renvoto.antlink.activitys.video.VideoFragment;
import com.renvoto.antlink.activitys.zhifang.BuCheFangActivity;
import com.renvoto.antlink.activitys.zhifang.ZhiFangFragment;
import com.renvoto.antlink.model.GetCustomerTotal;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.utils.GuideView;
import com.renvoto.antlink.utils.PermissionsUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ConnectManager.OnConnectListener, ConnectManager.OnLoginListener {
    private static final String TAG = "MainActivity";
    /**
     * Tab fragments are created lazily by setTabSelection and stay null until their tab is first
     * opened; hideFragments and closeFragmetns skip the null ones.
     */
    private ZhiFangFragment zhiFangFragment;
    private VideoFragment videoFragment;
    private MeFragment meFragment;
    private MallFragment mallFragment;
    /**
     * Holds the transaction most recently begun in setTabSelection; closeFragmetns queues its
     * removals on this same object.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private ImageView iZhiFang, iShiPin, iCall, iShop, iMe;
    private RelativeLayout rTitle;
    private RelativeLayout rCall, rShiPin;
    /**
     * Current tab index, saved under "selected" in onSaveInstanceState and read back in onCreate.
     */
    private int sIndex = 0;//角标
    private int mPreIndex = 0;//保存切换前的角标
    private BroadcastReceiver receiver;
    private int choose = 1;
    private RelativeLayout tips;
    private BroadcastReceiver downloadReceiver;
    /**
     * Id returned by DownloadManager.enqueue; -1 means no update download has been queued, so the
     * download receiver ignores every completion until updateApk runs.
     */
    private long enqueue = -1;
    private TextView tv_unread;
    private DownloadManager dm;
    /**
     * Empty until checkCode finds a server version that differs from the installed one; updateApk
     * and the download receiver both derive the file name from it.
     */
    private String path = "";
    private ProgressDialog builder;
    private DevListItemContent item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are not restored: setTabSelection builds the saved tab (sIndex) again,
        // and restored copies would stay untracked by the fields and overlap it.
        super.onCreate(null);
        // Without an App instance or a current user, nothing below can run, because the rest of
        // onCreate reads the user unconditionally; the activity hands over to login and stops
        // here.
        if (App.getInstance() == null || App.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        //先判断有没有权限
        if (!getPackageManager().canRequestPackageInstalls()) {
          // Request code 6666 is also used in updateApk; both results reach
          // onRequestPermissionsResult, which forwards them to PermissionsUtils.
          ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES}, 6666);
        }
      }
        builder = new ProgressDialog(this);
        builder.setMessage("正在上传数据,请稍候......");
        // Refreshes the user record in the background; only a status of 200 replaces App's user,
        // while the rest of onCreate keeps using the user already held.
        MeContractImpl.getInstance().getCustomerUserInfo(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<User>() {
            @Override
            public void onSuccess(Result<User> result) {
                if (200 == result.getStatus()) {
                    App.getInstance().setUser(result.getData());
                }
            }

            @Override
            public void onError(String error) {
                Logger.e("getCustomerUserInfo Error:" + error);
            }

            @Override
            public void onLoading() {

            }
        });

        // App keeps a reference to this activity so other code can reach it through App.
        App.getInstance().mainActivity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("closeAll");
        // A "closeAll" broadcast queues removal of the tab fragments and then finishes the
        // activity.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("main onReceive");
                closeFragmetns();
                finish();
            }
        };
        registerReceiver(receiver, intentFilter);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // A broadcast without the extra yields 0, which never equals a real enqueue id
                    // or the initial -1.
                    long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Only the download that updateApk queued (its id is kept in enqueue, -1 before
                    // that) is handled; completions of other downloads are left to their owners.
                    if (downId != enqueue) return;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);//筛选下载任务，传入任务ID，可变参数
                    // A match with enqueue means updateApk already ran, and it assigns dm before
                    // enqueueing, so dm is set by the time this runs.
                    Cursor c = dm.query(query);
                    if (c.moveToFirst()) {
                        // Paused, pending, running and failed are all ignored; only a successful
                        // download leads to an install.
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                //下载完成安装APK

                                String uriString;
                                // uriString is only logged; the file that is checked and installed
                                // is rebuilt from path below.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                } else {
                                    uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                }
                                Log.e("uriString",uriString);
                                // lastIndexOf keeps the slash, so for a path ending in
                                // /Antlink1.2.apk apkName is "/Antlink1.2.apk", and appending it
                                // to the Downloads directory gives the same file name that
                                // updateApk passed to setDestinationInExternalPublicDir.
                                String apkName = path.substring(path.lastIndexOf("/"),path.length());
                                String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + apkName;
                                Log.e("uriString",apkPath);

                                File file = new File(apkPath);
                                // A file that fails the signature comparison is deleted and no
                                // installer is started.
                                if (!isSignedLikeThisApp(file)) {
                                    file.delete();
                                    break;
                                }
                                // On Android N and later this is a FileProvider content URI;
                                // earlier versions get a plain file URI.
                                Uri uri = getUriForFile(MainActivity.this, file);
                                Log.e("uri",uri.getPath());
                                Intent installIntent = new Intent(Intent.ACTION_VIEW);
// 由于没有在Activity环境下启动Activity,设置下面的标签
                                installIntent.setDataAndType(uri,
                                        "application/vnd.android.package-archive");
                                // NEW_TASK is needed because the activity is started through the
                                // receiver's context; the read grant lets the package installer
                                // open the content URI.
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(installIntent);
                                break;
                            case DownloadManager.STATUS_FAILED:
                                break;
                        }
                    }
                }
            }

        };
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The tab index is still taken from the real bundle even though super.onCreate was given
        // null.
        if (savedInstanceState != null) {
            sIndex = savedInstanceState.getInt("selected");
        }

        setContentView(R.layout.activity_main);
        initComponent();

        fragmentManager = getSupportFragmentManager();
        // Builds the fragment for the saved tab, or the first tab (index 0) on a fresh start.
        setTabSelection(sIndex);
        initUnRead();
        if (App.getInstance().getPushDeviceId() != null) {
            App.getInstance().updates();
        }
        User user = App.getInstance().getCurrentUser();
        Logger.i("App ---User:" + user.toString());
        // The center login starts only when both center user and password are non-empty; a return
        // of 0 means the start was accepted, and the actual result arrives later as LoginStat
        // changes in onOutputChanged.
        if (!TextUtils.isEmpty(user.getCenterUser()) && !TextUtils.isEmpty(user.getCenterPwd())) {
            int start = Alarm921UICtrl.Login(user.getCenterUser(), user.getCenterPwd(), true);
            if (0 == start) {
                Logger.i("Login Start Success");
            } else {
                Logger.i("Login Start Error");
            }
        }
        initSAB();

        checkUpdate();
        // 获取SharedPreferences的实例
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // "isguided" is 0 only on first use; it is set to 1 before the guide is shown, so the
        // guide appears once even if the user leaves midway.
        int isGuide = pref.getInt("isguided", 0);
        if (isGuide == 0) {
            // 第一次使用app
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("isguided", 1).apply();
            setGuide(false);
        }

    }

    /**
     * The APK passes only if its archive info has signatures, its package name equals this app's,
     * and its signature set equals the installed app's signature set. Comparing as HashSets
     * ignores order and collapses duplicates. Unreadable archives, missing or empty signature
     * arrays, and a failed lookup of this app's own package all return false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //1. Uri -> android.net.Uri
    //3. File -> java.io.File
    public Uri getUriForFile(Context context, File file) {

        if (context == null || file == null) {
            throw new NullPointerException();
        }

        Uri uri ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.renvoto.antlink.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
    GuideView guideView = null;

    int guideIndex = 0;
    /**
     * Each call hides the current guide view and advances guideIndex, so steps 1 to 5 point at the
     * call tab, the video tab, the fragment's call view, the title bar (drawn as a rectangle) and
     * the fragment's callHero view. A sixth call, or any call with isSkip true, only hides. Steps
     * 3 and 5 read views from zhiFangFragment, so that fragment must already exist. Tapping the
     * guide view just hides it; the next button calls this method again.
     */
    private void setGuide(boolean isSkip) {
        // 移除上一个引导向导的控件，如果有就隐藏
        if (guideView != null) {
            guideView.hide();
        }
        // 设置目标控件与引导向导图
        guideIndex++;
        if (guideIndex >= 6 || isSkip) {
            return;
        }
        View targetViewOf = rCall;// 目标控件
        if (guideIndex == 2) {
            targetViewOf = rShiPin;
        } else if (guideIndex == 3) {
            targetViewOf = zhiFangFragment.call;
        } else if (guideIndex == 4) {
            targetViewOf = rTitle;
        } else if (guideIndex == 5) {
            targetViewOf = zhiFangFragment.callHero;
        }
        GuideView.MyShape myShape = GuideView.MyShape.CIRCULAR;// 引导图为圆形
        if (guideIndex == 4) {
            myShape = GuideView.MyShape.RECTANGULAR;// 引导图为矩形
        }
        // 链式操作，Builder模式
        guideView = GuideView.Builder.newInstance(this).setTargetView(targetViewOf).setShape(myShape).setContain(false).setBgColor(getResources().getColor(R.color.bg_shadow)).setTipIndex(guideIndex)
                .setOnclickListener(new GuideView.OnClickCallback() {

                    @Override
                    public void onClickedGuideView() {// 响应点击事件
                        guideView.hide();
                    }
                }).setOnNextclickListener(new GuideView.OnClickCallback() {

                    @Override
                    public void onClickedGuideView() {// 响应点击事件
                        setGuide(false);
                    }
                }).build();
        // 显示引导向导图
        guideView.show();
    }
    /**
     * hasPermissions records the last storage-permission outcome. isUpdateing marks an update that
     * is waiting on that permission, so passPermissons can resume updateApk exactly once.
     */
    Boolean hasPermissions = false;
    Boolean isUpdateing = false;

    /**
     * Asks the server for its version name; only a status of 200 goes on to checkCode, and errors
     * are dropped silently.
     */
    private void checkUpdate() {
        MeContractImpl.getInstance().GetVersion(new CallBackListener<String>() {
          @Override
          public void onSuccess(Result<String> result) {
            if (200 == result.getStatus()) {
              checkCode(result.getData());
            }
          }

          @Override
          public void onError(String error) {
          }

          @Override
          public void onLoading() {
          }
        });
      }

      /**
       * Any textual difference from the installed versionName shows the update banner, whether the
       * server version is newer or older. For example, server "1.2" against installed "1.1" makes
       * path end in /uploads/apk/Antlink1.2.apk.
       */
      private void checkCode(String data) {
        String version = "";
        try {
          PackageManager packageManager = App.getInstance().getPackageManager();
          PackageInfo packageInfo = packageManager.getPackageInfo(App.getInstance().getApplicationContext().getPackageName(), 0);
          version = packageInfo.versionName;

          if (TextUtils.equals(data, version)) {
            ;
          } else {
            tips.setVisibility(View.VISIBLE);
            path = new StringBuffer().append("http://updates.example/").append("uploads/apk/Antlink").append(data).append(".apk").toString();
            Log.e("path", path);
          }
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }

      /**
       * Requests read and write access to external storage through PermissionsUtils; its callbacks
       * set hasPermissions, and only the granted path continues a pending update.
       */
      private void chekPermissions() {
        // 检测存储权限
        String[] premiss = new String[] {
          Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionsUtils utils = PermissionsUtils.getInstance();
        utils.chekPermissions(MainActivity.this, premiss, new PermissionsUtils.IPermissionsResult() {
          @Override
          public void passPermissons() {
            hasPermissions = true;
            if (isUpdateing) {
              isUpdateing = false;
              updateApk();
            }
          }

          @Override
          public void forbitPermissons() {
            hasPermissions = false;
            Toast.makeText(MainActivity.this, "请打开摄像和存储权限!", Toast.LENGTH_SHORT).show();
          }
        });
      }

      /**
       * On the first call without storage permission, the update is only marked pending and
       * permission is requested, and passPermissons calls back in here. With permission, the
       * download is queued into the public Downloads directory, and its id is kept in enqueue for
       * the completion receiver.
       */
      private void updateApk() {
        // The install permission is asked for only once storage access is there, so that the
        // storage request is the only one pending when it is made.
        if (hasPermissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // 请求安装包权限的premission
          String[] premiss = new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES};
          //先判断有没有权限
          if (!getPackageManager().canRequestPackageInstalls()) {
            ActivityCompat.requestPermissions(this, premiss, 6666);
          }
        }
        // 申请权限
        if (!hasPermissions) {
          isUpdateing = true;
          chekPermissions();
        } else {
          // dm is kept in a field because the completion receiver queries the same manager.
          dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
          Uri parse = Uri.parse(path);
          DownloadManager.Request request = new DownloadManager.Request(parse);
          // 设置request属性, 例如本次下载的通知显示,隐藏,漫游设置,保存目录等
          request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
          MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
          // The MIME type comes from the URL's extension, so an ".apk" path yields the
          // package-archive type.
          String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
          request.setMimeType(mimeString);
          // The destination name is the last path segment including its slash, matching the file
          // name the receiver rebuilds.
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path.substring(path.lastIndexOf("/"), path.length()));
          request.setVisibleInDownloadsUi(true);
          // 将下载请求添加到下载队列中
          enqueue = dm.enqueue(request);
        }
      }
      //回调之后
      @Override
      public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
      }

      /**
       * Hides the title bar (rl_title); the video and "me" tabs call this, and the other tabs show
       * it again.
       */
      public void hiddenToolBar() {
        findViewById(R.id.rl_title).setVisibility(View.GONE);
      }

      public void showToolBar() {
        findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
      }

      /**
       * If onCreate sent the user to login, the receivers were never registered and mCD was never
       * set. The null checks skip unregistering, and the catch absorbs the failure of clear() on a
       * null mCD.
       */
      @Override
      protected void onDestroy() {
        if (receiver != null) {
          unregisterReceiver(receiver);
        }
        if (downloadReceiver != null) {
          unregisterReceiver(downloadReceiver);
        }
        try {
          mCD.clear();
        } catch (Exception e) {
          e.printStackTrace();
        }
        super.onDestroy();
      }

      /**
       * Sets the badge from the server's request count: a positive count is shown as its number,
       * otherwise the badge is set to "0" and hidden. Non-200 statuses leave the badge as it was.
       */
      public void initUnRead() {
        MeContractImpl.getInstance().GetCustomerTotal(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<GetCustomerTotal>() {
          @Override
          public void onSuccess(Result<GetCustomerTotal> result) {
            if (200 == result.getStatus()) {
              if (result.getData().getRequests() > 0) {
                tv_unread.setText(String.valueOf(result.getData().getRequests()));
                tv_unread.setVisibility(View.VISIBLE);
              } else {
                tv_unread.setText(String.valueOf(0));
                tv_unread.setVisibility(View.GONE);
              }
            }
          }

          @Override
          public void onError(String error) {
            Logger.e("GetCustomerTotal --- onError:" + error);
          }

          @Override
          public void onLoading() {

          }
        });
      }

      /**
       * Must run after setContentView and before setTabSelection, which uses the icon fields.
       * rCall and rShiPin are the same views as the call and video click targets, and the guide
       * uses them as targets.
       */
      protected void initComponent() {
        tips = findViewById(R.id.update_tips);
        findViewById(R.id.update_btn).setOnClickListener(this);
        findViewById(R.id.update_cancle).setOnClickListener(this);
        findViewById(R.id.main_to_add).setOnClickListener(this);
        findViewById(R.id.main_to_enter).setOnClickListener(this);
        tv_unread = findViewById(R.id.unread);
        findViewById(R.id.btn_jia).setOnClickListener(this);
        findViewById(R.id.btn_people).setOnClickListener(this);
        findViewById(R.id.txt_search).setOnClickListener(this);
        findViewById(R.id.zhifang).setOnClickListener(this);
        findViewById(R.id.shipin).setOnClickListener(this);
        findViewById(R.id.call).setOnClickListener(this);
        findViewById(R.id.shop).setOnClickListener(this);
        findViewById(R.id.me).setOnClickListener(this);
        iZhiFang = findViewById(R.id.image_zhifang);
        iShiPin = findViewById(R.id.image_shipin);
        iCall = findViewById(R.id.bcf);
        iShop = findViewById(R.id.image_shop);
        iMe = findViewById(R.id.image_me);
        rCall = findViewById(R.id.call);
        rShiPin = findViewById(R.id.shipin);
        rTitle = findViewById(R.id.rl_title);
      }

      /**
       * Resets every tab icon to its normal image so that setTabSelection only has to highlight
       * the chosen one.
       */
      protected void setImage() {
        iZhiFang.setImageResource(R.drawable.home);
        iShiPin.setImageResource(R.drawable.jk);
        iCall.setImageResource(R.drawable.icon_bcf);
        iShop.setImageResource(R.drawable.gwc);
        iMe.setImageResource(R.drawable.people);
      }

      /**
       * Stores the current tab so onCreate can rebuild it after the activity is recreated.
       */
      protected void onSaveInstanceState(android.os.Bundle outState) {
        outState.putInt("selected", sIndex);
        super.onSaveInstanceState(outState);
      }

      /**
       * Hides only the fragments already created; the caller commits the transaction.
       */
      protected void hideFragments(FragmentTransaction transaction) {
        if (zhiFangFragment != null) {
          transaction.hide(zhiFangFragment);
        }
        if (meFragment != null) {
          transaction.hide(meFragment);
        }
        if (mallFragment != null) {
          transaction.hide(mallFragment);
        }
        if (videoFragment != null) {
          transaction.hide(videoFragment);
        }
      }

      /**
       * 关闭签入后的所有界面
       */
      protected void closeFragmetns() {
        if (zhiFangFragment != null) {
          transaction.remove(zhiFangFragment);
        }
        if (meFragment != null) {
          transaction.remove(meFragment);
        }
        if (mallFragment != null) {
          transaction.remove(mallFragment);
        }
        if (videoFragment != null) {
          transaction.remove(videoFragment);
        }
      }

      /**
       * tab切换
       *
       * @param index
       */
      public void setTabSelection(int index) {
        setImage();
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        sIndex = index;
        // Shows the title bar by default; the video and "me" cases hide it again.
        showToolBar();
        switch (index) {
          case 0://首页
            showToolBar();
            mPreIndex = index;
            iZhiFang.setImageResource(R.drawable.home_over);
            if (zhiFangFragment == null) {
              zhiFangFragment = new ZhiFangFragment();
              transaction.add(R.id.content, zhiFangFragment);
            } else {
              transaction.show(zhiFangFragment);
              // Reshowing the home tab reloads its own unread state, because the fragment stays
              // alive while it is hidden.
              zhiFangFragment.initUnRead();
            }
            break;
          case 1://视频
            hiddenToolBar();
            mPreIndex = index;
            iShiPin.setImageResource(R.drawable.jk_over);
            if (videoFragment == null) {
              videoFragment = new VideoFragment();
              transaction.add(R.id.content, videoFragment);
            } else {
              transaction.show(videoFragment);
              // The argument true is passed to the video fragment's own refresh on every return to
              // this tab.
              videoFragment.initData(true);
            }
            break;
          case 3://商场
            showToolBar();
            mPreIndex = index;
            iShop.setImageResource(R.drawable.gwc_over);
            if (mallFragment == null) {
              mallFragment = new MallFragment();
              transaction.add(R.id.content, mallFragment);
            } else {
              transaction.show(mallFragment);
            }
            break;
          case 4://我
            hiddenToolBar();
            mPreIndex = index;
            iMe.setImageResource(R.drawable.people_over);
            if (meFragment == null) {
              meFragment = new MeFragment();
              transaction.add(R.id.content, meFragment);
            } else {
              transaction.show(meFragment);
              meFragment.initData();
            }
            break;
          default:
            break;
        }
        transaction.commit();

      }

      /**
       * The update button downloads only when checkCode has set path; the banner hides whether or
       * not a download starts.
       */
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.update_btn:
            if (!TextUtils.isEmpty(path)){
              updateApk();
            }
            tips.setVisibility(View.GONE);
            break;
          case R.id.update_cancle:
            tips.setVisibility(View.GONE);
            break;
          case R.id.txt_search:
            startActivityForResult(new Intent(this, SearchActivity.class), 201);
            break;
          case R.id.btn_jia:
            // The plus button and the call tab both open BuCheFangActivity with choose set to 3.
            startActivity(new Intent(this, BuCheFangActivity.class).putExtra("choose", 3));
            break;
          case R.id.call:
            //布撤防界面
            startActivity(new Intent(this, BuCheFangActivity.class).putExtra("choose", 3));
            break;
          case R.id.btn_people:
            //我界面
            setTabSelection(4);
            break;
          case R.id.me:
            //我界面
            setTabSelection(4);
            break;
          //视频
          case R.id.shipin:
            setTabSelection(1);
            break;
          case R.id.shop:
            //商场
            setTabSelection(3);
            break;
          case R.id.zhifang:
            //值防
            setTabSelection(0);
            break;
          default:
            break;
        }
      }

      /**
       * Holds the last LoginStat seen, so repeated outputs with the same state are ignored.
       */
      private int m_LastLoginStat = 0;
      int deviceStat = 2;
      int deviceCount = 0;

      /**
       * Acts only when LoginStat differs from the stored value, and stores every new value,
       * including ones outside 0 to 4. State 2 marks the center as online in App and requests a
       * device-list refresh; the other states are only logged. For example, the sequence 1, 1, 2,
       * 2 logs "Login Start" once and refreshes the device list once.
       */
      public void onOutputChanged(Alarm921UICtrlOutput output) {
        Logger.i("onOutputChanged mainActivity");
        if (m_LastLoginStat != output.LoginStat) {
          m_LastLoginStat = output.LoginStat;
          switch (output.LoginStat) {
            case 0:
              Logger.i("Login Stop");
              break;
            case 1:
              Logger.i("Login Start");
              break;
            case 2:
              App.getInstance().setCenterStatus(true);
              Logger.i("App centerStatus:" + App.getInstance().isCenterStatus());
              int reValue = Alarm921UICtrl.RefreshDevList();
              android.util.Log.i("m_RefreshDevList", "ret:" + reValue);
              break;
            case 3:
              Logger.i("Password Error");
              break;
            case 4:
              Logger.i("Login Timeout");
              break;
          }
        }
      }

      ////////////////////////////////////////////////////////////////////////////// SAB
      private CompositeDisposable mCD;

      /**
       * Both listeners are registered before startConnect so the connect and login callbacks reach
       * this activity. mCD is the API's CompositeDisposable, which onDestroy clears.
       */
      private void initSAB() {
        ConnectManager.getInstance().setOnConnectListener(this);
        ConnectManager.getInstance().setOnLoginListener(this);
        ConnectManager.getInstance().startConnect();
        mCD = API.GetCompositeDisposable();

      }

      /**
       * 该方法用于监听网络连接相关流程回调
       */
      @Override
      public void onConnTimeout() {
        //连接超时
        Log.e(TAG, "连接超时");
      }

      @Override
      public void onConnStart() {
        //开始连接
        Log.e(TAG, "开始连接");
      }

      @Override
      public void onConnectOK() {
        //连接成功
        android.util.Log.e(TAG, "连接成功");
        User user = App.getInstance().getCurrentUser();
        String username = user.getSABUser();
        String password = user.getSABPwd();

        //连接成功以后可以做登陆操作
        if (!sabLogined && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
          try {
            ConnectManager.getInstance().startLogin(username, password, false);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onConnectFail(int errCode, String errMsg) {
        //连接失败
        android.util.Log.e(TAG, "连接失败");
      }

      @Override
      public void onConnDissmiss() {
        //连接断开
        android.util.Log.e(TAG, "连接断开");
      }

      /**
       * 该方法用于监听网络login流程回调
       */
      @Override
      public void onLoginTimeout() {
        //登陆超时
        Log.e(TAG, "登录超时");
      }

      @Override
      public void onLoginStart() {
        //开始登陆
        Log.e(TAG, "登录开始");
      }

      /**
       * The success is recorded both here, to stop onConnectOK from logging in again, and in App
       * for other screens.
       */
      @Override
      public void onLoginOK() {
        //登陆成功
        Log.e(TAG, "登录成功");
        sabLogined = true;
        App.getInstance().setSabLogined(true);
      }

      /**
       * 登陆错误回调
       *
       * @param errCode 错误码
       * @param errMsg  error message
       */
      @Override
      public void onLoginFail(int errCode, String errMsg) {
        String errTip = "登录失败";
        switch (errCode) {
          case 3:
            errTip += ",已登录到其他帐户";
            break;
          case 4:
            errTip += ",已在其他地方登录";
            break;
          case 5:
            errTip += ",没有权限进入";
            break;
        }
        Logs.e("登录失败 " + errCode + "　" + errMsg);
        ToastUtil.showToast(this, errTip);
      }

      @Override
      public void onLogout() {
        //用户登出回调
        Log.e(TAG, "登出");
      }

      @Override
      public void onLoginKickout() {
        //在其他地方登陆
        Log.e(TAG, "帐号在其他地方登录");
      }

      /**
       * Set only by onLoginOK; nothing shown here resets it.
       */
      private boolean sabLogined = false;

      ////////////////////////////////SAB

      private boolean isExit = false;

      /**
       * A first back press shows a hint and arms isExit, and a Timer clears it after 2000 ms. A
       * second press inside that window finishes the activity. Other keys pass through, and every
       * press returns false.
       */
      public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

          if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.showToast(this, getString(R.string.two_pressed));
            TimerTask task = new TimerTask() {
              @Override
              public void run() {
                isExit = false;
              }
            };
            Timer timer = new Timer();
            timer.schedule(task, 2000);
          } else {
            finish();
          }

        }
        return false;
      }

      private int m_LastAlarmLogChangedCnt = 0;
      ArrayList<AlarmLogInfo> m_LogArrayList = new ArrayList<AlarmLogInfo>();
      private int m_DevListTableChangeCnt = 0;
      /**
       * Device list entries kept on the activity, created empty with it and public to other code.
       */
      public ArrayList<DevListItemContent> m_DevArrayList = new ArrayList<DevListItemContent>();

    }
