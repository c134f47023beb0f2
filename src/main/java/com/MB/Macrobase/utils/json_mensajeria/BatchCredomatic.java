/*
 * Holds a batch id and its info text; the int constructor also sets the info to "-No Info-", while
 * the no-argument one leaves 0 and an empty string.
 */
package com.MB.Macrobase.utils.json_mensajeria;

public class BatchCredomatic {
    private int BatchID=0;
    private String InfoBatch="";
    public BatchCredomatic(){

    }
    public BatchCredomatic(int BatchId){
        setBatchID(BatchId);
        setInfoBatch("-No Info-");
    }
    public int getBatchID() {
        return BatchID;
    }

    public void setBatchID(int batchID) {
        BatchID = batchID;
    }

    public String getInfoBatch() {
        return InfoBatch;
    }

    public void setInfoBatch(String infoBatch) {
        InfoBatch = infoBatch;
    }
}
