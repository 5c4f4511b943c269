/*
 * Performs one HTTP request with HttpURLConnection. Callers set the method, the headers and an
 * optional body. They then call send() to get the response bytes on the current thread, or start()
 * to send on a new thread and drop the answer. Every send() opens a fresh connection and
 * disconnects it afterwards.
 */
package cn.telvebex.sdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 联网请求：一次 HttpURLConnection 请求，start() 在后台线程发送并忽略应答
 */
public final class Requester {

    private final String url;
    /**
     * Stays GET unless setMethod changes it.
     */
    private String method = "GET";
    private byte[] body;
    /**
     * Headers keep insertion order, and setting a name again replaces its value.
     */
    private final Map headers = new LinkedHashMap();

    public Requester(String url) {
        this.url = url;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public final void start() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    send();
                } catch (IOException e) {
                    // Failures on the background thread are only printed; the caller of start()
                    // never learns of them.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the request on the calling thread and returns the response body; an HTTP error status
     * throws IOException.
     */
    public final byte[] send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading may each take up to 20 seconds before they throw a timeout
            // exception.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            // A null body sends nothing and skips setDoOutput; an empty array still opens and
            // closes the output stream.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int read;
            // Reads 512-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(chunk)) >= 0) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toByteArray();
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }

}
