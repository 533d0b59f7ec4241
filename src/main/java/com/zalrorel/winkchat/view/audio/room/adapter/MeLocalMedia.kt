/*
 * Extends LocalMedia with title, artist and index. Instances are built by copying a picked
 * LocalMedia's fields and then reading the title and artist tags from the file at its path through
 * MediaMetadataRetriever.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.luck.picture.lib.entity.LocalMedia

class MeLocalMedia:LocalMedia() {
    companion object{
        fun toLocalMedia(localMedia: LocalMedia):MeLocalMedia{
            return MeLocalMedia().apply {
                this.id=localMedia.id
                this.path=localMedia.path
                this.fileName=localMedia.fileName
                this.duration=localMedia.duration
                this.chooseModel=localMedia.chooseModel
                this.mimeType=localMedia.mimeType
                this.width=localMedia.width
                this.height=localMedia.height
                this.size=localMedia.size
                // Metadata is optional; a failed read leaves the field unset
                var mmr:MediaMetadataRetriever?=null
                // Each tag is read in its own try, so a failed title read still allows the artist
                // read.
                try {
                    val uri=Uri.parse(localMedia.path)
                    mmr= MediaMetadataRetriever()
                    mmr.setDataSource(SampleApplicationLike.getApp(),uri)
                    title=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                }catch (e:Exception){}
                try {
                    val uri= Uri.parse(path)
                    // Reuses the retriever from the title read when it was created, otherwise
                    // makes a new one.
                    mmr=mmr?: MediaMetadataRetriever()
                    mmr.setDataSource(SampleApplicationLike.getApp(),uri)
                    artist=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                }catch (e:Exception){}
                // Released once, after both reads, whether or not they succeeded.
                try { mmr?.release() }catch (e:Exception){}

            }
        }
    }
    var artist:String?=null
    var title:String?=null
    /**
     * Starts at -1; nothing in this class changes it.
     */
    var index=-1
}
