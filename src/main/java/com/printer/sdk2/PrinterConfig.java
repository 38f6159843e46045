package com.printer.sdk2;

import com.printer.sdk2.model.Dpi;
import com.printer.sdk2.model.Instruction;
import com.printer.sdk2.model.PaperType;
import com.printer.sdk2.model.PrintMode;
import com.printer.sdk2.model.TearMode;

/**
 * Label and printer settings for CommandBuilder. Sizes in mm, offsets in dots.
 */
public class PrinterConfig {
    private Instruction instruction = Instruction.ESC;
    private Dpi dpi = Dpi.DPI_203;
    private int labelWidth = 58;
    private int labelHeight = 40;
    /**
     * Rotation and both offsets start at 0.
     */
    private int rotation;
    private int xOffset;
    private int yOffset;
    /**
     * A float, so a fractional speed such as 2.5 is kept.
     */
    private float speed = 4;
    private int density = 8;
    /**
     * These four flags all start false. Setters are the only way to turn them on.
     */
    private boolean beep;
    private boolean compressBitmap;
    private boolean bitmapShake;
    private boolean slice;
    private PaperType paperType = PaperType.PAPER_TYPE_INTERVAL;
    private TearMode tearMode = TearMode.TEAR;
    /**
     * Gap and black-line height both start at 2.
     */
    private int gap = 2;
    private int blackLineHeight = 2;
    private PrintMode printMode = PrintMode.DIRECT_THERMAL;

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public Dpi getDpi() {
        return dpi;
    }

    public void setDpi(Dpi dpi) {
        this.dpi = dpi;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    /**
     * No range check is done here, so a zero or negative width is stored as given. Label height
     * behaves the same way.
     */
    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The accessor names keep a lower-case x and y: getxOffset, setxOffset, getyOffset and
     * setyOffset.
     */
    public int getxOffset() {
        return xOffset;
    }

    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getDensity() {
        return density;
    }

    /**
     * Not clamped here. A value outside what the printer accepts is passed on unchanged.
     */
    public void setDensity(int density) {
        this.density = density;
    }

    public boolean isBeep() {
        return beep;
    }

    public void setBeep(boolean beep) {
        this.beep = beep;
    }

    public boolean isCompressBitmap() {
        return compressBitmap;
    }

    public void setCompressBitmap(boolean compressBitmap) {
        this.compressBitmap = compressBitmap;
    }

    public boolean isBitmapShake() {
        return bitmapShake;
    }

    public void setBitmapShake(boolean bitmapShake) {
        this.bitmapShake = bitmapShake;
    }

    public boolean isSlice() {
        return slice;
    }

    public void setSlice(boolean slice) {
        this.slice = slice;
    }

    public PaperType getPaperType() {
        return paperType;
    }

    /**
     * Paper type, tear mode and print mode accept any value, including null, which replaces the
     * default.
     */
    public void setPaperType(PaperType paperType) {
        this.paperType = paperType;
    }

    public TearMode getTearMode() {
        return tearMode;
    }

    public void setTearMode(TearMode tearMode) {
        this.tearMode = tearMode;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getBlackLineHeight() {
        return blackLineHeight;
    }

    public void setBlackLineHeight(int blackLineHeight) {
        this.blackLineHeight = blackLineHeight;
    }

    public PrintMode getPrintMode() {
        return printMode;
    }

    public void setPrintMode(PrintMode printMode) {
        this.printMode = printMode;
    }
}
