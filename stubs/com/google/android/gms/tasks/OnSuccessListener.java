// Stand-in for play-services Tasks' OnSuccessListener (an AAR, not on Maven's class path).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
