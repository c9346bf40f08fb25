/*
 * Lets the user edit the emergency contact name and phone kept on the cached current user and save
 * them to the server. initComponent fills both fields from App's current user and styles the save
 * button. Tapping it runs saveLinker, which checks that both fields are filled and calls
 * MeContractImpl.UpdateCustomerLinkman with the customer id. Only a result status of 200 copies
 * the new values onto the cached user and closes the screen. Any other status goes through the
 * same failure toast as a network error, and the screen stays open for a retry.
 */
package com.renvoto.antlink.activitys.me;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

public class LinkerActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_name, et_phone;
    private TextView saveLinker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linker);
        // Only left_icon is routed to this activity's onClick, so the toolbar back icon closes the
        // screen without saving.
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.system_setting_linker)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        initComponent();
    }

    private void initComponent() {
        // Assumes a user is already cached; getCurrentUser() is used without a null check here and in
        // the save callback.
        User user = App.getInstance().getCurrentUser();
        et_name = findViewById(R.id.linker_name);
        et_name.setText(user.getLinkName());//此时当前有用户

        et_phone = findViewById(R.id.linker_phone);
        et_phone.setText(user.getLinkPhone());

        saveLinker = findViewById(R.id.save_linker);
        saveLinker.setOnClickListener(this);
        // Gives the save button a rounded blue fill with a 1-pixel transparent stroke and corner
        // radius 50.
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                .strokeColor(ContextCompat.getColor(this, R.color.tran)).strokeSize(1)
                .connerAll(50).build().target(saveLinker)
                .alpha(255)
                .build();
    }

    private void saveLinker() {
        // TextUtils.isEmpty is true only for null or zero length, so a name of just spaces passes
        // this check.
        if (TextUtils.isEmpty(et_name.getText())) {
            ToastUtil.showToast(this, "紧急联系人必须填写！");
            return;
        }

        if (TextUtils.isEmpty(et_phone.getText())) {
            ToastUtil.showToast(this, "紧急联系人电话必须填写！");
            return;
        }

        // These are captured as finals so the callback writes exactly the values that were sent
        // onto the cached user, even if the fields are edited while the request runs.
        final String name = et_name.getText().toString();
        final String phone = et_phone.getText().toString();

        MeContractImpl.getInstance().UpdateCustomerLinkman(
                App.getInstance().getCurrentUser().getCustomerId(),
                name,
                phone,
                new CallBackListener<Object>() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (200 == result.getStatus()) {
                            ToastUtil.showToast(LinkerActivity.this, "紧急联系人保存成功！");
                            // Updating the cached user keeps it in step with the server, so
                            // reopening this screen shows the new values without a reload.
                            App.getInstance().getCurrentUser().setLinkName(name);
                            App.getInstance().getCurrentUser().setLinkPhone(phone);
                            finish();
                        } else {
                            // A non-200 reply is passed to onError with the server message, so
                            // both failure paths show the same toast and log line.
                            onError(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtil.showToast(LinkerActivity.this, "紧急联系人保存失败！");
                        Logger.e("UpdateCustomerLinkman ---Error:" + errorMsg);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.save_linker:
                saveLinker();
                break;
        }
    }
}
