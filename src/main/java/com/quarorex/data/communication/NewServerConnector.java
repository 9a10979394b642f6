package com.quarorex.data.communication;

import com.google.gson.Gson;
import com.quarorex.tools.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON requests to the app's server; call it off the main thread. Bodies go out and come
 * back as UTF-8 JSON.
 */
public class NewServerConnector {

    private static final String TAG = "NewServerConnector";
    private static final int TIMEOUT_MS = 15 * 1000;

    private static NewServerConnector instance;

    private final Gson gson = new Gson();

    private NewServerConnector() {
    }

    public static synchronized NewServerConnector getInstance() {
        if (instance == null) {
            instance = new NewServerConnector();
        }
        return instance;
    }

    /**
     * Posts the object as JSON. Returns the response body of a 2xx reply, otherwise (error status
     * or no connection) null.
     */
    public String postJson(Object object, String url) {
        try {
            String[] response = sendRequest("POST", url, gson.toJson(object));
            if (response[0].startsWith("2")) {
                return response[1];
            }
            MyLog.w(TAG, "POST " + url + " answered " + response[0] + ": " + response[1]);
        } catch (IOException e) {
            MyLog.e(TAG, "POST " + url + " failed: " + e);
        }
        return null;
    }

    /**
     * Posts the given JSON text. Returns {status, body} of any reply, or null without connection.
     */
    public String[] postJson(String json, String url) {
        try {
            return sendRequest("POST", url, json);
        } catch (IOException e) {
            MyLog.e(TAG, "POST " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Returns {status, body}; the body of an error reply (e.g. 404) is returned as well.
     */
    public String[] sendGetRequest(String url) throws IOException {
        return sendRequest("GET", url, null);
    }

    /**
     * Puts the object as JSON and returns the reply's status code, or -1 without connection.
     */
    public int sendPutRequest(Object object, String url) {
        try {
            return Integer.parseInt(sendRequest("PUT", url, gson.toJson(object))[0]);
        } catch (IOException e) {
            MyLog.e(TAG, "PUT " + url + " failed: " + e);
            return -1;
        }
    }

    /**
     * Returns the body of the reply, or null without connection.
     */
    public String sendDelete(String url) {
        try {
            return sendRequest("DELETE", url, null)[1];
        } catch (IOException e) {
            MyLog.e(TAG, "DELETE " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Sends one request, with body as JSON when it is not null, and returns {status, body}.
     */
    private String[] sendRequest(String method, String url, String body) throws IOException {
        MyLog.i(TAG, method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new String[] { String.valueOf(status), readAll(in) };
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
