// Stand-in for the Wearable Data Layer (com.google.android.gms:play-services-wearable), not served by the
// registry: the message link. Every message sent goes to every listener added, on the main thread, as
// if the watch (or a test playing it) were on the other end of the same link.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MessageClient {
    static final List<OnMessageReceivedListener> listeners = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextRequestId = new AtomicInteger(1);

    MessageClient() {}

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }

    /**
     * This stub ignores nodeId and sends nothing off the device: the message goes back to every
     * listener added in this process, on the main thread, with the local node as its source.
     */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        final int requestId = nextRequestId.getAndIncrement();
        final MessageEvent event = new MessageEvent() {
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return data; }
            @Override public String getSourceNodeId() { return Wearable.LOCAL_NODE_ID; }
            @Override public int getRequestId() { return requestId; }
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMessageReceivedListener listener : listeners) listener.onMessageReceived(event);
        });
        return Tasks.forResult(requestId);
    }

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
