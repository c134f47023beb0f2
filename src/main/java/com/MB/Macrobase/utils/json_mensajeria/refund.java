/*
 * Holds a refund's operation code and whether it is partial. There is no no-argument constructor,
 * so both values must be supplied; the fields are package-visible as well as reachable through the
 * accessors.
 */
package com.MB.Macrobase.utils.json_mensajeria;

public class refund {


    String CodigoOperacion="";
    boolean Parcial=false;

    public refund(String operacion,boolean parcial){
        CodigoOperacion = operacion;
        Parcial = parcial;
    }

    public String getCodigoOperacion() {
        return CodigoOperacion;
    }

    public void setCodigoOperacion(String codigoOperacion) {
        CodigoOperacion = codigoOperacion;
    }

    public boolean isParcial() {
        return Parcial;
    }

    public void setParcial(boolean parcial) {
        Parcial = parcial;
    }
}
