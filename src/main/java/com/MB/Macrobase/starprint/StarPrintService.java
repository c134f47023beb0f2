/*
 * Entry point that prints a PrintDataRequest on the configured Star printer. It reads the
 * emulation and port from PrinterSetting and builds raw-text commands with
 * PrinterFunctions.createFontStyleData. It then hands them to Communication.sendCommands with a
 * 10-second timeout. Language and paper size come from the activity's intent extras, defaulting to
 * 0 and 576, and any result reported to mCallback is only logged.
 */
package com.MB.Macrobase.starprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.MB.Macrobase.starprint.localizereceipts.ILocalizeReceipts;
import com.starmicronics.starioextension.StarIoExt;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StarPrintService {

    private static Logger logger = Logger.getLogger(StarPrintService.class.getName());

    private int mLanguage;
    private int mPaperSize;

    /**
     * Success logs at info level and returns early. Each failure code maps to a message logged as
     * SEVERE, and codes not listed fall to "Unknown error".
     */
    private final Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean result, Communication.Result communicateResult) {
            String msg = "";

            switch(communicateResult) {
                case Success:
                    logger.info("Success!");
                    return;
                case ErrorOpenPort:
                    msg = "Fail to openPort";
                    break;
                case ErrorBeginCheckedBlock:
                    msg = "Printer is offline (beginCheckedBlock)";
                    break;
                case ErrorEndCheckedBlock:
                    msg = "Printer is offline (endCheckedBlock)";
                    break;
                case ErrorReadPort:
                    msg = "Read port error (readPort)";
                    break;
                case ErrorWritePort:
                    msg = "Write port error (writePort)";
                    break;
                default:
                    msg = "Unknown error";
                    break;
            }

            logger.log(Level.SEVERE, msg);
        }
    };

    /**
     * Returns true when building the commands and handing them off threw nothing, so printer
     * failures do not change the return value. Any exception, such as a null includeCut or a null
     * activity, yields false.
     */
    public Boolean print(PrintDataRequest request, Context context, Activity activity)
    {
        try
        {
            PrinterSetting printerSetting = new PrinterSetting(context);
            StarIoExt.Emulation emulation = printerSetting.getEmulation();
            Intent intent = activity.getIntent();
            mLanguage = intent.getIntExtra("bundle_key_language", 0);
            mPaperSize = intent.getIntExtra("bundle_key_paper_size", 576);
            ILocalizeReceipts.createLocalizeReceipts(mLanguage, mPaperSize);

            byte[] commands = PrinterFunctions.createFontStyleData(emulation, request);

            Communication.sendCommands(this, commands, printerSetting.getPortName(), printerSetting.getPortSettings(), 10000, context, mCallback);

        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

}
