/*
 * Lets the signed-in user look up another user by phone number and link them as family. initData()
 * sends the search and fills a list whose rows show one of three button states. Only the "add" row
 * hands its customer id to onClick, which sends the family request and then re-runs the search to
 * refresh the rows. When a search finds nobody, an SMS-invite panel appears, and sendRequest()
 * invites that number by text. A single progress dialog is shared by the search and add requests.
 */
package com.renvoto.antlink.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etSearch;
    /**
     * Shared by the search and add-family requests, so whichever finishes last decides when it is
     * dismissed.
     */
    private ProgressDialog builder;
    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    /**
     * tip is the SMS-invite panel shown after an empty search; tips is a separate closable help
     * panel.
     */
    private LinearLayout tip;
    private RelativeLayout tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.search_title)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        // The dialog must exist before initComponent wires the clicks that can show it.
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        initComponent();
    }

    private void initComponent() {
        findViewById(R.id.search_btn_search).setOnClickListener(this);
        findViewById(R.id.send_request_sms).setOnClickListener(this);
        etSearch = findViewById(R.id.et_search);
        tip = findViewById(R.id.sms_ll);
        recyclerView = findViewById(R.id.search_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list does not take part in nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        slimAdapter = SlimAdapter.create();
        // Rows pick a label by precedence: already family first, then request pending, and only
        // otherwise an active "add" button.
        slimAdapter.register(R.layout.search_item, new SlimInjector<SearchModel>() {
            @Override
            public void onInject(final SearchModel data, IViewInjector injector) {
                injector.text(R.id.search_item_name, data.getName())
                        .text(R.id.search_item_tel, data.getPhone());
                if (data.isFamily()) {
                    injector.text(R.id.search_item_btn, SearchActivity.this.getString(R.string.search_jiaren))
                            .clicked(R.id.search_item_btn, null);
                } else if (data.isRequest()) {
                    injector.text(R.id.search_item_btn, SearchActivity.this.getString(R.string.search_yes))
                            .clicked(R.id.search_item_btn, null);
                } else {
                    // the button's tag carries the customer id read in onClick
                    injector.text(R.id.search_item_btn, SearchActivity.this.getString(R.string.search_add))
                            .tag(R.id.search_item_btn, data.getCustomerId())
                            .clicked(R.id.search_item_btn, SearchActivity.this);
                }
            }
        }).attachTo(recyclerView);

        tips = findViewById(R.id.search_tips);
        findViewById(R.id.search_tip_close).setOnClickListener(this);

        // Gives the help panel a white rounded background with a one-pixel coloured border.
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.white))
                .strokeColor(ContextCompat.getColor(this, R.color.bjxxtu_color))
                .strokeSize(1)
                .connerAll(20)
                .build()
                .target(tips)
                .alpha(255)
                .build();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.search_btn_search:
                initData();
                break;
            case R.id.send_request_sms:
                sendRequest();
                break;
            case R.id.search_item_btn:
                if (TextUtils.isEmpty(String.valueOf(view.getTag()))) {
                    return;
                }
                // The tag is set only on "add" rows in onInject, and toString then parseInt turns
                // it back into an int customer id.
                int customId = Integer.parseInt(view.getTag().toString());
                RequestFamily model = new RequestFamily();
                // The request pairs the current user's customer id with the chosen row's customer
                // id.
                model.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());
                model.setFamilyId(customId);
                ZhiFangContractImpl.getInstance().requestFamily(model, new CallBackListener<Object>() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (200 == result.getStatus()) {
                            // A successful add re-runs the search on the same field text, so the
                            // row redraws with its new state.
                            initData();
                        }
                        builder.dismiss();
                    }

                    @Override
                    public void onLoading() {
                        builder.setMessage("正在上传数据，请稍候......");
                        builder.show();
                    }

                    @Override
                    public void onError(String msg) {
                        Logger.e("requestFamily --- onError:" + msg);
                        builder.dismiss();
                    }
                });
                break;
            case R.id.search_tip_close:
                tips.setVisibility(View.GONE);
                break;
        }
    }

    protected void initData() {
        // The emptiness check uses the raw text, so input of only spaces passes here and is
        // trimmed to an empty string below.
        if (TextUtils.isEmpty(etSearch.getText())) {
            ToastUtil.showToast(this, getString(R.string.search_hint));
            return;
        }
        String phone = etSearch.getText().toString().trim();
        // Searching for one's own number is refused before any request, comparing the trimmed
        // input with the current user's phone.
        if (phone.equals(App.getInstance().getCurrentUser().getPhone())) {
            ToastUtil.showToast(this, "不能邀请自己");
            return;
        }
        ZhiFangContractImpl.getInstance().search(App.getInstance().getCurrentUser().getCustomerId(), phone,
                new CallBackListener<SearchModel>() {
                    @Override
                    public void onSuccess(Result<SearchModel> result) {
                        if (200 == result.getStatus()) {
                            Logger.d("onSuccess:" + result.getList().toString());
                            int size = result.getList().size();
                            Logger.d("size:" + size);
                            // Any result shows the list and hides both panels; an empty result
                            // shows the invite panel and hides the list.
                            if (size > 0) {
                                slimAdapter.updateData(result.getList());
                                tip.setVisibility(View.GONE);
                                tips.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                tip.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        // On a non-200 status the list and panels stay as they were, and only the
                        // dialog is closed.
                        builder.dismiss();
                    }

                    @Override
                    public void onLoading() {
                        builder.show();
                    }

                    @Override
                    public void onError(String msg) {
                        Logger.e("search --- onError :" + msg);
                        builder.dismiss();
                    }
                });
    }

    /**
     * The same two guards as initData apply, so an invite is never sent for empty input or the
     * user's own number.
     */
    private void sendRequest() {
        if (TextUtils.isEmpty(etSearch.getText())) {
            ToastUtil.showToast(this, getString(R.string.search_hint));
            return;
        }
        String phone = etSearch.getText().toString().trim();
        if (phone.equals(App.getInstance().getCurrentUser().getPhone())) {
            ToastUtil.showToast(this, "不能邀请自己");
            return;
        }
        ZhiFangContractImpl.getInstance().requestFamilySendSms(App.getInstance().getCurrentUser().getCustomerId(), phone, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    ToastUtil.showToast(SearchActivity.this, "短信邀请成功！");
                    tip.setVisibility(View.GONE);
                } else {
                    // A non-200 status goes through onError, so server refusals and network errors
                    // both show the panel and a failure toast.
                    onError(result.getMsg());
                }
            }

            // No dialog is shown while the invite is being sent.
            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {
                tip.setVisibility(View.VISIBLE);
                ToastUtil.showToast(SearchActivity.this, "短信邀请失败，" + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A request still running keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
