/*
 * Carries one print request: ticket text plus drawer, display and cut settings kept as strings.
 * Each constructor sets a longer prefix of text, Gabeta, Display, Corte through the setters.
 * Anything not passed keeps its field default, so omitted flags read "NO" and omitted display text
 * reads empty.
 */
package com.MB.Macrobase.utils.json_mensajeria;

public class Impresion {

    /**
     * No constructor sets the id; it stays 0 unless setImpresionID is called.
     */
    private int ImpresionID=0;
    private String ImpresionTexto="";
    /**
     * These "NO" defaults are what the empty fallback and the three-argument constructor leave in
     * place.
     */
    private String Gabeta="NO";
    private String Display="";
    private String Corte="NO";

    public Impresion(){

    }

    public Impresion(String ImpresionTexto){
        setImpresionTexto(ImpresionTexto);
    }

    public Impresion(String ImpresionTexto,String Gabeta){
        setImpresionTexto(ImpresionTexto);
        setGabeta(Gabeta);
    }
    public Impresion(String ImpresionTexto,String Gabeta,String Display){
        setImpresionTexto(ImpresionTexto);
        setGabeta(Gabeta);
        setDisplay(Display);
    }

    public Impresion(String ImpresionTexto,String Gabeta,String Display,String Corte){
        setImpresionTexto(ImpresionTexto);
        setGabeta(Gabeta);
        setDisplay(Display);
        setCorte(Corte);
    }

    public String getGabeta() {
        return Gabeta;
    }

    public void setGabeta(String gabeta) {
        Gabeta = gabeta;
    }



    public int getImpresionID() {
        return ImpresionID;
    }

    public void setImpresionID(int impresionID) {
        ImpresionID = impresionID;
    }

    public String getImpresionTexto() {
        return ImpresionTexto;
    }

    public void setImpresionTexto(String impresionTexto) {
        ImpresionTexto = impresionTexto;
    }

    public String getCorte() {
        return Corte;
    }

    public void setCorte(String corte) {
        Corte = corte;
    }

    public String getDisplay() {
        return Display;
    }

    public void setDisplay(String display) {
        Display = display;
    }
}
