/*
 * Shows the current user's video channels in a two-column grid, with each device name as a header
 * above its channels, and opens a player when a channel is tapped. Once the view exists,
 * initComponent builds the progress dialog, the grid and its adapter. initData then asks
 * VideoContractImpl for the list, filtered by keyword, and asks Alarm921UICtrl to refresh its
 * device table. onOutputChanged copies that table into m_DevArrayList whenever its change counter
 * moves, and a tap looks the channel up there by Num to collect the extras for PlayActivity or
 * PlayNewActivity. The search bar opens VideoSearchActivity, and a keyword it returns reloads the
 * grid.
 */
package com.renvoto.antlink.activitys.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.renvoto.antlink.model.GetVideo;
import com.renvoto.antlink.mvc.video.VideoContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class VideoFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<String> titles = new ArrayList<>();
    private SlimAdapter slimAdapter;
    private ProgressDialog builder;
    private RelativeLayout tip;
    private TextView txtSearch;
    /**
     * Filter sent with every list request. It starts empty, is replaced by the keyword from
     * onActivityResult, and within this class is cleared only when initData is called with true.
     */
    private String keyword = "";

    /**
     * Last device-table change count already copied. onOutputChanged reads the table again only
     * when the output carries a different count, so a first output whose count is 0 does not
     * trigger a read.
     */
    private int m_DevListTableChangeCnt = 0;
    /**
     * Device table filled by Alarm921UICtrl.GetDevList; it is cleared and refilled in place. The
     * click handler searches it by Num, so a tap made before the first fill finds no match and
     * shows the not-found toast.
     */
    public ArrayList<DevListItemContent> m_DevArrayList = new ArrayList<>();

    /**
     * Last alarm-log change count already read. It is compared with the output's count in the same
     * way as the device-table counter.
     */
    private int m_LastAlarmLogChangedCnt = 0;
    /**
     * Newest alarm log entries fetched in onOutputChanged; here they are only written to the log.
     */
    ArrayList<AlarmLogInfo> m_LogArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views and adapter must exist before initData runs, because its callbacks use
        // builder, slimAdapter, tip and recyclerView.
        initComponent();

        titles.clear();
        initData(false);
    }

    /**
     * Requests the grid data only while App reports center status true; refresh() runs either way.
     * Passing true clears keyword first, so the unfiltered list is requested.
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
                    // Any status other than 200, or a null or empty list, shows the tip view and
                    // hides the grid. The adapter keeps whatever data it had before.
                    if (200 == result.getStatus()) {
                        titles.clear();
                        List<GetVideo> video = result.getList();
                        if (video != null && video.size() > 0) {
                            Logger.d("getVideoList size:" + video.size());
                            // Flattens the response into headers and items. A device name is added
                            // as a String the first time it appears, followed by its item. For [A
                            // on "Gate", B on "Hall", C on "Gate"] the result is ["Gate", A,
                            // "Hall", B, C]: objects.contains finds "Gate" already present, so C
                            // is simply appended at the end.
                            List<Object> objects = new ArrayList<>();
                            for (int i = 0; i < video.size(); i++) {
                                GetVideo item = video.get(i);
                                // Items with an empty device name are dropped and get no header.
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
                            // The mixed list depends on the adapter choosing a layout by element
                            // type: a String binds to video_title_item and a GetVideo binds to
                            // video_item.
                            slimAdapter.updateData(objects);
                            recyclerView.setVisibility(View.VISIBLE);
                            tip.setVisibility(View.GONE);
                        } else {
                            tip.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        tip.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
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

        // Asks the native control to refresh its device list. The device table reaches this class
        // through onOutputChanged, which fills m_DevArrayList for the click lookups.
        refresh();
    }

    protected void initComponent() {
        // Stores this instance in App's videoFragment field, so code that reads that field reaches
        // the current fragment.
        App.getInstance().videoFragment = this;
        builder = new ProgressDialog(getActivity());
        builder.setMessage("正在获取数据,请稍候......");

        txtSearch = (TextView) getView().findViewById(R.id.txt_search);
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult reads the keyword only when both the request code and the
                // result code are 101.
                startActivityForResult(new Intent(getActivity(), VideoSearchActivity.class), 101);
            }
        });

        tip = (RelativeLayout) getView().findViewById(R.id.load_tip);
        recyclerView = (RecyclerView) getView().findViewById(R.id.video_recycle);
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 2);
        // Header Strings span both columns, so each device name sits on its own row. Video items
        // take one column each, two to a row.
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
                                        // Reads the item from the view tag set during binding just
                                        // above.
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
                                        // Linear scan for the first device whose Num equals the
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
                                                // An OnDefStat of 1 maps to the armed label; any
                                                // other value maps to the disarmed label.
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
                                            startActivity(new Intent(getActivity(), clz)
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
                                            ToastUtil.showToast(getActivity(), "该设备不存在！");
                                        }
                                    }
                                });

                        // The thumbnail path is <external cache dir>/<deviceId>_<chlNum>.jpg; for
                        // example, device id 12 and channel 3 give 12_3.jpg. If that file is
                        // absent, the video_bg2 drawable is shown instead.
                        String cacheDir = getActivity().getExternalCacheDir().getPath();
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
        Logger.d("onOutputChanged VideoFragment");
        // Each block is guarded by a change counter, so repeated outputs with unchanged counts do
        // no work.
        if (output.AlarmLogChangedCnt != m_LastAlarmLogChangedCnt) {
            m_LastAlarmLogChangedCnt = output.AlarmLogChangedCnt;
            m_LogArrayList.clear();
            // The fetched alarm entries are only logged here.
            Alarm921UICtrl.GetAlarmLog(m_LogArrayList, 1);
            for (AlarmLogInfo log : m_LogArrayList) {
                Logger.d("m_Get New Alarm:" + log.toString());
            }
        }

        // The device table is copied only when the refresh status equals 2 and its change count
        // differs from the last one copied. Otherwise m_DevArrayList keeps its previous contents.
        if (output.RefreshDevListStat == 2 && output.DevListChangedCnt != m_DevListTableChangeCnt) {
            m_DevListTableChangeCnt = output.DevListChangedCnt;
            m_DevArrayList.clear();
            Alarm921UICtrl.GetDevList(m_DevArrayList);
            Logger.d("VideoFragment Count:" + m_DevArrayList.size());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 101. The returned keyword replaces the filter, and the grid reloads
        // with isInit false so the new keyword is kept.
        if (requestCode == 101 && resultCode == 101) {
            keyword = data.getStringExtra("keyword");
            initData(false);
        }
    }

    @Override
    public void onDestroyView() {
        // A list still loading keeps its dialog up; it goes with the view.
        builder.dismiss();
        super.onDestroyView();
    }
}
