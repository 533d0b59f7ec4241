/*
 * Runs a plain TCP client on its own thread. connect opens the socket, wraps its streams, writes
 * the byte 1 and starts the thread. The thread's run loop reads into a buffer until the stream
 * ends, an IOException occurs or flag is cleared. send writes strings with writeUTF framing, which
 * is a two-byte length followed by modified UTF-8. disconnect clears flag, interrupts the thread
 * and closes both streams and the socket. connect must run before send, because the streams are
 * only created there.
 */
package com.zalrorel.winkchat.socket;

import com.zalrorel.winkchat.utils.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class QQConnection extends Thread {

    private static final String TAG = "QQConnection";

    private DataOutputStream write;

    private DataInputStream read;

    private Socket client;

    /**
     * Checked by the read loop before each read; disconnect clears it so the loop ends once the
     * current read returns.
     */
    private boolean flag = true;

    public static final String HOST = "192.168.3.216";
    public static final int POST = 4460;


    @Override
    public void run() {
        super.run();
        //用一个循环，一直循环读
        while (flag) {
            try {
                byte[] b = new byte[1024 * 10];
                // read blocks until data arrives, and -1 means the peer closed the stream, which
                // ends the thread.
                if (read.read(b) == -1) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 连接服务器的方法
     */
    public void connect() throws IOException {
        try {
            //判断客户端的为空时候连接服务器，并且连接成功
            if (client == null) {
                //连接服务器的地址和端口
                client = new Socket(HOST, POST);
                //得到输出流
                write = new DataOutputStream(client.getOutputStream());
                //得到输入流
                read = new DataInputStream(client.getInputStream());
                flag = true;
                write.writeByte(1);
                write.flush();
                //记得开启线程
                start();

                LogUtil.e(TAG, "connect: " +
                        "" +
                        "" + (write == null) + "---" + (read == null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        //判断客户端不能为空
        if (client != null) {
            flag = false;
            //发送数据时候的数据线程也会不能一直存在
            interrupt();
            //关闭输入流
            try {
                read.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                //关闭输出流
                write.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                //关闭套接字
                client.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送数据的方法，socket发送是堵塞的，所以必须在线程中
     * 否则就会出现一直发或者一直接受一直都发不了的情况
     *
     * @param data
     * @throws IOException
     */
    public void send(String data) throws IOException {
        write.writeUTF(data); //写一个UTF-8的信息
        write.flush();
    }
    public void send() throws IOException {
        write.writeUTF(""); //写一个UTF-8的信息
        write.flush();
    }
}
