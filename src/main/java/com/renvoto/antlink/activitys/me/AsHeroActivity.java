/*
 * Lets the current user apply to become a hero. If the cached user already has a pending request,
 * only a tip is shown; otherwise the form views are looked up and wired. Each of the six photo
 * views sets `type` and opens TakePhotoDialog; the chosen file is previewed with Picasso, uploaded
 * through CallContractImpl, and the returned URL is stored in the matching pic field of the shared
 * `hero` object. The service area comes back from SelectServiceAreaActivity through
 * onActivityResult. saves() checks the form, fills `hero` and sends it with
 * MeContractImpl.saveHero; on status 200 the user is marked as requesting and the screen closes
 * through finished().
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Hero;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.call.CallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.TakePhotoDialog;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

public class AsHeroActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Text returned with the picked service area; it is shown on the service view and not sent
     * with the hero.
     */
    private String address = "";
    private TextView tip;
    private RelativeLayout tip_rl;
    private NestedScrollView scrollView;
    /**
     * Default value until the RadioGroup reports a change; it is sent unchanged through
     * hero.setSex.
     */
    private String sexStr = "男";
    /**
     * One instance for the whole screen: photo URLs are written into it as each upload finishes,
     * and form fields are written only at save time.
     */
    private Hero hero = new Hero();
    /**
     * Stays null until a pick returns with RESULT_OK; saves() stops with a toast while it is null.
     */
    private LatLng serviceArea;

    /**
     * Created only in the form branch of updateStatus, so it stays null when the user already has
     * a pending request; onDestroy checks for that.
     */
    private ProgressDialog builder;

    private TextView save;
    private EditText name;
    private RadioGroup sex;
    private EditText zhiye;
    private EditText idCode;
    private ImageView idCode1;
    private ImageView idCode2;
    private ImageView idCode3;

    private EditText zhuanye;
    private EditText age;
    private EditText jineng;
    private EditText code;
    private ImageView code1;
    private ImageView code2;
    private ImageView code3;

    private TextView service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_as_hero);
        ToolBarUtils
                .getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_as_hero)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        initComponent();
    }

    protected void initComponent() {
        tip = findViewById(R.id.as_hero_tip);
        tip_rl = findViewById(R.id.as_hero_tip_rl);
        scrollView = findViewById(R.id.scrollView);
        User user = App.getInstance().getCurrentUser();

        Logger.e("AsHero------User:" + user.toString());
        // The user's isReqhero flag decides whether the form is built at all.
        updateStatus(user);
    }

    private void updateStatus(User user) {
        // With a pending request none of the form views are looked up, so those fields stay null
        // and no click on them can reach saves() or uploadPic.
        if (user.isReqhero()) {
            tip_rl.setVisibility(View.VISIBLE);
            tip.setText(getString(R.string.as_hero_ing));
            scrollView.setVisibility(View.GONE);
        } else {
            tip.setText(getString(R.string.as_hero_no));
            tip_rl.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // The customer id is set once here; saves() does not set it again before sending.
            hero.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());

            // Shared by the photo-dialog and upload callbacks; each one sets its own message
            // before show().
            builder = new ProgressDialog(this);
            builder.setMessage("正在获取数据,请稍候......");

            save = findViewById(R.id.as_hero_btn);
            save.setOnClickListener(this);
            service = findViewById(R.id.as_hero_service); //服务区域
            service.setOnClickListener(this);
            AwakeningView.RectangleBuilder.create()
                    .fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                    .strokeColor(ContextCompat.getColor(this, R.color.tran))
                    .strokeSize(1)
                    .connerAll(100).build().target(save).alpha(255).build();
            name = findViewById(R.id.as_hero_name);
            sex = findViewById(R.id.as_hero_sex);
            // The listener receives the id of the newly checked button; sexStr takes that button's
            // label text, so the value sent is whatever the layout shows.
            sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    RadioButton rb = group.findViewById(checkedId);
                    rb.setChecked(true);
                    sexStr = rb.getText().toString();
                }
            });
            zhiye = findViewById(R.id.as_hero_zhiye);
            idCode = findViewById(R.id.as_hero_idcode);   //身份证
            idCode1 = findViewById(R.id.as_hero_idcode1);
            idCode2 = findViewById(R.id.as_hero_idcode2);
            idCode3 = findViewById(R.id.as_hero_idcode3);
            // onClick maps these three views to slots 1–3 and the code views below to slots 4–6.
            idCode1.setOnClickListener(this);
            idCode2.setOnClickListener(this);
            idCode3.setOnClickListener(this);


            zhuanye = findViewById(R.id.as_hero_zhuanye);
            age = findViewById(R.id.as_hero_age);
            jineng = findViewById(R.id.as_hero_jineng);
            code = findViewById(R.id.as_hero_code);   //资格证
            code1 = findViewById(R.id.as_hero_code1);
            code2 = findViewById(R.id.as_hero_code2);
            code3 = findViewById(R.id.as_hero_code3);
            code1.setOnClickListener(this);
            code2.setOnClickListener(this);
            code3.setOnClickListener(this);
        }
    }

    /**
     * Used both for the back icon and after a successful save: it broadcasts "me_reload" first,
     * then returns RESULT_OK with the incoming intent and closes.
     */
    private void finished() {
        Intent intent = new Intent();
        intent.setAction("me_reload");
        sendBroadcast(intent);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finished();
                break;
            case R.id.as_hero_service: //选择服务区域,确定经纬度
                Intent intent = new Intent(this, SelectServiceAreaActivity.class);
                // Request code 201 must match the check in onActivityResult, or the picked area is
                // ignored.
                startActivityForResult(intent, 201);
                break;
            case R.id.as_hero_btn:
                saves();
                break;
            case R.id.as_hero_idcode1:
                // The slot number is stored before the dialog opens because uploadPic reads it
                // later to choose the preview view and the hero pic field, using the same 1–6
                // numbering.
                type = 1;
                showDialog();
                break;
            case R.id.as_hero_idcode2:
                type = 2;
                showDialog();
                break;
            case R.id.as_hero_idcode3:
                type = 3;
                showDialog();
                break;
            case R.id.as_hero_code1:
                type = 4;
                showDialog();
                break;
            case R.id.as_hero_code2:
                type = 5;
                showDialog();
                break;
            case R.id.as_hero_code3:
                type = 6;
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: name, occupation, ID number, all three ID photos, then the service
     * area. The first failure shows a toast and stops the save. Specialty, age, skills and
     * certificate number are optional and are sent as "" when empty. Certificate photos are not
     * checked.
     */
    public void saves() {
        Editable name_ = name.getText();
        Editable zhiye_ = zhiye.getText();
        Editable idCode_ = idCode.getText();
        Editable zhuanye_ = zhuanye.getText();
        Editable age_ = age.getText();
        Editable jineng_ = jineng.getText();
        Editable code_ = code.getText();

        if (TextUtils.isEmpty(name_)) {
            ToastUtil.showToast(this, "姓名不能为空！");
            return;
        }
        if (TextUtils.isEmpty(zhiye_)) {
            ToastUtil.showToast(this, "职业不能为空！");
            return;
        }
        if (TextUtils.isEmpty(idCode_)) {
            ToastUtil.showToast(this, "身份证不能为空！");
            return;
        }
        if (TextUtils.isEmpty(hero.getPic1()) || TextUtils.isEmpty(hero.getPic2()) || TextUtils.isEmpty(hero.getPic3())) {
            ToastUtil.showToast(this, "请上传身份证照片！");
            return;
        }
        if (serviceArea == null) {
            ToastUtil.showToast(this, "请选择服务区域！");
            return;
        }

        // Reached only after every check passed, so serviceArea is non-null and pic1–pic3 are set.
        hero.setIDNumber(idCode_.toString());
        hero.setName(name_.toString());
        hero.setLat(serviceArea.latitude);
        hero.setLng(serviceArea.longitude);
        hero.setSex(sexStr);
        // For example, an empty age field gives setFuyi(""), not null.
        hero.setZhuanye(TextUtils.isEmpty(zhuanye_) ? "" : zhuanye_.toString());
        hero.setFuyi(TextUtils.isEmpty(age_) ? "" : age_.toString());
        hero.setJineng(TextUtils.isEmpty(jineng_) ? "" : jineng_.toString());
        hero.setZJNumber(TextUtils.isEmpty(code_) ? "" : code_.toString());
        Logger.d(hero.toString());
        // onLoading is empty, so no progress dialog is shown while saving; onError only logs and
        // the form stays open for another try.
        MeContractImpl.getInstance().saveHero(hero, new CallBackListener<Object>() {

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String error) {
                Logger.d("AsHeroActivity---onError:" + error);
            }

            @Override
            public void onSuccess(Result<Object> result) {
                // A non-200 status shows the server's message and leaves the form as it is.
                if (200 != result.getStatus()) {
                    ToastUtil.showToast(AsHeroActivity.this, result.getMsg());
                    return;
                }
                // Marks the cached user as requesting, so the next visit shows the tip;
                // updateStatus hides the form before finished() closes the screen.
                App.getInstance().getCurrentUser().setReqhero(true);   //重新设置
                updateStatus(App.getInstance().getCurrentUser());
                finished();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves the earlier serviceArea and address in
        // place.
        if (resultCode == RESULT_OK && requestCode == 201) {
            // Reads the "latlng" and "address" extras set by the picker.
            serviceArea = data.getParcelableExtra("latlng");
            address = data.getStringExtra("address");
            service.setText(address);
            Logger.d("onActivityResult:" + serviceArea.latitude + "," + serviceArea.longitude);
            Logger.d("address:" + address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Slot of the last photo view clicked, 0 before any click; it is read both when an upload
     * starts and when its callback arrives.
     */
    private int type = 0;

    /**
     * The dialog's onLoading shows the shared progress dialog; on success the chosen file path is
     * passed to uploadPic.
     */
    public void showDialog() {

        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.setTakePhotoListener(new TakePhotoDialog.TakePhotoListener() {

            @Override
            public void onSuccess(String path) {
                uploadPic(path);
            }

            @Override
            public void onLoading() {
                builder.setMessage("正在上传证件照片，请稍候......");
                builder.show();
            }

            @Override
            public void onError(String error) {
                Logger.e("TakePhotoDialog ----onError" + error);
            }

        });
        dialog.show(getFragmentManager(), "选择图片");
    }

    private void uploadPic(String path) {
        ImageView iv = null;
        // type is 1–6 here, since the dialog is only opened from the six photo clicks after type
        // is set.
        switch (type) {
            case 1:
                iv = idCode1;
                break;
            case 2:
                iv = idCode2;
                break;
            case 3:
                iv = idCode3;
                break;
            case 4:
                iv = code1;
                break;
            case 5:
                iv = code2;
                break;
            case 6:
                iv = code3;
                break;
        }
        // The local file is previewed before the upload starts, so the picture shows even if the
        // upload then fails.
        Picasso.with(this).load("file://" + path).into(iv);
        CallContractImpl.getInstance().uploadPic(path, new CallBackListener<Object>() {

            @Override
            public void onLoading() {
                builder.setMessage("正在上传头像，请稍候......");
                builder.show();
            }

            @Override
            public void onError(String error) {
                Logger.e("uploadPic --- onError:" + error);
                builder.dismiss();
            }

            @Override
            public void onSuccess(Result<Object> result) {
                // On any other status no URL is stored; an empty slot among 1–3 makes saves() stop
                // with the photo toast.
                if (200 == result.getStatus()) {
                    switch (type) {
                        case 1:
                            hero.setPic1(result.getFileUrl());
                            break;
                        case 2:
                            hero.setPic2(result.getFileUrl());
                            break;
                        case 3:
                            hero.setPic3(result.getFileUrl());
                            break;
                        case 4:
                            hero.setPic4(result.getFileUrl());
                            break;
                        case 5:
                            hero.setPic5(result.getFileUrl());
                            break;
                        case 6:
                            hero.setPic6(result.getFileUrl());
                            break;
                    }
                }

                // Dismissed for both outcomes of a received response; onError dismisses it
                // separately.
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // An upload still running keeps its dialog up; it goes with the screen.
        if (builder != null) {
            builder.dismiss();
        }
        super.onDestroy();
    }

}
