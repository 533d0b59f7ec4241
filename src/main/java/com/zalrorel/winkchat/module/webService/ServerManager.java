/*
 * Relays events from the embedded web server to a UI callback through Android broadcasts. Static
 * methods, called on the server side, pack a command code and an optional string or LocalMedia
 * into an Intent carrying ACTION and send it. A registered ServerManager instance receives that
 * Intent in onReceive and maps the code to one CallListener method. onServerStart has to run
 * before the methods that take no Context, because it stores the Context they broadcast through,
 * and a received STOP clears it. The static vecFile list of uploaded sounds is shared with the web
 * controllers and rebuilt by updateUploadList.
 */
package com.zalrorel.winkchat.module.webService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrorel.winkchat.model.web.Mp3Info;
import com.zalrorel.winkchat.utils.FileUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.Vector;

public class ServerManager extends BroadcastReceiver {
    /**
     * Action string that both the senders and onReceive use; only intents with exactly this action
     * are dispatched.
     */
    public static final String           ACTION           = "com.yanzhenjie.andserver.receiver";
    private static final String          CMD_KEY          = "CMD_KEY";
    private static final String          EXTRA_KEY        = "EXTRA_KEY";
    private static final String          MESSAGE_KEY      = "MESSAGE_KEY";
    /**
     * Command codes carried under CMD_KEY, each selecting one case in onReceive; 0 is the default
     * read when the key is absent and matches no case.
     */
    private static final int             CMD_VALUE_START  = 1;
    private static final int             CMD_VALUE_ERROR  = 2;
    private static final int             CMD_VALUE_STOP   = 3;
    private static final int             CMD_VALUE_CONNECT= 4;
    private static final int             CMD_VALUE_UPLOAD_SUCCESS  = 5;
    private static final int             CMD_VALUE_DELETE_SUCCESS  = 6;
    private static final int             CMD_VALUE_LEAVE  = 7;
    private static final int             CMD_VALUE_START_UPLOAD = 8;
    /**
     * Shared list of sound files that the web controllers read and modify; it stays null until
     * updateUploadList first runs.
     */
    public static  Vector<Mp3Info> vecFile;
    /**
     * Context saved by onServerStart and used by the methods that take no Context; it is set back
     * to null when a STOP broadcast is received.
     */
    private static Context curConnect;
    private        CallListener mActivity;

    /**
     * 初始化上传目录
     */
    public static void  updateUploadList(){
        // Reuses the existing Vector when there is one, so references already handed out, such as
        // the one returned by MediaController.list, see the refreshed contents.
        if (vecFile == null){
            vecFile = new Vector<Mp3Info>();
        }else{
            vecFile.clear();
        }
        Vector<Mp3Info> temp = FileUtil.getRootSound();
        // A null result from getRootSound leaves the list empty rather than null.
        if (temp != null) {
            vecFile.addAll(temp);
        }
    }

    /**
     * Server running
     */
    public static void onServerStart(Context context, String message) {
        // Refreshes the list and stores the context before announcing the start, so broadcasts
        // triggered later by client requests have a context to send through.
        updateUploadList();
        curConnect = context;
        sendBroadcast(context, CMD_VALUE_START, message);
    }

    /**
     * Server error
     */
    public static void onServerError(Context context, String message) {
        sendBroadcast(context, CMD_VALUE_ERROR, message);
    }

    /**
     * Server stopped
     */
    public static void onServerStop(Context context) {
        sendBroadcast(context, CMD_VALUE_STOP);
    }

    public static void onConnect(){
        sendBroadcast(curConnect, CMD_VALUE_CONNECT);
    }

    public static void acceptFile(LocalMedia media){
        sendBroadcast(curConnect, CMD_VALUE_UPLOAD_SUCCESS, media);
    }

    public static void deleteFile(LocalMedia media){
        sendBroadcast(curConnect, CMD_VALUE_DELETE_SUCCESS, media);
    }

    public static void  onLeave(){
        sendBroadcast(curConnect, CMD_VALUE_LEAVE);
    }

    public static void startUpload(String savepath){
        sendBroadcast(curConnect, CMD_VALUE_START_UPLOAD, savepath);
    }

    private static void sendBroadcast(Context context, int cmdValue) {
        // Commands without a payload send an empty message string.
        sendBroadcast(context, cmdValue, "");
    }


    private static void sendBroadcast(Context context, int cmdvalue, LocalMedia media) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(CMD_KEY, cmdvalue);
        // The media object goes under EXTRA_KEY rather than MESSAGE_KEY, so the receiver reads it
        // back with getParcelableExtra, not getStringExtra.
        intent.putExtra(EXTRA_KEY, media);
        context.sendBroadcast(intent);
    }

    private static void sendBroadcast(Context context, int cmdValue, String message) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(CMD_KEY, cmdValue);
        intent.putExtra(MESSAGE_KEY, message);
        context.sendBroadcast(intent);
    }

    /**
     * Starts CoreService as part of construction; the instance must also be registered as a
     * receiver for ACTION before onReceive will run.
     */
    public ServerManager(Activity activity, CallListener ca) {
        this.mActivity = ca;
        activity.startService(new Intent(activity, CoreService.class));
    }


    public void stopService(Activity activity) {
        activity.stopService(new Intent(activity, CoreService.class));

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores intents with any other action, then dispatches on the command code; a code with
        // no matching case passes through the switch with no effect.
        if (ACTION.equals(intent.getAction())) {
            int cmdvalue = intent.getIntExtra(CMD_KEY, 0);
            switch (cmdvalue) {
                case CMD_VALUE_START: {
                    String ip = intent.getStringExtra(MESSAGE_KEY);
                    mActivity.onServerStart(ip);
                    break;
                }

                case CMD_VALUE_ERROR: {
                    String errorMessage = intent.getStringExtra(MESSAGE_KEY);
                    mActivity.onServerError(errorMessage);
                    break;
                }

                case CMD_VALUE_STOP: {
                    mActivity.onServerStop();
                    // The listener is notified first, then the saved context is cleared, so the
                    // methods that take no Context have none until onServerStart runs again.
                    curConnect = null;
                    break;
                }

                case CMD_VALUE_CONNECT: {
                    mActivity.onClientConnect();
                    break;
                }

                case CMD_VALUE_UPLOAD_SUCCESS: {
                    LocalMedia media = (LocalMedia) intent.getParcelableExtra(EXTRA_KEY);
                    mActivity.acceptFile(media);
                    break;
                }

                case CMD_VALUE_DELETE_SUCCESS: {
                    LocalMedia media = (LocalMedia) intent.getParcelableExtra(EXTRA_KEY);
                    mActivity.delFile(media);
                    break;
                }

                case CMD_VALUE_LEAVE: {
                    mActivity.onClientLeave();
                    break;
                }

                case CMD_VALUE_START_UPLOAD: {
                    String savePath = intent.getStringExtra(MESSAGE_KEY);
                    mActivity.startUpload(savePath);
                    break;
                }
            }
        }
    }

    /**
     * Callback set implemented on the UI side; each method matches one command code and receives
     * that broadcast's message or media payload.
     */
    public interface CallListener {
        void onServerStart(String ip);

        void onServerError(String errorMessage);

        void onServerStop();

        void onClientConnect();

        void acceptFile(LocalMedia path);

        void delFile(LocalMedia path);

        void  onClientLeave();

        void startUpload(String savepath);
    }
}
