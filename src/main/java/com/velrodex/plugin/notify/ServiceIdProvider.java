package com.velrodex.plugin.notify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// 通过绑定远端服务获取广告标识信息
class ServiceIdProvider implements IdProvider {
    private final Context appContext;
    private static final String targetPackage = Strings.decodeString("");
    public static final String serviceAction = Strings.decodeString("");
    public static final String servicePackage = Strings.decodeString("");

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public ServiceIdProvider(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 从远端服务中提取广告标识和是否限制广告跟踪
     *
     * @return 广告信息
     */
    @Override
    public AdvertisingInfo getIdInfo() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
            return null;
        }

        try {
            appContext.getPackageManager().getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
            return null;
        } catch (Exception e) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""), e);
            return null;
        }

        BinderConnection connection = new BinderConnection();
        Intent intent = new Intent(serviceAction);
        intent.setPackage(servicePackage);

        try {
            if (appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    RemoteIdService remoteIdService = new RemoteIdService(connection.getBinder());
                    return new AdvertisingInfo(remoteIdService.getId(), remoteIdService.isLimited());
                } catch (Exception e) {
                    PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""), e);
                } finally {
                    appContext.unbindService(connection);
                }
            } else {
                PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
            }
        } catch (Throwable e) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""), e);
        }

        return null;
    }

    /**
     * 远端广告标识服务的 Binder 代理
     */
    static final class RemoteIdService implements IInterface {
        private final IBinder remote;  // 远端程序
        public static final String DESCRIPTOR = Strings.decodeString("");

        public RemoteIdService(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        public String getId() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TRANSACTION_GET_ID, data, reply, TRANSACTION_FIRST);
                reply.readException();
                id = reply.readString();
            } catch (Exception exception) {
                PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
                return null;
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean isLimited() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean isLimited;
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(1);
                remote.transact(TRANSACTION_IS_LIMITED, data, reply, TRANSACTION_FIRST);
                reply.readException();
                isLimited = (reply.readInt() != TRANSACTION_FIRST);
            } catch (Exception exception) {
                PluginKit.getLogger().warn(Strings.decodeString(""), Strings.decodeString(""));
                return false;
            } finally {
                reply.recycle();
                data.recycle();
            }

            return isLimited;
        }

        private static final int TRANSACTION_FIRST = 0;
        private static final int TRANSACTION_GET_ID = 1;
        private static final int TRANSACTION_IS_LIMITED = 2;
    }

    /**
     * 绑定远端服务时用到的 Connection 类
     */
    static final class BinderConnection implements ServiceConnection {
        private boolean consumed = false;                                      // 是否已经被消费
        private final LinkedBlockingQueue<IBinder> binderQueue;   // BinderQueue
        private static final int TIMEOUT_MS = 200;                             // 超时 200 ms


        private BinderConnection() {
            binderQueue = new LinkedBlockingQueue<>(1);
        }

        /**
         * 服务连接后放入 binderQueue
         *
         * @param name   组件名
         * @param binder 绑定接口
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (InterruptedException ignored) {

            }
        }

        /**
         * 远端服务断开，清空 binderQueue
         *
         * @param name 组件名
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            binderQueue.clear();
        }

        /**
         * 获取远端服务的 IBinder 接口
         *
         * @return 远端服务的 IBinder 接口
         */
        public IBinder getBinder() {
            if (consumed) {
                // Binder 只应被使用一次
                PluginKit.getLogger().info(Strings.decodeString(""), Strings.decodeString(""));
            }

            consumed = true;
            try {
                return binderQueue.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
