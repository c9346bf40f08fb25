/*
 * Retrofit endpoint declarations for accounts: login and registration POST their model objects as
 * bodies, while validation-code and password-change requests are GETs whose arguments become query
 * parameters, so SendValidCode("x", true) requests Customer/SendValidCode?phone=x&has=true.
 */
package com.renvoto.antlink.mvc.login;

import com.renvoto.antlink.model.LoginModel;
import com.renvoto.antlink.model.Reg;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginGitHubService {
    @POST("Account/Login")
    Call<Result<User>> login(@Body LoginModel loginModel);

    @POST("Customer/RegisterCustomer")
    Call<Result<Object>> reg(@Body Reg reg);

    @GET("Customer/SendValidCode")
    Call<Result<String>> SendValidCode(@Query("phone") String phone, @Query("has") boolean has);

    @GET("Customer/ChangePassword")
    Call<Result<Object>> ChangePassword(@Query("phone") String phone, @Query("password") String pass);
}
