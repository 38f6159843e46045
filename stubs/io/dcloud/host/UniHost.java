// Part of the uni-app host stand-in: reads the plug-ins that assets/dcloud_uniplugins.json names,
// runs the hooks, creates a module or component on first use and runs a JS call on it: the method
// of that name (@UniJSMethod, @JSMethod or a component's @UniComponentProp), with the JSON
// arguments converted to its parameter types and a callback for each UniJSCallback parameter.
package io.dcloud.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class UniHost {
    private static final String TAG = "UniHost";

    public final UniSDKInstance instance;
    private final Activity activity;
    private final Map<String, Object> loaded = new LinkedHashMap<>();

    public UniHost(Activity activity) {
        this.activity = activity;
        this.instance = new UniSDKInstance(activity);
    }

    /** The plug-ins that the config file names: type, name, class and hooksClass. */
    static List<JSONObject> plugins(Context context) {
        List<JSONObject> out = new ArrayList<>();
        try (InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject config = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
            for (Object group : config.getJSONArray("nativePlugins")) {
                JSONObject g = (JSONObject) group;
                for (Object p : g.getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) p;
                    plugin.put("hooksClass", g.getString("hooksClass"));
                    out.add(plugin);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("dcloud_uniplugins.json: " + e, e);
        }
        return out;
    }

    /** Runs onCreate of each hooks class once, as the host program does when the app starts. */
    static void startHooks(Application application) {
        List<String> started = new ArrayList<>();
        for (JSONObject plugin : plugins(application)) {
            String hooks = plugin.getString("hooksClass");
            if (hooks == null || started.contains(hooks)) continue;
            started.add(hooks);
            try {
                ((UniAppHookProxy) Class.forName(hooks).getDeclaredConstructor().newInstance()).onCreate(application);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "hook " + hooks + " not started: " + e);
            }
        }
    }

    public Collection<Object> loaded() {
        return new ArrayList<>(loaded.values());
    }

    /** The module or component of that name, created and attached on first use. */
    public Object plugin(String name) {
        Object p = loaded.get(name);
        if (p != null) return p;
        for (JSONObject plugin : plugins(activity)) {
            if (!name.equals(plugin.getString("name"))) continue;
            try {
                Class<?> cls = Class.forName(plugin.getString("class"));
                if ("component".equals(plugin.getString("type"))) {
                    // Each component gets a new empty AbsVContainer and AbsComponentData, and its
                    // view is appended to the activity's page. In uni-app, the parent container
                    // and the component data come from the page's own markup.
                    UniComponent<?> c = (UniComponent<?>) cls.getConstructor(UniSDKInstance.class, AbsVContainer.class,
                            AbsComponentData.class).newInstance(instance, new AbsVContainer(), new AbsComponentData());
                    View view = c.createView();
                    if (activity instanceof HostActivity) ((HostActivity) activity).page.addView(view);
                    p = c;
                } else {
                    WXModule m = (WXModule) cls.getDeclaredConstructor().newInstance();
                    m.attach(instance);
                    p = m;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + name + " can't be loaded: " + e, e);
            }
            loaded.put(name, p);
            return p;
        }
        throw new IllegalArgumentException("no plug-in named " + name);
    }

    /** A JS call: args is a JSON array, one element a parameter; null at a callback's place passes none. */
    public Object call(String pluginName, String method, String args) {
        Object target = plugin(pluginName);
        JSONArray values = args == null || args.isBlank() ? new JSONArray() : JSON.parseArray(args);
        Method m = find(target.getClass(), method);
        Type[] types = m.getGenericParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = i < values.size() ? values.get(i) : null;
            if (types[i] == UniJSCallback.class) {
                params[i] = i < values.size() && v == null ? null : new Callback(instance, pluginName + "." + method);
            } else if (v != null) {
                params[i] = JSON.parseObject(JSON.toJSONString(v), types[i]);
            } else if (m.getParameterTypes()[i].isPrimitive()) {
                params[i] = JSON.parseObject(m.getParameterTypes()[i] == boolean.class ? "false" : "0", types[i]);
            }
        }
        try {
            return m.invoke(target, params);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new IllegalStateException(cause);
        }
    }

    static Method find(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name)) continue;
            if (m.isAnnotationPresent(UniJSMethod.class) || m.isAnnotationPresent(JSMethod.class)) return m;
        }
        for (Method m : cls.getMethods()) {
            UniComponentProp prop = m.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) return m;
        }
        throw new IllegalArgumentException(cls.getName() + " has no JS method " + name);
    }

    /** Delivers what a plug-in hands back to the caller's function. */
    static class Callback implements UniJSCallback {
        final WXSDKInstance instance;
        final String name;

        Callback(WXSDKInstance instance, String name) {
            this.instance = instance;
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            instance.deliver(new HostEvent("callback", name, data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            instance.deliver(new HostEvent("keepAlive", name, data));
        }
    }
}
