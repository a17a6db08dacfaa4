/*
 * Keeps one process-wide Apache HttpClient and sends requests through it, turning responses into
 * strings, JSON or bitmaps. createSSLSocketFactory builds the custom TLS factory first, as the
 * constructor does, and createNewHttpClient then registers it for https beside plain http on port
 * 80 in a thread-safe connection pool. Request methods build the client lazily if none exists,
 * execute, and read the body line by line, and the JSON variants hand that raw string to
 * parseJSONFormatStringData. All state is static, shared by the singleton and the static entry
 * points.
 */
package com.zendelix.shared.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientManager {
    /**
     * The request methods read this without locking, so volatile makes a client swapped in by
     * createNewHttpClient visible to other threads at once.
     */
    private static volatile HttpClient mClient = null;
    /**
     * Both timeouts are in milliseconds: 30 s to connect, and 30 s of silence allowed while
     * waiting for data.
     */
    private static final int mConnTimeout = 30000;
    private static int mSoTimeout = 30000;
    private static int HTTPS_PORT = 443;
    private static int HTTP_PORT = 80;
    private static MySpotCamGlobalVariable mGlobalApplication;
    private static SSLSocketFactory mSSLSocketFactory = null;
    private static final String FILENAME = "ca.pem";
    private static final String CERTYPE = "X.509";
    private static HttpClientManager mManager = null;
    /**
     * Reuses a factory that init or createHttpClient already built, but always builds a fresh
     * client, replacing any existing one.
     */
    private HttpClientManager() {
        if (mSSLSocketFactory == null) createSSLSocketFactory(null);
        createNewHttpClient();
    }

    /**
     * Rebuilds both the factory and the client unconditionally; the cast throws ClassCastException
     * if the application object is not a MySpotCamGlobalVariable.
     */
    public static synchronized void createHttpClient(Context ctx) {
        mGlobalApplication = (MySpotCamGlobalVariable) ctx.getApplicationContext();
        createSSLSocketFactory(null);
        createNewHttpClient();
    }

    /**
     * Only prepares the TLS factory, and the client is built later by the constructor or on the
     * first request. Unlike the other builders, this method is not synchronized.
     */
    static void init(Context ctx) {
        if (mSSLSocketFactory == null) createSSLSocketFactory(ctx);
    }

    public static synchronized HttpClientManager getInstance() {
        if (mManager == null) {
            mManager = new HttpClientManager();
        }
        return mManager;
    }

    /**
     * Callers test mClient without the lock, and the second test under the lock stops two racing
     * threads from both building a client.
     */
    private static synchronized void ensureHttpClient() {
        if (mClient == null)
            createNewHttpClient();
    }

    private static void createSSLSocketFactory(Context ctx) {
        try {
            CertificateFactory.getInstance(CERTYPE);
            KeyStore serverTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty store.
            serverTrustStore.load(null, null);
            mSSLSocketFactory = new CustomSSLSocketFactory(serverTrustStore);
            mSSLSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type is picked from the first character only: "[1,2]" gives a JSONArray and "{\"a\":1}"
     * a JSONObject. An empty string, " [1]" with a leading space, or "ok" gives null, as does
     * malformed JSON after its stack trace is printed. Callers must check the returned type.
     */
    public Object parseJSONFormatStringData(String result) {
        if (result == null)
            return null;
        Object json = null;
        try {
            if (result.startsWith("[")) {
                json = new JSONArray(result);
                return json;
            }
            else if (result.startsWith("{")) {
                json = new JSONObject(result);
                return json;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Sends a POST with no body and returns the parsed JSON, or null.
     */
    public Object sendHttpPost(final String url) {
        HttpPost httppost = new HttpPost(url);
        return getJsonFromHttpPost(httppost);
    }

    /**
     * Executes the given POST, and on any failure returns what was read so far, often "", rather
     * than null.
     */
    public String sendHttpGetForString(HttpPost post) {
        if (mClient == null)
            ensureHttpClient();
        String response = "";
        StringBuilder builder = new StringBuilder();
        DBLog.d("HttpClientManager", "---[sendHttpGetForString]---");
        DBLog.d("HttpClientManager", "Post URI:" + post.getURI());
        try {
            SimpleDateFormat myformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            long ut1 = System.nanoTime();
            HttpResponse execute = mClient.execute(post);
            long ut2 = System.nanoTime();
            // Nanoseconds divided by 1,000,000 give milliseconds, so 2,500,000 ns logs 2.5 mSec;
            // only execute is timed, not reading the body.
            DBLog.d("HttpClientManager", "Post Spend Time: = " + (double) (ut2 - ut1) / 1000000.0f + " mSec");
            // readLine drops line breaks, so a body "a\nb" comes back as "ab"; the same holds for
            // every reader loop in this class.
            BufferedReader reader = new BufferedReader(new InputStreamReader(execute.getEntity().getContent()));
            HttpEntity postEntity = post.getEntity();
            // This is logged after execute: a repeatable entity is read again, and any other
            // entity is logged through its toString.
            DBLog.d("HttpClientManager",
                    "Post Entity : " + (postEntity != null && postEntity.isRepeatable()
                            ? EntityUtils.toString(postEntity) : String.valueOf(postEntity)));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            post.abort();
        }
        DBLog.d("HttpClientManager", "Post Response: = " + builder.toString());
        DBLog.d("HttpClientManager", "--------------------------");
        response = builder.toString();
        return response;
    }

    public Object getJsonFromHttpPost(HttpPost post) {
        String jsonResult = getRawFromHttpPost(post);
        return parseJSONFormatStringData(jsonResult);
    }

    /**
     * Logs the request body, sends the POST and returns the response text. On a protocol or I/O
     * failure it returns null, unlike the GET and string variants, which return "".
     */
    public String getRawFromHttpPost(HttpPost post) {
        String result = null;
        if (mClient == null)
            ensureHttpClient();
        StringBuilder builder = new StringBuilder();
        DBLog.d("HttpClientManager", "---[getRawFromHttpPost]---");
        DBLog.d("HttpClientManager", "Post URI:" + post.getURI());
        HttpEntity entity = post.getEntity();
        if (entity != null) {
            // A length of -1 means the length is unknown and the body is still read; only a
            // declared length of zero is skipped.
            if (entity.getContentLength() != 0) {
                StringBuilder contentBuilder = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()), 65728);
                    String line2 = "";
                    while ((line2 = reader.readLine()) != null) {
                        contentBuilder.append(line2);
                    }
                    // Decoding is only for the log, e.g. "a%20b+c" prints as "a b c". A malformed
                    // escape such as "%zz" throws IllegalArgumentException, which the general
                    // handler below catches.
                    DBLog.d(
                            "HttpClientManager",
                            "Post Entity : "
                                    + URLDecoder.decode(contentBuilder.toString(), HTTP.UTF_8));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                DBLog.d("HttpClientManager", "Post Entity getContentLength = 0");
            }
        }
        else {
            DBLog.d("HttpClientManager", "Post Entity = null");
        }
        try {
            long ut1 = System.nanoTime();
            HttpResponse execute = mClient.execute(post);
            long ut2 = System.nanoTime();
            DBLog.d("HttpClientManager", "Post Spend Time: = " + (double) (ut2 - ut1) / 1000000.0f
                    + " mSec");
            BufferedReader reader = new BufferedReader(new InputStreamReader(execute.getEntity().getContent()));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            // Releases the pooled connection of a body that was not read to its end.
            post.abort();
            return null;
        }
        DBLog.d("HttpClientManager", "Post Response: = " + builder.toString());
        DBLog.d("HttpClientManager", "--------------------------");
        result = builder.toString();
        return result;
    }

    /**
     * An empty response from getRawFromHttpGet parses to null, so null covers both a failed
     * request and a non-JSON body.
     */
    public Object getJsonFromHttpGet(HttpGet get) {
        String jsonResult = getRawFromHttpGet(get);
        return parseJSONFormatStringData(jsonResult);
    }

    /**
     * Nothing is timed or logged here, and a failure yields "" or whatever part was read before an
     * I/O error.
     */
    public String getRawFromHttpGet(HttpGet get) {
        if (mClient == null)
            ensureHttpClient();
        StringBuilder builder = new StringBuilder();
        try {
            HttpResponse execute = mClient.execute(get);
            BufferedReader reader = new BufferedReader(new InputStreamReader(execute.getEntity()
                    .getContent()));
            for (String line = null; (line = reader.readLine()) != null;) {
                builder.append(line);
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            get.abort();
        }
        String result = builder.toString();
        return result;
    }

    public Bitmap sendHttpGetForBitmap(String url) {
        return sendHttpGetForImage(new HttpGet(url));
    }

    /**
     * Returns null when the request fails or the bytes are not a decodable image; decode failure
     * is only logged.
     */
    public Bitmap sendHttpGetForImage(HttpGet get) {
        Bitmap bitmap = null;
        if (mClient == null)
            ensureHttpClient();
        try {
            HttpResponse execute = mClient.execute(get);
            HttpEntity entity = execute.getEntity();
            bitmap = BitmapFactory.decodeStream(entity.getContent());
            if (bitmap == null) {
                DBLog.e("HttpClientManager", "[sendHttpGetForImage] bitmap is null");
            }
            // Decoding can stop before the end of the body; the rest is read so that the
            // connection goes back to the pool.
            EntityUtils.consume(entity);
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            get.abort();
        }
        return bitmap;
    }

    /**
     * This shares the class lock with ensureHttpClient, createHttpClient and getInstance, so only
     * one rebuild runs at a time.
     */
    private static synchronized void createNewHttpClient() {
        HttpClient oldClient = mClient;
        try {
            final HttpParams mParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(mParams, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(mParams, mConnTimeout);
            HttpConnectionParams.setSoTimeout(mParams, mSoTimeout);
            // Disables Nagle's algorithm so small requests go out without waiting to be batched.
            HttpConnectionParams.setTcpNoDelay(mParams, true);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                    HTTP_PORT));
            schemeRegistry.register(new Scheme("https", mSSLSocketFactory, HTTPS_PORT));
            // The pooled manager lets many threads share mClient, and the same params serve both
            // the manager and the client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(mParams, schemeRegistry);
            mClient = new DefaultHttpClient(ccm, mParams);
        }
        catch (Exception e) {
            e.printStackTrace();
            DBLog.e("HttpClientManager", "[createNewHttpClient] Exception");
            mClient = new DefaultHttpClient();
        }
        // The previous client's idle connections are closed at once, with an idle time of 0, while
        // connections still in use are left alone.
        if (oldClient != null)
            oldClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }
}
