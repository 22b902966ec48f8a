/*
 * Asks a Firebase Realtime Database for its current time by writing the server timestamp
 * placeholder to a serverTime child and then reading that node back once. The listener hears of
 * each outcome through onTimeOffset. A failed write, a cancelled read or a missing value reports
 * false with -1. A successful read reports true with the stored server time in milliseconds.
 */
package com.britevia.amazer.common;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.ServerValue;

public class ServerClock {
    private final DatabaseReference serverTimeRef;

    public ServerClock(DatabaseReference reference) {
        // Every call writes and reads this one child, so concurrent fetchTimeOffset calls share
        // the same node.
        this.serverTimeRef = reference.child("serverTime");
    }

    public interface TimeOffsetListener {
        void onTimeOffset(boolean success, long offsetMillis);
    }

    public void fetchTimeOffset(final TimeOffsetListener listener) {

        // With no listener, nothing is written, since there is nowhere to deliver a result.
        if (listener == null) {
            return;
        }

        // Write the server timestamp, then read it back.
        serverTimeRef.setValue(ServerValue.TIMESTAMP)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The read is issued from the write's completion callback, so it follows
                        // the write. It is issued only if the write succeeded.
                        if (!task.isSuccessful()) {
                            listener.onTimeOffset(false, -1);
                            return;
                        }
                        serverTimeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                listener.onTimeOffset(false, -1);
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A node without a number is reported as a failure.
                                Long serverTime = dataSnapshot.getValue(Long.class);
                                if (serverTime == null) {
                                    listener.onTimeOffset(false, -1);
                                    return;
                                }
                                // The value passed is the server timestamp read from the node, in
                                // milliseconds since the epoch; no local time is subtracted here.
                                listener.onTimeOffset(true, serverTime);
                            }
                        });
                    }
                });

    }


}
