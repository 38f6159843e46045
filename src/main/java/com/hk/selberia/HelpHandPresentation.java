/*
 * Shows a view in a window on the secondary display picked by the media router's live-video route.
 * addPresentation must run first: it looks up that display and builds a window manager and an
 * inflation context bound to it. If no display is found, both stay null and the addView methods
 * add nothing. Each addView variant records the view and layout params it adds, so
 * presentationAddView can add the same pair again and removeLayoutView can take the view off.
 */
package com.hk.selberia;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class  HelpHandPresentation {

    /**
     * Presentation display of the selected live-video route, or null when the route has none.
     */
    private Display secondDisplay;

    /**
     * Set together with secondDisplayContext only when a display was found, so the null checks in
     * addView rely on them.
     */
    private WindowManager windowManager;
    private Context secondDisplayContext;

    /**
     * Last view and params given to the window manager, shared by presentationAddView and
     * removeLayoutView.
     */
    private WindowManager.LayoutParams layoutParams;
    private View view;


    /**
     * 创建副屏Presentation
     */
    public void addPresentation(Context context){
        //先看看有没有附屏
        MediaRouter mMediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        secondDisplay = route.getPresentationDisplay();
        if (secondDisplay != null) {
            // Two separate display contexts are created: this one supplies the window manager, the
            // field below is used to inflate layouts.
            Context displayContext = context.createDisplayContext(secondDisplay);
            windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
            secondDisplayContext =  context.createDisplayContext(secondDisplay);
        }
    }


    /**
     * 添加layoutView窗口
     */
    public View addView(int layoutId){
        // Returns null instead of inflating when addPresentation found no secondary display or was
        // not called.
        if (windowManager == null || secondDisplayContext == null) {
            return null;
        }
        view = View.inflate(secondDisplayContext, layoutId, null);
        // The type given here is overwritten just below; the flags keep the screen lockable while
        // on and dim what is behind the window.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.RGB_888);
        // From Android O apps must use the application overlay type, and older releases use the
        // system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowManager.addView(view, layoutParams);
        return view;
    }


    /**
     * 添加layoutView窗口
     */
    public View addView(View view1){
        // Without a window manager the given view comes back unchanged and is not recorded, so the
        // view field keeps its earlier value.
        if (windowManager == null) {
            return view1;
        }
        view = view1;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.RGB_888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowManager.addView(view, layoutParams);
        return view;
    }

    /**
     * Re-adds the recorded view with the recorded params, so an addView call must have set both
     * before this runs.
     */
    public void presentationAddView(){
        windowManager.addView(view, layoutParams);
    }


    /**
     * 移除layoutView窗口
     */
    public void removeLayoutView(){
        // Removes only when an addView call has recorded a view.
        if (view!=null){
            windowManager.removeView(view);
        }
    }




}
