// Stand-in for a Star network printer: StarIO discovery (UDP 22222), data (TCP 9100) and status (TCP 9101) on 127.0.0.1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as a Star printer only on the wire: bytes sent to 9100 are stored and never printed, and
 * the status read on 9101 comes from the setters and the stored data, not from sensors.
 */
public class StarPrinter {
    private static final byte[] RESET = {0x1b, 0x1e, 0x45, 0};
    private static final byte[] END = {0x17, 0x1b, 0x1d, 3, 4, 0, 0};
    private final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
    private final List<Closeable> abiertos = new ArrayList<>();
    private final List<Thread> hilos = new ArrayList<>();
    private final AtomicInteger conexiones = new AtomicInteger();
    private volatile boolean drawerOpen, offline, coverOpen, paperEmpty;
    private boolean parado;

    private interface Tarea { void run() throws IOException; }

    public void start() throws IOException {
        parado = false;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        DatagramSocket udp = abrir(new DatagramSocket(22222, local));
        ServerSocket datos = abrir(new ServerSocket(9100, 50, local));
        ServerSocket estado = abrir(new ServerSocket(9101, 50, local));
        // Any reply to the library's "STR_BCAST" datagram tells it the printer is there.
        hilo(() -> {
            while (true) {
                DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
                udp.receive(p);
                udp.send(new DatagramPacket(new byte[1], 1, p.getSocketAddress()));
            }
        });
        hilo(() -> {
            while (true) {
                Socket s = abrir(datos.accept());
                conexiones.incrementAndGet();
                hilo(() -> {
                    InputStream in = s.getInputStream();
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) {
                        synchronized (recibido) { recibido.write(b, 0, n); }
                    }
                    s.close();
                    conexiones.decrementAndGet();
                });
            }
        });
        hilo(() -> {
            while (true) {
                Socket s = abrir(estado.accept());
                hilo(() -> {
                    InputStream in = s.getInputStream();
                    in.read(new byte[64]);
                    s.getOutputStream().write(status());
                    while (in.read() >= 0) { }
                    s.close();
                });
            }
        });
    }

    /** Closes everything and waits for its threads, so the ports are free on return. */
    public void stop() throws IOException, InterruptedException {
        List<Thread> esperar;
        synchronized (abiertos) {
            parado = true;
            for (Closeable c : abiertos) c.close();
            abiertos.clear();
            esperar = new ArrayList<>(hilos);
            hilos.clear();
        }
        for (Thread h : esperar) h.join();
    }

    /** Everything written on 9100, by every connection. */
    public byte[] received() {
        synchronized (recibido) { return recibido.toByteArray(); }
    }

    /** Data connections (9100) that the client has not closed yet. */
    public int openConnections() {
        return conexiones.get();
    }

    public void setDrawerOpen(boolean v) { drawerOpen = v; }
    public void setOffline(boolean v) { offline = v; }
    public void setCoverOpen(boolean v) { coverOpen = v; }
    public void setPaperEmpty(boolean v) { paperEmpty = v; }

    private byte[] status() {
        int n = etb();
        return new byte[] {0x23, (byte) 0x86,
                (byte) ((drawerOpen ? 4 : 0) | (offline ? 8 : 0) | (coverOpen ? 0x20 : 0)), 0, 0,
                (byte) (paperEmpty ? 8 : 0), 0, (byte) ((n & 7) << 1 | (n & 0x18) << 2), 0, 0, 0};
    }

    // ETB counter: since the last reset, the 0x17 that begins a checked block plus one per end.
    private int etb() {
        byte[] a = received();
        int inicio = -1, n = 0;
        for (int i = buscar(a, RESET, 0); i >= 0; i = buscar(a, RESET, i + 1)) inicio = i + RESET.length;
        if (inicio < 0) return 0;
        if (inicio < a.length && a[inicio] == 0x17) n++;
        for (int i = buscar(a, END, inicio); i >= 0; i = buscar(a, END, i + 1)) n++;
        return n;
    }

    private static int buscar(byte[] a, byte[] p, int desde) {
        siguiente:
        for (int i = desde; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue siguiente;
            return i;
        }
        return -1;
    }

    private <T extends Closeable> T abrir(T c) throws IOException {
        synchronized (abiertos) {
            if (parado) c.close(); else abiertos.add(c);
        }
        return c;
    }

    private void hilo(Tarea t) {
        Thread h = new Thread(() -> {
            try { t.run(); } catch (IOException e) { /* closed by stop() */ }
        });
        h.setDaemon(true);
        synchronized (abiertos) { hilos.add(h); }
        h.start();
    }
}
