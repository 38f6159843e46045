// Stand-in for play-services Tasks' OnFailureListener (an AAR, not on Maven's class path).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
