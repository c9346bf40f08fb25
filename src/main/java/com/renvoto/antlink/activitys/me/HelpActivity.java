/*
 * Shows one HTML help or article page in a WebView, chosen by the "id" and "type" extras of the
 * starting intent. A positive id with type 0 requests GetHelp, with type 1 GetArticle; any other
 * combination requests nothing and the page stays blank. Both callbacks load the returned content
 * into the WebView and share one progress dialog, shown while loading and dismissed on success,
 * error or when the screen is destroyed. The toolbar title is taken as given from the "title"
 * extra.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Helps;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener{

    private WebView webView;
    private ProgressDialog builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ToolBarUtils.getInstance(this,R.id.toolbar)
                .setTitle(R.id.toolbar_title,getIntent().getStringExtra("title"))
                .setIcon(R.id.left_icon,R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        webView = findViewById(R.id.wv_helps);
        // A missing id falls back to 0, which fails the id>0 test below, so no request is made.
        int id = getIntent().getIntExtra("id",0);
        int type = getIntent().getIntExtra("type",0);
        if (id>0){
            // Only types 0 and 1 have a case; any other value requests nothing.
            switch (type){
                case 0:
                    MeContractImpl.getInstance().GetHelp(id, new CallBackListener<Helps>() {
                        @Override
                        public void onSuccess(Result<Helps> result) {
                            if (200 == result.getStatus()){
                                // The content is loaded as a UTF-8 HTML string against a fixed
                                // base URL so relative links and resources in it resolve against
                                // that address; the null last argument leaves no history URL.
                                webView.loadDataWithBaseURL("http://app.vendor.example/api/",
                                        result.getData().getContent(),
                                        "text/html; charset=UTF-8",
                                        "UTF-8", null);
                            }else {
                                // A non-200 status goes to onError, which logs the message and
                                // dismisses the dialog; the WebView stays as it was.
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
                            Logger.e("GetHelp  -----onError:"+msg);
                            builder.dismiss();
                        }
                    });
                    break;
                case 1:
                    MeContractImpl.getInstance().GetArticle(id, new CallBackListener<Helps>() {
                        @Override
                        public void onSuccess(Result<Helps> result) {
                            // Same handling as the GetHelp branch, for the article endpoint.
                            if (200 == result.getStatus()){
                                webView.loadDataWithBaseURL("http://app.vendor.example/api/",
                                        result.getData().getContent(),
                                        "text/html; charset=UTF-8",
                                        "UTF-8", null);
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
                            Logger.e("GetArticle  -----onError:"+msg);
                            builder.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back icon is wired to this listener, so finish is the only action.
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A page still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
