/*
 * Syncs medical exam data from the remote Health facade service into the local database. Each
 * method builds a FacadeProtocol call signed with the cached token and passes it to
 * SimpleRxConnectManager. In onResult the reply is handled on the io scheduler: a non-null second
 * Message becomes an RxException. Otherwise the JSON array is turned node by node into entities,
 * which are saved through MedicalDataQueries. The result or the failure then moves to the main
 * thread and reaches the ResultCallback. The two sync methods first read the newest local
 * timestamp on an io thread and send it as LASTTIME.
 */
package com.welritor.rhealth.data;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;
import com.welritor.rhealth.library.util.SignatureCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhysicalBillApi {
    //加载用户的体检单
    public static final void fetchPhysicalBills(Activity activity, String phyguid, final ResultCallback<List<PhysicalBillResultEntity>> callback) {
        Map<String, Object> args = new FacadeArgs.MapBuilder().build();
        args.put("GUID", phyguid);
        FacadeProtocol requestData = new FacadeProtocol("http://health-api.example/", "Health", "GetPhysicalDataFromPhyGuId", args);
        requestData.withToken(SignatureCache.getInstance().getSignature());
        SimpleRxConnectManager.request(activity, activity.getClass(), requestData, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> results) {
                results
                        .observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, List<PhysicalBillResultEntity>>() {
                            @Override
                            public List<PhysicalBillResultEntity> call(Pair<Message, Message> messageMessagePair) {
                                // A non-null second Message means failure. Throwing here sends the
                                // pipeline to the error action, which wraps the exception in
                                // RequestException.
                                if (messageMessagePair.second != null) {
                                    throw new RxException(messageMessagePair.second.msg);
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) messageMessagePair.first.protocol;


                                List<PhysicalBillResultEntity> categories = new ArrayList<>();
                                // The reply is iterated as a JSON array, one entity per element in
                                // array order. An empty array gives an empty list that is still
                                // saved and delivered.
                                JsonNode data = (JsonNode) responseProtocol.getResponse();
                                Iterator<JsonNode> it = data.iterator();
                                while (it.hasNext()) {
                                    JsonNode node = it.next();
                                    PhysicalBillResultEntity result = new PhysicalBillResultEntity(node);
                                    categories.add(result);
                                }
                                // Saving runs on the io scheduler chosen above, before the switch
                                // to the main thread.
                                MedicalDataQueries.savePhysicalBillResults(categories);
                                return categories;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<PhysicalBillResultEntity>>() {
                            @Override
                            public void call(List<PhysicalBillResultEntity> dataList) {
                                callback.onComplete(dataList, null);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                callback.onComplete(null, new RequestException(throwable));
                            }
                        });
            }
        });

    }


    //云平台更新本地数据库
    //加载体检单
    public static final void fetchLatestPhysicalBill(Activity activity, final ResultCallback<PhysicalBillEntity> callback) {
        Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, String>() {
            @Override
            public String call(Object o) {
                PhysicalBillEntity physicalBill = MedicalDataQueries.loadLatestPhysicalBill(UserSession.getInstance().getUserId());
                // With no stored exam the string "0" is sent, which the inline note says loads
                // everything.
                String date = "0";//默认 加载全部
                if (physicalBill != null) {
                    date = physicalBill.getCreateDate();
                }
                return date;
            }
        }).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String date) {
                Map<String, Object> args = new FacadeArgs.MapBuilder().build();
                args.put("LASTTIME", date);
                FacadeProtocol requestData = new FacadeProtocol("http://health-api.example/", "Health", "GetPhysicalListFromUser", args);
                requestData.withToken(SignatureCache.getInstance().getSignature());
                SimpleRxConnectManager.request(activity, activity.getClass(), requestData, new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> results) {
                        results
                                .observeOn(Schedulers.io())//数据库放在io线程
                                .map(new Func1<Pair<Message, Message>, PhysicalBillEntity>() {
                                    @Override
                                    public PhysicalBillEntity call(Pair<Message, Message> messageMessagePair) {
                                        if (messageMessagePair.second != null) {
                                            throw new RxException(messageMessagePair.second.msg);
                                        }
                                        ResponseProtocol responseProtocol = (ResponseProtocol) messageMessagePair.first.protocol;

                                        List<PhysicalBillEntity> categories = new ArrayList<>();
                                        JsonNode data = (JsonNode) responseProtocol.getResponse();
                                        // Each fetched exam gets the id of the record returned by
                                        // loadMy() before it is saved.
                                        String userGuid = DBInterface.instance().loadMy().getId();
                                        Iterator<JsonNode> it = data.iterator();
                                        while (it.hasNext()) {
                                            JsonNode node = it.next();
                                            PhysicalBillEntity entity = new PhysicalBillEntity(node);
                                            entity.setUserGuid(userGuid);
                                            categories.add(entity);//转换成数据库实体
                                        }
                                        //保存到数据库
                                        MedicalDataQueries.savePhysicalBills(categories);
                                        //从数据库中取出最新的体检单
                                        return MedicalDataQueries.loadLatestPhysicalBill(UserSession.getInstance().getUserId());
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())//下面的任务UI线程
                                .subscribe(new Action1<PhysicalBillEntity>() {
                                    @Override
                                    public void call(PhysicalBillEntity physicalBillEntity) {

                                        // A null callback is allowed here; the data is saved
                                        // either way.
                                        if (callback != null) {
                                            callback.onComplete(physicalBillEntity, null);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                        if (callback != null) {
                                            callback.onComplete(null, new RequestException(throwable));
                                        }
                                    }
                                });
                    }
                });


            }
        }, new Action1<Throwable>() {
            // A failure in the local read stage is only logged. Then the request is not sent and
            // the callback is not called.
            @Override
            public void call(Throwable throwable) {
                Log.e("getPhysicalListFromUser", "获取本地最大时间失败：" + throwable.toString());
            }
        });

    }


    //从云平台同步体检建议
    public static final void syncPhysicalAdvice(Activity activity, final ResultCallback<List<AdviceEntity>> callback) {
        Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, List<AdviceEntity>>() {
            @Override
            public List<AdviceEntity> call(Object o) {
                return MedicalDataQueries.loadAdvices();
            }
        }).observeOn(Schedulers.io()).subscribe(new Action1<List<AdviceEntity>>() {
            @Override
            public void call(List<AdviceEntity> list) {
                long date = 0;//默认 加载全部
                // Only list.get(0) is read, so the LASTTIME value depends on the order loadAdvices
                // returns.
                if (list != null && list.size() > 0) {
                    date = list.get(0).getUpdated();
                }
                Map<String, Object> args = new FacadeArgs.MapBuilder().build();
                args.put("LASTTIME", date);
                FacadeProtocol requestData = new FacadeProtocol("http://health-api.example/", "Health", "syncAllPhysicalSuggestFromUser", args);
                requestData.withToken(SignatureCache.getInstance().getSignature());
                SimpleRxConnectManager.request(activity, activity.getClass(), requestData, new RxAckDelegate() {
                    @Override
                    public void onResult(Observable<Pair<Message, Message>> results) {
                        results
                                .observeOn(Schedulers.io())//数据库放在io线程
                                .map(new Func1<Pair<Message, Message>, List<AdviceEntity>>() {
                                    @Override
                                    public List<AdviceEntity> call(Pair<Message, Message> messageMessagePair) {
                                        if (messageMessagePair.second != null) {
                                            throw new RxException(messageMessagePair.second.msg);
                                        }
                                        ResponseProtocol responseProtocol = (ResponseProtocol) messageMessagePair.first.protocol;

                                        JsonNode data = (JsonNode) responseProtocol.getResponse();
                                        // An empty reply skips the write and returns the list read
                                        // before the request, which is null if loadAdvices
                                        // returned null.
                                        if (data.size() == 0) {
                                            return list;
                                        }

                                        List<AdviceEntity> categories = new ArrayList<>();
                                        Iterator<JsonNode> it = data.iterator();
                                        while (it.hasNext()) {
                                            JsonNode node = it.next();
                                            AdviceEntity entity = new AdviceEntity(node);
                                            categories.add(entity);//转换成数据库实体
                                        }
                                        //保存到数据库
                                        MedicalDataQueries.saveAdvices(categories);
                                        // Reloading after the save returns every stored advice,
                                        // not only the newly fetched ones.
                                        return MedicalDataQueries.loadAdvices();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())//下面的任务UI线程
                                .subscribe(new Action1<List<AdviceEntity>>() {
                                    @Override
                                    public void call(List<AdviceEntity> advices) {
                                        if (callback != null) {
                                            callback.onComplete(advices, null);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (callback != null) {
                                            callback.onComplete(null, new RequestException(throwable));
                                        }
                                    }
                                });
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("getPhysicalListFromUser", "同步健康建议失败" + throwable.toString());
            }
        });
    }


    /**
     * Keeps any pipeline failure as its cause, including the RxException that carries the server
     * message.
     */
    public static class RequestException extends Exception {

        public RequestException(Throwable e) {
            super(e);
        }
    }

    /**
     * On failure result is null and e wraps the cause; on success e is null.
     */
    public interface ResultCallback<T> {

        void onComplete(T result, RequestException e);

    }
}
