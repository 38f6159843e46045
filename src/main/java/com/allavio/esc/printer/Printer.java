/*
 * Collects printer commands in memory and sends them in one write. Each add method appends one or
 * more byte arrays from PrinterCMD to cmdBuffer; print() joins them in insertion order, empties
 * the buffer and hands the result to the BaseOperator. Query methods such as getPrinterStatus
 * bypass the buffer: they drain pending input, write one command and read one reply. Text is
 * encoded with languageEncode, so setLanguageEncode must be called before the add calls it should
 * affect.
 */
package com.allavio.esc.printer;

import android.graphics.Bitmap;

import com.allavio.esc.connect.BaseOperator;
import com.allavio.esc.constant.Constants;
import com.allavio.esc.constant.PrinterCMD;
import com.allavio.esc.log.Log;
import com.allavio.esc.utils.ByteUtil;
import com.allavio.esc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Printer {
	
	private String printerTag;
	/**
	 * Connection that all I/O goes through. It may be null, in which case hasOperator makes reads,
	 * writes and queries return their failure value.
	 */
	private BaseOperator baseOperator;
	/**
	 * Commands waiting for print(), kept in the order they must reach the printer; print() empties
	 * the list.
	 */
	private List<byte[]> cmdBuffer = new ArrayList<>();

	/**
	 * Charset for text from addData(String), addText and addTable, GB2312 by default. An
	 * unsupported name makes those calls add nothing, because the exception is swallowed.
	 */
	private String languageEncode = "GB2312";

	public Printer(BaseOperator baseOperator, String printerTag) {
		this.baseOperator = baseOperator;
		this.printerTag = printerTag;
	}

	private void flushOperator() {
		if (!hasOperator()) {
			return;
		}
		// Reads in 50 ms slices until a read returns no bytes. This discards stale input so that
		// the following query reads only its own reply.
		while (baseOperator.readData(50).length > 0) {
		}
	}

	private boolean hasOperator() {
		if (baseOperator == null) {
			Log.e("mBaseOperator == null");
			return false;
		}
		return true;
	}

    /**
     * Function: 设置对齐方式
     * @param mode 0-居左、1-居中、2-居右
     */
	public void addAlignment(int mode) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getAlignmentCMD(mode));
		}
	}

    /**
     * Function: 打印条形码
     * @param index 条码类型
     * @param content 条码内容
     * @param width 条码宽度
     * @param height 条码高度
     * @param HRIPosition 下标:0-不打印、1-在条码上方打印、2-在条码下方打印、3-上下方都打印
     * @param aligmentMode 0-居左、1-居中、2-居右
     */
	public void addBarCode(int index, String content, int width, int height, int HRIPosition, int aligmentMode) {
		try {
			if (cmdBuffer != null) {
				// The settings go before the type command, which is followed by the length byte
				// and the content. addInitialize at the end resets them, so later content prints
				// with defaults.
				addAlignment(aligmentMode);
				//设置打印位置
				cmdBuffer.add(PrinterCMD.getBarCodeHRIPositionCMD(HRIPosition));
				//设置条码宽度
				cmdBuffer.add(PrinterCMD.getBarCodeWidthCMD(width));
				//设置打印高度
				cmdBuffer.add(PrinterCMD.getBarCodeHeightCMD(height));
				//设置条码类型
				cmdBuffer.add(PrinterCMD.getBarCodeTypeCMD(index));

				// A null content throws here after the settings are queued; the exception is
				// swallowed and those commands stay in the buffer. The length byte holds only the
				// low eight bits, so 300 bytes would be sent as 44.
				byte[] codeText = content.getBytes("ASCII");
				//条码内容字节数组长度
				cmdBuffer.add(new byte[]{(byte) codeText.length});
				//设置条码内容
				cmdBuffer.add(codeText);

				// 恢复模式
				addInitialize();
			}
		} catch (Exception ignored) {
		}
	}

    /**
     * Function: 蜂鸣
     * @param number 次数
     * @param duration 蜂鸣时长
     * @param interval 蜂鸣间隔
     */
	public void addBeepBuzzer(int number, int duration, int interval) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getBeepBuzzerCMD(number, duration, interval));
		}
	}

    /**
     * Function: 清除页面模式打印区域数据
     */
    public void addClearPageModePrintAreaData() {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getClearPageModePrintAreaDataCMD());
        }
    }

    /**
     * Function: 切纸
     * @param cuttingMode 模式:0-全切;1-半切
     * @param cuttingPosition 切纸前的走纸距离
     */
	public void addCutterPaperFeeding(int cuttingMode, int cuttingPosition) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getCutterPaperFeedingCMD(cuttingMode, cuttingPosition));
		}
	}

    /**
     * Function: 保存打印命令
     * @param cmd cmd命令
     */
	public void addData(byte[] cmd) {
		if (cmdBuffer != null) {
			cmdBuffer.add(cmd);
		}
	}

    /**
     * Function: 保存打印命令
     * @param printData 打印的数据
     */
	public void addData(String printData) {
		try {
			if (cmdBuffer != null) {
				// Only a missing \n is added, so "abc" becomes "abc\n" while "abc\n" is left
				// unchanged; addText appends \r\n instead.
				if (!printData.endsWith("\n")) {
					printData = printData + "\n";
				}

				byte[] bSend = printData.getBytes(getLanguageEncode());
				cmdBuffer.add(bSend);
			}
		} catch (Exception ignored) {
		}
	}

    /**
     * Function: 走纸n行
     * @param heights 行数
     */
	public void addFeedLine(int heights) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getPrintAndFeedNLineCMD(heights));
		}
	}

    /**
     * Function: 设置文字宽高
     * @param horizontalMultiplier 宽度
     * @param verticalMultiplier 高度
     */
	public void addFontMultiplier(int horizontalMultiplier, int verticalMultiplier) {
		if (cmdBuffer != null) {
			// Width goes in the high four bits and height in the low four: 1 and 1 give 0x11 (17),
			// and 2 and 1 give 0x21 (33). Each value must stay within 0 to 15 to keep to its own
			// four bits.
			int data = (horizontalMultiplier << 4) | verticalMultiplier;
			cmdBuffer.add(PrinterCMD.getFontMultiplierCMD(data));
		}
	}

    /**
     * Function: 设置字体大小，常用为28或者32
     * @param is28 false为32，true为28
     * @param isBolder 是否加粗
     * @param isUnderline 是否下划线
     */
	public void addFontStyle(boolean is28, boolean isBolder, boolean isUnderline) {
		// Bit 0 is set for is28, bit 3 for bold and bit 7 for underline; all three together give 1
		// | 8 | 128 = 137.
		int style = 0;
		if (is28) {
			style = style | 1;
		}

		if (isBolder) {
			style = style | 1 << 3;
		}

		if (isUnderline) {
			style = style | 1 << 7;
		}

		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getFontStyleCMD(style));
		}
	}

    /**
     * Function: 保存图片数据
     * @param aligmentMode 0-居左、1-居中、2-居右
     * @param halftoneMode 0-自带抖动、1-二值化抖动、2-默认抖动
     * @param maxHeight 最大高度
     * @param maxWidth 最大宽度
     * @param isZip 是否压缩
     * @param originbitmap 图片
     */
	public void addImage(int aligmentMode, int halftoneMode, int maxWidth, int maxHeight, boolean isZip, Bitmap originbitmap) {
		try {
			// Nothing is queued for a null bitmap. An exception from conversion or formatting is
			// swallowed, and it may leave the alignment command queued.
			if (cmdBuffer != null && originbitmap != null) {
                // The bitmap is replaced by the result of Utils.toBitmap for the given limits
                // before any size is read from it.
                originbitmap = Utils.toBitmap(originbitmap, maxWidth, maxHeight);

                addAlignment(aligmentMode);

				// 抖动灰阶处理
				PrinterDataCore printerData = new PrinterDataCore();
				printerData.halftoneMode = (byte) halftoneMode;
				printerData.scaleMode = 0;
				// Uncompressed data keeps compressMode 1; the compressed branch switches to 2
				// before formatting.
				printerData.compressMode = 1;

				if (!isZip) {
					cmdBuffer.add(printerData.printDataFormat(originbitmap, 0));
				} else {
					printerData.compressMode = 2;
					// Row width in bytes, rounded up to whole bytes of eight pixels: 96 pixels
					// give 12, and 100 give 13.
					int width = originbitmap.getWidth() % 8 == 0 ? originbitmap.getWidth() / 8 : (originbitmap.getWidth() / 8 + 1);
					cmdBuffer.add(printerData.subcontractingLzo(
							printerData.printDataFormat(originbitmap, 0),
							width, originbitmap.getHeight())
					);
				}

                // Restores left alignment so that content queued after the image is not affected
                // by aligmentMode.
                addAlignment(0);
			}
		} catch (Exception ignored) {
		}
	}

    /**
     * Function: 初始化
     */
	public void addInitialize() {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getInitializeCMD());
		}
	}

    /**
     * Function: 设置左边距
     * @param leftMargin 左边距
     */
	public void addLeftMargin(int leftMargin) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getLeftMarginCMD(leftMargin));
		}
	}

    /**
     * Function: 设置行间距
     * @param lineSpace 行间距
     */
	public void addLineSpace(int lineSpace) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getLineSpaceCMD(lineSpace));
		}
	}

    /**
     * Function: 打开钱箱
     */
	public void addOpenCashDrawer(int index) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getOpenCashDrawerCMD(index));
		}
	}

    /**
     * Function: PDF417
     * @param content 内容
     * @param col 列数
     * @param row 行数
     * @param width 模块宽度
     * @param height 模块高度
     * @param errorLevel 错误等级
     * @param layoutMode 布局
     * @param aspectRate 长宽比
     */
	public void addPDF417(String content, int col, int row, int width, int height, int errorLevel, int layoutMode, int aspectRate) {
		try {
			if (cmdBuffer != null) {
				// Queued in this order: columns, rows, module width, module height, mode and
				// options, then the length header, the UTF-8 content and the end command.
				cmdBuffer.add(PrinterCMD.getPDF417ColumnsCMD(col));
				cmdBuffer.add(PrinterCMD.getPDF417RowsCMD(row));
				cmdBuffer.add(PrinterCMD.getPDF417WidthCMD(width));
				cmdBuffer.add(PrinterCMD.getPDF417HeightCMD(height));
				cmdBuffer.add(PrinterCMD.getPDF417ModeCMD(errorLevel, layoutMode));
				cmdBuffer.add(PrinterCMD.getPDF417OptionsCMD(aspectRate));

				byte[] codeText = content.getBytes("UTF-8");
				// The length is the UTF-8 byte count, not the character count, so each Chinese
				// character adds three.
				cmdBuffer.add(PrinterCMD.getPDF417DataLenCMD(codeText.length));
				cmdBuffer.add(codeText);
				cmdBuffer.add(PrinterCMD.getPDF417EndCMD());
			}
		} catch (Exception ignored) {
		}
	}

    /**
     * Function: 设置页面模式绝对位置
     * @param pos_x x轴位置
     * @param pos_y y轴位置
     */
    public void addPageModeAbsolutePosition(int pos_x, int pos_y) {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getPageModeAbsolutePositionCMD(pos_x, pos_y));
        }
    }

    /**
     * Function: 设置页面模式打印区域
     * @param pos_x x轴的位置
     * @param pos_y y轴的位置
     * @param width 打印区域宽度
     * @param height 打印区域高度
     */
    public void addPageModePrintArea(int pos_x, int pos_y, int width, int height) {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getPageModePrintAreaCMD(pos_x, pos_y, width, height));
        }
    }

    /**
     * Function: 设置页面模式打印方向
     * @param mode 模式:0-向右、1-逆时旋转90度、2-逆时旋转180度、3-逆时旋转270度
     */
    public void addPageModePrintDirection(int mode) {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getPageModePrintDirectionCMD(mode));
        }
    }

    /**
     * Function: 打印机定位
     */
    public void addPositioning() {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getPositioningCMD());
        }
    }

    /**
     * Function: 设置打印浓度
     * @param side 浓度级别
     */
    public void addPrintDensity(int side) {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getPrintDensityCMD(side));
        }
    }

    /**
     * Function: 打印页面模式数据
     */
    public void addPrintPageModeData() {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getPrintPageModeDataCMD());
        }
    }

    /**
     * Function: 设置打印速度
     * @param side 速度
     */
    public void addPrintSpeed(int side) {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getPrintSpeedCMD(side));
        }
    }

    /**
     * Function: 设置打印字符集
     * @param index 字符集下标
     */
	public void addPrinterCharacter(int index) {
		if (cmdBuffer != null) {
			cmdBuffer.add(PrinterCMD.getPrinterCharacterCMD(index));
		}
	}

    /**
     * Function: 打印二维码
     * @param codeText 内容
     * @param sizeOfModule 尺寸
     * @param errorCorLevel 错误补偿等级
     * @param aligmentMode 对齐方式
     */
	public void addQRCode(String codeText, int sizeOfModule, int errorCorLevel, int aligmentMode) {
		try {
			if (cmdBuffer != null) {
				addAlignment(aligmentMode);

				// Module size and error level are queued before the length header. The header, the
				// content and the end command must then follow in that order.
				cmdBuffer.add(PrinterCMD.getQRSizeOfModuleCMD(sizeOfModule));
				cmdBuffer.add(PrinterCMD.getQRErrorLevelCMD(errorCorLevel));

				// The header counts UTF-8 bytes, so "é" contributes 2.
				byte[] codeContentBytes = codeText.getBytes("UTF-8");
				//条码内容字节数组长度
				cmdBuffer.add(PrinterCMD.getQRDataLenCMD(codeContentBytes.length));
				//设置要打印的内容
				cmdBuffer.add(codeContentBytes);
				//打印二维码
				cmdBuffer.add(PrinterCMD.getQREndCMD());

				// 恢复模式
				addInitialize();
			}
		} catch (Exception ignored) {
		}
	}

    /**
     * Function: 选择页面模式
     */
    public void addSelectPageMode() {
        if (cmdBuffer != null) {
            cmdBuffer.add(PrinterCMD.getSelectPageModeCMD());
        }
    }

	/**
	 * Function 添加表格打印指令
	 */
	public void addTable(Table table){
		if (table != null && cmdBuffer != null){
			try {
				// The table is encoded with languageEncode, like plain text; no alignment or style
				// commands are added around it.
				cmdBuffer.add(table.getTableText().getBytes(getLanguageEncode()));
			} catch (Exception ignored) {
			}
		}
	}

    /**
     * Function: 打印文字
     * @param text 内容
     * @param aligmentMode 模式:0-居左、1-居中、2-居右
     * @param is28 false为32，true为28
     * @param isBolder 是否加粗
     * @param isUnderline 是否设置下划线
     * @param isWhite 是否开启黑底白字
     * @param horizontalMultiplier 宽度
     * @param verticalMultiplier 高度
     */
	public void addText(String text, int aligmentMode, boolean is28, boolean isBolder,
											boolean isUnderline, boolean isWhite,
											int horizontalMultiplier, int verticalMultiplier) {
		try {
			if (cmdBuffer != null) {
				addAlignment(aligmentMode);

				addFontStyle(is28, isBolder, isUnderline);
				addFontMultiplier(horizontalMultiplier, verticalMultiplier);
				// Sent every time, so passing isWhite as false explicitly turns white-on-black
				// printing off for this run.
				cmdBuffer.add(PrinterCMD.getTurnWhiteCMD(isWhite));

				// Text that already ends in \n is left as it is; otherwise \r\n is appended,
				// unlike addData(String), which adds \n alone.
				if (!text.endsWith(("\n"))) {
					text = text + "\r\n";
				}

				byte[] bSend = text.getBytes(getLanguageEncode());
				cmdBuffer.add(bSend);

				// 恢复模式
				addInitialize();
			}
		} catch (Exception ignored) {
		}
	}

    /**
     * Function: 关闭连接
     */
	public boolean closeOperator() {
		if (baseOperator != null) {
			return baseOperator.closeOperator();
		}
		return false;
	}

	public String getLanguageEncode() {
		return languageEncode;
	}

    /**
     * Function: 获取打印结果
     * @param timeout 超时
     * @return 0为打印完成，-1为无连接，-2为超时或失败
     */
	public int getPrintResult(long timeout) {
		try {
			if (!hasOperator()) {
				return -1;
			}
			long startTime = System.currentTimeMillis();
			// Polls by calling readData with 1000. The clock is checked only between reads, so the
			// call may return up to one read later than timeout. A timeout of 0 or less returns -2
			// without reading.
			while (System.currentTimeMillis() - startTime < timeout) {
				byte[] readbyte = baseOperator.readData(1000);
				// Each chunk is decoded with the platform default charset and searched for
				// Constants.PRINT_END; chunks are checked one at a time, not joined.
				if (readbyte != null  && new String(readbyte).contains(Constants.PRINT_END)) {
					return 0;
				}
			}
		} catch (Exception ignored){}
		return -2;
	}

    /**
     * Function: 获取打印机电量
     * @return -1为获取失败
     */
	public int getPrinterQuantity() {
		if (!hasOperator()) {
			return -1;
		}
		// Drains leftover input first so that the reply read below belongs to this request.
		flushOperator();

		byte[] cmd = PrinterCMD.getPrinterQuantityCMD();
		if (!baseOperator.writeData(cmd)) {
			return -1;
		}
		byte[] readData = baseOperator.readData(2000);
		if (readData == null  || readData.length == 0) {
			return -1;
		}
		// The first reply byte is widened as a signed value, so bytes from 0x80 upward come back
		// negative; any further reply bytes are ignored.
		return readData[0];
	}

    /**
     * Function: 获取打印机的SN号
     * @return SN号
     */
	public String getPrinterSN() {
		if (!hasOperator()) {
			return "";
		}
		flushOperator();

        byte[] cmd = PrinterCMD.getPrinterSNCMD();
        if (!baseOperator.writeData(cmd)) {
            return "";
        }
		byte[] readData = baseOperator.readData(2000);
		if (readData == null  || readData.length == 0) {
		    return "";
		}
		// The whole reply is decoded with the platform default charset, with no trimming.
		return new String(readData);
	}


    /**
     * Function: 获取打印机状态
     * @param index 状态类型
     * @return -1为获取失败，否则为状态字节
     */
	public int getPrinterStatus(int index) {
		if (!hasOperator()) {
			return -1;
		}
		flushOperator();

		byte[] cmd = PrinterCMD.getPrinterStatusCMD(index);
		if (!baseOperator.writeData(cmd)) {
			return -1;
		}
		byte[] readData = baseOperator.readData(2000);
		// Exactly one byte is accepted; an empty or longer reply counts as failure.
		if (readData == null || readData.length != 1) {
			return -1;
		}
		// Masked to the range 0 to 255, so a reply of 0x92 returns 146 rather than -110.
		return readData[0] & 0xFF;
	}

	public String getPrinterTAG() {
		return printerTag;
	}

	public boolean isConnect() {
		if (baseOperator != null) {
			return baseOperator.isConnect();
		}
		return false;
	}

    public boolean print() {
        if (!hasOperator()) {
            return false;
        }
        // An empty buffer returns false without writing anything.
        if (cmdBuffer != null  && cmdBuffer.size() > 0) {
            //总字节
            byte[] bSend = new byte[]{};
            // Joins every buffered array in insertion order into one block, so the printer
            // receives the commands exactly as they were added.
            for (int i = 0; i < cmdBuffer.size(); i++) {
                bSend = ByteUtil.mergeBytes(bSend, cmdBuffer.get(i));
            }

            // The buffer is cleared before the write, so the commands are gone even when writeData
            // returns false.
            cmdBuffer.clear();
            return baseOperator.writeData(bSend);
        }
        return false;
    }

	/**
	 * Returns null when there is no operator or the read throws; otherwise returns the operator's
	 * result as it is.
	 */
	public byte[] readData(long timeout) {
		try {
			if (hasOperator()) {
				return baseOperator.readData(timeout);
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	public void setLanguageEncode(String input_language_encode) {
		// Only text added afterwards uses the new charset; bytes already in cmdBuffer stay as they
		// were encoded.
		languageEncode = input_language_encode;
	}

	public boolean setPrintEndSwitch(boolean enable) {
		if (!hasOperator()) {
			return false;
		}

		// Written straight to the operator rather than queued, so it does not wait for print() and
		// does not touch cmdBuffer.
		byte[] setPrintEndSwitchCMD = PrinterCMD.getPrintEndSwitchCMD(enable);
		if (!baseOperator.writeData(setPrintEndSwitchCMD)) {
			return false;
		}
		return true;
	}
}
