// Stand-in for androidx.lifecycle's LifecycleOwner (an AAR): a marker for the screens that camera
// use cases are bound to.
package androidx.lifecycle;

public interface LifecycleOwner {}
