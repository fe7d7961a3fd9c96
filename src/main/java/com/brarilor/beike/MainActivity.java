/*
 * Exposes speech-evaluation recording, WeChat login and WeChat payment to the Unity game, with
 * each entry method returning a status string. doRecord toggles one shared TAIOralEvaluation: if
 * it is recording, the call stops it; otherwise it parses a query string into evaluation settings
 * and starts a new session. SDK callbacks are moved to the UI thread and forwarded as JSON to the
 * Unity object GlobalMessageHandler. The WeChat API is created in onCreate, so wxLogin and wxPay
 * rely on onCreate having run, and their results come back through WXEntryActivity and
 * WXPayEntryActivity.
 */
package com.brarilor.beike;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationCallback;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {


    /**
     * Created on the first doRecord call and reused after that, so its recording state decides
     * whether the next call starts or stops a session.
     */
    private TAIOralEvaluation oral;

    /**
     * Set in onCreate; wxLogin and wxPay use it without a null check.
     */
    public IWXAPI mWxApi = null;  //微信登录相关信息

    //检查是否有录音权限
    private void checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //没有录音权限
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions returns at once and the user's answer arrives later, so the
                // doRecord call that triggered it carries on without waiting.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 825638);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册微信
        registToWX();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mUnityPlayer is inherited from UnityPlayerActivity and is paused and resumed along with
        // the activity.
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    //微信注册
    private void registToWX(){
        // 应用在微信开放平台上的AppID
        // this指向UnityPlayerActivity
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // 将应用的appId注册到微信
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Returns "error" for an empty query while idle, a missing parameter or a non-numeric
     * scoreCoeff, and "success" otherwise. "success" only means a start or stop was requested;
     * outcomes arrive later as Unity messages. Example query:
     * text=hello&serverType=0&workMode=0&evalMode=1&scoreCoeff=1.0&storageMode=0&textMode=0.
     */
    public String doRecord(String queryString) {
        try {
            checkRecordPermission();

            if (oral == null) {
                oral = new TAIOralEvaluation();
            }
            // A call made while recording acts as stop, and the query string is not read in this
            // branch, which lets stopRecord pass an empty one.
            if (oral.isRecording()) {
                oral.stopRecordAndEvaluation(new TAIOralEvaluationCallback() {
                    @Override
                    public void onResult(TAIError taiError) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                String ret = gson.toJson(taiError);
                            }
                        });
                    }
                });
            } else {
                // This branch runs only when idle, so stopRecord's empty call ends here when
                // nothing is recording.
                if (queryString.length() < 1) {
                    Log.i("SOE-ERROR", "请提供queryString");
                    return "error";
                }
                // Absent keys come back as null, and the first one dereferenced below throws
                // NullPointerException, which the catch turns into "error".
                Map<String, String> parms = Utils.splitQuery(queryString);
                String text = parms.get("text");
                String serverType = parms.get("serverType");
                String workMode = parms.get("workMode");
                String evalMode = parms.get("evalMode");
                String scoreCoeff = parms.get("scoreCoeff");
                String storageMode = parms.get("storageMode");
                String textMode = parms.get("textMode");


                oral.setListener(new TAIOralEvaluationListener() {
                    @Override
                    public void onEvaluationData(final TAIOralEvaluationData taiOralEvaluationData, final TAIOralEvaluationRet taiOralEvaluationRet, final TAIError taiError) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                String error = gson.toJson(taiError);
                                String ret = gson.toJson(taiOralEvaluationRet);
                                Log.i("SOE-error", error);
                                Log.i("SOE-ret", ret);

                                // Error and result go to GlobalMessageHandler as two separate JSON
                                // messages, error first.
                                String GOBJECT_NAME = "GlobalMessageHandler";
                                String soeErrorMethod = "OnSoeError";
                                String soeReturnMethod = "OnSoeReturn";
                                UnityPlayer.UnitySendMessage(GOBJECT_NAME, soeErrorMethod, error);
                                UnityPlayer.UnitySendMessage(GOBJECT_NAME, soeReturnMethod, ret);
                            }
                        });
                    }

                    @Override
                    public void onEndOfSpeech() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // While the session is still recording, this call takes the stop
                                // branch, so reaching end of speech ends recording and evaluation.
                                doRecord(text);
                            }
                        });
                    }

                    @Override
                    public void onVolumeChanged(final int i) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                });

                TAIOralEvaluationParam oralEvalParam = new TAIOralEvaluationParam();
                oralEvalParam.context = this; // 注意这里需要传递当前 Activity 为上下文
                oralEvalParam.sessionId = UUID.randomUUID().toString();
                oralEvalParam.appId = PrivateInfo.appId; // 控制台申请的 appid
                oralEvalParam.soeAppId = PrivateInfo.soeAppId; // 在语音评测开通页面申请到的 app_id
                oralEvalParam.secretId = PrivateInfo.secretId; // 控制台申请的 secretId
                oralEvalParam.secretKey = PrivateInfo.secretKey; // 控制台申请的 secretKey
                oralEvalParam.token = PrivateInfo.token; // appkey 模式时的 token

                // Only "1" selects workMode 1; any other string, such as "2", falls back to 0.
                if (workMode.equals("1")) {
                    oralEvalParam.workMode = 1;
                }else {
                    oralEvalParam.workMode = 0;
                }
                // Only "0" gives serverType 0, and unrecognized evalMode values such as "7" map to
                // 3.
                if (serverType.equals("0")) {
                    oralEvalParam.serverType = 0;
                }else {
                    oralEvalParam.serverType = 1;
                }
                if (evalMode.equals("0")) {
                    oralEvalParam.evalMode = 0;
                } else if (evalMode.equals("1")) {
                    oralEvalParam.evalMode = 1;
                } else if (evalMode.equals("2")) {
                    oralEvalParam.evalMode = 2;
                } else {
                    oralEvalParam.evalMode = 3;
                }

                // Only "0" gives textMode 0; "1" and anything else give 1.
                if (textMode.equals("0")) {
                    oralEvalParam.textMode = 0;
                } else if (textMode.equals("1")){
                    oralEvalParam.textMode = 1;
                }else {
                    oralEvalParam.textMode = 1;
                }

                // storageMode accepts "0" to "3", and any other value falls back to 0.
                if (storageMode.equals("0")) {
                    oralEvalParam.storageMode = 0;
                }else if (storageMode.equals("1")){
                    oralEvalParam.storageMode = 1;
                }else if (storageMode.equals("2")){
                    oralEvalParam.storageMode = 2;
                }else if (storageMode.equals("3")) {
                    oralEvalParam.storageMode = 3;
                }else{
                    oralEvalParam.storageMode = 0;

                }


                // "abc" throws NumberFormatException and an absent value throws
                // NullPointerException; both end as "error".
                oralEvalParam.scoreCoeff = Float.parseFloat(scoreCoeff);
                oralEvalParam.fileType = 3;
                oralEvalParam.refText = text;

                // Depends on the resolved workMode. Mode 0 uses timeout 5 with 5 retries. Mode 1
                // uses 60 when evalMode is "1" and 30 otherwise, with no retries; e.g.
                // workMode=1&evalMode=1 gives timeout 60, retryTimes 0.
                if (oralEvalParam.workMode == 0) {
                    oralEvalParam.timeout = 5;
                    oralEvalParam.retryTimes = 5;
                } else {
                    if (evalMode.equals("0")) {
                        oralEvalParam.timeout = 30;
                    } else if (evalMode.equals("1")) {
                        oralEvalParam.timeout = 60;
                    } else {
                        oralEvalParam.timeout = 30;
                    }
                    oralEvalParam.retryTimes = 0;
                }

                // Reports whether the session began, as error JSON sent to OnSoeStart, separately
                // from the evaluation results the listener sends.
                oral.startRecordAndEvaluation(oralEvalParam, new TAIOralEvaluationCallback() {
                    @Override
                    public void onResult(TAIError taiError) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                String ret = gson.toJson(taiError);

                                Log.i("SOE-END?", ret);

                                String GOBJECT_NAME = "GlobalMessageHandler";
                                String methodName = "OnSoeStart";
                                UnityPlayer.UnitySendMessage(GOBJECT_NAME, methodName, ret);
                            }
                        });
                    }
                });

            }


        } catch (UnsupportedEncodingException e) {
            // Only printed, after which the method falls through to return "success".
            e.printStackTrace();
        } catch (NullPointerException | NumberFormatException e) {
            //queryString缺少参数或scoreCoeff不是数字
            e.printStackTrace();
            return "error";
        }


        return "success";
    }

    /**
     * Stops through doRecord's stop branch. When nothing is recording, doRecord returns "error"
     * for the empty query, but this method returns "success" either way.
     */
    public String stopRecord() {
        doRecord("");
        return "success";
    }

    /**
     * Returns a message string instead of "success" when the WeChat client is missing. The
     * authorization code arrives later in WXEntryActivity.
     */
    public String wxLogin() {
        if (!mWxApi.isWXAppInstalled()) {
            return "您还未安装微信客户端";
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        mWxApi.sendReq(req);
        return "success";
    }


    /**
     * paramJson must hold appid, partnerid, prepayid, noncestr, timestamp, package and sign under
     * these lowercase keys. A missing key makes getString throw, and the exception message is
     * returned in place of "success".
     */
    public String wxPay(String paramJson) {
        Log.i("Unity","paramJson:" + paramJson);
        if (!mWxApi.isWXAppInstalled()) {
            return "您还未安装微信客户端";
        }
        try {
            JSONObject jsonObject = new JSONObject(paramJson);

            PayReq request = new PayReq();
            request.appId = jsonObject.getString("appid");
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.packageValue = jsonObject.getString("package");
            request.sign= jsonObject.getString("sign");
            // The payment result is delivered to WXPayEntryActivity, not returned here.
            mWxApi.sendReq(request);

        } catch (JSONException e) {
            e.printStackTrace();
            return e.getMessage();
        }
        return "success";
    }


}
