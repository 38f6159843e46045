/*
 * Bridges a uni-app JavaScript layer to the device's RFID reader SDK, exposing initialisation,
 * inventory, tag read/write and power settings as script-callable methods that report results as
 * JSON objects or integer codes through UniJSCallback. initRFID must succeed first: its listener
 * sets the init flag, obtains the RfidManager and registers the inner RegisterCall, and most other
 * methods answer -10 until then. Tag reads from an inventory arrive asynchronously in
 * RegisterCall, which uses the shared flags inventoryIng, isSingleInventory and isSingleReturn to
 * decide which stored callback receives them. Hex password and data strings are turned into bytes
 * by hexStringToBytes before being passed to the SDK.
 */
package com.selderix.rfidSDK;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ubx.usdk.USDKManager;
import com.ubx.usdk.listener.InitListener;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;
import com.ubx.usdk.rfid.aidl.RfidDate;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RFIDSDKModuleBak extends UniModule {
    private final String TAG = "RFIDSDKModuleBak";

    /**
     * Assigned only in the successful init listener, so it stays null until initRFID succeeds;
     * stopInventory, disconnect and release null-check it, while the other methods rely on the
     * init flag instead.
     */
    private RfidManager mRfidManager;

    private volatile RfidDate mRfidDate;

    /**
     * Receives every tag in continuous inventory through invokeAndKeepAlive, so one registration
     * serves the whole session.
     */
    private UniJSCallback mCallbackDatas;

    /**
     * Notified by stopInventory with invokeAndKeepAlive, so the same callback fires on each stop.
     */
    private UniJSCallback mCBInventoryEnd;

    /**
     * Set true only inside the SDK init listener; initRFID clears it first, and disconnect and
     * release leave it unchanged.
     */
    private boolean init = false;

    /**
     * One instance is created with the module and handed to the SDK on each successful init, so
     * all tag events go through it.
     */
    private RegisterCall mRegisterCall = new RegisterCall();

    /**
     * Replaced on every inventorySingle call and answered with the one-shot invoke when the first
     * tag of that round arrives.
     */
    private UniJSCallback mCallbackSingleDatas;

    /**
     * inventoryIng blocks a second continuous start and any single inventory; isSingleInventory
     * routes tag events to the single callback, and isSingleReturn lets only the first tag of a
     * single round through.
     */
    private boolean inventoryIng = false;
    private boolean isSingleInventory = false;
    private boolean isSingleReturn = true;

    /**
     * 获取数据
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void registerCallbackDatas(UniJSCallback callback) {
        mCallbackDatas = callback;
    }

    @UniJSMethod(uiThread = false)
    public void registerCallbackInventoryEnd(UniJSCallback callback) {
        mCBInventoryEnd = callback;
    }

    /**
     * rfid初始化
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void initRFID(final UniJSCallback callback) {

        Log.v(TAG, "initRFID() ");

        // Cleared before the asynchronous SDK init, so calls made while the service is still
        // starting return -10.
        init = false;

        try {
            //USDKManager管理类初始化
            USDKManager.getInstance().init(new InitListener() {
                @Override
                public void onStatus(boolean status) {

                    if (status) {
                        init = true;

                        Log.d(TAG, "initRfidService: 状态成功");

                        //获取rfid管理类
                        mRfidManager = USDKManager.getInstance().getRfidManager();

                        // The callback is registered before success is reported, so an inventory
                        // started from the success handler already has its tag events routed.
                        mRfidManager.registerCallback(mRegisterCall);

                        JSONObject ret = new JSONObject();
                        ret.put("code", "0");
                        ret.put("retMsg", "init success");
                        callback.invoke(ret);

                    } else {
                        init = false;
                        JSONObject ret = new JSONObject();
                        ret.put("code", "-10");
                        ret.put("retMsg", " call method error");
                        callback.invoke(ret);
                    }

                }
            });

        } catch (Exception ex) {
            // Only a synchronous throw from init lands here, with code -999; a failed status comes
            // through the listener as -10.
            ex.printStackTrace();
            init = false;
            JSONObject ret = new JSONObject();
            ret.put("code", "-999");
            ret.put("retMsg", " Exception:" + ex.getMessage());
            callback.invoke(ret);
        }

    }

    /**
     * 设置目标对象
     *
     * @param targetID
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setQueryMode(final int targetID, final UniJSCallback callback) {

        // The callback gets the bare integer: -10 before init, otherwise 0 without checking what
        // the SDK did.
        int iRet = -10;

        Log.v(TAG, "setQueryMode()  querModel == " + targetID);

        if (init) {

            mRfidManager.setQueryMode(targetID);

            iRet = 0;

        }

        if (callback != null) {
            callback.invoke(iRet);
        }

    }

    /**
     * 执行盘点
     *
     * @param targetID
     * @param callback
     * @return
     */
    @UniJSMethod(uiThread = false)
    public int startInventory(final int targetID, final UniJSCallback callback) {

        // Result codes: -10 before init, -1 if a continuous inventory is already running, else
        // whatever startRead returns.
        int iRet = -10;

        Log.v(TAG, "startInventory()  btSession == " + targetID);

        if (init) {
            if (!inventoryIng) {
                iRet = mRfidManager.startRead();
                // Only a zero from startRead marks the inventory as running; any other code leaves
                // a new start possible.
                inventoryIng = iRet == 0;
                // Switches tag routing back to mCallbackDatas, undoing any earlier single
                // inventory.
                isSingleInventory = false;

                Log.v(TAG, "startInventory() iRet:" + iRet);

            } else {
                Log.v(TAG, "startInventory() inventoryIng:" + inventoryIng);
                iRet = -1;
            }
        }

        if (callback != null) {
            callback.invoke(iRet);
        }

        return iRet;

    }

    /**
     * 单次盘点
     *
     * @param callback
     * @return
     */
    @UniJSMethod(uiThread = false)
    public int inventorySingle(final UniJSCallback callback) {

        int iRet = -10;

        Log.v(TAG, "inventorySingle()   ");
        // Stored before the checks, so the failure answer below and a later tag event can both use
        // it.
        mCallbackSingleDatas = callback;

        if (init) {

            // A single inventory does not set inventoryIng, so startInventory can still be called
            // while it is pending.
            if (!inventoryIng) {

                isSingleInventory = true;
                // Re-arming isSingleReturn lets exactly one tag from this round reach the
                // callback; later tags are dropped until the next call.
                isSingleReturn = true;
                mRfidManager.inventorySingle();

                // Success is answered later from RegisterCall.onInventoryTag, not from this
                // method.
                iRet = 0;

                Log.v(TAG, "startRead() iRet:" + iRet);
            } else {
                Log.v(TAG, "inventorySingle() inventoryIng:" + inventoryIng);
                iRet = -1;
            }

        }
        // Only a failure is answered here.
        if (callback != null) {
            if (iRet != 0) {
                JSONObject ret = new JSONObject();
                ret.put("code", "" + iRet);
                ret.put("retMsg", " call method error");
                callback.invoke(ret);
            }
        }
        return iRet;

    }

    /**
     * 读取标签内存内容
     *
     * @param memBank
     * @param wordAddress
     * @param wordCount
     * @param password
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void readTag(String filterData, final int memBank, final int wordAddress, final int wordCount, final String password, final UniJSCallback callback) {

        //  memBank    读取标签内存空间
        //  wordAdd   起始地址
        //  wordCnt    长度
        //  passwordStr   密码

        int iRet = -10;

        Log.v(TAG, "readTag()  btMemBank == " + memBank
                + "    btWordAdd == " + wordAddress
                + "   btWordCnt == " + wordCount);

        JSONObject ret = new JSONObject();

        if (init) {

            try {

                Log.v(TAG, "checkRaio:" + memBank);

                byte bank = 0;

                // Banks 1, 2 and 3 pass through; any other value, for example 5 or -1, becomes
                // bank 0.
                switch (memBank) {
                    case 1:
                        bank = 1;
                        break;
                    case 2:
                        bank = 2;
                        break;
                    case 3:
                        bank = 3;
                        break;
                    default:
                        bank = 0;
                        break;
                }

                // If the password cannot be converted, for example when it is null or holds a
                // non-hex character, this empty array is passed to the SDK.
                byte[] passwordbytes = new byte[]{};
                try {
                    passwordbytes = hexStringToBytes(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The address and count are narrowed to byte, so 300 becomes 44 and 200 becomes
                // -56 before reaching the SDK.
                String result = mRfidManager.readTag(filterData, bank, (byte) wordAddress, (byte) wordCount, passwordbytes);

                //结果返回
                if (!TextUtils.isEmpty(result)) {
                    // Any non-empty string from the SDK counts as success and is returned as data;
                    // an empty or null result becomes code -2.
                    ret.put("code", "0");
                    ret.put("data", result);
                    ret.put("msg", "set success.");
                } else {
                    ret.put("code", "-2");
                    ret.put("data", "");
                    ret.put("msg", "set fail.");
                }

                if (callback != null) {
                    callback.invoke(ret);
                }
                Log.v(TAG, "readTag:" + result);
                // Returning here leaves the block below only for the not-initialised (-10) and
                // exception (-999) cases.
                return;

            } catch (Exception ex) {
                ex.printStackTrace();
                iRet = -999;
            }

        }

        if (callback != null) {
            ret.put("code", "" + iRet);
            ret.put("data", "read fail.");
            callback.invoke(ret);
        }

    }

    /**
     * 写入标签内存
     *
     * @param btMemBank
     * @param btWordAdd
     * @param btWordCnt
     * @param password
     * @param writeDataStr
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void writeTag(String filterData, final int btMemBank, final int btWordAdd, final int btWordCnt, final String password, final String writeDataStr, final UniJSCallback callback) {

        //  btMemBank    读取标签内存空间
        //  btWordAdd   起始地址
        //  btWordCnt    长度
        //  passwordStr  密码
        //  value   写入内容
        //  callback  回调

        int iRet = -10;

        Log.v(TAG, "readTag()  btMemBank == " + btMemBank
                + "    btWordAdd == " + btWordAdd
                + "   btWordCnt == " + btWordCnt
                + "   writeDataStr == " + writeDataStr);

        JSONObject ret = new JSONObject();

        if (init) {

            try {

                Log.v(TAG, "checkRaio:" + btMemBank);

                byte bank = 0;

                switch (btMemBank) {
                    case 1:
                        bank = 1;
                        break;
                    case 2:
                        bank = 2;
                        break;
                    case 3:
                        bank = 3;
                        break;
                    default:
                        bank = 0;
                        break;
                }

                // Unlike readTag, a password that fails conversion is passed on as null here.
                byte[] passwordbytes = null;
                try {
                    passwordbytes = hexStringToBytes(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] dataBytes = null;
                try {
                    // A failed conversion is reported to the callback and nothing is written.
                    dataBytes = hexStringToBytes(writeDataStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        ret.put("code", "-999");
                        ret.put("msg", "invalid write data.");
                        callback.invoke(ret);
                    }
                    return;
                }

                // Address and word count are narrowed to byte as in readTag; the SDK's integer
                // result becomes the response code.
                iRet = mRfidManager.writeTag(filterData, passwordbytes, bank, (byte) btWordAdd, (byte) btWordCnt,
                        dataBytes);

                Log.v(TAG, "writeTag:" + iRet);
            } catch (Exception ex) {
                ex.printStackTrace();
                iRet = -999;
            }
        }

        if (callback != null) {
            ret.put("code", "" + iRet);
            ret.put("msg", "");
            callback.invoke(ret);
        }

    }

    /**
     * 通过TID写入标签内存
     *
     * @param filterTid
     * @param btMemBank
     * @param btWordAdd
     * @param btWordCnt
     * @param password
     * @param writeDataStr
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void writeTagByTid(String filterTid, final int btMemBank, final int btWordAdd, final int btWordCnt, final String password, final String writeDataStr, final UniJSCallback callback) {

        //  btMemBank    读取标签内存空间
        //  btWordAdd   起始地址
        //  btWordCnt    长度
        //  passwordStr  密码
        //  value   写入内容
        //  callback  回调

        int iRet = -10;

        Log.v(TAG, "readTag()  btMemBank == " + btMemBank
                + "    btWordAdd == " + btWordAdd
                + "   btWordCnt == " + btWordCnt
                + "   writeDataStr == " + writeDataStr);

        JSONObject ret = new JSONObject();

        if (init) {

            try {

                Log.v(TAG, "checkRaio:" + btMemBank);

                byte bank = 0;

                switch (btMemBank) {
                    case 1:
                        bank = 1;
                        break;
                    case 2:
                        bank = 2;
                        break;
                    case 3:
                        bank = 3;
                        break;
                    default:
                        bank = 0;
                        break;
                }

                byte[] passwordbytes = null;
                try {
                    passwordbytes = hexStringToBytes(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // btWordCnt is only logged in this method; the SDK call takes the data as a text
                // string with the bank, address and password.
                iRet = mRfidManager.writeTagByTid(filterTid, bank, (byte) (btWordAdd), passwordbytes,
                        writeDataStr);

                Log.v(TAG, "writeTag:" + iRet);
            } catch (Exception ex) {
                ex.printStackTrace();
                iRet = -999;
            }
        }

        if (callback != null) {
            ret.put("code", "" + iRet);
            ret.put("msg", "");
            callback.invoke(ret);
        }

    }

    /**
     * 设置rfid射频功率
     *
     * @param power
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setPower(int power, UniJSCallback callback) {

        //  btPwr    功率
        //  callback 回调

        Log.v(TAG, "onSelect()  power == " + power);

        int iRet = -10;

        if (init) {

            // The power is narrowed to byte, so values above 127 arrive as negative numbers.
            iRet = mRfidManager.setOutputPower((byte) (power));

        }

        Log.v(TAG, "setPower()   iRet == " + iRet);

        JSONObject ret = new JSONObject();
        if (iRet == 0) {
            ret.put("code", "0");
            ret.put("msg", "set success.");
        } else {
            ret.put("code", "" + iRet);
            ret.put("msg", "set fail.");
        }

        if (callback != null) {
            callback.invoke(ret);
        }

    }

    /**
     * 获取模块设置的读写功率
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getPower(UniJSCallback callback) {


        int power = -10;

        if (init) {
            //获取rfid模块设置的读写功率
            power = mRfidManager.getOutputPower();

            Log.v(TAG, "getPower()   power == " + power);
        }

        JSONObject ret = new JSONObject();
        // Any non-negative reading is a success with the power as text in msg; the pre-init -10 or
        // a negative SDK value becomes the code itself.
        if (power >= 0) {
            ret.put("code", "0");
            ret.put("msg", "" + power);

            Log.v(TAG, "Module OutPutPower get success：" + power);

        } else {
            ret.put("code", String.valueOf(power));
            ret.put("msg", "read power fail:" + power);
        }

        if (callback != null) {
            callback.invoke(ret);
        }

    }

    /**
     * Turns each pair of hex characters into one byte, high digit first; for example "0A1B" gives
     * {0x0A, 0x1B}, and an empty string gives an empty array.
     */
    public static byte[] hexStringToBytes(String hexString) {
        // A null input throws NullPointerException here, which the callers above catch.
        hexString = hexString.toLowerCase();
        // Odd-length input rounds down: "ABC" gives a one-byte array, but reading the missing low
        // digit of the second pair then throws StringIndexOutOfBoundsException.
        final byte[] byteArray = new byte[hexString.length() >> 1];
        int index = 0;
        for (int i = 0; i < hexString.length(); i++) {
            // The loop counter runs over all characters, but this guard ends it after half of
            // them; for "0A1B", index reaches 4 at i = 2 and the array is returned.
            if (index > hexString.length() - 1) {
                return byteArray;
            }
            // Character.digit yields -1 for a non-hex character; -1 & 0xFF is 255, and the byte
            // cast turns it back into -1, so the check below still sees it.
            byte highDit = (byte) (Character.digit(hexString.charAt(index),
                    16) & 0xFF);
            byte lowDit = (byte) (Character.digit(
                    hexString.charAt(index + 1), 16) & 0xFF);
            if (highDit < 0 || lowDit < 0) {
                throw new IllegalArgumentException("not a hex digit: " + hexString);
            }
            // For "ab", 10 << 4 is 160, OR 11 gives 171, stored as byte -85 (0xAB).
            byteArray[i] = (byte) (highDit << 4 | lowDit);
            index += 2;
        }
        return byteArray;
    }

    @UniJSMethod(uiThread = false)
    public void stopInventory() {

        Log.v(TAG, "stopInventory()   ");

        // The running flag is cleared even if the manager is null, so a later startInventory is
        // not blocked.
        if (mRfidManager != null) {
            mRfidManager.stopInventory();
        }
        inventoryIng = false;

        // The calling thread waits 100 ms before the end notice goes out.
        SystemClock.sleep(100);

        if (mCBInventoryEnd != null) {

            JSONObject ret = new JSONObject();
            ret.put("code", "0");
            ret.put("msg", "Inventory end");
            mCBInventoryEnd.invokeAndKeepAlive(ret);
        } else {
            Log.v(TAG, " mCBInventoryEnd == null ");
        }

    }

    @UniJSMethod(uiThread = false)
    public void disconnect() {

        Log.v(TAG, "disconnect()   ");

        // Only the SDK connection is closed; mRfidManager and init are kept, so later calls still
        // pass the init check.
        if (mRfidManager != null) {

            mRfidManager.disConnect();
        }

    }

    @UniJSMethod(uiThread = false)
    public void release() {

        Log.v(TAG, "release()   ");

        if (mRfidManager != null) {

            mRfidManager.release();
        }

    }

    /**
     * 注册rfid业务层命令反馈接口，
     * 盘点标签后的epc号直接回调到这
     */
    class RegisterCall implements IRfidCallback {

        @Override
        public void onInventoryTag(String epc, String data, String rssi) {

            // In single mode only the first tag is reported, through the one-shot invoke; the flag
            // stays set until startInventory clears it, so continuous reports resume only after
            // that.
            if (isSingleInventory) {
                if (isSingleReturn) {
                    // Cleared before the callback runs, so further tags from the same round are
                    // ignored.
                    isSingleReturn = false;
                    Log.v(TAG, "onInventoryTag, EPC:" + epc + " , Data:" + data);

                    JSONObject ret = new JSONObject();
                    ret.put("code", "0");
                    ret.put("retMsg", "");
                    ret.put("epc", epc);
                    ret.put("data", data);
                    ret.put("rssi", rssi);

                    if (mCallbackSingleDatas != null) {
                        mCallbackSingleDatas.invoke(ret);
                    } else {
                        Log.v(TAG, " mCallbackSingleDatas == null ");
                    }

                }
            } else {

                Log.v(TAG, "onInventoryTag, EPC:" + epc + " , Data:" + data);

                JSONObject ret = new JSONObject();
                ret.put("code", "0");
                ret.put("retMsg", "");
                ret.put("epc", epc);
                ret.put("data", data);
                ret.put("rssi", rssi);

                if (mCallbackDatas != null) {
                    // In continuous mode every tag, duplicates included, goes to the kept-alive
                    // data callback.
                    mCallbackDatas.invokeAndKeepAlive(ret);
                } else {
                    Log.v(TAG, " mCallbackDatas == null ");
                }

            }

        }

        @Override
        public void onInventoryTagEnd() {

        }
    }
}
