/*
 * Callback contract for the family, rail, chat, message and alarm operations. Each call reports
 * through a CallBackListener whose type parameter is the payload it delivers, and no method
 * returns a value.
 */
package com.renvoto.antlink.mvc.zhifang;

import com.renvoto.antlink.model.CreateRail;
import com.renvoto.antlink.model.GetTrack;
import com.renvoto.antlink.model.LatLngs;
import com.renvoto.antlink.model.Message;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.model.SetChatReaded;
import com.renvoto.antlink.model.UpdateLocGetFamily;
import com.renvoto.antlink.network.CallBackListener;

public interface ZhiFangContract {

    void UpdateCustomerLastNotice(int customerId, CallBackListener<Object> listener);

    void setFailyIsRail(int familyId,boolean isRail,int customerId, CallBackListener<Object> listener);

    void setChatReaded(SetChatReaded setChatReaded, CallBackListener<Object> listener);

    void getRail(int customerId,CallBackListener<LatLngs> listener);

    /**
     * GetAllFamilyList and getFamilyList both take only customerId and deliver SearchModel, so
     * only their names tell them apart.
     */
    void GetAllFamilyList(int customerId,CallBackListener<SearchModel> listener);

    void deleteFaily(int customerId,int familyId, CallBackListener<Object> listener);

    /**
     * This delivers a bare Integer count, as clearCustomerMsg and getCustomerMsgCount do, while
     * getCustomerMsgTypeCount delivers a String.
     */
    void getMyAlarmCount(int customerId, final CallBackListener<Integer> listener);

    void createRail(CreateRail createRail, CallBackListener<Object> listener);

    void updateAlarmReaded(int alarmId,  CallBackListener<Object> listener);

    void requestFamilySendSms(int customerId, String phone,CallBackListener<Object> listener);

    /**
     * This takes the whole UpdateLocGetFamily object and hands back a String, not a family model.
     */
    void updateLocGetFamily(UpdateLocGetFamily updateLocGetFamily, CallBackListener<String> listener);

    void setMessageReaded(int messageId,int customerId, CallBackListener<String> listener);

    void clearCustomerMsg(int customerId, CallBackListener<Integer> listener);

    void getCustomerMsgList(int customerId,int type, CallBackListener<Message> listener);

    void getCustomerMsgCount(int customerId, CallBackListener<Integer> listener);

    void getCustomerMsgTypeCount(int customerId, CallBackListener<String> listener);

    void sendChat(int customerId,String remark, CallBackListener<Object> listener);

    void requestFamily(RequestFamily requestFamily,  CallBackListener<Object> listener);

    void getFamilyList(int customerId, final CallBackListener<SearchModel> listener);

    void search(int customerId, String phone, CallBackListener<SearchModel> listener);

    /**
     * begin and end are passed as Strings, and nothing in this interface fixes their format.
     */
    void getTrack(String begin, String end, int customerId, CallBackListener<GetTrack> listener);


}
