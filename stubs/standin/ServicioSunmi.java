// Stand-in for the Sunmi T1 printer service (the device's): records what it printed, showed, cut and opened.
package standin;

import java.util.ArrayList;
import java.util.List;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Nothing reaches hardware here: each call, raw commands included, is only appended to registro as
 * text.
 */
public class ServicioSunmi extends IWoyouService.Stub {
    /** Lo que hizo el equipo, una entrada por orden. */
    public final List<String> registro = new ArrayList<>();

    public void printerInit() {
        registro.add("inicio");
    }

    public void sendRAWData(byte[] data) {
        StringBuilder s = new StringBuilder("comando");
        for (byte b : data) s.append(String.format(" %02X", b));
        registro.add(s.toString());
    }

    public void printTextWithFont(String text, String typeface, float fontsize) {
        registro.add("impreso (" + fontsize + "): " + text);
    }

    public void lineWrap(int n) {
        registro.add("avance " + n);
    }

    public void cutPaper() {
        registro.add("corte");
    }

    public void openDrawer() {
        registro.add("caja abierta");
    }

    public void sendLCDString(String text) {
        registro.add("display: " + text);
    }

    public void sendLCDDoubleString(String topText, String bottomText) {
        registro.add("display: " + topText + " / " + bottomText);
    }
}
