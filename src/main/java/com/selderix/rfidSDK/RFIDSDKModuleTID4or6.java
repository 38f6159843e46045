/*
 * Exposes a UHF RFID reader to uni-app JavaScript as a module. initRFID must succeed first,
 * because every reader call checks the init flag it sets and uses the manager it fetches and hooks
 * to RegisterCall. Continuous inventory alternates two TID reads, six words then four, through a
 * Handler loop. Each pass sets inventory parameters, starts reading 70 ms later and is stopped
 * after 600 or 800 ms; the end-of-inventory callback then launches the other pass until
 * stopInventory clears inventoryIng. Tags are filtered by TID length and prefix and streamed to a
 * kept-alive JS callback, while inventorySingle hands only the first tag to a one-shot callback.
 */
package com.selderix.rfidSDK;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ubx.usdk.USDKManager;
import com.ubx.usdk.bean.RfidParameter;
import com.ubx.usdk.listener.InitListener;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;
import com.ubx.usdk.rfid.aidl.RfidDate;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;

public class RFIDSDKModuleTID4or6 extends UniModule {

    private final String TAG = RFIDSDKModuleTID4or6.class.getSimpleName();
    private boolean init = false;

    private RfidManager mRfidManager;
    private UniJSCallback mCallbackDatas;
    private UniJSCallback mCallbackSingleDatas;
    private volatile RfidDate mRfidDate;
    private RegisterCall mRegisterCall = new RegisterCall();
    /**
     * True while a scan started by inventorySingle is active, and it selects the branch
     * onInventoryTag takes. startInventory resets it to false.
     */
    private boolean isSingleInventory = false;
    /**
     * Latch that lets one tag through per inventorySingle call: set true there and cleared when
     * the first tag is reported.
     */
    private boolean isSingleReturn = true;
    private HashMap<String, String> hashMap6wei = new HashMap<>();
    /**
     * TID prefixes, as the first eight hex characters, for which four-word TIDs are accepted by
     * dealDatas; filled by containerMap.
     */
    private HashMap<String, Integer> hashMap4wei = new HashMap<>();
    /**
     * Receives the Inventory end notice from stopInventory; kept alive so it can fire on every
     * stop.
     */
    private UniJSCallback mCBInventoryEnd;

    /**
     * Stores the callback that streams continuous-inventory tags. callbackDatas uses
     * invokeAndKeepAlive, so one registration serves many tags; until it is set, tags are only
     * logged.
     */
    @UniJSMethod(uiThread = false)
    public void registerCallbackDatas(UniJSCallback callbackDatas) {
        this.mCallbackDatas = callbackDatas;
    }

    @UniJSMethod(uiThread = false)
    public void registerCallbackInventoryEnd(UniJSCallback callbackDatas) {
        this.mCBInventoryEnd = callbackDatas;
    }

    /**
     * Receives tag and end-of-inventory events once initRFID registers it, routes each tag by mode
     * and drives the alternation between the six-word and four-word TID passes.
     */
    class RegisterCall implements IRfidCallback {
        @Override
        public void onInventoryTag(String EPC, String data, String RSSI) {
            if (isSingleInventory) {
                // Later tags from the same scan are dropped until inventorySingle re-arms the
                // latch. invoke is used here because the single-tag callback is meant to fire
                // once.
                if (isSingleReturn) {
                    isSingleReturn =false;
                    Log.v(TAG, "onInventoryTag, EPC:" + EPC + " , Data:" + data);
                    JSONObject ret = new JSONObject();
                    ret.put("code", "0");
                    ret.put("retMsg", "");
                    ret.put("epc", EPC);
                    ret.put("data", data);
                    ret.put("rssi", RSSI);
                    if (mCallbackSingleDatas != null) {
                        mCallbackSingleDatas.invoke(ret);
                    } else {
                        Log.v(TAG, " mCallbackSingleDatas == null ");
                    }
                }
            } else {
                // Continuous mode: tags pass through the TID length filter before reaching JS.
                dealDatas(EPC, data ,RSSI);
            }
        }

        @Override
        public void onInventoryTagEnd() {
            // typeInventory names the pass that just ended: 0 is the six-word pass, so the
            // four-word pass follows, and 1 leads back to six. Both reads return at once when
            // inventoryIng is false, so an end event after stopInventory or after a single scan
            // does not restart the loop.
            if (typeInventory == 0) {
                read4Tid();
            }else if(typeInventory == 1){
                read6Tid();
            }
        }
    }

    /**
     * The callback fires from onStatus with code 0 on success or -10 on failure, or with -999 if
     * init itself throws. init is cleared first so reader calls answer -10 until the service
     * reports success.
     */
    @UniJSMethod(uiThread = false)
    public void initRFID(final UniJSCallback callback) {
        // put overwrites existing keys, so repeated initRFID calls keep the table at five entries.
        containerMap();
        Log.v(TAG,"initRFID() ");
        init = false;
        try {
            USDKManager.getInstance().init(new InitListener() {

                @Override
                public void onStatus(boolean status) {
                    if (status) {
                        init = true;
                        Log.d(TAG,  "initRfidService: 状态成功");
                        mRfidManager = USDKManager.getInstance().getRfidManager();
                        // Registering only after success is what connects tag events to
                        // RegisterCall; without it no inventory results arrive.
                        mRfidManager.registerCallback(mRegisterCall);
                        // 成功返回
                        JSONObject data = new JSONObject();
                        data.put("code", "0");
                        data.put("retMsg", "init success");
                        callback.invoke(data);
                    } else {
                        init = false;
                        // 执行方法错误
                        JSONObject data = new JSONObject();
                        data.put("code", "-10");
                        data.put("retMsg", " call method error");
                        callback.invoke(data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            init = false;
            // 捕获错误
            JSONObject data = new JSONObject();
            data.put("code", "-999");
            data.put("retMsg", " Exception:" + e.getMessage());
            callback.invoke(data);
        }

    }

    /**
     * The callback gets a bare integer, 0 when initialized and -10 otherwise, not a JSON object
     * like the other methods.
     */
    @UniJSMethod(uiThread = false)
    public void setQueryMode(int querModel, UniJSCallback callback) {
        int iRet = -10;
        Log.v(TAG,"setQueryMode()  querModel == " + querModel);
        if (init) {
            mRfidManager.setQueryMode(querModel);
            iRet = 0;
        }
        if(callback != null){
            callback.invoke(iRet);
        }
    }

    /**
     * btSession is only logged; the session used comes from the parameters set by read6Tid and
     * read4Tid. The reply 0 is sent as soon as the loop starts, before any tag is read.
     */
    @UniJSMethod(uiThread = false)
    public void startInventory(int btSession, UniJSCallback callback) {
        int iRet = -10;
        Log.v(TAG,"startInventory()  btSession == " + btSession);
        if (init && (mRfidManager != null)) {
            isSingleInventory = false;
            // Begins with the six-word pass; the four-word pass follows from onInventoryTagEnd.
            startRead4or6TID();
            iRet = 0;
            Log.v(TAG, "scanRfid() iRet:" + iRet);
        }

        if (callback != null ) {
            callback.invoke(iRet);
        }
    }

    /**
     * On success nothing is replied here; the same callback later receives the first tag from
     * onInventoryTag. It is called immediately only on failure, with code -10.
     */
    @UniJSMethod(uiThread = false)
    public void inventorySingle(UniJSCallback callback) {
        int iRet = -10;
        Log.v(TAG,"inventorySingle()   ");
        this.mCallbackSingleDatas = callback;
        if (init) {
            isSingleInventory = true;
            // Re-arming the latch lets this scan's first tag through even if an earlier scan
            // already cleared it.
            isSingleReturn = true;
            mRfidManager.scanRfid();
            iRet = 0;
            Log.v(TAG, "startRead() iRet:" + iRet);
        }
        if (callback != null && iRet != 0) {
            // 执行方法错误
            JSONObject data = new JSONObject();
            data.put("code", "" + iRet);
            data.put("retMsg", " call method error");
            callback.invoke(data);
        }
    }


    /**
     * Reads btWordCnt words starting at word btWordAdd of bank btMemBank on the tag with epcStr.
     * Replies 0 with the hex data, -2 when the SDK returns empty or null, -10 when not initialized
     * and -999 on an exception.
     */
    @UniJSMethod(uiThread = false)
    public void readTag(String epcStr,int btMemBank, int btWordAdd, int btWordCnt, String passwordStr, UniJSCallback callback) {
        JSONObject data = new JSONObject();
        int iRet = -10;
        Log.v(TAG,"readTag()  btMemBank == "+btMemBank + "    btWordAdd == "+btWordAdd +"   btWordCnt == "+btWordCnt);
        if (init) {
            try {
                Log.v(TAG,"checkRaio:" + btMemBank);
                // Banks 1 to 3 keep their value and any other number is sent as bank 0; for
                // example 7 becomes 0.
                if (btMemBank == 1) {
                    //EPC
                    btMemBank = 1;
                } else if (btMemBank == 2) {
                    //TID
                    btMemBank = 2;
                } else if (btMemBank == 3) {
                    //USER
                    btMemBank = 3;
                } else {
                    btMemBank = 0;
                }
                // If the password is not valid hex, the error is only logged and the empty array
                // is sent.
                byte[] PassWord = new byte[0];
                try {
                    PassWord = hexStringToBytes(passwordStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String strData;
                // The ints are narrowed to byte, so values above 127 become negative and above 255
                // wrap; for example a count of 260 is sent as 4.
                strData = mRfidManager.readTag(epcStr, (byte) btMemBank, (byte) btWordAdd, (byte) btWordCnt, PassWord);
                // 成功返回
                if (!TextUtils.isEmpty(strData)) {
                    data.put("code", "0");
                    data.put("data", "" + strData);
                    data.put("msg", "set success.");
                } else {
                    // 异常返回
                    data.put("code", "-2");
                    data.put("data", "");
                    data.put("msg", "set fail.");
                }
                if (callback != null) {
                    callback.invoke(data);
                }
                Log.v(TAG,"readTag:" + strData);
                // Returning here leaves the generic reply below to the not-initialized and
                // exception cases.
                return;

            } catch (Exception e) {
                e.printStackTrace();
                iRet = -999;
            }
        }
        // On this path the data field carries the text read fail. instead of tag data.
        if (callback != null) {
            data.put("code", "" + iRet);
            data.put("data", "read fail.");
            callback.invoke(data);
        }

    }

    /**
     * Writes hex data to the tag with epcStr. The reply code is the SDK's return value, -10 when
     * not initialized or -999 on an exception, and msg is left empty.
     */
    @UniJSMethod(uiThread = false)
    public void writeTag(String epcStr, int btMemBank, int btWordAdd, int btWordCnt, String passwordStr, String writeDataStr, UniJSCallback callback) {
        JSONObject data = new JSONObject();
        int iRet = -10;
        Log.v(TAG,"readTag()  btMemBank == "+btMemBank + "    btWordAdd == "+btWordAdd +
                "   btWordCnt == "+btWordCnt+"   writeDataStr == "+writeDataStr);
        if (init) {
            try {
                Log.v(TAG,"checkRaio:" + btMemBank);
                if (btMemBank == 1) {
                    //EPC
                    btMemBank = 1;
                } else if (btMemBank == 2) {
                    //TID
                    btMemBank = 2;
                } else if (btMemBank == 3) {
                    //USER
                    btMemBank = 3;
                } else {
                    btMemBank = 0;
                }

                // Unlike readTag, a password that fails to parse stays null when passed to the
                // SDK.
                byte[] PassWord = null;
                try {
                    PassWord = hexStringToBytes(passwordStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Invalid write data, unlike an invalid password, ends the call with -999 before
                // anything is sent to the tag.
                byte[] mWriteData = null;
                try {
                    mWriteData = hexStringToBytes(writeDataStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        data.put("code", "-999");
                        data.put("msg", "invalid write data.");
                        callback.invoke(data);
                    }
                    return;
                }

                iRet = mRfidManager.writeTag(epcStr, PassWord, (byte) btMemBank, (byte) btWordAdd, (byte) btWordCnt,mWriteData);
                Log.v(TAG,"writeTag:" + iRet);

            } catch (Exception e) {
                e.printStackTrace();
                iRet = -999;
            }
        }
        if(callback != null){
            data.put("code", "" + iRet);
            data.put("msg", "");
            callback.invoke(data);
        }
    }
    /**
     * Same flow as writeTag, but addresses the tag by its TID and hands writeDataStr to the SDK as
     * the string itself; btWordCnt is only logged.
     */
    @UniJSMethod(uiThread = false)
    public void writeTagByTid(String TidStr,int btMemBank, int btWordAdd, int btWordCnt, String passwordStr, String writeDataStr, UniJSCallback callback) {
        JSONObject data = new JSONObject();
        int iRet = -10;
        Log.v(TAG,"readTag()  btMemBank == "+btMemBank + "    btWordAdd == "+btWordAdd +
                "   btWordCnt == "+btWordCnt+"   writeDataStr == "+writeDataStr);
        if (init) {
            try {
                Log.v(TAG,"checkRaio:" + btMemBank);
                if (btMemBank == 1) {
                    //EPC
                    btMemBank = 1;
                } else if (btMemBank == 2) {
                    //TID
                    btMemBank = 2;
                } else if (btMemBank == 3) {
                    //USER
                    btMemBank = 3;
                } else {
                    btMemBank = 0;
                }

                byte[] PassWord = null;
                try {
                    PassWord = hexStringToBytes(passwordStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iRet = mRfidManager.writeTagByTid(TidStr,(byte) btMemBank, (byte) btWordAdd, PassWord,writeDataStr);
                Log.v(TAG,"writeTag:" + iRet);

            } catch (Exception e) {
                e.printStackTrace();
                iRet = -999;
            }
        }
        if(callback != null){
            data.put("code", "" + iRet);
            data.put("msg", "");
            callback.invoke(data);
        }
    }
    /**
     * setOutputPower's result is reported as is: 0 gives set success., any other value becomes the
     * code with set fail., and -10 means not initialized.
     */
    @UniJSMethod(uiThread = false)
    public void setPower(int power, UniJSCallback callback) {
        int iRet = -10;
        Log.v(TAG,"onSelect()  power == " + power);

        if (init) {
            iRet = mRfidManager.setOutputPower((byte) power);
        }
        Log.v(TAG,"setPower()   iRet == " + iRet);

        JSONObject data = new JSONObject();
        // 成功返回
        if (iRet == 0) {
            data.put("code", "0");
            data.put("msg", "set success.");
        } else {
            // 异常返回
            data.put("code", "" + iRet);
            data.put("msg", "set fail.");
        }

        if (callback != null) {
            callback.invoke(data);
        }
    }

    /**
     * A non-negative getOutputPower result is the power itself and goes back in msg with code 0; a
     * negative one, including -10 when not initialized, becomes the code.
     */
    @UniJSMethod(uiThread = false)
    public void getPower(UniJSCallback callback) {
        int result = -10;
        if (init) {
            result = mRfidManager.getOutputPower();
            Log.v(TAG,"getPower()   power == " + result);
        }
        JSONObject data = new JSONObject();
        if (result >= 0) {
            String msg = result + "";
            Log.v(TAG, "Module OutPutPower get success：" + msg);
            data.put("code", "0");
            data.put("msg", "" + result);
        } else {
            // 异常返回
            String msg = "read power fail:" + result;
            data.put("code", "" + result);
            data.put("msg", msg);
        }
        if (callback != null) {
            callback.invoke(data);
        }
    }


    /**
     * Converts pairs of hex digits, either case, into bytes: 1A2B gives 0x1A and 0x2B. i is the
     * output index while index walks the string two characters at a time; the early return ends
     * the loop once index passes the last character, here at i = 2 with index 4.
     */
    public static byte[] hexStringToBytes(String hexString) {
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() >> 1];
        int index = 0;
        for (int i = 0; i < hexString.length(); i++) {
            if (index > hexString.length() - 1) {
                return byteArray;
            }
            // Character.digit gives -1 for a non-hex character; masking with 0xFF and casting back
            // to byte yields -1 again, so the sign check below catches it.
            byte highDit = (byte) (Character.digit(hexString.charAt(index), 16) & 0xFF);
            byte lowDit = (byte) (Character.digit(hexString.charAt(index + 1), 16) & 0xFF);
            if (highDit < 0 || lowDit < 0) {
                throw new IllegalArgumentException("not a hex digit: " + hexString);
            }
            // Puts the high digit in the upper four bits: 1 and a give 0x1A.
            byteArray[i] = (byte) (highDit << 4 | lowDit);
            index += 2;
        }
        return byteArray;
    }


    /**
     * Clears inventoryIng and queues STOP, pauses 100 ms, then reports Inventory end through the
     * kept-alive end callback when one is registered.
     */
    @UniJSMethod(uiThread = false)
    public void stopInventory() {
        Log.v(TAG,"stopInventory()   ");
        stopRead4or6TID();
        SystemClock.sleep(100);
        if (mCBInventoryEnd != null) {
            // 执行方法成功
            JSONObject data = new JSONObject();
            data.put("code", "0");
            data.put("msg", "Inventory end");
            mCBInventoryEnd.invokeAndKeepAlive(data);
        } else {
            Log.v(TAG," mCBInventoryEnd == null ");
        }

    }

    /**
     * The null check covers calls made before initRFID has fetched a manager.
     */
    @UniJSMethod(uiThread = false)
    public void disconnect() {
        Log.v(TAG,"disconnect()   ");
        if (mRfidManager != null) {
            mRfidManager.disConnect();
        }
    }

    /**
     * Same null guard as disconnect.
     */
    @UniJSMethod(uiThread = false)
    public void release() {
        Log.v(TAG,"release()   ");
        if (mRfidManager != null) {
            mRfidManager.release();
        }
    }


    /**
     * Builds the same JSON shape as single-tag results but uses invokeAndKeepAlive so the
     * registered callback receives every tag of the continuous inventory.
     */
    private void callbackDatas(String EPC, String data ,String RSSI) {
        Log.v(TAG, "onInventoryTag, EPC:" + EPC + " , Data:" + data);
        JSONObject ret = new JSONObject();
        ret.put("code", "0");
        ret.put("retMsg", "");
        ret.put("epc", EPC);
        ret.put("data", data);
        ret.put("rssi", RSSI);
        if (mCallbackDatas != null) {
            mCallbackDatas.invokeAndKeepAlive(ret);
        } else {
            Log.v(TAG," mCallbackDatas == null ");
        }
    }

    /**
     * Keys are compared with the first eight characters of the TID exactly as returned, so case
     * matters: a lowercase TID does not match.
     */
    private void containerMap() {
        hashMap4wei.put("E2006003", 4);
        hashMap4wei.put("E2006004", 4);
        hashMap4wei.put("E282403B", 4);
        hashMap4wei.put("E282402D", 4);
        hashMap4wei.put("E200B080", 4);
    }
      /**
       * Filters by TID length in hex characters, four per word. Sixteen characters is four words
       * and is reported only when its first eight match a known prefix, so E2006003 followed by
       * eight more digits passes. Twenty-four characters, any other length and empty or null data
       * are all reported.
       */
      private void dealDatas(String EPC, String data ,String RSSI){
          if (!TextUtils.isEmpty(data)) {
              int size = data.length();
              if (size == 16) {
                  // 4-word TIDs are only reported for known chip prefixes
                  String substring = data.substring(0, 8);
                  if (hashMap4wei.containsKey(substring)) {
                      callbackDatas(EPC, data,RSSI);
                  }
              } else if (size == 24) {
                  callbackDatas(EPC, data,RSSI);
              } else {
                  callbackDatas(EPC, data,RSSI);
              }
          }else {
              callbackDatas(EPC, data,RSSI);
          }
      }
    /**
     * True from startRead4or6TID until stopRead4or6TID; each step of the pass loop checks it, so a
     * stop ends the cycle.
     */
    private boolean    inventoryIng = false;

      /**
       * Configures a continuous TID inventory of four words from word 0 in session 1, then queues
       * MSG_4_TID so reading starts 70 ms later. typeInventory is set to 1 so the next end event
       * switches back to six words.
       */
      private void read4Tid(){
          if (!inventoryIng) {
              return;
          }
          typeInventory = 1;
          RfidParameter inventoryParameter = mRfidManager.getInventoryParameter();  //获取参数
          inventoryParameter.IvtType = 1; //盘存类型：0为单步盘存，1为连续盘存
          inventoryParameter.Memory = 2;  //扫描的标签区， 1为EPC，2为TID，3为USER
          inventoryParameter.WordPtr = 0; //开始地址
          inventoryParameter.Session = 1; //会话类型
          inventoryParameter.Length = 4;  //扫描长度 按字读
          mRfidManager.setInventoryParameter(inventoryParameter); //修改盘存参数后 调用该方法进行设置
          Log.i(TAG,"tid    4");
          handler.sendEmptyMessageDelayed(MSG_4_TID,70);

      }
 /**
  * Records which pass is running: read6Tid sets 0 and read4Tid sets 1, and onInventoryTagEnd reads
  * it to choose the next pass.
  */
 private int typeInventory = 0;//0为6位，1为4位

    /**
     * Six-word counterpart of read4Tid; once MSG_6_TID fires its pass runs 600 ms instead of 800
     * ms.
     */
    private void read6Tid(){
        if (!inventoryIng) {
            return;
        }
        typeInventory = 0;
        RfidParameter inventoryParameter = mRfidManager.getInventoryParameter();  //获取参数
        inventoryParameter.IvtType = 1; //盘存类型：0为单步盘存，1为连续盘存
        inventoryParameter.Memory = 2;  //扫描的标签区， 1为EPC，2为TID，3为USER
        inventoryParameter.WordPtr = 0; //开始地址
        inventoryParameter.Session = 1; //会话类型
        inventoryParameter.Length = 6;  //扫描长度 按字读
        mRfidManager.setInventoryParameter(inventoryParameter); //修改盘存参数后 调用该方法进行设置
        Log.i(TAG,"tid    6");
        handler.sendEmptyMessageDelayed(MSG_6_TID,70);
    }
      /**
       * The flag must be set before read6Tid, which otherwise returns at once.
       */
      private void startRead4or6TID(){
          inventoryIng = true;
          read6Tid();
      }
      /**
       * Clearing the flag first makes pending MSG_4_TID or MSG_6_TID messages skip startRead and
       * keeps the next end event from starting another pass; STOP then empties the queue and halts
       * the reader.
       */
      private void stopRead4or6TID(){
          inventoryIng = false;
          if(handler!=null)
            handler.sendEmptyMessage(STOP);
      }

      /**
       * Message codes for the pass loop: the two TID codes start reading and STOP ends the current
       * pass.
       */
      private final int MSG_4_TID = 0;
      private final int MSG_6_TID = 1;
      private final int STOP = 2;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created this module instance.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_4_TID){
                // Rechecked because a stop may arrive during the 70 ms delay.
                if (inventoryIng) {
                    mRfidManager.startRead();    //开启连续盘存
                    // Schedules the end of this four-word pass 800 ms after reading starts.
                    handler.sendEmptyMessageDelayed(STOP,800);
                }
            }else if(msg.what == MSG_6_TID){
                if (inventoryIng) {
                    mRfidManager.startRead();    //开启连续盘存
                    handler.sendEmptyMessageDelayed(STOP,600);
                }
            }else if(msg.what == STOP){
                Log.i(TAG,"OendO     stopInventory()");
                // Drops every pending message, such as a start not yet run or a second STOP,
                // before halting the reader.
                handler.removeCallbacksAndMessages(null);
                if (mRfidManager != null) {
                    mRfidManager.stopInventory();
                }
            }
        }
    };


}
