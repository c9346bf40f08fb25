/*
 * Product detail screen: it reads the product id from the "id" extra, fetches the product, and
 * shows its pictures in an auto-playing banner together with its name, price and HTML intro. The
 * buy button opens OrderDetailActivity, passing the same id as "pId".
 */
package com.renvoto.antlink.activitys.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Product;
import com.renvoto.antlink.mvc.mall.MallContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.utils.PicassoImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class ProductDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Banner mBanner;
    private TextView tv_name;
    private TextView tv_price;
    private WebView wb_intro;
    /**
     * Defaults to 0 when the "id" extra is absent; it is still sent to the server and forwarded on
     * purchase.
     */
    private int mId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        mId = getIntent().getIntExtra("id", 0);

        initComponent();
        initData();
    }

    /**
     * Configures the banner before any data exists; start is called later in contructorData, once
     * images are set.
     */
    private void initComponent() {
        mBanner = findViewById(R.id.product_detail_banner);
        tv_name = findViewById(R.id.product_detail_name);
        tv_price = findViewById(R.id.product_detail_price);
        wb_intro = findViewById(R.id.product_detail_intro);

        findViewById(R.id.product_buy).setOnClickListener(this);
        mBanner.setImageLoader(new PicassoImageLoader());//设置图片加载器
        mBanner.isAutoPlay(true);//设置自动轮播
        // Delay between automatic slides, in milliseconds.
        mBanner.setDelayTime(1500);// 设置轮播时间
        mBanner.setIndicatorGravity(BannerConfig.CENTER);// 设置指示器位置（当banner模式中有指示器时）
        mBanner.setViewPagerIsScroll(true);// 是否允许手动滑动轮播图
    }

    private void initData(){
        // A non-200 status is routed to onError, which only logs, leaving the banner and texts
        // empty.
        MallContractImpl.getInstance().productDetailById(mId, new CallBackListener<Product>() {
            @Override
            public void onSuccess(Result<Product> result) {
                if(result.getStatus()==200){
                    contructorData(result.getData());
                }else{
                    onError(result.getMsg());
                }
            }

            @Override
            public void onError(String s) {
                Logger.e(s);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Collects each picture URL in the order the product lists them; setImages must precede start
     * so the banner plays with the full list.
     */
    private void contructorData(Product result) {
        Logger.d("result:"+result.toString());
        List<String> urls=new ArrayList<>();
        for(Product.Data d:result.getPics()){
            urls.add(d.getUrl());
        }
        mBanner.setImages(urls);
        mBanner.start();
        tv_name.setText(result.getName());
        tv_price.setText("￥"+result.getPrice());
        // The intro HTML is loaded against the shop base URL so relative links and images in it
        // resolve against that host.
        wb_intro.loadDataWithBaseURL("http://app.shop.example/",result.getIntro(), "text/html","utf-8",null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                break;
            case R.id.product_buy:
                // OrderDetailActivity reads the id from "pId", not "id".
                startActivity(new Intent(this,OrderDetailActivity.class).putExtra("pId",mId));
                break;
        }
    }
}
