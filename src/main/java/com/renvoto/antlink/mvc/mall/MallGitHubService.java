/*
 * Retrofit endpoint declarations for the shop, all returning Result-wrapped payloads. Banner,
 * category and home-product GETs take no arguments, and product and order lookups add an id query.
 * InsertOrder POSTs its model as the body, and the payment endpoints pass their values as query
 * parameters.
 */
package com.renvoto.antlink.mvc.mall;

import com.renvoto.antlink.model.Category;
import com.renvoto.antlink.model.InsertOrder;
import com.renvoto.antlink.model.MallBanner;
import com.renvoto.antlink.model.Order;
import com.renvoto.antlink.model.Product;
import com.renvoto.antlink.model.WxOrder;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MallGitHubService {
    @GET("Product/GetBannerList")
    Call<Result<MallBanner>> shopBanner();

    @GET("Product/GetCategoryList")
    Call<Result<Category>> categoryData();

    @GET("Product/GetHomeProductList")
    Call<Result<Product>> productList();

    @GET("Product/GetProductById")
    Call<Result<Product>> productDetail(@Query("id") int id);

    @POST("Product/InsertOrder")
    Call<Result<Order>> InsertOrder(@Body InsertOrder insertOrder);

    /**
     * The Java parameter id maps to the customerId query name; type 1, id 2, orderId 3, deviceId
     * 4, year 1 and amount 9.9 request
     * GetwxpayPrepay?type=1&customerId=2&orderId=3&deviceId=4&year=1&amount=9.9.
     */
    @GET("Product/GetwxpayPrepay")
    Call<Result<WxOrder>> GetwxpayPrepay(@Query("type") int type, @Query("customerId") int id, @Query("orderId") int orderId, @Query("deviceId") int deviceId, @Query("year") int year, @Query("amount") double amount);

    @GET("Product/GetOrderById")
    Call<Result<Order>> GetOrder(@Query("id") int id);

    /**
     * yue is a double query value, written in its default string form, so 0 appears as yue=0.0.
     */
    @GET("Product/OrderPay")
    Call<Result<Object>> OrderPay(@Query("id") int id, @Query("yue") double yue);

    @GET("Product/TimeAmountPay")
    Call<Result<Object>> TimeAmountPay(@Query("customerId") int customerId, @Query("deviceId") int deviceId, @Query("year") int year);
}
