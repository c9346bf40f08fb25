/*
 * Implements MallContract by mapping each method to one MallGitHubService endpoint, built from the
 * inherited retrofit instance, and enqueuing the resulting Call. Every HTTP response goes to
 * ResponseUtils.formatter with the caller's listener, and transport failures go to onError with
 * the throwable's message. categoryList, productList, productDetailById and GetOrder do not call
 * onLoading. shopBanner, insertOrder, getWxpayPrepay, orderPay and timeAmountPay call it just
 * before enqueueing.
 */
package com.renvoto.antlink.mvc.mall;

import com.renvoto.antlink.model.Category;
import com.renvoto.antlink.model.InsertOrder;
import com.renvoto.antlink.model.MallBanner;
import com.renvoto.antlink.model.Order;
import com.renvoto.antlink.model.Product;
import com.renvoto.antlink.model.WxOrder;
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商城数据获取实现
 */
public class MallContractImpl extends Contract implements MallContract {

    /**
     * Proxy for MallGitHubService, built once per instance in the private constructor and shared
     * by all nine methods.
     */
    private MallGitHubService service = null;

    public static MallContractImpl instance;

    private MallContractImpl() {
        service = super.retrofit.create(MallGitHubService.class);
    }

    /**
     * Builds a new instance, and so a new proxy, on each call and overwrites the static field; a
     * caller holding an earlier instance keeps using that instance's own proxy.
     */
    public static MallContractImpl getInstance() {
        instance = new MallContractImpl();
        return instance;
    }

    @Override
    public void shopBanner(final CallBackListener<MallBanner> bannerCallBackListener) {

        // 发起请求
        Call<Result<MallBanner>> call = service.shopBanner();
        // onLoading runs synchronously before enqueue, so a listener can show progress before
        // either callback can fire.
        bannerCallBackListener.onLoading();
        call.enqueue(new Callback<Result<MallBanner>>() {
            @Override
            public void onResponse(Call<Result<MallBanner>> call, Response<Result<MallBanner>> response) {
                // Retrofit invokes onResponse for non-2xx replies too, so success and error
                // statuses both reach the formatter unfiltered.
                new ResponseUtils().formatter(response, bannerCallBackListener);

            }

            @Override
            public void onFailure(Call<Result<MallBanner>> call, Throwable t) {
                // getMessage may be null for exceptions built without a message, and it is passed
                // on unchanged.
                bannerCallBackListener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void categoryList(final CallBackListener<Category> categoryCallBackListener) {
        // 发起请求
        Call<Result<Category>> call = service.categoryData();
        // No onLoading is sent for this request; the listener hears only through the formatter or
        // onError.
        call.enqueue(new Callback<Result<Category>>() {
            @Override
            public void onResponse(Call<Result<Category>> call, Response<Result<Category>> response) {
                new ResponseUtils().formatter(response, categoryCallBackListener);
            }

            @Override
            public void onFailure(Call<Result<Category>> call, Throwable t) {
                categoryCallBackListener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void productList(final CallBackListener<Product> productCallBackListener) {
        // 发起请求
        Call<Result<Product>> call = service.productList();
        // Like categoryList, this enqueues without onLoading, so a listener waiting for a loading
        // signal will not get one here.
        call.enqueue(new Callback<Result<Product>>() {
            @Override
            public void onResponse(Call<Result<Product>> call, Response<Result<Product>> response) {
                new ResponseUtils().formatter(response, productCallBackListener);
            }

            @Override
            public void onFailure(Call<Result<Product>> call, Throwable t) {
                productCallBackListener.onError(t.getMessage());
            }
        });
    }

    /**
     * id is sent as the id query parameter, so 7 requests Product/GetProductById?id=7.
     */
    @Override
    public void productDetailById(int id, final CallBackListener<Product> productCallBackListener) {
        // 发起请求
        Call<Result<Product>> call = service.productDetail(id);
        call.enqueue(new Callback<Result<Product>>() {
            @Override
            public void onResponse(Call<Result<Product>> call, Response<Result<Product>> response) {
                new ResponseUtils().formatter(response, productCallBackListener);
            }

            @Override
            public void onFailure(Call<Result<Product>> call, Throwable t) {
                productCallBackListener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void insertOrder(InsertOrder insertOrder, final CallBackListener<Order> orderCallBackListener) {
        // The InsertOrder model becomes the POST body through the retrofit instance's converter;
        // the Order answer arrives through the formatter.
        Call<Result<Order>> call = service.InsertOrder(insertOrder);
        orderCallBackListener.onLoading();
        call.enqueue(new Callback<Result<Order>>() {
            @Override
            public void onResponse(Call<Result<Order>> call, Response<Result<Order>> response) {
                new ResponseUtils().formatter(response, orderCallBackListener);
            }

            @Override
            public void onFailure(Call<Result<Order>> call, Throwable t) {
                orderCallBackListener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getWxpayPrepay(int type, int customerId, int orderId, int deviceId, int year, double amount, final CallBackListener<WxOrder> wxOrderCallBackListener) {
        // All six values become query parameters, and the double amount uses its default string
        // form, so 12.5 is sent as amount=12.5 and 10 as amount=10.0.
        Call<Result<WxOrder>> call = service.GetwxpayPrepay(type, customerId, orderId, deviceId, year, amount);
        wxOrderCallBackListener.onLoading();
        call.enqueue(new Callback<Result<WxOrder>>() {
            @Override
            public void onResponse(Call<Result<WxOrder>> call, Response<Result<WxOrder>> response) {
                new ResponseUtils().formatter(response, wxOrderCallBackListener);
            }

            @Override
            public void onFailure(Call<Result<WxOrder>> call, Throwable t) {
                wxOrderCallBackListener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void orderPay(int id, double yue, final CallBackListener<Object> objectCallBackListener) {
        // yue goes out as a double query parameter next to the order id, so id 5 and yue 0 request
        // Product/OrderPay?id=5&yue=0.0.
        Call<Result<Object>> call = service.OrderPay(id, yue);
        objectCallBackListener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils().formatter(response, objectCallBackListener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                objectCallBackListener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void timeAmountPay(int customerId, int deviceId, int year, final CallBackListener<Object> callBackListener) {
        // Only customer, device and year are sent, with no amount parameter, so customerId 2,
        // deviceId 4 and year 1 give TimeAmountPay?customerId=2&deviceId=4&year=1.
        Call<Result<Object>> call = service.TimeAmountPay(customerId, deviceId, year);
        callBackListener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils().formatter(response, callBackListener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                callBackListener.onError(t.getMessage());
            }
        });
    }

    /**
     * Fetches one order through Product/GetOrderById, so id 3 requests GetOrderById?id=3, with no
     * onLoading beforehand.
     */
    @Override
    public void GetOrder(int id, final CallBackListener<Order> orderCallBackListener) {
        // 发起请求
        Call<Result<Order>> call = service.GetOrder(id);
        call.enqueue(new Callback<Result<Order>>() {
            @Override
            public void onResponse(Call<Result<Order>> call, Response<Result<Order>> response) {
                new ResponseUtils().formatter(response, orderCallBackListener);
            }

            @Override
            public void onFailure(Call<Result<Order>> call, Throwable t) {
                orderCallBackListener.onError(t.getMessage());
            }
        });
    }
}
