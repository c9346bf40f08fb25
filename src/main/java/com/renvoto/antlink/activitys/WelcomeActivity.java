/*
 * Decides where the app goes after launch and shows a one-time image tour the first time it runs.
 * If default shared preferences hold a positive customerId, a User is rebuilt from the saved
 * fields and placed on App, which marks the session as logged in. After the first run, the
 * activity waits two seconds and then opens the main or login screen. On the first run it shows a
 * pager of three images with dot indicators and a start button, and that button performs the same
 * main-or-login choice.
 */
package com.renvoto.antlink.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.User;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * The length of this array sets the page count, the dot count and which page counts as last,
     * so adding a drawable adds both a page and a dot.
     */
    int[] imgArray = {R.drawable.hyyi, R.drawable.hyer, R.drawable.hysan};
    /**
     * Set only in onCreate, before either navigation path can read it.
     */
    boolean islogined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The default of 0 means a missing key, or a stored id of 0 or less, leaves the user
        // logged out and islogined false.
        if (sharedPreferences.getInt("customerId", 0) > 0) {
            User user = new User();
            int customerId = sharedPreferences.getInt("customerId", 0);
            user.setCustomerId(customerId);
            user.setName(sharedPreferences.getString("name", ""));
            user.setHero(sharedPreferences.getBoolean("ishero", false));
            user.setPhone(sharedPreferences.getString("phone", ""));
            user.setAvatar(sharedPreferences.getString("avatar", ""));
            user.setCenterUser(sharedPreferences.getString("centerUser", ""));
            user.setCenterPwd(sharedPreferences.getString("centerPwd", ""));
            user.setSABUser(sharedPreferences.getString("SABUser", ""));
            user.setSABPwd(sharedPreferences.getString("SABPwd", ""));
            // Other screens read the restored user from the App singleton, so this must be in
            // place before MainActivity starts.
            App.getInstance().setUser(user);
            islogined = true;
        }

        // The value is 1 only after the else branch below has stored it, so the first launch
        // always shows the tour.
        if (sharedPreferences.getInt("iswelcome", 0) == 1){
            // Kept in fields so onStop and onRestart can reach them; on the tour path both stay
            // null, so those lifecycle checks do nothing.
            handler = new Handler();
            runnable = new Runnable() {

                @Override
                public void run() {
                    if (islogined) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    }else{
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    }
                    finish();
                }
            };
            handler.postDelayed(runnable, 2000);
        }else{
            // Stored as soon as the tour appears, so a user who leaves before tapping the button
            // still skips the tour on the next launch.
            sharedPreferences.edit().putInt("iswelcome", 1).apply();
            btn = findViewById(R.id.btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开始
                    if (islogined){
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    }else {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    }
                    finish();
                }
            });
            vp = findViewById(R.id.vp);
            // initData must run before setAdapter because getCount and instantiateItem read list.
            // addDoc must fill listDoc before any page change reaches onPageSelected.
            initData();
            vp.setAdapter(new MyPagerAdapter());
            addDoc();

            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Recolours every dot on each selection. For example, with three images and
                    // position 1, dot 1 turns red and dots 0 and 2 turn blue.
                    for (int i = 0; i < imgArray.length; i++) {
                        if (position == i) {
                            listDoc.get(i).setImageResource(R.drawable.red_point);
                        } else {
                            listDoc.get(i).setImageResource(R.drawable.blue_point);
                        }
                    }

                    // With three images the last index is 2, so the button shows only on the third
                    // page and hides again after a swipe back.
                    if (position == (imgArray.length - 1)) {//如果到了最后一张，就可以出现Button了
                        btn.setVisibility(View.VISIBLE);
                    } else {
                        btn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    List<ImageView> listDoc;// 小圆点的集合
    LinearLayout ll;

    // 小圆点
    private void addDoc() {
        // Builds one dot per image. Only dot 0 starts red, which matches the pager's first page.
        listDoc = new ArrayList<ImageView>();
        ll = findViewById(R.id.ll);
        for (int i = 0; i < imgArray.length; i++) {
            ImageView iv = new ImageView(WelcomeActivity.this);

            //点与点之间设定距离
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are in pixels, and neighbouring dots add their margins together, so
            // adjacent dots end up 30 px apart.
            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = 15;


            if (i == 0) {//初始时其实终点是自身
                iv.setImageResource(R.drawable.red_point);
            } else {
                iv.setImageResource(R.drawable.blue_point);
            }
            listDoc.add(iv);
            ll.addView(iv, layoutParams);
        }
    }

    private Handler handler;
    private Runnable runnable;
    Button btn;

    @Override
    protected void onStop() {
        // handler is null on the tour path, so the check skips it there.
        if (handler != null) {
            handler.removeMessages(0);
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The navigation removed in onStop waits its two seconds again on return.
        if (handler != null) {
            handler.postDelayed(runnable, 2000);
        }
    }

    ViewPager vp;
    List<ImageView> list;// 图片集合

    // 数据
    private void initData() {
        // One ImageView is created per drawable and kept for the activity's life. The adapter
        // hands these same instances to the pager.
        list = new ArrayList<ImageView>();
        for (int i = 0; i < imgArray.length; i++) {
            ImageView iv = new ImageView(WelcomeActivity.this);
            iv.setImageResource(imgArray[i]);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            list.add(iv);
        }
    }

    /**
     * Serves the prebuilt views. instantiateItem adds the view and returns it as its own key,
     * which is why isViewFromObject compares by identity and destroyItem casts the key back to a
     * View to remove it.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

    }

}
