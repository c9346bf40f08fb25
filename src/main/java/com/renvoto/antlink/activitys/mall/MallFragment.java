/*
 * Builds the mall tab, which has an auto-playing banner, a four-column category grid and a
 * two-column product grid. onActivityCreated first runs initComponent, which creates the banner
 * and both SlimAdapters. It then runs initData, which starts four requests whose success callbacks
 * fill those objects. A status of 200 is treated as success. Any other status leaves the matching
 * view empty, because the error callbacks do nothing apart from the one that logs failures of the
 * operation-log call. Tapping a product opens ProductDetailActivity and passes the product's id.
 */
package com.renvoto.antlink.activitys.mall;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Category;
import com.renvoto.antlink.model.MallBanner;
import com.renvoto.antlink.model.Product;
import com.renvoto.antlink.model.RiModel;
import com.renvoto.antlink.mvc.mall.MallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.Decoration;
import com.renvoto.antlink.utils.PicassoImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class MallFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts as an empty list so it is never null before the banner response arrives. A successful
     * response replaces it as a whole.
     */
    private List<MallBanner> mMallBannerList = new ArrayList<MallBanner>();
    private Banner mBanner;
    /**
     * slimAdapter feeds the category grid and productSlimAdapter feeds the product grid. Both are
     * null until initComponent runs.
     */
    private SlimAdapter slimAdapter;
    private SlimAdapter productSlimAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The flag lets the window draw its own status bar from Lollipop on. The colour is set
        // only from M on, because the getColor overload that takes a Theme exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary, getActivity().getTheme()));
            }
        }
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initComponent must come first, because the callbacks in initData use mBanner and both
        // adapters and would hit null fields otherwise.
        initComponent();
        initData();//初始化
    }

    private void initData() {
        MallContractImpl.getInstance().shopBanner(new CallBackListener<MallBanner>() {
            @Override
            public void onSuccess(Result<MallBanner> result) {
                // A non-200 status goes to onError, which is empty, so the banner then gets no
                // images.
                if (200 == result.getStatus()) {
                    Logger.d(result.getData());
                    mMallBannerList = result.getList();
                    List<String> imageUrls = new ArrayList<>();
                    // URLs are collected in list order, so banner position n matches
                    // mMallBannerList entry n, for example in OnBannerClick.
                    for (MallBanner m : mMallBannerList) {
                        imageUrls.add(m.getFilePath());
                    }
                    mBanner.setImages(imageUrls);
                    mBanner.start();
                } else {
                    onError(result.getMsg());
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String error) {

            }
        });

        MallContractImpl.getInstance().categoryList(new CallBackListener<Category>() {
            @Override
            public void onSuccess(Result<Category> result) {
                // Any other status is dropped without calling onError.
                if (result.getStatus() == 200) {
                    slimAdapter.updateData(result.getList());
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String error) {

            }
        });

        MallContractImpl.getInstance().productList(new CallBackListener<Product>() {
            @Override
            public void onSuccess(Result<Product> result) {
                // On success the adapter's data is replaced with the returned list, and the
                // adapter rebinds every product cell through the injector registered in
                // initComponent.
                if (result.getStatus() == 200) {
                    productSlimAdapter.updateData(result.getList());
                } else {
                    onError(result.getMsg());
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String error) {

            }
        });

        //记录日志
        MeContractImpl.getInstance().SetOperlog(App.getInstance().getCurrentUser().getCustomerId(), "mall", new CallBackListener<RiModel>() {
            @Override
            public void onSuccess(Result<RiModel> result) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String error) {
                // This callback belongs to the operation-log call, which records a "mall" entry
                // for the current customer when the tab loads. Its success is ignored and only its
                // failures are logged.
                Logger.e("SetOperlog --onError:" + error);
            }
        });
    }

    RecyclerView rv_recyclerView;
    RecyclerView rv_productListRecycler;

    protected void initComponent() {

        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        mBanner = (Banner) getView().findViewById(R.id.banner);
        mBanner.setImageLoader(new PicassoImageLoader());
        mBanner.isAutoPlay(true);
        // The banner advances every 1500 ms while autoplay is on.
        mBanner.setDelayTime(1500);
        mBanner.setIndicatorGravity(BannerConfig.CENTER);
        mBanner.setViewPagerIsScroll(true);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        rv_recyclerView = (RecyclerView) getView().findViewById(R.id.mall_menu);

        // With four columns, for example, ten categories fill three rows: 4, 4 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);

        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        rv_recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid does not take part in nested scrolling with its
        // parents.
        rv_recyclerView.setNestedScrollingEnabled(false);

        slimAdapter = SlimAdapter.create();
        slimAdapter.register(R.layout.mall_menu_item, new SlimInjector<Category>() {
            @Override
            public void onInject(final Category data, IViewInjector injector) {
                injector.
                        with(R.id.menu_image, new IViewInjector.Action<ImageView>() {
                            @Override
                            public void action(ImageView imageView) {
                                // Each category image URL is the fixed base plus getMianPic, with
                                // no separator added.
                                Picasso.with(getActivity()).load("http://img.mallhost.example/" + data.getMianPic()).into(imageView);
                            }
                        });
            }
        }).attachTo(rv_recyclerView);

        //====================================================================================
        //======================专区
        rv_productListRecycler = (RecyclerView) getView().findViewById(R.id.mallProductList);
        // With two columns, for example, five products fill three rows: 2, 2 and 1.
        GridLayoutManager productLayoutManager = new GridLayoutManager(getActivity(), 2);
        productLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        rv_productListRecycler.setLayoutManager(productLayoutManager);
        rv_productListRecycler.setNestedScrollingEnabled(false);

        // item分割线
        rv_productListRecycler.addItemDecoration(new Decoration(this.getActivity(), 1));
        rv_productListRecycler.addItemDecoration(new Decoration(this.getActivity(), 0));

        productSlimAdapter = SlimAdapter.create();
        productSlimAdapter.register(R.layout.mall_product_item, new SlimInjector<Product>() {

            @Override
            public void onInject(final Product data, IViewInjector injector) {

                String price = data.getPrice();
                // Only the text before the first "." is kept, without rounding. For example,
                // "128.99" becomes "128", and "128" stays as it is.
                price = price.split("\\.")[0];

                // The Product is stored as the root view's tag, so the click listener can read the
                // bound item back from the clicked view.
                injector.text(R.id.product_item_name, data.getName())
                        .text(R.id.product_item_price, "￥" + price).tag(R.id.product_item_root, data);

                injector.with(R.id.product_item_img, new IViewInjector.Action<ImageView>() {
                    @Override
                    public void action(ImageView imageView) {
                        Picasso.with(getActivity()).load("http://img.mallhost.example/" + data.getMianPic()).into(imageView);
                    }
                }).clicked(R.id.product_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the product_item_root view tagged above, so the cast matches what
                        // was stored.
                        Product p = (Product) v.getTag();
                        // The detail screen receives the product under the extra key "id".
                        startActivity(new Intent(getActivity(), ProductDetailActivity.class).putExtra("id", p.getProductId()));
                    }
                });
            }
        }).attachTo(rv_productListRecycler);
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
