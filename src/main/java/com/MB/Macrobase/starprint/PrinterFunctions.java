package com.MB.Macrobase.starprint;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

class PrinterFunctions
{

    /**
     * Prints the text as a rendered image, so wrapping and typeface follow PrintDataBuilder rather
     * than the printer's fonts.
     */
    static byte[] createTextReceiptData(StarIoExt.Emulation emulation, PrintDataRequest request) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        builder.beginDocument();

        builder.appendFontStyle(ICommandBuilder.FontStyleType.B);

        Bitmap receiptBitmap = new PrintDataBuilder().buildData(request);

        builder.appendBitmap(receiptBitmap, false);

        // Unboxing a null includeCut throws NullPointerException here.
        boolean isCutted = request.getIncludeCut();
        if (isCutted) {

            builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        }

        // Peripheral channel 1 is driven only on this image path.
        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No1);

        builder.endDocument();

        return builder.getCommands();
    }

    /**
     * Sends the text as raw bytes in printer font B, with an optional cut and no peripheral
     * command.
     */
    public static byte[] createFontStyleData(StarIoExt.Emulation emulation, PrintDataRequest request)
    {
        // getBytes() encodes with the platform default charset.
        byte[] bytes =  request.getPrintData().getBytes();
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        builder.beginDocument();

        builder.appendFontStyle(ICommandBuilder.FontStyleType.B);

        builder.append(bytes);
        boolean isCutted = request.getIncludeCut();
        if (isCutted) {

            builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        }

        builder.endDocument();

        return builder.getCommands();
    }

}
