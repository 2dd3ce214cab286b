// Stand-in for afinal's AjaxCallBack (the afinal library is not served by Maven Central): the result
// callbacks of a FinalHttp request, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Called with the response body of a 2xx reply. */
	public void onSuccess(T t) {
	}

	/** Called when the request fails or the reply is not 2xx (errorNo is then the HTTP status). */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
