/*
 * Shows the signed-in customer's messages under three tabs (alarms, messages, chat). Each list is
 * fetched from the server by tab index and drawn with one row layout whose sections are shown or
 * hidden per tab. The field selected holds the current tab. initData passes it to
 * getCustomerMsgList, and the row injector switches on it to pick the section, so rows are drawn
 * for the tab that is selected when they are bound. initCount fetches a comma-separated count
 * string and shows a red dot for each tab that has a positive count. Row clicks open detail
 * screens, accept family requests, mark push messages read, or stream a voice clip through one
 * reused MediaPlayer. Successful server updates broadcast zhifang.initUnRead and reload the list,
 * and a refresh.message broadcast reloads both the counts and the list while the screen is alive.
 */
package com.renvoto.antlink.activitys.zhifang;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.me.ChuJingDetailActivity;
import com.renvoto.antlink.activitys.me.ChuJingDetailNewActivity;
import com.renvoto.antlink.activitys.me.YueJieDetailActivity;
import com.renvoto.antlink.model.Message;
import com.renvoto.antlink.model.RailoutModel;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.SetChatReaded;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.DividerGridItemDecoration;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is also the click listener for the toolbar back icon, the toolbar right text and
 * the push-message confirm button, and onClick tells them apart by view id.
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TabLayout tab;
    /**
     * Current tab index, 0, 1 or 2, read back from the tab tags. It is sent to the server as the
     * list type and switched on by the row injector. It starts equal to choose.
     */
    private int selected = 0;
    private SlimAdapter adapter;
    private View left_point, middle_point, right_point;
    /**
     * Tab requested by the launching intent's "choose" extra, default 0. It is used only to
     * preselect a tab and to seed selected.
     */
    private int choose = 0;
    /**
     * One progress dialog shared by the list load and the ignore-all request. Each request sets
     * the dialog's text in onLoading and dismisses it on success or error.
     */
    private ProgressDialog builder;
    /**
     * Confirm panel opened by a push-message row. Its message_enter button carries the message id
     * as its tag.
     */
    private LinearLayout enter_tips;
    private BroadcastReceiver receiver;
    private TextView msg_tip;
    private TextView message_enter;
    /**
     * Created on the first voice clip and reused for later ones. Released and set to null in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Playing indicator. It is shown by play and hidden on completion, on error, by closePlay, or
     * when setDataSource throws.
     */
    private GifImageView play_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The toolbar shows a back icon and a right-hand text instead of the right icon. Both
        // clickable ids are routed to this activity's onClick.
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_sms)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setTitleRes(R.id.right_text, R.string.ignore_all)
                .show(R.id.right_text)
                .setOnClick(new int[]{R.id.left_icon, R.id.right_text}, this)
                .build();

        // initComponent must run first, because it creates the adapter, the dialog and the dot
        // views that the initCount and initData callbacks use.
        initComponent();
        initCount();
        initData();
    }

    private void initComponent() {
        choose = getIntent().getIntExtra("choose", 0);
        this.selected = choose;

        builder = new ProgressDialog(this);
        builder.setMessage("正在忽略全部消息...");

        // Any component that sends refresh.message makes this screen reload the counts and the
        // current tab's list. The receiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh.message");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("refresh.message------------");
                initCount();
                initData();
            }
        };

        registerReceiver(receiver, filter);

        left_point = findViewById(R.id.left_point);
        middle_point = findViewById(R.id.middle_point);
        right_point = findViewById(R.id.right_point);
        enter_tips = findViewById(R.id.enter_tips);
        msg_tip = findViewById(R.id.message_content);
        message_enter = findViewById(R.id.message_enter);
        message_enter.setOnClickListener(this);

        // The three dots get the same filled red circle style. They start hidden, and
        // formatterResult shows those whose count is above zero.
        AwakeningView.CircleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.red))
                .strokeColor(ContextCompat.getColor(this, R.color.red))
                .strokeSize(1)
                .build()
                .alpha(255)
                .target(left_point).build();

        AwakeningView.CircleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.red))
                .strokeColor(ContextCompat.getColor(this, R.color.red))
                .strokeSize(1)
                .build()
                .alpha(255)
                .target(middle_point).build();

        AwakeningView.CircleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.red))
                .strokeColor(ContextCompat.getColor(this, R.color.red))
                .strokeSize(1)
                .build()
                .alpha(255)
                .target(right_point).build();

        left_point.setVisibility(View.GONE);
        middle_point.setVisibility(View.GONE);
        right_point.setVisibility(View.GONE);
        tab = findViewById(R.id.tab_msg);

        // Tags 0, 1 and 2 are the indices stored in selected and sent to the server. The second
        // argument preselects the tab equal to choose. The listener is attached only after the
        // tabs are added, so this preselection does not reach onTabSelected, and the first list is
        // loaded by the initData call in onCreate.
        tab.addTab(tab.newTab().setText("警报").setTag(0), choose == 0);
        tab.addTab(tab.newTab().setText("消息").setTag(1), choose == 1);
        tab.addTab(tab.newTab().setText("聊天").setTag(2), choose == 2);

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A chat clip still playing is stopped before the list switches to another tab.
                closePlay();
                // The tag was set as an Integer, and toString followed by parseInt turns it back
                // into the index.
                selected = Integer.parseInt(tab.getTag().toString());
                Logger.d("onTabSelected-------------:" + selected);
                initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab that is already selected does not reload the list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recyclerView = findViewById(R.id.rv_msg);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        // One row layout holds four sections. Each bind first hides all four and then shows one,
        // because a recycled row keeps the visibility left by its earlier bind.
        adapter = SlimAdapter.create()
                .register(R.layout.item_msg, new SlimInjector<Message>() {
                    @Override
                    public void onInject(Message data, IViewInjector injector) {
                        injector.gone(R.id.msg_alarm_rl);
                        injector.gone(R.id.msg_request_rl);
                        injector.gone(R.id.msg_chat_rl);
                        injector.gone(R.id.msg_push_rl);
                        Logger.d(data.toString());
                        // The T separator becomes a space, and everything from the last dot on is
                        // cut. A value shaped yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss,
                        // and a value with no dot keeps its full length.
                        String time = data.getCreateDate().replace("T", " ");
                        int lastDot = time.lastIndexOf(".");
                        // lastIndexOf gives -1 when there is no dot, and this check keeps
                        // substring from being called with that value.
                        if (time.contains(".")) {
                            time = time.substring(0, lastDot);
                        }
                        String title = data.getTitle();
                        // Avatar address built from the fixed server base plus the message's
                        // relative avatar path. Only the two Picasso loaders below use it.
                        StringBuffer header = new StringBuffer("http://app.host.example/");
                        header.append(data.getAvatar());
                        final int customerId = data.getCustomerId();
                        // The section is chosen by the tab selected at bind time, not by the
                        // message itself. That is why initData follows every change of selected.
                        switch (selected) {
                            case 0:
                                injector.visible(R.id.msg_alarm_rl);
                                // Only alarm type 2 makes the right-hand button visible, and types
                                // 0 and 1 hide it.
                                switch (data.getType()) {
                                    case 0:
                                        injector.gone(R.id.msg_alarm_right);
                                        break;
                                    case 1:
                                        injector.gone(R.id.msg_alarm_right);
                                        break;
                                    case 2:
                                        injector.visible(R.id.msg_alarm_right);
                                        break;
                                }

                                // The message is stored as the tag of both the row and its button.
                                // The click listeners read the item back from the clicked view.
                                injector.text(R.id.msg_alarm_type, title)
                                        .text(R.id.msg_alarm_time, time)
                                        .text(R.id.msg_alarm_name, data.getName())
                                        .text(R.id.msg_alarm_address, data.getAddress())
                                        .tag(R.id.msg_alarm_rl, data)
                                        .tag(R.id.msg_alarm_right, data)
                                        .clicked(R.id.msg_alarm_rl, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Message tag = (Message) view.getTag();
                                                Intent intent;
                                                // Type 0 opens YueJieDetailActivity with a
                                                // RailoutModel carrying the railout id and two
                                                // latitude/longitude pairs. Types 1 and 2 open two
                                                // different detail screens by alarm id, and any
                                                // other type does nothing.
                                                switch (tag.getType()) {
                                                    case 0:
                                                        RailoutModel railout = new RailoutModel();
                                                        railout.setRailoutId(tag.getRailoutId());
                                                        railout.setLat(tag.getLat());
                                                        railout.setLat2(tag.getLat2());
                                                        railout.setLng(tag.getLng());
                                                        railout.setLng2(tag.getLng2());
                                                        intent = new Intent(MessageActivity.this, YueJieDetailActivity.class);
                                                        intent.putExtra("data", railout);
                                                        MessageActivity.this.startActivity(intent);
                                                        break;
                                                    case 1:
                                                        startActivity(new Intent(MessageActivity.this, ChuJingDetailNewActivity.class).putExtra("id", tag.getAlarmId()));
                                                        break;
                                                    case 2:
                                                        startActivity(new Intent(MessageActivity.this, ChuJingDetailActivity.class).putExtra("id", tag.getAlarmId()));
                                                        break;
                                                }
                                            }
                                        })
                                        .clicked(R.id.msg_alarm_right, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Message tag = (Message) view.getTag();
                                                // The right-hand button handles types 1 and 2 the
                                                // same way the row does. Type 0 has no action here.
                                                switch (tag.getType()) {
                                                    case 1:
                                                        startActivity(new Intent(MessageActivity.this, ChuJingDetailNewActivity.class).putExtra("id", tag.getAlarmId()));
                                                        break;
                                                    case 2:
                                                        startActivity(new Intent(MessageActivity.this, ChuJingDetailActivity.class).putExtra("id", tag.getAlarmId()));
                                                        break;
                                                }
                                            }
                                        });

                                break;
                            case 1:
                                // A row with a positive messageId is a push message. Any other
                                // value, zero included, is drawn as a family request from
                                // customerId.
                                if (data.getMessageId() > 0) {//推送消息
                                    injector.visible(R.id.msg_push_rl)
                                            .text(R.id.msg_push_time, time)
                                            .text(R.id.msg_push_content, title)
                                            .tag(R.id.msg_push_rl, data)
                                            .clicked(R.id.msg_push_rl, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Message message = (Message) view.getTag();
                                                    // The id travels on the confirm button's tag, and
                                                    // onClick parses it back before marking the message
                                                    // read.
                                                    message_enter.setTag(message.getMessageId());
                                                    msg_tip.setText(message.getTitle());
                                                    enter_tips.setVisibility(View.VISIBLE);
                                                }
                                            });
                                } else {//家人请求
                                    injector.visible(R.id.msg_request_rl);
                                    injector.text(R.id.msg_request_name, title)
                                            .text(R.id.msg_request_time, time)
                                            .tag(R.id.msg_request_cancel, customerId)
                                            .tag(R.id.msg_request_enter, customerId)
                                            .clicked(R.id.msg_request_cancel, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    int customerId = (int) view.getTag();

                                                }
                                            })
                                            .clicked(R.id.msg_request_enter, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (!TextUtils.isEmpty(String.valueOf(view.getTag()))) {
                                                        int customerId = Integer.parseInt(view.getTag().toString());
                                                        // The request pairs the requester, as customerId,
                                                        // with the signed-in user, as familyId. On status
                                                        // 200 the list reloads from the server, and errors
                                                        // are only logged.
                                                        RequestFamily requestFamily = new RequestFamily();
                                                        requestFamily.setCustomerId(customerId);
                                                        requestFamily.setFamilyId(App.getInstance().getCurrentUser().getCustomerId());
                                                        MeContractImpl.getInstance().AgreeFamily(requestFamily, new CallBackListener<Object>() {
                                                            @Override
                                                            public void onSuccess(Result<Object> result) {
                                                                if (200 == result.getStatus()) {
                                                                    initData();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(String msg) {
                                                                Logger.e("AgreeFamily --- onError:" + msg);
                                                            }

                                                            @Override
                                                            public void onLoading() {

                                                            }
                                                        });
                                                    }
                                                }
                                            }).with(R.id.msg_request_header, new IViewInjector.Action<ImageView>() {
                                        @Override
                                        public void action(ImageView view) {
                                            // Loads the avatar with video_bg as both the
                                            // placeholder and the error image. The transformation
                                            // below crops it to a circle.
                                            Picasso.with(MessageActivity.this)
                                                    .load(header.toString())
                                                    .transform(new Transformation() {
                                                        @Override
                                                        public Bitmap transform(Bitmap source) {
                                                            Logger.d("transform1");
                                                            // Crops the centred square. For a 300x200 source,
                                                            // size is 200, x is 50 and y is 0, so the middle
                                                            // 200x200 is kept.
                                                            int size = Math.min(source.getWidth(), source.getHeight());
                                                            int x = (source.getWidth() - size) / 2;
                                                            int y = (source.getHeight() - size) / 2;
                                                            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                                                            // createBitmap can return the source itself when the
                                                            // crop covers the whole image, as with an already
                                                            // square one. Recycling it then would destroy pixels
                                                            // still in use, so the source is recycled only when
                                                            // a new bitmap was made.
                                                            if (squaredBitmap != source) {
                                                                source.recycle();
                                                            }
                                                            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());
                                                            Canvas canvas = new Canvas(bitmap);
                                                            Paint paint = new Paint();
                                                            // A clamped shader paints from the square. Drawing a
                                                            // circle of radius size/2 at the centre leaves the
                                                            // corners unpainted, so for size 200 the circle is
                                                            // centred at (100,100) with radius 100.
                                                            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                                            paint.setShader(shader);
                                                            paint.setAntiAlias(true);
                                                            float r = size / 2f;
                                                            canvas.drawCircle(r, r, r, paint);
                                                            // The square only serves as the shader's source.
                                                            // Once it is drawn into the new bitmap it is freed,
                                                            // and the new bitmap is returned in its place.
                                                            squaredBitmap.recycle();
                                                            return bitmap;
                                                        }

                                                        @Override
                                                        public String key() {
                                                            return "";
                                                        }
                                                    })
                                                    .error(R.drawable.video_bg)
                                                    .placeholder(R.drawable.video_bg)
                                                    .into(view);
                                        }
                                    });
                                }
                                break;
                            case 2:
                                injector.visible(R.id.msg_chat_rl);
                                // Read chats show laba2 and unread ones show laba. The flag comes
                                // from the server list, so the icon changes only after the reload
                                // that follows setChatReaded.
                                int id = data.isReaded() ? R.drawable.laba2 : R.drawable.laba;
                                injector.text(R.id.msg_chat_name, title)
                                        .text(R.id.msg_chat_time, time)
                                        .image(R.id.msg_chat_right, id)
                                        .tag(R.id.msg_chat_right, data)
                                        .clicked(R.id.msg_chat_right, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Message message = (Message) view.getTag();
                                                // Tapping the icon starts the clip, whose address is
                                                // built from the server base and the message's msg
                                                // path. In parallel it asks the server to mark the
                                                // chat read for the signed-in user.
                                                play("http://app.host.example/" + message.getMsg());
                                                SetChatReaded readed = new SetChatReaded();
                                                readed.setChatId(message.getChatId());
                                                readed.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());
                                                Logger.d("SetChatReaded-------------:" + readed.toString());
                                                // Success broadcasts zhifang.initUnRead to other
                                                // screens and reloads the list. An error reloads
                                                // too, so the icon follows the server's state either
                                                // way.
                                                ZhiFangContractImpl.getInstance().setChatReaded(readed, new CallBackListener<Object>() {
                                                    @Override
                                                    public void onSuccess(Result<Object> result) {
                                                        Intent intent = new Intent("zhifang.initUnRead");
                                                        sendBroadcast(intent);
                                                        initData();
                                                    }

                                                    @Override
                                                    public void onError(String msg) {
                                                        initData();
                                                    }

                                                    @Override
                                                    public void onLoading() {

                                                    }
                                                });
                                            }
                                        }).with(R.id.msg_chat_header, new IViewInjector.Action<ImageView>() {
                                    @Override
                                    public void action(ImageView view) {
                                        // Same centred-square circular crop as the family-request
                                        // avatar, applied to the chat sender's avatar.
                                        Picasso.with(MessageActivity.this)
                                                .load(header.toString())
                                                .transform(new Transformation() {
                                                    @Override
                                                    public Bitmap transform(Bitmap source) {
                                                        Logger.d("transform2");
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
                                                        canvas.drawCircle(r, r, r, paint);
                                                        squaredBitmap.recycle();
                                                        return bitmap;
                                                    }

                                                    @Override
                                                    public String key() {
                                                        return "";
                                                    }
                                                })
                                                .error(R.drawable.video_bg)
                                                .placeholder(R.drawable.video_bg)
                                                .into(view);
                                    }
                                });
                                break;
                        }

                    }
                }).attachTo(recyclerView);

        // play and closePlay read this view, and both run only from clicks and key events after
        // onCreate has finished.
        play_tips = findViewById(R.id.play_tips);
    }

    /**
     * Streams one voice clip from path through the shared player, replacing whatever the player
     * held before. The indicator is shown at the end of the call and hidden by the listeners.
     */
    private void play(String path) {
        Logger.d("path:" + path);
        // The player is created on first use, so a visit that never plays a clip allocates none.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // setDataSource needs the idle state, so the player is reset before the new path is set:
        // a clip still playing is stopped first, and one still loading is dropped.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            // prepareAsync() returns at once; the clip starts in onPrepared when the stream is ready.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // setDataSource failed, so nothing is prepared and no listeners are set. The indicator
            // is hidden and a toast shown before returning.
            e.printStackTrace();
            play_tips.setVisibility(View.GONE);
            ToastUtil.showToast(MessageActivity.this, "获取语音消息失败！");
            return;
        }
        // Listeners are set again on every call. The error and completion listeners both hide the
        // playing indicator, and the error path also shows a toast.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.d("onError");
                play_tips.setVisibility(View.GONE);
                ToastUtil.showToast(MessageActivity.this, "获取语音消息失败！");
                // Returning false makes MediaPlayer also call the completion listener, which
                // resets the player and hides the indicator again.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The parameter shadows the field and refers to the same player. Resetting it
                // returns the player to idle after each clip.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                play_tips.setVisibility(View.GONE);
                Logger.d("onCompletion:");
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback begins only when preparation finishes, which comes after play has
                // already returned.
                mediaPlayer.start();
            }
        });
        // Shown after the listeners are in place. It stays visible through the asynchronous
        // preparation until completion, an error or closePlay hides it.
        play_tips.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for the signed-in user's per-tab counts. On status 200 it hands the text to
     * formatterResult, and an error or any other status leaves the dots as they were.
     */
    private void initCount() {
        ZhiFangContractImpl.getInstance().getCustomerMsgTypeCount(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (200 == result.getStatus()) {
                    formatterResult(result.getData());
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Expects at least three comma-separated integers in tab order, and values after the third are
     * parsed but ignored. For example, "3,0,1" shows the alarm and chat dots and hides the message
     * dot.
     */
    private void formatterResult(String result) {
        String[] counts = result.split(",");
        List<Integer> list = new ArrayList<>();
        for (String s : counts) {
            list.add(Integer.parseInt(s));
        }
        left_point.setVisibility(list.get(0) > 0 ? View.VISIBLE : View.GONE);
        middle_point.setVisibility(list.get(1) > 0 ? View.VISIBLE : View.GONE);
        right_point.setVisibility(list.get(2) > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the list for the tab held in selected and, on status 200, replaces the adapter's data.
     * The shared dialog is shown in onLoading and dismissed on success or error.
     */
    private void initData() {
        ZhiFangContractImpl.getInstance().getCustomerMsgList(App.getInstance().getCurrentUser().getCustomerId(), selected, new CallBackListener<Message>() {
            @Override
            public void onSuccess(Result<Message> result) {
                if (200 == result.getStatus()) {
                    Logger.d("getCustomerMsgList:" + result.getList().toString());
                    // updateData swaps in the whole new list, so rows from the previous tab are
                    // dropped with it.
                    adapter.updateData(result.getList());
                }
                builder.dismiss();
            }

            @Override
            public void onError(String msg) {
                Logger.e("getCustomerMsgList---onError:" + msg);
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.setMessage("正在获取消息...");
                builder.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                MessageActivity.this.finish();
                break;
            case R.id.right_text:
                //忽略全部消息
                clearMsg();
                break;
            case R.id.message_enter:
                // The tag is the push-message id set when that row was clicked. The panel is
                // hidden before the request starts, so it cannot be confirmed again while the
                // request runs.
                int messageId = Integer.parseInt(v.getTag().toString());
                enter_tips.setVisibility(View.GONE);
                updateMessageRead(messageId);
                break;
        }
    }

    /**
     * Marks one push message read for the signed-in user. On status 200 it tells other screens
     * through zhifang.initUnRead and refreshes both the dots and the list, and errors are only
     * logged.
     */
    private void updateMessageRead(int messageId) {
        ZhiFangContractImpl.getInstance().setMessageReaded(messageId, App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                if (200 == result.getStatus()) {
                    Logger.d("更新推送消息已读成功！");
                    Intent intent = new Intent("zhifang.initUnRead");
                    sendBroadcast(intent);
                    initCount();
                    initData();
                }
            }

            @Override
            public void onError(String msg) {
                Logger.e("setMessageReaded----onError:" + msg);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Asks the server to clear all of the signed-in user's messages while the progress dialog
     * shows. On status 200 it broadcasts zhifang.initUnRead and reloads the list and counts, and
     * the dialog closes on any success response and on error.
     */
    private void clearMsg() {
        ZhiFangContractImpl.getInstance().clearCustomerMsg(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<Integer>() {
            @Override
            public void onSuccess(Result<Integer> result) {
                Logger.e("clearMsg:" + result.getStatus());
                if (200 == result.getStatus()) {
                    Intent intent = new Intent("zhifang.initUnRead");
                    sendBroadcast(intent);
                    initData();
                    initCount();
                }
                builder.dismiss();
            }

            @Override
            public void onError(String msg) {
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.setMessage("正在忽略全部消息...");
                builder.show();
            }
        });
    }

    /**
     * Stops a clip that is playing and returns the player to idle. The indicator is hidden even
     * when no player exists yet.
     */
    private void closePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        play_tips.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        closePlay();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call made in initComponent.
        unregisterReceiver(receiver);
        // A request still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        // The player holds native resources and may still be playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
