/*
 * Draws text, lines, rectangles and images onto a caller-supplied Bitmap through one Canvas and
 * one shared Paint; the constructor fills the bitmap white and sets the paint to black. Each draw
 * method returns a y coordinate below what it drew, so callers can pass that value as the next top
 * to stack items down the page. Stroke width, text size, typeface and letter spacing stay on the
 * shared Paint between calls, so a setting made for one item carries into later ones unless
 * overridden.
 */
package com.printer.sdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class BitmapCanvas {
    private final Bitmap bitmap;
    private final Paint paint;
    private final Canvas canvas;
    private Context context;

    public BitmapCanvas(Context context, Bitmap bitmap) {
        this(context, bitmap, false);
    }

    public BitmapCanvas(Context context, Bitmap bitmap, boolean antiAlias) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        this.paint = new Paint();
        this.paint.setAntiAlias(antiAlias);
        this.paint.setColor(Color.BLACK);
        canvas.drawColor(Color.WHITE);
    }

    /**
     * Wraps greedily by measuring ever longer prefixes and, at the first one wider than width,
     * emitting the prefix before it and recursing on the rest. Example: with each character 10 px
     * wide and width 25, "abcdef" first exceeds at "abc" (30 px), giving "ab", then "cd" and "ef".
     * Null or empty text yields no lines.
     */
    private List<String> splitTextForWidth(String text, int width, Paint paint) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        float textWidth = paint.measureText(text);
        if (textWidth <= width) {
            lines.add(text);
            return lines;
        }

        for (int i = 1; i <= text.length(); i++) {
            if (paint.measureText(text.substring(0, i)) > width) {
                // Always take at least one character so the recursion makes progress
                int end = Math.max(i - 1, 1);
                lines.add(text.substring(0, end));
                lines.addAll(splitTextForWidth(text.substring(end), width, paint));
                break;
            }
        }
        return lines;
    }

    public int drawImage(int left, int top, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, left, top, null);
        // Returns the image's bottom edge.
        return top + bitmap.getHeight();
    }

    public int drawLine(int x1, int y1, int x2, int y2, int lineWidth) {
        if (paint.getStrokeWidth() != lineWidth) {
            paint.setStrokeWidth(lineWidth);
        }
        canvas.drawLine(x1, y1, x2, y2, paint);
        // Returns the lower endpoint plus the stroke width.
        return Math.max(y1, y2) + lineWidth;
    }

    public int drawRect(int left, int top, int right, int bottom, int lineWidth) {
        if (paint.getStrokeWidth() != lineWidth) {
            paint.setStrokeWidth(lineWidth);
        }
        canvas.drawRect(left, top, right, bottom, paint);
        return Math.max(top, bottom) + lineWidth;
    }

    public int drawText(int left, int top, String text, int fontSize) {
        return drawText(left, top, text, fontSize, Typeface.DEFAULT);
    }

    public int drawText(int left, int top, String text, int fontSize, Typeface typeface) {
        // By default text may run to the bitmap's right edge.
        return drawText(left, top, text, fontSize, typeface, bitmap.getWidth() - left);
    }

    public int drawText(int left, int top, String text, int fontSize, Typeface typeface, int width) {
        // Defaults to no extra letter spacing and 10 px between lines.
        return drawText(left, top, text, fontSize, typeface, width, 0, 10);
    }

    public int drawText(int left, int top, String text, int fontSize, Typeface typeface, int width, int letterSpacing, int lineSpacing) {
        if (paint.getTextSize() != fontSize) {
            paint.setTextSize(fontSize);
        }
        if (typeface != null) {
            if (paint.getTypeface() != typeface) {
                paint.setTypeface(typeface);
            }

        }
        // Paint takes letter spacing in em, so the pixel value is divided by the font size; 4 px
        // at size 24 gives about 0.167 em.
        float letterSpacingEM = ((float) letterSpacing) / fontSize;
        if (paint.getLetterSpacing() != letterSpacingEM) {
            paint.setLetterSpacing(letterSpacingEM);
        }

        // Ascent is negative, so descent minus ascent is the full glyph height.
        int lineHeight = (int) (paint.getFontMetrics().descent - paint.getFontMetrics().ascent);

        List<String> lines = new ArrayList<>();

        // Each newline-separated piece is trimmed and wrapped separately; blank pieces produce no
        // lines and take no vertical space.
        for (String line : text.split("\n")) {
            lines.addAll(splitTextForWidth(line.trim(), width, paint));
        }

        int y = top;

        for (String line : lines) {
            // Canvas.drawText treats y as the baseline, so the first line's glyphs rise above top.
            canvas.drawText(line.trim(), left, y, paint);
            y += lineHeight + lineSpacing;
        }

        // Returns the next baseline after the last line; two lines of height 28 with spacing 10
        // from top 100 return 176.
        return y;
    }

    public Bitmap getDrawBitmap() {
        return bitmap;
    }
}
