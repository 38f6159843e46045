/*
 * Declares label-printer operations: connect over USB or IP, set the page width, height and gap,
 * place text, barcode, QR code and base64 pictures at positions, then print, close and query the
 * connection.
 */
package com.hk.cyrerel.printer;

public interface IHKPrinterLabel {
    public	void StartConnect_LabelUSB	();
    public	void StartConnect_LabelIP	(String ip);
    public	void LabelInit(int pageWidth,int pageHeight,int pageGap);
    public	void PrintText_Label(int horizontal,int vertical,String content,int size);
    public	void PrintOneCode_Label(int horizontal,int vertical,String content,int height);
    public	void PrintQRCode_Label(int horizontal,int vertical,String content,int size);
    public	void PrintPicture_Label(int horizontal,int vertical,String base64Data,int widthEx);
    public	void StartPrint_Label();
    public	void CloseConnect_Label();
    public boolean IsConnect_Label();
}
