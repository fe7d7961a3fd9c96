// Stand-in for Tencent's TAI oral-evaluation SDK (not served; its scoring is a cloud service).
package com.tencent.taisdk;

public interface TAIOralEvaluationCallback {
    void onResult(TAIError error);
}
