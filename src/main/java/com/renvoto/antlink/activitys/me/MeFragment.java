/*
 * Shows the "me" tab: the current user's name, phone and round avatar, counters from the server,
 * and a layout that differs for hero and non-hero users, with taps leading to other screens.
 * onActivityCreated registers a "me_reload" receiver on the host activity, then initComponent
 * binds views and applies the layout and profile, and initData fetches the totals behind a
 * progress dialog. A "me_reload" broadcast repeats all of this and asks the host MainActivity to
 * refresh its unread counts. All user data comes from App's cached current user.
 */
package com.renvoto.antlink.activitys.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.LoginActivity;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.GetCustomerTotal;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;

public class MeFragment extends Fragment implements View.OnClickListener {
    private TextView mNickName, mPhone, tv_yiguoqi;
    private ImageView header;
    private TextView tv_num_beichujing, tv_num_chujing,
            tv_num_request, cj_unread, fw_unread, top2;
    /**
     * Progress dialog shown while the counters load; it is created in initComponent, so it exists
     * before initData and onDestroyView use it.
     */
    private ProgressDialog builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status bar colour is set only on API 23+, because the getColor overload taking a
        // Theme needs that level; on 21 and 22 only the system-bar flag is added.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary, getActivity().getTheme()));
            }
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    private BroadcastReceiver receiver;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("me_reload");
        // showOrHidden runs first so the layout matches the user's hero state before counters and
        // profile are filled in.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("me onReceive");
                showOrHidden();
                initData();//刷新界面
                refreshData();
                refreshUnRead();
            }
        };
        // Registered on the host activity, not the fragment, and released in onDestroyView.
        getActivity().registerReceiver(receiver, filter);//注册广播
        // initComponent must come before initData, because the data callbacks write into the views
        // and the dialog it creates.
        initComponent();
        initData();//取服务端数据
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by MainActivity or the cast
     * throws ClassCastException.
     */
    protected void refreshUnRead() {
        ((MainActivity) getActivity()).initUnRead();
    }

    protected void initComponent() {
        builder = new ProgressDialog(getActivity());
        builder.setMessage("正在获取数据,请稍候......");
        top2 = getView().findViewById(R.id.me_top2);
        mNickName = (TextView) getView().findViewById(R.id.nickName);
        mPhone = (TextView) getView().findViewById(R.id.phone);
        tv_num_beichujing = (TextView) getView().findViewById(R.id.txt_me_beichujing_num);
        tv_num_chujing = (TextView) getView().findViewById(R.id.txt_me_chujing_num);
        tv_num_request = (TextView) getView().findViewById(R.id.txt_me_requesr_num);
        cj_unread = (TextView) getView().findViewById(R.id.chujing_unread);
        fw_unread = (TextView) getView().findViewById(R.id.fuwu_unread);
        tv_yiguoqi = (TextView) getView().findViewById(R.id.txt_me_yiguoqi);
        // Red circle backgrounds for the two unread badges; initNumbers decides whether each one
        // is shown.
        AwakeningView.CircleBuilder.create()
                .fillColor(ContextCompat.getColor(getActivity(), R.color.red))
                .strokeSize(1)
                .strokeColor(ContextCompat.getColor(getActivity(), R.color.tran))
                .build().target(cj_unread).alpha(255).build();
        AwakeningView.CircleBuilder.create()
                .fillColor(ContextCompat.getColor(getActivity(), R.color.red))
                .strokeSize(1)
                .strokeColor(ContextCompat.getColor(getActivity(), R.color.tran))
                .build().target(fw_unread).alpha(255).build();
        getView().findViewById(R.id.me_header_ll).setOnClickListener(this);
        getView().findViewById(R.id.me_as_hero).setOnClickListener(this);
        getView().findViewById(R.id.me_setting).setOnClickListener(this);
        getView().findViewById(R.id.me_woyaochujing).setOnClickListener(this);
        getView().findViewById(R.id.me_chujingjilu).setOnClickListener(this);
        getView().findViewById(R.id.btn_me_service_days_ll).setOnClickListener(this);
        getView().findViewById(R.id.btn_me_help_ll).setOnClickListener(this);
        getView().findViewById(R.id.btn_me_service_ll).setOnClickListener(this);
        getView().findViewById(R.id.me_loginout).setOnClickListener(this);
        getView().findViewById(R.id.me_fanghujilu).setOnClickListener(this);
        getView().findViewById(R.id.me_about).setOnClickListener(this);
        getView().findViewById(R.id.me_fankuibangzhu).setOnClickListener(this);
        getView().findViewById(R.id.me_yuejie).setOnClickListener(this);
        getView().findViewById(R.id.me_zhuanshufuwu).setOnClickListener(this);
        getView().findViewById(R.id.me_fuwujilu).setOnClickListener(this);
        getView().findViewById(R.id.me_recharge_integral).setOnClickListener(this);
        getView().findViewById(R.id.me_womaidaode).setOnClickListener(this);
        header = (ImageView) getView().findViewById(R.id.me_header);
        showOrHidden();//根据是否是hero来显示不同界面
        refreshData();//加载用户头像
    }

    /**
     * 更新数据
     */
    public void refreshData() {
        // Reads the cached user each time, so calling it after the cache changes refreshes the
        // name, phone and avatar.
        User user = App.getInstance().getCurrentUser();
        mNickName.setText(user.getName());//刷新名字
        mPhone.setText(user.getPhone());//刷新手机号

        // The avatar address is a fixed base address plus the user's avatar path, and Picasso
        // crops the image to a circle before putting it in header.
        Picasso.with(getActivity())
                .load("http://app.example/" + user.getAvatar())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Center-crops to a square: a 300x200 source gives size 200, x =
                        // (300-200)/2 = 50 and y = 0.
                        int size = Math.min(source.getWidth(), source.getHeight());

                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        // createBitmap can return the source itself when the crop covers the whole
                        // image, so the source is recycled only when a separate copy was made.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }

                        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        // CLAMP repeats edge pixels, but the circle lies inside the square, so
                        // only the cropped image shows.
                        BitmapShader shader = new BitmapShader(squaredBitmap,
                                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        // With size 200 the radius is 100 and the circle is centered at (100,100),
                        // touching all four edges.
                        float r = size / 2f;
                        canvas.drawCircle(r, r, r, paint);

                        // The square copy is no longer needed once it has been drawn into the
                        // circular bitmap.
                        squaredBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key in the cache key of the transformed image; the key
                        // never changes because only this one transformation exists.
                        return "me_header";
                    }
                }).into(header);
    }

    public void initData() {
        MeContractImpl.getInstance().GetCustomerTotal(App.getInstance().getCurrentUser().getCustomerId(),
                new CallBackListener<GetCustomerTotal>() {
                    @Override
                    public void onLoading() {
                        // The dialog appears when loading starts, and both onSuccess and onError
                        // dismiss it.
                        builder.show();
                    }

                    @Override
                    public void onSuccess(Result<GetCustomerTotal> result) {
                        // A non-200 status leaves the counters as they were, but the dialog is
                        // still dismissed.
                        if (200 == result.getStatus()) {
                            initNumbers(result.getData());//刷新数量界面
                        }
                        builder.dismiss();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Logger.e("GetCustomerTotal --- onError:" + errorMsg);
                        builder.dismiss();
                    }
                }
        );
    }

    /**
     * Fills the three counters and shows each unread badge only for a positive count: getUnAlarms
     * 3 shows "3", while 0 hides the badge with GONE so it takes no space. tv_yiguoqi is shown
     * when getDays is zero or negative.
     */
    private void initNumbers(final GetCustomerTotal get) {
        tv_num_beichujing.setText(String.valueOf(get.getDays()));
        tv_num_chujing.setText(String.valueOf(get.getAlarms()));
        tv_num_request.setText(String.valueOf(get.getMyAlarms()));
        if (get.getUnAlarms() > 0) {
            cj_unread.setText(String.valueOf(get.getUnAlarms()));
            cj_unread.setVisibility(View.VISIBLE);
        } else {
            cj_unread.setVisibility(View.GONE);
        }
        if (get.getUnMyAlarms() > 0) {
            fw_unread.setText(String.valueOf(get.getUnMyAlarms()));
            fw_unread.setVisibility(View.VISIBLE);
        } else {
            fw_unread.setVisibility(View.GONE);
        }

        if (get.getDays() <= 0) {
            tv_yiguoqi.setVisibility(View.VISIBLE);
        } else {
            tv_yiguoqi.setVisibility(View.GONE);
        }
    }

    /**
     * 显示是否是英雄
     */
    private void showOrHidden() {
        // Hero users get the yicheng background, the two chujing entries and the blue line. Others
        // get me_ktbg and no_view, and those entries are hidden. view_hero is hidden and the
        // fanghujilu and fuwujilu entries are shown in both cases.
        if (App.getInstance().getCurrentUser().isHero()) {
            getView().findViewById(R.id.ll_hero).setBackgroundResource(R.drawable.yicheng);
            getView().findViewById(R.id.no_view).setVisibility(View.GONE);
            getView().findViewById(R.id.view_hero).setVisibility(View.GONE);

            getView().findViewById(R.id.me_woyaochujing).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.me_chujingjilu).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.me_fanghujilu).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.me_fuwujilu).setVisibility(View.VISIBLE);

            getView().findViewById(R.id.blue_line_view).setVisibility(View.VISIBLE);

            // The second header label names a different count for hero and non-hero users.
            top2.setText(getString(R.string.me_chujingshu));
        } else {
            getView().findViewById(R.id.ll_hero).setBackgroundResource(R.drawable.me_ktbg);
            getView().findViewById(R.id.no_view).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_hero).setVisibility(View.GONE);

            getView().findViewById(R.id.me_woyaochujing).setVisibility(View.GONE);
            getView().findViewById(R.id.me_chujingjilu).setVisibility(View.GONE);
            getView().findViewById(R.id.me_fanghujilu).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.me_fuwujilu).setVisibility(View.VISIBLE);

            getView().findViewById(R.id.blue_line_view).setVisibility(View.GONE);

            top2.setText(getString(R.string.me_fanghu_nums));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_as_hero://跳转到申请成为仁侠客页面
                startActivity(new Intent(getActivity(), AsHoreBeforeActivity.class));
                break;
            case R.id.me_woyaochujing://我要出警页面
                startActivity(new Intent(getActivity(), ChuJingActivity.class));
                break;
            case R.id.me_womaidaode://我买到的订单
                startActivity(new Intent(getActivity(), OrdersActivity.class));
                break;
            case R.id.btn_me_service_days_ll://跳转到充值页面
                startActivity(new Intent(getActivity(), RechargeDeviceActivity.class));
                break;
            case R.id.me_setting://系统设置
                startActivity(new Intent(getActivity(), SystemSettingsActivity.class));
                break;
            case R.id.me_fuwujilu://服务记录
                startActivity(new Intent(getActivity(), FuWuJiLuActivity.class));
                break;
            // Opens the same screen as the me_fuwujilu entry.
            case R.id.btn_me_service_ll://增值业务栏
                startActivity(new Intent(getActivity(), FuWuJiLuActivity.class));
                break;
            case R.id.me_fanghujilu://防护记录
                startActivity(new Intent(getActivity(), FangHuJiLuActivity.class));
                break;
            // The screen it opens depends on the hero flag checked at tap time.
            case R.id.btn_me_help_ll://跳转到防护记录
                if (App.getInstance().getCurrentUser().isHero()) {
                    startActivity(new Intent(getActivity(), ChuJingHistoryActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), FangHuJiLuActivity.class));
                }
                break;
            case R.id.me_chujingjilu://出警历史记录
                startActivity(new Intent(getActivity(), ChuJingHistoryActivity.class));
                break;
            case R.id.me_fankuibangzhu://反馈与帮助
                startActivity(new Intent(getActivity(), HelpsActivity.class));
                break;
            case R.id.me_header_ll://个人中心项
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.me_loginout://退出按钮
                // Logout writes customerId 0 to the default preferences and sends a "closeAll"
                // broadcast. It then opens LoginActivity and finishes the host; apply saves
                // asynchronously, so the write may finish after the screen changes.
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit().putInt("customerId", 0).apply();//清空userId
                Intent intent = new Intent();
                intent.setAction("closeAll");
                getActivity().sendBroadcast(intent);
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
            case R.id.me_about://关于抗体链
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.me_yuejie://悦借
                startActivity(new Intent(getActivity(), YueJieActivity.class));
                break;
            case R.id.me_zhuanshufuwu://专属服务
                startActivity(new Intent(getActivity(), ExclusiveServiceActivity.class));
                break;
            case R.id.me_recharge_integral://跳转到充值积分页面
                startActivity(new Intent(getActivity(), RechargeIntegralActivity.class));
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 201 is handled, and it only re-applies the hero layout
        // without reloading the counters.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201:
                    showOrHidden();//重置界面
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same activity the receiver was registered on, so the receiver does
        // not outlive this view.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // The counters still loading keep the dialog up; it goes with the view.
        builder.dismiss();
        super.onDestroyView();
    }

    /**
     * onResume, onPause and onSaveInstanceState only call super; the screen refreshes through the
     * "me_reload" broadcast or onActivityResult, not on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
