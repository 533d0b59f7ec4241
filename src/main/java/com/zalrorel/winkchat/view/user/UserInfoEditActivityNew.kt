/*
 * Name, bio, job and country each open a picker through jumpForResult2 and read its result extras.
 * A main coroutine then shows a loader, sends the one changed field, and after checkAndGet writes
 * it into UserManager's cached userInfo. The avatar goes through pick, crop, compress, upload and
 * then set-as-head. showUserInfo draws only from the cached userInfo, so each field must be
 * written to the cache before it is called.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.model.beans.Photo
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.privateCreateCropConfig
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.settings.SelectCountryActivity
import com.luck.picture.lib.PictureSelector
import kotlinx.android.synthetic.main.a_user_info_edit_new.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import java.io.File

/**
 * The user's own profile editor: avatar, name, bio, job, country and tags. Each change is sent to
 * the server at once and, once accepted, kept in the cached user info.
 */
class UserInfoEditActivityNew : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.a_user_info_edit_new

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        tvTitle.text = getString(R.string.Info_PersonInfo)
        ivBack.setOnClickListener { finish() }
        // Fills the views from the cache before any edit. With no cached user, the views keep what
        // the layout set.
        showUserInfo()

        ivAvatar.setOnClickListener {
            showSelectPhotoDialog { photos ->
                val activity = this
                // The crop config allows exactly one picture (range 1..1), so only the first
                // cropped path is used. A null crop intent ends the flow without a message.
                PictureSelector.startCropWithIntent(photos, privateCreateCropConfig(false, false, IntRange(1, 1)), activity)?.let { cropIntent ->
                    activity.jumpForResult2(cropIntent) { intent ->
                        PictureSelector.multiCropHandleResult(intent)?.firstOrNull()?.let { uploadAvatar(it) }
                    }
                }
            }
        }
        llName.setOnClickListener {
            // The current name goes out as data, and the edited text comes back under the same
            // key. A result without data changes nothing.
            jumpForResult2(
                Intent(this, UserInfoEditTextActivity::class.java)
                    .putExtra("type", 1)
                    .putExtra("data", UserManager.getInstance().userInfo?.name)
            ) { intent ->
                val name = intent.getStringExtra("data") ?: return@jumpForResult2
                main {
                    showLoading()
                    iPost.setNickName(name).checkAndGet()
                    UserManager.getInstance().userInfo?.name = name
                    showUserInfo()
                }
            }
        }
        llSign.setOnClickListener {
            // Same round trip as the name, but with type 2 and the sig field.
            jumpForResult2(
                Intent(this, UserInfoEditTextActivity::class.java)
                    .putExtra("type", 2)
                    .putExtra("data", UserManager.getInstance().userInfo?.sig)
            ) { intent ->
                val sig = intent.getStringExtra("data") ?: return@jumpForResult2
                main {
                    showLoading()
                    iPost.setSign(sig).checkAndGet()
                    UserManager.getInstance().userInfo?.sig = sig
                    showUserInfo()
                }
            }
        }
        llJob.setOnClickListener {
            jumpForResult2(Intent(this, JobSelectActivity::class.java)) { intent ->
                val id = intent.getStringExtra("id") ?: return@jumpForResult2
                // Only the id is sent and cached; the name is for display. tvJob is set here
                // directly because showUserInfo does not draw the job.
                val name = intent.getStringExtra("name")
                main {
                    showLoading()
                    iPost.setJob(id).checkAndGet()
                    UserManager.getInstance().userInfo?.career = id
                    tvJob.text = name
                }
            }
        }
        llCountry.setOnClickListener {
            jumpForResult2(Intent(this, SelectCountryActivity::class.java)) { intent ->
                val bean = intent.getSerializableExtra("bean") as? CountryBean ?: return@jumpForResult2
                // The country's locale is what is sent and cached as cc. A bean without a locale
                // is ignored.
                val cc = bean.locale ?: return@jumpForResult2
                main {
                    showLoading()
                    iPost.setCountry(cc).checkAndGet()
                    UserManager.getInstance().userInfo?.cc = cc
                    showUserInfo()
                }
            }
        }
        llTags.setOnClickListener {
            // Tags are edited on their own screen with no result, so nothing here is redrawn
            // afterwards.
            startActivity(Intent(this, SelectTagActivity::class.java))
        }
    }

    private fun showUserInfo() {
        // Draws only avatar, name, bio and country. With no cached user, nothing is drawn.
        val userInfo = UserManager.getInstance().userInfo ?: return
        ivAvatar.loadUrlNew(userInfo.photo?.big_url)
        tvName.text = userInfo.name
        tvSign.text = userInfo.sig
        ivCountry.loadGq(userInfo.cc, false)
    }

    /**
     * Compresses and uploads the cropped picture, then makes it the avatar (position 0).
     */
    private fun uploadAvatar(path: String) {
        main {
            // The loader cannot be dismissed while compression and upload run.
            showLoading()?.setCancelable(false)
            // Luban compresses on the IO dispatcher. A single input file gives one output, taken
            // at index 0.
            val file = withContext(Dispatchers.IO) { Luban.with(this@UserInfoEditActivityNew).load(File(path)).get()[0] }
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            val body = MultipartBody.Part.createFormData("photo", file.name, requestFile)
            val uploaded = iPost.uploadPhoto(body, 0).checkAndGet()
            showLoading()
            // The new photo's id from the upload is set as the avatar. Only after that succeeds is
            // the cache given a fresh Photo built from the upload's URLs.
            iPost.setHeadPhoto(uploaded.id.toString(), 0).checkAndGet()
            UserManager.getInstance().userInfo?.photo = Photo().apply {
                id = uploaded.id
                big_url = uploaded.big_url
                small_url = uploaded.small_url
            }
            showUserInfo()
        }
    }
}
