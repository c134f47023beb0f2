/*
 * Turns incoming JSON message strings into small request objects for display, payment, printing,
 * batch close, lookups, receipt mail and refunds. Each handler reads one named top-level object or
 * array and copies its fields into a json_mensajeria holder. No handler throws: a parse error,
 * missing key or bad number is caught and answered with a fallback object of zeros, empty text or
 * "Error" markers. isJson and tipoMensaje inspect the text without a fixed schema, and the class
 * keeps no state between calls.
 */
package com.MB.Macrobase.utils;

import com.MB.Macrobase.utils.json_mensajeria.BatchCredomatic;
import com.MB.Macrobase.utils.json_mensajeria.DisplaySunmiT1;
import com.MB.Macrobase.utils.json_mensajeria.Impresion;
import com.MB.Macrobase.utils.json_mensajeria.Pago_miPos;
import com.MB.Macrobase.utils.json_mensajeria.refund;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mensajeria {
    /**
     * Sample message whose only top-level key holds an array of print jobs, each with amount,
     * description, reference and a list of formatted text lines with null heights.
     */
    static String json_prueba = "{\n" +
            "\n" +
            "\t\"Print_CON_Reference\":[{\n" +
            "\t\t\"Tipo\":\"Termica\",\n" +
            "\t\t\"Monto\":\"10.00\",\n" +
            "\t\t\"Descripcion\":\"Pedido de papasssnas fritas\",\n" +
            "\t\t\"LogoAvance\":\"NO\",\n" +
            "\t\t\"Corte\":\"NO\",\n" +
            "\t\t\"Reference\":\"435\",\n" +
            "\n" +
            "\t\t\"Impresiones\":[\n" +
            "\n" +
            "\t\t\t\t\t   {\n" +
            "\t\t\t\t\t\t   \"text\": \"[C]<font size='big'>Avance</font>\",\n" +
            "\t\t\t\t\t\t   \"height\": null\n" +
            "\t\t\t\t\t   },\n" +
            "\t\t\t\t\t   {\n" +
            "\t\t\t\t\t\t   \"text\": \"[L]\",\n" +
            "\t\t\t\t\t\t   \"height\": null\n" +
            "\t\t\t\t\t   },\n" +
            "\t\t\t\t\t   {\n" +
            "\t\t\t\t\t\t   \"text\": \"    [L]Cant[R]  Desc[R]  Precio[R]  TOTAL\",\n" +
            "\t\t\t\t\t\t   \"height\": null\n" +
            "\t\t\t\t\t   }\n" +
            "\t\t\t    ]\n" +
            "\t}]\n" +
            "}";
    public Mensajeria() {

    }

    /**
     * One entry such as {"Display":[{"mensaje":"Hola"}]} gives constructor arguments
     * ("Small","Hola","Vacio"); two entries put the second "mensaje" into the third argument and
     * pick "Big". Any other length, zero included, skips both branches and returns all "Error"
     * without an exception.
     */
    public DisplaySunmiT1 Display(String mensaje){
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            JSONArray jsonArray=jsonObject.getJSONArray("Display");
            String texto="Error";
            String tipo="Error";
            String tipoDisplay="Error";
            if(jsonArray.length()==1){

                JSONObject d1=jsonArray.getJSONObject(0);
                texto=d1.getString("mensaje");

                tipo="Vacio";
                tipoDisplay="Small";
            }else if(jsonArray.length()==2){
                JSONObject d1=jsonArray.getJSONObject(0);
                texto=d1.getString("mensaje");

                JSONObject d2=jsonArray.getJSONObject(1);
                tipo=d2.getString("mensaje");
                tipoDisplay="Big";
            }
            return new DisplaySunmiT1(tipoDisplay,texto,tipo);

        }catch (Exception e){
            return new DisplaySunmiT1("Error","Error","Error");
        }
    }

    /**
     * Monto is read as text and parsed, so "10.00" becomes 10.0; a missing field or an unparsable
     * amount gives amount 0 with description "Error".
     */
    public Pago_miPos Pago(String mensaje){
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            String monto=jsonObject.getJSONObject("Pago").getString("Monto");
            String descri=jsonObject.getJSONObject("Pago").getString("Descripcion");
            double m=Double.parseDouble(monto);
            return new Pago_miPos(m,descri);
        }catch (Exception e){
            return new Pago_miPos(0,"Error");
        }
    }
    public Pago_miPos Pago_con_referencia(String mensaje){
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            String monto=jsonObject.getJSONObject("Pago").getString("Monto");
            String descri=jsonObject.getJSONObject("Pago").getString("Descripcion");
            // Referencia must be an integer string: "435" gives 435, but "435.5" fails and the
            // fallback uses the two-argument constructor, so the reference stays 0.
            int referencia=Integer.parseInt(jsonObject.getJSONObject("Pago").getString("Referencia"));

            double m=Double.parseDouble(monto);
            return new Pago_miPos(m,descri,referencia);
        }catch (Exception e){
            return new Pago_miPos(0,"Error");
        }
    }

    /**
     * Reads no cut flag, so the result keeps Impresion's default Corte "NO"; failure returns an
     * empty Impresion.
     */
    public Impresion imprimirc(String mensaje){
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            String texto=jsonObject.getJSONObject("impresion").getString("ticket");

            String display=jsonObject.getJSONObject("impresion").getString("Display");
            String gabeta=jsonObject.getJSONObject("impresion").getString("Gabeta");
            return new Impresion(texto,gabeta,display);
        }catch (Exception e){
            return new Impresion();
        }
    }
    public Impresion imprimir(String mensaje){
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            String texto=jsonObject.getJSONObject("impresion").getString("ticket");
            String Gabeta=jsonObject.getJSONObject("impresion").getString("Gabeta");
            String Display=jsonObject.getJSONObject("impresion").getString("Display");
            String Corte;
            // Only Corte is optional; a missing ticket, Gabeta or Display sends the whole message
            // to the empty fallback.
            if(jsonObject.getJSONObject("impresion").has("Corte")){
                Corte=jsonObject.getJSONObject("impresion").getString("Corte");
            }else{
                Corte="NO";
            }
            return new Impresion(texto,Gabeta,Display,Corte);
        }catch (Exception e){
            return new Impresion();
        }
    }


    /**
     * Both paths use the int constructor, so the info text is always "-No Info-"; failure gives
     * batch id 0, the same as a message that sent 0.
     */
    public BatchCredomatic ClosebatchCredomatic(String mensaje){
        int BatchId;
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            BatchId=jsonObject.getJSONObject("closeBatch").getInt("batchID");

            return new BatchCredomatic(BatchId);
        }catch (Exception e){
            return new BatchCredomatic(0);
        }
    }

    /**
     * Only ReferenciaInterna is filled; every other field keeps its default, and on failure the
     * reference also reads 0.
     */
    public Pago_miPos infoReferencia(String mensaje){
        int ref;
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            ref=jsonObject.getJSONObject("GetInfoByreference").getInt("Reference");
            Pago_miPos p=new Pago_miPos();
            p.setReferenciaInterna(ref);

            return p;
        }catch (Exception e){
            return new Pago_miPos();
        }
    }
    public Pago_miPos InfoOperationID(String mensaje){
        int op;
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            op=jsonObject.getJSONObject("GetInfoByOperationID").getInt("OperationID");
            Pago_miPos p=new Pago_miPos();
            p.setOperationID(op);

            return p;
        }catch (Exception e){
            return new Pago_miPos();
        }
    }


    /**
     * The setters run only after both reads succeed, so a missing Mail leaves the operation id
     * unset as well.
     */
    public Pago_miPos Mail(String mensaje){
        int op;
        String email;
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            op=jsonObject.getJSONObject("EnviarRecivoMail").getInt("OperationID");
            email=jsonObject.getJSONObject("EnviarRecivoMail").getString("Mail");

            Pago_miPos p=new Pago_miPos();
            p.setOperationID(op);
            p.setEmailRecibo(email);


            return p;
        }catch (Exception e){
            return new Pago_miPos();
        }
    }
    public refund Refund(String mensaje){
        try{
            JSONObject jsonObject=new JSONObject(mensaje);
            String operacion=jsonObject.getJSONObject("refund").getString("coperacion");
            // Boolean.parseBoolean accepts only "true" in any letter case, so "si", "1" or ""
            // become false.
            boolean parcial=Boolean.parseBoolean(jsonObject.getJSONObject("refund").getString("parcial"));

            return new refund(operacion,parcial);
        }catch (Exception e){
            return new refund("erorr",false);
        }
    }
    /**
     * True only for a JSON object with at least one key; an empty object makes names() return
     * null, whose length() throws, so it falls through to false, as do arrays and malformed text.
     */
    public boolean isJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.names().length() > 0) return true;
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Returns the first key names() reports, which identifies the message when it has a single
     * top-level key such as "Pago"; with several keys the result follows the map's iteration
     * order. Empty or malformed input returns "error".
     */
    public String tipoMensaje(String json){
        try{

            JSONObject jsonObject=new JSONObject(json);
            JSONArray jsonArray=jsonObject.names();
            return jsonArray.getString(0);
        }catch (Exception e){
            return "error";
        }
    }
}
