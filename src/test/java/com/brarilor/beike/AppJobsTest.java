/*
 * Drives MainActivity and the two WeChat entry activities under Robolectric, one job per test. The
 * game's side is read as the ordered messages that the UnityPlayer stub logs, so many checks are
 * positions in that list, and entry 0 is always the resume logged by setup. Whether WeChat is
 * present depends on whether the WeChatApp package is installed before the activity is built. A
 * WeChat round trip works in three steps: take the request the SDK started from the shadow
 * application's queue, let WeChatApp answer it, then build the entry activity on the reply intent
 * that the answer started.
 */
package com.brarilor.beike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.brarilor.beike.wxapi.WXEntryActivity;
import com.brarilor.beike.wxapi.WXPayEntryActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Each job as the app joins it; the game's side is read from what the Unity stand-in logs. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Percent-encoded, so the text decodes to "how are you", the string the score result must
     * contain. Bad queries are made from it by deleting workMode or by turning scoreCoeff 1.5 into
     * x.
     */
    private static final String QUERY =
            "text=how%20are%20you&serverType=0&workMode=0&evalMode=1&scoreCoeff=1.5&storageMode=0&textMode=0";
    /**
     * Every value differs, so the PayReq read back shows that each key went to its own field,
     * including package into packageValue.
     */
    private static final String PAY = "{\"appid\":\"a1\",\"partnerid\":\"p1\",\"prepayid\":\"w1\",\"noncestr\":\"n1\","
            + "\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The install comes before setup(), which runs create, start and resume, so the app sees
     * WeChat from its first step.
     */
    private ActivityController<MainActivity> start(boolean weChat) {
        if (weChat) {
            shadowOf(app.getPackageManager()).installPackage(WeChatApp.packageInfo());
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static List<String> unity() {
        // Messages only, oldest first. The stub logs pause and resume by name and each
        // UnitySendMessage as "object.method message".
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** WeChat's answer to the request that the SDK started last. */
    private Intent answer() {
        // getNextStartedActivity removes what it returns. The first call takes the SDK's request
        // to WeChat and the second takes the reply intent that answer started; the assert stops
        // the test if the reply was not sent.
        assertTrue(WeChatApp.answer(app, shadowOf(app).getNextStartedActivity()));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Makes the outcomes WeChatApp never sends. It decodes the reply's response, sets errCode,
     * writes it back and lays it over a copy of the reply, so the reply's other extras stay as
     * they were.
     */
    private static Intent withErrCode(Intent answer, BaseResp resp, int errCode) {
        resp.fromBundle(answer.getExtras());
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return new Intent(answer).putExtras(bundle);
    }

    @Test
    public void appStartRegistersWithWeChatAndFollowsTheActivity() {
        ActivityController<MainActivity> controller = start(true);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(i.getAction())));
        controller.pause();
        controller.resume();
        assertEquals(List.of("resume", "pause", "resume"), unity());
    }

    @Test
    public void doRecordStartsEvaluationAndAsksForTheMicrophone() {
        MainActivity main = start(false).get();
        assertEquals("error", main.doRecord(""));
        assertEquals("error", main.doRecord(QUERY.replace("&workMode=0", "")));
        assertEquals("error", main.doRecord(QUERY.replace("1.5", "x")));
        // All three bad queries returned error without sending the game anything.
        assertEquals(List.of("resume"), unity());

        assertEquals("success", main.doRecord(QUERY));
        // Index 1 comes right after the startup resume; code 0 is the unset code of the stub's
        // TAIError.
        assertEquals("GlobalMessageHandler.OnSoeStart {\"code\":0}", unity().get(1));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void doRecordAsksNothingOnceTheMicrophoneIsGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = start(false).get();
        main.doRecord(QUERY);
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void stopRecordAndARepeatedDoRecordScoreTheText() {
        MainActivity main = start(false).get();
        main.doRecord(QUERY);
        assertEquals("success", main.stopRecord());
        main.doRecord(QUERY);
        main.doRecord(QUERY);
        List<String> unity = unity();
        // Expected log: 0 resume, 1 OnSoeStart, 2 and 3 stopRecord's error and result, 4
        // OnSoeStart. The third doRecord finds a recording running and stops it instead of
        // starting one, giving 5 and 6, so seven entries in all.
        for (int i : new int[] {2, 5}) {
            assertEquals("GlobalMessageHandler.OnSoeError {\"code\":0}", unity.get(i));
            assertTrue(unity.get(i + 1), unity.get(i + 1).matches("GlobalMessageHandler.OnSoeReturn \\{.*\"how are you\".*"));
        }
        assertEquals(7, unity.size());
    }

    @Test
    public void wxLoginNeedsWeChat() {
        // Without the WeChat package, wxLogin returns this message and starts no activity.
        assertEquals("您还未安装微信客户端", start(false).get().wxLogin());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wxLoginAsksForTheUsersInfo() {
        assertEquals("success", start(true).get().wxLogin());
        SendAuth.Req req = new SendAuth.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("diandi_wx_login", req.state);
    }

    @Test
    public void signInAnswerGivesTheCodeOrFails() {
        start(true).get().wxLogin();
        Intent answer = answer();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The answer carries a fresh random code each run, so the expected message is built from
        // that code.
        assertTrue(unity().contains("Controller.loginWithCode " + new SendAuth.Resp(answer.getExtras()).code));
        assertTrue(entry.isFinishing());

        // Denied and failed sign-ins both end in loginFailed with an empty message; the trailing
        // space comes from the log format.
        for (int errCode : new int[] {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED}) {
            Intent failed = withErrCode(answer, new SendAuth.Resp(), errCode);
            entry = Robolectric.buildActivity(WXEntryActivity.class, failed).setup().get();
            assertEquals("Controller.loginFailed ", unity().get(unity().size() - 1));
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void wxPaySendsTheOrder() {
        MainActivity main = start(true).get();
        assertEquals("success", main.wxPay(PAY));
        PayReq req = new PayReq();
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals(List.of("a1", "p1", "w1", "n1", "1412000000", "Sign=WXPay", "s1"), List.of(
                req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));

        String broken = "{\"appid\":\"a1\"}";
        // The expected text comes from the same org.json lookup. It matches only if partnerid is
        // the first missing key that wxPay reads and wxPay passes the exception's message back
        // unchanged.
        JSONException parseError = assertThrows(JSONException.class, () -> new JSONObject(broken).getString("partnerid"));
        assertEquals(parseError.getMessage(), main.wxPay(broken));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payAnswerTellsUnpaidFromPaid() {
        start(true).get().wxPay(PAY);
        Intent answer = answer();
        // WeChatApp always answers a payment with a cancel, so the first entry reports payFailed
        // at index 1, after the startup resume.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("Controller.payFailed ", unity().get(1));

        // Only ERR_OK, set by rewriting the same reply, turns the result into paySuccess.
        Intent paid = withErrCode(answer, new PayResp(), BaseResp.ErrCode.ERR_OK);
        Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup();
        assertEquals("Controller.paySuccess ", unity().get(2));
    }
}
