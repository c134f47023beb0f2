/*
 * Mutable holder for one print job: the text to print, whether to cut the paper afterwards, and a
 * paper code that PrintDataBuilder maps to a raster width in dots.
 */
package com.MB.Macrobase.starprint;

public class PrintDataRequest
{
    private String printData;
    /**
     * Boxed, so it can be null, and callers that unbox it then throw NullPointerException.
     */
    private Boolean includeCut;
    private String paperSize;

    public String getPrintData()
    {
        return printData;
    }
    public void setPrintData(String printData)
    {
        this.printData = printData;
    }
    public Boolean getIncludeCut()
    {
        return includeCut;
    }
    public void setIncludeCut(Boolean includeCut)
    {
        this.includeCut = includeCut;
    }
    public void setPaperSize(String paperSize)
    {
        this.paperSize = paperSize;
    }
    public String getPaperSize()
    {
        return paperSize;
    }
}
