/*
 * Feedback screen: lists help articles that open in HelpActivity, and sends the text typed in the
 * feedback field as a new case. onCreate builds the toolbar and the styled submit button, attaches
 * a SlimAdapter to the list and immediately requests the help list, whose success callback fills
 * the adapter while a shared progress dialog shows the loading state. onClick handles the back
 * icon, a tapped article and the submit button; submitting runs post, which on success clears the
 * field through clearEdit.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Helps;
import com.renvoto.antlink.model.InsertCase;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class HelpsActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    private ProgressDialog builder;
    /**
     * Feedback text field; read by onClick to check for empty input and by post as the text to
     * send.
     */
    private EditText content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);
        ToolBarUtils.getInstance(this,R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_yijianfankui)
                .setIcon(R.id.left_icon,R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_text)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();

        // Draws the submit button as a blue rounded rectangle; its click is routed to onClick as
        // R.id.help_enter.
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this,R.color.help_blue))
                .connerAll(15)
                .strokeSize(1)
                .strokeColor(ContextCompat.getColor(this,R.color.tran))
                .build()
                .target(findViewById(R.id.help_enter))
                .alpha(255)
                .build();
        findViewById(R.id.help_enter).setOnClickListener(this);
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        content = findViewById(R.id.fk_content);
        recyclerView = findViewById(R.id.rv_help);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = SlimAdapter.create();
        // The adapter returned by register is the one attached to the list below, while the
        // help-list callback calls updateData on the adapter field.
        SlimAdapter slimAdapter = adapter.register(R.layout.help_item, new SlimInjector<Helps>() {
            @Override
            public void onInject(Helps data, IViewInjector injector) {

                AwakeningView.RectangleBuilder.create()
                        .fillColor(ContextCompat.getColor(HelpsActivity.this,R.color.text_yellow))
                        .connerAll(30)
                        .strokeSize(1)
                        .strokeColor(ContextCompat.getColor(HelpsActivity.this,R.color.tran))
                        .build()
                        .target(injector.findViewById(R.id.que))
                        .alpha(255)
                        .build();

                injector.text(R.id.help_item_name,data.getName())
                        .tag(R.id.help_item_root,data.getArticleId())
                        .clicked(R.id.help_item_root,HelpsActivity.this);
            }
        });
        slimAdapter.attachTo(recyclerView);
        // The list request starts at the end of onCreate, after the adapter and dialog exist,
        // because its callbacks use both.
        MeContractImpl.getInstance().GetHelpList(new CallBackListener<Helps>() {
            @Override
            public void onSuccess(Result<Helps> result) {
                // A non-200 status goes to onError, which logs and dismisses the dialog; the list
                // keeps its current rows.
                if (200 == result.getStatus()){
                    adapter.updateData(result.getList());
                }else {
                    onError(result.getMsg());
                }
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e("GetHelpList  -----onError:"+msg);
                builder.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.help_item_root:
                // The (int) cast unboxes the tag, so it must be an Integer, as set from
                // getArticleId in onInject.
                int id = (int) v.getTag();
                // Type 0 makes HelpActivity fetch the page through GetHelp, with the fixed
                // feedback-help title.
                startActivity(new Intent(this,HelpActivity.class)
                        .putExtra("id",id)
                        .putExtra("title","反馈帮助")
                        .putExtra("type",0));
                break;
            case R.id.help_enter:
                // Empty input shows a prompt and returns before post, so no empty feedback is
                // sent.
                if (TextUtils.isEmpty(content.getText())){
                    ToastUtil.showToast(this,"请输入反馈内容！");
                    return;
                }
                post();
                break;
        }
    }

    private void post() {
        // The case is sent with type 0, the current customer's id, and the field's text as its
        // short text.
        InsertCase feedback = new InsertCase();
        feedback.setType(0);
        feedback.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());
        feedback.setShort(content.getText().toString());
        MeContractImpl.getInstance().InsertCase(feedback, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Only a 200 status clears the field; on a failed status or error the typed text
                // stays so it can be sent again.
                if (200 == result.getStatus()){
                    ToastUtil.showToast(HelpsActivity.this,"反馈成功!");
                    clearEdit();
                }else
                    ToastUtil.showToast(HelpsActivity.this,"反馈失败!");
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast(HelpsActivity.this,"反馈失败!");
                Logger.e("InsertCase----onError:"+msg);
            }

            // The feedback request shows no progress dialog, so nothing happens while it is
            // loading.
            @Override
            public void onLoading() {

            }
        });
    }

    private void clearEdit(){
        // Empties the feedback field after a successful send.
        content.setText("");
    }

    @Override
    protected void onDestroy() {
        // A list still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
