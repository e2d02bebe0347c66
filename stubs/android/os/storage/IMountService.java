// Stand-in for the hidden platform interface android.os.storage.IMountService (the "mount" system
// service of old Android versions), which API 35 no longer has. Only the members MemoryCardAudit and
// MemoryCardMounter call. No service of this kind exists on API 35, so asInterface finds none for a
// binder that is not a local IMountService, and the memory-card fix reports NotFixable.
package android.os.storage;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMountService extends IInterface {

	boolean isUsbMassStorageEnabled() throws RemoteException;

	void setUsbMassStorageEnabled(boolean enable) throws RemoteException;

	abstract class Stub {
		static final String DESCRIPTOR = "IMountService";

		public static IMountService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMountService ? (IMountService) local : null;
		}
	}
}
