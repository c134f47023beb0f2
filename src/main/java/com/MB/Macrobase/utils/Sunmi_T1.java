/*
 * Activity that forwards printing, LCD text, paper cutting and drawer opening to the AidUtil
 * singleton. Each method checks the App-wide AIDL flag and forwards only when it is set; otherwise
 * the call does nothing and reports nothing. onCreate must run first, since it fetches the App
 * object and initialises the printer.
 */
package com.MB.Macrobase.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.MB.Macrobase.App;

public class Sunmi_T1 extends AppCompatActivity {
    //Datos que se enviarán para prueba de impresion
    private String Recibo_Prueba="                  TIENDA DEMO            \n" +
            "             TIENDA DEMO, S.A.         \n" +
            "    PROFORMA MESA [MESA 8 JUAN ]       \n" +
            "        NUMERO DE PERSONAS [1]         \n" +
            "Fecha: 16-07-2019    Hora:14:31:28 \n" +
            "MESERO: JUAN \n" +
            "Cant    Descripcion            Importe \n" +
            "======  ====================  ========\n" +
            "    1  POLLO   .. .. ... ..  \n" +
            "        PL                     Q77.00\n" +
            "    1  ENSALADITA .. .. ...  \n" +
            "        ..                   \n" +
            "    1  CAMOTE                \n" +
            "                             ========\n"+
            "                   Subtotal    Q77.00 \n" +
            "(Propina sugerida    Q8.00)"+"\n" +
            "                    Propina  ________\n" +
            "              Total a pagar  ________ \n" +
            "NOMBRE:    ___________________________  \n" +
            "  \n" +
            "NIT:       ___________________________  \n" +
            "  \n" +
            "\n" +
            "DIRECCION: ___________________________  "
            ;

    private boolean repite = true;
    /**
     * Assigned in onCreate; before that it is null and every method below would throw a
     * NullPointerException on its isAidl check.
     */
    private App baseApp;
    /**
     * Creation turns the App's AIDL flag on and initialises the printer, so the isAidl checks
     * below pass unless the flag is cleared elsewhere.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        baseApp = (App) getApplication();
        baseApp.setAidl(true);
        AidUtil.getInstance().initPrinter();

    }
    /**
     * Size and bold/underline flags pass straight through; nothing is buffered while the flag is
     * off, so that text is lost.
     */
    public void imprimirTexto(final String msm, final int tamano_letra,boolean bold,boolean underline) {
        if(baseApp.isAidl())
            AidUtil.getInstance().printText(msm,tamano_letra,bold,underline);
    }
    public void PantallaLCD(String msm){
        if(baseApp.isAidl())
            AidUtil.getInstance().printTextLCD(msm);
    }
    /**
     * This overload forwards to the double-text LCD call with the given type, while the
     * one-argument form shows a single text.
     */
    public void PantallaLCD(String msm,String type){
        if(baseApp.isAidl())
            AidUtil.getInstance().printDoubleTextLCD(msm,type);
    }
    /**
     * Cutting and drawer opening use the same guard, so both are silently skipped when the flag is
     * cleared.
     */
    public void Cortar_Papel(){
        if(baseApp.isAidl()){
            AidUtil.getInstance().corte();
        }
    }
    public void Abrir_caja(){
        if(baseApp.isAidl()){
            AidUtil.getInstance().AbrirCaja();
        }
    }



}
