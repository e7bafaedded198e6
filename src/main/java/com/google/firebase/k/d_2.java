package com.google.firebase.k;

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
 * based on the state read through b.
 */
public class d_2 implements f {
    private Provider<g> b;

    private final Set<e_2> c;
    private final Executor d;

    private static final ThreadFactory a = runnable -> new Thread(runnable, "heartbeat-information-executor");

    private d_2(Context context, Set<e_2> registrants) {
        // With no core thread, at most one worker and an unbounded queue, queued tasks run one at
        // a time; the worker ends after 30 idle seconds.
        this(new Lazy<g>(() -> g.a(context)), registrants,
                new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), a));
    }

    public static Component<f> b() {
        return Component.builder(f.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(e_2.class))
                .factory(c -> new d_2(c.get(Context.class), c.setOf(e_2.class)))
                .build();
    }

    @Override
    public f.a_2 a(String heartBeatTag) {
        // A single timestamp is taken so both checks compare against the same moment.
        long currentTime = System.currentTimeMillis();
        boolean shouldSendSdkHeartBeat = this.b.get().d(heartBeatTag,
                currentTime);
        boolean shouldSendGlobalHeartBeat = this.b.get().c(currentTime);
        // The both-true case must be tested first, or COMBINED could never be returned.
        if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
            return f.a_2.COMBINED;
        } else if (shouldSendGlobalHeartBeat) {
            return f.a_2.GLOBAL;
        } else if (shouldSendSdkHeartBeat) {
            return f.a_2.SDK;
        } else {
            return f.a_2.NONE;
        }
    }

    d_2(Provider<g> storageProvider,
        Set<e_2> registrants,
        Executor executor) {
        this.b = storageProvider;
        this.c = registrants;
        this.d = executor;
    }

}
