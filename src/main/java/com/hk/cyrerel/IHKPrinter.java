/*
 * Declares the receipt-printer operations that CyreRelModule calls by the same names: connect over
 * USB, Bluetooth or WiFi, check the link, queue text, codes, pictures, feeds, cuts and dividing
 * lines, then StartPrint and CloseConnect.
 */
package com.hk.cyrerel;

public interface IHKPrinter {
    public abstract void StartConnect();
	public abstract void StartConnectBT(String address);
	public abstract void StartConnectWifi(String ipAddress);
	public abstract boolean IsConnect();
    public abstract void PrintInit();
    public abstract void PrintText(String data, boolean bold, int align, int textSize, int ss, int sr);
    public abstract void PrintOneCode(String data, int width, int height, int readable, int align);
    public abstract void PrintQRCode(String data, int size, int align);
    public abstract void PrintPicture(String data, int align, int width, int height);
    public abstract void AddFeedLine(int length);
    public abstract void AddCutterPaperFeeding(int cutMode, int distance);
    public abstract void PrintDividingLine(int type, int distance);
    public abstract void StartPrint();
    public abstract void CloseConnect();
}
