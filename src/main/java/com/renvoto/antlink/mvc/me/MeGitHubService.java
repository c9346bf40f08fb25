/*
 * Declares the Retrofit endpoints for the account area of the app: articles and help, addresses
 * and orders, customer profile, alarms, railout notices, operation records and family requests.
 * Each method only describes a request. Retrofit builds the implementation, and nothing is sent
 * until the returned Call is enqueued or executed. Paths are relative to the base URL of the
 * Retrofit instance that creates the service. Every response body is parsed into the shared Result
 * wrapper, with the model type as its parameter. Query names must match the server exactly, and
 * they differ from method to method.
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
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.network.Result;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface MeGitHubService {


    //问题列表
    @GET("Article/GetArticleList")
    Call<Result<Question>> GetArticleList(
            @Query("id") int id,
            @Query("page")int page,
            @Query("pageSize") int pageSize);

    //新增案件
    @POST("Article/InsertCase")
    Call<Result<Object>> InsertCase(
            @Body InsertCase insertCase);

    //删除地址
    @GET("Product/DeleteAddress")
    Call<Result<Object>> DeleteAddress(
            @Query("id") int id);

    //删除订单
    @GET("Product/DeleteOrder")
    Call<Result<Object>> DeleteOrder(
            @Query("id") int id);


    //获取地址列表
    @GET("Product/GetAddressList")
    Call<Result<AddressModel>> GetAddressList(
            @Query("id") int customerId);

    //更新地址
    @POST("Product/UpdateAddress")
    Call<Result<Object>> UpdateAddress(
            @Body AddressModel address);


    //新增地址
    @POST("Product/InsertAddress")
    Call<Result<Object>> InsertAddress(
            @Body AddressModel address);

    //获取地址
    @GET("Product/GetAddress")
    Call<Result<AddressModel>> GetAddress(
            @Query("id") int addressId);

    //获取订单列表
    @GET("Product/GetOrderList")
    Call<Result<Orders>>GetOrderList(
            @Query("id") int id,
            @Query("status") int status);

    //更新订单状态
    @GET("Product/UpdateOrderStatus")
    Call<Result<Object>> UpdateOrderStatus(
            @Query("id") int id);

    //获取版本
    @GET("Customer/GetVersion")
    Call<Result<String>> GetVersion();


    //关于我们
    @GET("Article/GetAbout")
    Call<Result<About>> GetAbout();

    /**
     * GetArticle takes the same single id query and returns the same Helps type as GetHelp below,
     * so only the path decides which server action answers.
     */
    @GET("Article/GetArticle")
    Call<Result<Helps>> GetArticle(@Query("id") int id);

    //获取帮助
    @GET("Article/GetHelp")
    Call<Result<Helps>> GetHelp(
            @Query("id") int id);


    //获取帮助列表
    @GET("Article/GetHelpList")
    Call<Result<Helps>> GetHelpList();


    //记录操作日志
    @GET("Customer/SetOperlog")
    Call<Result<RiModel>> SetOperlog(
            @Query("id") int id,
            @Query("type") String type);


    //获取记录列表
    @GET("Customer/GetRecordList")
    Call<Result<RiModel>> GetRecordList(
            @Query("id") int id,
            @Query("type") int type);


    //获取服务通知
    @GET("Customer/GetCustomerAlarmList")
    Call<Result<FuWuModel>> GetCustomerAlarmList(
            @Query("id") int id);

    /**
     * This call sends the customer as the query name id, while the railout calls below use
     * customerId, so renaming the argument must keep each query name as it is.
     */
    @GET("Customer/GetAlertList")
    Call<Result<FangHu>> GetAlertList(@Query("id") int id);


    //获取出轨通知
    @GET("Customer/GetRailoutList")
    Call<Result<RailoutModel>> GetRailoutList(
            @Query("customerId") int customerId,
            @Query("state") int state);




    //获取未读出轨通知
    @GET("Customer/GetRailoutListUnread")
    Call<Result<RailoutModel>> GetRailoutListUnread(
            @Query("customerId") int customerId);



    //设置出轨通知已读
    @GET("Customer/SetRailoutReaded")
    Call<Result<Object>> SetRailoutReaded(
            @Query("railoutId") int railoutId,
            @Query("customerId") int customerId);




    //设置服务通知
    @POST("Customer/SetAlarm")
    Call<Result<Object>> saveAlarm(@Body SaveAlarm saveAlarm);



    //上传警报图片
    @Multipart
    @POST("Customer/SetAlarmPics")
    Call<Result<Object>> saveAlarmPics(
            @Part() List<MultipartBody.Part> files
    );

    //获取一条服务通知
    @GET("Customer/GetAlarm")
    Call<Result<Alarm>> alarmSingle(
            @Query("id") int id);




    //完善资料
    @POST("Customer/SaveCustomer")
    Call<Result<Object>> saveCustomer(
            @Body Reg reg);



    //获取用户信息
    @GET("Customer/GetCustomer")
    Call<Result<Reg>> getCustomer(
            @Query("id") int id);


    /**
     * The Retrofit instance's converter serializes the Hero object as the whole request body. The
     * reply has no typed payload, only Result<Object>.
     */
    @POST("Customer/SaveHero")
    Call<Result<Object>> saveHero(@Body Hero hero);


    /**
     * Same id-only query and Alarm result as getAlarmHistoryList; only the path differs, so
     * swapping them changes which list comes back.
     */
    @GET("Customer/GetAlarmList")
    Call<Result<Alarm>> alarmList(@Query("id") int id);


    /**
     * Both alarm list calls parse into Alarm, so callers can use one listener type for either.
     */
    @GET("Customer/GetAlarmHistoryList")
    Call<Result<Alarm>> getAlarmHistoryList(@Query("id") int id);




    //获取用户信息
    @GET("Customer/GetCustomer")
    Call<Result<User>> getCustomerUserInfo(
            @Query("id") int id);

    /**
     * The reply is parsed into GetCustomerTotal, a model separate from the Reg and User types
     * returned by the two Customer/GetCustomer calls above.
     */
    @GET("Customer/GetCustomerTotal")
    Call<Result<GetCustomerTotal>> getCustomerTotal(
            @Query("id") int id);

    /**
     * The RequestFamily object is posted as the request body, and it is the same model that
     * ZhiFangContract.requestFamily accepts.
     */
    @POST("Customer/AgreeFamily")
    Call<Result<Object>> AgreeFamily(
            @Body RequestFamily requestFamily);

    /**
     * The request list comes back as SearchModel, the same type that ZhiFangContract's search and
     * family-list calls deliver.
     */
    @GET("Customer/GetRequestFamilyList")
    Call<Result<SearchModel>> GetRequestFamilyList(
            @Query("id") int id);


    /**
     * Here the customer parameter is spelled customerid in lower case, unlike customerId on the
     * railout calls. Retrofit sends query names exactly as written, so changing the case changes
     * what the server receives. A null linkName or linkPhone is left out of the URL.
     */
    @GET("Customer/UpdateCustomerLinkman")
    Call<Result<Object>> UpdateCustomerLinkman(
            @Query("customerid") int customerId,
            @Query("linkName")String linkName,
            @Query("linkPhone")String linkPhone);

    /**
     * Retrofit writes the boolean into the query string as the text true or false.
     */
    @GET("Customer/UpdateCustomerOffline")
    Call<Result<Object>> UpdateCustomerOffline(
            @Query("customerid") int customerId,
            @Query("offline") boolean offline);

}
