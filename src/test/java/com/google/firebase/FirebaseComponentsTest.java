/*
 * Builds each component in a ComponentRuntime that runs work directly, then checks the once-a-day
 * heartbeat rule against the SharedPreferences file it writes, and the user-agent string before
 * and after a global registration.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.UserAgentPublisher;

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
                Component.of(RuntimeEnvironment.getApplication(), Context.class), DefaultHeartBeatInfo.component());
        HeartBeatInfo heartbeat = runtime.get(HeartBeatInfo.class);
        // Fresh store: neither the tag nor the global key is recorded, so both are due.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, heartbeat.getHeartBeatCode("fire-a"));
        // Both keys now hold today's time, so the same tag gets nothing.
        assertEquals(HeartBeatInfo.HeartBeat.NONE, heartbeat.getHeartBeatCode("fire-a"));
        // A new tag is due while the global key is still today's, giving SDK alone.
        assertEquals(HeartBeatInfo.HeartBeat.SDK, heartbeat.getHeartBeatCode("fire-b"));
        // A day passes: every stored heartbeat moves a day back.
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
        SharedPreferences.Editor older = store.edit();
        for (Map.Entry<String, ?> sent : store.getAll().entrySet()) {
            // Entries are the longs the storage wrote, so the cast holds; minus one day's
            // milliseconds puts each on the previous UTC day.
            older.putLong(sent.getKey(), (Long) sent.getValue() - 24L * 60 * 60 * 1000);
        }
        older.commit();
        // fire-b and the global key now date from yesterday, so both are due again.
        assertEquals(HeartBeatInfo.HeartBeat.COMBINED, heartbeat.getHeartBeatCode("fire-b"));
    }

    @Test
    public void userAgentJoinsLibrariesThenTheGlobalRegistrar() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.intoSet(new LibraryVersion("x", "1"), LibraryVersion.class), Component.intoSet(new LibraryVersion("y", "2"), LibraryVersion.class),
                DefaultUserAgentPublisher.component());
        UserAgentPublisher userAgent = runtime.get(UserAgentPublisher.class);
        String libraries = userAgent.getUserAgent();
        // The set component gives no fixed order, so either join order is accepted.
        assertTrue(libraries, libraries.equals("x/1 y/2") || libraries.equals("y/2 x/1"));

        // The registrar is a static singleton, so this entry stays for the rest of the process.
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(new LibraryVersion("z", "3"));
        // The same publisher, not rebuilt, picks up the new entry after one space.
        assertEquals(libraries + " z/3", userAgent.getUserAgent());
    }
}
