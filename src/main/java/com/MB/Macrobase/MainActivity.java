/*
 * Hosts the point-of-sale web page in a full-screen WebView and connects it to local hardware:
 * Star, Bixolon and Bluetooth serial receipt printers, the AidUtil printer and customer display, a
 * cash drawer, a Star barcode reader, a Bixolon card reader and the MiPosSDK payment SDK. onCreate
 * reads saved preferences and builds the WebView, then onStart checks connectivity, starts the
 * barcode reader and either connects a printer over Bluetooth or loads sURL directly. The page
 * sends commands mostly through console.log messages, which MyChromeClient.onConsoleMessage routes
 * to printing, display, drawer and payment calls, and also through the MyHandler JavaScript
 * interface. Results go back into the page by loading javascript: URLs that fill form fields or
 * call respuestaMensajeriaCredomaticApp.
 */
package com.MB.Macrobase;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.MB.Macrobase.starprint.PrintDataRequest;
import com.MB.Macrobase.starprint.localizereceipts.ILocalizeReceipts;
import com.MB.Macrobase.starprint.portsearch.CashDrawerFunctions;
import com.MB.Macrobase.starprint.portsearch.CommonAlertDialogFragment;
import com.MB.Macrobase.starprint.Communication;
import com.MB.Macrobase.starprint.PrinterFunctions;
import com.MB.Macrobase.starprint.PrinterSetting;
import com.MB.Macrobase.utils.AidUtil;
import com.MB.Macrobase.utils.Mensajeria;
import com.MB.Macrobase.utils.json_mensajeria.BatchCredomatic;
import com.MB.Macrobase.utils.json_mensajeria.DisplaySunmiT1;
import com.MB.Macrobase.utils.json_mensajeria.Impresion;
import com.MB.Macrobase.utils.json_mensajeria.Pago_miPos;
import com.MB.Macrobase.utils.json_mensajeria.refund;
import com.bixolon.printer.BixolonPrinter;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.model.SDK;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.IConnectionCallback;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements IConnectionCallback, CommonAlertDialogFragment.Callback {

    /**
     * Intent action shared by dispatchMessage, which broadcasts card track data under it, and
     * mReceiver, which is registered for it and reads the tracks back; EXTRA_NAME_MSR_TRACK_DATA
     * is the bundle key both sides use.
     */
    static final String ACTION_GET_MSR_TRACK_DATA = "com.bixolon.anction.GET_MSR_TRACK_DATA";
    static final String EXTRA_NAME_MSR_TRACK_DATA = "MsrTrackData";
    /**
     * These two message codes are accepted and swallowed by callbackHandler so the Handler reports
     * them as handled without doing anything.
     */
    static final int MESSAGE_END_WORK = 2147483644;
    static final int MESSAGE_START_WORK = 2147483645;
    private static final String OPEN_FAILURE_DIALOG = "OpenFailureDialog";
    /**
     * Passed as the currency argument with every makePayment call in both Pago_MiPos overloads.
     */
    private static final String CURRENCY_NUMBER = "320";
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them, and
     * PAYMENT_CODE and REFUND_CODE are also handed to the payment SDK, whose result comes back
     * here.
     */
    private static final int PRESENT_LOGIN_CODE = 1;
    private static final int PAYMENT_CODE = 2;
    private static final int REFUND_CODE = 3;
    private Context context = null;
    private final Handler mHandler = new Handler(callbackHandler());
    private final MiPosSDK miPosSDK = MiPosSDK.getInstance();
    private StarIoExtManager mStarIoExtManager;
    public Boolean mIsConnected = false;
    private SwipeRefreshLayout swipe;
    public boolean Refresh = true;
    public boolean bBluetooth = false;
    private boolean bEpsonprint;
    private boolean bStarprint;
    private boolean bSunmiT1 = true;
    private boolean bUsaInternet = false;
    private boolean bStardrawer;
    private String sPaperSize;
    public String sIP = "";
    public String sURL = "";
    public String sMAC = "";
    public String sOrientacion = "";
    public String mMensaje = "";
    private String mTrack1;
    private String mTrack2;
    private WebView mWebView;
    private WebChromeClient mWebViewPrint;
    private TextView mTxt;
    private byte[] mTrack1Data;
    private byte[] mTrack2Data;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean bReader = true;
    private boolean bReceptor = false;
    /**
     * Built-in test receipt printed by the action_test menu item, laid out as 40-character lines.
     * Its last line starts with the "=-=" marker that starPrint uses to split one text into
     * several separately cut tickets.
     */
    public String sTiquete = "1111111111222222222233333333334444444444\n" +
            "ÁÉÍÓÚÑáéíóúñ                            \n" +
            "   EMPRESA DE PRUEBA, SOCIEDAD ANONIMA  \n" +
            "          TIENDA DE EJEMPLO NO 1        \n" +
            "  Direccion Calle y Avenida y Colonia   \n" +
            "            guatemala guatemala         \n" +
            "              NIT 1234567-8             \n" +
            "    Resolucion No. CONTROL INTERNO 2-1  \n" +
            "           De Fecha: 29-05-2018         \n" +
            "        Vigente hasta: 29-05-2020       \n" +
            "      Serie: CI0201 del 1 al 9999999    \n" +
            " CONTROL INTERNO Serie CI0201 Numero 39 \n" +
            " \n" +
            " Fecha: 12-06-2018    Hora:21:51:07\n" +
            " Cajero: XX Caja: 1\n" +
            " \n" +
            " NOMBRE:    CONSUMIDOR FINAL\n" +
            " NIT:       CF\n" +
            " DIRECCION: CIUDAD\n" +
            " Cant    Descripcion            Importe\n" +
            " ======  ====================  ========\n" +
            "      1  COMBO 1 restaurante     Q35.00\n" +
            "      1  JAMAICA               \n" +
            "      2  PURE DE PAPA 4 onz    \n" +
            "      1  Chimichurri           \n" +
            "                               ========\n" +
            "                Total a pagar    Q35.00\n" +
            " \n" +
            "                      Efectivo   Q35.00\n" +
            " \n" +
            "                                         \n" +
            " =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=";

    //Esta variable es la información de conexion con el equipo de pago
    public static final String developerToken = "YOUR_DEVELOPER_TOKEN";
    /**
     * Both tokens are passed to miPosSDK.initialize in onCreate before any payment call is made.
     */
    public static final String userToken = "YOUR_USER_TOKEN";

    App baseApp;
    Mensajeria mensajeria;

    /**
     * Shared completion handler for every MiPosSDK query (info by reference or operation ID,
     * receipts, batches). Success and failure both end up in the page through
     * EnviarInfoCredomatic, so the page sees one string either way.
     */
    final SDK.OperationCompletion callback = new SDK.OperationCompletion() {
        @Override
        public void onOperationCompletion(String operationResponse) {
            EnviarInfoCredomatic(operationResponse);
        }

        // Failures are flattened to "code-description", so code 5 with text "Timeout" reaches the
        // page as "5-Timeout" and is also written to standard error.
        @Override
        public void onOperationFailed(int errorCode, String errorDescription) {
            //Acá el código y el mensaje
            EnviarInfoCredomatic(errorCode+"-"+errorDescription);
            System.err.println(errorCode + " " + errorDescription);
        }
    };


    protected static final String TAG = "TAG";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * RFCOMM service UUID given to createRfcommSocketToServiceRecord in connectPrinter when
     * opening the Bluetooth serial printer socket.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String currentURL = "";
    BluetoothDevice mBluetoothDevice;
    private BixolonPrinter mBixolonPrinter;
    private BluetoothSocket mBluetoothSocket;

    /**
     * Maps each Communication.Result to a Spanish message and always shows it in a blocking dialog
     * through alerter, success included.
     */
    private final Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean result, Communication.Result communicateResult) {
            String msg;
            switch (communicateResult) {
                case Success:
                    msg = "Operación Exitosa!";
                    break;
                case ErrorOpenPort:
                    msg = "Fallo al abrir el Puerto (openPort)";
                    break;
                case ErrorBeginCheckedBlock:
                    msg = "Impresora Fuera de Línea (beginCheckedBlock)";
                    break;
                case ErrorEndCheckedBlock:
                    msg = "Impresora Fuera de Línea (endCheckedBlock)";
                    break;
                case ErrorReadPort:
                    msg = "Error al Leer el Puerto (readPort)";
                    break;
                case ErrorWritePort:
                    msg = "Error al escribir en el Puerto (writePort)";
                    break;
                default:
                    msg = "Error Desconocido";
                    break;
            }
            alerter(msg);
        }
    };


    /**
     * Setup order matters: orientation is chosen first, the payment SDK is initialized before any
     * page can ask for a payment, and connectReader runs last so mStarIoExtManager exists before
     * onStart calls enableBarcodeReader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // IsTablet estimates the screen diagonal; 7 inches or more locks landscape, anything
        // smaller locks portrait.
        if (IsTablet(MainActivity.this)){//Verifica si el dispositivo es una tableta
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The cast assumes the application class is App; baseApp later answers isAidl() for every
        // AidUtil print call.
        baseApp = (App) getApplication();
        mensajeria = new Mensajeria();
        miPosSDK.initialize(getApplicationContext(), developerToken, userToken);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Preference keys are read with defaults of true for most hardware flags, so a fresh
        // install enables Bluetooth, the serial printer, the connectivity check, the barcode
        // reader and the Star drawer until settings change them.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        bBluetooth = prefs.getBoolean("bluetooth", true);
        bEpsonprint = prefs.getBoolean("epsonprint", true);
        bUsaInternet = prefs.getBoolean("usainternet", true);
        bReader = prefs.getBoolean("starbarcode", true);
        sPaperSize = prefs.getString("tamanopapel", "A");
        bStardrawer = prefs.getBoolean("stardrawer", true);
        // Star printing is turned off here regardless of preferences, so print() falls through to
        // the other printer branches.
        bStarprint = false;
        Global.starDrawer = bStardrawer;
        //Permanecen a través de los distintas instancias de la app
        sURL = prefs.getString("url", "http://203.0.113.10/demo/POSTouch/web/app.php");
        //url por default sirve para testings
        sMAC = prefs.getString("mac", "00:11:22:AA:BB:CC");
        // MAC is upper-cased because getRemoteDevice in connectPrinter expects the colon-separated
        // upper-case form.
        sMAC = sMAC.toUpperCase();
        sIP = prefs.getString("ip", "1.1");
        sOrientacion = prefs.getString("orientacion", "H");

        context = this.getApplicationContext();
        mTxt = findViewById(R.id.txt);
        mTxt.setText(R.string.mensaje_configurando);

        // The WebView stays hidden until setBrowser makes it visible, so the configuring message
        // in mTxt shows while printers connect.
        mWebView = findViewById(R.id.wv);//Inicializa el browser, es aqui donde se hace todo el renderizado
        mWebView.setVisibility(View.GONE);          //Oculta el navegador de inicio
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        // MyChromeClient receives console.log output and alert() calls from the page; console
        // messages are the main command channel into this activity.
        mWebView.setWebChromeClient(new MyChromeClient());
        mWebView.setActivated(true);
        // Exposed to page scripts as window.MyHandler; its methods are called on a WebView
        // background thread, not the UI thread.
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "MyHandler");
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Inline client that handles navigation, the one-shot load suppression used around
        // payments, and certificate errors.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Comparing only hosts means any path or query on the POS server stays inside the
            // WebView; returning true always stops the WebView's default navigation, so every link
            // goes through this check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sólo las páginas del POS se cargan aquí, con MyHandler y la consola; otros sitios van al navegador
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(sURL).getHost())) view.loadUrl(url);
                else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Refresh works as a one-shot switch: NoRefresh sets it false before a payment or
            // refund starts, the next resource load is stopped here and the flag goes back to
            // true, so only that single load is suppressed.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (!Refresh) {
                    view.stopLoading();
                    Refresh = true;
                }
            }

            private boolean alreadyLoaded = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Any certificate error cancels the load, so an HTTPS server with an invalid
            // certificate never renders.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();
            }

        });

        // Null on devices without Bluetooth; setBluetooth checks for that before any printer
        // connection is tried.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Marks AidUtil printing as available; the SUNMI_T1 print methods do nothing unless
        // baseApp.isAidl() is true.
        baseApp.setAidl(true);
        AidUtil.getInstance().initPrinter();
        connectReader();
    }

    /**
     * Builds the Star manager only when the barcode reader preference is on, using the saved port
     * name and settings with a 10000 ms timeout; every later use of mStarIoExtManager is guarded
     * by the same bReader flag.
     */
    private void connectReader() {
        if(bReader) {
            PrinterSetting printerSetting = new PrinterSetting(MainActivity.this);
            mStarIoExtManager = new StarIoExtManager(
                    StarIoExtManager.Type.WithBarcodeReader,
                    printerSetting.getPortName(),
                    printerSetting.getPortSettings(),
                    10000,
                    MainActivity.this
            );
        }
    }

    /**
     * Splits the text into tickets at each "=-=" marker line, prints each with a cut, and opens
     * the drawer afterwards if the text contained openDrawer().
     */
    private void starPrint(String texto) {
        int interval = 0;
        String identificador = "openDrawer()";
        String textoOriginal = texto;
        // The drawer marker is removed before printing so it never appears on paper, while
        // textoOriginal keeps it for the check after the loop.
        texto = texto.replace(identificador, "");

        // Imprime cada tiquete separado por la línea "=-=-..."
        do {
            // Text before the marker, minus the one character just before it, is printed as one
            // ticket; the next 40 characters from the marker are skipped as the separator line.
            // With the marker at index 10, characters 0 to 8 print and scanning resumes at index
            // 50.
            interval = texto.indexOf("=-=");
            if (interval>=0) {
                sprint(printRequest(texto.substring(0, interval - 1)), context, MainActivity.this);
                // When fewer than 40 characters follow the marker, the rest is dropped as part of
                // the separator and the loop ends.
                if(texto.length()>interval+40) {
                    texto = texto.substring(interval + 40);
                } else {
                    texto="";
                }
            }

            else if (texto.length()>0) {
                // Text after the last marker, or text with no marker at all, prints as a final
                // single ticket.
                sprint(printRequest(texto), context, MainActivity.this);
                texto="";
            }

        } while (texto.length()>0);


        // The drawer opens only after all tickets have been sent, so it never opens before
        // printing starts.
        if (textoOriginal.contains(identificador)) openDrawer();
    }

    /**
     * Builds printer-specific bytes from the request and sends them with one retry; returns false
     * only when an exception escapes, since send failures are already reported by sendCommands
     * through a dialog.
     */
    public Boolean sprint(PrintDataRequest request, Context context, Activity activity) {
        try {
            PrinterSetting printerSetting = new PrinterSetting(context);
            StarIoExt.Emulation emulation = printerSetting.getEmulation();

            // Language and paper width come from the intent that started this activity, defaulting
            // to 0 and 576 when the extras are absent.
            Intent intent = activity.getIntent();
            mLanguage = intent.getIntExtra("bundle_key_language", 0);
            mPaperSize = intent.getIntExtra("bundle_key_paper_size", 576);

            ILocalizeReceipts localizeReceipts = ILocalizeReceipts.createLocalizeReceipts(
                    mLanguage,
                    mPaperSize
            );
                if (emulation.name() == "StarGraphic") {
                    byte[] starGraphData = PrinterFunctions.createScaleRasterReceiptData(
                            emulation,
                            localizeReceipts,
                            activity.getResources(),
                            mPaperSize,
                            true,
                            request.getPrintData()  //Este es el Payload
                    );
                    // If the first send is not Success the same bytes are sent once more; the
                    // second result is not checked, so a second failure only shows sendCommands'
                    // dialog again.
                    if (sendCommands(starGraphData, printerSetting.getPortName(), printerSetting.getPortSettings(), 10000, context)
                            != Communication.Result.Success) {
                        //Send Fail
                        sendCommands(starGraphData, printerSetting.getPortName(), printerSetting.getPortSettings(), 10000, context);
                    }
                } else {
                    byte[] specializedData = PrinterFunctions.createFontStyleData(
                            emulation,
                            request
                    );
                    if (sendCommands(specializedData, printerSetting.getPortName(), printerSetting.getPortSettings(), 10000, context)
                            != Communication.Result.Success) {
                        //Send Fail Menssage
                        sendCommands(specializedData, printerSetting.getPortName(), printerSetting.getPortSettings(), 10000, context);
                    }
                }
                // Half-second pause after each ticket before the caller sends the next one to the
                // port.
                Thread.sleep(500);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public int mLanguage;
    public int mPaperSize;
    /**
     * Opens the port, checks status before and after writing, and always releases the port. Any
     * StarIOPortException, including the status checks below, shows its message in a dialog and
     * leaves the result at ErrorUnknown.
     */
    public Communication.Result sendCommands(byte[] commands, String portName, String portSettings, int timeout, Context context) {
        Communication.Result result = Communication.Result.ErrorUnknown;
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, timeout, context);
            // Gives the printer up to 30 seconds to finish a checked block before timing out.
            port.setEndCheckedBlockTimeoutMillis(30000);                     // more 30 seconds
            // Checking offline before writing avoids sending bytes to a printer that cannot take
            // them.
            StarPrinterStatus status = port.retreiveStatus();
            if (status.offline) throw new StarIOPortException("La Impresora está Fuera de Línea");
            port.writePort(commands, 0, commands.length);
            // A second status read after writing catches a cover opened, paper run out or printer
            // gone offline during the print; each case throws so the result stays ErrorUnknown.
            status = port.retreiveStatus();
            if (status.coverOpen) throw new StarIOPortException("La Tapa de la Impresora está Abierta");
            if (status.receiptPaperEmpty) throw new StarIOPortException("No hay Papel en la Impresora");
            if (status.offline) throw new StarIOPortException("Impresora fuera de Línea");
            result = Communication.Result.Success;
        } catch (StarIOPortException e) {
            alerter(e.getMessage());
        } finally {
            // Release runs in finally so the port is freed on success and on every failure; an
            // error while releasing is ignored.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port); port = null;
                } catch (StarIOPortException ignored) { }
            }
        }
        return result;
    }

    /**
     * Writes the text in the platform default charset over the open Bluetooth socket, then two
     * three-byte command sequences. Exceptions, including a socket that was never connected, are
     * only logged.
     */
    private void epsonPrint(String texto) {
        try {
            OutputStream mmOutputStream = mBluetoothSocket.getOutputStream();

            mmOutputStream.write(texto.getBytes());
            // Each byte goes through intToByte, which keeps the lowest 8 bits, so 162 is written
            // as the signed byte -94.
            mmOutputStream.write(intToByte(29));
            mmOutputStream.write(intToByte(104));
            mmOutputStream.write(intToByte(162));

            mmOutputStream.write(intToByte(29));
            mmOutputStream.write(intToByte(119));
            mmOutputStream.write(intToByte(2));
        } catch (Exception e) {
            Log.e("MainActivity", "Exe ", e);
        }
    }

    /**
     * Every ticket built here asks for a cut and uses the paper size read from preferences in
     * onCreate.
     */
    private PrintDataRequest printRequest(final String texto) {
        final PrintDataRequest printDataRequest = new PrintDataRequest();
        printDataRequest.setIncludeCut(true);
        printDataRequest.setPrintData(texto);
        printDataRequest.setPaperSize(sPaperSize);
        return printDataRequest;
    }

    /**
     * Runs each time the activity becomes visible, so the connectivity check and printer
     * connection are repeated after returning from other screens.
     */
    protected void onStart() {
        super.onStart();
        // With no connectivity the dialog cannot be dismissed except by its button, which ends the
        // process.
        if (!isOnlineNet()) {
            AlertDialog.Builder noInternet = new AlertDialog.Builder(MainActivity.this);
            noInternet.setMessage("NO HAY Conexión de Internet !. Revise la conexión y pruebe de nuevo")
                    .setTitle("Atención!!").setCancelable(false)
                    .setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                            System.exit(0);
                        }
                    });
            //Creating dialog box
            AlertDialog alert = noInternet.create();
            alert.show();
        } else {
            // The barcode reader starts before printer setup; setBrowser is only reached after a
            // printer connects in the Bluetooth paths.
            enableBarcodeReader();
            // In the Bluetooth paths the page loads only after a printer connects, either from
            // connectPrinter or from the handler's connected state; otherwise it loads directly.
            if (bBluetooth || bEpsonprint) {
                setBluetooth();
            } else {
                setBrowser(sURL);
            }
        }
    }

    /**
     * Disconnecting the reader on stop pairs with enableBarcodeReader reconnecting it in the next
     * onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bReader) mStarIoExtManager.disconnect(this);
    }

    /**
     * Sleeps 500 ms on the UI thread, installs the listener, and connects only if not already
     * connected; the outcome arrives in onConnected.
     */
    private void enableBarcodeReader() {
        if (bReader) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mStarIoExtManager.setListener(mStarIoExtManagerListener);
            // Skipping connect when already connected avoids a second connection attempt each time
            // onStart runs.
            if (mStarIoExtManager.getBarcodeReaderConnectStatus() != StarIoExtManager.BarcodeReaderStatus.Connect) {
                mStarIoExtManager.connect(this);
            }
        }
    }

    /**
     * Shows the WebView and starts loading; exceptions from loadUrl are only printed, so a failed
     * load leaves a visible but empty view.
     */
    void setBrowser(String url) {
        mWebView.setVisibility(View.VISIBLE);
        Toast.makeText(context, "Cargando...", Toast.LENGTH_SHORT).show();
        try {
            mWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the open-failure dialog tag gets a reply, a prompt to check power and pairing; all tags
     * are ignored when the reader is disabled.
     */
    @Override
    public void onDialogResult(final String tag, final Intent data) {
        if (!bReader) return;
        switch (tag) {
            case OPEN_FAILURE_DIALOG: {
                alerter("Revise el Dispositivo. (Corriente y Emparejamiento Bluetooth)\n" +
                        "Luego Presione el Botón de Refrescar.");
                break;
            }
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * A failed reader connection is disconnected at once so the next enableBarcodeReader starts
     * from a clean state.
     */
    @Override
    public void onConnected(final ConnectResult connectResult) {
        if (!bReader) return;
        if (connectResult == ConnectResult.Failure) {
            mStarIoExtManager.disconnect(this);
            alerter("Fallo al Abrir el Puerto.");
        }
    }

    /**
     * Forwards scanned barcodes to the page and reports reader and accessory state changes in
     * dialogs; connect and impossible events are ignored.
     */
    private final StarIoExtManagerListener mStarIoExtManagerListener =   new StarIoExtManagerListener() {
        @Override
        public void onBarcodeReaderImpossible() {
        }

        @Override
        public void onBarcodeReaderConnect() {
        }

        @Override
        public void onBarcodeReaderDisconnect() {
            alerter("Lector de Código de Barras Desconectado.");
        }

        @Override
        public void onBarcodeDataReceive(byte[] barcodeData) {
           // Scanned data is split on newlines and rejoined without them in webViewWrite, so a
           // trailing newline from the scanner never reaches the search field.
           String[] Mensaje = new String(barcodeData).split("\n");
           webViewWrite(Mensaje);
        }

        @Override
        public void onAccessoryConnectSuccess() {
            alerter("Conexión de Accesorio Exitosa!");
        }

        @Override
        public void onAccessoryConnectFailure() {
            alerter("Conexión de Accesorio Fallida.");
        }

        @Override
        public void onAccessoryDisconnect() {
            alerter("Accesorio Desconectado.");
        }
    };

    /**
     * Called before payment and refund so the next resource load in the WebView is stopped; see
     * onLoadResource.
     */
    private void NoRefresh() {
        Refresh = false;
    }

    //metodos miPOS-start
    public void GetInfoByReference(int referencia) {
        // Lookup results come back asynchronously through callback and then to the page, not as a
        // return value.
        miPosSDK.retrievePaymentInfoForExternalReferenceNumber(referencia, callback);
    }

    public void GetInfoByOperationID(int operacionID) {
        miPosSDK.retrievePaymentInfoForOperationID(operacionID, callback);
    }

    /**
     * Both overloads start the SDK's payment screen with PAYMENT_CODE; the answer comes back
     * through onActivityResult.
     */
    public void Pago_MiPos(double monto, String Aviso) {
        miPosSDK.makePayment(this, monto, Aviso, PAYMENT_CODE, CURRENCY_NUMBER);
    }

    public void Pago_MiPos(double monto, String Aviso, int referencia) {
        miPosSDK.makePayment(this, monto, Aviso, PAYMENT_CODE, CURRENCY_NUMBER, referencia);
    }

    /**
     * The operation code arrives as text and is parsed here; non-numeric text throws
     * NumberFormatException before the SDK is called.
     */
    public void Refund_MiPos(String Operacion, boolean Cancellation) {
        miPosSDK.makeRefund(this, REFUND_CODE, Cancellation, Integer.parseInt(Operacion));
    }

    /**
     * Asks the SDK to send the receipt of the given operation to the email address; the outcome
     * reaches the page through callback.
     */
    public void SendCredomaticRecip(int Operacion, String Mail) {
        miPosSDK.sendReceiptForOperationId(Operacion, Mail, callback);
    }

    //Obtiene la información de los batchs
    public void GetBatchInfo() {
        miPosSDK.retrieveBatchInformation(callback);
    }

    /**
     * The overload with a code closes one batch; the one without closes all batches.
     * onConsoleMessage picks the second when the batch ID is 0.
     */
    public void CloseBatche(int batchCode) {
        miPosSDK.closeBatch(batchCode, callback);
    }

    public void CloseBatche() {
        miPosSDK.closeAllBatchs(callback);
    }

    //metodos miPOS-stop

    //Metodos Sunmi T1/////////////
    void DisplaySUNMI_T1(String mensaje){
        // Shows one text on the customer display; failures, such as a device without that display,
        // are only logged.
        try {
            AidUtil.getInstance().printTextLCD(mensaje);
        } catch (Exception e) {
            Log.e("Sunmi", "no tiene Impresora en display Sunmi");
            e.printStackTrace();
        }
    }

    void DisplaySUNMI_T1(String mensaje1, String mensaje2) {
        try {
            AidUtil.getInstance().printDoubleTextLCD(mensaje1, mensaje2);
        } catch (Exception e) {
            Log.e("Sunmi", "no tiene Impresora en display Sunmi");
            e.printStackTrace();
        }
    }

    /**
     * Prints at size 19, then always opens the drawer and shows GRACIAS on the display; nothing
     * happens when baseApp.isAidl() is false.
     */
    void printSUNMI_T1(String mensaje) {
        try {
            if (baseApp.isAidl()) {
                AidUtil.getInstance().printText(mensaje, 19, false, false);
                AidUtil.getInstance().AbrirCaja();
                AidUtil.getInstance().printTextLCD("GRACIAS");
            }
        } catch (Exception e) {
            Log.e("Sunmi", "error en prosedimiento PrintSUNMI_T1 seguramente el dispositivo no es Sunmi");
            e.printStackTrace();
        }
    }

    /**
     * Same print as printSUNMI_T1 but without opening the drawer or touching the display.
     */
    void soloPrintSUNMI_T1(String mensaje) {
        try {
            if (baseApp.isAidl()) {
                AidUtil.getInstance().printText(mensaje, 19, false, false);
            }
        } catch (Exception e) {
            Log.e("Sunmi", "error en prosedimiento PrintSUNMI_T1 seguramente el dispositivo no es Sunmi");
            e.printStackTrace();
        }
    }

     /**
      * Empty strings skip their step; only the exact string "SI" opens the drawer. Steps run in
      * order: print, display, drawer.
      */
     void PrintSUNMI_T1(final String strReceipt, String drawer, String display ) {
        try {
            if (baseApp.isAidl()) {
                if (!strReceipt.equals("")) {
                    AidUtil.getInstance().printText(strReceipt, 19, false, false);
                }
                if (!display.equals("")) AidUtil.getInstance().printTextLCD(display);
                if (drawer.equals("SI")) AidUtil.getInstance().AbrirCaja();
            }
        } catch (Exception e) {
            Log.e("Sunmi", "error en prosedimiento PrintSUNMI_T1 seguramente el dispositivo no es Sunmi");
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument version plus a paper cut when Corte is exactly "SI", done last
     * after the drawer.
     */
    void PrintSUNMI_T1(final String strReceipt, String drawer,String display,String Corte ) {
        try {
            if (baseApp.isAidl()) {
                if (!strReceipt.equals("")) {
                    AidUtil.getInstance().printText(strReceipt, 19, false, false);
                }
                if (!display.equals("")) AidUtil.getInstance().printTextLCD(display);
                if (drawer.equals("SI")) AidUtil.getInstance().AbrirCaja();
                if (Corte.equals("SI")) AidUtil.getInstance().corte();
            }
        } catch (Exception e) {
            Log.e("Sunmi", "error en prosedimiento PrintSUNMI_T1 seguramente el dispositivo no es Sunmi");
            e.printStackTrace();
        }
    }

    //////////////////////////////

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The Bixolon printer exists only if connectPrinter ran in Bluetooth mode, hence the null
        // check.
        if (bBluetooth && mBixolonPrinter != null) {
            mBixolonPrinter.disconnect();
        }
        // bReceptor is set when dispatchMessage registers mReceiver; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (bReceptor) unregisterReceiver(mReceiver);
    }

    /**
     * Back never navigates the WebView history; it asks to quit, and Si ends the whole process.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setMessage("¿Desea salirse del programa?");
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                System.exit(0);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // ------------------------------------------------------ //
    //                       Bluetooth
    // ------------------------------------------------------ //
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Reads both track byte arrays from the broadcast bundle; when track 1 is present,
        // changeCard runs 100 ms later on the main thread with both tracks as strings.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_GET_MSR_TRACK_DATA)) {
                Bundle extras = intent.getBundleExtra(EXTRA_NAME_MSR_TRACK_DATA);
                mTrack1Data = extras.getByteArray(BixolonPrinter.KEY_STRING_TRACK1);
                mTrack2Data = extras.getByteArray(BixolonPrinter.KEY_STRING_TRACK2);
                // Without track 1 the swipe is ignored and nothing is sent to the page.
                if (mTrack1Data != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mTrack1 = new String(mTrack1Data);
                            mTrack2 = new String(mTrack2Data);
                            changeCard(mTrack1, mTrack2);
                        }
                    }, 100);
                }
            }
        }
    };

    /**
     * Checks for an adapter, switches Bluetooth on if needed, and connects the printer once; with
     * no adapter the user may continue without a printer or quit.
     */
    void setBluetooth() {
        if (mBluetoothAdapter == null) {
            new AlertDialog.Builder(this)
                    .setTitle("BlueTooth NO EXISTE !")
                    .setMessage("¿Desea Continuar?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setBrowser(sURL);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                            System.exit(0);
                        }
                    })
                    .show();
        } else {
            // enable() is asynchronous, so the 5-second sleep on the UI thread gives the adapter
            // time to turn on before isEnabled is checked again.
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(context, "Encendiendo BlueTooth!", Toast.LENGTH_LONG).show();
                mBluetoothAdapter.enable();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // mIsConnected stops a second connection when onStart runs again after a printer is
            // already connected.
            if (mBluetoothAdapter.isEnabled()) {
                if (!mIsConnected) {
                    connectPrinter();
                }
            } else Toast.makeText(context, "BlueTooth Apagado!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Bixolon mode searches paired printers and continues in the handler; serial mode opens an
     * RFCOMM socket to the saved MAC and loads the page once connected.
     */
    void connectPrinter() {
        // Results of findBluetoothPrinters arrive in callbackHandler as message 7 carrying the
        // paired device set.
        if (bBluetooth) {
            mBixolonPrinter = new BixolonPrinter(this, this.mHandler, null);
            mBixolonPrinter.findBluetoothPrinters();
        } else if (bEpsonprint) {
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Message1", Toast.LENGTH_SHORT).show();
            } else if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // The saved MAC must be a valid Bluetooth address or getRemoteDevice throws
                // IllegalArgumentException.
                String address = sMAC;
                mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
                new Thread(this + "").start();
            }

            // connect() blocks the calling thread until the socket connects or fails; discovery is
            // cancelled first because it slows connection.
            try {
                mBluetoothSocket = mBluetoothDevice
                        .createRfcommSocketToServiceRecord(applicationUUID);
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                // Message 0 is not handled by callbackHandler, which returns false for it.
                mHandler.sendEmptyMessage(0);
                beepReady();
                mIsConnected = true;
                setBrowser(sURL);
            } catch (IOException connectException) {
                Log.d(TAG, "CouldNotConnectToSocket", connectException);
                if (mBluetoothSocket != null) closeSocket(mBluetoothSocket);

            }
        }
    }

    /**
     * Receives the Bixolon printer's messages on the main thread: connection state drives the
     * beep, the page load and the failure screen, paired devices trigger a connect, and status
     * text is shown as toasts.
     */
    private Handler.Callback callbackHandler() {
        return new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    // arg1 carries the new connection state: 1 shows a toast, 2 beeps, marks
                    // connected and loads the page, 0 beeps an error, hides the WebView and
                    // refreshes the menu.
                    case 1: // cambio de estado de la conexión
                        switch (msg.arg1) {
                            case 1:
                                Toast.makeText(MainActivity.this.context, "Conectando Impresora...", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                beepReady();
                                mIsConnected = true;
                                setBrowser(sURL);
                                break;
                            case 0:
                                beepError();
                                Toast.makeText(MainActivity.this.context, "NO CONECTADO!", Toast.LENGTH_LONG).show();
                                mTxt.setText("IMPRESORA NO PUDO CONECTARSE !!");

                                mWebView.setVisibility(View.GONE);
                                mIsConnected = false;

                                invalidateOptionsMenu();
                                break;
                        }
                        return true;
                    // Message 2 carries device events that dispatchMessage decodes by arg1.
                    case 2:
                        dispatchMessage(msg);
                        return true;
                    case 3:
                        Toast.makeText(getApplicationContext(), "Mensaje inesperado!", Toast.LENGTH_LONG).show();
                        return true;
                    case 4:
                        return true;
                    case 5:
                        MainActivity.this.mMensaje = msg.getData().getString("toast");
                        Toast.makeText(getApplicationContext(), MainActivity.this.mMensaje, Toast.LENGTH_LONG).show();
                        return true;
                    // Connects automatically only when exactly one paired printer is found; with
                    // several, the user must leave one paired.
                    case 7:

                        if (msg.obj == null) {
                            Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_LONG).show();
                        } else {
                            Set<BluetoothDevice> devices = (Set<BluetoothDevice>) msg.obj;
                            if (devices.size() == 1) {
                                mBixolonPrinter.connect(devices.iterator().next().getAddress());
                            } else Toast.makeText(getApplicationContext(), "Hay mas de una impresora apareada!", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case 8:
                        Toast.makeText(getApplicationContext(), "Complete to print", Toast.LENGTH_LONG).show();
                        return true;
                    case 9:
                        Toast.makeText(getApplicationContext(), "Complete to process bitmap.", Toast.LENGTH_LONG).show();
                        return true;
                    case 10:
                    case 11:
                    case 12:
                        return true;
                    case 13:
                        Toast.makeText(getApplicationContext(), "Invalid argument", Toast.LENGTH_LONG).show();
                        return true;
                    case 14:
                        Toast.makeText(getApplicationContext(), "Out of memory", Toast.LENGTH_LONG).show();
                        return true;
                    case 15:
                        Toast.makeText(getApplicationContext(), "NV memory capacity error", Toast.LENGTH_LONG).show();
                        return true;
                    // Returning true marks the message handled; unknown codes fall through to
                    // false.
                    case MESSAGE_END_WORK:
                    case MESSAGE_START_WORK:
                        return true;
                }

                return false;
            }
        };
    }

    /**
     * arg1 selects the event: 30 registers mReceiver once, 23 rebroadcasts the track data bundle,
     * 2 reports status bits held in arg2.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.arg1) {
            // bReceptor keeps the receiver registered once even if this event repeats, and lets
            // onDestroy know to unregister it.
            case 30:
                if (!bReceptor) {
                    final IntentFilter filters = new IntentFilter();
                    filters.addAction(ACTION_GET_MSR_TRACK_DATA);
                    registerReceiver(mReceiver, filters);
                    bReceptor = true;
                }
                break;
            // The message bundle is forwarded unchanged, so mReceiver reads it with the
            // BixolonPrinter track keys.
            case 23:
                Intent intent = new Intent();
                intent.setAction(ACTION_GET_MSR_TRACK_DATA);
                intent.putExtra(EXTRA_NAME_MSR_TRACK_DATA, msg.getData());
                sendBroadcast(intent);
                break;
            case 2:
                if (msg.arg2 == 0) {
                    Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_LONG).show();
                } else {
                    StringBuffer buffer = new StringBuffer();

                    // Bit 0x04 is reported as cover open; the paper message needs both bits of
                    // 0x60. For arg2 0x64 both lines show; for 0x20 neither does and an empty
                    // toast appears.
                    if ((msg.arg2 & 4) == 4) {
                        buffer.append("Tapa abierta." + "\n");
                    }

                    if ((msg.arg2 & 0x60) == 0x60) {
                        buffer.append("Sensor de Papel: No hay papel." + "\n");
                    }
                    Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each beep creates a ToneGenerator and releases it one second later through mHandler, so the
     * native tone resource is freed after the sound plays.
     */
    void beepError() {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
        mHandler.postDelayed(toneGenerator::release, 1000);

    }

    void beepReady() {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
        mHandler.postDelayed(toneGenerator::release, 1000);

    }

    void beepSwap() {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        mHandler.postDelayed(toneGenerator::release, 1000);

    }

    /**
     * Expects comma-separated fields: the first is skipped, then data, alignment and line width,
     * as in "printBarCode(),12345,1,2". Fewer than four fields throws
     * ArrayIndexOutOfBoundsException; non-numeric alignment or width throws NumberFormatException.
     */
    void printBarCode(String texto) {
        String[] barcode = texto.split(",");
        // Barcode type and height are fixed here; only data, alignment and line width come from
        // the page.
        int type = 67;
        String data = barcode[1];
        int alignment = Integer.parseInt(barcode[2]);
        int linewidth = Integer.parseInt(barcode[3]);
        int height = 2;
        boolean hri = true;

        mBixolonPrinter.print1dBarcode(data, type, 0, alignment, linewidth, height, hri);
        mBixolonPrinter.lineFeed(1, false);

    }

    void readMode() {
        mBixolonPrinter.getMsrMode();
    }

    /**
     * Returns 1 when the drawer sensor reports open, 0 when closed or when the Star drawer is
     * disabled, and -1 after a port error, which is also shown in a dialog.
     */
    Integer gavetaAbierta() {
        try {
            Integer estado = 0;
            if (bStardrawer) {
                PrinterSetting printerSetting = new PrinterSetting(context);
                StarIOPort port = StarIOPort.getPort(printerSetting.getPortName(), printerSetting.getPortSettings(), 10000, MainActivity.this);
                try {
                    StarPrinterStatus status = port.retreiveStatus();

                    // The port is released in finally even when returning from inside the try.
                    if (status.compulsionSwitch == true) return 1;
                    else return 0;
                } finally {
                    StarIOPort.releasePort(port);
                }
            }
            return estado;
        } catch (StarIOPortException e) {
            // Callers treat -1 as a distinct case and refuse to print.
            alerter(e.getMessage());
            return -1;
        }
    }

    /**
     * Printer choice follows a fixed priority: Star, then serial Bluetooth, then the AidUtil
     * printer, then Bixolon. bSunmiT1 starts true, so the Bixolon branch runs only if it is
     * cleared.
     */
    void print(String texto) {
        if (bStarprint) {
            starPrint(texto);
        } else if (bEpsonprint) {
            epsonPrint(texto);
        }else if (bSunmiT1){
            printSUNMI_T1(texto);
        }else {
            try {

                // Bixolon printing uses single-byte font 2 and feeds three lines after the text;
                // exceptions are printed and swallowed.
                mBixolonPrinter.setSingleByteFont(2);

                mBixolonPrinter.printText(texto, 0, 1, 0, false);
                mBixolonPrinter.lineFeed(3, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints without a font change or line feed.
     */
    void printError(String texto) {
        mBixolonPrinter.printText(texto, 0, 1, 0, false);
    }

    /**
     * Packs both tracks into one string for the page: "%" + track 1 + "_ñ" + track 2 + "_", with ^
     * replaced by & and = by ¿. Tracks "B123^X" and "456=7" become "%B123&X_ñ456¿7_".
     */
    public void changeCard(String Track1, String Track2) {
        String texto = "%" + Track1;
        texto = texto + "_ñ" + Track2;
        texto = texto + "_";
        texto = texto.replace("^", "&");
        texto = texto.replace("=", "¿");

        // The value goes into the page's track field and then its enviar button is clicked, so the
        // page submits the card data right away; escapeJs keeps quotes in the tracks from ending
        // the string.
        mWebView.loadUrl("javascript: var y = document.getElementById('track').value = '" + escapeJs(texto) + "'");
        mWebView.loadUrl("javascript: var z = document.getElementById('enviar').click()");


    }

    // ------------------------------------------------------ //
    //                     MENU
    // ------------------------------------------------------ //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The three LoginActivity launchers differ only in the ActivityToOpen extra (0, 1, 2); the
     * later two use request code 0, which onActivityResult does not match.
     */
    void logging() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("ActivityToOpen", 0);
        startActivity(intent);
    }

    void portSearch() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("ActivityToOpen", 1);
        startActivityForResult(intent, 0);
    }

    void bluetoothSettings() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("ActivityToOpen", 2);
        startActivityForResult(intent, 0);
    }

    /**
     * Passes the current server URL and IP to MessageActivity.
     */
    void message() {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("URL", sURL);
        intent.putExtra("IP", sIP);
        startActivity(intent);
    }

    void settings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Exit, settings, port search, Bluetooth settings and cache clearing all end the process with
     * System.exit after their action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_back:
                mWebView.goBack();
                return true;
            case R.id.action_exit:
                finish();
                System.exit(0);
                return true;
            case R.id.action_reload:
                // In Bixolon mode the page reloads only while the printer is connected; other
                // modes reload at once.
                if (bBluetooth) {
                    if (mIsConnected) {
                        setBrowser(sURL);
                    } else
                        Toast.makeText(context, "Impresora NO Conectada !. No se puede recargar", Toast.LENGTH_LONG).show();
                } else setBrowser(sURL);
                return true;
            case R.id.action_message:
                message();
                return true;
            // Test print runs only when gavetaAbierta reports a closed drawer, then opens the
            // drawer; an open drawer or a read error shows a dialog instead.
            case R.id.action_test:
                Integer estado = gavetaAbierta();
                if (estado == 1)
                    alerter("Gaveta está abierta. NO se puede imprimir !");
                else if (estado == 0) {
                    print(sTiquete);
                    openDrawer();
                }
                else alerter("ERROR !!, al obtener el estado de la gaveta");
                return true;
            case R.id.action_settings:
                logging();
                finish();
                System.exit(0);
            case R.id.port_search:
                portSearch();
                System.exit(0);
            case R.id.bluetooth_settings:
                bluetoothSettings();
                System.exit(0);
            case R.id.action_cache:
                mWebView.clearCache(true);
                finish();
                System.exit(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Alternative client that shows a toast on HTTP auth requests and cancels loads on certificate
     * errors.
     */
    public class myWebViewClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {

            Toast.makeText(context, "Error al cargar la página!",

                    Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

            handler.cancel();

        }

    }

    /**
     * Returns true without checking when the connectivity preference is off; otherwise a single
     * ping decides, and any exception or timeout counts as offline.
     */
    public Boolean isOnlineNet() {
        try {
            if (!bUsaInternet) return true;

            // Starts an external ping process; success means it exits with code 0.
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.com.gt");
            // Corre en el hilo de la pantalla: espera al ping 4 segundos a lo sumo
            for (int espera = 0; espera < 40; espera++) {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // which drives the polling loop.
                try {
                    return p.exitValue() == 0;
                } catch (IllegalThreadStateException sigueCorriendo) {
                    Thread.sleep(100);
                }
            }
            // After the wait runs out the process is killed and the method returns false.
            p.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shows page alerts as native dialogs and turns console messages into hardware and payment
     * actions.
     */
    class MyChromeClient extends WebChromeClient {

        /**
         * The exact message "error!" gets an Error title, everything else Alerta. Returning true
         * keeps the page's alert() blocked until result.confirm() runs from the OK button.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            if (message.equals("error!")) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Error !")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })

                        .create()
                        .show();




            } else {


                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Alerta !")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })

                        .create()
                        .show();
            }
            return true;
        }

        /**
         * Only LOG-level messages carry commands. JSON is dispatched on its message type; a few
         * fixed strings have special meaning; any other text without "error" is printed as a
         * receipt.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            String nivel = cm.messageLevel().toString();
            String mensaje = cm.message();
            String status = "";

            if (nivel.equals("LOG")) {
                // Unknown JSON types match no case and are ignored.
                if (mensajeria.isJson(mensaje)) {
                    String funcion = mensajeria.tipoMensaje(mensaje);
                    switch(funcion){

                        case "impresion" :{
                            Impresion info = mensajeria.imprimir(mensaje);
                            PrintSUNMI_T1(info.getImpresionTexto(), info.getGabeta(), info.getDisplay(), info.getCorte());

                            break;
                        }
                        case "Display" :{
                            DisplaySunmiT1 info = mensajeria.Display(mensaje);
                            if ("Big".equals(info.getTipo()))DisplaySUNMI_T1(info.getMensaje1(),info.getMensaje2());
                            else if ("Small".equals(info.getTipo()))DisplaySUNMI_T1(info.getMensaje1());
                            break;
                        }
                        // NoRefresh runs before the payment screen opens so the next resource load
                        // in the WebView is stopped.
                        case "Pago" :{
                            NoRefresh();
                            Pago_miPos pago= mensajeria.Pago_con_referencia(mensaje);
                            Pago_MiPos(pago.getMonto(), pago.getDescripcion(),pago.getReferenciaInterna());
                            break;
                        }
                        case "EnviarRecivoMail" :{
                            Pago_miPos pago= mensajeria.Mail(mensaje);
                            SendCredomaticRecip(pago.getOperationID(),pago.getEmailRecibo());
                            break;
                        }
                        case "GetInfoByreference" :{
                            Pago_miPos pago= mensajeria.infoReferencia(mensaje);
                            GetInfoByReference(pago.getReferenciaInterna());
                            break;
                        }
                        case "GetInfoByOperationID" :{
                            Pago_miPos pago =mensajeria.InfoOperationID(mensaje);
                            GetInfoByOperationID(pago.getOperationID());
                            break;
                        }
                        case "retrieveBatchInformation" :{
                            GetBatchInfo();
                            break;
                        }
                        case "closeBatch" :{
                            BatchCredomatic lote =mensajeria.ClosebatchCredomatic(mensaje);
                            // Batch ID 0 means close all batches; any other value closes just that
                            // batch.
                            if (lote.getBatchID()==0){
                                CloseBatche();
                            }else {
                                CloseBatche(lote.getBatchID());
                            }

                            break;
                        }
                        case "refund" :{
                            NoRefresh();
                            refund devolucion =mensajeria.Refund(mensaje);
                            Refund_MiPos( devolucion.getCodigoOperacion(),devolucion.isParcial());
                            break;
                        }


                    }

                } else if (cm.message().equals("getDummy()"))
                    mWebView.loadUrl("javascript:var x = document.getElementById('ip_password').value = '" + sIP + "'");
                else if (cm.message().equals("getTarjeta()")) {
                    // Asks the Bixolon printer for its card-reader mode; swipe data comes back
                    // through the handler and mReceiver.
                    mBixolonPrinter.getMsrMode();
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                } else if (cm.message().contains("printBarCode()")) printBarCode(cm.message());
                else if (!cm.message().contains("error")) {
                    // Fallback: console.log("hola") prints "hola" if the drawer reads closed. The
                    // outcome text is written into the page's status field in every case.
                    Integer estado = gavetaAbierta();

                    if (estado == 0) {
                        print(cm.message());
                        status = "impreso";
                    } else if (estado == 1) status = ("Gaveta está abierta. NO se puede imprimir !!");
                    else {
                        status = "ERROR !, al obtener el estado de la gaveta";
                        alerter("ERROR !, al obtener el estado de la gaveta");
                    }

                    mWebView.loadUrl("javascript: var y = document.getElementById('status').value = '" + status + "'");
                }


            } else if (nivel.equals("ERROR") && (!cm.message().startsWith("Viewport")) && (!bSunmiT1)) {
                // ERROR-level messages become dialogs with message, source, level and line, except
                // Viewport warnings and while bSunmiT1 is set.
                alerter("MENSAJE:" + cm.message() + "FUENTE:" + cm.sourceId() + "NIVEL:" + cm.messageLevel().toString() + "LINEA:" + cm.lineNumber());
            }
            return true;
        }

    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Writes sIP into the page's ip_password field.
         */
        @JavascriptInterface
        public void getDummy() {
            runOnUiThread(new Runnable() {
                public void run() {
                    mWebView.loadUrl("javascript:document.getElementById('ip_password').value = '" + sIP + "'");
                }
            });
        }

        /**
         * Does the same as getDummy: writes sIP into ip_password.
         */
        @JavascriptInterface
        public void SendInfoTransactionCredomatic() {
            runOnUiThread(new Runnable() {
                public void run() {
                    mWebView.loadUrl("javascript:document.getElementById('ip_password').value = '" + sIP + "'");
                }
            });
        }

        /**
         * Calls print directly on the bridge thread with the page's text.
         */
        @JavascriptInterface
        public void setResult(String texto) {
            print(texto);
        }

        /**
         * Asks the Bixolon printer for its card-reader mode; the posted runnable does nothing.
         */
        @JavascriptInterface
        public void getTarjeta() {
            mBixolonPrinter.getMsrMode();
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }

    }

    // ------------------------------------------------------ //
    //                       Utileria
    // ------------------------------------------------------ //
    private void webViewWrite(String[] Mensaje){
        // Lines are joined without separators, then the result is written into the search field.
        StringBuilder builder = new StringBuilder();
        for(String value : Mensaje) {builder.append(value);}
        String mensaje= builder.toString();
        String url = "javascript:var x = document.getElementById('menu-input-buscar-por').value = '"+escapeJs(mensaje)+"';";
        mWebView.loadUrl(url);
        // An ENTER key-down sent to the WebView submits the field just filled.
        mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    // Escapa el texto para usarlo dentro de una cadena JavaScript entre comillas simples
    private static String escapeJs(String texto) {
        if (texto == null) return null;
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. "it's" becomes "it\'s".
        return texto.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

        /**
         * All user-facing errors go through here into a dialog that only its Continuar button can
         * close.
         */
        private void alerter(String mensaje) {
        dialogo(mensaje);
    }

   /**
    * Sends the Star drawer command on peripheral channel 1, then also opens the drawer through
    * AidUtil; nothing happens when the Star drawer is disabled.
    */
   private void openDrawer(){
        if (!bStardrawer) return;
        PrinterSetting printerSetting = new PrinterSetting(MainActivity.this);
        sendCommands(CashDrawerFunctions.createData(printerSetting.getEmulation(), ICommandBuilder.PeripheralChannel.No1),
                printerSetting.getPortName(),
                printerSetting.getPortSettings(),
                10000,
                MainActivity.this);
        AidUtil.getInstance().AbrirCaja();
    }

    /**
     * Writes the int big-endian into four bytes and returns the last, the lowest 8 bits; all four
     * are also printed to standard output. 162 gives bytes 00 00 00 A2 and returns -94.
     */
    public static byte intToByte(int value) {
        byte[] destination = ByteBuffer.allocate(4).putInt(value).array();
        for (int x = 0; x < destination.length; x++) {
            System.out.println("Tester  " + "[" + x + "]" + " = " + "0x" + UnicodeFormatter.byteToHex(destination[x]));
        }
        return destination[3];
    }

    /**
     * Returns the int as four big-endian bytes, so 258 gives {0, 0, 1, 2}; flip does not change
     * the backing array.
     */
    public byte[] sel(int numero) {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.putInt(numero);
        b.flip();
        return b.array();
    }


    /**
     * Close failures are logged and swallowed so the caller's error path finishes.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d(TAG, "SocketClosed");
        } catch (IOException ex) {
            Log.d(TAG, "CouldNotCloseSocket");
        }
    }

    /**
     * Logs name and address of each bonded Bluetooth device.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }

    /**
     * Any result carrying error_code and error_message is sent to the page first as
     * "code-message", whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (data.hasExtra("error_code") && data.hasExtra("error_message")) {
                int code = data.getIntExtra("error_code", 0);
                String message = data.getStringExtra("error_message");
                EnviarInfoCredomatic(code + "-" + message);
            }
        }
        // Payment and refund share one branch: on RESULT_OK the SDK response extra goes to the
        // page; other result codes send nothing beyond the error extras above.
        switch (requestCode) {
            case PRESENT_LOGIN_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // address from the bundle is read here, but getRemoteDevice is given address1
                    // instead.
                    String address = bundle.getString("DeviceAddress");
                    String address1="00:11:22:AA:BB:CC";
                    Log.v(TAG, "Coming incoming address " + address1);
                    mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address1);
                    new Thread(this + "").start();
                }
                break;
            }
            case PAYMENT_CODE:
            case REFUND_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String operationResponse = data.getStringExtra("com.ixvaza.sdk_response");
                    System.out.println("" + operationResponse);
                    EnviarInfoCredomatic(operationResponse);
                }
            default:
                break;
        }
    }

    /**
     * Calls the page's respuestaMensajeriaCredomaticApp with the escaped text; this is the single
     * return path for SDK callbacks and payment activity results.
     */
    private void EnviarInfoCredomatic(String resultadoOperacion){
        try {
            mWebView.loadUrl("javascript:respuestaMensajeriaCredomaticApp('"+escapeJs(resultadoOperacion)+"')");
        }catch (Exception e){
            Log.e("MipPos","Error al mandar informacion de credomatic a Script (credomatic-json) en el metodo (EnviarInfoCredomatic) con los datos:'"+resultadoOperacion+"'");
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside or Back; only Continuar closes it.
     */
    private void dialogo(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Estimates the diagonal in inches from pixel size over densityDpi. A 1280 by 800 screen at
     * 160 dpi gives 8 and 5 inches, sqrt(64 + 25) about 9.4, so it counts as a tablet.
     */
    public static boolean IsTablet(Context context) {

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // densityDpi is the density bucket reported by the system, so the diagonal is an estimate.
        double x = Math.pow((double) displayMetrics.widthPixels / (double) displayMetrics.densityDpi, 2);
        double y = Math.pow((double) displayMetrics.heightPixels / (double) displayMetrics.densityDpi, 2);
        double screenInches = Math.sqrt(x + y);

        //Define if Tablet
        boolean tablet = false;
        if (screenInches >= 7.0) { tablet = true; }
        return tablet;

    }

}
