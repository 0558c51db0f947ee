/*
 * The AIDL interface of the external cleaner app com.sc.cleantask, in plain Java with only the client
 * side of what the aidl tool generates: the four methods CT_ClearTaskCilentUtil calls,
 * Stub.asInterface and the proxy that sends each call to the bound service. This app only binds to
 * that service.
 */
package com.security.callbackfunction;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecurityInterface extends IInterface {

    void clearMemory(String pkgnames, boolean needShowToast) throws RemoteException;

    void clearCache(String pkgnames) throws RemoteException;

    void clearMemoryAndCache(String pkgnames, boolean needShowToast) throws RemoteException;

    void securityCenterDoMasterClear() throws RemoteException;

    /**
     * Only the client half of the binder plumbing: it turns a binder into an ISecurityInterface
     * and holds the transaction codes the proxy sends.
     */
    abstract class Stub {
        /**
         * Written as the interface token at the start of every request, and used as the key for
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.security.callbackfunction.ISecurityInterface";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION (1) in method order, so clearMemory is 1 and
         * securityCenterDoMasterClear is 4. The receiving side reads these numbers to pick the
         * method.
         */
        static final int TRANSACTION_clearMemory = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_clearMemoryAndCache = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_securityCenterDoMasterClear = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * A null binder gives null. A binder in this process that already implements the interface
         * is returned as is, with no parceling. Any other binder is wrapped in a Proxy.
         */
        public static ISecurityInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISecurityInterface) {
                return (ISecurityInterface) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements ISecurityInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The token goes first, so the arguments that callers write next follow it in the
             * parcel.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Flag 0 makes the call two-way, so it blocks until the service replies. readException
             * rethrows an exception the service wrote into the reply. The finally block recycles
             * both parcels, so callers must not touch data after send.
             */
            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearMemory(String pkgnames, boolean needShowToast) throws RemoteException {
                Parcel data = obtain();
                data.writeString(pkgnames);
                // Arguments are written in declared order, the string and then the boolean as 1 or
                // 0, and that order and those types must match what the service reads.
                data.writeInt(needShowToast ? 1 : 0);
                send(TRANSACTION_clearMemory, data);
            }

            @Override
            public void clearCache(String pkgnames) throws RemoteException {
                Parcel data = obtain();
                data.writeString(pkgnames);
                send(TRANSACTION_clearCache, data);
            }

            @Override
            public void clearMemoryAndCache(String pkgnames, boolean needShowToast) throws RemoteException {
                Parcel data = obtain();
                data.writeString(pkgnames);
                data.writeInt(needShowToast ? 1 : 0);
                send(TRANSACTION_clearMemoryAndCache, data);
            }

            @Override
            public void securityCenterDoMasterClear() throws RemoteException {
                // No arguments, so the request holds only the interface token.
                send(TRANSACTION_securityCenterDoMasterClear, obtain());
            }
        }
    }
}
