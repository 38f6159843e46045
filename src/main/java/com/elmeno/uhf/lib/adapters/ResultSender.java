/*
 * Batches RFID tag results from the reader adapters and delivers them to registered listeners and
 * as broadcasts. sendResult buffers tags in mTagList until a count threshold or a timeout is
 * reached, then posts MSG_SEND_RESULT to the sender thread. That thread forwards each batch as
 * MSG_FINAL_SEND_RESULT to a second, final thread. The final thread can first sleep based on
 * signal strength, then calls the listeners and broadcasts the tags. mTagList and mHasSendDelayMsg
 * are shared by the calling threads and the sender thread under the mTagList lock. disableSender
 * drops queued work until enableSender is called.
 */
package com.elmeno.uhf.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFCommonParams;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFParams;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 盘点结果通道 - 完成结果的发送
 * 广播、 回调方式、 自动填充、 键盘仿真
 */
public class ResultSender {
    private static final String TAG = "ResultSender";

    // 盘点结果回调监听集合
    private final List<IUHFTagInventoryListener> mTagInvCallbackList = Collections.synchronizedList(new ArrayList<IUHFTagInventoryListener>());
    /**
     * Event listeners; sendEventCallback iterates over a copy, so registering or removing during a
     * callback does not disturb the loop.
     */
    private final List<UHFManager.IUHFMiscEventListener> mMiscEventCallbackList = Collections.synchronizedList(new ArrayList<UHFManager.IUHFMiscEventListener>());
    /**
     * True while a MSG_SEND_RESULT_DELAY timeout is queued, so at most one timeout flush is
     * pending; read and written only while holding the mTagList lock.
     */
    private boolean mHasSendDelayMsg = false;
    /**
     * Tags waiting to be sent as one batch; also serves as the lock that keeps buffering and
     * flushing consistent between sendResult and the sender thread.
     */
    private final List<TagInfo> mTagList = Collections.synchronizedList(new ArrayList<TagInfo>());
    /**
     * Volatile because disableSender may run on a different thread from the ones calling
     * sendResult.
     */
    private volatile boolean mSenderEnable = true;
    /**
     * Cleared by the final thread for the whole of a final send, including its finder-mode sleep;
     * in finder mode the sender thread discards batches that arrive while it is false.
     */
    private boolean mCanSend = true;//可以发送读到的标签

    private UHFSettingService mSettingsService;

    private Context mContext;
    private Handler mSenderHandler;
    private Handler mFinalSenderHandler;
    private UHFManager mUHFMgr;

    public ResultSender(Context context, UHFSettingService settingService) {
        mContext = context;
        mSettingsService = settingService;

        // Two separate threads, so a finder-mode sleep on the final thread does not hold up
        // batching and timeout flushing on the sender thread.
        HandlerThread ht = new HandlerThread("SenderHandler", android.os.Process.THREAD_PRIORITY_FOREGROUND);
        ht.start();
        mSenderHandler = new ThirdHandler(ht.getLooper());

        HandlerThread fht = new HandlerThread("FinalSenderHandler", android.os.Process.THREAD_PRIORITY_FOREGROUND);
        fht.start();
        mFinalSenderHandler = new ThirdHandler(fht.getLooper());
        mUHFMgr = UHFManager.getInstance(mContext);
    }

    /**
     * 触发式盘点，注册检测结果回调监听
     *
     * @param listener
     *            盘点结果回调监听接口
     */
    public void registerInventoryListener(IUHFTagInventoryListener listener) {
        if (listener != null) {
            Log.d(TAG, "---registerInventoryListener, before callback.count:="
                    + mTagInvCallbackList.size());
            // Duplicate registration is ignored; contains compares with equals, so the same
            // listener is called once per batch.
            if (!mTagInvCallbackList.contains(listener)) {
                mTagInvCallbackList.add(listener);
                Log.d(TAG,
                        "---registerInventoryListener, after callback.count:="
                                + mTagInvCallbackList.size());
            }
        }
    }

    /**
     * 注销盘点结果监听器, 当目标进程退出后, 建议调用此方法
     *
     * @param listener
     *            盘点结果回调监听接口
     */
    public void removeInventoryListener(IUHFTagInventoryListener listener) {
        // Removing a listener that was never registered, or null, leaves the list unchanged.
        mTagInvCallbackList.remove(listener);
        Log.d(TAG, "---removeInventoryListener, callback.count:="
                + mTagInvCallbackList.size());
    }

    /**
     * 注册 事件监听器 ,进程退出时请调用 removeEventListener() 方法注销
     *
     * @param listener
     */
    public void registerEventListener(UHFManager.IUHFMiscEventListener listener){
        // Null and already-registered listeners are ignored, as for inventory listeners.
        if(listener != null){
            if(!mMiscEventCallbackList.contains(listener)){
                mMiscEventCallbackList.add(listener);
            }
        }
    }

    public void removeEventListener(UHFManager.IUHFMiscEventListener listener){
        mMiscEventCallbackList.remove(listener);
    }

    /**
     * 发送结果到以下通道:广播、 回调方式
     *
     * @param tagInfos 标签数组
     * @param sendExt 其他扩展数据
     */
    public void sendResult(TagInfo[] tagInfos, Bundle sendExt) {
        // The whole method runs under the mTagList lock, so the count check, the flush and
        // mHasSendDelayMsg stay consistent with the timeout handler, which takes the same lock.
        synchronized (mTagList) {
            if (tagInfos == null || tagInfos.length == 0) {
                return;
            }
            if (!mSenderEnable) {
                return;
            }
            // On that PDA type, any extended output mode other than NONE skips the buffer and
            // sends the array straight to the sender thread. A non-numeric setting makes parseInt
            // throw.
            if(UHFConstants.isNewlandPDA()){
                int flag = Integer.parseInt(mUHFMgr.getParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", String.valueOf(UHFParams.EXTEND_OUTPUT_MODE.VALUE_OUTPUT_MODE_NONE)));
                if(flag != UHFParams.EXTEND_OUTPUT_MODE.VALUE_OUTPUT_MODE_NONE) {
                    Message msg = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT, tagInfos);
                    msg.setData(sendExt);
                    msg.sendToTarget();
                    return;
                }
            }
            // Example with the default threshold of 30: with 25 tags buffered and a call bringing
            // 10 more, curCount is 35, so all 35 go out in one message.
            mTagList.addAll(Arrays.asList(tagInfos));
            int curCount = mTagList.size();
            String outputPacketValue = mSettingsService.getParam(
                    "TAG_SENDER",
                    "PARAM_TAG_SENDER_COUNT", "30");
            int outputPacketCount = Integer.parseInt(outputPacketValue);
            if (curCount >= outputPacketCount) {
                // The buffer is about to be emptied, so the pending timeout is cancelled and the
                // flag cleared; the next call below the threshold arms a fresh timer.
                mSenderHandler.removeMessages(ThirdHandler.MSG_SEND_RESULT_DELAY);
                mHasSendDelayMsg = false;
                if (mTagList.size() > 0) {
                    // Snapshot, then clear, so tags that arrive later start a new batch instead of
                    // joining this message.
                    TagInfo[] tmp = mTagList.toArray(new TagInfo[0]);
                    mTagList.clear();
                    Message msg = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT, tmp);
                    msg.setData(sendExt);
                    msg.sendToTarget();
                    Log.d(TAG, String.format("---Send tags on count %d >= %d.", curCount, outputPacketCount));
                }
            } else {
                // Below the threshold, only the first call arms the timeout; later calls inside
                // the window just add to the buffer. The flush then uses the sendExt of the call
                // that armed it.
                if (!mHasSendDelayMsg) {
                    mHasSendDelayMsg = true;
                    // The timeout message carries no tags; the handler takes whatever is in
                    // mTagList when it fires.
                    Message delayMsg = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT_DELAY, null);
                    delayMsg.setData(sendExt);
                    long delayTime = Long.parseLong(mSettingsService.getParam(
                            "TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT",
                            "100"));
                    // A timeout of zero or less posts the flush at once, but it still runs on the
                    // sender thread after this lock is released.
                    if (delayTime > 0) {
                        mSenderHandler.sendMessageDelayed(delayMsg, delayTime);
                    } else {
                        delayMsg.sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * VSWR points bypass the buffer and the mSenderEnable check, and lock on this object rather
     * than on mTagList.
     */
    public synchronized void sendResult(SwrInfo swrInfo) {
        Message msg = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT, swrInfo);
        msg.sendToTarget();
    }

    /**
     * 将 <code>tagInfos</code> 以广播的形式进行发送
     *
     * @param tagInfos
     *            标签数组
     */
    private void sendResultByBroadcast(TagInfo[] tagInfos, Bundle extData) {
        // Empty or null arrays are not broadcast. The start time is 0 when no extras are given, or
        // when the bundle lacks the key.
        if (tagInfos != null && tagInfos.length > 0) {
            long startTime = 0;
            if(extData != null){
                startTime = extData.getLong("extra_start_reading_time");
            }
            Intent intent = new Intent("elmeno.intent.action.uhf.ACTION_RESULT_EX");
            intent.putExtra("tag_info", tagInfos);
            intent.putExtra("extra_start_reading_time", startTime);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Used for VSWR points: the text goes out under the same "tag_info" key as tag arrays, but
     * with a separate action.
     */
    public void sendResultByBroadcast(String sendMsg) {
        if (null != sendMsg){
            Intent intent = new Intent("elmeno.intent.action.uhf.ACTION_SWR_RESULT");
            intent.putExtra("tag_info", sendMsg);
            mContext.sendBroadcast(intent);
            Log.d(TAG,"sendResultByBroadcast: ------");
        }
    }

    /**
     * The caller chooses the action; a null payload is only logged and nothing is sent.
     */
    public void sendResultByBroadcast(Parcelable parcelable, String action) {
        Log.i(TAG,"start sendResultByBroadcast: " + action);
        if (null != parcelable){
            Intent intent = new Intent(action);
            intent.putExtra("tag_info", parcelable);
            mContext.sendBroadcast(intent);
            Log.i(TAG,"end sendResultByBroadcast: " + action);
        }
    }

    /**
     * 将事件回调给所注册的事件监听，并以广播的形式发送事件
     *
     * @param eventType
     *            事件类型
     * @param reportData
     *            事件数据
     */
    public void sendEventCallback(int eventType, Bundle reportData){
        // Listeners run on the caller's thread over a snapshot; an exception from one leaves the
        // method before the broadcast.
        if(!mMiscEventCallbackList.isEmpty()){
            for (UHFManager.IUHFMiscEventListener listener: new ArrayList<UHFManager.IUHFMiscEventListener>(mMiscEventCallbackList)){
                listener.onEventLog(eventType, reportData);
            }
        }
        // The broadcast is sent whether or not any listener is registered.
        Intent intent = new Intent("elmeno.intent.action.UHF_EVENT_REPORT");
        intent.putExtra("event_report_type", eventType);
        intent.putExtra("event_report_data", reportData);
        mContext.sendBroadcast(intent);
    }

    /**
     * 通过调用回调列表中所注册的盘点结果回调监听，逐个回调实体盘点结果标签数组
     *
     * @param tagInfos
     *            标签数组
     */
    private void sendResultByAPI(TagInfo[] tagInfos) {
        if(tagInfos == null || tagInfos.length == 0){
            Log.d(TAG, "---sendResultByAPI, tagInfos.length == 0, return.");
            return;
        }
        // With no listeners nothing is delivered; the embedded-service check only decides whether
        // this is logged.
        if (mTagInvCallbackList.isEmpty()) {
            if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext)){
                Log.d(TAG, "---sendResultByAPI,No result's callback, return.");
                return;
            }
        } else {
            // Snapshot, so listeners can be added or removed during delivery; each call has its
            // own try, so one failing listener does not stop the rest.
            List<IUHFTagInventoryListener> listeners = new ArrayList<IUHFTagInventoryListener>(mTagInvCallbackList);
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                IUHFTagInventoryListener listener = listeners.get(i);
                try {
                    listener.onReadingResult(tagInfos);
                } catch (Exception e) {
                    Log.d(TAG, "sendResultByAPI failed.", e);
                }
            }
        }
    }

    /**
     * 通过参数设置的编码 ，将所获得的标签的 epc ID 进行重新编码为字符串
     *
     * @param data
     *            标签的epc ID
     * @return 编码后的字符串
     */
    @Deprecated
    private String encodeStringBySettings(byte[] data) {
        // Returns null for empty input. Decodes with the charset chosen in the settings and falls
        // back to hex for any other value; a decoding failure yields an empty string.
        if (data == null || data.length == 0) {
            return null;
        }
        int type = mSettingsService.getIntParamValue(
                "DATA_ENCODE",
                "PARAM_DATA_ENCODE", UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_HEX);
        Log.d(TAG, "Data encode:=" + type);
        String ret = "";
        try {
            switch (type) {
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_ASCII:
                    ret = new String(data, "US-ASCII");
                    break;
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_GBK:
                    ret = new String(data, "GBK");
                    break;
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_UTF8:
                    ret = new String(data, "UTF-8");
                    break;
                default:
                    ret = HexUtil.bytes2HexString(data);
            }
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    /**
     * 通过AutoFill 将 sendMsg 的数据进行发送
     *
     * @param sendMsg
     *            将要发送的消息主体
     */
    @Deprecated
    private boolean sendDataByAutoFill(String sendMsg) {
        // Returns true for non-empty input and false for null or empty input.
        boolean ret = false;
        if (!TextUtils.isEmpty(sendMsg)) {
            try {

                Intent autoFillInte = new Intent("elmeno.action.senddata.ACTION_FILL");
                autoFillInte.putExtra("SEND_DATA",
                        sendMsg);
                ret = true;
            } catch (Exception e) {
                Log.w(TAG, "Send data by AutoFill failed", e);
            }
        } else {
            Log.d(TAG, "Send data by AutoFill failed, data is null.");
        }
        return ret;
    }

    /**
     * 通过键盘仿真将 sendMsg 的数据进行发送
     *
     * @param sendMsg
     *            将要发送的消息主体
     */
    @Deprecated
    private boolean sendDataByEmulatorKey(String sendMsg) {
        // Returns true for non-empty input; null or empty input returns false without logging.
        boolean ret = false;

        if (!TextUtils.isEmpty(sendMsg)) {
            try {
                Intent emulatorIntent = new Intent(
                        "elmeno.action.senddata.ACTION_EMULATE");
                emulatorIntent.putExtra("SEND_DATA", sendMsg);

                ret = true;

            } catch (Exception e) {
                Log.w(TAG, "Send data by emulate failed !, cause by : \n"
                        + Log.getStackTraceString(e));
            }
        }
        return ret;
    }

    private boolean sendCustomEmulateKey() {
        // The key code comes from the settings; the NONE value means no key is configured, and the
        // method returns at once.
        int keyCode = mSettingsService.getIntParamValue(
                "OUTPUT_CUSTOM_EMULATE_KEY",
                "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", UHFParams.OUTPUT_CUSTOM_EMULATE_KEY.VALUE_EMULATE_KEYCODE_NONE);
        Log.d(TAG,"sende custom key: " + keyCode);
        if(keyCode == UHFParams.OUTPUT_CUSTOM_EMULATE_KEY.VALUE_EMULATE_KEYCODE_NONE){
            return false;
        }

        // The special-key table is tried first; if it yields 0, the virtual keyboard map (device
        // id -1) with no meta state supplies the character.
        char keychar = UHFParams.getSpecialKeyChar(keyCode);
        KeyCharacterMap CharacterMap = KeyCharacterMap.load(-1);
        if (keychar == 0) {
            keychar = (char) CharacterMap.get(keyCode, 0);
        }
        if (keychar != 0) {
            try {
                // Waits 50 ms before emulating the key; an interrupt or other exception is
                // swallowed and no key is sent.
                Thread.sleep(50);
                sendDataByEmulatorKey(String.valueOf(keychar));
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 通过输出过滤 对读到的标签，进行粗略的过滤
     *
     * @param tagInfos
     *            所读到的原始的标签集合
     * @return tagInfos经过过滤后的集合
     */
    private TagInfo[] filterTags(TagInfo[] tagInfos) {
        if (tagInfos == null || tagInfos.length == 0) {
            return tagInfos;
        }

        // The filter is stored as a JSON string; an empty setting means every tag passes
        // unchanged.
        String tagFilterStr = mSettingsService.getParam(
                "TAG_FILTER",
                "PARAM_TAG_FILTER", "");
        if (TextUtils.isEmpty(tagFilterStr)) {
            return tagInfos;
        }

        int bankEnum = 0;
        int isInvert = 0;
        String fdata = "";
        String startAddrStr = "";
        JSONObject jsonObject = null;
        UHFReader.BANK_TYPE lm = UHFReader.BANK_TYPE.NONE;
        // On a parse error, or an unknown bank number, lm stays NONE. Every tag then gets an empty
        // hex string, so include mode keeps none and exclude mode keeps all.
        try {
            jsonObject = new JSONObject(tagFilterStr);
            bankEnum = jsonObject.optInt("bank");
            fdata = jsonObject.optString("fdata");
            startAddrStr = jsonObject.optString("startaddr");
            isInvert = jsonObject.optInt("isInvert");

            try {
                lm = UHFReader.BANK_TYPE.valueOf(bankEnum);
            } catch (Exception e1) {
            }
        } catch (Exception e) {
        }
        // isInvert 0 means include: keep tags whose hex data starts with fdata. Any other value
        // means exclude: keep the rest.
        boolean blInclude = isInvert == 0;

        List<TagInfo> tmp = new ArrayList<TagInfo>();
        for (TagInfo curTag : tagInfos) {
            // A tag whose data array is null, or whose length field is negative, throws here and
            // is silently left out of the result.
            try {
                String curHexData = "";
                boolean isEmbedTagData = true;
                // TID and USER filters compare the embedded read data; EPC compares the EPC bytes,
                // using the tag's own length field.
                switch (lm) {
                    case TID:
                    case USER:
                        curHexData = HexUtil.bytes2HexString(Arrays.copyOfRange(
                                curTag.EmbededData, 0, curTag.EmbededDatalen));
                        break;
                    case EPC:
                        isEmbedTagData = false;
                        curHexData = HexUtil.bytes2HexString(Arrays.copyOfRange(
                                curTag.EpcId, 0, curTag.Epclen));
                        break;
                    default:
                        isEmbedTagData = false;
                        curHexData = "";
                        break;
                }
                Log.d(TAG, "curHexData:=" + curHexData);

                // A TID or USER tag with no embedded data is kept in both modes, since there is
                // nothing to compare.
                if (isEmbedTagData && TextUtils.isEmpty(curHexData)) {
                    tmp.add(curTag);
                } else {
                    if (blInclude) { //Include
                        if (!TextUtils.isEmpty(curHexData)) {
                            // Prefix match on the hex text. With fdata "E200", a tag reading
                            // "E2003412..." is kept in include mode and dropped in exclude mode;
                            // an empty fdata matches every non-empty value.
                            if (curHexData.startsWith(fdata)) {
                                tmp.add(curTag);
                            }
                        }
                    } else { //Exclude
                        if (TextUtils.isEmpty(curHexData) || !curHexData.startsWith(fdata)) {
                            tmp.add(curTag);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Returns null rather than an empty array when no tag passes.
        if (tmp.size() > 0) {
            TagInfo[] tagInfosTmp = new TagInfo[tmp.size()];
            tmp.toArray(tagInfosTmp);
            return tagInfosTmp;
        } else {
            return null;
        }
    }

    /**
     * 通过于旧 UHFManager.TagInfo 进行转换，所转换的信息与原先数据信息保持一致
     *
     * @param tagInfos
     *            所读到的原始的标签集合
     * @return 新盘点api下 的TagInfo Array
     */
    private com.elmeno.android.uhf.TagInfo[] changeToNewlandPattern(TagInfo[] tagInfos) {
        // Copies every field across to the other TagInfo type in constructor order. A missing or
        // unmappable protocol becomes SL_TAG_PROTOCOL_NONE; empty input returns null.
        List<com.elmeno.android.uhf.TagInfo> tagInfosTmp = new ArrayList<com.elmeno.android.uhf.TagInfo>();
        for (TagInfo tag : tagInfos) {
            com.elmeno.android.uhf.TagInfo.SL_TagProtocol proVal = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
            try {
                if (tag.protocol != null) {
                    proVal = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.valueOf(tag.protocol
                            .value());
                }
            } catch (Exception e) {

            }
            com.elmeno.android.uhf.TagInfo tagTmp = new com.elmeno.android.uhf.TagInfo(
                    tag.AntennaID, tag.Frequency, tag.TimeStamp, tag.EmbededDatalen,
                    tag.EmbededData, tag.Res, tag.Epclen, tag.PC, tag.CRC, tag.EpcId, tag.Phase,
                    proVal, tag.ReadCnt, tag.RSSI);
            tagInfosTmp.add(tagTmp);
        }
        int len = tagInfosTmp.size();
        return len == 0 ? null : tagInfosTmp
                .toArray(new com.elmeno.android.uhf.TagInfo[len]);
    }

    /**
     * 通过所读到的标签 计算出 RSSI 信号值(取最大值)
     *
     * @param tags
     *            所读到标签
     * @return 最大信号值
     */
    private int calculateAvgRSSI(TagInfo[] tags) {
        // Returns the strongest RSSI, not an average. For -62, -48 and -55, the first tag sets
        // curVal to -62, then -48 replaces it, and -55 does not.
        if (tags == null || tags.length == 0) {
            return 0;
        }
        int curVal = 0;
        for (TagInfo tag : tags) {
            if (curVal == 0 || curVal < tag.RSSI) {
                curVal = tag.RSSI;
            }
        }
        return curVal;
    }

    /**
     * 通过 RSSI 信号计算延时时间(ms)
     *
     * @param rssiVal
     *            信号值
     * @return 延时时间
     */
    private int calculateDelayMillTime(int rssiVal) {
        // Maps signal strength to a wait, where stronger means shorter: -48 gives 0, -52 gives
        // 200, -58 gives 500, -65 gives 1000, and -75 or below gives 2000 ms.
        int delayTime = 100;
        delayTime = 0;
        if (rssiVal > -50) {
            delayTime = 0;
        } else if (rssiVal >= -55) {
            delayTime = 200;
        } else if (rssiVal >= -60) {
            delayTime = 500;
        } else if (rssiVal >= -70) {
            delayTime = 1000;
        } else {
            delayTime = 2000;
        }
        return delayTime;
    }

    /**
     * 重新启动发送结果
     */
    public void enableSender() {
        // Only re-allows new sendResult batches; messages dropped by disableSender are not
        // restored.
        mSenderEnable = true;
    }

    /**
     * 禁止发送结果到所注册的回调接口的客户端
     */
    public void disableSender() {
        // Drops queued batches, timeouts and final sends. A final send already running still
        // completes, and tags left in mTagList stay there until a later sendResult flushes them.
        mSenderEnable = false;
        mSenderHandler.removeMessages(ThirdHandler.MSG_SEND_RESULT);
        mSenderHandler.removeMessages(ThirdHandler.MSG_SEND_RESULT_DELAY);
        mFinalSenderHandler.removeMessages(ThirdHandler.MSG_FINAL_SEND_RESULT);
    }

    /**
     * 发送的第二层，最终发送的简介处理
     */
    private class ThirdHandler extends Handler {
        /**
         * Both threads use this class and it dispatches on what (and a VSWR point on its type).
         * Final sends must be posted to mFinalSenderHandler and the other two codes to
         * mSenderHandler.
         */
        public static final int MSG_SEND_RESULT_DELAY = 2;
        public static final int MSG_SEND_RESULT = 1;
        public static final int MSG_FINAL_SEND_RESULT = 3;

        /**
         * Both mSenderHandler and mFinalSenderHandler use this class, each on its own looper.
         */
        public ThirdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the final thread; mCanSend stays false from here until delivery finishes.
            if (msg.what == MSG_FINAL_SEND_RESULT) {
                mCanSend = false;
                TagInfo[] tagInfos = (TagInfo[]) msg.obj;
                Bundle sendExt = msg.getData();
                // In finder mode the delivery is delayed by the strongest RSSI in the batch; for
                // example, a best value of -65 sleeps 1000 ms before listeners are called.
                if("1".equals(mUHFMgr.getParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", "0"))){
                    int delayMillTime = calculateDelayMillTime(calculateAvgRSSI(tagInfos));
                    Log.d(TAG, "----Final delayMs:=" + delayMillTime);
                    if (delayMillTime > 0) {
                        try {
                            Thread.sleep(delayMillTime);
                        } catch (Exception e) {
                        }
                    }
                }
                // Listeners are called first; the broadcast follows only when not running inside
                // the embedded inner service.
                sendResultByAPI(tagInfos);

                boolean isEmbedInNewlandInnerUHFService = UHFConstants.isEmbedInNewlandInnerUHFService(mContext);
                if (!isEmbedInNewlandInnerUHFService) {
                    sendResultByBroadcast(tagInfos, sendExt);
                }

                mCanSend = true;
            }
            if (msg.what == MSG_SEND_RESULT) {
                if (msg.obj instanceof SwrInfo) {
                    // A VSWR point is broadcast as its text, as the adapters send it.
                    sendResultByBroadcast(((SwrInfo) msg.obj).getData());
                    return;
                }
                // In finder mode, while a final send is running or already queued, this batch is
                // discarded rather than requeued, so at most one final send is pending.
                if("1".equals(mUHFMgr.getParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", "0"))){
                    if(!mCanSend){
                        //延时未到不能发送消息
                        return;
                    }
                    if(mFinalSenderHandler.hasMessages(ThirdHandler.MSG_FINAL_SEND_RESULT)){
                        return;
                    }
                }
                TagInfo[] tagInfos = (TagInfo[]) msg.obj;
                Bundle sendExt = msg.getData();
                // Hands the same tag array and extras over to the final thread.
                Message finalSend = Message.obtain(mFinalSenderHandler, MSG_FINAL_SEND_RESULT);
                finalSend.obj = tagInfos;
                finalSend.setData(sendExt);
                finalSend.sendToTarget();
            }

            if (msg.what == MSG_SEND_RESULT_DELAY) {
                // Same lock as sendResult, so no tags are added between taking the snapshot and
                // emptying the buffer.
                synchronized (mTagList) {
                    // Cleared first, so the next sendResult below the threshold can arm a new
                    // timeout.
                    mHasSendDelayMsg = false;
                    if (!mTagList.isEmpty()) {
                        Log.d(TAG, "---Send tags before, cache-count:=" + mTagList.size());
                        List<TagInfo> tmp = new ArrayList<TagInfo>(mTagList);
                        mTagList.removeAll(tmp);
                        TagInfo[] tagInfos = tmp.toArray(new TagInfo[0]);
                        Bundle sendExt = msg.getData();
                        // Posted back to this sender thread as MSG_SEND_RESULT, so timeout batches
                        // pass through the same finder-mode gate as count-triggered ones.
                        Message sendResultMsg = Message.obtain(this, ThirdHandler.MSG_SEND_RESULT, tagInfos);
                        sendResultMsg.setData(sendExt);
                        sendResultMsg.sendToTarget();

                        String tmpVal = mSettingsService.getParam(
                                "TAG_SENDER",
                                "PARAM_TAG_SENDER_TIMEOUT", "100");
                        long oldDelay = Integer.parseInt(tmpVal);
                        Log.d(TAG, String.format("---Send tags by delay:=%s(ms), tag-count:=[%d]", tmpVal, tagInfos.length));
                        if (!mTagList.isEmpty()) {
                            mHasSendDelayMsg = true;
                            Message delayMsg = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT_DELAY, null);
                            delayMsg.setData(sendExt);
                            mSenderHandler.sendMessageDelayed(delayMsg, oldDelay);
                            Log.d(TAG, String.format("---Send tags by delay:=%s(ms), recycle.", tmpVal));
                        }

                    }
                }
            }
        }
    }
}
