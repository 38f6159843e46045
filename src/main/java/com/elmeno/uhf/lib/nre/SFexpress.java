/*
 * Holds behavior for one customized build. It checks a system property to detect that build, and
 * it sets antenna read power once for one hardware combination. It also broadcasts the strongest
 * tag from an inventory batch: sendSFEpcData picks a tag through getMaxRSSITag and publishes its
 * EPC hex plus RSSI on ACTION_SF_EPC_SEND under EXTRA_EPC. The settings method reads and writes
 * the RF_ANTPOWER parameter through the UHFManager singleton.
 */
package com.elmeno.uhf.lib.nre;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFexpress {

    private final static String TAG = "SFexpress";

    public final static String ACTION_SF_EPC_SEND = "com.sf.rfid.broadcast.epcData";
    public final static String EXTRA_EPC = "rfid_data";


    /**
     * 是否为定制设备
     */
    public static boolean isMath() {
        // The OEM id property is read only after the device check in UHFConstants passes; any
        // other device gets false at once.
        if (!UHFConstants.isNewlandPDA()) {
            return false;
        }
        String OEM_ID = UHFConstants.getSystemProperties("persist.sys.oem.id", "");
        return "SFexpressUHF".equals(OEM_ID);
    }

    /**
     * SLR1200 + SIM7100E 智能终端RFID模块的默认参数
     *
     * @param model 当前设备的model
     */
    public static void initSFDefaultSettings(Context context, String model) {
        if (UHFConstants.isSLR1200(model) && UHFConstants.isSIM7100(model)) {
            UHFManager uhf = UHFManager.getInstance(context);
            // 设置默认的读功率, 无天线配置时新建一条
            String antpower = uhf.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", "");
            // Stays empty if the stored value is not a JSON array, so the setParam below is
            // skipped and the stored setting is left as it was.
            String initedAntpower = "";
            try {
                JSONArray array;
                if (!TextUtils.isEmpty(antpower)) {
                    array = new JSONArray(antpower);
                } else {
                    array = new JSONArray();
                }

                // Each existing antenna entry keeps its other fields and has only readPower
                // overwritten with 700. With no entries, antenna 1 is created with read power 700
                // and write power 2000.
                if (array.length() > 0) {
                    for (int i = 0, n = array.length(); i < n; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        obj.put("readPower", 700);
                    }
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("antid", 1);
                    obj.put("readPower", 700);
                    obj.put("writePower", 2000);
                    array.put(obj);
                }
                initedAntpower = array.toString();
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(initedAntpower)) {
                uhf.setParam("RF_ANTPOWER","PARAM_RF_ANTPOWER", initedAntpower);
            }
        }
    }

    /**
     * 发送EPC
     */
    public static void sendSFEpcData(Context context, TagInfo[] tags) {
        TagInfo maxRSSITag = getMaxRSSITag(tags);
        // Nothing is broadcast when no tag is above the RSSI floor or the chosen tag has a zero
        // EPC length.
        if (maxRSSITag!=null && maxRSSITag.Epclen > 0) {
            byte[] epcData = Arrays.copyOfRange(maxRSSITag.EpcId, 0, maxRSSITag.Epclen);
            String epc = HexUtil.bytes2HexString(epcData);
            if (!TextUtils.isEmpty(epc)) {
                // The extra is the EPC hex, an underscore, then the RSSI in brackets; an RSSI of
                // -40 gives the hex followed by _[-40].
                String data = epc + "_[" + maxRSSITag.RSSI + "]";
                Intent intent = new Intent(ACTION_SF_EPC_SEND);
                intent.putExtra(EXTRA_EPC, data);
                context.sendBroadcast(intent);
            }
        }
    }

    private static TagInfo getMaxRSSITag(TagInfo[] tagInfos) {
        // Starting at -30 means only tags with RSSI strictly above -30 qualify. On equal RSSI the
        // earlier tag wins, because a later one must be strictly greater. Null or empty input, or
        // all tags at or below -30, yields null.
        int init = -30;
        TagInfo maxRSSITag = null;
        if (tagInfos != null && !(tagInfos.length == 0)) {
            for (TagInfo tagInfo : tagInfos) {
                if (tagInfo.RSSI > init) {
                    init = tagInfo.RSSI;
                    maxRSSITag = tagInfo;
                }
            }
        }
        return maxRSSITag;
    }

    public static final String PARAM_KEY = "SFEXPRESS";
    public static final String PARAM_MIN_RSSI_CAN_SEND = "PARAM_MAX_RSSI_CAN_SEND";

}
