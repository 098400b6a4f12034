/*
 * Sends HTTP GET and POST requests through Apache HttpClient 4, building a fresh client from
 * getNewHttpClient for every call and giving each request 60-second connect and read timeouts.
 * post, getString and both postFile overloads read the whole body and shut down the client's
 * connection manager themselves. postS and get instead hand back a Response holding the still-open
 * body stream and its connection manager, so the caller must read the stream and then shut the
 * manager down. UnsupportedEncodingException and ClientProtocolException are turned into a null
 * result (or -1 for getContentLength), while any other IOException reaches the caller.
 */
package com.obbera.oneschool.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Form-encodes params as UTF-8, posts them and returns the full response body, or null when
     * the response has no entity or an encoding or protocol error is caught.
     */
    public static String post(String url, List<NameValuePair> params)
            throws IOException {
        // Created before the try so that the finally block can shut down its connection manager on
        // every path, including the normal return.
        HttpClient httpclient = getNewHttpClient();
        try {
            // HttpPost连接对象
            HttpPost httpRequest = new HttpPost(url);

            // These HttpClient 4 parameter names set the connect timeout and the socket read
            // timeout for this request only: 60000 ms is 60 seconds each.
            httpRequest.getParams().setParameter("http.connection.timeout",
                    60000);
            httpRequest.getParams().setParameter("http.socket.timeout", 60000);

            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            // 取得HttpResponse
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            HttpEntity entity = httpResponse.getEntity();
            // A response without a body, such as 204 No Content, yields null rather than an empty
            // string.
            if (entity != null) {
                InputStream is = entity.getContent();
                byte[] buf = new byte[1024];
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int readBytes = 0;
                while ((readBytes = is.read(buf, 0, 1024)) != -1) {
                    // Chunks are collected as bytes and decoded as UTF-8 once the body is
                    // complete, so characters split across a 1024-byte boundary stay intact.
                    body.write(buf, 0, readBytes);
                }
                is.close();
                return body.toString("UTF-8");
            }
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } finally {
            // Errors from shutdown are swallowed so they cannot replace the value being returned
            // or the exception already propagating.
            try {
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the same form POST as post but does not read the body: the returned Response owns the
     * open stream and the connection manager, and the caller must shut the manager down once done.
     */
    public static Response postS(String url, List<NameValuePair> params)
            throws IOException {
        try {
            HttpClient httpclient = getNewHttpClient();
            // HttpPost连接对象
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.getParams().setParameter("http.connection.timeout",
                    60000);
            httpRequest.getParams().setParameter("http.socket.timeout", 60000);

            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            // 取得HttpResponse
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                // The manager is not shut down here because that would close the connection the
                // returned stream still reads from.
                return new Response(entity.getContent(),
                        httpclient.getConnectionManager());
            }
            // Reached only when there is no entity, so nothing is left for a caller to read.
            httpclient.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        }
        return null;
    }

    /**
     * GET counterpart of postS; the Response also carries the entity so the caller can query its
     * length or content type through getResEntity.
     */
    public static Response get(String url) throws IOException {
        try {
            DefaultHttpClient h = getNewHttpClient();
            HttpGet g = new HttpGet(url);
            g.getParams().setParameter("http.connection.timeout", 60000);
            g.getParams().setParameter("http.socket.timeout", 60000);
            HttpResponse httpResponse = h.execute(g);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                return new Response(entity.getContent(),
                        h.getConnectionManager(), entity);
            }
            h.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        }
        return null;
    }

    /**
     * The body is decoded as UTF-8 in one step. The manager is shut down after the body is read
     * and also when there is no entity.
     */
    public static String getString(String url) throws IOException {
        try {
            DefaultHttpClient h = getNewHttpClient();
            HttpGet g = new HttpGet(url);
            g.getParams().setParameter("http.connection.timeout", 60000);
            g.getParams().setParameter("http.socket.timeout", 60000);
            HttpResponse httpResponse = h.execute(g);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                // EntityUtils.toString reads the whole entity and uses the charset declared in the
                // response's Content-Type when there is one; "utf-8" applies only when none is
                // declared.
                String result = EntityUtils.toString(entity, "utf-8");
                h.getConnectionManager().shutdown();
                return result;
            }
            h.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        }
        return null;
    }

    /**
     * Performs a full GET, not a HEAD, and returns the entity's declared length without reading
     * the body. The result is negative when there is no entity, when the length is unknown (for
     * example a chunked response), or when an encoding or protocol error is caught.
     */
    public static long getContentLength(String url) throws IOException {
        try {
            HttpClient httpclient = getNewHttpClient();
            HttpGet httpRequest = new HttpGet(url);
            httpRequest.getParams().setParameter("http.connection.timeout",
                    60000);
            httpRequest.getParams().setParameter("http.socket.timeout", 60000);
            // 取得HttpResponse
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            HttpEntity entity = httpResponse.getEntity();
            long contentLength = -1;
            if (entity != null) {
                contentLength = entity.getContentLength();
            }
            // Shutting down the manager discards the unread body along with the connection.
            httpclient.getConnectionManager().shutdown();
            return contentLength;

        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        }
        return -1;
    }

    /**
     * Multipart upload of one file plus text fields. The file part is silently skipped when file
     * is null or does not exist. The response is read in 1024-byte chunks and decoded as UTF-8
     * once complete, as in post.
     */
    public static String postFile(String url, List<String[]> content,
                                  String fileName, File file) throws IOException {
        HttpClient httpclient = getNewHttpClient();
        // HttpPost连接对象
        try {
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.getParams().setParameter("http.connection.timeout",
                    60000);
            httpRequest.getParams().setParameter("http.socket.timeout", 60000);
            // Parts are sent in insertion order: the file part first, then the text fields.
            MultipartEntity mpEntity = new MultipartEntity();// 文件传输
            // 文件参数名
            if (file != null && file.exists()) {
                ContentBody cbFile = new FileBody(file);
                mpEntity.addPart(fileName, cbFile);
            }
            if (content != null) {
                // Each array needs at least two elements: c[0] is the part name and c[1] its
                // value, sent with a UTF-8 StringBody. A shorter array throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                for (String[] c : content) {
                    mpEntity.addPart(
                            c[0],
                            new StringBody(c[1], Charset.forName(HTTP.UTF_8)));
                }
            }
            httpRequest.setEntity(mpEntity);
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                byte[] buf = new byte[1024];
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int readBytes = 0;
                while ((readBytes = is.read(buf, 0, 1024)) != -1) {
                    body.write(buf, 0, readBytes);
                }
                is.close();
                return body.toString("UTF-8");
            }
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } finally {
            try {
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as the single-file overload, but every existing file in files is added under the same
     * part name fileName, so the server receives repeated parts with one name. Null or missing
     * entries are skipped, and a null or empty list sends only the text fields.
     */
    public static String postFile(String url, List<String[]> content,
                                  String fileName, ArrayList<File> files) throws IOException {
        HttpClient httpclient = getNewHttpClient();
        try {
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.getParams().setParameter("http.connection.timeout",
                    60000);
            httpRequest.getParams().setParameter("http.socket.timeout", 60000);
            MultipartEntity mpEntity = new MultipartEntity();
            // 文件传输
            if (files != null && files.size() > 0) {
                for (int i=0; i<files.size(); i++) {
                    File file = files.get(i);
                    if (file != null && file.exists()) {
                        ContentBody cbFile = new FileBody(file);
                        mpEntity.addPart(fileName, cbFile);
                    }
                }
            }

            if (content != null) {
                for (String[] c : content) {
                    mpEntity.addPart(
                            c[0],
                            new StringBody(c[1], Charset.forName(HTTP.UTF_8)));
                }
            }
            httpRequest.setEntity(mpEntity);
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                byte[] buf = new byte[1024];
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int readBytes = 0;
                while ((readBytes = is.read(buf, 0, 1024)) != -1) {
                    body.write(buf, 0, readBytes);
                }
                is.close();
                return body.toString("UTF-8");
            }
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (ClientProtocolException e) {
            return null;
        } finally {
            try {
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a new client on every call, each with its own ThreadSafeClientConnManager; the caller
     * owns that manager and must shut it down. If any step throws, a default DefaultHttpClient is
     * returned, which carries none of the settings below.
     */
    private static synchronized DefaultHttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // HTTPS connections use the library's browser-compatible hostname check.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // These params serve both the manager and the client: HTTP/1.1, UTF-8 as the default
            // content charset, and a 1000 ms wait for a connection from the manager's pool.
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // 超时设置
            ConnManagerParams.setTimeout(params, 1000);

            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry registry = new SchemeRegistry();
            // Only the http (port 80) and https (port 443) schemes are registered, so a URL with
            // any other scheme fails in execute.
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Pairs an open response stream with the connection manager behind it. The caller reads from
     * getInputStream and then calls shutdown on getClientConnectionManager. resEntity stays null
     * when the two-argument constructor is used, as in postS.
     */
    public static class Response {
        private InputStream is;
        private ClientConnectionManager ccm;
        private HttpEntity resEntity;

        public Response(InputStream is, ClientConnectionManager ccm) {
            this.is = is;
            this.ccm = ccm;
        }

        public Response(InputStream is, ClientConnectionManager ccm,
                        HttpEntity resEntity) {
            this.is = is;
            this.ccm = ccm;
            this.resEntity = resEntity;
        }

        public InputStream getInputStream() {
            return is;
        }

        public ClientConnectionManager getClientConnectionManager() {
            return ccm;
        }

        public HttpEntity getResEntity() {
            return resEntity;
        }
    }
}
