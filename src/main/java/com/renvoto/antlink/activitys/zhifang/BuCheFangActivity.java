/*
 * Shows one list for three tabs (houses, cars and family members) and lets the user toggle each
 * entry's arm/disarm state, open its fence or track screen, or delete a family member. The field
 * selected holds the active tab (3 house, 2 car, 1 family) and is read by the row binder, the
 * click handlers, onOutputChanged and the car loader, so the same adapter and the same icons mean
 * different things per tab. House rows come from a server list that onOutputChanged merges with
 * the alarm controller's device list. Car rows come from an RxJava chain that fills the mDevList
 * cache, and family rows come from ZhiFangContractImpl. A toggle keeps the model or cache, the
 * icon and the view tag in step.
 */
package com.renvoto.antlink.activitys.zhifang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.sabsdk.api.client.API;
import com.prinera.sabsdk.api.client.PublicBean.DefenceStatusBean;
import com.prinera.sabsdk.api.client.PublicBean.DevBean;
import com.prinera.sabsdk.api.client.PublicBean.ListOfDevBean;
import com.prinera.sabsdk.utils.Logs;
import com.prinera.sabsdk.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.RiModel;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.renvoto.antlink.web.HttpResult;
import com.renvoto.antlink.web.MainClient;
import com.renvoto.antlink.web.ObjectCallBack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import org.json.JSONObject;

/**
 * Also acts as the click listener for the toolbar icon, the header filter labels, the delete panel
 * buttons and every row icon. onClick dispatches by view id and, for row icons, by selected.
 */
public class BuCheFangActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Matches the tab tags: 3 house, 2 car, 1 family. initComponent overwrites the initial 3 with
     * the intent's choose extra before any load starts.
     */
    private int selected = 3;
    /**
     * Tab requested by the launching intent; getIntExtra falls back to 1 (family) when the extra
     * is absent.
     */
    private int choose = 3;
    /**
     * customerId of the family member awaiting delete confirmation, set from the iv_del tag; 0
     * means no row has been picked and deletes ignores it.
     */
    private int fid = 0;

    private TabLayout tab;
    /**
     * Shared by every loader: shown through handler message 0 or an onLoading callback, hidden
     * through message 1 or a direct dismiss.
     */
    private ProgressDialog builder;
    private RelativeLayout tip;
    private LinearLayout delTip;
    private TextView yibufang, yicefang, title;
    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    /**
     * House rows for tab 3. initHouse fills it, onOutputChanged appends to it, setHouseSearch
     * filters copies of it and bcfChanged updates its entries in place, so filtered rows and the
     * full list share the same models.
     */
    private List<SearchModel> houseModels = new ArrayList<>();


    // 0 shows the progress dialog, 1 hides it
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Any other message value is ignored; message 1 checks isShowing first, so a hide with no
        // dialog up does nothing.
        @Override
        public void handleMessage(Message msg) {
            Logger.d("handleMessage:" + msg.what);
            switch (msg.what) {
                case 0:
                    builder.show();
                    break;
                case 1:
                    if (builder.isShowing()) {
                        builder.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bu_che_fang);
        // Stores this instance on the application object so other code can reach it;
        // onOutputChanged is public and is not called from within this class.
        App.getInstance().buCheFangActivity = this;
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.buchefang_title)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        // initSAB must run first: initComponent starts the requested tab's load, and the car load
        // adds its subscription to mCD.
        initSAB();
        initComponent();
    }

    /**
     * 房屋
     */
    private void initHouse() {
        Logger.d("initHouse----------------");
        User user = App.getInstance().getCurrentUser();
        Logger.d(user.toString());
        Logger.d("builder.isShowing:" + builder.isShowing());

        // Server list of this customer's devices; its entries become the house rows before any
        // controller devices are merged in.
        String url3 = "Customer/GetDeviceListByType?customerId=" + App.getInstance().getCurrentUser().getCustomerId();
        new MainClient<SearchModel>(BuCheFangActivity.this).getByAsyn(url3, null, new ObjectCallBack<SearchModel>() {
            @Override
            public void onSuccess(HttpResult<SearchModel> result) {
                // Replaces the list reference, discarding any entries onOutputChanged appended to
                // the previous list.
                houseModels = result.getList();
                for (SearchModel searchModel : houseModels) {
                    // num is the key onOutputChanged uses to skip controller devices already
                    // listed and bcfChanged uses to find the model to update.
                    searchModel.setNum(searchModel.getNumber());
                    // Example: defence 2 gives OnDefStat 1 and the add_bf icon; defence 0 or 1
                    // gives OnDefStat 0 and add_cf.
                    searchModel.setOnDefStat((searchModel.getDefence() == 2) ? 1 : 0);
                }
                // Without alarm-center credentials, no controller refresh is requested: the server's
                // houses are shown and the dialog is hidden at once. Otherwise the dialog stays up
                // until onOutputChanged merges the controller list.
                if (TextUtils.isEmpty(user.getCenterUser()) || TextUtils.isEmpty(user.getCenterPwd())) {
                    Logger.d("user{222222--");
                    slimAdapter.updateData(houseModels);
                    recyclerView.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.GONE);
                    handler.sendEmptyMessage(1);
                } else {
                    Logger.d("user{000000--");
                    handler.sendEmptyMessage(0);
                    // The controller answers through onOutputChanged, which merges its list and
                    // hides the dialog shown just above.
                    Alarm921UICtrl.RefreshDevList();
                }
            }

            // Failures are dropped: no dialog was shown for this request, so the view keeps
            // whatever state it had.
            @Override
            public void onError(String error) {
            }

            @Override
            public void onLoading() {
            }
        });
        // Records a house operation log entry for the customer; only an error is logged, so the
        // tab loads whether or not this succeeds.
        MeContractImpl.getInstance().SetOperlog(App.getInstance().getCurrentUser().getCustomerId(), "house", new CallBackListener<RiModel>() {

            @Override
            public void onSuccess(Result<RiModel> result) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {
                Logger.e("SetOperlog --onError:" + msg);
            }
        });
    }


    /**
     * 汽车
     */
    private void initCar() {
        // Without an SDK login no request is made, so the car list stays hidden behind the tip.
        if (App.getInstance().isSabLogined()) {
            getDevList();
        }


        // Same operation log as the other tabs, with the car label.
        MeContractImpl.getInstance().SetOperlog(App.getInstance().getCurrentUser().getCustomerId(), "car", new CallBackListener<RiModel>() {

            @Override
            public void onSuccess(Result<RiModel> result) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {
                Logger.e("SetOperlog --onError:" + msg);
            }
        });
    }

    /**
     * 家庭
     */
    private void initFamily() {

        // onLoading shows the dialog and both onSuccess and onError hide it. A status other than
        // 200 leaves the rows as they were; a 200 with a null or empty list shows the tip instead.
        ZhiFangContractImpl.getInstance().getFamilyList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<SearchModel>() {
            @Override
            public void onSuccess(Result<SearchModel> result) {
                if (200 == result.getStatus()) {
                    List<SearchModel> list = result.getList();
                    if (list != null && list.size() > 0) {
                        slimAdapter.updateData(list);
                        recyclerView.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        tip.setVisibility(View.VISIBLE);
                    }
                }
                if (builder.isShowing()) {
                    builder.dismiss();
                }
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e("getFamilyList --- onError:" + msg);
                if (builder.isShowing()) {
                    builder.dismiss();
                }
            }
        });
        // Same operation log as the other tabs, with the family label.
        MeContractImpl.getInstance().SetOperlog(App.getInstance().getCurrentUser().getCustomerId(), "family", new CallBackListener<RiModel>() {

            @Override
            public void onSuccess(Result<RiModel> result) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {
                Logger.e("SetOperlog --onError:" + msg);
            }
        });

    }


    /**
     * Last DevListChangedCnt read from the controller; because it starts at 0, a controller count
     * of 0 counts as already read.
     */
    private int m_DevListTableChangeCnt = 0;
    /**
     * Refilled, not appended, each time the controller reports a changed list.
     */
    public ArrayList<DevListItemContent> m_DevArrayList = new ArrayList<>();

    /**
     * Runs only while tab 3 is active. The alarm log is re-read when its change counter moves. The
     * device list is read only when RefreshDevListStat is 2 and DevListChangedCnt differs from the
     * last value seen. Both counters are remembered, so an unchanged list is not fetched or merged
     * twice.
     */
    public void onOutputChanged(final Alarm921UICtrlOutput outputObj) {
        if (selected != 3) {
            return;
        }
        Logger.d("buchefang onOutputChanged");

        if (outputObj.AlarmLogChangedCnt != m_LastAlarmLogChangedCnt) {
            m_LastAlarmLogChangedCnt = outputObj.AlarmLogChangedCnt;
            m_LogArrayList.clear();
            // The fetched alarm entries are only logged; they are not shown in the list.
            Alarm921UICtrl.GetAlarmLog(m_LogArrayList, 1);
            for (AlarmLogInfo alarmLogInfo : m_LogArrayList) {
                Logger.d("buchefang m" + "_Get New Alarm:" + alarmLogInfo.toString());
            }
        }
        if (outputObj.RefreshDevListStat == 2) {
            if (outputObj.DevListChangedCnt != m_DevListTableChangeCnt) {
                m_DevListTableChangeCnt = outputObj.DevListChangedCnt;
                m_DevArrayList.clear();
                Alarm921UICtrl.GetDevList(m_DevArrayList);


                // Snapshot taken before merging: new entries go into houseModels itself, so each
                // controller device is checked only against the server rows and earlier merges.
                // Example: server nums A and B with controller nums B and C adds only C, with an
                // empty avatar.
                List<SearchModel> modelList = new ArrayList<SearchModel>();
                modelList.addAll(houseModels);
                for (DevListItemContent content : m_DevArrayList) {
                    Log.d("device", "buchefang ID:" + content.ID);
                    Log.d("device", "buchefang Name:" + content.Name);
                    Log.d("device", "buchefang CloudID:" + content.CloudID);
                    Log.d("device", "buchefang OutIP:" + content.OutIP);
                    Log.d("device", "buchefang MediaPort:" + content.MediaPort);
                    Log.d("device", "buchefang InIP:" + content.InIP);
                    Log.d("device", "buchefang Num:" + content.Num);
                    Log.d("device", "buchefang ChannelNums:" + content.ChannelNums);
                    Log.e("device", "buchefang OnDefStat:" + content.OnDefStat);
                    Log.e("device", "buchefang OnlineStat:" + content.OnlineStat);
                    boolean isHave = false;
                    for (SearchModel sm : modelList) {
                        // No break, so the scan continues after a hit; the result is the same.
                        if (sm.getNum().equals(content.Num)) {
                            isHave = true;
                        }
                    }
                    if (!isHave) {
                        SearchModel searchModel = new SearchModel();
                        searchModel.setName(content.Name);
                        searchModel.setOnDefStat(content.OnDefStat);
                        searchModel.setNum(content.Num);
                        searchModel.setAvatar("");
                        houseModels.add(searchModel);
                    }
                }
                Logger.d("buchefang Count:" + m_DevArrayList.size());

                // The tip is shown only when neither the server nor the controller supplied a
                // house.
                if (houseModels != null && houseModels.size() > 0) {
                    slimAdapter.updateData(houseModels);
                    recyclerView.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);
                }

                // Hides the dialog initHouse showed before asking the controller to refresh.
                handler.sendEmptyMessage(1);


            }
        }
    }


    /**
     * Sets the header for the tab and starts its loader; values other than 1, 2 and 3 do nothing.
     * Only the house tab shows the two filter labels, with the all-filter title in black as the
     * active filter.
     */
    private void setTabOperator(int position) {

        switch (position) {
            case 1://我的家人
                title.setText("我的家人");
                title.setTextColor(Color.rgb(117, 117, 117));
                yibufang.setVisibility(View.GONE);
                yicefang.setVisibility(View.GONE);
                initFamily();
                break;
            case 2://我的汽车
                title.setText("我的汽车");
                title.setTextColor(Color.rgb(117, 117, 117));
                yibufang.setVisibility(View.GONE);
                yicefang.setVisibility(View.GONE);
                initCar();
                break;
            case 3://房屋
                title.setText("全部");
                title.setTextColor(Color.BLACK);
                yibufang.setVisibility(View.VISIBLE);
                yicefang.setVisibility(View.VISIBLE);
                yibufang.setTextColor(Color.rgb(117, 117, 117));
                yicefang.setTextColor(Color.rgb(117, 117, 117));
                initHouse();
                break;
        }
    }

    /**
     * Filters the house rows by OnDefStat and marks the chosen header label black. Type 1 shows
     * all rows, type 2 only rows with OnDefStat 1 and type 3 all others. Example: OnDefStat 1, 0,
     * 1 gives two rows for type 2 and one for type 3. On other tabs or with no houses it returns
     * before touching the colors.
     */
    private void setHouseSearch(int type) {
        if (selected != 3) {
            return;
        }
        if (houseModels == null || houseModels.size() == 0) {
            return;
        }
        List<SearchModel> models = new ArrayList<>();
        switch (type) {
            case 1:
                title.setTextColor(Color.BLACK);
                yibufang.setTextColor(Color.rgb(117, 117, 117));
                yicefang.setTextColor(Color.rgb(117, 117, 117));
                slimAdapter.updateData(houseModels);
                break;
            case 2:
                title.setTextColor(Color.rgb(117, 117, 117));
                yibufang.setTextColor(Color.BLACK);
                yicefang.setTextColor(Color.rgb(117, 117, 117));
                for (SearchModel model : houseModels) {
                    if (model.getOnDefStat() == 1) {
                        models.add(model);
                    }
                }
                slimAdapter.updateData(models);
                break;
            case 3:
                title.setTextColor(Color.rgb(117, 117, 117));
                yibufang.setTextColor(Color.rgb(117, 117, 117));
                yicefang.setTextColor(Color.BLACK);
                for (SearchModel model : houseModels) {
                    if (model.getOnDefStat() != 1) {
                        models.add(model);
                    }
                }
                slimAdapter.updateData(models);
                break;
        }

    }

    private CompositeDisposable mCD;

    /**
     * Reads the requested tab, wires views and the adapter, and starts the first load.
     */
    private void initComponent() {
        Intent intent = getIntent();
        choose = intent.getIntExtra("choose", 1);
        selected = choose;
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");

        tab = findViewById(R.id.buchefang_tab);
        tip = findViewById(R.id.load_tip);
        delTip = findViewById(R.id.enter_tips);

        title = findViewById(R.id.txt_title);
        yibufang = findViewById(R.id.txt_yibufang);
        yicefang = findViewById(R.id.txt_yicefang);
        title.setOnClickListener(this);
        yibufang.setOnClickListener(this);
        yicefang.setOnClickListener(this);

        // The first load is started here because the listener is added after the tabs, so
        // preselecting a tab during addTab does not reach onTabSelected.
        setTabOperator(choose);
        // The tag holds the tab number that onTabSelected parses back into selected; the boolean
        // preselects the tab that matches choose.
        tab.addTab(tab.newTab().setText("房屋").setTag(3), 3 == choose);
        tab.addTab(tab.newTab().setText("汽车").setTag(2), 2 == choose);
        tab.addTab(tab.newTab().setText("人员").setTag(1), 1 == choose);
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                Logger.d("onTabSelected:" + tab.getTag());
                // Hides the rows and shows the tip until the new tab's loader fills the list, so
                // the previous tab's rows do not appear under the new header.
                int position = Integer.parseInt(String.valueOf(tab.getTag()));
                recyclerView.setVisibility(View.GONE);
                tip.setVisibility(View.VISIBLE);
                selected = position;
                setTabOperator(position);
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {

            }
        });

        findViewById(R.id.del_cancle).setOnClickListener(this);
        findViewById(R.id.del_btn).setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_buchefang);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        slimAdapter = SlimAdapter.create();
        // One row layout serves every tab; what a row shows and which tags its icons carry depends
        // on selected when the row is bound.
        slimAdapter.register(R.layout.buchefang_item, new SlimInjector<SearchModel>() {
            @Override
            public void onInject(SearchModel dto, IViewInjector injector) {
                // Every row starts with the customerId as tag on the root, fence, track and delete
                // views and this activity as their click listener; the switch below may replace
                // some of those tags.
                injector.text(R.id.buchefang_name, dto.getName() + "")
                        .tag(R.id.buchefang_item_root, dto.getCustomerId())
                        .tag(R.id.iv_weilan, dto.getCustomerId())
                        .tag(R.id.iv_guiji, dto.getCustomerId())
                        .tag(R.id.iv_del, dto.getCustomerId())
                        .clicked(R.id.buchefang_item_root, BuCheFangActivity.this)
                        .clicked(R.id.iv_weilan, BuCheFangActivity.this)
                        .clicked(R.id.iv_guiji, BuCheFangActivity.this)
                        .clicked(R.id.iv_bcf, BuCheFangActivity.this)
                        .clicked(R.id.iv_del, BuCheFangActivity.this);
                // true selects the add_bf icon and false add_cf; each tab derives it from a
                // different field.
                boolean bcf = false;
                Map map = new HashMap();
                switch (selected) {
                    // Family rows: the flag comes from isRail, and iv_bcf carries a map of
                    // customerId and that flag, which bcfChanged flips and writes back after the
                    // server accepts.
                    case 1:
                        Logger.d(dto.getName() + ":" + dto.getAvatar());
                        Logger.d(dto.getName() + ":" + TextUtils.isEmpty(dto.getAvatar()));
                        bcf = dto.isRail();
                        if (!TextUtils.isEmpty(dto.getAvatar())) {
                            // The avatar path is appended to a fixed base address; an empty avatar
                            // falls back to the people drawable.
                            Picasso.with(BuCheFangActivity.this).load("http://server.example/" + dto.getAvatar()).into(((ImageView) injector.findViewById(R.id.iv_ava)));
                        } else {
                            injector.image(R.id.iv_ava, R.drawable.people);
                        }
                        map.put("customerId", dto.getCustomerId());
                        map.put("selected", bcf);
                        injector.visibility(R.id.iv_weilan, View.VISIBLE).visibility(R.id.iv_guiji, View.VISIBLE).tag(R.id.iv_bcf, map);

                        injector.visibility(R.id.iv_del, View.VISIBLE);
                        break;
                    case 2:
                        DevBean devBean = null;
                        // Finds the cached car for this row by DevID, skipping null entries; the
                        // last match wins, and devBean stays null when nothing matches.
                        for (DevBean bean : mDevList) {
                            if (bean != null) {
                                if (dto.getDevID().equals(bean.DevID)) {
                                    devBean = bean;
                                }
                            }
                        }

                        // A car without a cached defence status counts as disarmed; only Status 1
                        // marks it armed.
                        if (devBean != null && devBean.Status != null && devBean.Status.getDefenceStatus() != null) {
                            if (devBean.Status.getDefenceStatus().Status == 1) {
                                bcf = true;
                            }
                        }
                        injector.image(R.id.iv_ava, R.drawable.logo_1);
                        // The DevBean replaces the customerId tags on the fence and track icons,
                        // so onClick casts those tags back to DevBean for tab 2.
                        injector.visibility(R.id.iv_weilan, View.VISIBLE).visibility(R.id.iv_guiji, View.VISIBLE)
                                .tag(R.id.iv_weilan, devBean)
                                .tag(R.id.iv_guiji, devBean)
                                .tag(R.id.iv_bcf, devBean);

                        injector.visibility(R.id.iv_del, View.GONE);
                        break;
                    // House rows: armed only when OnDefStat is 1. The map gives bcfChanged the
                    // deviceId, the type that selects the server or controller path, the num used
                    // to find the model, and the shown flag.
                    case 3:
                        injector.visibility(R.id.iv_del, View.GONE);
                        injector.image(R.id.iv_ava, R.drawable.home);
                        switch (dto.getOnDefStat()) {
                            case 1:
                                bcf = true;
                                break;
                        }
                        map.put("deviceId", dto.getDeviceId());
                        map.put("type", dto.getType());
                        map.put("num", dto.getNum());
                        map.put("selected", bcf);
                        injector.visibility(R.id.iv_weilan, View.GONE).visibility(R.id.iv_guiji, View.GONE).tag(R.id.iv_bcf, map);
                        break;
                }
                if (bcf) {
                    injector.image(R.id.iv_bcf, R.drawable.add_bf);
                } else {
                    injector.image(R.id.iv_bcf, R.drawable.add_cf);
                }

            }
        }).attachTo(recyclerView);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_icon:
                refresh();
                finish();
                break;
            case R.id.txt_title:
                setHouseSearch(1);
                break;
            case R.id.txt_yibufang:
                setHouseSearch(2);
                break;
            case R.id.txt_yicefang:
                setHouseSearch(3);
                break;
            // Car rows pass their DevBean through App.carDev. Other rows parse the customerId tag
            // to int and send it as the id extra; the track and fence icons are hidden on house
            // rows, so only family rows take that branch.
            case R.id.iv_guiji:
                if (selected == 2) {
                    DevBean dto = (DevBean) view.getTag();
                    App.getInstance().carDev = dto;
                    startActivity(new Intent(this, GuiJiCarActivity.class));
                } else {
                    int id = Integer.parseInt(String.valueOf(view.getTag()));
                    startActivity(new Intent(this, YunDongGuiJiActivity.class).putExtra("id", id));
                }
                break;
            case R.id.iv_weilan:
                if (selected == 2) {
                    DevBean dto = (DevBean) view.getTag();
                    App.getInstance().carDev = dto;
                    startActivity(new Intent(this, WeiLanCarActivity.class));
                } else {
                    int id = Integer.parseInt(String.valueOf(view.getTag()));
                    startActivity(new Intent(this, BuCheFangFanceActivity.class).putExtra("id", id));
                }
                break;
            case R.id.iv_bcf:// 布撤防
                bcfChanged(view);
                break;
            case R.id.iv_del:
                // Only remembers the target and opens the confirmation panel; nothing is deleted
                // until del_btn is pressed.
                fid = Integer.parseInt(String.valueOf(view.getTag()));
                delTip.setVisibility(View.VISIBLE);
                break;
            case R.id.del_cancle:
                delTip.setVisibility(View.GONE);
                break;
            case R.id.del_btn:
                // The panel closes at once; the request finishes later and reloads the family list
                // on success.
                deletes();
                delTip.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 删除家人
     */
    private void deletes() {
        // 0 means no family row has been picked since the screen opened.
        if (fid <= 0) {
            return;
        }
        ZhiFangContractImpl.getInstance().deleteFaily(App.getInstance().getCurrentUser().getCustomerId(), fid, new CallBackListener<Object>() {

            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    ToastUtil.showToast(BuCheFangActivity.this, "删除家人成功！");
                    // Reloads from the server rather than removing the row locally.
                    initFamily();
                } else {
                    ToastUtil.showToast(BuCheFangActivity.this, "删除家人失败！");
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {
                Logger.e("deleteFaily--------onError:" + msg);
            }
        });
    }

    /**
     * Toggles the arm/disarm state of the tapped item for the current tab.
     */
    public void bcfChanged(View view) {
        switch (selected) {
            case 1:
                // The flag in the tag is the state shown; check is the requested one. Icon and tag
                // change only on a 200 reply, so a refused or failed request leaves both as they
                // were.
                final Map familyTag = (Map) view.getTag();
                final boolean check = !Boolean.valueOf(familyTag.get("selected").toString());
                Object customerId = familyTag.get("customerId");
                if (customerId != null && customerId != "") {
                    Logger.d("id:" + customerId + ",isCheck:" + check);
                    ZhiFangContractImpl.getInstance().setFailyIsRail(Integer.parseInt(customerId.toString()), check, App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<Object>() {

                        @Override
                        public void onSuccess(Result<Object> result) {
                            if (200 == result.getStatus()) {
                                if (check) {
                                    ((ImageView) view).setImageResource(R.drawable.add_bf);
                                } else {
                                    ((ImageView) view).setImageResource(R.drawable.add_cf);
                                }
                                familyTag.put("selected", check);
                                view.setTag(familyTag);
                                Log.e("BuCheFang", "setFailyIsRail");
                            }
                        }

                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onError(String msg) {
                            Logger.e(msg);
                        }
                    });
                }
                break;
            case 2:
                DevBean devBean = (DevBean) view.getTag();
                boolean onDefStat = false;
                // Reads the status cached in mDevList. optDefence changes that cache only after
                // the device confirms. A missing status counts as disarmed, as in the row binding.
                if (devBean.Status != null && devBean.Status.getDefenceStatus() != null && devBean.Status.getDefenceStatus().Status == 1) {
                    onDefStat = true;
                }
                onDefStat = !onDefStat;
                optDefence(devBean, onDefStat);
                // The icon flips at once from the cached status, before optDefence reports back.
                // When no command goes out (offline device) or it fails, optDefence redraws the
                // rows from the unchanged cache, which puts the icon back.
                if (onDefStat) {
                    ((ImageView) view).setImageResource(R.drawable.add_bf);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.add_cf);
                }
                break;
            case 3:
                // The tag was bound in onInject or written back by an earlier toggle on this row.
                final Map map = (Map) view.getTag();
                boolean isChecked = Boolean.valueOf(map.get("selected").toString());
                final String num = String.valueOf(map.get("num"));
                int deviceId = Integer.parseInt(map.get("deviceId").toString());
                final int type = Integer.parseInt(map.get("type").toString());
                Logger.d("onCheckedChanged3 ---num:" + num);
                Logger.d("onCheckedChanged3 ---isChecked:" + isChecked);

                // Type 1 devices go through the server: an armed row calls the undefence endpoint
                // and an unarmed row the defence endpoint, with the dialog up until the reply.
                if (type == 1) {
                    handler.sendEmptyMessage(0);
                    String deviceBCF = "";
                    if (isChecked) {
                        deviceBCF = "Customer/SetDeviceUnDefence?deviceId=" + deviceId;
                    } else {
                        deviceBCF = "Customer/SetDeviceDefence?deviceId=" + deviceId;
                    }
                    // Copies captured for the callback, which runs after this method has returned.
                    final boolean wasChecked = isChecked;
                    final String finalDeviceBCF = deviceBCF;
                    new MainClient<String>(BuCheFangActivity.this).getByAsyn(deviceBCF, null, new ObjectCallBack<String>() {
                        @Override
                        public void onSuccess(HttpResult result) {
                            handler.sendEmptyMessage(1);
                            // On 200 the requested state becomes the shown one: the matching house
                            // model, the icon and the tag all flip, so later filtering and the
                            // next tap agree. Any other status shows the server message and
                            // changes nothing.
                            if (result.getStatus() == 200) {
                                boolean isChecked = !wasChecked;
                                for (SearchModel searchModel : houseModels) {
                                    if (searchModel.getNum().equals(num)) {
                                        if (isChecked) {
                                            searchModel.setOnDefStat(1);
                                        } else {
                                            searchModel.setOnDefStat(0);
                                        }
                                        break;
                                    }
                                }
                                if (isChecked) {
                                    ((ImageView) view).setImageResource(R.drawable.add_bf);
                                } else {
                                    ((ImageView) view).setImageResource(R.drawable.add_cf);
                                }

                                map.put("selected", isChecked);
                                view.setTag(map);
                            } else {
                                Logger.e(finalDeviceBCF + ": " + result.getMsg());
                                Toast.makeText(BuCheFangActivity.this, "" + result.getMsg(), Toast.LENGTH_LONG).show();

                            }


                        }

                        @Override
                        public void onError(String error) {
                            handler.sendEmptyMessage(1);
                            Logger.e(finalDeviceBCF + "0: " + error);
                            Toast.makeText(BuCheFangActivity.this, "" + error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onLoading() {

                        }
                    });

                } else {
                    // Other types go to the alarm controller while the center connection is up.
                    // The row's num selects the device, then AlarmCtrl gets state 1 for an unarmed
                    // row and 2 for an armed one, the same mapping onCheckedChanged uses for a
                    // switch turned on or off. Without the connection the icon is set to add_cf
                    // and the tag keeps its old flag.
                    if (App.getInstance().isCenterStatus()) {
                        int ret = Alarm921UICtrl.OnDevListItemClick(num);
                        int state;
                        if (isChecked) {
                            state = 2;
                        } else {
                            state = 1;
                        }
                        Logger.d("onCheckedChanged3 ------- ret :" + ret + ",state:" + state);
                        int ctrlResult = Alarm921UICtrl.AlarmCtrl(state);
                        Logger.d("onCheckedChanged3 -------s :" + ctrlResult);
                        // A result of 0 flips the flag and the matching house model; any other
                        // result leaves both, and the icon below is redrawn from the unchanged
                        // flag.
                        if (ctrlResult == 0) {
                            isChecked = !isChecked;
                            for (SearchModel houseModel : houseModels) {
                                if (!houseModel.getNum().equals(num)) {
                                    continue;
                                }
                                if (isChecked) {
                                    houseModel.setOnDefStat(1);
                                } else {
                                    houseModel.setOnDefStat(0);
                                }
                                break;
                            }
                        }


                        if (isChecked) {
                            ((ImageView) view).setImageResource(R.drawable.add_bf);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.add_cf);
                        }

                        map.put("selected", isChecked);
                        view.setTag(map);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.add_cf);
                    }
                }
                break;

        }
    }


    /**
     * Empty hook run by the back icon before finish; a subclass can override it.
     */
    protected void refresh() {

    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Only changes made while the button is pressed are handled, so setChecked calls made
        // while it is not pressed are ignored.
        if (buttonView.isPressed()) {
            Object tag = buttonView.getTag();
            Logger.d("onCheckedChanged ---tag:" + tag);
            Logger.d("onCheckedChanged ---isChecked:" + isChecked);
            switch (selected) {
                case 1:
                    break;
                case 2:

                    break;
                case 3:
                    if (App.getInstance().isCenterStatus()) {
                        int ret = Alarm921UICtrl.OnDevListItemClick(String.valueOf(tag));
                        int state;
                        if (isChecked) {
                            state = 1;
                        } else {
                            state = 2;
                        }
                        Logger.d("onCheckedChanged ------- ret :" + ret + ",state:" + state);
                        Alarm921UICtrl.AlarmCtrl(state);
                    } else {
                        // Without the center connection the switch is set back to its previous
                        // value; the toast below still reports the value the user chose.
                        buttonView.setChecked(!isChecked);
                    }
                    break;
            }
            ToastUtil.showToast(BuCheFangActivity.this, (isChecked ? "开" : "关"));

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void initSAB() {
        // Shared container from the SDK API; getDevList and optDefence add their subscriptions to
        // it.
        mCD = API.GetCompositeDisposable();
    }

    /**
     * Last AlarmLogChangedCnt read; starting at 0, a controller count of 0 does not trigger a
     * read.
     */
    private int m_LastAlarmLogChangedCnt = 0;
    ArrayList<AlarmLogInfo> m_LogArrayList = new ArrayList<AlarmLogInfo>();


    /**
     * Loads every car of the SDK user with its last status, then binds them while tab 2 is active.
     * Results collect in tDevList and tDevMap and are copied into mDevList and mDevMap only when
     * the countdown set to the list size reaches zero. Until then the binder and optDefence see an
     * empty cache, not part of the new set.
     */
    private void getDevList() {
        tDevList.clear();
        tDevMap.clear();
        mDevList.clear();
        mDevMap.clear();
        // Held in an array so the anonymous classes can change it; it counts the devices still
        // expected.
        final int[] pendingDevs = new int[]{0};

        API.RefreshUserDevList()
                .flatMapObservable(new Function<List<ListOfDevBean>, ObservableSource<ListOfDevBean>>() {
                    @Override
                    public ObservableSource<ListOfDevBean> apply(@NonNull final List<ListOfDevBean> list) throws Exception {
                        pendingDevs[0] = list.size();
                        return Observable.create(new ObservableOnSubscribe<ListOfDevBean>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<ListOfDevBean> e) throws Exception {
                                // An empty list completes at once, so onComplete binds an empty
                                // list on tab 2 with the rows visible and the tip hidden. For a
                                // non-empty list this emitter does not complete; onNext calls
                                // onComplete after the last device.
                                if (list.size() == 0) {
                                    mDevList.clear();
                                    e.onComplete();
                                    return;
                                }
                                for (ListOfDevBean dto : list) {

                                    e.onNext(dto);
                                }
                            }
                        });
                    }
                })
                .flatMap(new Function<ListOfDevBean, ObservableSource<DevBean>>() {
                    @Override
                    public ObservableSource<DevBean> apply(@NonNull ListOfDevBean listOfDevBean) throws Exception {
                        // Per device: fetch its info, then its last status. flatMap runs these
                        // side by side, so devices arrive in completion order, not list order.
                        return API.GetDevInfo(listOfDevBean)
                                .flatMap(new Function<DevBean, SingleSource<DevBean>>() {
                                    @Override
                                    public SingleSource<DevBean> apply(@NonNull DevBean devBean) throws Exception {
                                        return API.RefreshDevLastStatus(devBean);
                                    }
                                })
                                .toObservable();
                    }
                })
                .doOnNext(new Consumer<DevBean>() {
                    @Override
                    public void accept(@NonNull DevBean devBean) throws Exception {
                        // Runs before observeOn, on the emitting thread. Two devices with the same
                        // DevID both stay in the list but share one map entry.
                        tDevList.add(devBean);
                        tDevMap.put(devBean.DevID, devBean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DevBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mCD.add(d);
                    }

                    @Override
                    public void onNext(@NonNull DevBean devBean) {
                        pendingDevs[0]--;
                        // The cache is copied only once all expected devices have arrived.
                        if (pendingDevs[0] == 0) {
                            mDevList.clear();
                            mDevMap.clear();
                            mDevList.addAll(tDevList);
                            mDevMap.putAll(tDevMap);
                            onComplete();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logs.e("RefreshUserDevList:onError:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logs.e("获取设备列表完成");
                        // A load that ends after the user left tab 2 is not bound.
                        if(selected!=2){
                            return;
                        }
                        // Car rows carry only name, DevID and type; the binder looks up the status
                        // in mDevList by DevID.
                        List<SearchModel> modelList=new ArrayList<>();
                        for (DevBean dev : mDevList) {
                            SearchModel searchModel=new SearchModel();
                            searchModel.setName(dev.DevName);
                            searchModel.setDevID(dev.DevID);
                            searchModel.setDevType(dev.DevType);
                            modelList.add(searchModel);
                        }
                        slimAdapter.updateData(modelList);
                        recyclerView.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.GONE);

                    }
                });


    }

    private List<DevBean> mDevList = new ArrayList<>();
    private TreeMap<String, DevBean> mDevMap = new TreeMap<>();

    private List<DevBean> tDevList = new ArrayList<>();
    private TreeMap<String, DevBean> tDevMap = new TreeMap<>();


    /**
     * Sends the defence command and, on success, writes the new state into the matching cached
     * DevBean. It does not redraw on success, because bcfChanged already flipped the icon.
     */
    private void optDefence(final DevBean dev, final boolean isOnDefence) {
        // Offline devices get a toast and no command is sent; the rows are redrawn from the cache.
        if (!dev.GetIsOnline()) {
            ToastUtils.showShortToast("设备不在线");
            slimAdapter.notifyDataSetChanged();
            return;
        }
        // Payload is the local time as 14 digits in yyyyMMddHHmmss, followed by 01 to arm or 00 to
        // disarm, 16 characters in all.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String time = sdf.format(new Date());
        time += isOnDefence ? "01" : "00";
        API.AxxxData2Dev("A140", dev.DevType, dev.DevID, time, false)
                .subscribe(new SingleObserver<JSONObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mCD.add(d);
                        // This toast shows on subscription, before any reply from the device.
                        ToastUtils.showShortToast((isOnDefence ? "布防" : "撤防") + "指令已发送");
                    }

                    @Override
                    public void onSuccess(@NonNull JSONObject jsonObject) {
                        Logs.e("布撤防成功:" + isOnDefence);
                        ToastUtils.showShortToast("布撤防成功");
                        DevBean devBean = null;
                        // Looks the car up in the current cache by DevID rather than using dev;
                        // the last match wins, and a car no longer cached is skipped.
                        for (DevBean dto : mDevList) {
                            if (dev.DevID.equals(dto.DevID)) {
                                devBean = dto;
                            }
                        }
                        if (devBean == null) {
                            return;
                        }
                        DefenceStatusBean bean = devBean.Status.getDefenceStatus();
                        if (bean == null) {
                            // A car that had no defence status gets a new one, so the next tap
                            // reads the state just confirmed.
                            bean = new DefenceStatusBean();
                        }
                        bean.Status = (isOnDefence ? 1 : 0);
                        devBean.Status.setDefenceStatus(bean);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        Logs.ee("AxxxData2Dev:" + throwable.toString());
                        slimAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A request still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
