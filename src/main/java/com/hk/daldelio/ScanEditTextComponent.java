/*
 * Exposes an Android EditText as a uni-app component that reports typed input and barcode-scanner
 * reads to the script side. initComponentHostView builds the EditText, keeps it in scanEd and
 * attaches a TextWatcher. Every non-empty change fires afterTextChanged, and in scan mode a
 * newline in the text marks the end of a scan: the newline is stripped, the text is written back
 * and sent under the event name held in scanEvent. The UniJSMethod methods and the
 * UniComponentProp setters act on scanEd and do nothing while it is null.
 */
package com.hk.daldelio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.utils.UniResourceUtils;

import java.util.HashMap;
import java.util.Map;

//独立实现自定义组件
public class ScanEditTextComponent extends UniComponent<TextView> {
    /**
     * Stored by initComponentHostView; setHaveFocusNoShowSoft casts it to Activity, so it is null
     * until the host view is built.
     */
    public Context mContext;

    public ScanEditTextComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    /**
     * Same object as the host view; each script method checks it for null before use.
     */
    private EditText scanEd;

    /**
     * Read by the TextWatcher on each change, so toggling it through setScanMode takes effect on
     * the next edit.
     */
    public boolean isScanMode = true;

    /**
     * Event name used for scan results; setScanEvent replaces it only with a non-blank name.
     */
    public String scanEvent = "onTel";

    //使用EditText绑定数据
    @Override
    protected EditText initComponentHostView(Context context) {
        // Set before initScan so later methods that need the context can find it.
        mContext = context;
        final EditText editText = new EditText(context);
        scanEd = editText;
        initScan(mContext, editText);
        //监听点击进行触发事件
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fired without parameters, so the script side receives only the event name.
                fireEvent("onClickListener");//点击事件回调uniapp
            }
        });

        return editText;
    }

    /**
     * Static, so changing it affects every instance; passed as the default value to
     * UniResourceUtils.getColor by both color setters.
     */
    public static int defColor = Color.BLACK;

    private void initScan(Context context, final EditText editText) {
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // Runs on every non-empty change before the scan
                                                // check, including the change made by setText below,
                                                // so one scan yields more than one afterTextChanged
                                                // event.
                                                if (!TextUtils.isEmpty(s.toString())) {//输入变化事件
                                                    Map<String, Object> params = new HashMap<>();
                                                    Map<String, Object> detail = new HashMap<>();
                                                    detail.put("text", s.toString());
                                                    params.put("detail", detail);
                                                    fireEvent("afterTextChanged", params);
                                                }
                                                if (isScanMode) {//扫码模式
                                                    // Example: text "12345\n" fires afterTextChanged
                                                    // with "12345\n" and is rewritten to "12345". That
                                                    // rewrite fires afterTextChanged with "12345" but
                                                    // skips this branch because no newline remains, and
                                                    // then scanEvent fires with tel "12345". Text made
                                                    // only of newlines and spaces is cleared instead.
                                                    if (s.toString().indexOf('\n') >= 0) {
                                                        // Removes every newline, including ones inside the
                                                        // text, then trims surrounding whitespace.
                                                        String tel = s.toString().replace("\n", "").trim();
                                                        if (!TextUtils.isEmpty(tel)) {
                                                            // setText re-enters afterTextChanged synchronously,
                                                            // before the following lines run.
                                                            editText.setText(tel);
                                                            editText.requestFocus();
                                                            editText.setFocusable(true);//使输入框获取焦点，可以输入文本（否则不能输入文本）
                                                            editText.setFocusableInTouchMode(true);
                                                            // Selecting the whole code means the next typed or
                                                            // scanned characters replace it rather than append
                                                            // to it.
                                                            editText.setSelection(0,tel.length());
                                                            //扫码模式，识别输入的数据中是否有换行符（表示扫到条码了），有则把条码以"tel"传给uniapp
                                                            Map<String, Object> params = new HashMap<>();
                                                            Map<String, Object> detail = new HashMap<>();
                                                            detail.put("tel", tel);
                                                            params.put("detail", detail);
                                                            fireEvent(scanEvent, params);//扫到条码则触发扫码事件
                                                        } else {
                                                            // Clearing re-enters the watcher with empty text,
                                                            // which fires no event.
                                                            editText.setText("");
                                                        }
                                                    }
                                                }
                                            }
                                        }
        );
    }

    @UniJSMethod(uiThread = true)
    public void setScanMode(boolean mode) {
        this.isScanMode = mode;
    }

    @UniJSMethod(uiThread = true)
    public void setScanEvent(String scanEvent) {//设置扫到码之后触发的事件名称
        // Null, empty and whitespace-only names are ignored, and the current name stays.
        if (!TextUtils.isEmpty(scanEvent) && scanEvent.trim().length() > 0) {//判断setEvent传入参数是否有效
            this.scanEvent = scanEvent;
        }
    }


    //设置文本内容
    @UniJSMethod(uiThread = true)
    public void setText(String text) {
        if (scanEd != null) {
            scanEd.setText(text);
        }
    }

    //获取editText的text
    @UniJSMethod(uiThread = true)
    public void getText(UniJSCallback callback) {
        // While scanEd is null the callback is never invoked, so the script side gets no answer.
        if (scanEd != null) {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("text", scanEd.getText().toString());
            if (null != callback) {
                callback.invoke(jsonObject);
            }
        }
    }

    //设置软键盘获取焦点时是否出现软键盘
    @UniJSMethod(uiThread = true)
    public void setHaveFocusNoShowSoft(boolean flag) {
        try {
            // When the context is not an Activity the cast throws ClassCastException, which the
            // catch only logs.
            Activity activity = (Activity) mContext;
            if (flag) {
                // FLAG_ALT_FOCUSABLE_IM changes how this window relates to the input method;
                // clearing it restores the default.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        } catch (Exception e) {
            L("设置获取焦点不弹出软键盘异常报错：" + e.getMessage());
        }
    }

    //设置获取焦点
    @UniJSMethod(uiThread = true)
    public void setFocus() {
        if (scanEd != null) {
            scanEd.requestFocus();
            scanEd.setFocusable(true);//使输入框获取焦点，可以输入文本（否则不能输入文本）
            scanEd.setFocusableInTouchMode(true);
        }
    }

    //设置失去焦点
    @UniJSMethod(uiThread = true)
    public void clearFocus() {
        if (scanEd != null) {
            scanEd.clearFocus();
        }
    }

    @UniJSMethod(uiThread = true)
    public void setHint(String hint) {
        if (scanEd != null) {
            scanEd.setHint(hint);
        }
    }

    @UniJSMethod(uiThread = true)
    public void setHintTextColor(String hintTextColor) {
        if (scanEd != null) {
            int color = UniResourceUtils.getColor(hintTextColor,defColor);
            scanEd.setHintTextColor(color);
        }
    }


    @UniJSMethod(uiThread = true)
    public void setTextColor(String textColor) {
        if (scanEd != null) {
            int color = UniResourceUtils.getColor(textColor,defColor);
            scanEd.setTextColor(color);
        }
    }

    @UniJSMethod(uiThread = true)
    public void setTextSize(float textSize) {
        // TextView.setTextSize(float) reads the value as scaled pixels (sp).
        if (scanEd != null) {
            scanEd.setTextSize(textSize);
        }
    }

    @UniJSMethod(uiThread = true)
    public void showKeyboard() {
        if (scanEd != null) {
            // 获取InputMethodManager对象
            InputMethodManager imm = (InputMethodManager) scanEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The soft keyboard only attaches to a focused view, so focus is requested first;
                // SHOW_IMPLICIT marks the request as not made explicitly by the user.
                scanEd.requestFocus();// 请求EditText获取焦点
                imm.showSoftInput(scanEd, InputMethodManager.SHOW_IMPLICIT); // 隐式请求显示软键盘
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void hideKeyboard() {
        if (scanEd != null) {
            // 获取InputMethodManager对象
            InputMethodManager imm = (InputMethodManager) scanEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the EditText's window token, so the view must be attached to a window for
                // the keyboard to be hidden.
                imm.hideSoftInputFromWindow(scanEd.getWindowToken(), 0);
            }
        }
    }

    //=============================================================属性===============================================================================================
    @UniComponentProp(name = "hint")
    public void hint(String hint) {
        // Each property setter delegates to the matching script method, so both paths share its
        // null check.
        this.setHint(hint);
    }

    @UniComponentProp(name = "hintTextColor")
    public void hintTextColor(String hintTextColor) {
        this.setHintTextColor(hintTextColor);
    }

    @UniComponentProp(name = "textColor")
    public void textColor(String textColor) {
        this.setTextColor(textColor);
    }

    @UniComponentProp(name = "textSize")
    public void textSize(float textSize) {
        this.setTextSize(textSize);
    }
    //=============================================================属性===============================================================================================






    //================================================================================扩展功能=====================================================================
    public void L(String text) {
        // Logs at error level under a fixed tag; used for the exception caught in
        // setHaveFocusNoShowSoft.
        Log.e("jying-edittext", text);
    }
}
