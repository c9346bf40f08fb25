/*
 * Implements LoginContract by forwarding each argument set unchanged to the matching
 * LoginGitHubService endpoint, built from the inherited retrofit instance. Every method follows
 * the same order: build the Call, call listener.onLoading, then enqueue. HTTP responses go to
 * ResponseUtils.formatter and transport failures go to onError with the throwable's message.
 */
package com.renvoto.antlink.mvc.login;

import com.renvoto.antlink.model.LoginModel;
import com.renvoto.antlink.model.Reg;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginContractImpl extends Contract implements LoginContract {

    /**
     * Retrofit proxy created in the private constructor from Contract's retrofit field and shared
     * by all four methods.
     */
    private LoginGitHubService service = null;

    public static LoginContractImpl instance;

    private LoginContractImpl() {
        service = super.retrofit.create(LoginGitHubService.class);
    }

    /**
     * Returns a newly constructed instance on every call and stores it in the static field,
     * replacing any earlier one.
     */
    public static LoginContractImpl getInstance() {
        instance = new LoginContractImpl();
        return instance;
    }


    @Override
    public void login(LoginModel loginModel, final CallBackListener<User> listener) {
        // 发起请求
        Call<Result<User>> call = service.login(loginModel);
        // onLoading runs before enqueue, so it always comes before the formatter or onError path
        // for this request.
        listener.onLoading();
        call.enqueue(new Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                // The whole Response wrapping Result<User> is handed over; getting the User out of
                // it is left to ResponseUtils.formatter.
                new ResponseUtils().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
                // getMessage may be null for exceptions built without a message, and it reaches
                // the listener as is.
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void reg(Reg reg, final CallBackListener<Object> listener) {
        // 发起请求
        Call<Result<Object>> call = service.reg(reg);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * The Boolean reg is unboxed into the service's primitive has parameter, so passing null
     * throws NullPointerException here instead of reaching the listener; true is sent as has=true.
     */
    @Override
    public void sendValidCode(String phone, Boolean reg, final CallBackListener<String> listener) {
        // 发起请求
        Call<Result<String>> call = service.SendValidCode(phone, reg);
        listener.onLoading();
        call.enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                new ResponseUtils().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * The phone and new password travel as GET query parameters; tel "a" and pass "b" request
     * Customer/ChangePassword?phone=a&password=b.
     */
    @Override
    public void changePass(String tel, String pass, final CallBackListener<Object> listener) {
        // 发起请求
        Call<Result<Object>> call = service.ChangePassword(tel, pass);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }
}
