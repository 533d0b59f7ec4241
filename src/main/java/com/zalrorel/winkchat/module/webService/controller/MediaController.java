/*
 * Implements the web actions for listing, uploading and deleting sound files, all working on the
 * shared ServerManager.vecFile list. Each action also reports to the app side through
 * ServerManager's broadcast methods, so the UI hears about connects, leaves, upload requests,
 * received files and deletions. Upload and delete also ask FileUtil to refresh the media library
 * for the file involved.
 */
package com.zalrorel.winkchat.module.webService.controller;

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.model.web.Mp3Info;
import com.zalrorel.winkchat.module.webService.ServerManager;
import com.zalrorel.winkchat.utils.FileUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.MediaUtils;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * <p>接收语音的控制器Controller.</p>
 */
class MediaController {

    /**
     * 获取所有的音频
     */
    List<Mp3Info> list(){
        // Any list request counts as a client connecting, and this is reported before the list is
        // returned.
        ServerManager.onConnect();
        List<Mp3Info> ret = new Vector<Mp3Info>();
        // Returns the shared Vector itself when it exists, otherwise a new empty one, so the
        // caller never receives null.
        if (ServerManager.vecFile != null){
            ret = ServerManager.vecFile;
        }
        return ret;
    }

    /**
     * 移动端离开上传界面
     */
    boolean leave(){
        ServerManager.onLeave();
        return  true;
    }

    /**
     * 移动端点击上传
     */
    boolean startUpload(String name){
        ServerManager.startUpload(name);
        return true;
    }

    /**
     * 接收移动端传过来的语音
     */
    Mp3Info upload(
            MultipartFile sound
    ) throws IOException {

        // The target file is created first and the upload is written into it; path, name, size and
        // modification time are read after the transfer, so they describe the saved data.
        File f = FileUtil.createNoCloneFile(sound);
        Mp3Info mp3Info = new Mp3Info();

        sound.transferTo(f);
        mp3Info.path = f.getAbsolutePath();
        mp3Info.name = f.getName();
        mp3Info.size = f.length();
        mp3Info.time = f.lastModified();
        // Rescans the sound directory so the new file shows up in vecFile for later list and
        // delete calls.
        ServerManager.updateUploadList();
        //添加到媒体库
        LocalMedia media = new LocalMedia();
        media.setPath(mp3Info.path);
        media.setDuration(MediaUtils.extractDuration(SampleApplicationLike.getApp(), false, mp3Info.path));
        media.setFileName(mp3Info.name);

        FileUtil.updateMediaLib(SampleApplicationLike.getApp(), f);
        ServerManager.acceptFile(media);
        return mp3Info;
    }

    /**
     * 删除音频
     * @param names 音频名称列表
     */
    List<Mp3Info> delete(
            List<String> names
    ){
        // For each requested name, scans vecFile and handles only the first entry with that name,
        // then breaks to the next name; names with no match are skipped. Example: names [a, b]
        // with vecFile [a, c] deletes a, removes it from the list and leaves c.
        if (ServerManager.vecFile.size() > 0 && names.size() > 0){
            for(int j = 0; j < names.size(); ++j){
                for(int i = 0; i < ServerManager.vecFile.size(); ++i){
                    if(ServerManager.vecFile.get(i).name.equals(names.get(j))){
                        File f = new File(ServerManager.vecFile.get(i).path);
                        // Only non-directory paths are deleted, and any exception from the delete
                        // is swallowed; the entry is removed from the list in either case.
                        if (! f.isDirectory()){
                            try{
                                f.delete();
                            }catch(Exception ex){

                            }
                        }
                        ServerManager.vecFile.remove(i);

                        //删除到媒体库
                        LocalMedia media = new LocalMedia();
                        media.setPath(f.getAbsolutePath());
                        // The deletion notice carries a fixed duration of zero instead of one read
                        // from the file.
                        media.setDuration(0L);
                        media.setFileName(f.getName());

                        ServerManager.deleteFile(media);
                        FileUtil.updateMediaLib(SampleApplicationLike.getApp(), f);
                        break;
                    }
                }
            }
        }
        // Returns the shared list itself after the removals.
        return ServerManager.vecFile;
    }

}
