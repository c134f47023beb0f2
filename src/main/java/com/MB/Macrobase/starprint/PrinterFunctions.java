/*
 * Builds Star command byte arrays for a print job through an ICommandBuilder for the given
 * emulation, and sends nothing itself. Each method opens a document, adds its content, may add a
 * partial cut with feed, closes the document and returns the accumulated commands. The content is
 * either a bitmap rendered by PrintDataBuilder or the raw text bytes.
 */
package com.MB.Macrobase.starprint;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.MB.Macrobase.starprint.localizereceipts.ILocalizeReceipts;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

public class PrinterFunctions
{

    static byte[] createTextReceiptData(StarIoExt.Emulation emulation, PrintDataRequest request) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        builder.beginDocument();

        builder.appendFontStyle(ICommandBuilder.FontStyleType.B);

        // The bitmap width comes from the request's paper code; for example, "A" yields a
        // 384-dot-wide image.
        Bitmap receiptBitmap = new PrintDataBuilder().buildData(request);

        // The false argument turns off diffusion dithering when the image is converted for
        // printing.
        builder.appendBitmap(receiptBitmap, false);

        // Unboxing a null includeCut throws NullPointerException here, before any commands are
        // returned.
        boolean isCutted = request.getIncludeCut();
        if (isCutted) {

            builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        }

        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No1);

        builder.endDocument();

        return builder.getCommands();
    }

    public static byte[] createFontStyleData(StarIoExt.Emulation emulation, PrintDataRequest request)
    {
        // The text goes out as bytes in the platform default charset and is printed with the
        // printer's own font, not rendered as an image.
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

    /**
     * Prints the text rendered as an image width dots wide (for printers without fonts), then cuts.
     * bothScale keeps the image's proportions when the builder fits it to width.
     */
    public static byte[] createScaleRasterReceiptData(StarIoExt.Emulation emulation, ILocalizeReceipts localizeReceipts, Resources resources, int width, boolean bothScale, String text) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        builder.beginDocument();

        builder.appendBitmap(new PrintDataBuilder().buildData(text, width), false, width, bothScale);

        // Unlike the two request-based builders, this one always appends the cut and takes no cut
        // flag.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        builder.endDocument();

        return builder.getCommands();
    }

}
