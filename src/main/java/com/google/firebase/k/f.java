package com.google.firebase.k;

public interface f {
    a_2 a(String heartBeatTag);

    /**
     * Codes run 0 to 3; COMBINED (3) is SDK (1) plus GLOBAL (2).
     */
    enum a_2 {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int h;

        a_2(int code) {
            this.h = code;
        }

        public int b() {
            return h;
        }
    }
}
