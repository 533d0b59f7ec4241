/*
 * Stands in for OkSocket's connection manager (not served): a real TCP client (TLS when the options
 * carry a custom SSLSocketFactory). connect() opens the socket on a background thread; a reader
 * thread cuts the stream into packages with the options' IReaderProtocol (header, then body of the
 * length the header gives) and hands each to the receivers; a writer thread writes the queued
 * packages in chunks of writePackageBytes. A read or write error, or a lost heartbeat, closes the
 * connection and tells the receivers, the reconnection manager included; disconnect() closes it
 * without waking the reconnection manager.
 */
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class ConnectionManager implements IConnectionManager {

    /** The exception the receivers get when the app itself disconnects. */
    private static final class ManualDisconnectException extends Exception {
        ManualDisconnectException() {
            super("Disconnected by the app");
        }
    }

    private final List<ISocketActionListener> receivers = new CopyOnWriteArrayList<>();
    private final PulseManager pulseManager = new PulseManager(this);
    private volatile ConnectionInfo info;
    private volatile OkSocketOptions options = OkSocketOptions.getDefault();
    private Connection connection;
    private boolean connecting;
    private boolean disconnectWhileConnecting;

    public ConnectionManager(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public void registerReceiver(ISocketActionListener receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    @Override
    public void unRegisterReceiver(ISocketActionListener receiver) {
        receivers.remove(receiver);
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public void option(OkSocketOptions newOptions) {
        AbsReconnectionManager oldManager = options.getReconnectionManager();
        AbsReconnectionManager newManager = newOptions.getReconnectionManager();
        options = newOptions;
        if (newManager == null) {
            if (oldManager != null) {
                oldManager.detach();
            }
        } else if (!newManager.equals(oldManager)) {
            if (oldManager != null) {
                oldManager.detach();
            }
            newManager.attach(this);
        }
    }

    @Override
    public void switchConnectionInfo(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public ConnectionInfo getRemoteConnectionInfo() {
        return info;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    @Override
    public synchronized boolean isConnect() {
        return connection != null;
    }

    @Override
    public void connect() {
        synchronized (this) {
            if (connection != null || connecting) {
                return;
            }
            connecting = true;
            disconnectWhileConnecting = false;
        }
        final ConnectionInfo target = info;
        final OkSocketOptions connectOptions = options;
        new Thread("OkSocket connect " + target) {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(target.getIp(), target.getPort()), connectOptions.getConnectTimeoutSecond() * 1000);
                    socket.setTcpNoDelay(true);
                    SSLSocketFactory sslFactory = connectOptions.getSslConfig() != null ? connectOptions.getSslConfig().getCustomSSLFactory() : null;
                    if (sslFactory != null) {
                        socket = sslFactory.createSocket(socket, target.getIp(), target.getPort(), true);
                        ((SSLSocket) socket).startHandshake();
                    }
                } catch (Exception e) {
                    closeQuietly(socket);
                    synchronized (ConnectionManager.this) {
                        connecting = false;
                    }
                    for (ISocketActionListener receiver : receivers) {
                        receiver.onSocketConnectionFailed(target, ISocketActionListener.ACTION_CONNECTION_FAILED, e);
                    }
                    return;
                }
                Connection opened;
                try {
                    opened = new Connection(socket, target);
                } catch (IOException e) {
                    closeQuietly(socket);
                    synchronized (ConnectionManager.this) {
                        connecting = false;
                    }
                    for (ISocketActionListener receiver : receivers) {
                        receiver.onSocketConnectionFailed(target, ISocketActionListener.ACTION_CONNECTION_FAILED, e);
                    }
                    return;
                }
                synchronized (ConnectionManager.this) {
                    connecting = false;
                    if (disconnectWhileConnecting) {
                        closeQuietly(socket);
                        return;
                    }
                    connection = opened;
                }
                // The receivers are called right here on this background connect thread. OkSocket
                // by default hands its callbacks to the main thread.
                for (ISocketActionListener receiver : receivers) {
                    receiver.onSocketConnectionSuccess(target, ISocketActionListener.ACTION_CONNECTION_SUCCESS);
                }
                opened.start();
            }
        }.start();
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            if (connecting) {
                disconnectWhileConnecting = true;
            }
        }
        closeConnection(new ManualDisconnectException());
    }

    /** Closes the current connection (if any) and tells the receivers why. */
    void closeConnection(Exception reason) {
        Connection closing;
        synchronized (this) {
            closing = connection;
        }
        if (closing != null) {
            closing.close(reason);
        }
    }

    private void onClosed(Connection closed, Exception reason) {
        synchronized (this) {
            if (connection != closed) {
                return;
            }
            connection = null;
        }
        pulseManager.stop();
        boolean manual = reason instanceof ManualDisconnectException;
        for (ISocketActionListener receiver : receivers) {
            if (manual && receiver instanceof AbsReconnectionManager) {
                continue;
            }
            receiver.onSocketDisconnection(closed.target, ISocketActionListener.ACTION_DISCONNECTION, reason);
        }
    }

    @Override
    public void send(ISendable sendable) {
        Connection current;
        synchronized (this) {
            current = connection;
        }
        if (current != null) {
            current.queue.offer(sendable);
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One open socket with its reader and writer threads. */
    private final class Connection {
        final Socket socket;
        final ConnectionInfo target;
        final InputStream in;
        final OutputStream out;
        final LinkedBlockingQueue<ISendable> queue = new LinkedBlockingQueue<>();
        private final Thread reader;
        private final Thread writer;
        private boolean closed;

        Connection(Socket socket, ConnectionInfo target) throws IOException {
            this.socket = socket;
            this.target = target;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
            this.reader = new Thread(this::readLoop, "OkSocket reader " + target);
            this.writer = new Thread(this::writeLoop, "OkSocket writer " + target);
        }

        void start() {
            reader.start();
            writer.start();
        }

        private synchronized boolean isClosed() {
            return closed;
        }

        void close(Exception reason) {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            closeQuietly(socket);
            writer.interrupt();
            onClosed(this, reason);
        }

        private void readLoop() {
            try {
                while (!isClosed()) {
                    IReaderProtocol protocol = options.getReaderProtocol();
                    byte[] head = readFully(protocol.getHeaderLength());
                    int bodyLength = protocol.getBodyLength(head, options.getReadByteOrder());
                    // A negative body length is read as an empty body, and no size limit is
                    // checked. OkSocket throws a read error for a negative length, and also for a
                    // body above the options' maxReadDataMB.
                    byte[] body = readFully(Math.max(bodyLength, 0));
                    if (isClosed()) {
                        return;
                    }
                    // Only the body goes into the OriginalData. OkSocket's reader also stores the
                    // header bytes, so getHeadBytes() has nothing to return for packages read
                    // here.
                    OriginalData data = new OriginalData();
                    data.setBodyBytes(body);
                    for (ISocketActionListener receiver : receivers) {
                        receiver.onSocketReadResponse(target, ISocketActionListener.ACTION_READ_COMPLETE, data);
                    }
                }
            } catch (Exception e) {
                close(e);
            }
        }

        private byte[] readFully(int length) throws IOException {
            byte[] bytes = new byte[length];
            int chunk = Math.max(options.getReadPackageBytes(), 1);
            int offset = 0;
            while (offset < length) {
                int read = in.read(bytes, offset, Math.min(length - offset, chunk));
                if (read < 0) {
                    throw new EOFException("The server closed the connection");
                }
                offset += read;
            }
            return bytes;
        }

        private void writeLoop() {
            try {
                while (!isClosed()) {
                    ISendable sendable = queue.take();
                    byte[] bytes = sendable.parse();
                    int chunk = Math.max(options.getWritePackageBytes(), 1);
                    for (int offset = 0; offset < bytes.length; offset += chunk) {
                        out.write(bytes, offset, Math.min(chunk, bytes.length - offset));
                    }
                    out.flush();
                    for (ISocketActionListener receiver : receivers) {
                        if (sendable instanceof IPulseSendable) {
                            receiver.onPulseSend(target, (IPulseSendable) sendable);
                        } else {
                            receiver.onSocketWriteResponse(target, ISocketActionListener.ACTION_WRITE_COMPLETE, sendable);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // closed
            } catch (Exception e) {
                close(e);
            }
        }
    }
}
