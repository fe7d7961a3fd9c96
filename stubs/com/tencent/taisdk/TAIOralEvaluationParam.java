// Stand-in for Tencent's TAI oral-evaluation SDK (not served; its scoring is a cloud service).
package com.tencent.taisdk;

import android.content.Context;

public class TAIOralEvaluationParam {
    public Context context;
    public String sessionId, appId, soeAppId, secretId, secretKey, token, refText;
    public int workMode, serverType, evalMode, textMode, storageMode, fileType, timeout, retryTimes;
    public float scoreCoeff;
}
