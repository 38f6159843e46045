// Stand-in for play-services Tasks' OnCompleteListener (an AAR, not on Maven's class path).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
