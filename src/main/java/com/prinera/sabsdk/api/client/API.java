/*
 * Turns callback-based requests into RxJava sources. Request beans are serialized with Gson and
 * sent through Quest.doQuest or doQuest2SDK, and each JsonCallBack outcome becomes a value or an
 * error built by ACtools for failure, timeout or an unexpected exception. The Single.create
 * factories send nothing until they are subscribed. Device commands form a chain: Msg2Dev sends
 * the command, RxReader waits for a message whose DevID and MsgData match it, and AxxxData2Dev
 * then decodes that reply into a {"data": ...} object that is delivered on the Android main
 * thread.
 */
package com.prinera.sabsdk.api.client;

import com.prinera.sabsdk.api.client.PublicBean.DevBean;
import com.prinera.sabsdk.api.client.PublicBean.ListOfDevBean;
import com.prinera.sabsdk.api.client.PublicBean.MsgToDev;
import com.prinera.sabsdk.api.client.QuestBean.GetAccountInfo;
import com.prinera.sabsdk.api.client.QuestBean.GetDevInfo;
import com.prinera.sabsdk.api.client.QuestBean.GetDevLastStatus;
import com.prinera.sabsdk.api.client.QuestBean.GetDeviceTypeFun;
import com.prinera.sabsdk.api.client.QuestBean.GetSupportDeviceList;
import com.prinera.sabsdk.api.client.QuestBean.RequestDevList;
import com.prinera.sabsdk.api.client.RtQuestBean.RtGetDevInfo;
import com.prinera.sabsdk.api.client.RtQuestBean.RtMsgFromDev;
import com.prinera.sabsdk.api.client.RtQuestBean.RtRequestDevList;
import com.prinera.sabsdk.api.core.JsonCallBack;
import com.prinera.sabsdk.api.core.JsonCmd;
import com.prinera.sabsdk.api.core.MsgFilter;
import com.prinera.sabsdk.api.core.MsgReader;
import com.prinera.sabsdk.api.core.MsgReaderCallBack;
import com.prinera.sabsdk.api.core.Quest;
import com.prinera.sabsdk.utils.ACtools;
import com.prinera.sabsdk.utils.Logs;
import com.prinera.sabsdk.utils.LxTools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API {

    /**
     * Returns a new, empty CompositeDisposable on every call, so two callers never share one
     * container.
     */
    public static CompositeDisposable GetCompositeDisposable() {
        return new CompositeDisposable();
    }


    /***********************************************
     * /**=======================利用Jsoncallback回调 使其转入RxJava管理============================
     *
     * @param emitter /***************************************************************
     * @throws JSONException
     */

    public static void RxQuest(final ObservableEmitter<JSONObject> emitter, String quest) throws JSONException {

        // Uses Quest's one-argument constructor, so the timeout is Quest's own default; onOK emits
        // through onNext and nothing calls onComplete, so the stream emits one value per onOK and
        // ends only with an error or disposal.
        new Quest(quest).doQuest(new JsonCallBack() {
            @Override
            public void onOK(JSONObject jsonObject) {
                emitter.onNext(jsonObject);
            }

            @Override
            public void onFailed(JSONObject jsonObject) {
                if (!emitter.isDisposed())
                    emitter.onError(ACtools.ApiFailed(jsonObject));
            }

            @Override
            public void onTimeOut() {
                // Once the subscriber has disposed, a failure or timeout is dropped instead of
                // reaching RxJava's global error handler.
                if (!emitter.isDisposed())
                    emitter.onError(ACtools.ApiTimeOut());
            }
        });
    }


    /***********************************************
     * /**=======================利用Jsoncallback回调 使其转入RxJava管理============================
     *
     * @param emitter /***************************************************************
     * @throws JSONException
     */

    public static void RxQuest(final SingleEmitter<JSONObject> emitter, String quest, int timOut) throws JSONException {

        // Single form: onSuccess ends the Single and marks the emitter disposed, so a failure or
        // timeout reported after a success is skipped by the isDisposed checks.
        new Quest(quest, timOut).doQuest(new JsonCallBack() {
            @Override
            public void onOK(JSONObject jsonObject) {
                emitter.onSuccess(jsonObject);
            }

            @Override
            public void onFailed(JSONObject jsonObject) {
                if (!emitter.isDisposed())
                    emitter.onError(ACtools.ApiFailed(jsonObject));
            }

            @Override
            public void onTimeOut() {

                if (!emitter.isDisposed())
                    emitter.onError(ACtools.ApiTimeOut());
            }
        });
    }

    /**
     * @param timOut 超时时间
     * @throws JSONException
     */

    public static void RxQuest2SDK(final SingleEmitter<JSONObject> emitter, String quest, int timOut) throws JSONException {

        // Same mapping as the Single RxQuest but sent through doQuest2SDK; because of the null
        // checks, a null emitter turns every callback into a no-op.
        new Quest(quest, timOut).doQuest2SDK(new JsonCallBack() {
            @Override
            public void onOK(JSONObject jsonObject) {
                if (emitter != null)
                    emitter.onSuccess(jsonObject);
            }

            @Override
            public void onFailed(JSONObject jsonObject) {
                if (emitter != null && !emitter.isDisposed())
                    emitter.onError(ACtools.ApiFailed(jsonObject));
            }

            @Override
            public void onTimeOut() {
                if (emitter != null && !emitter.isDisposed())
                    emitter.onError(ACtools.ApiTimeOut());
            }
        });
    }


    /**===========================将Jsoncallback转入RxJava==========================================
     * @param QuestBean
     * @return
     */

    public static Single<JSONObject> RxQuest4Bean(final Object QuestBean, final int timOut) {

        // Gson serialization runs inside subscribe, so an exception from it or a JSONException
        // from RxQuest is passed by Single.create to the subscriber as onError.
        return Single.create(new SingleOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<JSONObject> emitter) throws Exception {
                API.RxQuest(emitter, ACtools.GSON.toJson(QuestBean), timOut);
            }
        });
    }

    public static Single<JSONObject> RxQuest4Bean(final Object QuestBean) {

        return Single.create(new SingleOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<JSONObject> emitter) throws Exception {
              // Defaults to 12 * 1000, the same value used by the one-argument RxQuest4Json and
              // RxReader.
              API.RxQuest(emitter, ACtools.GSON.toJson(QuestBean), 12 *1000);
            }
        });
    }

    public static Single<JSONObject> RxQuest4Json(final JSONObject json) {

        return Single.create(new SingleOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<JSONObject> emitter) throws Exception {

                // A null JSONObject is reported as the unknown-error exception instead of failing
                // on json.toString().
                if (json == null)
                    emitter.onError(ACtools.ApiUnKonwnError());
                else
                    API.RxQuest(emitter, json.toString(), 12 *1000);
            }
        });
    }


    public static Single<JSONObject> RxQuest4Json(final JSONObject json, final int timOut) {

        return Single.create(new SingleOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<JSONObject> emitter) throws Exception {

                if (json == null)
                    emitter.onError(ACtools.ApiUnKonwnError());
                else
                    API.RxQuest(emitter, json.toString(), timOut);
            }
        });
    }

    /**
     * 转到SDK里面
     *
     * @param QuestBean
     * @return
     */

    public static Single<JSONObject> RxQuest4Bean2SDK(final Object QuestBean) {

        // Sends through the SDK path with a timeout of 6000, shorter than the 12 * 1000 default of
        // the other bean helpers.
        return Single.create(new SingleOnSubscribe<JSONObject>() {


            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<JSONObject> emitter) throws Exception {
                API.RxQuest2SDK(emitter, ACtools.GSON.toJson(QuestBean),6000);
            }
        });
    }


    /**""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * 结束这个回调操作，开始下一个操作
     *"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""*/

    public static Single<JSONObject> GoNext() {
        // Emits {"GetEnd": true} at once and sends no request, giving a chain a ready result when
        // a step has nothing to send.
        return Single.create(new SingleOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<JSONObject> emitter) throws Exception {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("GetEnd", true);
                emitter.onSuccess(jsonObject);
            }
        });
    }

    /**
     * Emits t unchanged; RxJava 2 rejects null values, so a null t reaches the subscriber as
     * onError with a NullPointerException.
     */
    public static <T> Single<T> GoNext(final T t) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<T> emitter) throws Exception {
                emitter.onSuccess(t);
            }
        });
    }

    /**""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * 获取用户设备列表，并不刷新设备的状态
     *
     * @param
     * @return ListOfDevBeanList
     *"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""*/

    public static Single<List<ListOfDevBean>> RefreshUserDevList() {
        return Single.create(new SingleOnSubscribe<List<ListOfDevBean>>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final SingleEmitter<List<ListOfDevBean>> emitter) throws Exception {

                try {
                    // Uses a 30 * 1000 timeout, longer than the 12 * 1000 default of the generic
                    // helpers.
                    new Quest(ACtools.GSON.toJson(new RequestDevList()), 30 * 1000).doQuest(new JsonCallBack() {
                        @Override
                        public void onOK(JSONObject jsonObject) {
                            RtRequestDevList rt = ACtools.GSON.fromJson(jsonObject.toString(), RtRequestDevList.class);
                            // When ListCount is 0, ListOfDev is replaced with a new empty
                            // ArrayList, so a count of zero always yields an empty list whatever
                            // the reply held for ListOfDev.
                            if (rt.ListCount == 0)
                                rt.ListOfDev = new ArrayList<ListOfDevBean>();
                            emitter.onSuccess(rt.ListOfDev);
                        }

                        @Override
                        public void onFailed(JSONObject jsonObject) {
                            if (!emitter.isDisposed())
                                emitter.onError(ACtools.ApiFailed(jsonObject));
                        }

                        @Override
                        public void onTimeOut() {
                            if (!emitter.isDisposed())
                                emitter.onError(ACtools.ApiTimeOut());
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while the request is built or started, for example by
                    // Gson, is reported as the unknown error instead of escaping subscribe.
                    emitter.onError(ACtools.ApiUnKonwnError());
                }
            }
        });
    }


    /**
     * 获取一个设备的详细信息
     *
     * @param DevHead 设备列表头部信息
     * @return DevBean
     */

    public static Single<DevBean> GetDevInfo(final ListOfDevBean DevHead) {

        return Single.create(new SingleOnSubscribe<DevBean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final SingleEmitter<DevBean> emitter) throws Exception {
                try {
                    // DevHead.DevID is read inside the try, so a null DevHead ends as the
                    // unknown-error exception; the request waits up to 20 * 1000.
                    new Quest(ACtools.GSON.toJson(new GetDevInfo(DevHead.DevID)), 20 * 1000).doQuest(new JsonCallBack() {
                        @Override
                        public void onOK(JSONObject jsonObject) {
                            RtGetDevInfo rt = ACtools.GSON.fromJson(jsonObject.toString(), RtGetDevInfo.class);
                            DevBean devBean = new DevBean();
                            // Joins the list-header entry passed in with the DevInfo part of the
                            // reply, so the emitted DevBean carries both.
                            devBean.setData(DevHead, rt.DevInfo);
                            emitter.onSuccess(devBean);
                        }

                        @Override
                        public void onFailed(JSONObject jsonObject) {
                            if (!emitter.isDisposed())
                                emitter.onError(ACtools.ApiFailed(jsonObject));
                        }

                        @Override
                        public void onTimeOut() {
                            if (!emitter.isDisposed())
                                emitter.onError(ACtools.ApiTimeOut());
                        }
                    });
                } catch (Exception e) {
                    emitter.onError(ACtools.ApiUnKonwnError());
                }
            }
        });
    }


    /**
     * 刷新一个设备的最新状态
     *
     * @param dev
     * @return Single<DevBean>
     */

    public static Single<DevBean> RefreshDevLastStatus(final DevBean dev) {
        return Single.create(new SingleOnSubscribe<DevBean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final SingleEmitter<DevBean> emitter) throws Exception {
                // The request is made by the DevBean itself; on success the reply jsonObject is
                // discarded and the same dev instance is emitted.
                dev.RefreshDevLastStatus(new JsonCallBack() {
                    @Override
                    public void onOK(JSONObject jsonObject) {
                        emitter.onSuccess(dev);
                    }

                    @Override
                    public void onFailed(JSONObject jsonObject) {
                        if (!emitter.isDisposed())
                            emitter.onError(ACtools.ApiFailed(jsonObject));
                    }

                    @Override
                    public void onTimeOut() {
                        if (!emitter.isDisposed())
                            emitter.onError(ACtools.ApiTimeOut());
                    }
                });
            }
        });
    }

    /**
     * String overload: sends GetDevLastStatus through RxQuest4Bean and emits the raw reply JSON
     * instead of a DevBean.
     */
    public static Single<JSONObject> RefreshDevLastStatus(final String devId) {

        return RxQuest4Bean(new GetDevLastStatus(devId));
    }

    /***
     * 获得用户信息
     *
     * @param user
     * @return
     */

    public static Observable<JSONObject> GetUserInfo(final String user) {

        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<JSONObject> emitter) throws Exception {

                // Like the Observable RxQuest: default Quest timeout, one onNext per reply, and no
                // completion signal.
                new Quest(ACtools.GSON.toJson(new GetAccountInfo(user))).doQuest(new JsonCallBack() {
                    @Override
                    public void onOK(JSONObject jsonObject) {
                        emitter.onNext(jsonObject);
                    }

                    @Override
                    public void onFailed(JSONObject jsonObject) {
                        if (!emitter.isDisposed())
                            emitter.onError(ACtools.ApiFailed(jsonObject));
                    }

                    @Override
                    public void onTimeOut() {
                        if (!emitter.isDisposed())
                            emitter.onError(ACtools.ApiTimeOut());
                    }
                });

            }
        });
    }


    /**
     * Thin wrappers over RxQuest4Bean with its 12 * 1000 default; they only pick the request bean.
     */
    public static Single<JSONObject> GetSupportDeviceList() {
        return RxQuest4Bean(new GetSupportDeviceList());
    }

    public static Single<JSONObject> GetDevFun(int devType) {
        return RxQuest4Bean(new GetDeviceTypeFun(devType, 0));
    }

    public static Single<JSONObject> Msg2Dev(int devtype, String DevID, String Msg) {
        return RxQuest4Bean(new MsgToDev(devtype, DevID, Msg));
    }

    /**
     * @param filter 处理
     * @return
     */

    public static Single<JSONObject> RxReader(MsgFilter filter) {
        // Uses a validity of 12 * 1000 when the caller gives none.
        return RxReader(12 * 1000, filter);
    }

    /**
     * @param vaild  接收有效期
     * @param filter 处理
     * @return
     */

    public static Single<JSONObject> RxReader(final int vaild, final MsgFilter filter) {
        return Single.create(new SingleOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final SingleEmitter<JSONObject> emitter) throws Exception {
                // The reader starts with the default filter and is set up before Read; the
                // caller's filter is installed only when Start fires and is swapped back for the
                // default on TimeOut and End, so messages that arrive before Start are judged by
                // the default filter.
                final MsgReader reader = new MsgReader();
                reader.setFilter(MsgFilter.getDefalut());
                reader.setDisposable(false);
                reader.onCreate();
                reader.Read(vaild, new MsgReaderCallBack() {

                    @Override
                    public void Start() {
                        Logs.e("mReader============Start");
                        reader.setFilter(filter);
                    }

                    @Override
                    public void Rev(JSONObject jsonObject) {
                        Logs.e("mReader============Rev" + jsonObject.toString());
                        // The first message that passes the filter resolves the Single and later
                        // Rev calls are dropped by the emitter; Rev does not reset the filter
                        // itself.
                        emitter.onSuccess(jsonObject);
                    }

                    @Override
                    public void TimeOut() {
                        // The filter is reset before the disposed check, so it is restored even
                        // after the subscriber has gone.
                        reader.setFilter(MsgFilter.getDefalut());
                        if (!emitter.isDisposed())
                            emitter.onError(ACtools.ApiTimeOut());
                    }

                    @Override
                    public void End() {
                        reader.setFilter(MsgFilter.getDefalut());

                    }
                });
            }
        });
    }


    /***""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     *
     * 发送数据
     * @param  num
     * @param  cmdType
     * @param  DevID
     * @param  key
     * @return
     *
     */
    public static Single<JSONObject> AxxxData2Dev(String num, int cmdType, String DevID, String key) {
        // isValid defaults to true.
        return AxxxData2Dev(num, cmdType, DevID, key, true);
    }


    /***""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     *
     * 发送数据
     * @param  num
     * @param  cmdType
     * @param  DevID
     * @param  key
     * @param  isValid
     * @return
     *
     */
    public static Single<JSONObject> AxxxData2Dev(final String num, final int cmdType, final String DevID, String key, boolean isValid) {

        // com2LxATP and the MsgToDev bean are built as soon as this method is called, not on
        // subscribe; the send reply from Msg2Dev is ignored and only serves as the trigger for
        // RxReader, and the final observeOn moves only the delivery to the subscriber onto the
        // Android main thread.
        return API.Msg2Dev(cmdType, DevID, LxTools.com2LxATP(num, DevID, key, isValid))
                .flatMap(new Function<JSONObject, SingleSource<JSONObject>>() {
                    @Override
                    public SingleSource<JSONObject> apply(@io.reactivex.annotations.NonNull JSONObject jsonObject) throws Exception {
                        return API.RxReader(new MsgFilter() {
                            @Override
                            public boolean isForMe(JSONObject jsonObject) {

                                // A message matches only if its DevID equals DevID exactly (a
                                // missing DevID reads as "0.0"), it has MsgData, and MsgData
                                // contains num followed by DevID; with num "01" and DevID "D9",
                                // MsgData must contain "01D9".
                                if (jsonObject.optString("DevID", "0.0").contentEquals(DevID) && jsonObject.has("MsgData")) {
                                    Logs.e("消息通过Lx" + num + "过滤:" + jsonObject.toString());
                                    return jsonObject.optString("MsgData", "999").contains(num + DevID);

                                } else {
                                    return false;
                                }
                            }
                        });
                    }
                })
                .doOnSuccess(new Consumer<JSONObject>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull JSONObject jsonObject) throws Exception {
                        Logs.e("RxReader:" + jsonObject);
                    }
                })
                .flatMap(new Function<JSONObject, SingleSource<JSONObject>>() {
                    @Override
                    public SingleSource<JSONObject> apply(@io.reactivex.annotations.NonNull final JSONObject jsonObject) throws Exception {
                        return Single.create(new SingleOnSubscribe<JSONObject>() {
                            @Override
                            public void subscribe(@io.reactivex.annotations.NonNull final SingleEmitter<JSONObject> emitter) throws Exception {


                                String data = "6666666666666666";//表示错误数据

                                // The DevID and MsgData checks run again on the message that
                                // RxReader delivered; anything that fails them keeps the fallback
                                // value.
                                if (jsonObject.optString("DevID", "0.0").contentEquals(DevID) && jsonObject.has("MsgData")) {

                                    String msgData = jsonObject.optString("MsgData", "233");

                                    // Decoding needs MsgData to contain num alone, not num plus
                                    // DevID, and to be longer than 32 characters; a MsgData of
                                    // exactly 32 characters keeps the fallback, and one of 33 that
                                    // contains num is decoded.
                                    if (msgData.contains(num) && msgData.length() > 32) {
                                        data = LxTools.A132Data2Str(DevID, msgData);
                                    }
                                }

                                // This step always emits a new object with the single key "data",
                                // holding either the decoded text or the fallback; it fails only
                                // if put throws.
                                JSONObject result = new JSONObject();
                                result.put("data", data);
                                emitter.onSuccess(result);

                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /***""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     *
     * 发送消息到设备
     * @param  num
     * @param  isReply
     * @return
     *
     */
    public static Single<JSONObject> CmdData2Dev(final String num, final int cmdType, final String DevID, String key, final boolean isReply) {

        // Same send-and-read chain as AxxxData2Dev without the decode step, so the subscriber gets
        // the raw matching message; isReply is passed in the position where AxxxData2Dev passes
        // isValid.
        return API.Msg2Dev(cmdType, DevID, LxTools.com2LxATP(num, DevID, key, isReply))
                .flatMap(new Function<JSONObject, SingleSource<JSONObject>>() {
                    @Override
                    public SingleSource<JSONObject> apply(@io.reactivex.annotations.NonNull JSONObject jsonObject) throws Exception {
                        return API.RxReader(new MsgFilter() {
                            @Override
                            public boolean isForMe(JSONObject jsonObject) {
                                if (jsonObject.optString("DevID", "0.0").contentEquals(DevID) && jsonObject.has("MsgData")) {
                                    Logs.e("消息通过Lx" + num + "过滤:" + jsonObject.toString());
                                    // Same match rule as in AxxxData2Dev, with the result logged
                                    // before it is returned.
                                    boolean isTrue = jsonObject.optString("MsgData", "999").contains(num + DevID);
                                    Logs.e("是否是设备报文:" + isTrue);
                                    return isTrue;
                                } else {
                                    return false;
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }


    /***""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     *
     * 回复设备
     * @param    MsgFromDev 被回复的设备消息
     *
     */
    public static void ReplyDev(String MsgFromDev) {

        // Runs right away on the caller's thread with no Rx wrapper: the incoming message is
        // wrapped in RtMsgFromDev, serialized with Gson and parsed back into a JSONObject for
        // JsonCmd.
        try {
            JSONObject jsonObject = new JSONObject(ACtools.GSON.toJson(new RtMsgFromDev(MsgFromDev)));
            // The send result is not returned, and a JSONException is only printed, so the caller
            // cannot tell whether the reply went out.
            new JsonCmd(jsonObject).SendToLuaAdpater();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
