/*
 * Holds how to reach a reader device: a path, MAC or IP string, a plugin type code and a model
 * name. It converts these to and from a flat JSON object. toJson and parseObj use the same three
 * keys, so a string written by one can be read back by the other.
 */
package com.elmeno.uhf.lib.data;

import org.json.JSONObject;

public class ConnectionInfo {
    public String mDevPathOrMacOrIp;
    public int mPluginType;
    public String mModelName;

    public ConnectionInfo(String devPathOrMacOrIp,  int pluginType, String modelName) {
        mDevPathOrMacOrIp = devPathOrMacOrIp;
        mPluginType = pluginType;
        mModelName = modelName;
    }

    public static ConnectionInfo create(String devPathOrMacOrIp, int pluginType, String modelName) {
        return new ConnectionInfo(devPathOrMacOrIp, pluginType, modelName);
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("devPathOrMacOrIp", mDevPathOrMacOrIp);
            jsonObject.put("pluginType", mPluginType);
            jsonObject.put("modelName", mModelName);
            return jsonObject.toString();
        } catch (Exception e) {
        }

        // Reached only when building the JSON throws, so callers get an empty string instead of an
        // exception.
        return "";
    }

    public static ConnectionInfo parseObj(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String devPathOrMacOrIp = jsonObject.optString("devPathOrMacOrIp");
            // Missing keys do not fail the parse: optString gives "" for absent strings, and an
            // absent pluginType becomes -1.
            int pluginType = jsonObject.optInt("pluginType", -1);
            String modelName = jsonObject.optString("modelName");
            return new ConnectionInfo(devPathOrMacOrIp, pluginType, modelName);
        } catch (Exception e) {
        }
        // Returned when jsonStr cannot be parsed as a JSON object.
        return null;
    }

}
