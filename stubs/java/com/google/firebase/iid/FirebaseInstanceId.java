// Stands in for Firebase Instance ID (firebase-iid): a random id and token kept until deleteInstanceId.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        final String current = id;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return current;
            }

            @Override
            public String getToken() {
                // The token is made locally from the id, not issued by a server as in the real
                // service.
                return current + ":APA91b" + Integer.toHexString(current.hashCode());
            }
        });
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
    }
}
