/*
 * Shows a list of article names fetched with fixed arguments. Tapping a row opens HelpActivity
 * with that article's id, the fixed title "常见问题" and type 0. The list is loaded once, in onCreate,
 * after initComponent has created the adapter that the callback fills.
 */
package com.renvoto.antlink.activitys.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Question;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.DividerGridItemDecoration;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class QuestionActivity extends AppCompatActivity implements View.OnClickListener {

    private SlimAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.service_question)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();
        initComponent();
        initData();
    }

    private void initComponent(){
        recyclerView = findViewById(R.id.rv_question);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        adapter = SlimAdapter.create().register(R.layout.item_question, new SlimInjector<Question>() {
            @Override
            public void onInject(final Question data, IViewInjector injector) {
                // Gravity and padding are set again on every bind. The padding is 20 raw pixels,
                // not dp.
                TextView tv = injector.findViewById(R.id.tv_data);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(20,0,0,0);
                tv.setText(data.getName());
                // The click listener casts the tag straight to Integer, so this tag has to be the
                // article id boxed as an Integer.
                injector.tag(R.id.question_item_root,data.getArticleId())
                        .clicked(R.id.question_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = (Integer)view.getTag();
                        startActivity(new Intent(QuestionActivity.this,HelpActivity.class).putExtra("id",id).putExtra("title","常见问题").putExtra("type",0));
                    }
                });
            }
        }).attachTo(recyclerView);
    }

    private void initData(){
        // Fixed arguments 7, 1 and 10000. A status of 200 replaces the list. Other statuses and
        // errors are ignored, so the list simply stays as it is.
        MeContractImpl.getInstance().GetArticleList(7, 1, 10000, new CallBackListener<Question>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Result<Question> result) {
                if(200 == result.getStatus()){
                    adapter.updateData(result.getList());
                }
            }

            @Override
            public void onError(String result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's back icon is routed here.
        if(v.getId() == R.id.left_icon){
            finish();
        }
    }
}
