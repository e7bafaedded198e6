/*
 * Built by the component framework from a Context and the consumer set, the instance fetches
 * HeartBeatInfoStorage only on the first getHeartBeatCode call. That call asks storage both
 * questions with one timestamp. Each question that answers due also records that time, so a second
 * call on the same UTC day returns NONE.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reports per call whether a tag-level heartbeat, a global heartbeat, both or neither are due,
 * based on the state read through storageProvider.
 */
public class DefaultHeartBeatInfo implements HeartBeatInfo {
    private Provider<HeartBeatInfoStorage> storageProvider;

    private final Set<HeartBeatConsumer> consumers;
    private final Executor backgroundExecutor;

    /**
     * Gives every thread of the background pool the same fixed name.
     */
    private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable, "heartbeat-information-executor");

    private DefaultHeartBeatInfo(Context context, Set<HeartBeatConsumer> registrants) {
        // Lazy delays HeartBeatInfoStorage.getInstance until the first get(). With zero core
        // threads and an unbounded queue, the pool runs at most one thread, so queued tasks run
        // one at a time, and an idle thread ends after 30 seconds.
        this(new Lazy<HeartBeatInfoStorage>(() -> HeartBeatInfoStorage.getInstance(context)), registrants,
                new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), THREAD_FACTORY));
    }

    /**
     * The container must supply a Context, plus the set of HeartBeatConsumer components, which may
     * be empty.
     */
    public static Component<HeartBeatInfo> component() {
        return Component.builder(HeartBeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(HeartBeatConsumer.class))
                .factory(c -> new DefaultHeartBeatInfo(c.get(Context.class), c.setOf(HeartBeatConsumer.class)))
                .build();
    }

    @Override
    public HeartBeat getHeartBeatCode(String heartBeatTag) {
        // Both checks take this one timestamp, so they judge against the same day.
        long currentTime = System.currentTimeMillis();
        // The tag is checked, and recorded when due, before the global key.
        boolean shouldSendSdkHeartBeat = this.storageProvider.get().shouldSendSdkHeartBeat(heartBeatTag,
                currentTime);
        boolean shouldSendGlobalHeartBeat = this.storageProvider.get().shouldSendGlobalHeartBeat(currentTime);
        // If the tag is due and the global key was already recorded today, this falls through to
        // SDK.
        if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
            return HeartBeat.COMBINED;
        } else if (shouldSendGlobalHeartBeat) {
            return HeartBeat.GLOBAL;
        } else if (shouldSendSdkHeartBeat) {
            return HeartBeat.SDK;
        } else {
            return HeartBeat.NONE;
        }
    }

    /**
     * Callers can pass storage and an executor directly, in place of the Lazy provider and the
     * thread pool.
     */
    DefaultHeartBeatInfo(Provider<HeartBeatInfoStorage> storageProvider,
        Set<HeartBeatConsumer> registrants,
        Executor executor) {
        this.storageProvider = storageProvider;
        this.consumers = registrants;
        this.backgroundExecutor = executor;
    }

}
