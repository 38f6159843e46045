/*
 * Turns one label image into printer command objects for four command languages: ESC, TSPL, ZPL
 * and CPCL. buildCommands scales the image onto a canvas sized from the label dimensions and may
 * rotate it. It then passes the image to the builder chosen by config.getInstruction(). Each
 * builder reads paper type, tear mode, density, speed, offsets and beep from the same
 * PrinterConfig and returns Cmd objects in send order. When slicing is enabled, images taller than
 * 720 rows are cut into horizontal strips by sliceBitmap.
 */
package com.printer.sdk2;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.printer.sdk2.command.Cmd;
import com.printer.sdk2.command.Cpcl;
import com.printer.sdk2.command.EscCommand;
import com.printer.sdk2.command.Tspl;
import com.printer.sdk2.command.Zpl;
import com.printer.sdk2.command.zpl.BitmapDataFormat;
import com.printer.sdk2.model.Dpi;
import com.printer.sdk2.model.PaperType;
import com.printer.sdk2.model.PrintMode;
import com.printer.sdk2.model.TearMode;

import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {

    // 按指定高度把位图切成多段，最后一段取剩余高度
    public static List<Bitmap> sliceBitmap(Bitmap bitmap, int sliceHeight) {
        List<Bitmap> bitmapList = new ArrayList<>();
        // times is the ceiling of height/sliceHeight. A 250-row image with sliceHeight 100 gives
        // strips of 100, 100 and 50 rows, and a 300-row image gives three full strips. A 0-row
        // image yields an empty list, and sliceHeight 0 throws ArithmeticException.
        int times;
        if (bitmap.getHeight() % sliceHeight == 0) {
            times = bitmap.getHeight() / sliceHeight;
        } else {
            times = bitmap.getHeight() / sliceHeight + 1;
        }
        for (int i = 0; i < times; i++) {
            int posY = sliceHeight * i;
            int width = bitmap.getWidth();
            int height;
            // Only the last strip takes the remainder, so strip heights sum to the source height
            // and no strip reads past the bottom edge.
            if (i == times - 1) {
                height = bitmap.getHeight() - posY;
            } else {
                height = sliceHeight;
            }
            Bitmap iBit = Bitmap.createBitmap(bitmap, 0, posY, width, height, null, false);
            bitmapList.add(iBit);
        }
        return bitmapList;
    }

    /**
     * The canvas is the label width and height multiplied by 8 for DPI_203 and by 12 otherwise, so
     * a 50 x 30 label becomes 400 x 240 pixels or 600 x 360. Scaling comes before rotation, so a
     * 90-degree turn makes 400 x 240 into 240 x 400, and every builder sizes its commands from the
     * rotated image.
     */
    public static List<Cmd> buildCommands(PrinterConfig config, Bitmap bitmap, int count) {

        Dpi dpi = config.getDpi();
        // 设置到指定画布上
        Bitmap bmp = BitmapUtils.resizeToCanvas(bitmap, dpi == Dpi.DPI_203 ? config.getLabelWidth() * 8 : config.getLabelWidth() * 12,
                config.getDpi() == Dpi.DPI_203 ? config.getLabelHeight() * 8 : config.getLabelHeight() * 12);
        // 旋转
        if (config.getRotation() != 0) {
            // createBitmap with a rotation matrix sizes the result to the rotated bounds, so width
            // and height swap for 90 or 270 degrees.
            Matrix matrix = new Matrix();
            matrix.postRotate(config.getRotation());
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        List<Cmd> cmds = new ArrayList<Cmd>();
        // An instruction matched by no case falls through to the empty list rather than throwing.
        switch (config.getInstruction()) {
            case ESC:
                return buildEscCommands(config, bmp, count);
            case TSC:
                return buildTsplCommands(config, bmp, count);
            case ZPL:
                return buildZplCommands(config, bmp, count);
            case CPCL:
                return buildCpclCommands(config, bmp, count);
        }
        return cmds;
    }

    /**
     * Builds one CPCL command. The header line carries the x offset, 200 or 300, the image height
     * and the copy count, so copies are requested in the header instead of by repeating the
     * command. The (int) cast drops any fraction of the speed.
     */
    public static List<Cmd> buildCpclCommands(PrinterConfig config, Bitmap bitmap, int count) {
        List<Cmd> cmds = new ArrayList<>();
        Cpcl cpcl = new Cpcl();
        if (config.getDpi() == Dpi.DPI_203) {
            cpcl.addData("\r\n" + "! " + config.getxOffset() +
                    " 200 200 " + bitmap.getHeight() + " " + count + "\r\n");
        } else {
            cpcl.addData("\r\n" + "! " + config.getxOffset() + " 300 300 " + bitmap.getHeight() + " " + count + "\r\n");
        }
        cpcl.addPagewidth(bitmap.getWidth());
        cpcl.addData("SPEED " + (int) config.getSpeed() + "\r\n");
        if (config.isBeep()) {
            cpcl.addBeep(100);
        }
        cpcl.addJustification(Cpcl.ALIGNMENT.CENTER);
        cpcl.addBitmap(0, 0, bitmap, config.isCompressBitmap(), config.isBitmapShake());
        cpcl.addPrint();
        cmds.add(cpcl);
        return cmds;
    }

    // 构建ESC指令
    public static List<Cmd> buildEscCommands(PrinterConfig config, Bitmap bitmap, int count) {
        // One EscCommand is added count times, so the list holds count references to the same
        // object, and a count of 0 or less returns an empty list.
        List<Cmd> cmds = new ArrayList<Cmd>();
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // Continuous paper gets a leading line feed and black-line paper gets the fixed two-byte
        // sequence. Any other paper type adds nothing before the image.
        if (config.getPaperType() == PaperType.PAPER_TYPE_CONTINUOUS) {
            esc.addPrintAndLineFeed();
        } else if (config.getPaperType() == PaperType.PAPER_TYPE_BLACK_LINE) {
            esc.addData(new byte[]{0x1D, 0x0C});
        }
        // With slicing on, images over 720 rows go out as 100-row strips from top to bottom. The
        // strips are not recycled here.
        if (config.isSlice() && bitmap.getHeight() > 720) {
            List<Bitmap> splitBitmap = sliceBitmap(bitmap, 100);
            for (Bitmap bmp : splitBitmap) {
                esc.addBitmap(bmp, bmp.getWidth(), config.isBitmapShake());
            }
        } else {
            esc.addBitmap(bitmap, bitmap.getWidth(), config.isBitmapShake());
        }
        if (config.getTearMode() == TearMode.CUT) {
            esc.addCutAndFeedPaper((byte) 0);
        }
        if (config.isBeep()) {
            esc.addSound((byte) 50, (byte) 10);
        }
        for (int i = 0; i < count; i++) {
            cmds.add(esc);
        }
        return cmds;
    }

    // 构建TSPL指令
    public static List<Cmd> buildTsplCommands(PrinterConfig config, Bitmap bitmap, int count) {
        List<Cmd> cmds = new ArrayList<>();
        Tspl.BITMAP_MODE compress = config.isCompressBitmap() ? Tspl.BITMAP_MODE.OVERWRITE_COMPRESS : Tspl.BITMAP_MODE.OVERWRITE;

        // 如果启用分切打印
        if (config.isSlice() && bitmap.getHeight() > 720
                && config.getPaperType() == PaperType.PAPER_TYPE_CONTINUOUS) {

            // Slicing here needs continuous paper and more than 720 rows. Each 144-row strip
            // becomes its own TSPL job sized from the strip: 18 high at DPI_203, 12 otherwise. A
            // 721-row image gives six strips, the last only 1 row tall.
            int sliceHeight = 144;
            List<Bitmap> slices = sliceBitmap(bitmap, sliceHeight);
            Bitmap bmp = slices.get(0);

            // 第一段
            Tspl first = new Tspl();
            // Only the first strip sends beep, gap, density, the full x/y reference and speed.
            // Cutter, tear and peel are all switched off here, and the configured tear mode is
            // sent only with the last strip.
            first.addSize(config.getDpi() == Dpi.DPI_203 ? bmp.getWidth() / 8 : bmp.getWidth() / 12,
                    config.getDpi() == Dpi.DPI_203 ? bmp.getHeight() / 8 : bmp.getHeight() / 12);

            first.addCls();

            if (config.isBeep()) {
                first.addSound(50, 10);
            }

            if (config.getPaperType() == PaperType.PAPER_TYPE_CONTINUOUS) {
                first.addGap(0);
            } else if (config.getPaperType() == PaperType.PAPER_TYPE_INTERVAL) {
                first.addGap(config.getGap());
            } else {
                first.addBlineGap(config.getBlackLineHeight());
            }
            first.addData("DENSITY " + config.getDensity() + "\r\n");
            first.addReference(config.getxOffset(), config.getyOffset());
            first.addData("SET CUTTER OFF\r\n");
            first.addData("SET TEAR OFF\r\n");
            first.addData("SET PEEL OFF\r\n");

            first.addData("SPEED " + config.getSpeed() + "\r\n");

            first.addBitmap(0, 0, bmp, bmp.getWidth(), compress, config.isBitmapShake());
            // Each strip prints once. Copies of the whole image come from repeating the list at
            // the end, not from PRINT's count.
            first.addPrint(1);
            cmds.add(first);
            // The strip is recycled right after its command is built, so it must not be touched
            // again.
            bmp.recycle();

            // 中间段
            for (int i = 0; i < slices.size(); i++) {
                // The first and last strips are built outside this loop, so only indices between
                // them are handled here.
                if (i == 0 || i == slices.size() - 1) {
                    continue;
                }

                bmp = slices.get(i);
                Tspl cmd = new Tspl();
                cmd.addSize(config.getDpi() == Dpi.DPI_203 ? bmp.getWidth() / 8 : bmp.getWidth() / 12,
                        config.getDpi() == Dpi.DPI_203 ? bmp.getHeight() / 8 : bmp.getHeight() / 12);

                cmd.addCls();

                // Middle strips send only size, clear and a reference with y 0, so the configured
                // y offset goes out only with the first strip.
                cmd.addReference(config.getxOffset(), 0);
                cmd.addBitmap(0, 0, bmp, bmp.getWidth(), compress, config.isBitmapShake());
                cmd.addPrint(1);
                cmds.add(cmd);
                bmp.recycle();
            }

            // 最后一段
            bmp = slices.get(slices.size() - 1);
            Tspl last = new Tspl();
            last.addSize(config.getDpi() == Dpi.DPI_203 ? bmp.getWidth() / 8 : bmp.getWidth() / 12,
                    config.getDpi() == Dpi.DPI_203 ? bmp.getHeight() / 8 : bmp.getHeight() / 12);

            last.addCls();

            last.addReference(config.getxOffset(), 0);
            // 撕纸
            switch (config.getTearMode()) {
                case TEAR:
                    last.addData("SET TEAR ON\r\n");
                    last.addData("SET PEEL OFF\r\n");
                    last.addData("SET CUTTER OFF\r\n");
                    break;
                case CUT:
                    last.addData("SET TEAR OFF\r\n");
                    last.addData("SET PEEL OFF\r\n");
                    last.addData("SET CUTTER 1\r\n");
                    break;
                case CUT_END:
                    last.addData("SET TEAR OFF\r\n");
                    last.addData("SET PEEL OFF\r\n");
                    last.addData("SET CUTTER BATCH\r\n");
                    break;
                case PEEL:
                    last.addData("SET TEAR OFF\r\n");
                    last.addData("SET PEEL ON\r\n");
                    last.addData("SET CUTTER OFF\r\n");
                    break;
            }

            last.addBitmap(0, 0, bmp, bmp.getWidth(), compress, config.isBitmapShake());
            last.addPrint(1);
            cmds.add(last);
            bmp.recycle();
            // The snapshot is one copy's strip commands. For 6 strips and count 3, the list grows
            // to 18 entries that reuse the same Tspl objects, and a count of 0 or 1 leaves a
            // single copy.
            List<Cmd> slicedCopy = new ArrayList<>(cmds);
            for (int i = 1; i < count; i++) {
                cmds.addAll(slicedCopy);
            }
            return cmds;
        }

        // Without slicing, one TSPL job covers the image. SIZE is the pixel size divided by 8 at
        // DPI_203 or 12 otherwise, so 400 x 240 gives 50 x 30, and PRINT takes count directly.
        Tspl tspl = new Tspl();
        tspl.addSize(config.getDpi() == Dpi.DPI_203 ? bitmap.getWidth() / 8 : bitmap.getWidth() / 12,
                config.getDpi() == Dpi.DPI_203 ? bitmap.getHeight() / 8 : bitmap.getHeight() / 12);

        tspl.addCls();

        if (config.isBeep()) {
            tspl.addSound(50, 10);
        }
        tspl.addData("DENSITY " + config.getDensity() + "\r\n");
        tspl.addData("SPEED " + config.getSpeed() + "\r\n");

        if (config.getPaperType() == PaperType.PAPER_TYPE_CONTINUOUS) {
            tspl.addGap(0);
        } else if (config.getPaperType() == PaperType.PAPER_TYPE_INTERVAL) {
            tspl.addGap(config.getGap());
        } else {
            tspl.addData("BLINE " + config.getBlackLineHeight() + " mm,0 mm\r\n");
        }

        tspl.addReference(config.getxOffset(), config.getyOffset());

        // A tear mode with no matching case adds no SET lines.
        switch (config.getTearMode()) {
            case TEAR:
                tspl.addData("SET TEAR ON\r\n");
                tspl.addData("SET PEEL OFF\r\n");
                tspl.addData("SET CUTTER OFF\r\n");
                break;
            case CUT:
                tspl.addData("SET TEAR OFF\r\n");
                tspl.addData("SET PEEL OFF\r\n");
                tspl.addData("SET CUTTER 1\r\n");
                break;
            case CUT_END:
                tspl.addData("SET TEAR OFF\r\n");
                tspl.addData("SET PEEL OFF\r\n");
                tspl.addData("SET CUTTER BATCH\r\n");
                break;
            case PEEL:
                tspl.addData("SET TEAR OFF\r\n");
                tspl.addData("SET PEEL ON\r\n");
                tspl.addData("SET CUTTER OFF\r\n");
                break;
        }

        tspl.addBitmap(0, 0, bitmap, bitmap.getWidth(), compress, config.isBitmapShake());
        tspl.addPrint(count);
        cmds.add(tspl);
        return cmds;
    }

    // 构建ZPL指令
    public static List<Cmd> buildZplCommands(PrinterConfig config, Bitmap bitmap, int count) {
        // Two commands are returned: the first carries only job settings, the second the image and
        // the copy count.
        List<Cmd> cmds = new ArrayList<Cmd>();
        Zpl zpl = new Zpl();
        // The length unit is DOT, and setSize gets the image's pixel width and height unchanged.
        zpl.setCommandFormatDelimiter((byte) 44)
                .setCleanUpAfterPrint(true)
                .setCodeValidation(false)
                .setDefaultFont('0', 30, 40)
                .setHorizontalMirror(false)
                .setVerticalReverse(false)
                .setGlobalLengthUnit(com.printer.sdk2.command.zpl.LengthUnit.DOT)
                .setSize(bitmap.getWidth(), bitmap.getHeight())
                .setDensity(config.getDensity())
                .setOffset(config.getxOffset(), config.getyOffset())
                .setSpeed((int) config.getSpeed());

        if (config.getPrintMode() == PrintMode.DIRECT_THERMAL) {
            zpl.setPrintMode(com.printer.sdk2.command.zpl.PrintMode.DIRECT_THERMAL);
        } else {
            zpl.setPrintMode(com.printer.sdk2.command.zpl.PrintMode.THERMAL_TRANSFER);
        }
        // Only TearMode.TEAR turns tear mode on and sets an offset of 20. CUT and every other mode
        // turn it off.
        zpl.setTearMode(config.getTearMode() == TearMode.TEAR);
        if (config.getTearMode() == TearMode.TEAR) {
            zpl.setTearOffset(20);
        }
        // 纸张类型
        if (config.getPaperType() == PaperType.PAPER_TYPE_CONTINUOUS) {
            // Unmatched paper types fall to AUTO with 0. Black-line paper also requests a feed to
            // the black line after printing.
            zpl.setPaperType(com.printer.sdk2.command.zpl.PaperType.CONTINUOUS, 0);
        } else if (config.getPaperType() == PaperType.PAPER_TYPE_INTERVAL) {
            zpl.setPaperType(com.printer.sdk2.command.zpl.PaperType.GAP, config.getGap());
        } else if (config.getPaperType() == PaperType.PAPER_TYPE_BLACK_LINE) {
            zpl.setPaperType(com.printer.sdk2.command.zpl.PaperType.BLACKLINE, config.getBlackLineHeight());
            zpl.setFeedToBlackLineAfterPrint();
        } else {
            zpl.setPaperType(com.printer.sdk2.command.zpl.PaperType.AUTO, 0);
        }

        cmds.add(zpl);
        Zpl imgCmd = null;
        if (config.isSlice() && bitmap.getHeight() > 720
                && config.getPaperType() == PaperType.PAPER_TYPE_CONTINUOUS) {
            // Sliced ZPL stays in one command. Each strip is placed at the running y total, so
            // strips of 144, 144 and 100 rows land at y 0, 144 and 288, and each is recycled once
            // added.
            int sliceHeight = 144;
            List<Bitmap> bitmapList = sliceBitmap(bitmap, sliceHeight);

            imgCmd = new Zpl();
            imgCmd.moveTo(0, 0);
            int preY = 0;
            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap b = bitmapList.get(i);
                imgCmd.moveTo(0, preY);
                preY += b.getHeight();
                imgCmd.addBitmap(b,
                        config.isCompressBitmap() ? BitmapDataFormat.COMPRESS
                                : BitmapDataFormat.ASCII, config.isBitmapShake());
                b.recycle();
            }
        } else {
            imgCmd = new Zpl();
            imgCmd.moveTo(0, 0);
            imgCmd.addBitmap(bitmap, config.isCompressBitmap() ? BitmapDataFormat.COMPRESS : BitmapDataFormat.ASCII,
                    config.isBitmapShake());
        }
        imgCmd.setPrintCount(count);
        cmds.add(imgCmd);
        return cmds;
    }
}
