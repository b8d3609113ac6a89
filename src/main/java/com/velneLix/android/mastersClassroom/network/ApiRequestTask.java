/*
 * Sends a form-encoded POST in the background and delivers the response text to an ApiCallback on
 * the UI thread. doInBackground hands the work to the static post(), which can also be run
 * directly on a worker thread. post() never throws, so a callback has to treat an empty string as
 * the failure signal. The request type travels unchanged from the constructor to the callback, so
 * one callback can serve several requests.
 */
package com.velneLix.android.mastersClassroom.network;

import android.content.Context;
import android.os.AsyncTask;

import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the params as a form to the URL and hands the body, or "" on any failure, to the callback
 * on the UI thread. A cancelled task (its progress dialog cancelled) delivers nothing.
 */
public class ApiRequestTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final RequestParams params;
    private final AppUtils.RequestType requestType;
    private final ApiCallback callback;

    public ApiRequestTask(Context context, String url, RequestParams params, AppUtils.RequestType requestType, ApiCallback callback) {
        this.url = url;
        this.params = params;
        this.requestType = requestType;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return post(url, params, requestType);
    }

    /**
     * The POST itself, on the calling thread: the body, or "" on any failure.
     */
    public static String post(String url, RequestParams params, AppUtils.RequestType requestType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting gives up after 15 s and each read after 30 s; either timeout throws into
            // the catch below and yields "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Turning on output makes HttpURLConnection send a POST. With null params nothing is
            // written, so the form body is empty.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // RequestParams builds a URL-encoded entity and streams it. Try-with-resources
                // closes the stream, finishing the body before the response code is read.
                if (params != null) params.getEntity(null).writeTo(out);
            }
            // Any status other than 200, such as 201 or 404, returns "" without reading the error
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until end of stream, so the whole body sits in memory
                // before it is decoded.
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                // Always decoded as UTF-8, whatever charset the server names.
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            // Logs the request type and URL with the exception so a failed call can be traced; the
            // params are not logged.
            AppUtils.log(AppUtils.LogLevel.e, "ApiRequestTask", requestType + " " + url + ": " + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // This task always passes isResultRequired as false.
        callback.onResponse(response, requestType, false);
    }
}
