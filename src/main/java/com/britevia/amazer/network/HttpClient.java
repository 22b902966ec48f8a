package com.britevia.amazer.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.DeviceUtil;
import com.britevia.amazer.common.Task;
import com.google.api.client.http.f;
import com.google.api.client.http.g;
import com.google.api.client.http.n;
import com.google.api.client.http.o;
import com.google.api.client.http.q;
import com.google.api.client.http.r;
import com.google.api.client.http.u;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpClient {
	private static final String TAG = HttpClient.class.getSimpleName();
    private static volatile HttpClient instance = null;

	private final u transport;
	private final o requestFactory;  
	private final String appVersion;
	private final String userAgent;	
	private final Context context;	
	private String language;
	private List<String> cookies;

	/**
	 * Runs one Request off the calling thread: before-hook, build, send, parse, after-hook. The
	 * result is handed back through onPostExecute.
	 */
	private class RequestTask extends Task<Response<?>> {
		private Request<?> mRequest;
		
		public RequestTask(Request<?> request) {
			mRequest = request;
			setPriority(0);
		}				
		
		private void fireOnResponseBefore() throws HttpException {
			mRequest.fireOnResponseBefore();
		}
		
		private void fireOnResponseAfter(Response<?> response) throws HttpException {
			mRequest.fireOnResponseAfter(response);			
		}
		
		private void fireOnResponse(Response<?> response) {
			mRequest.fireOnResponse(response);			
		}
		
		private n createRequest() throws Exception {
			f url = new f(mRequest.getUrl());			
			final String method = mRequest.getMethod();
			final Map<String, String> parameters = mRequest.getParameters();
			final g body = mRequest.getBody();
			
			// Request parameters are set on the URL before the request is built. A null map adds
			// none.
			if (parameters != null) {
				for(Map.Entry<String, String> e : parameters.entrySet()) {
					url.set(e.getKey(), e.getValue());
				}
			}
			
			n request = requestFactory.a(method, url, body);
			request.d().set("Host", url.c());
			request.d().set("os_ver", Build.VERSION.SDK_INT);
			request.d().set("app_ver", appVersion);
			request.d().set("model", Build.MODEL);
			request.d().set("os", "android");
			request.d().set("lang", language);

			// myid and uuid are sent only when a non-empty value is stored.
			String myid = AppConfig.MarkStore.getMyId(context);
			if(!TextUtils.isEmpty(myid))
				request.d().set("myid", myid);

			String uuid = AppConfig.MarkStore.getUuid(context);
			if(!TextUtils.isEmpty(uuid))
				request.d().set("uuid", uuid);			
			
			// Request-specific headers are set after the fixed ones, so they are applied last.
			Map<String, String> headers = mRequest.getHeaderParams();
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					request.d().set(e.getKey(), e.getValue());
				}
			}

			// Holds the cookie list taken from the last login response. It is sent on every
			// request until a logout URL clears it.
			if(cookies != null) {
				request.d().set("Cookie", cookies);
			}
			return request;
		}
				
		@SuppressWarnings("unchecked")
		@Override
		protected Response<?> onExecute() {
			try {
				fireOnResponseBefore();
				n request = createRequest();
				q response = null;

				response = request.a();

				try {
                    // Login and logout are recognised only by URL suffix. Any other URL leaves the
                    // stored cookies unchanged.
                    if(mRequest.getUrl().endsWith("gnu_login.php")) {
                        cookies = (List<String>) response.e().get("Set-Cookie");
                    } else if(mRequest.getUrl().endsWith("gnu_logout.php")) {
                        cookies = null;
                    }
				} catch (Exception ignored) {
					// A failure while storing the session cookie does not fail the request.
				}

				Response<?> retval = mRequest.parseResponse(context, response);
				fireOnResponseAfter(retval);
				return retval;
			} catch (HttpException e) {
				Log.i(TAG, e.getMessage(), e);
				return Response.error(e);
			} catch (r ex) {
				Log.e(TAG, ex.getMessage());
				return Response.error(new HttpException(""));
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
				return Response.error(new HttpException(""));
			}
		}
	
		@Override
		protected void onPostExecute(Response<?> result) {
			super.onPostExecute(result);
			// If either the task or the request was cancelled, no callback is made.
			if (isCancelled() || mRequest.isCancelled()) return;
			fireOnResponse(result);
		}		
	}
	
	private HttpClient(Context context) {		
		super();
		Logger.getLogger(u.class.getName()).setLevel(Level.SEVERE);

		this.context = context.getApplicationContext();
		appVersion = CommonUtils.getAppVersion(this.context);
		userAgent = this.context.getPackageName() + "/" + CommonUtils.getVersion(this.context);
		
		// Only a device language listed in AppConfig.languages is used, otherwise "en". The value
		// is then upper-cased, so "ko" is sent as "KO".
		String language = Locale.getDefault().getLanguage();
		String applicationLanguage = null;

		for(int i = 0; i < AppConfig.languages.length; i++)
			if(AppConfig.languages[i].equals(language))
				applicationLanguage = language;
			
		this.language = applicationLanguage == null ? "en" : applicationLanguage;
		this.language = this.language.toUpperCase();
		
		// The transport is chosen once, when the singleton is built.
		if (DeviceUtil.isApacheHttpSupported()) {
			com.google.api.client.http.b.c_2.a_2 apache2Transport = new com.google.api.client.http.b.c_2.a_2();

            transport = apache2Transport.a();
		} else {
			com.google.api.client.http.a.c_2.a_2 apache3Transport = new com.google.api.client.http.a.c_2.a_2();

            transport = apache3Transport.a();
		}
		
		requestFactory = transport.a(new RequestInitializer(this));
	}

	/**
	 * Lazy singleton built under double-checked locking. The volatile field publishes the finished
	 * object to other threads. Only the first caller's context is kept, as its application
	 * context.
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

    public void send(Request<?> request) {
		new RequestTask(request).execute();
	}
}
