/*
 * Declares the shop operations: loading banners, categories, the home product list and one product
 * by id, then creating an order, requesting a prepay order, fetching an order and paying by
 * balance amount or by device and year. Each result returns through a CallBackListener typed to
 * its payload.
 */
package com.renvoto.antlink.mvc.mall;

import com.renvoto.antlink.model.Category;
import com.renvoto.antlink.model.InsertOrder;
import com.renvoto.antlink.model.MallBanner;
import com.renvoto.antlink.model.Order;
import com.renvoto.antlink.model.Product;
import com.renvoto.antlink.model.WxOrder;
import com.renvoto.antlink.network.CallBackListener;

/**
 * 功能：获取商城数据协议接口
 */
public interface MallContract {
    void shopBanner(CallBackListener<MallBanner> bannerCallBackListener);

    void categoryList(CallBackListener<Category> categoryCallBackListener);

    void productList(CallBackListener<Product> productCallBackListener);

    void productDetailById(int id, CallBackListener<Product> productCallBackListener);

    void insertOrder(InsertOrder insertOrder, CallBackListener<Order> orderCallBackListener);

    /**
     * All six values go to the server unchanged as query parameters of the prepay request, with
     * amount kept as a double.
     */
    void getWxpayPrepay(int type, int customerId, int orderId, int deviceId, int year, double amount, CallBackListener<WxOrder> wxOrderCallBackListener);

    void GetOrder(int id, CallBackListener<Order> orderCallBackListener);

    /**
     * The order id and the double yue are sent together; no other payment data is part of this
     * call.
     */
    void orderPay(int id, double yue, CallBackListener<Object> objectCallBackListener);

    void timeAmountPay(int customerId, int deviceId, int year, CallBackListener<Object> callBackListener);
}
