/*
 * A singleton dispatcher that keeps receivers paired with IntentFilters in a locked list and hands
 * matching Intents to them directly. Sending first copies the matching receivers under the lock,
 * then calls onReceive outside it with EnhanceVideoEditor's context. The asynchronous path posts
 * that delivery to the main looper; the synchronous path runs it on the calling thread.
 */
package com.alvaza.utils.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 内部的进程内广播：按 IntentFilter 分发 Intent，不经过系统。
 * {@link #sendBroadcast(Intent)} 在主线程分发，{@link #sendBroadcastSync(Intent)} 在调用线程立即分发。
 */
public class BroadcastManager {

    /**
     * One registration; the same receiver may have several with different filters.
     */
    private static class ReceiverRecord {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        ReceiverRecord(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    /**
     * volatile so the double-checked getInstance never hands out a half-built object.
     */
    private static volatile BroadcastManager sInstance;

    /**
     * Every read and write of the list happens while holding its own monitor.
     */
    private final List<ReceiverRecord> mReceivers = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static BroadcastManager getInstance() {
        if (sInstance == null) {
            synchronized (BroadcastManager.class) {
                if (sInstance == null) {
                    sInstance = new BroadcastManager();
                }
            }
        }
        return sInstance;
    }

    private BroadcastManager() {
    }

    /**
     * A repeated registration is kept, so the receiver is then called once for each matching
     * record.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver == null || filter == null) {
            return;
        }
        synchronized (mReceivers) {
            mReceivers.add(new ReceiverRecord(receiver, filter));
        }
    }

    /**
     * 注销该接收者的全部注册
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        synchronized (mReceivers) {
            // Walking backwards keeps the indices valid while records are removed.
            for (int i = mReceivers.size() - 1; i >= 0; i--) {
                if (mReceivers.get(i).receiver == receiver) {
                    mReceivers.remove(i);
                }
            }
        }
    }

    /**
     * 在主线程分发
     *
     * @return 是否有匹配的接收者
     */
    public boolean sendBroadcast(final Intent intent) {
        // Receivers are fixed at send time; one that unregisters before the posted delivery runs
        // is still called.
        final List<BroadcastReceiver> receivers = match(intent);
        if (receivers.isEmpty()) {
            // Returns false without posting anything.
            return false;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(receivers, intent);
            }
        });
        return true;
    }

    /**
     * 在调用线程立即分发
     */
    public void sendBroadcastSync(Intent intent) {
        // A null intent matches no receiver, so nothing is called.
        deliver(match(intent), intent);
    }

    private List<BroadcastReceiver> match(Intent intent) {
        List<BroadcastReceiver> result = new ArrayList<>();
        if (intent == null) {
            return result;
        }
        synchronized (mReceivers) {
            for (ReceiverRecord record : mReceivers) {
                // IntentFilter.match returns a negative code on a mismatch; the last argument is
                // only a log tag.
                if (record.filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
                        intent.getData(), intent.getCategories(), "BroadcastManager") >= 0) {
                    result.add(record.receiver);
                }
            }
        }
        return result;
    }

    private void deliver(List<BroadcastReceiver> receivers, Intent intent) {
        Context context = EnhanceVideoEditor.getContext();
        // Called on the copied list outside the lock, so a receiver may register or unregister
        // during delivery without changing this loop.
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(context, intent);
        }
    }
}
