/*
 * Bound Android service that exposes an ISyncService binder so clients can register an
 * ISyncServiceCallback and request translations. translate parses the given JSON text and asks the
 * LanguageTranslator singleton to detect and translate for the target language. It then adds the
 * outcome fields to that same JSON object and sends it back through the stored callback. The
 * callback must be set before a result arrives, or the result is dropped.
 */
package com.britevia.amazer.network;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.britevia.amazer.common.LanguageTranslator;

import org.json.JSONObject;

public class AmazerAppService extends Service {
    public class AmazerAppServiceBinder extends Binder {
        public AmazerAppService getService() {
            return AmazerAppService.this;
        }
    }


    private final IBinder mBinder = new AmazerAppServiceBinder();
    /**
     * Shared by the binder's setCallback and the public setCallback; whichever call comes last
     * wins.
     */
    private ISyncServiceCallback mCallback;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ISyncService.Stub() {
            @Override
            public boolean startTradeEngine() throws RemoteException {
                // Always reports false; nothing is started here.
                return false;
            }


            @Override
            public void setCallback(ISyncServiceCallback cb) throws RemoteException {
                mCallback = cb;
            }

            @Override
            public void translate(String jsonRow, String targetLang) throws RemoteException {
                AmazerAppService.this.translate(jsonRow, targetLang);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("duks.appservice", "oncreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void setCallback(ISyncServiceCallback cb) {
        mCallback = cb;
    }

    public void translate(String row, String targetLang) {
        // Text that is not a valid JSON object leaves this null, and translate then returns
        // without calling the callback.
        JSONObject jsonResult = null;
        try {
            jsonResult = new JSONObject(row);
        } catch (Exception e) {}

        if (jsonResult == null) {
            return;
        }

        final JSONObject jsonResultFinal = jsonResult;

        LanguageTranslator.getInstance(this)
                .detectAndTranslate(targetLang, new LanguageTranslator.TranslationCallback() {
                    @Override
                    public void onError(int errorType, String message) {
                        if (mCallback != null) {
                            try {
                                jsonResultFinal.put("success", false);
                                jsonResultFinal.put("errorType", errorType);
                                // Error results reuse errorType as the code, so a row like
                                // {"id":1} comes back as {"id":1,"success":false,"errorType":N}.
                                mCallback.onResultTranslate(errorType, jsonResultFinal.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }

                    @Override
                    public void onSuccess(String translatedText) {
                        try {
                            jsonResultFinal.put("translateText", translatedText);
                            jsonResultFinal.put("success", true);

                            if (mCallback != null) {
                                // Success is signalled with code -1; for {"id":1} the callback
                                // receives that object with translateText set to the result and
                                // success set to true.
                                mCallback.onResultTranslate(-1, jsonResultFinal.toString());
                            }
                        } catch (Exception e) {}

                    }
                });
    }
}
