/*
 * Bridges a uni-app/Weex JavaScript layer to the PrintUtil printer SDK. Each JS-callable method
 * runs off the UI thread, reads named fields from a fastjson JSONObject and passes them to
 * PrintUtil, mostly through static calls and sometimes through the instance kept in util. Getters
 * and SDK callbacks do not return values to JS. Instead they fire a global event through
 * mWXSDKInstance whose map holds one "key" entry. initPrinter has to run before the methods that
 * use util, because that field stays null until then. initPrinter also registers listener with the
 * SDK.
 */
package uni.dcloud.io.uniplugin_lcprint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.lc_print_sdk.PrintUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class PrinterModule  extends WXModule {
    /**
     * Tag for every Log.e call in this class, using the fully qualified class name.
     */
    private static final String TAG = PrinterModule.class.getName();
    /**
     * Printer instance returned by PrintUtil.getInstance; it is assigned only in initPrinter and
     * is used by the mark, line-spacing and getLineSpacing methods.
     */
    private PrintUtil util;
    /**
     * Receives SDK callbacks after initPrinter registers it, and turns each callback into a global
     * JS event.
     */
    private PrintUtil .PrinterBinderListener listener = new  PrintUtil .PrinterBinderListener() {

        @Override
        public void onPrintCallback(int key) {
            // The SDK status code is passed through unchanged as "key" on the "onPrintCallback"
            // event.
            Log.e(TAG, "onPrintStatus: " + key);
            Map<String, Object> res = new HashMap<>();
            res.put("key", key);
            mWXSDKInstance.fireGlobalEventCallback("onPrintCallback", res);
        }

        @Override
        public void onVersion(String version) {
             // The payload comes from a fresh PrintUtil.getVersion() call rather than from the
             // version parameter.
             String result = PrintUtil.getVersion();
            Log.e(TAG, "onVersion: " + result);
            Map<String, Object> res = new HashMap<>();
            res.put("key", result);
            // getVersion fires the same "onVersion" event name, so one JS listener receives both
            // the callback result and the explicit query result.
            mWXSDKInstance.fireGlobalEventCallback("onVersion", res);
        }
    };

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        Log.e(TAG, "onActivityCreate: ");
    }

    /**
     * Sync method
     */
    @JSMethod(uiThread = false)
    public JSONObject testSyncFunc( ) {
        // The result goes back to JS directly as the synchronous return value {"code":"success"},
        // and a short toast is shown.
        JSONObject data = new JSONObject();
        data.put("code", "success");
        Toast.makeText(mWXSDKInstance.getContext(), "success", Toast.LENGTH_SHORT).show();

        return data;
    }

    @JSMethod(uiThread = false)
    public JSONObject initPrinter(  ) {
        Log.e(TAG, "initPrinter: ");
        JSONObject data = new JSONObject();
        try {

            // The SDK instance is obtained from the Weex context first, and the static event
            // listener is set after it.
            util = PrintUtil.getInstance(mWXSDKInstance.getContext());
            PrintUtil.setPrintEventListener(listener);
            data.put("code", "success");
        }catch (Exception e){
            e.printStackTrace();
            data.put("code", "error");
        }

        return data;
    }
    @JSMethod(uiThread = false)
    public  void closePrinter(  ) {
        try {
            // Exceptions from closing are only logged, so JS gets no signal if close fails.
            PrintUtil.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public  void setFontSize(JSONObject options ) {
        try {
            // If "fontSize" is missing, fastjson returns null here. Any exception from this read
            // or from the SDK call is caught below and only logged.
            Integer fontSize = options.getInteger("fontSize");
            Log.e(TAG, "setFontSize: " + fontSize );
            PrintUtil.printFontSize(fontSize );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void getFontSize(JSONObject options ) {
        try {
            // The getter pattern used throughout this class: the event name matches the method
            // name and the value goes under "key", e.g. {"key": 24} for size 24.
            int size =  PrintUtil.getFontSize() ;
            Map<String, Object> res = new HashMap<>();
            res.put("key", size);
            mWXSDKInstance.fireGlobalEventCallback("getFontSize", res);
        }catch (Exception e){
            e.printStackTrace();
            // Unlike the setters, this getter rethrows the failure as a RuntimeException after
            // logging it.
            throw new RuntimeException(e);
        }
    }

    @JSMethod(uiThread = false)
    public void setTextBold(JSONObject options ) {
        try {
            // getBoolean returns a Boolean. If "bold" is absent, unboxing it into the primitive
            // throws NullPointerException, and the catch below logs that exception.
            boolean bold = options.getBoolean("bold");
            Log.e(TAG, "setTextBold: " + bold );
            PrintUtil.printTextBold(bold);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void isFontBold(JSONObject options ) {
        try {
            Log.e(TAG, "isFontBold" );
            boolean res =  PrintUtil.isFontBold();
            Map<String, Object> map = new HashMap<>();
            map.put("key", res);
            mWXSDKInstance.fireGlobalEventCallback("isFontBold", map);
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @JSMethod(uiThread = false)
    public void setConcentration(JSONObject options ) {
        try {
            // The print density comes from the JS field "level" and is passed through without any
            // range check.
            Integer level = options.getInteger("level");
            Log.e(TAG, "setConcentration: " + level );
            PrintUtil.printConcentration(level);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void getVersion(JSONObject options ) {
        try {
            Log.e(TAG, "getVersion" );
            String res =  PrintUtil.getVersion();
            Map<String, Object> map = new HashMap<>();
            map.put("key", res);
            // The event is named "onVersion", not "getVersion", which is the same name the
            // listener callback uses.
            mWXSDKInstance.fireGlobalEventCallback("onVersion", map);
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    @JSMethod(uiThread = false)
    public void printEnableMark(JSONObject options ) {
        try {
            // The JS field is "enable", not "isMark".
            Boolean isMark = options.getBoolean("enable");
            PrintUtil.printEnableMark(isMark);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void isBlackLabel( ) {
          // This method has no try block, so SDK exceptions propagate to the Weex caller instead
          // of being logged.
          boolean res =   PrintUtil.isBlackLabel();
            Map<String, Object> map = new HashMap<>();
            map.put("key", res);
            mWXSDKInstance.fireGlobalEventCallback("isBlackLabel", map);
    }

    @JSMethod(uiThread = false)
    public void printGoToNextMark( ) {
        try {
            // This call goes through the util instance instead of the static API, so it requires
            // that initPrinter already ran.
            util.printGoToNextMark();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void printGoToNextMark1(JSONObject options ) {

        // This read happens before the try block, so an exception here is not caught by it.
        Integer distance = options.getInteger("distance");

        try {
            // Same operation as printGoToNextMark, but it passes the caller-supplied "distance".
            util.printGoToNextMark(distance);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void start( ) {
        try {
            PrintUtil.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void resetPrint( ) {
        try {
            Log.e(TAG, "resetPrint: ");
            // Forwards the reset to the SDK, and only logs any failure.
            PrintUtil.resetPrint();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void printLine(JSONObject options ) {
        try {
            // The JS field is named "line_length".
            Integer number = options.getInteger("line_length");
            Log.e(TAG, "printLine: " + number);
            PrintUtil.printLine(number);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void printText(JSONObject options ) {
        try {
            String content = options.getString("content");
            Log.e(TAG, " content " + content );
            PrintUtil.printText(content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void printText2(JSONObject options ) {
        try {
            Integer offset = options.getInteger("offset");
            Integer fontSize = options.getInteger("fontSize");
            Boolean isBold = options.getBoolean("isBold");
            Boolean isUnderLine = options.getBoolean("isUnderLine");
            String content = options.getString("content");
            // Text overload that takes its offset, size, bold and underline settings per call;
            // each value comes from its own JS field.
            PrintUtil.printText(offset,fontSize,isBold,isUnderLine,content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void printQR(JSONObject options ) {
        try {
            Log.e(TAG, "printQR: ");
            String textQR = options.getString("text");
            PrintUtil.printQR(textQR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void printQR2(JSONObject options ) {
        try {
            Log.e(TAG, "printQR: ");
            String textQR = options.getString("text");
            Integer offset = options.getInteger("offset");
            // The JS field "height" is passed as the QR size argument.
            Integer size = options.getInteger("height");
            PrintUtil.printQR(offset,size,textQR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void printBarcode(JSONObject options ) {
        try {
            Log.e(TAG, "printBarcode: ");
            Integer height = options.getInteger("height");
            String barcodeStr = options.getString("text");
            // barcodeType is passed to the SDK as a raw integer, with no mapping in this class.
            Integer barcodeType =  options.getInteger("barcodeType");
            Log.e(TAG, "Barcode text: " + barcodeStr +" height " + height +" barcodeType "+ barcodeType );
           PrintUtil.printBarcode(height,barcodeStr,barcodeType);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void printBarcode2(JSONObject options ) {
        try {
            Log.e(TAG, "printBarcode: ");
            Integer offset = options.getInteger("offset");
            Integer height = options.getInteger("height");
            String barcodeStr = options.getString("text");
            Integer barcodeType =  options.getInteger("barcodeType");
            Integer hriPosition = options.getInteger("hriPosition");
            // Extended barcode call with a leading offset and a trailing hriPosition argument,
            // both read from JS.
            PrintUtil.printBarcode(offset,height,barcodeStr,barcodeType,hriPosition);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @JSMethod(uiThread = false)
    public void setFeedPaperSpace( JSONObject options ) {
        try {
            // The "space" field is passed straight to the SDK, and failures are only logged.
            PrintUtil.setFeedPaperSpace(options.getInteger("space"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void getFeedPaperSpace( JSONObject options ) {
        // This getter and the ones like it have no try block; any exception reaches the Weex
        // caller.
        int res =  PrintUtil.getFeedPaperSpace();
        Map<String, Object> map = new HashMap<>();
        map.put("key", res);
        mWXSDKInstance.fireGlobalEventCallback("getFeedPaperSpace", map);
    }


    @JSMethod(uiThread = false)
    public void setUnwindPaperLen( JSONObject options ) {
        try {
            // The unwind length is read from the JS field "length".
            PrintUtil.setUnwindPaperLen(options.getInteger("length"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void getUnwindPaperLen( JSONObject options ) {
        int res =  PrintUtil.getUnwindPaperLen();
        Map<String, Object> map = new HashMap<>();
        map.put("key", res);
        mWXSDKInstance.fireGlobalEventCallback("getUnwindPaperLen", map);
    }

    @JSMethod(uiThread = false)
    public void setUnderLine( JSONObject options ) {
        try {
            // Underline is toggled by the JS field "enable"; printText2 can set underline per call
            // instead.
            PrintUtil.setUnderLine(options.getBoolean("enable"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void isUnderLine( JSONObject options ) {
        boolean res =  PrintUtil.isUnderLine();
        Map<String, Object> map = new HashMap<>();
        map.put("key", res);
        mWXSDKInstance.fireGlobalEventCallback("isUnderLine", map);
    }



    @JSMethod(uiThread = false)
    public void printBitmap( JSONObject options ) {
        try {
            Integer offset = options.getInteger("offset");
            // Surrounding whitespace is trimmed before decoding. A missing "base64" field makes
            // trim() throw, and the catch below logs it.
            String base64Image = options.getString("base64").trim();
            byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image.
            Bitmap mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The return value of this call is not used; the same mBitmap object is passed on to
            // printBitmap.
            BitmapUtils.compressPic(mBitmap);
            PrintUtil.printBitmap(offset,mBitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void printBitmap2( JSONObject options ) {
        try {
            String base64Image = options.getString("base64").trim();
            byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            BitmapUtils.compressPic(mBitmap);
            // Same decode path as printBitmap, but it calls the SDK overload without an offset.
            PrintUtil.printBitmap(mBitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void setReverse( JSONObject options ) {
        try {
            // The "reverse" flag is unboxed from a Boolean, so a missing field throws inside the
            // try and is only logged.
            PrintUtil.setReverse(options.getBoolean("reverse"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @JSMethod(uiThread = false)
    public void isReverse( JSONObject options ) {
        boolean res =  PrintUtil.isReverse();
        Map<String, Object> map = new HashMap<>();
        map.put("key", res);
        mWXSDKInstance.fireGlobalEventCallback("isReverse", map);
    }
    @JSMethod(uiThread = false)
    public void setLineSpacing( JSONObject options ) {
        try {
            // getFloat returns a Float that is unboxed here. The spacing is applied through util,
            // which needs initPrinter.
            float spacing = options.getFloat("spacing");
           util.setLineSpacing(spacing);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void getLineSpacing( JSONObject options ) {
        // This read dereferences util outside any try block, so it relies on initPrinter having
        // set util.
        float res =  util.getLineSpacing();
        Map<String, Object> map = new HashMap<>();
        map.put("key", res);
        mWXSDKInstance.fireGlobalEventCallback("getLineSpacing", map);
    }
    @JSMethod(uiThread = false)
    public void getsupportprint( JSONObject options ) {
        // The SDK's integer support indicator is passed on unchanged under "key".
        int res =  PrintUtil.getsupportprint();
        Map<String, Object> map = new HashMap<>();
        map.put("key", res);
        mWXSDKInstance.fireGlobalEventCallback("getsupportprint", map);
    }

    }
