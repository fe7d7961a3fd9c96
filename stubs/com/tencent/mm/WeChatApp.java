// Stand-in for the WeChat app (a sign-in and payment service, not rebuilt): the PackageInfo under which it stands
// installed on a device, and its answers, through the OpenSDK's own channel, to the requests the SDK starts for it.
// Sign-in is granted with a fresh code; payment always answers unpaid.
package com.tencent.mm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WeChatApp {
    /** The activity of its own to which the SDK sends a PayReq. */
    public static final String PAY_ENTRY_CLASS = WeChatApp.class.getName();

    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY_CLASS);
        return info;
    }

    /** Answers a request intent that the SDK started for WeChat; true when the answer was sent. */
    public static boolean answer(Context context, Intent request) {
        Bundle extras = request.getExtras();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = extras.getString(ConstantsAPI.APP_PACKAGE);
        BaseReq req;
        BaseResp resp;
        if (PAY_ENTRY_CLASS.equals(request.getComponent().getClassName())) {
            PayReq pay = new PayReq();
            pay.fromBundle(extras);
            PayResp payResp = new PayResp();
            payResp.prepayId = pay.prepayId;
            payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
            req = pay;
            resp = payResp;
        } else {
            SendAuth.Req auth = new SendAuth.Req(extras);
            SendAuth.Resp authResp = new SendAuth.Resp();
            // The code is a random UUID made here, whereas WeChat issues sign-in codes from its
            // servers, so no service can exchange this one for a token.
            authResp.code = UUID.randomUUID().toString();
            authResp.state = auth.state;
            authResp.errCode = BaseResp.ErrCode.ERR_OK;
            req = auth;
            resp = authResp;
        }
        resp.transaction = req.transaction;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.content = "";
        return MMessageActV2.send(context, args);
    }
}
