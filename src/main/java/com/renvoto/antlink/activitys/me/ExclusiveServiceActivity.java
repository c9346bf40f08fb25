/*
 * Builds a service screen for the signed-in user: a round avatar, a greeting, a two-column grid of
 * common questions from the article list, and buttons to the question list, help pages and a call
 * panel. Calling takes two steps. service_call shows the callTips panel. call_btn then dials
 * through checkCall and hides the panel, while call_cancle only hides it. Each question cell
 * carries its article id as a tag and opens HelpActivity with it.
 */
package com.renvoto.antlink.activitys.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renvoto.antlink.App;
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

public class ExclusiveServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SlimAdapter adapter;

    private ImageView header;
    private TextView welcome;
    private LinearLayout callTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_service);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title,R.string.me_zhuanshufuwu)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        initComponent();
        initData();
    }

    private void initData() {
        // Failures and non-200 answers are ignored without any message, so the question grid just
        // stays empty.
        MeContractImpl.getInstance().GetArticleList(7, 1, 6, new CallBackListener<Question>() {

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(Result<Question> result) {
                if (200 == result.getStatus()){
                    adapter.updateData(result.getList());
                }
            }
        });
    }

    private void initComponent() {

        header = findViewById(R.id.service_image);
        // The avatar's relative path is appended to a fixed server base. The transformation below
        // turns the loaded picture into a circle.
        Picasso.with(this)
                .load("http://app.service.example/"+App.getInstance().getCurrentUser().getAvatar())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // The picture is cropped to the largest centred square. For a 300×200
                        // source, size is 200, x = 50 and y = 0, so 50 pixels are cut from each
                        // side.
                        int size = Math.min(source.getWidth(), source.getHeight());

                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        // createBitmap can hand back the source itself when no crop is needed.
                        // Recycling only in the other case keeps the bitmap that is still being
                        // used.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }

                        // The output starts empty at the square's size. Only the circle drawn
                        // below is filled, so the corners stay as created.
                        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        BitmapShader shader = new BitmapShader(squaredBitmap,
                                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        // With size 200, r is 100, so the circle is centred at (100, 100) and
                        // touches all four edges. The clamped shader maps the square's pixels onto
                        // it.
                        float r = size / 2f;
                        canvas.drawCircle(r, r, r, paint);

                        // The drawn circle no longer needs the square, so it is freed before the
                        // result is returned.
                        squaredBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        return "";
                    }
                })
                .into(header);

        callTips = findViewById(R.id.call_tips);
        // Both panel buttons go to the shared onClick.
        findViewById(R.id.call_cancle).setOnClickListener(this);
        findViewById(R.id.call_btn).setOnClickListener(this);

        welcome = findViewById(R.id.textView);
        // Like the avatar, this reads the current user, so one must be signed in.
        welcome.setText(App.getInstance().getCurrentUser().getName()+"，您好");

        recyclerView = findViewById(R.id.rv_service_question);
        findViewById(R.id.service_question).setOnClickListener(this);
        findViewById(R.id.service_question_more).setOnClickListener(this);
        findViewById(R.id.service_call).setOnClickListener(this);
        findViewById(R.id.service_error).setOnClickListener(this);

        GridLayoutManager manager = new GridLayoutManager(this,2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        // Question items take one of the two columns, so two questions share a row. Any other item
        // type would take the full width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (adapter.getItem(position) instanceof Question){
                    return 1;
                }else {
                    return 2;
                }
            }
        });
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));

        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is created after the span lookup above. The lookup only uses it once the
        // grid lays out items, by which time it is set.
        adapter = SlimAdapter.create()
                .register(R.layout.item_question, new SlimInjector<Question>() {
                    @Override
                    public void onInject(Question data, IViewInjector injector) {

                        injector
                                .text(R.id.tv_data,data.getName())
                                .tag(R.id.question_item_root,data.getArticleId())
                                .clicked(R.id.question_item_root, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The cast works because the tag was set from getArticleId
                                        // just above. It is unboxed straight to the int extra.
                                        int tag = (int) v.getTag();

                                        // The grid cell sends the article id with a fixed title
                                        // and type 0.
                                        startActivity(new Intent(ExclusiveServiceActivity.this,HelpActivity.class)
                                                .putExtra("id",tag)
                                                .putExtra("title","常见问题")
                                                .putExtra("type",0)
                                        );


                                    }
                                })
                        ;
                    }
                })
                .attachTo(recyclerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_cancle:
                callTips.setVisibility(View.GONE);
                break;
            // Dials (or asks for the call permission) first, then hides the confirmation panel.
            case R.id.call_btn:
                checkCall();
                callTips.setVisibility(View.GONE);
                break;
            case R.id.left_icon:
                finish();
                break;
            case R.id.service_question:
                startActivity(new Intent(ExclusiveServiceActivity.this,QuestionActivity.class));
                break;
            case R.id.service_question_more:
                startActivity(new Intent(ExclusiveServiceActivity.this,QuestionActivity.class));
                break;
            case R.id.service_call:
                // The call panel is only shown here. Dialling happens only after the user confirms
                // with call_btn.
                callTips.setVisibility(View.VISIBLE);

                break;
            case R.id.service_error:
                startActivity(new Intent(ExclusiveServiceActivity.this,HelpsActivity.class));
                break;
        }
    }

    /**
     * 拨打电话访问
     */
    private void checkCall() {
        // ACTION_CALL needs the CALL_PHONE permission. Until it is granted, a tap only asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The same fixed number as the alarm detail screen, turned into a "tel:" URI for
        // ACTION_CALL.
        Uri data = Uri.parse("tel:" + "4001234567");
        intent.setData(data);
        startActivity(intent);
    }
}
