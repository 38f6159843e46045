// Stand-in for CameraX's UseCase (an AAR, not on Maven's class path): what a camera is bound to.
package androidx.camera.core;

public abstract class UseCase {}
