/*
 * One holder serves payment, reference lookup, operation lookup and receipt-mail messages. Each
 * use fills only its own fields and the rest keep zero or empty defaults, so the meaning of an
 * instance depends on which message produced it.
 */
package com.MB.Macrobase.utils.json_mensajeria;

public class Pago_miPos {

    private double Monto=0;
    private String Descripcion="";
    private int ReferenciaInterna=0;
    /**
     * No constructor takes this value; it is set only through setOperationID.
     */
    private int OperationID=0;

    private String EmailRecibo="";

    public Pago_miPos(){

    }

    public Pago_miPos(double monto,String descripcion){
        Monto = monto;
        Descripcion = descripcion;
    }
    /**
     * The only constructor that sets the reference; the other two leave it 0.
     */
    public Pago_miPos(double monto,String descripcion,int referencia){
        Monto = monto;
        Descripcion = descripcion;
        ReferenciaInterna = referencia;
    }

    public double getMonto() {
        return Monto;
    }

    public void setMonto(double monto) {
        Monto = monto;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public int getReferenciaInterna() {
        return ReferenciaInterna;
    }

    public void setReferenciaInterna(int referenciaInterna) {
        ReferenciaInterna = referenciaInterna;
    }

    public int getOperationID() {
        return OperationID;
    }

    public void setOperationID(int operationID) {
        OperationID = operationID;
    }

    public String getEmailRecibo() {
        return EmailRecibo;
    }

    public void setEmailRecibo(String emailRecibo) {
        EmailRecibo = emailRecibo;
    }
}
