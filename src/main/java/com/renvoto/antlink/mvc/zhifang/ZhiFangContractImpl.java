/*
 * Wraps each server endpoint in an asynchronous call that reports back through a CallBackListener.
 * Almost every public method takes the same path: get a Retrofit Call from the service proxy made
 * in the constructor, call listener.onLoading(), enqueue the call, then give any HTTP response to
 * ResponseUtils.formatter or give a transport failure's message to listener.onError. sendChat
 * differs only in building its multipart request body itself, from the customer id and a file
 * path, and in logging the stack trace on failure. Objects come only from getInstance, since the
 * constructor is private, and the only state an object holds is its service proxy.
 */
package com.renvoto.antlink.mvc.zhifang;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.model.CreateRail;
import com.renvoto.antlink.model.GetTrack;
import com.renvoto.antlink.model.LatLngs;
import com.renvoto.antlink.model.Message;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.model.SetChatReaded;
import com.renvoto.antlink.model.UpdateLocGetFamily;
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every method returns as soon as the call is queued; results arrive later through the listener,
 * so callers must not expect data on return.
 */
public class ZhiFangContractImpl extends Contract implements ZhiFangContract {

    /**
     * Set once in the constructor; each contract method maps to exactly one endpoint method of
     * this proxy.
     */
    private ZhiFangGitHubService service = null;

    private ZhiFangContractImpl() {
        // Uses the retrofit instance inherited from Contract, so base URL, converter and client
        // come from there, while paths and parameter names come from the interface annotations.
        service = retrofit.create(ZhiFangGitHubService.class);
    }

    /**
     * Written by every getInstance call, so it holds the most recently built object rather than
     * one shared object.
     */
    public static ZhiFangContractImpl instance;

    /**
     * Each call constructs a new object with a new service proxy and overwrites instance, so two
     * calls return two different objects.
     */
    public static ZhiFangContractImpl getInstance() {
        instance = new ZhiFangContractImpl();
        return instance;
    }

    @Override
    public void search(int customerId, String phone, final CallBackListener<SearchModel> listener) {
        Call<Result<SearchModel>> call = service.searchCustomer(customerId, phone);
        // Called before enqueue, so onLoading always runs on the caller's thread before onResponse
        // or onFailure can run.
        listener.onLoading();
        call.enqueue(new Callback<Result<SearchModel>>() {
            @Override
            public void onResponse(Call<Result<SearchModel>> call, Response<Result<SearchModel>> response) {
                // Retrofit calls onResponse for any HTTP response, error status codes included, so
                // telling success from a server error is left to ResponseUtils.formatter; a new
                // formatter typed to match the listener is made per response.
                new ResponseUtils<SearchModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<SearchModel>> call, Throwable t) {
                // Reached only on transport problems such as no network, a timeout or a body the
                // converter could not parse; getMessage can be null, so onError may receive null.
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void requestFamily(RequestFamily requestFamily, final CallBackListener<Object> listener) {
        // The RequestFamily object is posted as the request body, serialized by the converter of
        // the inherited retrofit instance.
        Call<Result<Object>> call = service.requestFamily(requestFamily);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void updateLocGetFamily(UpdateLocGetFamily updateLocGetFamily, final CallBackListener<String> listener) {
        // Posts to Customer/UpdateLoc; the server's reply is delivered to the listener typed as a
        // String.
        Call<Result<String>> call = service.UpdateLocGetFamily(updateLocGetFamily);
        listener.onLoading();
        call.enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                new ResponseUtils<String>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getFamilyList(int customerId, final CallBackListener<SearchModel> listener) {
        // The customerId goes out under the query name "id", not "customerId".
        Call<Result<SearchModel>> call = service.GetFamilyList(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<SearchModel>>() {
            @Override
            public void onResponse(Call<Result<SearchModel>> call, Response<Result<SearchModel>> response) {
                new ResponseUtils<SearchModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<SearchModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void createRail(CreateRail createRail, final CallBackListener<Object> listener) {
        // The result is typed Object, so the listener receives whatever the converter produced for
        // the data, with no model class.
        Call<Result<Object>> call = service.CreateRail(createRail);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * The customerId goes out as the "customerId" query parameter of Customer/GetRail.
     */
    @Override
    public void getRail(int customerId, final CallBackListener<LatLngs> listener) {
        Call<Result<LatLngs>> call = service.GetRail(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<LatLngs>>() {
            @Override
            public void onResponse(Call<Result<LatLngs>> call, Response<Result<LatLngs>> response) {
                new ResponseUtils<LatLngs>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<LatLngs>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getTrack(String begin, String end, int customerId, final CallBackListener<GetTrack> listener) {
        // begin and end are passed on unchanged, with no formatting or checks here, so their text
        // must already be in the form the server parses.
        Call<Result<GetTrack>> call = service.getTrackList(begin, end, customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<GetTrack>>() {
            @Override
            public void onResponse(Call<Result<GetTrack>> call, Response<Result<GetTrack>> response) {
                new ResponseUtils<GetTrack>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<GetTrack>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void sendChat(int customerId, String fileUri, final CallBackListener<Object> listener) {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data, the encoding a form upload with a file part
        // needs.
        multipartBodyBuilder.setType(MultipartBody.FORM);
        // The field name starts with a capital C, unlike the query names used by the other
        // endpoints.
        multipartBodyBuilder.addFormDataPart("CustomerId", String.valueOf(customerId));//追加请求参数
        // The path is not checked here; OkHttp reads the file only when it writes the body, so a
        // missing file shows up through onFailure.
        File file = new File(fileUri);
        // The part is named "image", its file name is the whole path string from file.getPath(),
        // and its content type is audio/amr.
        multipartBodyBuilder.addFormDataPart("image", file.getPath(), RequestBody.create(MediaType.parse("audio/amr"), file));//追加请求参数
        MultipartBody multipartBody = multipartBodyBuilder.build();
        Call<Result<Object>> call = service.SendChat(multipartBody);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                // Each stack frame is logged as a separate Logger.e entry before the message goes
                // to the listener.
                for (StackTraceElement stackTraceElement : t.getStackTrace())
                    Logger.e("stackTraceElement:" + stackTraceElement.toString());
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void setChatReaded(SetChatReaded setChatReaded, final CallBackListener<Object> listener) {
        // The SetChatReaded object is posted as the body; the listener gets an untyped Object
        // result.
        Call<Result<Object>> call = service.SetChatReaded(setChatReaded);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void setFailyIsRail(int familyId, boolean isRail, int customerId, final CallBackListener<Object> listener) {
        // Retrofit writes the boolean isRail into the query string as "true" or "false".
        Call<Result<Object>> call = service.SetFailyIsRail(familyId, isRail, customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void requestFamilySendSms(int customerId, String phone, final CallBackListener<Object> listener) {
        // Retrofit URL-encodes phone; a null phone leaves the parameter out of the request.
        Call<Result<Object>> call = service.RequestFamilySendSms(customerId, phone);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * Argument order matches the service: customerId first, then familyId.
     */
    @Override
    public void deleteFaily(int customerId, int familyId, final CallBackListener<Object> listener) {
        // Passes the ids as separate query parameters named "customerId" and "familyId".
        Call<Result<Object>> call = service.DeleteFaily(customerId, familyId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getCustomerMsgCount(int customerId, final CallBackListener<Integer> listener) {
        // The unread count comes back typed as an Integer inside Result.
        Call<Result<Integer>> call = service.GetCustomerMsgCount(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Integer>>() {
            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                new ResponseUtils<Integer>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Integer>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getCustomerMsgList(int customerId, int type, final CallBackListener<Message> listener) {
        // type is forwarded as given and sent as the "type" query parameter.
        Call<Result<Message>> call = service.GetCustomerMsgList(customerId, type);
        listener.onLoading();
        call.enqueue(new Callback<Result<Message>>() {
            @Override
            public void onResponse(Call<Result<Message>> call, Response<Result<Message>> response) {
                new ResponseUtils<Message>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Message>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * alarmId is sent under the query name "id", as customerId is in getMyAlarmCount,
     * clearCustomerMsg, GetAllFamilyList and UpdateCustomerLastNotice.
     */
    @Override
    public void updateAlarmReaded(int alarmId, final CallBackListener<Object> listener) {
        Call<Result<Object>> call = service.UpdateAlarmReaded(alarmId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getMyAlarmCount(int customerId, final CallBackListener<Integer> listener) {
        // The listener receives the alarm count typed as an Integer.
        Call<Result<Integer>> call = service.GetMyAlarmCount(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Integer>>() {
            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                new ResponseUtils<Integer>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Integer>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void clearCustomerMsg(int customerId, final CallBackListener<Integer> listener) {
        // Although this clears messages, the reply is typed as Integer, the same as the count
        // endpoints.
        Call<Result<Integer>> call = service.ClearCustomerMsg(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Integer>>() {
            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                new ResponseUtils<Integer>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Integer>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getCustomerMsgTypeCount(int customerId, final CallBackListener<String> listener) {
        // The per-type counts arrive as one String; parsing them is left to the listener.
        Call<Result<String>> call = service.GetCustomerMsgTypeCount(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                new ResponseUtils<String>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * messageId is sent as the "id" query parameter and customerId as "customerId".
     */
    @Override
    public void setMessageReaded(int messageId, int customerId, final CallBackListener<String> listener) {
        Call<Result<String>> call = service.SetMessageReaded(messageId, customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                new ResponseUtils<String>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void GetAllFamilyList(int customerId, final CallBackListener<SearchModel> listener) {
        // Takes the same arguments and returns the same SearchModel type as getFamilyList, but
        // calls a separate endpoint, Customer/GetAllFamilyList.
        Call<Result<SearchModel>> call = service.GetAllFamilyList(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<SearchModel>>() {
            @Override
            public void onResponse(Call<Result<SearchModel>> call, Response<Result<SearchModel>> response) {
                new ResponseUtils<SearchModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<SearchModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void UpdateCustomerLastNotice(int customerId, final CallBackListener<Object> listener) {
        // Sends only the customer id; the listener receives an untyped Object result.
        Call<Result<Object>> call = service.UpdateCustomerLastNotice(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }
}
