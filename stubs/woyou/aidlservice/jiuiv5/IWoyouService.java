// Stand-in for the Sunmi T1 printer service's AIDL interface: only the calls AidUtil makes, local binder only.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Only in-process calls work: asInterface gives null for a remote binder, where generated AIDL
 * code returns a proxy.
 */
public interface IWoyouService extends IInterface {
    void printerInit() throws RemoteException;
    void sendRAWData(byte[] data) throws RemoteException;
    void printTextWithFont(String text, String typeface, float fontsize) throws RemoteException;
    void lineWrap(int n) throws RemoteException;
    void cutPaper() throws RemoteException;
    void openDrawer() throws RemoteException;
    void sendLCDString(String text) throws RemoteException;
    void sendLCDDoubleString(String topText, String bottomText) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder obj) {
            return obj == null ? null : (IWoyouService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
