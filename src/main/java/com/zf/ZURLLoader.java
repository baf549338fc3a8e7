/*
 * Fetches HTTP and HTTPS resources and hands back their bodies as byte arrays, either at once or
 * through a background AsyncTask. The synchronous methods take a one-element int array that
 * receives the HTTP status code, and they return the body or null. The async methods start their
 * task from the main looper and run _loadURL or _postURL on a worker thread. asyncLoadingFinished
 * then passes the result, with the caller's request id, to a native callback on the GL thread
 * through the view given to the constructor.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zf.utils.Base64Coder;
import com.zf.utils.ZLog;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class ZURLLoader {
	// Android activity.
	Activity mActivity;
	
	// our view
	GLSurfaceView mView;
	
	// Debugging
    static final String TAG = "ZURLLoader";
    	
    public ZURLLoader(Activity activity, GLSurfaceView view) {
        mView = view;
        mActivity = activity;
    	if("release".contains("debug")) {
    		acceptAllCertificates();
    	}
    }
    
    /**
     * Installs a process-wide default SSL socket factory whose trust manager does no checks on
     * client or server certificate chains. It therefore applies to every HttpsURLConnection opened
     * afterwards in the process, not only to those opened by this class.
     */
    @SuppressLint("TrulyRandom")
    public void acceptAllCertificates() {
        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }
        };

        SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			ZLog.e(TAG, "Could not get SSLContext for TLS");
			e.printStackTrace();
		} catch (KeyManagementException e) {
			ZLog.e(TAG, "Could init SSLContex");
			e.printStackTrace();
		}
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

	/**
	 * Performs a GET, handles at most one 301, 302 or 303 redirect by hand and reads the whole
	 * body into memory. errorArg must have at least one element; on an exception it keeps whatever
	 * was last written, or its old value if nothing was written.
	 */
	protected byte[] _loadURL(String urlStr, int[] errorArg) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			
		    connection.connect();
		    
		    int responseCode = connection.getResponseCode();
		    // The status is stored before it is checked, so a caller that gets null still sees the
		    // code, for example 404.
		    errorArg[0] = responseCode; 
		    boolean redirect = false;
		    
            ZLog.i(TAG, "_loadURL url: " + urlStr + ", responseCode: " + responseCode);

		    if (responseCode != HttpURLConnection.HTTP_OK) {
		        // Only these three codes count as redirects here; 307 or any other non-200 code
		        // reaches the else and returns null.
		        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
		                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
		                || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
		            redirect = true;
		        else
		            return null;
		    }

		    if (redirect) {
		        // take the url from the Location header, resolved against the url requested
		        String newUrl = new URL(connection.getURL(), connection.getHeaderField("Location")).toString();

		        // close the first connection and open one to the new url
		        connection.disconnect();
		        connection = (HttpURLConnection) new URL(newUrl).openConnection();
		        // getResponseCode opens the new connection implicitly, so it needs no connect()
		        // call.
		        errorArg[0] = connection.getResponseCode();
		        
	            ZLog.i(TAG, "Original url \"" + urlStr + "\" was redirected to \"" + newUrl + "\"");
		    }
		    
		    InputStream is = connection.getInputStream();
		    DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
		    ByteArrayOutputStream os = new ByteArrayOutputStream();

		    // The body is copied one byte at a time through the buffer, so the whole response sits
		    // in memory before it is returned.
		    try {
		        while (true){
		            int data = dis.read();
		            if (-1 == data)
		                break;
		            os.write(data);
		        }
		    } 
		    catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		    finally
		    {
		    	// This runs on success too; os already holds the bytes, so closing here does not
		    	// lose the result.
		    	is.close();
		    	connection.disconnect();
		    }
		    
            // After a redirect, getURL() gives the target address rather than urlStr.
            ZLog.i(TAG, "_loadURL url: " + connection.getURL() + ", bytes read: " + os.size());
		    return os.toByteArray();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * This is a blocking network call, so on Android it belongs off the main thread; error needs
	 * at least one element.
	 */
	public byte[] loadURLWithStatusCode(String url, int [] error) {
		return _loadURL(url, error);
	}
	
	/**
	 * The task is created and executed on the main looper whatever thread calls this, as AsyncTask
	 * requires; the result comes back later through asyncLoadingFinished with the same
	 * asyncrequest id.
	 */
	public void loadURLAsync(final String path, final int asyncrequest)
	{
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	LoadURLTask task = new LoadURLTask();
    			task.asyncrequest = asyncrequest;
    			task.execute(path);
            }
        });
		
	}
	
	/**
	 * Each task owns its statusCode array. _loadURL writes it on the worker thread and
	 * onPostExecute reads it on the UI thread, so concurrent requests never share a status.
	 */
	private class LoadURLTask extends AsyncTask<String, Void, byte[]> {
				
		public int asyncrequest;
		private int[] statusCode = new int[1];
		
	     @Override
	     protected byte[] doInBackground(String... url)
	     {
	    	 	 return _loadURL(url[0], statusCode);
	     }

	     @Override
	     protected void onPostExecute(byte[] bytes)
	     {
	         // statusCode[0] stays 0 when no response arrived, and bytes is null on any failure.
	         asyncLoadingFinished(bytes, asyncrequest, statusCode[0]); 
	     }
	 }

	
	/**
	 * Uses the same main-looper pattern as loadURLAsync; the public wrappers always pass exactly
	 * one of params or data as non-null.
	 */
	private void _asyncPostURL(final String url, final Map<String, String> params, final byte[] data, final int asyncrequest) {
		
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	PostURLTask task = new PostURLTask();
    			task.params = params;
    			task.outputData = data;
    			task.asyncrequest = asyncrequest;
    			task.execute(url);
            }
        });
		
	}
	
	/**
	 * Fields are set before execute() and read only in doInBackground, so each request carries its
	 * own body and id.
	 */
	private class PostURLTask extends AsyncTask<String, Void, byte[]> {
				
		public Map<String, String> params;
		public byte[] outputData;
		
		public int asyncrequest;
		private int[] statusCode = new int[1];
		
	     @Override
	     protected byte[] doInBackground(String... url)
	     {
	    	 	 ZLog.i(TAG, "PostURLTask::doInBackground");
	    	 	 return _postURL(url[0], params, outputData, statusCode);
	     }

	     @Override
	     protected void onPostExecute(byte[] bytes)
	     {
	         asyncLoadingFinished(bytes, asyncrequest, statusCode[0]); 
	     }
	 }

	/**
	 * Writes the body before reading the response: URL-encoded form pairs when params is
	 * non-empty, then raw data if given. It handles no redirects, and any status other than 200
	 * returns null with the code left in errorArg[0]. Only MalformedURLException and IOException
	 * are caught here.
	 */
	protected byte[] _postURL(String urlStr, Map<String, String> params, byte[] data, int[] errorArg) {
		try {
			ZLog.i(TAG, "_postURL url: " + urlStr);

			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		    connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			OutputStream outputStream = connection.getOutputStream();
			try {
				if (params != null && !params.isEmpty())
				{
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
					
					Uri.Builder builder = new Uri.Builder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						builder.appendQueryParameter(entry.getKey(), entry.getValue());
					}
					
					// Uri.Builder percent-encodes keys and values and joins them with "&" in map
					// iteration order. For example, the map {a: "x y"} becomes "a=x%20y".
					String query = builder.build().getEncodedQuery();
					writer.write(query);
					writer.flush();
					writer.close();
				}
				
				if (data != null)
					outputStream.write(data);
				
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			finally {
				outputStream.close();
			}
			
			
			connection.connect();
		    
		    int responseCode = connection.getResponseCode();
		    errorArg[0] = responseCode; 
		    
            ZLog.i(TAG, "_postURL url: " + urlStr + ", responseCode: " + responseCode);

		    // Redirect codes are not followed here; any non-200 status, for example 302, returns
		    // null.
		    if (responseCode != HttpURLConnection.HTTP_OK)
		        return null;
		    
		    InputStream is = connection.getInputStream();
		    	    
		    DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
		    ByteArrayOutputStream os = new ByteArrayOutputStream();
		    
		    try {
			    while (true){
			        int value = dis.read();
			        if (-1 == value)
			            break;
			        os.write(value);
			    }
		    } 
		    catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
		    finally
		    {
		    	is.close();
		    }
		    
            ZLog.i(TAG, "_postURL url: " + urlStr + ", bytes read: " + os.size());
			return os.toByteArray();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void postUrlWithParamsAsync(String urlStr, Map<String, String> params, final int asyncrequest) {
		_asyncPostURL(urlStr, params, null, asyncrequest);
	}
	
	public void postUrlWithDataAsync(String urlStr, byte[] data, final int asyncrequest) {
		_asyncPostURL(urlStr, null, data, asyncrequest);
	}
	
	public byte[] postUrlWithParamsAndStatusCode(String urlStr, Map<String, String> params, int[] errorArg) {
		return _postURL(urlStr, params, null, errorArg);
	}
	
	public byte[] postUrlWithDataAndStatusCode(String urlStr, byte[] data, int[] errorArg) {
		return _postURL(urlStr, null, data, errorArg);
	}
	
	/**
	 * Sends a GET with HTTP Basic auth: "user:password" is base64-encoded and placed in the
	 * Authorization header. The cast requires an https URL; an http URL throws ClassCastException,
	 * which the outer catch turns into null. Unlike the other methods, errorArg may be null.
	 */
	public byte[] loadAuthURLWithStatusCode(String urlStr, String userName, String userPassword, int []errorArg) {
		

		try {
			ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + urlStr);

			URL url = new URL(urlStr);
		    // open a connection to the site
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

			
			try {
				String base64Credentials = Base64Coder.encodeString(userName + ":" + userPassword);
				
				connection.setRequestProperty("Authorization", "Basic " + base64Credentials);
				
				//update the HostnameVerifier
				connection.setHostnameVerifier(new StrictHostnameVerifier());
				
				connection.connect();
				
			    int responseCode = connection.getResponseCode();
			    
                ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + urlStr + " responseCode: " + responseCode);

			    if(errorArg != null)
			    	errorArg[0] = responseCode;
			    
			    // A status of 400 or above makes getInputStream throw, so such responses return
			    // null after their code has been recorded.
			    InputStream is = connection.getInputStream();
			    	    
			    DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			    ByteArrayOutputStream os = new ByteArrayOutputStream();
			    
				while (true){
				    int value = dis.read();
				    if (-1 == value)
				        break;
				    os.write(value);
				}
				
                ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + urlStr + " bytesRead: " + os.size());

				return os.toByteArray();

			} catch (Exception e) {
				e.printStackTrace();
			}
		 finally {
				// Runs after the return value is built, so the connection is released on both
				// success and failure.
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	   
		return null;
	}
	
	/**
	 * Called on the UI thread from onPostExecute. queueEvent defers the native call to the GL
	 * renderer thread, and null bytes or a zero status pass through unchanged.
	 */
	void asyncLoadingFinished(final byte[] bytes, final int asyncrequest, final int statusCode)
	{

	    mView.queueEvent(new Runnable() {
	      public void run() {
	    	  //call nativeAsyncLoadFinished from GL thread
	    	  nativeAsyncLoadFinished(bytes, asyncrequest, statusCode);
	      }
	    });
	}

    private native void nativeAsyncLoadFinished(byte[] bytes, int asyncrequest, int statusCode);

}
