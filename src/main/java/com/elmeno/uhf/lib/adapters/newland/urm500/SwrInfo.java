package com.elmeno.uhf.lib.adapters.newland.urm500;

/**
 * One VSWR sweep point as text, or the end of the sweep.
 */
public class SwrInfo {
    private boolean finish;
    private String data;

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
