/*
 * Checks how Mensajeria turns JSON messages into DisplaySunmiT1 and Impresion objects. The helpers
 * flatten each result's fields into one pipe-separated string, so a single assertEquals covers
 * every field at once.
 */
package com.MB.Macrobase.utils;

import static org.junit.Assert.assertEquals;

import com.MB.Macrobase.utils.json_mensajeria.DisplaySunmiT1;
import com.MB.Macrobase.utils.json_mensajeria.Impresion;

import org.junit.Test;

public class MensajeriaTest {
    private final Mensajeria m = new Mensajeria();

    private String display(String json) {
        DisplaySunmiT1 d = m.Display(json);
        return d.getTipo() + "|" + d.getMensaje1() + "|" + d.getMensaje2();
    }

    private String impresion(String campos) {
        Impresion i = m.imprimir("{\"impresion\":{" + campos + "}}");
        return i.getImpresionTexto() + "|" + i.getGabeta() + "|" + i.getDisplay() + "|" + i.getCorte();
    }

    @Test
    public void displayUnaEntradaSmallDosBigOtrasError() {
        // One entry gives Small with Vacio as the second line, and two entries give Big. Three
        // entries, empty entries, or a plain string in place of the array all yield Error in every
        // field.
        assertEquals("Small|Bienvenido|Vacio", display("{\"Display\":[{\"mensaje\":\"Bienvenido\"}]}"));
        assertEquals("Big|Total|Q35.00", display("{\"Display\":[{\"mensaje\":\"Total\"},{\"mensaje\":\"Q35.00\"}]}"));
        assertEquals("Error|Error|Error", display("{\"Display\":[{},{},{}]}"));
        assertEquals("Error|Error|Error", display("{\"Display\":\"Total\"}"));
    }

    @Test
    public void impresionCorteOpcionalYSinClaveNadaQueImprimir() {
        assertEquals("t|SI|D|SI", impresion("\"ticket\":\"t\",\"Gabeta\":\"SI\",\"Display\":\"D\",\"Corte\":\"SI\""));
        assertEquals("t|SI|D|NO", impresion("\"ticket\":\"t\",\"Gabeta\":\"SI\",\"Display\":\"D\""));
        // Corte defaults to NO when absent. Without Gabeta, the ticket and display come back empty
        // and Corte reads NO even though all three were sent.
        assertEquals("|NO||NO", impresion("\"ticket\":\"t\",\"Display\":\"D\",\"Corte\":\"SI\""));
    }
}
