/*
 * Wraps one HttpURLConnection per request. The native side configures it through the setters,
 * start runs the exchange on its own thread, and results come back through the native jniCallLua*
 * methods, posted via CommonUtils.runOnGLThread. A one-shot Timer can cut the connection off, and
 * the volatile flags isTimeout and isFinished decide whether the worker or the timer delivers the
 * outcome. In the normal modes the body is buffered, optionally decrypted or inflated, and passed
 * on as JSON, text or binary according to requestFormat; in download mode it is streamed to
 * localPath. Cookies pass through a static MyCookieManager shared by all instances, so init must
 * run before any connection is built.
 */
package com.minelor.engine.utils.network;

import android.content.Intent;
import android.net.Uri;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

public class ExtHttpConnection
{
    private static final String TAG = "ExtHttpConnection";
    private static final boolean DEBUG_NET_INFO = false;
    private static final boolean DEBUG_CONNECTION_STATE = false;
    private static final boolean DEBUG_CONNECTION_DATA = false;
    private static final boolean DEBUG_INIT_INFO = false;
    private static final boolean DEBUG_JNI = false;
    private static final int BUFFER_SIZE = 1024;
    /**
     * Zero disables the timer, because startTimoutTimer schedules only for a positive timeout;
     * download mode therefore never times out.
     */
    private static final int DOWNLOAD_TIMOUT = 0;

    private          String         connectionName            = "";
    /**
     * Set by cancle; it only decides whether callLuaErrorCallback logs the failure and does not
     * stop any callback.
     */
    private volatile boolean        isCanceled                = false;
    /**
     * Set by cancelTimeOut when the worker finishes first; the timer task checks it to skip the
     * timeout path.
     */
    private volatile boolean        isFinished                = false;

    private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
    private RequestFormat requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
    /**
     * Stays 0 until start reads the response code, so an error raised before that, such as a
     * failed connect, is reported with status 0.
     */
    private        int            statusCode                = 0;
    private        boolean        hasAuthCallBack           = false;
    private        boolean        hasProgressCallBack       = false;
    private        boolean        hasCommonCallBack         = false;
    private        String body   = "";

    private int     timeoutMillisecs = 0;
    private Timer     timeoutTimer     = null;
    private TimerTask timeoutTask      = null;
    /**
     * Target file for download mode; it has to be set before start, because the worker builds a
     * File from it.
     */
    private String    localPath        = null;

    private HttpURLConnection mConnection;
    /**
     * Set only by the timer task; the read loops stop on it, and the worker then skips its own
     * completion and error callbacks.
     */
    private volatile boolean isTimeout = false;

    /**
     * Shared by every instance; init creates it and purge clears it.
     */
    private static MyCookieManager cookieManager;

    /**
     * Opens the connection without connecting it and applies stored cookies, so cookieManager must
     * already exist from init. On a malformed URL or an I/O failure mConnection stays unset and
     * the message goes to jniLuaLError.
     */
    public ExtHttpConnection(String url,String conn_name)
    {
        String correct_url = ExtHttpConnection.formatUrl(url);
        try
        {
            URL oUrl = new URL(correct_url);
            mConnection = (HttpURLConnection) oUrl.openConnection();
            mConnection.setUseCaches(false);
            cookieManager.setCookies(mConnection);
            connectionName = conn_name;
        }
        catch (MalformedURLException e)
        {
            DebugUtil.LogException(TAG, e);
            jniLuaLError(e.getMessage());
        }
        catch (IOException e)
        {
            DebugUtil.LogException(TAG, e);
            jniLuaLError(e.getMessage());
        }
    }

    public static void init()
    {
        cookieManager = new MyCookieManager();
        initJNI();
    }

    public static String formatUrl(String url)
    {
        if(!url.startsWith("http://") && !url.startsWith("https://")
            && !url.startsWith("market://") && !url.startsWith("onemobile://"))
        {
            return String.format("http://%s",url);
        }
        return url;
    }

    /**
     * Call this before setTimeOut, which reads requestMode to decide how the timeout is applied.
     */
    public void setRequestMode(int mode)
    {
        requestMode = RequestMode.valueOf(mode);
    }

    public void setTimeOut(double timeout)
    {
        switch (requestMode)
        {
            case EXT_HTTP_MODE_NORMAL:
            case EXT_HTTP_MODE_NOT_ENCRYPT:
            {
                // The timeout arrives in seconds, so 2.5 becomes 2500 ms; the cast truncates, so
                // 0.0005 becomes 0 and disables the timer.
                timeoutMillisecs = (int) (timeout * 1000);
                break;
            }
            case EXT_HTTP_MODE_DOWNLOAD:
            {
                timeoutMillisecs = DOWNLOAD_TIMOUT;
                break;
            }
            default:
                break;
        }

    }

    public void setHeaderValue(String field,String value)
    {
        mConnection.setRequestProperty(field, value);
    }

    public void setRequestMethod(String method)
    {
        try
        {
            // Upper-cased so that setRequestBody's comparison with "POST" also matches a lowercase
            // method. A rejected method is only printed, and the method set before stays in place.
            mConnection.setRequestMethod(method.toUpperCase());
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
        }
    }

    public void setRequsetFormat(int format)
    {
        requestFormat = RequestFormat.valueOf(format);
    }

    public void setLocalPath(String path)
    {
        localPath = path;
    }

    public void setRequestBody(String body)
    {
        // Has an effect only after setRequestMethod("POST"); for any other method the body is
        // dropped. An empty POST body also sends nothing, because start writes only a non-empty
        // body.
        if (mConnection.getRequestMethod().equals("POST"))
        {
            mConnection.setDoOutput(true);
            // Fixed-length streaming has to be declared before connecting, which start does later.
            mConnection.setFixedLengthStreamingMode(body.getBytes().length);
            this.body = body;
        }
    }

    /**
     * If the worker then fails with an exception, its catch block still sends the error callback
     * when hasCommonCallBack is set; isCanceled only silences the log line there.
     */
    public void cancle()
    {
        try
        {
            mConnection.disconnect();
        }
        catch (Exception e)
        {
        }
        DebugUtil.LogWarn(TAG, String.format("Canceling connection: Method: %s, URL: %s",mConnection.getRequestMethod(),mConnection.getURL().toExternalForm()));
        isCanceled = true;
    }

    public boolean isCanceled()
    {
        return isCanceled;
    }

    public boolean isFinished()
    {
        return isFinished;
    }

    public void setHasAuthCallBack(boolean hasAuthCallBack)
    {
        this.hasAuthCallBack = hasAuthCallBack;
    }

    public void setHasProgressCallBack(boolean hasProgressCallBack)
    {
        this.hasProgressCallBack = hasProgressCallBack;
    }

    public void setHasCommonCallBack(boolean hasCommonCallBack)
    {
        this.hasCommonCallBack = hasCommonCallBack;
    }

    /**
     * Connects, writes the request body, reads the status and reads the response on a new thread
     * named connectionName, then arms the timeout timer from the calling thread. Every setter has
     * to be called before this.
     */
    public void start()
    {
        new Thread(connectionName)
        {
            @Override
            public void run()
            {
                try
                {
                    //Connection starts here  ================================================================================================
                    mConnection.connect();
                    // getDoOutput is true only when setRequestBody accepted a POST body.
                    if(mConnection.getDoOutput() && body.length() > 0)
                    {
                        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(mConnection.getOutputStream(), "UTF-8"));
                        out.write(body);
                        out.close();
                    }
                    // -1 when the server sends no length; the progress percent is then 0.
                    int contentLength = mConnection.getContentLength();
                    statusCode = mConnection.getResponseCode();
                    if(mConnection.getHeaderField("Set-Cookie") != null)
                    {
                        cookieManager.storeCookies(mConnection);
                    }

                    //the stream is ready here
                    InputStream is;
                    // Error statuses (400 and up) read the error stream, so error bodies still
                    // reach the callbacks together with their statusCode.
                    if(statusCode >= 400)
                    {
                        is = mConnection.getErrorStream();
                    }
                    else
                    {
                        is = mConnection.getInputStream();
                    }
                    // Content-Encoding gzip is undone here at stream level, while the separate
                    // "Zip" header checked in dealWithContent is a payload-level flag.
                    String contentEncoding = mConnection.getContentEncoding();
                    if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip"))
                    {
                        is = new GZIPInputStream(is);
                    }

                    InputStream in = new BufferedInputStream(is);
                    switch (requestMode)
                    {
                        case EXT_HTTP_MODE_NORMAL:
                        case EXT_HTTP_MODE_NOT_ENCRYPT:
                        {
                            dealNormalModeConnection(contentLength, in);
                            break;
                        }
                        case EXT_HTTP_MODE_DOWNLOAD:
                        {
                            dealDownloadModeConnection(contentLength, in, statusCode);
                            break;
                        }
                        default:
                            break;
                    }
                }
                catch (Exception e)
                {
                    // When the timer has fired, it has already disconnected and sent the error
                    // callback, so the worker only logs.
                    if(!isTimeout)
                    {
                        cancelTimeOut();
                        if(hasCommonCallBack)
                        {
                            callLuaErrorCallback(e.getMessage());
                        }
                    }
                    DebugUtil.LogException(TAG, e);
                }
            }

        }.start();

        startTimoutTimer();
    }

    /**
     * Keeps the whole body in memory and hands results on only if no timeout happened during the
     * read.
     */
    private void dealNormalModeConnection(int contentLength, InputStream in) throws IOException
    {
        ByteArrayOutputStream bufferData = new ByteArrayOutputStream();
        byte[] buff = new byte[BUFFER_SIZE];
        int len = 0;
        while((len = in.read(buff)) != -1 && !isTimeout)
        {
            bufferData.write(buff,0,len);
            if(hasProgressCallBack)
            {
                // Each chunk sends a copy of everything read so far, not just the new chunk, so
                // the progress payloads grow with the body.
                callLuaProgressCallback(bufferData.toByteArray(),contentLength);
            }
        }
        if(!isTimeout)
        {
            cancelTimeOut();
            if(hasCommonCallBack)
            {
                // The format is taken from Content-Type only when the caller set none. This
                // happens only when hasCommonCallBack is set, because only that path uses the
                // format.
                if(requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN))
                {
                    getRequestFormat(mConnection.getHeaderField("Content-Type"));
                }
                dealWithContent(bufferData.toByteArray());
            }
        }
        bufferData.close();
        in.close();
    }

    private void dealDownloadModeConnection(int contentLength, InputStream in,int statuscode) throws IOException
    {
        // Only a 200 response is written to localPath. Any other status skips the file but still
        // reaches the download callback below, carrying that statusCode.
        if(statuscode == HttpURLConnection.HTTP_OK)
        {
            File outPutFile = new File(localPath);
            File father_dir = outPutFile.getParentFile();
            // Missing parent directories are created, and an existing file is overwritten because
            // FileOutputStream opens it without append.
            if(!father_dir.exists()){ father_dir.mkdirs(); }
            if(!outPutFile.exists()){ outPutFile.createNewFile();}

            BufferedOutputStream outPutStream = new BufferedOutputStream(new FileOutputStream(outPutFile));

            byte[] buff = new byte[BUFFER_SIZE * 10];
            int bufferedDataLength = 0;
            int len = 0;
            try
            {
                while((len = in.read(buff))!= -1 && !isTimeout)
                {
                    bufferedDataLength += len;
                    outPutStream.write(buff,0,len);
                    if(hasProgressCallBack)
                    {
                        // Progress uses the running byte count: 1500 of 4000 bytes gives
                        // 150000/4000 = 37, with the fraction dropped.
                        callLuaProgressCallback(bufferedDataLength,contentLength);
                    }
                }
            }
            finally
            {
                outPutStream.close();
            }
        }
        in.close();

        if(!isTimeout)
        {
            cancelTimeOut();
            if(hasCommonCallBack && !isTimeout)
            {
                callLuaDownloadCallback();
            }
        }
    }

    /**
     * Called right after the worker thread starts; the timer thread is a daemon, so it does not
     * keep the process alive.
     */
    private void startTimoutTimer()
    {
        if(timeoutMillisecs > 0)
        {
            final Timer timer = timeoutTimer = new Timer(connectionName + "_timeroutTimer",true);
            timeoutTask     = new TimerTask() {
                @Override
                public void run()
                {
                    // The timer fires only once, so its thread ends here.
                    timer.cancel();
                    // If cancelTimeOut has already set isFinished, the worker has delivered its
                    // result, and a late timer does nothing.
                    if(!isFinished)
                    {
                        isTimeout = true;
                        DebugUtil.LogErr(TAG, String.format("Connection Timout for milliseconds: %d, disconnect connection",timeoutMillisecs));
                        try
                        {
                            mConnection.disconnect();
                        }
                        catch (Exception e)
                        {
                            DebugUtil.LogException(TAG, e);
                        }

                        if(hasCommonCallBack)
                        {
                            callLuaErrorCallback("Connection Timout");
                        }
                    }

                }
            };
            timeoutTimer.schedule(timeoutTask, timeoutMillisecs);
        }
    }

    /**
     * Marks the request finished and stops any pending timer; the worker's success and failure
     * paths both call it before their callbacks.
     */
    private void cancelTimeOut()
    {
        isFinished = true;
        if(timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if(timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * The mapping goes by prefix of the Content-Type. Anything unrecognised, or no Content-Type,
     * is treated as text.
     */
    private void getRequestFormat(String contentType)
    {
        if(contentType == null || contentType.startsWith("application/xml") || contentType.startsWith("text/xml"))
        {
            requestFormat   = RequestFormat.EXT_HTTP_TEXT;
        }
        else if(contentType.startsWith("application/json") || contentType.startsWith("text/json")
                || contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript"))
        {
            requestFormat   = RequestFormat.EXT_HTTP_JSON;
        }
        else if(contentType.startsWith("image/") || contentType.startsWith("audio/")
                || contentType.startsWith("application/octet-stream"))
        {
            requestFormat   = RequestFormat.EXT_HTTP_BINARY;
        }
        else
        {
            requestFormat   = RequestFormat.EXT_HTTP_TEXT;
        }

    }

    /**
     * Reads a custom "Zip" response header; only the exact value "zip" marks the payload as
     * gzip-compressed.
     */
    private boolean getIsGZip()
    {
        String iszip = mConnection.getHeaderField("Zip");
        boolean isgzip = false;
        if(iszip != null && iszip.equals("zip"))
        {
            DebugUtil.LogDebug(TAG, "isZip");
            isgzip = true;
        }
        return isgzip;
    }

    /**
     * Inflates a whole gzip payload in memory and decodes it as UTF-8. Any failure is logged and
     * yields null, which the callers turn into an empty string.
     */
    private static String decriptGZip(byte[] data)
    {
        String decode = null;
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bais);
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while( ( len = gzip.read(buf, 0, BUFFER_SIZE)) != -1 )
            {
                baos.write(buf, 0, len);
            }
            gzip.close();
            baos.flush();
            data = baos.toByteArray();
            baos.close();
            decode =  new String(data,"UTF-8");
        }
        catch (Exception e)
        {
            DebugUtil.LogException(TAG, e);
        }

        return decode;
    }

    private void dealWithContent(byte[] bufferData)
    {
        // An empty body produces no callback at all, not even an error.
        if(bufferData.length != 0)
        {
            switch (requestFormat)
            {
                case EXT_HTTP_JSON:
                {
                    String contentString = "";
                    try
                    {
                        // For JSON with the Zip header, the bytes go through
                        // NetUtils.aesDefaultDecryptData first unless the mode is
                        // EXT_HTTP_MODE_NOT_ENCRYPT, and are then inflated. Without the header
                        // they are either read as UTF-8 or passed to NetUtils.aesDefaultDecrypt.
                        boolean isZip = getIsGZip();
                        if(isZip)
                        {
                            byte[] dest = null;
                            if(requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT)
                            {
                                dest = bufferData;
                            }
                            else
                            {
                                dest = NetUtils.aesDefaultDecryptData(bufferData);
                            }
                            contentString = decriptGZip(dest);
                            if(contentString == null){ contentString = ""; }
                        }
                        else if(requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT)
                        {
                            contentString = new String(bufferData,"UTF-8");
                        }
                        else
                        {
                            contentString = NetUtils.aesDefaultDecrypt(bufferData);
                        }
                    }
                    catch (Exception e)
                    {
                        DebugUtil.LogException(TAG, e);
                    }
                    // A failure in any step above leaves contentString empty, so decryption,
                    // inflation and decoding errors all end here as an error callback.
                    if(contentString.length() == 0)
                    {
                        callLuaErrorCallback("Connection get null json, maybe AES Decryption Error");
                        break;
                    }
                    callLuaJsonCallback(contentString);
                    break;
                }
                case EXT_HTTP_TEXT:
                {
                    String contentString = "";
                    try
                    {
                    	// Text is never decrypted; it is only inflated when the Zip header says
                    	// so.
                    	boolean isZip = getIsGZip();
                    	if(isZip)
                    	{
                    		contentString = decriptGZip(bufferData);
                    		if(contentString == null){ contentString = ""; }
                    	}
                    	else
                    	{
                            contentString = new String(bufferData,"UTF-8");
                    	}

                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        DebugUtil.LogWarn(TAG,"UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                        // Falls back to the platform default charset; the general catch below does
                        // the same after printing the stack trace.
                        contentString = new String(bufferData);
                    }
                    catch (Exception e) {
                		e.printStackTrace();
                        contentString = new String(bufferData);
					}
                    callLuaTextCallback(contentString);
                    break;
                }
                case EXT_HTTP_BINARY:
                {
                    callLuaBinaryCallback(bufferData);
                    break;
                }
                default:
                    callLuaErrorCallback("Error format");
                    break;

            }
        }
    }

    public native void jniCallLuaAuthCallback();
    private void callLuaAuthCallback()
    {
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                jniCallLuaAuthCallback();
            }
        });

    }

    public native void jniCallLuaProgressCallback(float percent, byte[] bufferData);
    private void callLuaProgressCallback(final byte[] bufferData,final int allLength)
    {
        // Integer division happens before the conversion to float: 512*100/2048 = 25. An unknown
        // length (-1) gives 0.
        final float percent = ((allLength > 0) ? bufferData.length*100L/allLength : 0);
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                jniCallLuaProgressCallback(percent,bufferData);
            }
        });
    }
    /**
     * Download variant: it sends an empty byte array, because the data goes to the file and not to
     * the callback.
     */
    private void callLuaProgressCallback(int bufferedDataLength,int allLength)
    {
        final float percent = ((allLength > 0) ? bufferedDataLength*100L/allLength : 0);
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                jniCallLuaProgressCallback(percent,new byte[] {});
            }
        });
    }

    public native void jniCallLuaJsonCallback(int statusCode, String json);
    private void callLuaJsonCallback(final String json)
    {
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // statusCode is read from the field when the runnable executes, not when it is
                // posted.
                jniCallLuaJsonCallback(statusCode,json);
            }
        });
    }

    public native void jniCallLuaTextCallback(int statusCode, String text);
    private void callLuaTextCallback(final String text)
    {
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                jniCallLuaTextCallback(statusCode,text);
            }
        });
    }

    public native void jniCallLuaBinaryCallback(int statusCode, byte[] data);
    private void callLuaBinaryCallback(final byte[] contentData)
    {
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                jniCallLuaBinaryCallback(statusCode,contentData);
            }
        });
    }

    public native void jniCallLuaDownloadCallback(int statusCode, String path);
    private void callLuaDownloadCallback()
    {
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                jniCallLuaDownloadCallback(statusCode,localPath);
            }
        });

    }

    public native void jniCallLuaErrorCallback(int statusCode, String errorMsg);
    /**
     * Errors are dropped completely while GameActivity.gameActivity.isEnterBackground is true;
     * cancellation only suppresses the log line and not the callback.
     */
    private void callLuaErrorCallback(final String errorMsg)
    {
        if(!isCanceled)
        {
            DebugUtil.LogErr(TAG,"Connection failed without initiative cancellation, errorMsg: " + errorMsg);
        }
        if(!GameActivity.gameActivity.isEnterBackground)
        {
            CommonUtils.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    jniCallLuaErrorCallback(statusCode,errorMsg);
                }
            });
        }
    }

    public native void jniLuaLError(String msg);

    private static native void initJNI();
    private static native void releaseJNI();

    /**
     * Launches an ACTION_VIEW intent from GameActivity.gameHandler. market and onemobile links
     * open directly; all others go through a chooser titled with R.string.open_url_tip.
     */
    public static void openURL(String url)
    {
        final String final_url = formatUrl(url);
        GameActivity.gameHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent;
                try
                {
                    intent = new Intent(Intent.ACTION_VIEW , Uri.parse(final_url));
                    // indexOf matches the scheme anywhere in the string, not only as a prefix.
                    if(final_url.indexOf("market://") != -1)
                    {
                        GameActivity.gameActivity.startActivity(intent);
                    }
                    else if(final_url.indexOf("onemobile://") != -1)
                    {
                        GameActivity.gameActivity.startActivity(intent);
                    }
                    else
                    {
                    	GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(R.string.open_url_tip)));
                    }
                }
                catch (Exception e)
                {
                    if(final_url.indexOf("market://") != -1)
                    {
                        String url_suffix = "http://play.google.com/store/apps/details?";
                        url_suffix += final_url.substring("market://details?".length());
                        intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url_suffix));
                        // 尝试打开浏览器
                        GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(R.string.open_url_tip)));
                    }
                    else
                    {
                        DebugUtil.LogException(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * releaseJNI runs later through CommonUtils.runOnGLThread, but the cookie manager is cleared
     * at once, so init must run again before any new connection is constructed.
     */
    public static void purge()
    {
        CommonUtils.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                releaseJNI();
            }
        });
        cookieManager = null;
    }

}
