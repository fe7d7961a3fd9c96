/*
 * Receives WeChat's reply to the login request sent by MainActivity.wxLogin. onCreate builds its
 * own API handle with the same app id and passes the launching intent to handleIntent, which calls
 * onResp. A successful authorization forwards the returned code to the Unity object Controller
 * through loginWithCode, and any failure sends loginFailed with an empty string. The activity
 * finishes itself after reporting, so it lives only for one reply.
 */
package com.brarilor.beike.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.logging.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with BaseResp.getType() to tell a login reply from a share reply.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private Logger logger = Logger.getLogger(getClass().getName());

    public IWXAPI mWxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.info("微信登录回调？");
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mWxApi.handleIntent(this.getIntent(), this);
    }
    @Override
    public void onReq(BaseReq baseReq) {
    }
    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp.errStr!=null)logger.info(baseResp.errStr);
        logger.info("resp.errCode: " + baseResp.errCode);

        // Because default sits among the failure labels, every code other than ERR_OK reports
        // loginFailed, not only denial and cancel.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                //用户取消登录或登录失败
                UnityPlayer.UnitySendMessage("Controller", "loginFailed",   "");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //用户同意
                        String code = ((SendAuth.Resp) baseResp).code;
                        logger.info("拿到了微信返回的code");
                        UnityPlayer.UnitySendMessage("Controller", "loginWithCode",   code);
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        finish();

                        break;
                }
                break;
        }
    }
}
