/*
 * Process-wide wrapper around the Sunmi woyou AIDL service. connectPrinterService must be called
 * once, and App does this at startup. The binding arrives asynchronously in the ServiceConnection,
 * which sets or clears the service field. Every public operation goes through llamar, which skips
 * the call with a warning while the service is missing and logs a RemoteException instead of
 * throwing it.
 */
package com.MB.Macrobase.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Servicio de impresión del Sunmi T1 (impresora, display del cliente, cortador y gaveta) por AIDL.
 * Mientras no está ligado, cada llamada solo deja un log.
 */
public class AidUtil {
    private static final String TAG = "AidUtil";
    private static final String PAQUETE = "woyou.aidlservice.jiuiv5";
    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final AidUtil instancia = new AidUtil();
    /**
     * Null until onServiceConnected and again after a disconnect; it is written from the
     * connection callbacks and read by every call.
     */
    private IWoyouService servicio;

    private final ServiceConnection conexion = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            servicio = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            servicio = null;
        }
    };

    /**
     * One service operation that may throw RemoteException, so the error handling is written once
     * in llamar.
     */
    private interface Llamada {
        void en(IWoyouService s) throws RemoteException;
    }

    public static AidUtil getInstance() {
        return instancia;
    }

    public void connectPrinterService(Context context) {
        Intent intent = new Intent(PAQUETE + ".IWoyouService");
        intent.setPackage(PAQUETE);
        // Binding through the application context ties the connection to the process rather than
        // to an activity; BIND_AUTO_CREATE starts the service if it is not running.
        context.getApplicationContext().bindService(intent, conexion, Context.BIND_AUTO_CREATE);
    }

    /**
     * The name que only labels the log lines, and a call made before the binding completes is
     * dropped, not queued.
     */
    private void llamar(String que, Llamada llamada) {
        if (servicio == null) {
            Log.w(TAG, que + ": servicio Sunmi no conectado");
            return;
        }
        try {
            llamada.en(servicio);
        } catch (RemoteException e) {
            Log.e(TAG, que, e);
        }
    }

    public void initPrinter() {
        llamar("initPrinter", IWoyouService::printerInit);
    }

    public void printText(String text, float size, boolean bold, boolean underline) {
        llamar("printText", s -> {
            // Each raw sequence carries its flag as the last byte, 1 for on and 0 for off, and
            // both are sent before the text so they apply to it.
            s.sendRAWData(new byte[]{0x1B, 0x45, (byte) (bold ? 1 : 0)});
            s.sendRAWData(new byte[]{0x1B, 0x2D, (byte) (underline ? 1 : 0)});
            // A null font name is passed, so only the size changes the typeface used.
            s.printTextWithFont(text, null, size);
            // Three line feeds follow each text.
            s.lineWrap(3);
        });
    }

    public void printTextLCD(String text) {
        llamar("printTextLCD", s -> s.sendLCDString(text));
    }

    public void printDoubleTextLCD(String linea1, String linea2) {
        llamar("printDoubleTextLCD", s -> s.sendLCDDoubleString(linea1, linea2));
    }

    public void AbrirCaja() {
        llamar("AbrirCaja", IWoyouService::openDrawer);
    }

    public void corte() {
        llamar("corte", IWoyouService::cutPaper);
    }
}
