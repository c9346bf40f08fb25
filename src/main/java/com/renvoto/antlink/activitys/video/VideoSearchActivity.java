/*
 * Search screen for video channels. It shows the user's devices as tappable chips and, on a
 * search, lists the matching channels in a two-column grid grouped under device names. onCreate
 * wires the buttons, builds the chip list, requests the device list and then calls initComponent
 * to build the result grid. No search runs until the search button or a chip calls initData, which
 * sends the keyword to VideoContractImpl, switches between the result grid and the chip area, and
 * asks Alarm921UICtrl to refresh its device table. onOutputChanged copies that table into
 * m_DevArrayList, and a tapped result is looked up there by Num before PlayActivity or
 * PlayNewActivity is started.
 */
package com.renvoto.antlink.activitys.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.PlayActivity;
import com.renvoto.antlink.activitys.PlayNewActivity;
import com.renvoto.antlink.model.GetDevice;
import com.renvoto.antlink.model.GetVideo;
import com.renvoto.antlink.mvc.video.VideoContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.FlowLayoutManager;
import com.renvoto.antlink.ui.SpaceItemDecoration;
import com.renvoto.antlink.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class VideoSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ArrayList<String> titles = new ArrayList<>();
    private SlimAdapter slimAdapter;
    private ProgressDialog builder;
    private EditText etKeyword;
    /**
     * Filter for the next search, set from the edit box or a tapped chip. Within this class it is
     * cleared only when initData receives true.
     */
    private String keyword = "";
    private RecyclerView rvDevice;
    private SlimAdapter deviceAdapter;
    /**
     * Null until the device request succeeds; after that it holds whatever list the response
     * carried.
     */
    private List<GetDevice> deviceList = null;
    private TextView tvAll;

    /**
     * Last device-table change count already copied. The table is read again only when the
     * output's count differs, so an initial count of 0 in the output triggers no read.
     */
    private int m_DevListTableChangeCnt = 0;
    /**
     * Device table from Alarm921UICtrl.GetDevList, cleared and refilled in place. Result taps
     * search it by Num, so a tap before the first fill finds nothing and shows the not-found
     * toast.
     */
    public ArrayList<DevListItemContent> m_DevArrayList = new ArrayList<>();

    /**
     * Last alarm-log change count already read, compared with the output on each call.
     */
    private int m_LastAlarmLogChangedCnt = 0;
    /**
     * Newest alarm entries fetched in onOutputChanged; they are only logged.
     */
    ArrayList<AlarmLogInfo> m_LogArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        etKeyword = findViewById(R.id.et_keyword);
        tvAll = findViewById(R.id.tv_all);

        // Chip area. FlowLayoutManager lays out the device names, and SpaceItemDecoration keeps a
        // 5 dp gap between them.
        rvDevice = findViewById(R.id.device_recycle);
        FlowLayoutManager flm = new FlowLayoutManager();
        rvDevice.addItemDecoration(new SpaceItemDecoration(dp2px(5)));
        rvDevice.setLayoutManager(flm);
        //数据适配器
        deviceAdapter = SlimAdapter.create().
                register(R.layout.video_search_item, new SlimInjector<GetDevice>() {
                    @Override
                    public void onInject(final GetDevice data, IViewInjector injector) {
                        Logger.d("GetDevice:" + data.toString());
                        injector.
                                text(R.id.flow_text, data.getName()).
                                clicked(R.id.flow_text, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping a chip searches by that device's full name. It
                                        // replaces any typed keyword but leaves the edit box text
                                        // unchanged.
                                        keyword = data.getName();
                                        initData(false);
                                    }
                                });
                    }
                }).attachTo(rvDevice);

        // Requested once per creation. Only success has an effect: the list goes to the chip
        // adapter without any status check. Errors and the loading signal are ignored, so no
        // dialog appears for this request.
        VideoContractImpl.getInstance().getDeviceList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<GetDevice>() {
            @Override
            public void onSuccess(Result<GetDevice> result) {
                SetDeviceList(result.getList());
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onLoading() {

            }
        });

        // Runs after the device request is sent. Within this class initData, which needs the
        // dialog and grid built here, is called only from the search button and chip taps.
        initComponent();
    }

    /**
     * Keeps the list and passes the same reference to the chip adapter.
     */
    private void SetDeviceList(List<GetDevice> _deviceList) {
        deviceList = _deviceList;
        deviceAdapter.updateData(deviceList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                // The text is used exactly as typed, so an empty box sends an empty keyword.
                keyword = etKeyword.getText().toString();
                initData(false);
                break;
        }
    }

    /**
     * Converts dp to pixels using the display density and truncates the result; for example, 5 dp
     * at density 1.5 is 7.5 and becomes 7.
     */
    private int dp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Searches only while App reports center status true; refresh() runs either way. Passing true
     * clears keyword first, so every channel is requested.
     */
    public void initData(boolean isInit) {
        Logger.d("isCenterStatus:" + App.getInstance().isCenterStatus());
        if (App.getInstance().isCenterStatus()) {
            if (isInit) keyword = "";
            // onLoading shows the dialog; onSuccess and onError each dismiss it.
            VideoContractImpl.getInstance().getVideoList(App.getInstance().getCurrentUser().getCustomerId(), keyword, new CallBackListener<GetVideo>() {
                @Override
                public void onSuccess(Result<GetVideo> result) {
                    Logger.d("getVideoList:" + result.getStatus() + "," + (result.getList() != null ? result.getList().size() : 0));
                    // Any status other than 200, or a null or empty list, restores the "all" label
                    // and the chips, hides the grid and shows a not-found toast. The adapter keeps
                    // its old data.
                    if (200 == result.getStatus()) {
                        titles.clear();
                        List<GetVideo> video = result.getList();
                        if (video != null && video.size() > 0) {
                            Logger.d("getVideoList size:" + video.size());
                            // Groups the results under device-name headers. A name is added as a
                            // String on its first appearance, followed by its item. For [A on
                            // "Gate", B on "Hall", C on "Gate"] the result is ["Gate", A, "Hall",
                            // B, C], because "Gate" is already in objects when C arrives and C is
                            // simply appended.
                            List<Object> objects = new ArrayList<>();
                            for (int i = 0; i < video.size(); i++) {
                                GetVideo item = video.get(i);
                                // Items whose device name is empty are dropped and get no header.
                                if (!android.text.TextUtils.isEmpty(item.getDeviceName())) {
                                    String title = item.getDeviceName();
                                    if (!objects.contains(title)) {
                                        objects.add(title);
                                        objects.add(item);
                                    } else {
                                        objects.add(item);
                                    }
                                }
                            }
                            // Showing results hides the label and the chips, so the screen shows
                            // either search results or device choices, not both.
                            slimAdapter.updateData(objects);
                            recyclerView.setVisibility(View.VISIBLE);
                            tvAll.setVisibility(View.GONE);
                            rvDevice.setVisibility(View.GONE);
                        } else {
                            tvAll.setVisibility(View.VISIBLE);
                            rvDevice.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            ToastUtil.showToast(VideoSearchActivity.this, "未找到搜索的设备！");
                        }
                    } else {
                        tvAll.setVisibility(View.VISIBLE);
                        rvDevice.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        ToastUtil.showToast(VideoSearchActivity.this, "未找到搜索的设备！");
                    }
                    builder.dismiss();
                }

                @Override
                public void onError(String e) {
                    Logger.d("getVideoList ----- onError:" + e);
                    builder.dismiss();
                }

                @Override
                public void onLoading() {
                    builder.show();
                }
            });
        }

        // Asks the native control to refresh its device list; the table arrives later through
        // onOutputChanged.
        refresh();
    }

    protected void initComponent() {
        // Stores this instance in App's videoSearchActivity field, so code that reads that field
        // reaches this screen.
        App.getInstance().videoSearchActivity = this;
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");

        recyclerView = findViewById(R.id.video_recycle);
        GridLayoutManager gm = new GridLayoutManager(this, 2);
        // Header Strings span both columns, putting each device name on its own row; channels fill
        // one column each.
        gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return slimAdapter.getItem(position) instanceof String ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(gm);
        recyclerView.setNestedScrollingEnabled(false);

        //数据适配器
        slimAdapter = SlimAdapter.create().
                register(R.layout.video_title_item, new SlimInjector<String>() {
                    @Override
                    public void onInject(String data, IViewInjector injector) {
                        injector.text(R.id.video_item_section, data);
                    }
                }).
                register(R.layout.video_item, new SlimInjector<GetVideo>() {
                    @Override
                    public void onInject(final GetVideo data, IViewInjector injector) {
                        Logger.d("GetVideo:" + data.toString());
                        injector.
                                text(R.id.video_item_name, data.getName()).
                                tag(R.id.video_item_root, data).
                                clicked(R.id.video_item_root, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the item from the view tag set during binding.
                                        GetVideo getVideo = (GetVideo) v.getTag();

                                        boolean isFind = false;
                                        String ID = "";
                                        String CloudID = "";
                                        String User = "";
                                        String Pwd = "";
                                        int Port = 0;
                                        String videoName = "";
                                        String deviceName ="";
                                        String OnDefStat ="";

                                        Logger.d("click tag:" + getVideo.getNum());
                                        // Linear scan for the first device whose Num matches the
                                        // channel's Num; the loop stops at that match.
                                        // TextUtils.equals treats two nulls as equal.
                                        for (DevListItemContent devListItemContent : m_DevArrayList) {
                                            if (android.text.TextUtils.equals(devListItemContent.Num, getVideo.getNum())) {
                                                Logger.d("click for :" + devListItemContent.Num);
                                                ID = devListItemContent.ID;
                                                CloudID = devListItemContent.CloudID;
                                                User = devListItemContent.User;
                                                Pwd = devListItemContent.Pwd;
                                                Port = devListItemContent.MediaPort;

                                                videoName = getVideo.getName();
                                                deviceName = getVideo.getDeviceName();
                                                // An OnDefStat of 1 gives the armed label; any other
                                                // value gives the disarmed label.
                                                OnDefStat = devListItemContent.OnDefStat == 1 ? "布防状态" : "撤防状态";
                                                isFind = true;
                                                break;
                                            }
                                        }
                                        if (isFind) {
                                            Logger.e("==========================:" + CloudID + "," + User);
                                            Class clz = null;
                                            // A CloudID of exactly 16 characters (0x10) opens
                                            // PlayNewActivity. Any other length, including an
                                            // empty one, opens PlayActivity.
                                            if (CloudID.length() == 0x10) {
                                                clz = PlayNewActivity.class;
                                            } else {
                                                clz = PlayActivity.class;
                                            }
                                            // The extras combine the matched device entry's ID,
                                            // cloud ID, user, password and media port with the
                                            // channel's device id, channel number and names.
                                            startActivity(new Intent(VideoSearchActivity.this, clz)
                                                    .putExtra("deviceId", getVideo.getDeviceId())
                                                    .putExtra("num", getVideo.getChlNum())
                                                    .putExtra("ID", ID)
                                                    .putExtra("cloudID", CloudID)
                                                    .putExtra("user", User)
                                                    .putExtra("pwd", Pwd)
                                                    .putExtra("MediaPort", Port)
                                                    .putExtra("name", videoName)
                                                    .putExtra("deviceName", deviceName)
                                                    .putExtra("stateName", OnDefStat));
                                        } else {
                                            ToastUtil.showToast(VideoSearchActivity.this, "该设备不存在！");
                                        }

                                    }
                                });

                        // The thumbnail is read from <external cache dir>/<deviceId>_<chlNum>.jpg;
                        // for example, device 12 and channel 3 give 12_3.jpg. Without that file
                        // the video_bg2 drawable is used.
                        String cacheDir = getExternalCacheDir().getPath();
                        String fileName = data.getDeviceId() + "_" + data.getChlNum() + ".jpg";
                        File file = new File(cacheDir, fileName);
                        if (file.exists()) {
                            injector.image(R.id.video_item_img, Drawable.createFromPath(cacheDir + "/" + fileName));
                        } else {
                            injector.image(R.id.video_item_img, R.drawable.video_bg2);
                        }
                    }
                }).attachTo(recyclerView);
    }

    protected void refresh() {
        Alarm921UICtrl.RefreshDevList();
    }

    public void onOutputChanged(Alarm921UICtrlOutput output) {
        Logger.d("onOutputChanged VideoSearchActivity");
        // Change counters guard both blocks, so repeated outputs with unchanged counts do nothing.
        if (output.AlarmLogChangedCnt != m_LastAlarmLogChangedCnt) {
            m_LastAlarmLogChangedCnt = output.AlarmLogChangedCnt;
            m_LogArrayList.clear();
            // The new alarm entries are only written to the log.
            Alarm921UICtrl.GetAlarmLog(m_LogArrayList, 1);
            for (AlarmLogInfo log : m_LogArrayList) {
                Logger.d("m_Get New Alarm:" + log.toString());
            }
        }

        // The device table is copied only when the refresh status equals 2 and its change count
        // has moved. Otherwise result taps use the previous contents.
        if (output.RefreshDevListStat == 2 && output.DevListChangedCnt != m_DevListTableChangeCnt) {
            m_DevListTableChangeCnt = output.DevListChangedCnt;
            m_DevArrayList.clear();
            Alarm921UICtrl.GetDevList(m_DevArrayList);
            Logger.d("VideoSearchActivity Count:" + m_DevArrayList.size());
        }
    }

    @Override
    protected void onDestroy() {
        // A search still running keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
