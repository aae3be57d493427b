/*
 * Rate-limits clicks: allowClick returns true and records the time only when at least min_delay_ms
 * (500 by default) has passed since the last allowed click; the first call passes.
 */
package com.pritavik.augment_lib.Utils;

public class FastClickingBlocker {

    private static final long DEFAULT_DELAY_MS = 500;

    private long last_click = 0;
    long min_delay_ms;


    public FastClickingBlocker() {
        min_delay_ms = DEFAULT_DELAY_MS;
    }

    public FastClickingBlocker(long min_delay_ms) {
        this.min_delay_ms = min_delay_ms;
    }

    public boolean allowClick(){
        if(System.currentTimeMillis() - last_click >= min_delay_ms){
            last_click = System.currentTimeMillis();
            return true;
        }

        return false;
    }
}
