package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.k.f;
import com.google.firebase.n.e_2;
import com.google.firebase.n.g;
import com.google.firebase.n.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Collections;
import java.util.Map;

/**
 * The heartbeat and user-agent components, built through a real ComponentRuntime.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseComponentsTest {

    @Test
    public void heartbeatIsDueOncePerTagAndOnceGloballyEachDay() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(RuntimeEnvironment.getApplication(), Context.class), com.google.firebase.k.d_2.b());
        f heartbeat = runtime.get(f.class);
        assertEquals(f.a_2.COMBINED, heartbeat.a("fire-a"));
        assertEquals(f.a_2.NONE, heartbeat.a("fire-a"));
        assertEquals(f.a_2.SDK, heartbeat.a("fire-b"));
        // A day passes: every stored heartbeat moves a day back.
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
        SharedPreferences.Editor older = store.edit();
        for (Map.Entry<String, ?> sent : store.getAll().entrySet()) {
            older.putLong(sent.getKey(), (Long) sent.getValue() - 24L * 60 * 60 * 1000);
        }
        older.commit();
        assertEquals(f.a_2.COMBINED, heartbeat.a("fire-b"));
    }

    @Test
    public void userAgentJoinsLibrariesThenTheGlobalRegistrar() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.intoSet(new g("x", "1"), g.class), Component.intoSet(new g("y", "2"), g.class),
                com.google.firebase.n.d_2.b());
        i userAgent = runtime.get(i.class);
        String libraries = userAgent.a();
        assertTrue(libraries, libraries.equals("x/1 y/2") || libraries.equals("y/2 x/1"));

        e_2.a().b().add(new g("z", "3"));
        assertEquals(libraries + " z/3", userAgent.a());
    }
}
