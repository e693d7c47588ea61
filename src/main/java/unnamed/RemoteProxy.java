/*
 * Base for Binder client proxies that send calls to a remote IBinder under a fixed interface
 * descriptor. Subclasses build each request with obtainRequestParcel, which writes the descriptor
 * as the interface token. They then pass it to transact, which takes ownership of the request
 * parcel and returns a reply that the caller must recycle.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程代理
 */
public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        // 创建 reply 来存储返回结果
        Parcel reply = Parcel.obtain();
        try {
            // 发送事务
            binder.transact(code, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply; that exception is
            // then caught below.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is always recycled, so callers must not touch it after transact.
            data.recycle();
        }
        return reply;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
