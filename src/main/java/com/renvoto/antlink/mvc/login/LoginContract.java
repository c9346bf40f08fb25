/*
 * Declares account operations (login, registration, sending a validation code and changing a
 * password), each reporting its result asynchronously through a CallBackListener typed to the
 * expected payload.
 */
package com.renvoto.antlink.mvc.login;

import com.renvoto.antlink.model.LoginModel;
import com.renvoto.antlink.model.Reg;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.network.CallBackListener;

public interface LoginContract {
    void login(LoginModel loginModel, CallBackListener<User> listener);

    void reg(Reg reg, CallBackListener<Object> listener);

    void sendValidCode(String phone, Boolean reg, CallBackListener<String> listener);

    void changePass(String tel, String pass, CallBackListener<Object> listener);
}
