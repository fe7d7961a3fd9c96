/*
 * Receives WeChat's reply to a payment started by MainActivity.wxPay. onCreate builds an API
 * handle with the same app id and hands the launching intent to handleIntent, which calls onResp.
 * Payment replies are reported to the Unity object Controller as paySuccess or payFailed, and the
 * activity then closes.
 */
package com.brarilor.beike.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.logging.Logger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private Logger logger = Logger.getLogger(getClass().getName());
    public IWXAPI mWxApi = null;
    private static final String TAG = "Unity";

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

      if(baseResp.errStr!=null) Log.i(TAG,"resp.errStr: " + baseResp.errStr);

        Log.i(TAG, "resp.errCode: " + baseResp.errCode);
        Log.i(TAG, "resp.getType: " + baseResp.getType());

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code other than ERR_OK, including a user cancel, reports payFailed; neither
            // message carries detail beyond the logged errCode.
            if(baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                UnityPlayer.UnitySendMessage("Controller", "payFailed",   "");
                finish();
            }
            else {
                UnityPlayer.UnitySendMessage("Controller", "paySuccess",   "");
                finish();
            }
        }
        // Closes the activity for responses of every other type as well.
        finish();

    }

}
