/*
 * Defines the heartbeat query: an implementation maps a tag to one of four HeartBeat values, each
 * carrying a fixed integer code.
 */
package com.google.firebase.heartbeatinfo;

public interface HeartBeatInfo {
    HeartBeat getHeartBeatCode(String heartBeatTag);

    /**
     * Codes run 0 to 3; COMBINED (3) is SDK (1) plus GLOBAL (2).
     */
    enum HeartBeat {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        HeartBeat(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
