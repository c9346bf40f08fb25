/*
 * Shows an "about" page whose HTML body comes from the server. onCreate sets up a toolbar whose
 * back icon finishes the screen, creates a progress dialog, and requests the About content through
 * MeContractImpl. The callback shows the dialog in onLoading. On status 200 it renders the
 * returned HTML into the WebView; on any other status or error it logs and dismisses the dialog.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.About;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Progress dialog opened by onLoading and closed by the success, error and onDestroy paths.
     */
    private ProgressDialog builder;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_about)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");

        webView = findViewById(R.id.wv_about);

        MeContractImpl.getInstance().getAbout(new CallBackListener<About>() {
            @Override
            public void onSuccess(Result<About> result) {
                // A non-200 status goes through the same onError used for request failures, so
                // both are only logged and the page stays blank.
                if(200 == result.getStatus()){
                    // The fixed base URL makes relative links and resources in the HTML resolve
                    // against the API host. The null history URL means no extra back-history entry
                    // is kept.
                    webView.loadDataWithBaseURL("http://app.store.example/api/",result.getData().getContent(), "text/html; charset=UTF-8", "UTF-8",null);
                    Logger.d("getAbout   onSuccess:");
                }else{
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
                Logger.e("getAbout ----onError:"+msg);
                builder.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only left_icon is registered with this listener, so the back icon is the only click
        // handled.
        if(v.getId() == R.id.left_icon){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A page still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
