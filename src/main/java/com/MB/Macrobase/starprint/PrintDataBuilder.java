/*
 * Turns receipt text into a white ARGB_8888 bitmap for raster printing. The request's paper code
 * picks a width in dots, and the text is set in 25-pixel monospace. A StaticLayout wraps it to
 * that width, and it is drawn into a bitmap exactly as tall as the wrapped lines.
 */
package com.MB.Macrobase.starprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class PrintDataBuilder
{

    Bitmap buildData(PrintDataRequest request)
    {
        // Example: paper code "B" gives 576, so lines wrap at 576 dots and the bitmap grows taller
        // with each wrapped line.
        return buildData(request.getPrintData(), selectPaperSize(request));
    }

    /** The text wrapped to width dots. */
    Bitmap buildData(String text, int width)
    {
        Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        int size= 25;
        return createBitmapFromText(text, size, width, typeface);
    }

    private int selectPaperSize(PrintDataRequest request)
    {
        // Codes are matched case-sensitively. Any other code falls through to 832, and a null code
        // throws NullPointerException from the string switch.
        switch (request.getPaperSize())
        {
            case "A": return 384;
            case "B": return 576;
            case "C": return 832;
        }
        return 832;
    }


    private Bitmap createBitmapFromText(String text, int printTextSize, int printWidth, Typeface typeface)
    {
        Paint paint = new Paint();
        paint.setTextSize(printTextSize);
        paint.setTypeface(typeface);
        paint.getTextBounds(text, 0, text.length(), new Rect());
        TextPaint textPaint = new TextPaint(paint);
        // Spacing multiplier 1 and extra 0 keep the natural line height. The layout width is
        // printWidth, so the bitmap is always that wide whatever the text length.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, printWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so it is filled white first and the text is
        // then drawn over it in the paint's default color.
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        return bitmap;
    }


}
