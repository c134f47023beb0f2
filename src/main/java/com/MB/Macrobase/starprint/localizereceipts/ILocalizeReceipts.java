/*
 * Factory for receipt settings that currently returns an empty anonymous implementation whatever
 * language and paper size are given.
 */
package com.MB.Macrobase.starprint.localizereceipts;

/**
 * Receipt settings for a language and paper size. The ticket text comes from the page and its width
 * is passed apart, so nothing of them is read yet.
 */
public interface ILocalizeReceipts {

    static ILocalizeReceipts createLocalizeReceipts(int language, int paperSize) {
        return new ILocalizeReceipts() { };
    }
}
