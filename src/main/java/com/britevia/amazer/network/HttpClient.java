/*
 * Runs app requests on background tasks through a single shared client and hands each parsed
 * result back to the request that made it. `send` starts a `RequestTask`. The task calls the
 * request's before-hook, then builds the HTTP request: query parameters, fixed device and app
 * headers, the stored ids, the caller's own headers, and the session cookie. It then executes the
 * request, parses the reply, calls the after-hook, and finally calls `fireOnResponse` unless the
 * task or the request was cancelled. The cookie list is shared across all tasks. A response whose
 * URL ends in `gnu_login.php` fills it, and one ending in `gnu_logout.php` clears it.
 */
package com.britevia.amazer.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.DeviceUtil;
import com.britevia.amazer.common.BackgroundTask;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpClient {
	private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in `getInstance` never hands another thread a partly
     * built instance.
     */
    private static volatile HttpClient instance = null;

	private final HttpTransport transport;
	private final HttpRequestFactory requestFactory;  
	private final String appVersion;
	private final String userAgent;	
	private final Context context;	
	/**
	 * Uppercase language code chosen once in the constructor and sent as the `lang` header on
	 * every request.
	 */
	private String language;
	/**
	 * Session cookies shared by all tasks; while non-null they go out as the `Cookie` header of
	 * every request.
	 */
	private List<String> cookies;

	private class RequestTask extends BackgroundTask<Response<?>> {
		private Request<?> mRequest;
		
		public RequestTask(Request<?> request) {
			mRequest = request;
			setPriority(0);
		}				
		
		private void fireOnResponseBefore() throws HttpError {
			mRequest.fireOnResponseBefore();
		}
		
		private void fireOnResponseAfter(Response<?> response) throws HttpError {
			mRequest.fireOnResponseAfter(response);			
		}
		
		private void fireOnResponse(Response<?> response) {
			mRequest.fireOnResponse(response);			
		}
		
		/**
		 * Later `set` calls replace an earlier value under the same header name, so caller headers
		 * can override the fixed ones, and the stored cookie overrides any caller `Cookie` header.
		 */
		private HttpRequest createRequest() throws Exception {
			GenericUrl url = new GenericUrl(mRequest.getUrl());			
			final String method = mRequest.getMethod();
			final Map<String, String> parameters = mRequest.getParameters();
			final HttpContent body = mRequest.getBody();
			
			// A null map adds nothing to the query string; each entry otherwise becomes a query
			// parameter on the URL.
			if (parameters != null) {
				for(Map.Entry<String, String> e : parameters.entrySet()) {
					url.set(e.getKey(), e.getValue());
				}
			}
			
			HttpRequest request = requestFactory.buildRequest(method, url, body);
			request.getHeaders().set("Host", url.getHost());
			request.getHeaders().set("os_ver", Build.VERSION.SDK_INT);
			request.getHeaders().set("app_ver", appVersion);
			request.getHeaders().set("model", Build.MODEL);
			request.getHeaders().set("os", "android");
			request.getHeaders().set("lang", language);

			// The `myid` and `uuid` headers are sent only when a non-empty value is stored.
			String myid = AppConfig.MarkStore.getMyId(context);
			if(!TextUtils.isEmpty(myid))
				request.getHeaders().set("myid", myid);

			String uuid = AppConfig.MarkStore.getUuid(context);
			if(!TextUtils.isEmpty(uuid))
				request.getHeaders().set("uuid", uuid);			
			
			Map<String, String> headers = mRequest.getHeaderParams();
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					request.getHeaders().set(e.getKey(), e.getValue());
				}
			}

			if(cookies != null) {
				request.getHeaders().set("Cookie", cookies);
			}
			return request;
		}
				
		@SuppressWarnings("unchecked")
		@Override
		protected Response<?> doInBackground() {
			try {
				fireOnResponseBefore();
				HttpRequest request = createRequest();
				HttpResponse response = request.execute();

				try {
                    // The session is tracked by URL suffix: the login reply's `Set-Cookie` values
                    // replace the stored list, and a logout clears it.
                    if(mRequest.getUrl().endsWith("gnu_login.php")) {
                        cookies = (List<String>) response.getHeaders().get("Set-Cookie");
                    } else if(mRequest.getUrl().endsWith("gnu_logout.php")) {
                        cookies = null;
                    }
				} catch (Exception ignored) {
					// A failure while storing the session cookie does not fail the request.
				}

				Response<?> retval = mRequest.parseResponse(context, response);
				fireOnResponseAfter(retval);
				return retval;
			} catch (HttpError e) {
				Log.i(TAG, e.getMessage(), e);
				return Response.error(e);
			} catch (HttpResponseException ex) {
				Log.e(TAG, String.valueOf(ex.getMessage()));
				return Response.error(new HttpError(""));
			} catch (Exception ex) {
				Log.e(TAG, String.valueOf(ex.getMessage()));
				return Response.error(new HttpError(""));
			}
		}
	
		@Override
		protected void onPostExecute(Response<?> result) {
			super.onPostExecute(result);
			// A cancelled task or request gets no callback at all, not even an error.
			if (isCancelled() || mRequest.isCancelled()) return;
			fireOnResponse(result);
		}		
	}
	
	private HttpClient(Context context) {		
		super();
		// Limits the transport's logging to severe messages only.
		Logger.getLogger(HttpTransport.class.getName()).setLevel(Level.SEVERE);

		// Keeps the application context so the long-lived singleton does not hold the caller's
		// `Context`.
		this.context = context.getApplicationContext();
		appVersion = CommonUtils.getVersionName(this.context);
		userAgent = this.context.getPackageName() + "/" + CommonUtils.getVersionName(this.context);
		
		// For example, a device language of "de" gives "DE" if "de" is in `AppConfig.languages`;
		// otherwise the code falls back to "EN".
		String language = Locale.getDefault().getLanguage();
		String applicationLanguage = null;

		for(int i = 0; i < AppConfig.languages.length; i++)
			if(AppConfig.languages[i].equals(language))
				applicationLanguage = language;
			
		this.language = applicationLanguage == null ? "en" : applicationLanguage;
		this.language = this.language.toUpperCase();
		
		// The transport is fixed for the life of the process: the Apache transport where the
		// device supports it, otherwise `NetHttpTransport`.
		if (DeviceUtil.isApacheHttpSupported()) {
			com.google.api.client.http.apache.ApacheHttpTransport.Builder apacheTransportBuilder = new com.google.api.client.http.apache.ApacheHttpTransport.Builder();

            transport = apacheTransportBuilder.build();
		} else {
			com.google.api.client.http.javanet.NetHttpTransport.Builder netTransportBuilder = new com.google.api.client.http.javanet.NetHttpTransport.Builder();

            transport = netTransportBuilder.build();
		}
		
		requestFactory = transport.createRequestFactory(new RequestInitializer(this));
	}

	/**
	 * Only the first caller's context builds the instance; contexts passed on later calls are
	 * ignored.
	 */
	public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(context);
                }
            }
        }
        return instance;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Returns at once; the outcome reaches the request later through `fireOnResponse`.
     */
    public void send(Request<?> request) {
		new RequestTask(request).execute();
	}
}
