/*
 * Shows a map with the user's own position, markers for online family members and for houses, a
 * horizontal family strip with pending voice chats, and a notice banner for rail-out or alarm
 * records. Setup in onActivityCreated registers six activity broadcast receivers, builds the views
 * and map, and fires several requests whose callbacks fill familyList, the marker lists and the
 * banner. A 30-second timer re-fetches the family list each time a successful fetch restarts it,
 * and each location fix from MapUtils uploads the position with a rail-out flag and refreshes the
 * houses. Holding the microphone button records through RecorderService and sends the file as a
 * chat, while the call_hero button records through RecordActivity and submits the upload as an
 * alert. onDestroy stops the map, player, timer and receivers.
 */
package com.renvoto.antlink.activitys.zhifang;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.mm.opensdk.utils.Log;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.call.RecordActivity;
import com.renvoto.antlink.activitys.me.ChuJingActivity;
import com.renvoto.antlink.activitys.me.SettingsActivity;
import com.renvoto.antlink.activitys.me.YueJieActivity;
import com.renvoto.antlink.model.ChatModel;
import com.renvoto.antlink.model.GetDevice;
import com.renvoto.antlink.model.LatLngs;
import com.renvoto.antlink.model.RailoutModel;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.model.SetChatReaded;
import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.model.UpdateLocGetFamily;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.call.CallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.video.VideoContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.network.RoProgressListener;
import com.renvoto.antlink.ui.NavDialog;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.utils.CustomValidTimer;
import com.renvoto.antlink.utils.MapUtils;
import com.renvoto.antlink.utils.RecorderService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import pl.droidsonroids.gif.GifImageView;

/**
 * One instance is both the click listener for every button wired in initComponent, which onClick
 * tells apart by view id, and the touch listener for the microphone button.
 */
public class ZhiFangFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Its lifecycle is driven by hand: onCreate in onActivityCreated, and onResume, onPause,
     * onSaveInstanceState and onDestroy from the matching fragment callbacks.
     */
    private MapView mMapView = null;
    /**
     * Last fix that produced a new self marker. Starting at 0.0 means the first fix passes the
     * change test in initMapUtils only if both its latitude and its longitude are non-zero.
     */
    private double preLat = 0.0d;
    private double preLng = 0.0d;
    /**
     * Cleared by doAddmarkers after the first full framing, so later family refreshes leave the
     * camera where the user put it.
     */
    private boolean isFirst = true; // 首次加载家人标记时调整视角
    //家人
    private List<Marker> markers = new ArrayList<>();
    /**
     * House markers rebuilt by addHouse on every device-list response; the fw button shows only
     * these.
     */
    private List<Marker> houseMarkers = new ArrayList<>();
    /**
     * Marker for the current user. It is set either from the hideIV snapshot in initMapUtils or by
     * doAddmarkers for the family entry with customer id "0". Each replacement removes the
     * previous marker first, so at most one such marker stays tracked here.
     */
    private Marker self = null;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * A single progress dialog shared by initRail, initYueJie and the chat send in stopRecord. Its
     * message is switched to the sending text before a send and set back after a successful
     * response.
     */
    private ProgressDialog builder;
    private BroadcastReceiver railoutTipReceiver;
    private BroadcastReceiver alarmTipReceiver;
    private BroadcastReceiver chatReceiver;
    private BroadcastReceiver onlineReceiver;
    private BroadcastReceiver msgReceiver;
    private BroadcastReceiver newrailReceiver;
    private ArrayList<DevListItemContent> devListItemContents;
    private DevListItemContent item;

    private MapUtils mapUtils;

    private TextView tip;
    private View zhifangTip;
    private TextView toAdd;

    /**
     * Set in initFamily: true when the fetched list holds exactly one entry. An empty list leaves
     * it false. The jr button shows the add tip instead of framing markers while it is true.
     */
    private boolean noFamily = false;
    private boolean cars = true;
    /**
     * Set by addHouse; true for a null or empty device list, which makes the fw button show the
     * add tip.
     */
    private boolean noHouse = false;
    /**
     * Which flow the add tip's button opens, passed as the "choose" extra to BuCheFangActivity:
     * the jr button sets 1, cl sets 2 and fw sets 3.
     */
    private int choose = 1;
    private ImageView hideIV;
    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    /**
     * Null until the first successful family fetch; the chat and online receivers return early
     * while it is null. Its order is set in initFamily: self first, then online members, then
     * offline ones.
     */
    List<SearchModel> familyList;
    /**
     * Drives the family polling loop. It is started only from a successful initFamily response and
     * is nulled in onDestroy, which ends the loop.
     */
    private CustomValidTimer timer;
    /**
     * call_tips is visible while recording; play_tips is visible while a voice chat is loading or
     * playing.
     */
    private GifImageView call_tips;
    private GifImageView play_tips;
    public ImageView call;
    public ImageView callHero;
    private TextView msg_point;

    /**
     * 0 means a rail-out notice and any other value means an alarm notice; onClick reads it to
     * pick which activity the banner opens.
     */
    private int tips_type = 0;

    private MediaPlayer mediaPlayer;
    /**
     * Count of online members with coordinates from the last addMarkers pass. doAddmarkers
     * compares the marker count against it to know when every asynchronous avatar load has
     * produced its marker.
     */
    private int onlines = 0;

    /**
     * Latest fix, updated on every location callback even when the self marker is not rebuilt. It
     * is used to centre on the user and as the start point of navigation, and stays 0.0 until the
     * first fix.
     */
    private double nowLat;
    private double nowLng;

    /**
     * Guards RecorderService so a repeated ACTION_DOWN doesn't start it twice and an ACTION_UP
     * without a recording does nothing.
     */
    private boolean recording = false;

    public ZhiFangFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Adds the system-bar flag on Lollipop and later, but sets the colour only on M and later,
     * because getColor(int, Theme) needs API 23.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置沉浸色，改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary, getActivity().getTheme()));
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_zhi_fang, container, false);
    }


    /**
     * View lookups happen here, not in onCreateView, because getView() is non-null only after
     * onCreateView returns. The map must get onCreate(savedInstanceState) before initComponent
     * calls getMap.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMapView = getView().findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);

        // Every receiver is registered on the host activity under a plain action string, and
        // onDestroy unregisters all six.
        railoutTipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("zhifang onReceive");
                updateTips(0);
            }
        };
        getActivity().registerReceiver(railoutTipReceiver, new IntentFilter("showTips"));

        alarmTipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("chujing onReceive");
                updateTips(1);
            }
        };

        getActivity().registerReceiver(alarmTipReceiver, new IntentFilter("chujingTips"));

        // The "chat_data" extra is expected as message|chatId|customerId. For example, "path|42|7"
        // yields msg "path", chatId 42 and customer "7". Extra fields beyond the third are
        // ignored.
        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("chat_data");
                Log.e("ZhiFang", "initUnRead onReceive" + data);
                if (data == null || familyList == null) return;
                // String.split takes a regex, so the pipe is escaped; an unescaped pipe would
                // match the empty string and split between every character.
                String[] strings = data.split("\\|");
                // Fewer than three fields, or a chat id that is not an integer, drops the
                // broadcast without touching the list.
                if (strings.length < 3) return;
                int chatId;
                try {
                    chatId = Integer.parseInt(strings[1]);
                } catch (NumberFormatException e) {
                    return;
                }
                ChatModel chatModel = new ChatModel();
                chatModel.setChatId(chatId);
                chatModel.setMsg(strings[0]);
                String customerID = strings[2];
                // Only the first member whose id matches receives the chat. With no match, the
                // chat is dropped but the adapter is still refreshed.
                for (SearchModel family :
                        familyList) {

                    if (family.getCustomerId().equals(customerID)) {
                        // Prepending puts the newest chat at index 0, which is the one a tap on
                        // the member's row plays and removes.
                        family.getChats().add(0, chatModel);
                        break;
                    }
                }
                slimAdapter.updateData(familyList);
            }
        };

        getActivity().registerReceiver(chatReceiver, new IntentFilter("zhifang.newchat"));

        // Only marks a member online and never offline. Markers are then rebuilt from scratch, so
        // onlines and the marker set reflect the change.
        onlineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("familyId");
                Log.e("ZhiFang", "familyOnline onReceive" + data);
                if (familyList == null) return;
                for (SearchModel family :
                        familyList) {
                    if (family.getCustomerId().equals(data)) {
                        family.setOnline(true);
                        break;
                    }

                }
                slimAdapter.updateData(familyList);
                addMarkers();
            }
        };

        getActivity().registerReceiver(onlineReceiver, new IntentFilter("zhifang.familyOnline"));

        // Triggered by broadcasts to re-query the total unread count for the message badge.
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initUnRead();
            }
        };

        getActivity().registerReceiver(msgReceiver, new IntentFilter("zhifang.initUnRead"));

        // Re-fetches the rail polygon so later rail-out checks in initData use the new shape.
        newrailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initRail();
            }
        };

        getActivity().registerReceiver(newrailReceiver, new IntentFilter("zhifang.newrail"));


        // Must run before the requests below, because it creates builder, tip, msg_point, the
        // adapter and aMap, which their callbacks use. It also starts location.
        initComponent();

        updateLast();

        initRail();

        initYueJie();

        initUnRead();

        initChujing();

        // The success handler starts polling only if timer is non-null when the response is
        // handled, so the first fetch begins the loop only once the assignment below has happened.
        initFamily();

        // 30 * 1000L = 30000 ms in total with a tick every 1000 ms; the ticks do nothing.
        timer = new CustomValidTimer(30 * 1000L, 1000L);

        timer.setCustomValidTimerListener(new CustomValidTimer.CustomValidTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A successful fetch restarts the timer, giving a refresh roughly every 30 s plus
                // request time. An error or a non-200 status doesn't restart it, so polling stops
                // until something else calls initFamily.
                initFamily();
            }
        });


    }

    /**
     * Fire-and-forget notice update for the current user; only a failure is logged.
     */
    private void updateLast() {
        ZhiFangContractImpl.getInstance().UpdateCustomerLastNotice(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<Object>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String err) {
                Logger.e("updateLast err: " + err);
            }

            @Override
            public void onSuccess(Result<Object> result) {

            }
        });
    }

    /**
     * Orders the fetched members as follows. The entry with id "0" goes to index 0 and copies its
     * offline flag onto the current user. Online members go to index 0, or to index 1 once that
     * entry is in front, and offline members are appended. For example, A online, B offline, "0",
     * C online gives [A], [A,B], [0,A,B], [0,C,A,B]. Online members therefore end up in reverse
     * arrival order.
     */
    private void initFamily() {
        ZhiFangContractImpl.getInstance().GetAllFamilyList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<SearchModel>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<SearchModel> result) {
                // onDestroy 后 timer 为 null，不再处理
                if (result.getStatus() == 200 && timer != null) {
                    timer.start();

                    List<SearchModel> list = result.getList();
                    // Capacity hint only; the list still starts empty.
                    List<SearchModel> sortedFamily = new ArrayList<>(list.size());

                    //自己排第一
                    for (SearchModel familyItem :
                            list) {
                        if (familyItem.getCustomerId().equals("0")) {
                            sortedFamily.add(0, familyItem);
                            App.getInstance().getCurrentUser().setOffline(familyItem.isOffline());
                        } else {
                            //在线用户优先
                            if (familyItem.isOnline()) {
                                // 自己尚未加入时排在最前
                                sortedFamily.add(sortedFamily.isEmpty() || !sortedFamily.get(0).getCustomerId().equals("0") ? 0 : 1, familyItem);
                            } else {
                                sortedFamily.add(familyItem);
                            }

                        }

                    }
                    familyList = sortedFamily;
                    // The adapter gets the new sorted list before the markers are rebuilt from the
                    // same list.
                    slimAdapter.updateData(familyList);

                    // 只有自己时没有家人
                    noFamily = familyList == null || familyList.size() == 1;

                    // Rebuilds the family markers from the fresh list and recounts onlines.
                    addMarkers();
                }

            }

            @Override
            public void onError(String err) {
            }
        });
    }


    /**
     * Wires views and listeners, loads the user's circular avatar into hideIV for the self marker
     * icon, binds the family strip, and creates the map and location source on first call.
     */
    protected void initComponent() {

        msg_point = getView().findViewById(R.id.msg_point);
        AwakeningView.CircleBuilder.create()
                .fillColor(ContextCompat.getColor(getActivity(), R.color.red))  //支持填充色
                .strokeColor(ContextCompat.getColor(getActivity(), R.color.tran)) //支持描边色
                .build().alpha(255).target(msg_point).build();

        call = getView().findViewById(R.id.iv_call);

        call.setOnTouchListener(this);

        call_tips = getView().findViewById(R.id.call_tips);

        play_tips = getView().findViewById(R.id.play_tips);

        // Created once here and reused by every request that shows progress.
        builder = new ProgressDialog(getActivity());
        builder.setMessage("正在获取数据,请稍候......");

        tip = getView().findViewById(R.id.tv_tip);
        tip.setOnClickListener(this);

        zhifangTip = getView().findViewById(R.id.enter_tips);

        toAdd = getView().findViewById(R.id.zhifang_to_add);
        toAdd.setOnClickListener(this);

        getView().findViewById(R.id.zhifang_to_enter).setOnClickListener(this);

        AwakeningView.RectangleBuilder.create()
                .strokeColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))  //支持描边色
                .fillColor(ContextCompat.getColor(getActivity(), R.color.white)) //支持填充色
                .connerAll(15)
                .build().target(tip).alpha(255).build();


        hideIV = getView().findViewById(R.id.hide_imageView);
        // Placeholder and error both use mark_r, so hideIV always holds some image when
        // initMapUtils snapshots it for the self marker.
        String url = "http://api.vendor.example/" + App.getInstance().getCurrentUser().getAvatar();
        Picasso.with(getActivity()).load(url).error(R.drawable.mark_r).
                placeholder(R.drawable.mark_r).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Centre-crops to a square, then paints a circle. For example, a 200x120 source
                // gives size 120, x 40, y 0, a 120x120 crop from (40,0), and a circle of radius 60
                // centred at (60,60).
                int size = Math.min(source.getWidth(), source.getHeight());

                int x = (source.getWidth() - size) / 2;
                int y = (source.getHeight() - size) / 2;

                Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                // createBitmap can return the source itself when the crop covers it exactly, so
                // source is recycled only when a new bitmap was made. Picasso expects the
                // transform to recycle the source when it returns a different bitmap.
                if (squaredBitmap != source) {
                    source.recycle();
                }

                Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                // CLAMP tiling with a shader lets drawCircle copy the square's pixels inside the
                // circle only; the area outside is left undrawn.
                BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                paint.setShader(shader);
                paint.setAntiAlias(true);

                float r = size / 2f;
                canvas.drawCircle(r, r, r, paint);

                // Safe to recycle here because its pixels have already been drawn into the
                // returned bitmap.
                squaredBitmap.recycle();
                return bitmap;
            }


            @Override
            public String key() {
                return "";
            }
        }).into(hideIV);

        // All seven navigation buttons share onClick, which tells them apart by id.
        getView().findViewById(R.id.zhifang_image_jr).setOnClickListener(this);
        getView().findViewById(R.id.zhifang_image_cl).setOnClickListener(this);
        getView().findViewById(R.id.zhifang_image_fw).setOnClickListener(this);
        getView().findViewById(R.id.zhifang_image_gj).setOnClickListener(this);
        getView().findViewById(R.id.zhifang_image_wl).setOnClickListener(this);
        getView().findViewById(R.id.zhifang_image_sz).setOnClickListener(this);
        getView().findViewById(R.id.zhifang_image_xx).setOnClickListener(this);

        callHero = getView().findViewById(R.id.call_hero);
        callHero.setOnClickListener(this);

        // Horizontal strip of family members; nested scrolling is off so it doesn't hand scroll to
        // a parent.
        recyclerView = getView().findViewById(R.id.rv_family);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // One row layout per SearchModel. onInject binds name, avatar, click handling and the
        // unread badge each time a row is bound.
        slimAdapter = SlimAdapter.create();

        slimAdapter
                .register(R.layout.family_item, new SlimInjector<SearchModel>() {

                    @Override
                    public void onInject(final SearchModel data, final IViewInjector injector) {

                        // The row root is tagged with its SearchModel so the click handler reads
                        // the currently bound member from the view.
                        injector.text(R.id.family_name, data.getName())
                                .tag(R.id.family_item_root, data)
                                .with(R.id.family_header, new IViewInjector.Action<ImageView>() {
                                    @Override
                                    public void action(ImageView imageView) {

                                        // Online styling (cover, border and name colour) is
                                        // applied only in the load's onSuccess. A member without
                                        // an avatar, or whose load fails, gets none of it from
                                        // this binding.
                                        if (!TextUtils.isEmpty(data.getAvatar())) {

                                            Picasso.with(getActivity()).load("http://api.vendor.example/" + data.getAvatar()).transform(new Transformation() {
                                                @Override
                                                public Bitmap transform(Bitmap source) {
                                                    int size = Math.min(source.getWidth(), source.getHeight());

                                                    int x = (source.getWidth() - size) / 2;
                                                    int y = (source.getHeight() - size) / 2;

                                                    Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                                                    if (squaredBitmap != source) {
                                                        source.recycle();
                                                    }

                                                    Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

                                                    Canvas canvas = new Canvas(bitmap);
                                                    Paint paint = new Paint();
                                                    BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                                                    paint.setShader(shader);
                                                    paint.setAntiAlias(true);

                                                    float r = size / 2f;
                                                    canvas.save();
                                                    // Radius r - 2 leaves a 2-pixel blank margin, so a
                                                    // 100-pixel square gets a circle of radius 48
                                                    // centred at (50,50).
                                                    canvas.drawCircle(r, r, r - 2, paint);

                                                    squaredBitmap.recycle();
                                                    return bitmap;
                                                }

                                                @Override
                                                public String key() {
                                                    return "header_key";
                                                }
                                            }).into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    Log.e("ZhiFang", "isOnLine:" + data.getName() + "|" + data.isOnline());
                                                    // Online shows the border, hides the reover_view
                                                    // cover and colours the name header_green; offline
                                                    // reverses all three with a white name.
                                                    if (data.isOnline()) {
                                                        injector.visibility(R.id.reover_view, View.GONE)
                                                                .textColor(R.id.family_name, ContextCompat.getColor(getActivity(), R.color.header_green));
                                                        injector.visibility(R.id.family_headerborder, View.VISIBLE);
                                                    } else {
                                                        injector.visibility(R.id.reover_view, View.VISIBLE)
                                                                .textColor(R.id.family_name, ContextCompat.getColor(getActivity(), R.color.white));
                                                        injector.visibility(R.id.family_headerborder, View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onError() {

                                                }
                                            });
                                        }

                                    }
                                }).clicked(R.id.family_item_root, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the member from the tag set in onInject.
                                SearchModel data = (SearchModel) v.getTag();
                                // The "0" entry shows the self marker and centres on the latest
                                // fix at zoom 15.
                                if (data.getCustomerId().equals("0")) {
                                    if (self != null) self.setVisible(true);
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(nowLat, nowLng), 15));
                                } else {
                                    // An online member with both coordinates is centred at zoom
                                    // 15; an offline member gets a toast. In both cases a pending
                                    // chat still plays below.
                                    if (data.isOnline()) {
                                        if (data.getLng() != null && data.getLat() != null) {
                                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.getLat(), data.getLng()), 15));
                                        }
                                    } else {
                                        ToastUtil.showToast(getActivity(), "该用户不在线!");
                                    }
                                    if (data.getChats() != null && data.getChats().size() > 0) {

                                        // Removed locally before the server confirms, so the
                                        // adapter refresh lowers the row badge at once. A
                                        // successful setChatReaded re-queries the total unread
                                        // count through initUnRead.
                                        ChatModel chatModel = data.getChats().remove(0);

                                        String url = chatModel.getMsg();
                                        final int chatId = chatModel.getChatId();

                                        // The chat's msg field is a server-relative path appended
                                        // to the base URL.
                                        play("http://api.vendor.example/" + url);

                                        slimAdapter.updateData(familyList);

                                        SetChatReaded setChatReaded = new SetChatReaded();
                                        setChatReaded.setChatId(chatId);
                                        setChatReaded.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());

                                        ZhiFangContractImpl.getInstance().setChatReaded(setChatReaded, new CallBackListener<Object>() {
                                            @Override
                                            public void onLoading() {

                                            }

                                            @Override
                                            public void onError(String err) {

                                            }

                                            @Override
                                            public void onSuccess(Result<Object> result) {
                                                initUnRead();
                                            }
                                        });


                                    }
                                }
                            }
                        });

                        // The row badge is the number of chats held locally for that member;
                        // finalUnread copies it for use inside the anonymous class.
                        int unread = 0;

                        if (data.getChats() != null && data.getChats().size() > 0) {
                            unread = data.getChats().size();
                        }

                        final int finalUnread = unread;
                        injector.with(R.id.family_unread, new IViewInjector.Action<TextView>() {
                            @Override
                            public void action(TextView textView) {
                                textView.setText(String.valueOf(finalUnread));

                                // The badge's circle styling is reapplied on every bind.
                                AwakeningView.CircleBuilder.create()
                                        .fillColor(ContextCompat.getColor(getActivity(), R.color.btn_reg))  //支持填充色
                                        .strokeSize(1)
                                        .strokeColor(ContextCompat.getColor(getActivity(), R.color.red)) //支持描边色
                                        .build().target(textView).alpha(200).build();

                            }
                        });
                        // A zero count makes the badge INVISIBLE rather than GONE, so the row
                        // layout keeps its space, and its text is reset to "0".
                        if (unread > 0) {

                            injector.visibility(R.id.family_unread, View.VISIBLE);

                        } else {
                            injector.visibility(R.id.family_unread, View.INVISIBLE)
                                    .text(R.id.family_unread, "0");
                        }

                    }
                })
                .attachTo(recyclerView);

        //mapView初始化
        if (aMap == null) {
            // The null check makes map setup, and the location start inside initMapUtils, run once
            // per fragment instance.
            aMap = mMapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);

            mapUtils = new MapUtils(false);

            initMapUtils();

        }

        // Returns true, so AMap's default handling of the click is skipped. Markers titled as the
        // self marker or as house markers do nothing; any other marker opens NavDialog.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!"我".equals(marker.getTitle())) {
                    if (!"房屋".equals(marker.getTitle())) {
                        NavDialog navDialog = new NavDialog();
                        LatLng position = marker.getPosition();
                        navDialog.setListener(new NavDialog.onNavListener() {
                            @Override
                            public void onSuccess() {

                                // Poi takes the LatLng from com.amap.api.maps.model, while markers
                                // use the maps2d type, so coordinates are copied field by field.
                                Poi start = new Poi("", new com.amap.api.maps.model.LatLng(nowLat, nowLng), "我的位置");
                                Poi end = new Poi("", new com.amap.api.maps.model.LatLng(position.latitude, position.longitude), "目标位置");

                                // Opens the driving route page from the user's latest fix to the
                                // clicked marker with no waypoint (the null argument). Every
                                // navigation callback is left empty.
                                AmapNaviPage.getInstance().showRouteActivity(getActivity(), new AmapNaviParams(start, null, end, AmapNaviType.DRIVER), new INaviInfoCallback() {
                                    @Override
                                    public void onInitNaviFailure() {

                                    }

                                    @Override
                                    public void onGetNavigationText(String s) {

                                    }

                                    @Override
                                    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

                                    }

                                    @Override
                                    public void onArrivedWayPoint(int i) {

                                    }

                                    @Override
                                    public void onArriveDestination(boolean b) {

                                    }

                                    @Override
                                    public void onStartNavi(int i) {

                                    }

                                    @Override
                                    public void onCalculateRouteSuccess(int[] ints) {

                                    }

                                    @Override
                                    public void onCalculateRouteFailure(int i) {

                                    }

                                    @Override
                                    public void onStopSpeaking() {

                                    }

                                    @Override
                                    public void onReCalculateRoute(int i) {

                                    }

                                    @Override
                                    public void onExitPage(int i) {

                                    }

                                    @Override
                                    public void onStrategyChanged(int i) {

                                    }

                                    @Override
                                    public View getCustomNaviView() {
                                        return null;
                                    }

                                    @Override
                                    public View getCustomNaviBottomView() {
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        navDialog.show(getActivity().getFragmentManager(), "");
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.tv_tip:                   // 处理通知提示，根据类型，跳转到不同的页面

                // Zero opens the rail-out list; any other value opens the alarm list. The banner
                // hides once opened.
                if (tips_type == 0) {
                    intent = new Intent(getActivity(), YueJieActivity.class);
                } else
                    intent = new Intent(getActivity(), ChuJingActivity.class);

                startActivity(intent);
                tip.setVisibility(View.GONE);

                break;
            case R.id.zhifang_image_jr:
                // Shows every marker titled as a family marker and frames them with 50 px padding.
                // The self marker is in markers too, so it is included in the bounds and then
                // hidden. Framing needs at least one online member and at least one marker already
                // added.
                LatLngBounds.Builder bounds1 = new LatLngBounds.Builder();
                Logger.d("jiaRen:" + noFamily);
                if (noFamily) {
                    zhifangTip.setVisibility(View.VISIBLE);
                    choose = 1;
                    break;
                }
                if (onlines > 0) {


                    if (markers.size() > 0) {
                        for (Marker marker :
                                markers) {
                            if (TextUtils.equals(marker.getTitle(), "家人")) {
                                marker.setVisible(true);
                                bounds1.include(marker.getPosition());
                            } else
                                marker.setVisible(false);
                        }
                        // Runs after the loop, so the "0" entry's marker, made visible and framed
                        // above, ends up hidden.
                        if (self != null) self.setVisible(false);
                        for (Marker marker :
                                houseMarkers) {
                            marker.setVisible(false);
                        }

                        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds1.build(), 50));
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "无人员在线！");
                }
                break;
            case R.id.zhifang_image_cl:

                // Without both SAB values on the current user, the tip is shown and the add button
                // will open flow 2; otherwise the activity opens with choose 2 directly.
                User user = App.getInstance().getCurrentUser();
                String sabUser = user.getSABUser();
                String sabPwd = user.getSABPwd();
                if (TextUtils.isEmpty(sabUser) || TextUtils.isEmpty(sabPwd)) {
                    zhifangTip.setVisibility(View.VISIBLE);
                    choose = 2;
                    break;
                }
                intent = new Intent(getActivity(), BuCheFangActivity.class).putExtra("choose", 2);
                startActivity(intent);
                break;
            case R.id.zhifang_image_fw:

                // Shows house markers and hides the self and family markers, then frames the
                // houses with 50 px padding.
                LatLngBounds.Builder bounds2 = new LatLngBounds.Builder();
                if (noHouse) {
                    zhifangTip.setVisibility(View.VISIBLE);
                    choose = 3;
                    break;
                }
                for (Marker marker :
                        houseMarkers) {
                    if (TextUtils.equals(marker.getTitle(), "房屋")) {
                        marker.setVisible(true);
                        bounds2.include(marker.getPosition());
                    } else
                        marker.setVisible(false);
                }
                if (self != null) self.setVisible(false);
                for (Marker marker :
                        markers) {
                    Logger.d("marker--------------------:" + marker.getTitle() + "," + marker.isVisible());
                    marker.setVisible(false);
                }

                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds2.build(), 50));

                break;
            case R.id.zhifang_image_wl:
                // The wl and gj buttons both open BuCheFangActivity with choose 1.
                intent = new Intent(getActivity(), BuCheFangActivity.class).putExtra("choose", 1);
                startActivity(intent);
                break;
            case R.id.zhifang_image_gj:
                intent = new Intent(getActivity(), BuCheFangActivity.class).putExtra("choose", 1);
                startActivity(intent);
                break;
            case R.id.zhifang_image_sz:
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.zhifang_image_xx:

                intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.zhifang_to_enter:
                // Closes the tip without opening anything.
                zhifangTip.setVisibility(View.GONE);
                break;
            case R.id.zhifang_to_add:
                zhifangTip.setVisibility(View.GONE);
                // Opens the add flow chosen by whichever button last showed the tip.
                intent = new Intent(getActivity(), BuCheFangActivity.class);
                intent.putExtra("choose", choose);
                startActivity(intent);
                break;
            case R.id.call_hero:
                // Records with a time extra of 10; request code 201 is matched in
                // onActivityResult, which uploads the returned path.
                intent = new Intent(getActivity(), RecordActivity.class).putExtra("time", 10);
                startActivityForResult(intent, 201);
                break;
        }
    }

    /**
     * Precondition: familyList is non-null; both callers ensure this. Old family markers are
     * removed and onlines reset. Only online members with both coordinates get a marker. Each
     * marker is added later by doAddmarkers, once its avatar load succeeds or fails, so markers
     * fills asynchronously.
     */
    private void addMarkers() {

        for (Marker marker :
                markers) {
            marker.remove();
        }
        markers.clear();

        onlines = 0;

        for (final SearchModel familyItem :
                familyList) {
            // Members without both coordinates neither get a marker nor count toward onlines.
            if (familyItem.getLng() == null || familyItem.getLat() == null) continue;

            final MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(familyItem.getLat(), familyItem.getLng()));
            options.title("家人");
            options.anchor(0.5f, 0.5f);
            options.visible(true);

            if (familyItem.isOnline()) {
                // Counted before the asynchronous load so doAddmarkers can tell when the last
                // pending marker has arrived.
                onlines++;

                // Off-screen render target, never attached to the hierarchy, used only to turn the
                // loaded avatar into a marker icon.
                final ImageView header = new ImageView(getActivity());
                Picasso.with(getActivity()).load("http://api.vendor.example/" + familyItem.getAvatar()).transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        int size = Math.min(source.getWidth(), source.getHeight());

                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        if (squaredBitmap != source) {
                            source.recycle();
                        }

                        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        float r = size / 2f;
                        canvas.drawCircle(r, r, r, paint);

                        squaredBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        // The member's id is the transformation key, so each member's avatar gets
                        // its own key.
                        return familyItem.getCustomerId() + "";
                    }
                }).into(header, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The view is detached, so it is measured and laid out by hand to 80x80 px
                        // before its drawing cache is captured as the icon.
                        header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        header.layout(0, 0, 80, 80);
                        header.buildDrawingCache();

                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(header.getDrawingCache());
                        options.icon(icon);
                        doAddmarkers(options, familyItem);
                    }

                    @Override
                    public void onError() {

                        // On a failed load the marker is still added with the default icon, so the
                        // count still reaches onlines and the first framing can happen.
                        doAddmarkers(options, familyItem);
                    }
                });

            }
        }
    }

    /**
     * Adds the marker and, for the "0" entry, makes it the self marker after removing the previous
     * one. Framing waits until the marker count reaches onlines. For example, with onlines = 3,
     * the first two calls return here and the third builds bounds over all three. The camera moves
     * only while isFirst is set.
     */
    private void doAddmarkers(MarkerOptions options, final SearchModel familyItem) {

        Marker family = aMap.addMarker(options);
        markers.add(family);
        if (familyItem.getCustomerId().equals("0")) {
            if (self != null) self.remove();
            self = family;
        }

        if (markers.size() < onlines) return;

        LatLngBounds.Builder bounds1 = new LatLngBounds.Builder();

        if (markers.size() > 0) {
            for (Marker marker :
                    markers) {
                bounds1.include(marker.getPosition());
            }

            if (isFirst) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds1.build(), 50));
                isFirst = false;
            }
        }
    }

    /**
     * Reuses one MediaPlayer. A current playback is stopped and the player reset to idle, the only
     * state that accepts setDataSource. Preparation is asynchronous and onPrepared starts
     * playback. play_tips stays visible until completion or an error.
     */
    private void play(String path) {
        Logger.d("path:" + path);
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            play_tips.setVisibility(View.GONE);
            ToastUtil.showToast(getActivity(), "获取语音消息失败！");
            return;
        }
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.d("onError");
                play_tips.setVisibility(View.GONE);
                ToastUtil.showToast(getActivity(), "获取语音消息失败！");
                // Returning false makes MediaPlayer call the completion listener next, which
                // resets the player and hides the indicator again.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reset on completion returns the player to idle for the next play call.
                if (mp != null)
                    mp.reset();
                play_tips.setVisibility(View.GONE);
                Logger.d("onCompletion:");
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        play_tips.setVisibility(View.VISIBLE);
    }

    /*
    * 初始化数据，查找家人，并更新自己的经纬度，提交服务器
    * */
    private void initData(double lat, double lng) {
        // Uploads the given coordinates for the current user. Callers pass (0,0) after a failed
        // fix or a fix that didn't change position.
        UpdateLocGetFamily model = new UpdateLocGetFamily();
        model.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());
        model.setLat(lat);
        model.setLng(lng);
        // 坐标为0时不判断脱轨
        if (lng > 0d & lat > 0) {// 定位成功
            // The rail-out flag is computed only when both coordinates are positive. checkPoint
            // tests the point stored in App, which initMapUtils sets just before passing the same
            // values here. Zero or negative coordinates leave the flag at the model's default.
            model.setRailout(!checkPoint());     // 脱轨
        }

        // The response is not read; only failures are logged.
        ZhiFangContractImpl.getInstance().updateLocGetFamily(model, new CallBackListener<String>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String err) {
                Logger.e("updateLocGetFamily ---onError:" + err);
            }

            @Override
            public void onSuccess(Result<String> result) {

            }

        });
    }

    //查找到房屋的情况
    private void addHouse(List<GetDevice> list) {

        // Old house markers are removed before the empty check, so an empty or null result clears
        // the houses from the map.
        noHouse = (list == null || list.size() == 0);

        for (Marker marker :
                houseMarkers) {
            marker.remove();
        }
        houseMarkers.clear();
        if (noHouse) return;

        for (GetDevice item : list) {
            // Devices with a non-positive latitude or longitude are skipped but still count
            // against noHouse, so noHouse can be false with no house markers on the map.
            if ((item.getLng() <= 0) | (item.getLat() <= 0)) continue;
            final MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(item.getLat(), item.getLng()));
            options.title("房屋");
            options.anchor(0.5f, 0.5f);
            options.visible(true);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_icon));

            Marker houseMarker = aMap.addMarker(options);
            houseMarkers.add(houseMarker);
        }
    }


    /**
     * 查找房屋端
     */
    private void initHouse() {
        // Called on every location callback. A non-200 status is routed to onError, which only
        // logs, so the previous house markers stay.
        VideoContractImpl.getInstance().getDeviceList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<GetDevice>() {
            @Override
            public void onLoading() {

            }


            @Override
            public void onError(String err) {
                Logger.e("getDeviceList ---- onError:" + err);
            }

            @Override
            public void onSuccess(Result<GetDevice> result) {

                int status = result.getStatus();
                if (200 == status) {
                    List<GetDevice> list = result.getList();

                    addHouse(list);
                } else {
                    onError(result.getMsg());
                }
            }

        });
    }

    /**
     * 根据当前状态，获取新的围栏
     */
    private void initRail() {
        // A 200 response stores the polygon in App for checkPoint; any other status keeps the
        // previous one. The shared dialog is shown on loading and dismissed on every outcome.
        ZhiFangContractImpl.getInstance().getRail(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<LatLngs>() {
            @Override
            public void onLoading() {
                builder.setMessage("正在获取数据,请稍候......");
                builder.show();
            }

            @Override
            public void onError(String err) {
                Logger.e("getRail -- onError :" + err);
                builder.dismiss();
            }

            @Override
            public void onSuccess(Result<LatLngs> result) {
                int status = result.getStatus();
                if (200 == status) {
                    List<LatLngs> list = result.getList();
                    App.getInstance().setLatlngs(list);

                }

                builder.dismiss();

            }
        });
    }

    /**
     * 获取家人未读信息
     */
    public void initUnRead() {
        // Shows the total unread count on msg_point when it is positive and hides the badge for
        // zero or less. A non-200 status or null data leaves the badge as it was.
        ZhiFangContractImpl.getInstance().getCustomerMsgCount(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<Integer>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String err) {

            }

            @Override
            public void onSuccess(Result<Integer> result) {

                if (200 == result.getStatus()) {
                    if (result.getData() != null) {

                        if (result.getData() > 0) {
                            msg_point.setText(String.valueOf(result.getData()));
                            msg_point.setVisibility(View.VISIBLE);
                        } else {
                            msg_point.setText("");
                            msg_point.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /** 获取未读的越界记录
     *
     */
    private void initYueJie() {

        // Any unread rail-out record shows the banner as type 0. The shared dialog is dismissed
        // whether the call succeeds or fails.
        MeContractImpl.getInstance().GetRailoutListUnread(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<RailoutModel>() {
            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String err) {
                Logger.e(err);
                builder.dismiss();
            }

            @Override
            public void onSuccess(Result<RailoutModel> result) {
                if (200 == result.getStatus() && result.getList().size() > 0) {
                    updateTips(0);
                }
                builder.dismiss();
            }
        });
    }

    private void initChujing() {

        // A positive alarm count shows the banner as type 1. This and initYueJie share the one
        // banner, so whichever response arrives last decides its text and target.
        ZhiFangContractImpl.getInstance().getMyAlarmCount(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<Integer>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String err) {
                Logger.e(err);
            }

            @Override
            public void onSuccess(Result<Integer> result) {
                if (200 == result.getStatus()) {
                    if (result.getData() > 0) {
                        updateTips(1);
                    }
                }
            }
        });

    }

    /**
     * 显示越界或出警提示
     *
     * @param type
     */
    public void updateTips(int type) {
        // Stored so the banner's click in onClick opens the matching list.
        tips_type = type;
        if (type == 0) {
            tip.setText(getString(R.string.jierenyuejie_tip));
        } else {
            tip.setText(getString(R.string.chujing_tip));
        }
        tip.setVisibility(View.VISIBLE);
    }

    /**
     * 检查现在的点是否在设定的区域内
     *
     * @return true 区域内，false 区域外
     */
    private boolean checkPoint() {
        // Even-odd ray cast over the stored vertices in order, with longitude as the horizontal
        // axis and a ray toward higher latitude. It returns true, meaning not railed out, when
        // there is no polygon or no stored location. A single stored vertex gives false.
        List<LatLngs> polygon = App.getInstance().getLatlngs();
        List<LatLng> latLngs = new ArrayList<>();

        if (App.getInstance().getLatLng() == null)
            return true;

        LatLng testPoint = App.getInstance().getLatLng();
        //如果没有设置点，则不判断
        if (polygon == null || polygon.size() <= 0 || testPoint == null) {
            return true;
        }

        for (LatLngs item :
                polygon) {
            latLngs.add(new LatLng(item.getLat(), item.getLng()));
        }

        boolean inside = false;
        int pointCount = latLngs.size();

        // j trails i, so each pass tests the edge from the previous vertex to the current one, and
        // the first pass closes the ring from the last vertex back to the first.
        for (int i = 0, j = pointCount - 1; i < pointCount; j = i++) {
            LatLng p1 = latLngs.get(i);
            LatLng p2 = latLngs.get(j % latLngs.size());

            // Edges with equal longitudes never cross the ray and would divide by zero below.
            if (p1.longitude == p2.longitude)
                continue;

            if (testPoint.longitude < Math.min(p1.longitude, p2.longitude))
                continue;

            // The half-open range [min, max) counts a vertex shared by two edges once, not twice.
            if (testPoint.longitude >= Math.max(p1.longitude, p2.longitude))
                continue;

            // Latitude of the edge at the test longitude, found by linear interpolation. For the
            // square (0,0),(0,10),(10,10),(10,0) and test point (5,5), the last edge gives x = 10
            // > 5 and the edge from (0,10) to (0,0) gives x = 0, so one crossing makes the point
            // inside.
            double x = (testPoint.longitude - p1.longitude) * (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude) + p1.latitude;

            if (x > testPoint.latitude) {
                inside = !inside;
            }
        }

        return inside;
    }

    private void initMapUtils() {

        // The listener is set before startLocation so the first fix has a receiver.
        mapUtils.initLocation(getActivity());
        mapUtils.setListener(new MapUtils.ResultListener() {
            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                Log.e("MapSuccess", "initMapUtils  --- onSuccess:" + aMapLocation.getAddress());
                double lat = aMapLocation.getLatitude();
                double lng = aMapLocation.getLongitude();

                //记录自己的位置
                MarkerOptions self_options = new MarkerOptions();
                self_options.position(new LatLng(lat, lng));
                self_options.title("我");
                self_options.anchor(0.5f, 0.5f);
                self_options.visible(true);

                // Updated on every fix, even when the self marker below is not rebuilt.
                nowLat = lat;
                nowLng = lng;

                App.getInstance().setCityCode(aMapLocation.getCityCode());   // 获取当前城市编码
                App.getInstance().setAddress(aMapLocation.getAddress());     //获取当前详细地址

                // A real position is uploaded and the self marker rebuilt only when both latitude
                // and longitude differ from the last accepted fix. For example, moving from (30.1,
                // 120.2) to (30.1, 120.3) takes the else branch and uploads (0,0).
                if (preLat != lat && preLng != lng) {
                    preLat = lat;
                    preLng = lng;
                    // Becomes the point checkPoint tests.
                    App.getInstance().setLatLng(new LatLng(lat, lng));

                    if (self != null)
                        self.remove();

                    // hideIV already holds the circular avatar or the placeholder; it is forced to
                    // 80x80 px so its drawing cache can become the self marker icon.
                    hideIV.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    hideIV.layout(0, 0, 80, 80);
                    hideIV.buildDrawingCache();

                    self_options.icon(BitmapDescriptorFactory.fromBitmap(hideIV.getDrawingCache()));
                    self = aMap.addMarker(self_options);
                    initData(lat, lng);

                    // House markers are refreshed on every fix, in both branches and on error.
                    initHouse();

                } else {
                    initData(0, 0);
                    initHouse();
                }
            }

            @Override
            public void onError() {

                // A failed fix uploads (0,0), which skips the rail-out check, and no self marker
                // is created.
                initData(0, 0);

                initHouse();
            }
        });
        mapUtils.startLocation();               // 开启定位

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null)
            mMapView.onDestroy();

        // A request still loading keeps its dialog up; it goes with the tab.
        if (builder != null)
            builder.dismiss();

        // The player is released and nulled, so a later play would build a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (timer != null) {
            // Cancelling stops a pending onFinish, so no new family fetch is triggered after
            // destruction.
            timer.cancel();
            timer = null;
        }

        // All unregistering and the location shutdown share one try. The first exception skips the
        // rest and is only printed.
        try {
            getActivity().unregisterReceiver(railoutTipReceiver);
            getActivity().unregisterReceiver(alarmTipReceiver);
            getActivity().unregisterReceiver(chatReceiver);
            getActivity().unregisterReceiver(onlineReceiver);
            getActivity().unregisterReceiver(msgReceiver);
            getActivity().unregisterReceiver(newrailReceiver);
            mapUtils.destroyLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        // AMap's MapView needs its resume and pause forwarded from the host's lifecycle to run its
        // rendering.
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMapView != null)
            mMapView.onSaveInstanceState(outState);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the microphone button records: ACTION_DOWN starts and ACTION_UP stops. Returning
        // true consumes every touch, so the view gets no click events. The y coordinate is only
        // logged.
        int id = v.getId();
        float y;
        int action = event.getAction();
        if (id == R.id.iv_call) {
            Intent intent = new Intent(getActivity(), RecorderService.class);

            y = event.getY();
            Logger.d("------------------------Y:" + y);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startRecord(intent);
                    break;
                case MotionEvent.ACTION_UP:
                    stopRecord(intent);
                    break;
            }

        }

        return true;
    }

    private void startRecord(Intent intent) {

        // On M and later, missing RECORD_AUDIO permission triggers a request with code 1 and a
        // toast; this touch records nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                ToastUtil.showToast(getActivity(), "请打开录音权限！");
                return;
            }

        }

        if (!recording) {

            // The service is started with an intent built in onTouch; stopRecord stops it with an
            // equivalent intent.
            getActivity().startService(intent);

            recording = true;

            call.setImageResource(R.drawable.luyin2);
            call_tips.setBackgroundResource(R.drawable.call_tip);
            call_tips.setVisibility(View.VISIBLE);

        }
    }

    private void stopRecord(Intent intent) {

        if (recording) {
            call.setImageResource(R.drawable.luyin);

            call_tips.setBackgroundResource(R.drawable.luyin);
            call_tips.setVisibility(View.GONE);

            getActivity().stopService(intent);

            recording = false;

            // Reads the recording path saved under "voice_path" in the default shared preferences.
            // A missing key gives an empty path.
            String value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("voice_path", "");

            File file = new File(value);

            // File.length() returns 0 for a missing file, so an absent recording, or one of at
            // most 100 bytes, shows the too-short toast and is not sent.
            if (file.length() <= 100) {

                ToastUtil.showToast(getActivity(), "录音时间太短了");
                return;
            }

            // Swapped to the sending text for this request and set back to the fetching text after
            // a response arrives.
            builder.setMessage("正在发送消息,请稍候......");


            ZhiFangContractImpl.getInstance().sendChat(App.getInstance().getCurrentUser().getCustomerId(), value, new CallBackListener<Object>() {
                @Override
                public void onLoading() {
                    builder.show();
                }

                @Override
                public void onError(String err) {
                    builder.dismiss();
                    Logger.e("sendChat   onError:" + err);
                }

                @Override
                public void onSuccess(Result<Object> result) {
                    // A non-200 status goes through onError, which dismisses the dialog and logs
                    // the server message before the dismiss below.
                    if (200 == result.getStatus()) {
                        ToastUtil.showToast(getActivity(), "发送成功！");
                    } else {
                        onError(result.getMsg());
                    }
                    builder.dismiss();
                    builder.setMessage("正在获取数据,请稍候......");
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK for request 201 is handled: the returned path is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201: {

                    String path = data.getStringExtra("path");
                    Logger.d("path:" + path);
                    upload(path);
                    break;
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void upload(String path) {

        // Uploads a single file. On a 200 response its server URL becomes the alert path in
        // submit; progress callbacks are ignored.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        CallContractImpl.getInstance().upload(paths, new CallBackListener<Object>() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onError(String err) {
                        Logger.e("onError:" + err);
                    }


                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (200 == result.getStatus()) {
                            Logger.e("onSuccess:" + result.toString());
                            submit(result.getFileUrl());
                        }
                    }
                },
                new RoProgressListener() {
                    @Override
                    public void onProgress(long currentBytes, long contentLength,
                                           boolean done) {
                    }
                });
    }

    private void submit(String uploadUrl) {

        // The alert carries the current user's id, the uploaded file URL, and the address App
        // stored on the last location fix.
        String address = App.getInstance().getAddress();
        User user = App.getInstance().getCurrentUser();
        SubmitAlert model = new SubmitAlert();
        model.setCustomerId(user.getCustomerId());
        model.setPath(uploadUrl);
        model.setAddress(address);

        CallContractImpl.getInstance().SubmitAlert(model, new CallBackListener<Object>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String err) {

                ToastUtil.showToast(getActivity(), "失败!");
            }

            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    ToastUtil.showToast(getActivity(), "成功!");
                }
            }
        });
    }
}
