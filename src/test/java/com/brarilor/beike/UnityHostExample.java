/*
 * Plays the game's part once: it calls doRecord, stopRecord, wxLogin and wxPay in turn and prints
 * each return value. Through ShadowLog it also prints every message the game would get, and it
 * relays WeChat's answers to the entry activities. The query and the pay order come from system
 * properties, or from the defaults below when those are not set.
 */
package com.brarilor.beike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brarilor.beike.wxapi.WXEntryActivity;
import com.brarilor.beike.wxapi.WXPayEntryActivity;
import com.tencent.mm.WeChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Does Unity's part and relays WeChat's answers: mvn -q test -Dtest=UnityHostExample -Dquery=... -Dpay=... */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Logs go to stdout as they are written, so the run shows the game's messages in order.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(WeChatApp.packageInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String query = System.getProperty("query",
                "text=how%20are%20you&serverType=0&workMode=0&evalMode=1&scoreCoeff=1.0&storageMode=0&textMode=0");
        String pay = System.getProperty("pay", "{\"appid\":\"YOUR_WX_APP_ID\",\"partnerid\":\"1900000109\","
                + "\"prepayid\":\"wx2016\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\","
                + "\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}");
        System.out.println("doRecord: " + main.doRecord(query));
        // Runs whatever the calls posted to the main looper, so their messages print before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("stopRecord: " + main.stopRecord());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("wxLogin: " + main.wxLogin());
        relay(app, WXEntryActivity.class);
        System.out.println("wxPay: " + main.wxPay(pay));
        relay(app, WXPayEntryActivity.class);
    }

    /**
     * Does nothing when no activity was started, as after a failed wxLogin or wxPay, or when
     * answer could not send. Otherwise it builds the entry activity on the reply intent.
     */
    private static void relay(Application app, Class<? extends Activity> entry) {
        Intent request = shadowOf(app).getNextStartedActivity();
        if (request != null && WeChatApp.answer(app, request)) {
            Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup();
        }
    }
}
