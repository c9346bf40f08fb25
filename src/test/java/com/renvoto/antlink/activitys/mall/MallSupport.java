package com.renvoto.antlink.activitys.mall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.model.AddressModel;
import com.renvoto.antlink.model.InsertOrder;
import com.renvoto.antlink.model.Order;
import com.renvoto.antlink.mvc.mall.MallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Mall data made through the app's own contracts, and WeChat's paid answer as the SDK hands it to WXPayEntryActivity. */
public class MallSupport {
    /** Adds an address for user 1 and returns it as the server lists it. */
    public static AddressModel address() {
        AddressModel a = new AddressModel();
        a.setCustomerId(1);
        a.setName("张三");
        a.setPhone("13900000000");
        a.setAddress1("北京市海淀区1号");
        TestSupport.call(l -> MeContractImpl.getInstance().InsertAddress(a, l));
        return TestSupport.<AddressModel>call(l -> MeContractImpl.getInstance().GetAddressList(1, l)).getList().get(0);
    }

    /** An order of user 1 for one piece of the product, paid from the balance when yue is 1. */
    public static Order order(int addressId, int productId, int yue) {
        InsertOrder io = new InsertOrder();
        io.setCustomerId(1);
        io.setAddressId(addressId);
        io.setProductId(productId);
        io.setQty(1);
        io.setYue(yue);
        return TestSupport.<Order>call(l -> MallContractImpl.getInstance().insertOrder(io, l)).getData();
    }

    /** Plays WeChat's "paid" answer: the intent its SDK's handleIntent accepts, carrying a PayResp with errCode 0. */
    public static WXPayEntryActivity weChatPaid() {
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://pay", pkg = "com.tencent.mm";
        Intent i = new Intent().putExtras(b)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, pkg)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, pkg));
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** True once the app has handed a pay request to WeChat's SDK, which refuses it here because WeChat is absent. */
    public static boolean weChatAsked() {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (l.msg.startsWith("sendReq failed")) {
                return true;
            }
        }
        return false;
    }
}
