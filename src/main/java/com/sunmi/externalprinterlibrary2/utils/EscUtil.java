/*
 * Builds the byte commands for an ESC/POS-style receipt printer, and the caller writes them to the
 * device. Each static method returns a new array that starts with 0x1B (ESC) or 0x1D (GS),
 * followed by a command byte and any parameters. Int arguments are narrowed with (byte) casts, so
 * only their low eight bits reach the printer. For example, 300 becomes 44. No method keeps state,
 * but some commands depend on order: getQrcode stores the data and printQrcode prints it, and the
 * barcode width, height and HRI settings apply to the next printBarcode.
 */
package com.sunmi.externalprinterlibrary2.utils;

public class EscUtil {
    public static final byte[] REAL_TIME = new byte[]{};
    /**
     * A single byte rather than an array, so callers must wrap it before sending. It is not final,
     * so it can be reassigned.
     */
    public static byte TAB = 0x09;

    /**
     * customGetId and customGetIdStable send the same six bytes except the last, which is 0x0A
     * here and 0x0B in the Stable form.
     */
    public static byte[] customGetId(){
        return new byte[]{0x1D, 0x28, 0x45, 0x01, 0x00, 0x0A};
    }

    public static byte[] customGetIdStable(){
        return new byte[]{0x1D, 0x28, 0x45, 0x01, 0x00, 0x0B};
    }

    /**
     * cmd goes to BytesUtil.byteMerger after a fixed six-byte header that does not depend on cmd.
     * Its length is not checked here, and a null cmd is passed straight through.
     */
    public static  byte[] customQueryId(byte[] cmd){
        return BytesUtil.byteMerger(new byte[]{0x1D, 0x28, 0x45, 0x05, 0x00, 0x0D}, cmd);
    }

    public static  byte[] customQueryIdStable(byte[] cmd){
        return BytesUtil.byteMerger(new byte[]{0x1D, 0x28, 0x45, 0x05, 0x00, 0x0C}, cmd);
    }

    public static byte[] customQueryStatus(){
        return new byte[]{0x1D, 0x72, 0x01};
    }

    /**
     * Returns exactly the same three bytes as customQueryStatus.
     */
    public static byte[] customQueryStatusStable(){
        return new byte[]{0x1D, 0x72, 0x01};
    }

    public static byte[] customDensity(int density){
        return new byte[]{};
    }

    public static byte[] customSpeed(int speed){
        return new byte[]{};
    }

    public static byte[] customCutter(int cutter){
        return new byte[]{};
    }

    /** 设置字体 */
    public static byte[] customSetFont(int font, int size){
        // Both font and size are cast to a single byte each, so values above 255 keep only their
        // low byte.
        return new byte[]{0x1D, 0x28, 0x45, 0x03, 0x00, 0x06, (byte) font, (byte) size};
    }

    public static  byte[] customQuerySn(){
        return new byte[]{0x1D, 0x49, 0x44};
    }

    public static  byte[] customQueryModel(){
        return new byte[]{0x1D, 0x49, 0x43};
    }

    public static  byte[] customQueryVersion(){
        return new byte[]{0x1D, 0x49, 0x41};
    }

    /**
     * ESC @ resets the printer's formatting settings, such as alignment, bold and underline, to
     * their defaults, so send it before the other setters rather than after them.
     */
    public static byte[] init(){
        return new byte[]{0x1B, 0x40};
    }

    /**
     * 设置打印区域宽度
     * */
    public static byte[] printArea(int k){
        return new byte[]{};
    }

    /**
     * 设置左边距
     * */
    public static byte[] setLeftSpace(int k){
        return new byte[]{};
    }

    /** 设置默认行间距 */
    public static byte[] setDefaultLineSpace(){
        return new byte[]{0x1B, 0x32};
    }
    /** 设置行间距 */
    public static byte[] setLineSpace(int k){
        return new byte[]{};
    }

    /**
     * 反显打印
     * @param b
     *     0：无反显打印
     *     1：反显打印
     */
    public static byte[] setInverse(int b){
        // b is sent unchanged, so any value other than the documented 0 and 1 reaches the printer
        // as is.
        return new byte[]{0x1D, 0x42, (byte) b};
    }

    /**
     * 下划线设置
     * @param b 0:无下划线， 1:1点粗细的下划线， 2:2点粗细的下划线
     * */
    public static byte[] setUnderline(int b){
        return new byte[]{0x1B, 0x2D, (byte) b};
    }

    /**
     * 设置字符放大倍数
     * @param w 宽度倍数
     * @param h 高度倍数
     * */
    public static byte[] setZoom(int w, int h){
        return new byte[]{};
    }

    /**
     * 设置字符是否倒置
     * @param b
     *     <li/>0：不倒置 <li/>1：倒置
     */
    public static byte[] setUpside(int b){
        return new byte[]{0x1B, 0x7B, (byte) b};
    }

    /**
     * 是否粗体，
     * @param b <li/>0：关 <li/>1：开
     * */
    public static byte[] setBold(int b){
        return new byte[]{0x1B, 0x47, (byte) b};
    }

    /**
     * 跳离
     * */
    public static byte[] skipDots(int k){
        // Feeds paper by k dots in one command. Because of the byte cast, a request for 300 dots
        // feeds 44.
        return new byte[]{0x1B, 0x4A, (byte) k};
    }

    /**
     * 跳过N行
     * */
    public static byte[] skipLine(int k){
        // Feeds k lines. The same byte narrowing applies, so k should stay between 0 and 255.
        return new byte[]{0x1B, 0x64, (byte) k};
    }

    /**
     * 绝对距离
     * */
    public static byte[] moveAbsolutePos(int distance){
        return new byte[]{};
    }

    /**
     * 相对距离
     * */
    public static byte[] moveRelativePos(int distance){
        return new byte[]{};
    }

    /**
     * 设置对齐
     * 左0  居中1  右2
     * */
    public static byte[] setAlign(int k){
        // The alignment stays in effect for the lines that follow, until it is set again or init
        // resets it.
        return new byte[]{0x1B, 0x61, (byte) k};
    }

    /**
     * Adds only the four bytes GS v 0 and mode 0, so data must already begin with the width and
     * height bytes, followed by the raster bytes.
     */
    public static  byte[] printBitmap(byte[] data){
        return BytesUtil.byteMerger(new byte[]{0x1D, 0x76, 0x30, 0x00}, data);
    }

    /**
     * The barcode width, height and HRI values persist on the printer and apply to the next
     * printBarcode, so send them first.
     */
    public static byte[] getBarcodeWidth(int barcodeWidth){
        return new byte[]{0x1D, 0x77, (byte) barcodeWidth};
    }

    public static byte[] getBarcodeHeight(int barcodeHeight){
        return new byte[]{0x1D, 0x68, (byte) barcodeHeight};
    }

    public static byte[] getBarcodeHri(int hri){
        return new byte[]{0x1D, 0x48, (byte) hri};
    }

    /**
     * length is written exactly as given and is never compared with data.length. Keeping the two
     * consistent is up to the caller.
     */
    public static byte[] printBarcode(int type, int length, byte[] data){
        return BytesUtil.byteMerger(new byte[]{0x1D, 0x6B, (byte) type, (byte) length}, data);
    }

    /** 存储二维码数据，长度（数据长度+3）按低字节、高字节写入 */
    public static byte[] getQrcode(byte[] data){
        // The length field also counts the three bytes 0x31 0x50 0x30 that follow it. For 300
        // bytes of data the total is 303, which gives a low byte of 47 and a high byte of 1. Data
        // longer than 65532 bytes makes the high byte wrap, and null data throws a
        // NullPointerException.
        return BytesUtil.byteMerger(new byte[]{0x1D, 0x28, 0x6B, (byte) ((data.length + 3) % 256), (byte) ((data.length + 3) / 256), 0x31, 0x50, 0x30}, data);
    }

    public static byte[] getQrcodeSize(int size){
        // size is the last byte of a fixed eight-byte command. The length field 0x03 0x00 covers
        // 0x31, 0x43 and size.
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) size};
    }

    public static byte[] getQrcodeError(int level){
        // Adds 48, the ASCII code for '0', to the level. Level 0 is sent as 48 and level 3 as 51.
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (48 + level)};
    }

    public static byte[] printQrcode(){
        // Prints whatever getQrcode last stored, so it must be sent after getQrcode.
        return  new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
    }

    /**
     * 切纸
     * */
    public static byte[] cut(int k){
        // GS V with a single parameter k, which is sent unchanged.
        return new byte[]{0x1D, 0x56, (byte) k};
    }
    /**
     * 切纸更多
     * */
    public static byte[] cutMore(int mode, int feed){
        // Adds a fourth byte, feed, after mode, so one command carries both the cut mode and its
        // feed amount.
        return new byte[]{0x1D,0x56, (byte) mode, (byte)feed};
    }

    /**
     * 开钱箱指令
     * */
    public static byte[] openCash(){
        return new byte[]{};
    }

    /**
     * ESC t 指令，页码
     * */
    public static byte[] setCodePage(int page){
        // Selects the character table used for the bytes that follow. Text must be encoded for the
        // chosen page before it is sent.
        return new byte[]{0x1B, 0x74, (byte) page};
    }

    /**
     * 进入页模式
     * */
    public static byte[] enterPageMode(){
        // The InPageMode commands below take effect only between enterPageMode and either
        // exitPageMode or printAndExitPageMode.
        return new byte[]{0x1B, 0x4C};
    }

    /**
     * 退出页模式
     * */
    public static byte[] exitPageMode(){
        return new byte[]{0x1B, 0x53};
    }

    /**
     * 清除打印内容
     * */
    public static byte[] clearInPageMode(){
        // Clears the page-mode buffer and prints nothing.
        return new byte[]{0x18};
    }

    /**
     * 打印
     * */
    public static byte[] printInPageMode(){
        // Prints the page buffer but stays in page mode. printAndExitPageMode prints and also
        // leaves page mode.
        return new byte[]{0x1B, 0x0C};
    }

    /**
     * 打印并退出页模式
     * */
    public static byte[] printAndExitPageMode(){
        return new byte[]{0x0C};
    }

    /**
     * 设置打印区域
     * */
    public static byte[] setPrintAreaInPageMode(int xL, int xH, int yL, int yH){
        return new byte[]{};
    }

    /**
     * 设置打印方向
     * */
    public static byte[] setPrintDirectionInPageMode(int model){
        // model is sent as a single unchecked byte.
        return new byte[]{0x1B, 0x54, (byte) model};
    }

    /**
     * 绝对指令打印坐标
     * */
    public static byte[] setAbsolutePrintPositionInPageMode(int print){
        return new byte[]{};
    }

    /**
     * 相对指令打印坐标
     * */
    public static byte[] setRelativePrintPositionInPageMode(int print){
        return new byte[]{};
    }

    public static byte[] clearBuffer(){
        return new byte[]{};
    }

    public static byte[] getPrinterMode(){
        return new byte[]{};
    }

    public static byte[] getPrinterModeStable(){
        return new byte[]{};
    }

    public static byte[] customSetMode(byte ModeByte){
        return new byte[]{};
    }
}
