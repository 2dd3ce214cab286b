package com.ixleria.kaoyan;

import net.tsz.afinal.FinalHttp;

/**
 * The app's HTTP client for the course platform's API: afinal's FinalHttp as the request tasks
 * use it (headers from BuildHeaderParams, form POSTs, callbacks on the main thread).
 */
public class MyFinalHttp extends FinalHttp {
}
