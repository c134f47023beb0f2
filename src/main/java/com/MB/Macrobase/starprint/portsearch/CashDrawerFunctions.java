/*
 * Builds the command bytes that open the cash drawer on one peripheral channel, for the given
 * emulation.
 */
package com.MB.Macrobase.starprint.portsearch;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

public class CashDrawerFunctions {

    /** Commands that open the cash drawer wired to the channel. */
    public static byte[] createData(StarIoExt.Emulation emulation, ICommandBuilder.PeripheralChannel channel) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);

        // Commands must be added between beginDocument and endDocument, and getCommands is read
        // only after endDocument.
        builder.beginDocument();

        builder.appendPeripheral(channel);

        builder.endDocument();

        return builder.getCommands();
    }
}
