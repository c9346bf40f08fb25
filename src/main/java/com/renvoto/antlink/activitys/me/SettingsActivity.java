/*
 * Edits the current customer's profile: phone (shown only), name, address, sex, birthday and
 * avatar. The profile is fetched by customer id, copied into the view and into the shared Reg
 * object, and each widget listener writes its change back into reg. Save sends reg to the server;
 * on success it replaces the app's current User and broadcasts "me_reload" so other screens
 * refresh. One ProgressDialog is reused for loading, avatar upload and saving, and its message is
 * changed for each request.
 */
package com.renvoto.antlink.activitys.me;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Reg;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.call.CallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.TakePhotoDialog;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.Calendar;
import java.util.Date;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_mobile;
    private TextView tv_birth;
    private EditText tv_name;
    private EditText tv_addr;
    private RadioGroup rg_setting_sex;
    private RadioButton rb_nan;
    private RadioButton rb_nv;
    /**
     * Request body that is built up in place: loaded values, picker and radio edits, and the
     * uploaded avatar URL all land here before saving.
     */
    private Reg reg = new Reg();
    private ImageView header;
    /**
     * Shared progress dialog, shown in each onLoading and dismissed on success or error.
     */
    private ProgressDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_shezhi)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{
                        R.id.left_icon,
                        R.id.right_text
                }, this)
                .setTitleRes(R.id.right_text, R.string.save)
                .show(R.id.right_text)
                .build();
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        // Views must be bound before initData, because its callback writes into them.
        iniComponent();
        initData();
    }

    private void initViewData(Reg customer) {
        Logger.d(customer.toString());
        // The id comes from the logged-in user, not from the response, so the save always targets
        // the current account.
        reg.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());
        reg.setName(customer.getName());
        reg.setPhone(customer.getPhone());
        reg.setAvatar(customer.getAvatar());
        tv_mobile.setText(customer.getPhone());
        // An empty or null birthday is shown as-is and reg's birthday stays unset.
        if (TextUtils.isEmpty(customer.getBirthDay())){
            tv_birth.setText(customer.getBirthDay());
        }else {
            // Keeps the text before the first "T"; for example "1990-05-01T00:00:00" becomes
            // "1990-05-01", which is shown and also stored in reg.
            String birth = customer.getBirthDay().substring(0,customer.getBirthDay().indexOf("T"));
            tv_birth.setText(birth);
            reg.setBirthDay(birth);
        }

        tv_name.setText(customer.getName());
        tv_addr.setText(customer.getAddress());
        // Checking a button fires the group's listener, which copies that button's label into
        // reg's sex; any other value checks neither button and leaves sex unset.
        if ("男".equals(customer.getSex())) {
            rb_nan.setChecked(true);
        } else if ("女".equals(customer.getSex())) {
            rb_nv.setChecked(true);
        }
//      头像
        Picasso.with(this)
                .load("http://images.example/" + customer.getAvatar())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Centre square crop: a 400x300 image gives size 300, x = 50 and y = 0, so
                        // 50 px are cut from each side.
                        int size = Math.min(source.getWidth(), source.getHeight());

                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        // createBitmap can return the source itself when the crop covers the whole
                        // image; the source is recycled only when a new bitmap was made.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }
                        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());
                        Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint();
                                // A clamped shader paints the square through a circle of radius
                                // size/2, so everything outside the inscribed circle stays
                                // transparent.
                                BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                              paint.setShader(shader);
                              paint.setAntiAlias(true);
                                float r = size / 2f;
                              canvas.drawCircle(r, r,r, paint);
                               // The square copy is no longer needed once it is drawn into the
                               // round bitmap.
                               squaredBitmap.recycle();
                          return bitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso tells transformations apart by this key in its cache; this
                        // loader and the upload preview both return the same one.
                        return "me_header";
                    }
                })
                .into(header);

    }

    public void showDialog() {
        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.setTakePhotoListener(new TakePhotoDialog.TakePhotoListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String path) {
                // A picked or captured image path goes straight to uploadPic, which previews it
                // and uploads it.
                uploadPic(path);
            }

            @Override
            public void onError(String error) {
                Logger.e("TakePhotoDialog ----onError" + error);
            }
        });
        dialog.show(getFragmentManager(), "选择图片");
    }

    private void uploadPic(String path) {
        // Shows the local file as a round avatar at once, before the upload result is known.
        Picasso.with(this)
                .load("file://" + path)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        int size = Math.min(source.getWidth(), source.getHeight());

                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        if (squaredBitmap != source) {
                            source.recycle();
                        }
                        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());
                        Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint();
                                BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                              paint.setShader(shader);
                              paint.setAntiAlias(true);
                                float r = size / 2f;
                              canvas.drawCircle(r, r,r, paint);
                               squaredBitmap.recycle();
                          return bitmap;
                    }

                    @Override
                    public String key() {
                        return "me_header";
                    }
                })
                .into(header);
        // Only reg's avatar changes on a 200 status; the server profile keeps its old avatar until
        // Save sends reg.
        CallContractImpl.getInstance().uploadPic(path, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    reg.setAvatar(result.getFileUrl());
                }
                builder.dismiss();
            }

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
        });
    }

    private void initData() {
        // onLoading shows the dialog; success or error dismisses it, and only a 200 status fills
        // the form.
        MeContractImpl.getInstance().getCustomer(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<Reg>() {
            @Override
            public void onSuccess(Result<Reg> result) {

                if (200 == result.getStatus()) {
                    initViewData(result.getData());
                }
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String error) {
                Logger.e("getCustomer-----onError:" + error);
                builder.dismiss();
            }
        });

    }

    private void iniComponent() {
        findViewById(R.id.setting_header).setOnClickListener(this);
        header = findViewById(R.id.iv_setting_header);
        tv_mobile = findViewById(R.id.setting_mobile);
        tv_birth = findViewById(R.id.setting_birth);
        tv_name = findViewById(R.id.setting_name);
        tv_addr = findViewById(R.id.setting_addr);
        rg_setting_sex = findViewById(R.id.setting_sex);
        rb_nan = findViewById(R.id.setting_nan);
        rb_nv = findViewById(R.id.setting_nv);
        rg_setting_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
               // Sex is stored as the checked button's visible label, the same text that
               // initViewData compares against when loading.
               RadioButton radioButton =group.findViewById(group.getCheckedRadioButtonId());
                reg.setSex(radioButton.getText().toString());
            }
        });
        tv_birth.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.right_text:
                updateCustomer();

                break;
            case R.id.setting_birth:
                // The picker opens on today's date, not on the stored birthday.
                Date date = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                new DatePickerDialog(this, R.style.timePickDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(year);
                        sb.append("-");
                        // Only the month is zero-padded and is shifted from 0-based; year 1990,
                        // monthOfYear 4, day 7 gives "1990-05-7".
                        sb.append(String.format("%02d", monthOfYear + 1));
                        sb.append("-");
                        sb.append(dayOfMonth);
                        Logger.d(year + ":" + monthOfYear + ":" + dayOfMonth);
                        Logger.d(sb.toString());
                        tv_birth.setText(sb.toString());
                        // Shown and stored as the same string, and saved with the rest of reg.
                        reg.setBirthDay(sb.toString());

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.setting_header:
                showDialog();
                break;
        }
    }

    private void updateCustomer() {
        // Name and address are read only at save time; the other fields were copied into reg as
        // they changed.
        reg.setName(tv_name.getText().toString());
        reg.setAddress(tv_addr.getText().toString());
        MeContractImpl.getInstance().saveCustomer(reg, new CallBackListener<Object>() {

            @Override
            public void onSuccess(Result<Object> result) {
                builder.dismiss();
                // A non-200 status shows the server message and leaves the screen open so the user
                // can retry.
                if (200 != result.getStatus()) {
                    ToastUtil.showToast(SettingsActivity.this, result.getMsg());
                    return;
                }
                ToastUtil.showToast(SettingsActivity.this, "保存成功！");
                // A fresh User is built from reg; the hero flag is not part of reg, so it is
                // copied from the current user.
                User user = new User();
                user.setCustomerId(reg.getCustomerId());
                user.setAvatar(reg.getAvatar());
                user.setName(reg.getName());
                user.setPhone(reg.getPhone());
                // Only id, avatar, name and phone come from the saved profile; address, sex and
                // birthday are not part of the app's User.
                user.setHero(App.getInstance().getCurrentUser().isHero());
                App.getInstance().setUser(user);

//                通知页面刷新数据

                Intent intent = new Intent();
                // Other screens listening for "me_reload" reload the profile they show.
                intent.setAction("me_reload");
                sendBroadcast(intent);

                finish();
            }

            @Override
            public void onLoading() {
                builder.setMessage("正在保存修改，请稍候......");
                builder.show();
            }

            @Override
            public void onError(String error) {
                builder.dismiss();
                Logger.d("saveCustomer---onError:" + error);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Leaving with Back also broadcasts "me_reload", even when nothing was saved.
        Intent intent = new Intent();
            intent.setAction("me_reload");
            sendBroadcast(intent);
            finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A request still running keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
