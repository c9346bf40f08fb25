/*
 * Declares the server endpoints as a Retrofit interface, all under relative "Customer/" paths
 * resolved against the base URL of the Retrofit instance that creates it. GET methods send their
 * arguments as query parameters named by their @Query annotations. POST methods send one body
 * object through that instance's converter, except SendChat, which sends the multipart body it is
 * given. Every method returns a Call wrapping Result of its payload type, which the contract
 * implementation enqueues.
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
import com.renvoto.antlink.network.Result;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ZhiFangGitHubService {

    /**
     * Both values become query parameters; a null phone is left out.
     */
    @GET("Customer/SearchCustomer")
    Call<Result<SearchModel>> searchCustomer(@Query("customerId") int customerId, @Query("phone") String phone);

    @POST("Customer/RequestFamily")
    Call<Result<Object>> requestFamily(@Body RequestFamily requestFamily);

    @POST("Customer/UpdateLoc")
    Call<Result<String>> UpdateLocGetFamily(@Body UpdateLocGetFamily updateLocGetFamily);

    /**
     * The query is named "id" even though callers pass a customer id.
     */
    @GET("Customer/GetFamilyList")
    Call<Result<SearchModel>> GetFamilyList(@Query("id") int id);

    @POST("Customer/CreateRail")
    Call<Result<Object>> CreateRail(@Body CreateRail createRail);

    @GET("Customer/GetRail")
    Call<Result<LatLngs>> GetRail(@Query("customerId") int customerId);

    /**
     * The begin and end strings are sent verbatim as the "begin" and "end" query values.
     */
    @GET("Customer/GetTrackList")
    Call<Result<GetTrack>> getTrackList(@Query("begin") String beginTimeString,
                                        @Query("end") String endTimeString,
                                        @Query("customerId") int customerId);

    @POST("Customer/SendChat")
    Call<Result<Object>> SendChat(@Body MultipartBody multipartBody);

    @POST("Customer/SetChatReaded")
    Call<Result<Object>> SetChatReaded(@Body SetChatReaded setChatReaded);

    /**
     * The boolean is written as "true" or "false".
     */
    @GET("Customer/SetFailyIsRail")
    Call<Result<Object>> SetFailyIsRail(@Query("familyId") int familyId,
                                        @Query("isRail") boolean isRail,
                                        @Query("customerId") int customerId);

    @GET("Customer/RequestFamilySendSms")
    Call<Result<Object>> RequestFamilySendSms(@Query("customerId") int customerId,
                                              @Query("phone") String phone);

    @GET("Customer/DeleteFaily")
    Call<Result<Object>> DeleteFaily(@Query("customerId") int customerId,
                                     @Query("familyId") int familyId);

    @GET("Customer/GetCustomerMsgCount")
    Call<Result<Integer>> GetCustomerMsgCount(@Query("customerId") int customerId);

    @GET("Customer/GetCustomerMsgList")
    Call<Result<Message>> GetCustomerMsgList(@Query("customerId") int customerId, @Query("type") int type);

    /**
     * These endpoints name their parameter "id" rather than "customerId". Callers pass the
     * customer id here, except for UpdateAlarmReaded and SetMessageReaded, which take the alarm
     * and the message id.
     */
    @GET("Customer/UpdateAlarmReaded")
    Call<Result<Object>> UpdateAlarmReaded(@Query("id") int alarmId);
    @GET("Customer/GetMyAlarmCount")
    Call<Result<Integer>> GetMyAlarmCount(@Query("id") int id);

    @GET("Customer/ClearCustomerMsg")
    Call<Result<Integer>> ClearCustomerMsg(@Query("id") int id);

    /**
     * Unlike its neighbours, this endpoint names its parameter "customerId".
     */
    @GET("Customer/GetCustomerMsgTypeCount")
    Call<Result<String>> GetCustomerMsgTypeCount(@Query("customerId") int customerId);

    /**
     * "id" carries the message id and "customerId" the customer.
     */
    @GET("Customer/SetMessageReaded")
    Call<Result<String>> SetMessageReaded(@Query("id") int messageId,@Query("customerId") int customerId);

    @GET("Customer/GetAllFamilyList")
    Call<Result<SearchModel>> GetAllFamilyList(@Query("id") int id);

    /**
     * The customer id goes out under the query name "id".
     */
    @GET("Customer/UpdateCustomerLastNotice")
    Call<Result<Object>> UpdateCustomerLastNotice(@Query("id") int id);
}
