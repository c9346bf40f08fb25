/*
 * Declares the data operations behind the "me" screens: customer profile, orders, addresses, help
 * articles, alarms, rail-out notices and family requests. Every method returns void and hands its
 * outcome to a CallBackListener whose type argument names the expected model. Callers therefore
 * read results from the listener, not from the call. Operations that only change data take
 * CallBackListener<Object>, since they declare no typed payload. The interface holds no state and
 * imposes no call order; ids are plain ints supplied by the caller.
 */
package com.renvoto.antlink.mvc.me;

import com.renvoto.antlink.model.About;
import com.renvoto.antlink.model.AddressModel;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.FangHu;
import com.renvoto.antlink.model.FuWuModel;
import com.renvoto.antlink.model.GetCustomerTotal;
import com.renvoto.antlink.model.Helps;
import com.renvoto.antlink.model.Hero;
import com.renvoto.antlink.model.InsertCase;
import com.renvoto.antlink.model.Orders;
import com.renvoto.antlink.model.Question;
import com.renvoto.antlink.model.RailoutModel;
import com.renvoto.antlink.model.Reg;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.RiModel;
import com.renvoto.antlink.model.SaveAlarm;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.model.SetAlarmPics;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.network.CallBackListener;

import java.util.List;

public interface MeContract {
    public void getAbout(CallBackListener<About> callBackListener);

    //初始化信息
    public void getCustomer(int CustomerId, CallBackListener<Reg> callBackListener);

    //版本更新
    public void GetVersion(CallBackListener<String> callBackListener);

    public void getAlertList(int CustomerId, CallBackListener<FangHu> callBackListener);

    //查看订单
    public void GetOrderList(int customid,int status, CallBackListener<Orders> callBackListener);

    //删除订单
    public void DeleteOrder(int orderId, CallBackListener<Object> callBackListener);

    /**
     * Takes no customer id, so the help list is not scoped to one customer.
     */
    public void GetHelpList(CallBackListener<Helps> callBackListener);

    //保存客户
    public void saveCustomer(Reg reg, CallBackListener<Object> callBackListener);

    //保存客户用户信息
    public void UpdateCustomerLinkman(int customerId, String linkman, String phone, CallBackListener<Object> callBackListener);

    //获得客户用户信息
    public  void getCustomerUserInfo(int userid, CallBackListener<User> callBackListener);

    public void GetHelp(int helpId, CallBackListener<Helps> callBackListener);

    /**
     * Uses the same int id and Helps result as GetHelp, so one model carries both help entries and
     * articles.
     */
    public void GetArticle(int helpId, CallBackListener<Helps> callBackListener);

    /**
     * Like alarmList below, this takes a customer id and reports through an Alarm listener.
     */
    public void GetAlarmHistoryList(int customerId, CallBackListener<Alarm> callBackListener);

    public void saveHero(Hero hero, CallBackListener<Object> callBackListener);

    public void DeleteAddress(int addressId, CallBackListener<Object> callBackListener);

    /**
     * Get and Delete work on one address id, while GetAddressList is keyed by customer id.
     */
    public void GetAddress(int addressId, CallBackListener<AddressModel> callBackListener);

    public void GetAddressList(int customerId, CallBackListener<AddressModel> callBackListener);

    /**
     * Insert and Update take the whole AddressModel rather than separate fields.
     */
    public void InsertAddress(AddressModel address, CallBackListener<Object> callBackListener);

    public void UpdateAddress(AddressModel address, CallBackListener<Object> callBackListener);

    /**
     * The page and pageSize values are passed straight through for paging, and the signature sets
     * no range on them.
     */
    public void GetArticleList(int type,int page,int pageSize, CallBackListener<Question> callBackListener);

    public void GetCustomerTotal (int customerid, CallBackListener<GetCustomerTotal> callBackListener);

    public void GetCustomerAlarmList (int customerid, CallBackListener<FuWuModel> callBackListener);

    public void GetRecordList (int customerid, int type, CallBackListener<RiModel> callBackListener);

    //投诉
    public void InsertCase (InsertCase insertCase, CallBackListener<Object> callBackListener);

    public void saveAlarm(SaveAlarm saveAlarm, CallBackListener<Object> callBackListener);

    public void alarmList(int customerId, CallBackListener<Alarm> callBackListener);

    public void alarmSingle(int alarmId, CallBackListener<Alarm> callBackListener);

    public void UpdateOrderStatus(int orderId, CallBackListener<Object> callBackListener);

    /**
     * The boolean flag marks the customer as offline or back online.
     */
    public void UpdateCustomerOffline(int customerId, boolean offline, CallBackListener<Object> callBackListener);

    public void GetRailoutList(int customerid, int state, CallBackListener<RailoutModel> callBackListener);

    /**
     * Returns the same RailoutModel as GetRailoutList but takes no state filter.
     */
    public void GetRailoutListUnread (int customerid, CallBackListener<RailoutModel> callBackListener);

    /**
     * Results arrive as SearchModel, while AgreeFamily takes a RequestFamily.
     */
    public void GetRequestFamilyList(int customerId, CallBackListener<SearchModel> callBackListener);

    public void AgreeFamily(RequestFamily family, CallBackListener<Object> callBackListener);

    /**
     * Takes both the notice id and the customer id.
     */
    public void SetRailoutReaded(int railoutId, int customerId, CallBackListener<Object> callBackListener);

    /**
     * The file list is passed alongside the SetAlarmPics model rather than inside it.
     */
    public  void SetAlarmPics (List<String> originFiles, SetAlarmPics setAlarmPics, CallBackListener<Object> callBackListener);

    /**
     * Here type is a String, unlike the int type in GetRecordList, yet both report through
     * RiModel.
     */
    public void SetOperlog (int customerid, String type, CallBackListener<RiModel> callBackListener);
}
