/*
 * Immutable message for the customer display: the three values are set once in the constructor and
 * only read through getters, and nothing here checks Tipo.
 */
package com.MB.Macrobase.utils.json_mensajeria;

/**
 * Texto para el display del cliente: Tipo "Big" (dos líneas) o "Small" (una línea).
 */
public class DisplaySunmiT1 {

    private String Tipo;
    private String Mensaje1;
    private String Mensaje2;

    public DisplaySunmiT1(String tipo, String mensaje1, String mensaje2) {
        Tipo = tipo;
        Mensaje1 = mensaje1;
        Mensaje2 = mensaje2;
    }

    public String getTipo() {
        return Tipo;
    }

    public String getMensaje1() {
        return Mensaje1;
    }

    public String getMensaje2() {
        return Mensaje2;
    }
}
