/*
 * Lists the current user's shipping addresses and lets the user add, edit or delete them, or pick
 * one when launched with type 1. onCreate registers a receiver for "address_reload", builds the
 * views and loads the list; AddAddressActivity sends that broadcast after saving, which triggers
 * another full reload. Deleting takes two steps: a row's delete button shows a confirmation panel
 * and stores the row's model on the confirm button. Confirming calls DeleteAddress, and on success
 * the panel is hidden and the list reloaded. onDestroy unregisters the receiver and dismisses the
 * dialog.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.AddressModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 
 * 收货地址列表
 *
 */
public class AddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the intent. The value 1 makes each row clickable to return that address to the
     * caller; any other value, including the default 0, only allows managing the list.
     */
    private int type = 0;
    private SlimAdapter adapter;
    private LinearLayout del_tip;
    /**
     * Registered in onCreate and unregistered in onDestroy. Android reports a leaked receiver if
     * an activity is destroyed while its receiver is still registered.
     */
    private BroadcastReceiver receiver;
    /**
     * Created in initComponent and shared by the list-loading and delete callbacks.
     */
    private ProgressDialog builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.system_setting_address)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        type = getIntent().getIntExtra("type",0);

        //订阅发送地址数据变化的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("address_reload");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("AddressActivity onReceive");
                initData();
            }
        };

        registerReceiver(receiver, filter);

        // Must come before initData, whose callbacks use the adapter and dialog created in
        // initComponent.
        initComponent();

        initData();

    }

    /**
     * 根据用户ID，查询关联的收货地址列表
     */
    private void initData() {
        // Each call fetches the whole list again for the current customer. A reload after a save
        // or delete therefore replaces everything shown rather than patching one row.
        MeContractImpl.getInstance().GetAddressList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<AddressModel>() {
            @Override
            public void onSuccess(Result<AddressModel> result) {
                if(200 == result.getStatus()){
                    // The list arrives in getList, not getData. updateData swaps the adapter's
                    // contents, and on a non-200 status the previous list stays on screen.
                    adapter.updateData(result.getList());
                }

                builder.dismiss();
            }

            @Override
            public void onLoading() {
                // The message is set again here because deleteAddress replaces it with the
                // deleting text on the same dialog.
                builder.setMessage("正在获取数据,请稍候......");
                builder.show();
            }

            @Override
            public void onError(String error) {
                Logger.e("GetAddressList-------onError:"+error);
                builder.dismiss();
            }
        });
    }

    private RecyclerView recyclerView;
    private TextView saveBtn;
    private void initComponent() {
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        
        saveBtn = findViewById(R.id.save_address);
        saveBtn.setOnClickListener(this);

        //设置长方形按钮样式
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerAll(50)
                .build()
                .target(saveBtn)
                .alpha(255)
                .build();

        //设置地址列表适配器
        recyclerView = findViewById(R.id.rv_address);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // onDraw paints the whole list background before the rows are drawn, so the gaps left by
        // getItemOffsets show that color. onDrawOver adds nothing.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                c.drawColor(ContextCompat.getColor(AddressActivity.this,R.color.bjxxtu_color));
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 15-pixel gap (raw pixels, not dp) below every row.
                outRect.bottom = 15;
            }
        };

        recyclerView.addItemDecoration(decoration);

        // Each row gets prefixed texts, sends its delete and edit clicks to this activity, and
        // stores its own model as the view tag. That tag is how onClick learns which address was
        // tapped.
        adapter = SlimAdapter.create().register(R.layout.item_address, new SlimInjector<AddressModel>() {
            @Override
            public void onInject(AddressModel data, IViewInjector injector) {
                injector.text(R.id.address_name,"联系人："+data.getName())
                        .text(R.id.address_phone,"电话："+data.getPhone())
                        .text(R.id.address_addr,"收货地址："+data.getAddress1())
                        .clicked(R.id.address_del,AddressActivity.this)
                        .tag(R.id.address_del,data)
                        .clicked(R.id.address_mod,AddressActivity.this)
                        .tag(R.id.address_mod,data);

                // The row itself is wired only in pick mode; in other modes tapping the row body
                // does nothing.
                if (type == 1) {
                    injector.clicked(R.id.address_item_root, AddressActivity.this)
                            .tag(R.id.address_item_root, data);
                }
            }
        }).attachTo(recyclerView);

        del_tip = findViewById(R.id.del_tips);
        // The confirm button's tag is filled only when a row's delete button is pressed; the panel
        // is hidden until then.
        findViewById(R.id.address_del_yes).setOnClickListener(this);
        findViewById(R.id.address_del_no).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.save_address://新增
                startActivity(new Intent(this,AddAddressActivity.class).putExtra("addressId",0));
                break;
            case R.id.address_item_root:
                AddressModel tag = (AddressModel)v.getTag();
                // Reuses the intent that started this screen to carry the chosen model back with
                // RESULT_OK.
                Intent intent = getIntent();
                intent.putExtra("model",tag);

                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.address_mod://修改
                AddressModel modelMod = (AddressModel) v.getTag();
                // Passes the row's ID, which puts AddAddressActivity into edit mode and makes it
                // prefill the form.
                startActivity(new Intent(this,AddAddressActivity.class).putExtra("addressId",modelMod.getAddressId()));
                break;
            case R.id.address_del://删除提示
                del_tip.setVisibility(View.VISIBLE);
                // One shared panel serves every row, so the pending model rides on the confirm
                // button. Pressing another row's delete before confirming replaces it.
                findViewById(R.id.address_del_yes).setTag(v.getTag());
                break;
            case R.id.address_del_yes://确定删除
                Object modelDel = v.getTag();
                deleteAddress(modelDel);
                break;
            case R.id.address_del_no://取消删除
                del_tip.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Casts the tag set at confirmation time back to AddressModel before sending its ID to the
     * server.
     */
    private void deleteAddress(Object modelDel){
        AddressModel model = (AddressModel)modelDel;
        Logger.d("model:"+model.toString());
        MeContractImpl.getInstance().DeleteAddress(model.getAddressId(), new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                if(200 == result.getStatus()){
                    del_tip.setVisibility(View.GONE);
                    // On a non-200 status the panel stays open, so the user can confirm again or
                    // cancel.
                    initData();//删除成功后，刷新页面
                }
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                // Only changes the dialog text and does not call show.
                builder.setMessage("正在删除数据,请稍候......");
            }

            @Override
            public void onError(String error) {
                Logger.e("DeleteAddress ---onError:"+error);
                builder.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Guard for a receiver that was never assigned; unregistering one that is not registered
        // throws.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        // A list still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
