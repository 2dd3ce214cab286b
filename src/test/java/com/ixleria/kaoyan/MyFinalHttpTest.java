package com.ixleria.kaoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.ixleria.kaoyan.utils.UrlHelper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MyFinalHttpTest {

    /** A non-2xx reply reaches onFailure, with the status, on the main thread. */
    @Test
    public void nonSuccessStatusGoesToOnFailure() {
        TestSupport.server();
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        final int[] status = {-1};
        final AtomicReference<Thread> thread = new AtomicReference<Thread>();
        new MyFinalHttp().post(UrlHelper.getInstance().getApiDomainUrl() + "no/such/call", new AjaxParams(),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        throw new AssertionError("unexpected success: " + t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        thread.set(Thread.currentThread());
                        status[0] = errorNo;
                        error.set(t);
                    }
                });
        TestSupport.waitUntil(() -> error.get() != null);
        assertEquals(404, status[0]);
        assertNotNull(error.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }
}
