/*
 * Checks that the app's and the downloader's signing helpers agree, and that the stub server
 * accepts a correctly signed request. It also checks that the server answers code 9001 once a
 * signed value changes.
 */
package com.ixleria.kaoyan.utils;

import static org.junit.Assert.assertEquals;

import com.ixleria.downloader.utils.CommonRequestParams;
import com.ixleria.kaoyan.MyFinalHttp;
import com.ixleria.kaoyan.TestSupport;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BuildBaseParamsTest {

    /** The app and the downloader sign alike, the server accepts that sign, and refuses it once a value changes. */
    @Test
    public void serverChecksTheSharedSigningRule() throws Exception {
        // Called only for its effect; the return value is unused.
        TestSupport.server();
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        // Non-ASCII text, the characters +, = and &, and a null value make both helpers show they
        // treat encoding and nulls alike.
        params.put("note", "考研 a+b=c&d");
        params.put("empty", null);
        String sign = BuildBaseParams.getSign(params);
        assertEquals(sign, CommonRequestParams.getSign(params));
        params.put("sign", sign);
        assertEquals(0, post(params));

        // The old sign stays in params, so the request now carries a sign that no longer matches.
        params.put("note", "changed");
        assertEquals(9001, post(params));
    }

    private static int post(Map<String, String> params) throws Exception {
        final AtomicReference<String> body = new AtomicReference<String>();
        // The callback only stores the body as text; waitUntil polls until it arrives, and its
        // code field is then returned.
        new MyFinalHttp().post(ServerAddress.UPGRADEAPP, BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                body.set(t.toString());
            }
        });
        TestSupport.waitUntil(() -> body.get() != null);
        return new JSONObject(body.get()).getInt("code");
    }
}
