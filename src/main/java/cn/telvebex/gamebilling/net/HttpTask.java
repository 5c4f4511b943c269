/*
 * Base for one-shot HTTP calls: a subclass supplies the method and the URL, and the parameters
 * come in at construction. execute() runs request() on a shared thread pool and then posts
 * onRequestSuccess or onRequestFailure to the main looper. request() builds the query from
 * RequestParams and appends it to the URL for GET, or sends it as a form body for any other
 * method. It judges the answer by the status of the parsed Result.
 */
package cn.telvebex.gamebilling.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import cn.telvebex.sdk.network.Requester;
import cn.telvebex.sdk.response.Result;
import cn.telvebex.sdk.util.CommonUtil;

/**
 * Sends one request on a background thread and reports on the main thread. Only an answer whose
 * body parses to a Result with status 0 is a success; an HTTP error, a failed connection or any
 * other body is a failure.
 */
public abstract class HttpTask {

    /**
     * Shared by all tasks; a cached pool reuses idle threads and starts new ones when all are
     * busy, so concurrent tasks do not queue behind each other.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final RequestParams params;

    public HttpTask(RequestParams params) {
        this.params = params;
    }

    public abstract String getMethod();

    public abstract String getUrl();

    public abstract void onRequestSuccess();

    public abstract void onRequestFailure();

    public final void execute() {
        // Bound to the main looper rather than the caller's thread, so the outcome callbacks run
        // on the UI thread whichever thread calls execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            public void run() {
                final boolean success = request();
                handler.post(new Runnable() {
                    public void run() {
                        if (success) {
                            onRequestSuccess();
                        } else {
                            onRequestFailure();
                        }
                    }
                });
            }
        });
    }

    private boolean request() {
        try {
            String query = params.toQueryString();
            String url = getUrl();
            boolean get = "GET".equalsIgnoreCase(getMethod());
            if (get && query.length() > 0) {
                // Example: url "/buy?x=1" with query "a=2" becomes "/buy?x=1&a=2"; a url without
                // '?' gets "?a=2" instead.
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            Requester requester = new Requester(url);
            requester.setMethod(getMethod());
            // Any method other than GET, compared ignoring case, sends the query as a UTF-8 form
            // body, even when that query is empty.
            if (!get) {
                requester.setHeader("content-type", "application/x-www-form-urlencoded");
                requester.setBody(query.getBytes("UTF-8"));
            }
            Object result = CommonUtil.parseResponse(requester.send());
            // A body that parses to something other than a Result, or a Result with a non-zero
            // status, counts as failure.
            return result instanceof Result && ((Result) result).getStatus() == 0;
        } catch (Exception e) {
            // Every exception, including the IOException that Requester.send throws for an HTTP
            // error, ends as a failure instead of escaping to the pool thread.
            e.printStackTrace();
            return false;
        }
    }

}
