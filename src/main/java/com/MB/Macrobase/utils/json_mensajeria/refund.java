package com.MB.Macrobase.utils.json_mensajeria;

/**
 * Refund request: an operation code and a partial flag. The fields are package-private.
 */
public class refund {


    String CodigoOperacion="";
    boolean Parcia=false;

    public refund(String operacion,boolean parcial){
        CodigoOperacion = operacion;
        Parcia = parcial;
    }

    public String getCodigoOperacion() {
        return CodigoOperacion;
    }

    public void setCodigoOperacion(String codigoOperacion) {
        CodigoOperacion = codigoOperacion;
    }

    public boolean isParcia() {
        return Parcia;
    }

    public void setParcia(boolean parcia) {
        Parcia = parcia;
    }
}
