// Stand-in for Tencent's TAI oral-evaluation SDK (not served; its scoring is a cloud service).
// It records and scores nothing: it answers each call at once with what it was asked.
package com.tencent.taisdk;

public class TAIOralEvaluation {
    private TAIOralEvaluationListener listener;
    private TAIOralEvaluationParam param;

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return param != null;
    }

    public void startRecordAndEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationCallback callback) {
        this.param = param;
        callback.onResult(new TAIError());
    }

    public void stopRecordAndEvaluation(TAIOralEvaluationCallback callback) {
        TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        ret.sessionId = param.sessionId;
        ret.refText = param.refText;
        param = null;
        TAIError error = new TAIError();
        callback.onResult(error);
        listener.onEvaluationData(new TAIOralEvaluationData(), ret, error);
    }
}
