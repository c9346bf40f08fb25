/*
 * Turns each request of the MeContract interface into an asynchronous Retrofit call on
 * MeGitHubService and passes the outcome to a CallBackListener. Each method gets its Call from the
 * service proxy. Every method except saveHero then calls listener.onLoading() before enqueueing.
 * Any HTTP reply goes to ResponseUtils.formatter together with the listener, while a transport
 * failure goes to listener.onError with the throwable's message. The service proxy, built in the
 * constructor from the retrofit object inherited from Contract, is the only state the methods
 * share. SetAlarmPics is the one method that builds its own request body, as a multipart form of
 * text fields and image files.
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
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends Contract to get the shared retrofit object. The constructor is private, so instances
 * come only from getInstance.
 */
public class MeContractImpl extends Contract implements MeContract {

    /**
     * Retrofit-generated proxy that every method uses to create its Call. It is set once in the
     * constructor, and its Call objects do nothing until they are enqueued.
     */
    private MeGitHubService service = null;

    /**
     * Public and mutable. It holds whichever instance getInstance built last, and no method in
     * this class reads it.
     */
    public static MeContractImpl instance;

    private MeContractImpl(){
        // retrofit is inherited from Contract and must be non-null here, otherwise calling create
        // throws a NullPointerException during construction.
        service = retrofit.create(MeGitHubService.class);
    }

    public static MeContractImpl getInstance(){
        // Each call constructs a fresh instance, and with it a fresh service proxy, and overwrites
        // the static field. Two calls therefore return two distinct objects.
        instance = new MeContractImpl();
        return instance;
    }


    @Override
    public void saveHero(Hero hero, CallBackListener<Object> listener) {
        // Unlike every other method here, no listener.onLoading() comes before the enqueue, so
        // this listener only ever sees the outcome callback.
        Call<Result<Object>> saveHero = service.saveHero(hero);
        // enqueue returns at once. The callback runs later, once the HTTP exchange completes or
        // fails, so this method never blocks.
        saveHero.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                // Retrofit calls onResponse for any HTTP reply, including error statuses. The raw
                // Response goes to ResponseUtils along with the listener, and ResponseUtils
                // decides which listener callback follows.
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                // Network, timeout and conversion failures arrive here. getMessage() can be null,
                // and that null is passed to onError unchanged.
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void saveCustomer(Reg customer, CallBackListener<Object> listener) {
        Call<Result<Object>> customerCall = service.saveCustomer(customer);
        // onLoading is called synchronously before enqueue, so a progress state can be shown
        // before any outcome callback can arrive.
        listener.onLoading();
        customerCall.enqueue(new Callback<Result<Object>>() {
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
    public void getCustomer(int id, CallBackListener<Reg> listener) {
        // Takes an int id like getCustomerUserInfo, but the reply is typed as Reg, the same type
        // that saveCustomer sends, rather than User.
        Call<Result<Reg>> call = service.getCustomer(id);
        listener.onLoading();
        call.enqueue(new Callback<Result<Reg>>() {
            @Override
            public void onResponse(Call<Result<Reg>> call, Response<Result<Reg>> response) {
                new ResponseUtils<Reg>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Reg>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getCustomerUserInfo(int id, CallBackListener<User> listener) {
        Call<Result<User>> call = service.getCustomerUserInfo(id);
        listener.onLoading();
        call.enqueue(new Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                new ResponseUtils<User>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void alarmList(int userId, CallBackListener<Alarm> listener) {
        // The reply is typed Alarm. It is keyed by a user id here, while alarmSingle uses an alarm
        // id and returns the same type.
        Call<Result<Alarm>> call = service.alarmList(userId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Alarm>>() {
            @Override
            public void onResponse(Call<Result<Alarm>> call, Response<Result<Alarm>> response) {
                new ResponseUtils<Alarm>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Alarm>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void alarmSingle(int alarmId, CallBackListener<Alarm> listener) {
        // Only the alarm id is sent. The listener receives the same Alarm type as alarmList, so
        // callers tell the two apart only by which method they called.
        Call<Result<Alarm>> call = service.alarmSingle(alarmId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Alarm>>() {
            @Override
            public void onResponse(Call<Result<Alarm>> call, Response<Result<Alarm>> response) {
                new ResponseUtils<Alarm>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Alarm>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void saveAlarm(SaveAlarm alarm, CallBackListener<Object> listener) {
        // The SaveAlarm object is passed whole as the call argument. Pictures are not part of this
        // request; they go through SetAlarmPics to a separate service method.
        Call<Result<Object>> call = service.saveAlarm(alarm);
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
    public void SetAlarmPics(List<String> filePath, SetAlarmPics pics, CallBackListener<Object> listener) {
        // The body is built by hand because it mixes text fields with file parts. Only the parts
        // list of the finished body is handed to the service.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data, which is the content type a form with file
        // uploads needs.
        builder.setType(MultipartBody.FORM);
        // String.valueOf turns the alarm id into text, so an id of 42 is sent as the field
        // AlarmId=42. Remark and VideoUrl are sent exactly as their getters return them.
        builder.addFormDataPart("AlarmId",String.valueOf(pics.getAlarmId())).build();
        builder.addFormDataPart("Remark",pics.getRemark()).build();
        builder.addFormDataPart("VideoUrl", pics.getVideoUrl()).build();
        // Example: the list [a/1.jpg, a/2.PNG, a/3.png] gives AlarmId, Remark and VideoUrl, then
        // an image part for a/1.jpg as image/jpeg and one for a/3.png as image/png. a/2.PNG is
        // dropped because the suffix test is case-sensitive. An empty list sends only the three
        // text fields.
        for (String s : filePath) {
            // new File does not touch the disk. OkHttp reads the file's contents only when it
            // writes the request body, so the file must still exist at that point.
            File file = new File(s);
            if (s.endsWith(".jpg") || s.endsWith(".jpeg")){
                // Every image part shares the field name "image" and uses the whole path string as
                // its file name.
                builder.addFormDataPart("image", file.getPath(), RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
            }else if(s.endsWith(".png") || s.endsWith(".png")){
                builder.addFormDataPart("image", file.getPath(), RequestBody.create(MediaType.parse("image/png"), file)).build();
            }
        }
        // Parts reach the service in the order they were added: the three text fields first, then
        // the images in list order.
        Call<Result<Object>> call = service.saveAlarmPics(builder.build().parts());
        // onLoading comes after the body is built, so an exception thrown while building, for
        // example from a null pics, reaches the caller before any listener callback.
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
     * Fetches the alarm history list for CustomerId through service.getAlarmHistoryList and
     * delivers the response through ResponseUtils like the other methods.
     */
    @Override
    public void GetAlarmHistoryList(int CustomerId, CallBackListener<Alarm> listener) {
        Call<Result<Alarm>> call = service.getAlarmHistoryList(CustomerId);
        listener.onLoading();
        // The history is typed Alarm, like alarmList and alarmSingle, but it is keyed by a
        // customer id.
        call.enqueue(new Callback<Result<Alarm>>() {
            @Override
            public void onResponse(Call<Result<Alarm>> call, Response<Result<Alarm>> response) {
                new ResponseUtils<Alarm>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Alarm>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void GetCustomerTotal(int customerId, CallBackListener<GetCustomerTotal> listener) {
        // The type argument is the GetCustomerTotal model class, which shares its name with this
        // method.
        Call<Result<GetCustomerTotal>> call = service.getCustomerTotal(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<GetCustomerTotal>>() {
            @Override
            public void onResponse(Call<Result<GetCustomerTotal>> call, Response<Result<GetCustomerTotal>> response) {
                new ResponseUtils<GetCustomerTotal>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<GetCustomerTotal>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void AgreeFamily(RequestFamily family, CallBackListener< Object> listener) {
        // The RequestFamily object is passed whole as the call argument, and its contents are not
        // examined here.
        Call<Result<Object>> call = service.AgreeFamily(family);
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
    public void GetRequestFamilyList(int customerId, CallBackListener<SearchModel> listener) {
        // The reply is typed SearchModel, not RequestFamily, so callers read the list through
        // SearchModel.
        Call<Result<SearchModel>> call = service.GetRequestFamilyList(customerId);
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
    public void getAlertList(int CustomerId, CallBackListener<FangHu> listener) {
        // The method name starts in lower case, while the service method it calls is GetAlertList.
        // The reply is typed FangHu.
        Call<Result<FangHu>> call = service.GetAlertList(CustomerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<FangHu>>() {
            @Override
            public void onResponse(Call<Result<FangHu>> call, Response<Result<FangHu>> response) {
                new ResponseUtils<FangHu>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<FangHu>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getAbout(CallBackListener<About> listener) {
        // Takes no arguments, so the request depends only on the service method. The reply is
        // typed About.
        Call<Result<About>> call = service.GetAbout();
        listener.onLoading();
        call.enqueue(new Callback<Result<About>>() {
            @Override
            public void onResponse(Call<Result<About>> call, Response<Result<About>> response) {
                new ResponseUtils<About>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<About>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void GetHelpList(CallBackListener<Helps> listener) {
        // The list here and the single entry from GetHelp are both typed Helps, so one listener
        // type serves both.
        Call<Result<Helps>> call = service.GetHelpList();
        listener.onLoading();
        call.enqueue(new Callback<Result<Helps>>() {
            @Override
            public void onResponse(Call<Result<Helps>> call, Response<Result<Helps>> response) {
                new ResponseUtils<Helps>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Helps>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void GetHelp(int id, CallBackListener<Helps> listener) {
        // The id is forwarded unchanged, with no check for zero or negative values.
        Call<Result<Helps>> call = service.GetHelp(id);
        listener.onLoading();
        call.enqueue(new Callback<Result<Helps>>() {
            @Override
            public void onResponse(Call<Result<Helps>> call, Response<Result<Helps>> response) {
                new ResponseUtils<Helps>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Helps>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * customerId and state are both forwarded as given; no range check is made on state here.
     */
    @Override
    public void GetRailoutList(int customerId, int state, CallBackListener<RailoutModel> listener) {
        Call<Result<RailoutModel>> call = service.GetRailoutList(customerId, state);
        listener.onLoading();
        call.enqueue(new Callback<Result<RailoutModel>>() {
            @Override
            public void onResponse(Call<Result<RailoutModel>> call, Response<Result<RailoutModel>> response) {
                new ResponseUtils<RailoutModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<RailoutModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void GetRailoutListUnread(int customerId, CallBackListener<RailoutModel> listener) {
        // No state argument is sent here, unlike GetRailoutList, so the service method alone
        // decides which entries come back.
        Call<Result<RailoutModel>> call = service.GetRailoutListUnread(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<RailoutModel>>() {
            @Override
            public void onResponse(Call<Result<RailoutModel>> call, Response<Result<RailoutModel>> response) {
                new ResponseUtils<RailoutModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<RailoutModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * Both ids are forwarded in the order railoutId, customerId, which must match the parameter
     * order of the service method.
     */
    @Override
    public void SetRailoutReaded(int railoutId, int customerId, CallBackListener<Object> listener) {
        Call<Result<Object>> call = service.SetRailoutReaded(railoutId, customerId);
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
    public void GetCustomerAlarmList(int customerId, CallBackListener<FuWuModel> listener) {
        // Although the method name contains Alarm, the reply is typed FuWuModel rather than Alarm.
        Call<Result<FuWuModel>> call = service.GetCustomerAlarmList(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<FuWuModel>>() {
            @Override
            public void onResponse(Call<Result<FuWuModel>> call, Response<Result<FuWuModel>> response) {
                new ResponseUtils<FuWuModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<FuWuModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void InsertCase(InsertCase body, CallBackListener<Object> listener) {
        // The parameter type and this method share the name InsertCase. The body object is sent
        // whole as the call argument.
        Call<Result<Object>> call = service.InsertCase(body);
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
    public void UpdateCustomerLinkman(int id, String name, String phone, CallBackListener<Object> listener) {
        // name and phone are forwarded without validation, so a null or empty string reaches the
        // service as given.
        Call<Result<Object>> call = service.UpdateCustomerLinkman(id, name, phone);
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
    public void GetAddressList(int customerId, CallBackListener<AddressModel> listener) {
        // GetAddressList and GetAddress both use AddressModel as their reply type.
        Call<Result<AddressModel>> call = service.GetAddressList(customerId);
        listener.onLoading();
        call.enqueue(new Callback<Result<AddressModel>>() {
            @Override
            public void onResponse(Call<Result<AddressModel>> call, Response<Result<AddressModel>> response) {
                new ResponseUtils<AddressModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<AddressModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void GetAddress(int addressId, CallBackListener<AddressModel> listener) {
        // Only the address id is sent. The result is typed AddressModel, the same type used by
        // GetAddressList.
        Call<Result<AddressModel>> call = service.GetAddress(addressId);
        listener.onLoading();
        call.enqueue(new Callback<Result<AddressModel>>() {
            @Override
            public void onResponse(Call<Result<AddressModel>> call, Response<Result<AddressModel>> response) {
                new ResponseUtils<AddressModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<AddressModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void InsertAddress(AddressModel addressModel, CallBackListener<Object> listener) {
        // Takes the same argument type as UpdateAddress. The choice between insert and update
        // comes from which service method is called, not from any field of the model checked here.
        Call<Result<Object>> call = service.InsertAddress(addressModel);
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
    public void UpdateAddress(AddressModel addressModel, CallBackListener<Object> listener) {
        // The whole AddressModel is sent. Nothing here checks that it carries an id of an existing
        // address.
        Call<Result<Object>> call = service.UpdateAddress(addressModel);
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
    public void DeleteAddress(int addressId, CallBackListener<Object> listener) {
        // Only the address id is sent. The untyped Object reply is passed through ResponseUtils
        // for the listener to interpret.
        Call<Result<Object>> call = service.DeleteAddress(addressId);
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
    public void GetArticleList(int type, int pageIndex, int pageSize, CallBackListener<Question> listener) {
        // type, pageIndex and pageSize are forwarded unchanged with no bounds checks, so a
        // pageIndex of 0 or a negative pageSize reaches the service as given.
        Call<Result<Question>> call = service.GetArticleList(type, pageIndex, pageSize);
        listener.onLoading();
        call.enqueue(new Callback<Result<Question>>() {
            @Override
            public void onResponse(Call<Result<Question>> call, Response<Result<Question>> response) {
                new ResponseUtils<Question>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Question>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void GetArticle(int articleId, CallBackListener<Helps> listener) {
        // An article is typed Helps, the same type as the help entries, while the article list
        // from GetArticleList comes back as Question.
        Call<Result<Helps>> call = service.GetArticle(articleId);
        listener.onLoading();
        call.enqueue(new Callback<Result<Helps>>() {
            @Override
            public void onResponse(Call<Result<Helps>> call, Response<Result<Helps>> response) {
                new ResponseUtils<Helps>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Helps>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void UpdateCustomerOffline(int customerId, boolean offline, CallBackListener<Object> listener) {
        // offline is forwarded as a boolean. How it is encoded on the wire depends on the service
        // method's annotations and the converter.
        Call<Result<Object>> call = service.UpdateCustomerOffline(customerId, offline);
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
    public void GetVersion(CallBackListener<String> listener) {
        // The Result payload here is a String rather than a model class.
        Call<Result<String>> call = service.GetVersion();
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
     * Only an id and a status filter are sent; no page index is passed by this method.
     */
    @Override
    public void GetOrderList(int id, int status, CallBackListener<Orders> listener) {
        Call<Result<Orders>> call = service.GetOrderList(id, status);
        listener.onLoading();
        call.enqueue(new Callback<Result<Orders>>() {
            @Override
            public void onResponse(Call<Result<Orders>> call, Response<Result<Orders>> response) {
                new ResponseUtils<Orders>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Orders>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void UpdateOrderStatus(int id, CallBackListener<Object> listener) {
        // Only the order id is sent. The new status is not a parameter of this method.
        Call<Result<Object>> call = service.UpdateOrderStatus(id);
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
     * id and type are forwarded unchanged in that order.
     */
    @Override
    public void GetRecordList(int id, int type, CallBackListener<RiModel> listener) {
        Call<Result<RiModel>> call = service.GetRecordList(id, type);
        listener.onLoading();
        call.enqueue(new Callback<Result<RiModel>>() {
            @Override
            public void onResponse(Call<Result<RiModel>> call, Response<Result<RiModel>> response) {
                new ResponseUtils<RiModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<RiModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    /**
     * type is forwarded as given, including an empty or null string. The reply is typed as
     * RiModel, the same type as GetRecordList.
     */
    @Override
    public void SetOperlog(int id, String type, CallBackListener<RiModel> listener) {
        Call<Result<RiModel>> call = service.SetOperlog(id, type);
        listener.onLoading();
        call.enqueue(new Callback<Result<RiModel>>() {
            @Override
            public void onResponse(Call<Result<RiModel>> call, Response<Result<RiModel>> response) {
                new ResponseUtils<RiModel>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<RiModel>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void DeleteOrder(int id, CallBackListener<Object> listener) {
        // Like DeleteAddress, this sends only the id and passes the untyped Object reply through
        // ResponseUtils.
        Call<Result<Object>> call = service.DeleteOrder(id);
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
