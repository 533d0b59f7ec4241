/*
 * Declares, as a Retrofit service interface, the HTTP endpoints the app calls on its backend:
 * sign-in and registration, profile, wallet and bank cards, feeds and comments, voice rooms and
 * their games, families, gifts, VIP and items. Each annotated method is one request, and Retrofit
 * builds its body from the annotations: @Field values are sent form-encoded, @Part values as
 * multipart, and @Query values in the URL. Methods returning Call must be executed or enqueued by
 * the caller. Methods returning an RxJava Observable send nothing until subscribed, and they need
 * an RxJava call adapter on the Retrofit instance. Several endpoints are declared twice with
 * different result types, so a caller picks the wrapper (BaseBean, NetBean or a bare bean) and the
 * decoding it needs. Multi-step flows such as bindPhone1/bindPhone2 or bindCard1 to bindCard3 are
 * separate calls, and the caller decides their order.
 */
package com.zalrorel.winkchat.model.http.retrofit

import android.os.Build
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.CheckCustomRoomBgBean
import com.zalrorel.winkchat.chatRoom.bean.DiscoveryRoomBean
import com.zalrorel.winkchat.chatRoom.bean.HotRoomListBean
import com.zalrorel.winkchat.chatRoom.bean.RoomBgBean
import com.zalrorel.winkchat.chatRoom.bean.RoomListBean
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGame
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSInfo
import com.zalrorel.winkchat.chatgroup.beans.TeamMute
import com.zalrorel.winkchat.cp.CPStatesBean
import com.zalrorel.winkchat.cp.PropListBean
import com.zalrorel.winkchat.family.bean.InviteStatusBean
import com.zalrorel.winkchat.family.bean.RankItem
import com.zalrorel.winkchat.family.bean.SimpleFamilyBean
import com.zalrorel.winkchat.model.beans.AddFamilyBean
import com.zalrorel.winkchat.model.beans.AddFamilyBeanWraper
import com.zalrorel.winkchat.model.beans.AllRankBean
import com.zalrorel.winkchat.model.beans.ApplyInfo
import com.zalrorel.winkchat.model.beans.BackReceiveGiftItem
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.BannerSlice
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import com.zalrorel.winkchat.model.beans.BindPhoneCodeBean
import com.zalrorel.winkchat.model.beans.BindThreeBean
import com.zalrorel.winkchat.model.beans.BindedPaysBean
import com.zalrorel.winkchat.model.beans.BooleanCall
import com.zalrorel.winkchat.model.beans.BuyVIPHistoryBeanWapper
import com.zalrorel.winkchat.model.beans.CallInfo
import com.zalrorel.winkchat.model.beans.CallProof
import com.zalrorel.winkchat.model.beans.CardBean
import com.zalrorel.winkchat.model.beans.CashDetailsBean
import com.zalrorel.winkchat.model.beans.CheckNickName
import com.zalrorel.winkchat.model.beans.CommentSlice
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.ContactBlocked
import com.zalrorel.winkchat.model.beans.ConvertCoin
import com.zalrorel.winkchat.model.beans.ConvertCoinRuleBean
import com.zalrorel.winkchat.model.beans.CouponBean
import com.zalrorel.winkchat.model.beans.DiamondBillBean
import com.zalrorel.winkchat.model.beans.DiamondBillFilterItemBean
import com.zalrorel.winkchat.model.beans.DonatedCallback
import com.zalrorel.winkchat.model.beans.EmojiBean
import com.zalrorel.winkchat.model.beans.ExchangeRateInfoBean
import com.zalrorel.winkchat.model.beans.FamilyBean
import com.zalrorel.winkchat.model.beans.FamilyInfo
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.FollowStateBean
import com.zalrorel.winkchat.model.beans.ForgotPhoneCodeBean
import com.zalrorel.winkchat.model.beans.FriendsInfo
import com.zalrorel.winkchat.model.beans.GameRoomBean
import com.zalrorel.winkchat.model.beans.GiftBean
import com.zalrorel.winkchat.model.beans.GiftDetail
import com.zalrorel.winkchat.model.beans.GiftDonateResult
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.model.beans.GoogleOrderBean
import com.zalrorel.winkchat.model.beans.H5Entity
import com.zalrorel.winkchat.model.beans.HomeRecommend
import com.zalrorel.winkchat.model.beans.HotUserBean
import com.zalrorel.winkchat.model.beans.IntCall
import com.zalrorel.winkchat.model.beans.LangListBean
import com.zalrorel.winkchat.model.beans.LanguageCodeBean
import com.zalrorel.winkchat.model.beans.LanguageContentBean
import com.zalrorel.winkchat.model.beans.Liked
import com.zalrorel.winkchat.model.beans.LoginData
import com.zalrorel.winkchat.model.beans.LoginType
import com.zalrorel.winkchat.model.beans.MeInfo
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.beans.MediaSlice
import com.zalrorel.winkchat.model.beans.MeetUsersBean
import com.zalrorel.winkchat.model.beans.Moment
import com.zalrorel.winkchat.model.beans.Moment2
import com.zalrorel.winkchat.model.beans.MyCoinBean
import com.zalrorel.winkchat.model.beans.MyCoinBillBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.NotificationDetail
import com.zalrorel.winkchat.model.beans.NotificationSlice
import com.zalrorel.winkchat.model.beans.OffMessageCountBean
import com.zalrorel.winkchat.model.beans.PartSetting
import com.zalrorel.winkchat.model.beans.PassLoginResult
import com.zalrorel.winkchat.model.beans.PayPackageBean
import com.zalrorel.winkchat.model.beans.PickedRedpacket
import com.zalrorel.winkchat.model.beans.PopularRoomListData
import com.zalrorel.winkchat.model.beans.PublishResult
import com.zalrorel.winkchat.model.beans.RankListBean
import com.zalrorel.winkchat.model.beans.ReasonBean
import com.zalrorel.winkchat.model.beans.RecentLikers
import com.zalrorel.winkchat.model.beans.RecentlyRoomData
import com.zalrorel.winkchat.model.beans.RegisterResult
import com.zalrorel.winkchat.model.beans.RoomFollowData
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.model.beans.RoomPrizeDrawHistory
import com.zalrorel.winkchat.model.beans.RoomRankBean
import com.zalrorel.winkchat.model.beans.RoomWheelGrid
import com.zalrorel.winkchat.model.beans.SeatProduct
import com.zalrorel.winkchat.model.beans.SentCode
import com.zalrorel.winkchat.model.beans.SetGender
import com.zalrorel.winkchat.model.beans.SetPassResult
import com.zalrorel.winkchat.model.beans.SetVipSeatResult
import com.zalrorel.winkchat.model.beans.ShearInfoBean
import com.zalrorel.winkchat.model.beans.SignItemBean
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.Tag
import com.zalrorel.winkchat.model.beans.TagBean
import com.zalrorel.winkchat.model.beans.Talked
import com.zalrorel.winkchat.model.beans.TaskBean
import com.zalrorel.winkchat.model.beans.TaskData
import com.zalrorel.winkchat.model.beans.TaskRewardBean
import com.zalrorel.winkchat.model.beans.TaxBean
import com.zalrorel.winkchat.model.beans.TestNetBean
import com.zalrorel.winkchat.model.beans.ThirdSign
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.beans.UpdateBean
import com.zalrorel.winkchat.model.beans.UpdateGenderResult
import com.zalrorel.winkchat.model.beans.UpdateInfo
import com.zalrorel.winkchat.model.beans.UploadMusicBean
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.UserFull
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.model.beans.UserList
import com.zalrorel.winkchat.model.beans.UserStatus
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.model.beans.VIPSpeedBean
import com.zalrorel.winkchat.model.beans.VIPSpeedupConfirmBean
import com.zalrorel.winkchat.model.beans.VerifyCode
import com.zalrorel.winkchat.model.beans.VerifyResult
import com.zalrorel.winkchat.model.beans.ViceSeatStatus
import com.zalrorel.winkchat.model.beans.Video
import com.zalrorel.winkchat.model.beans.VipBean
import com.zalrorel.winkchat.model.beans.VipDescBean
import com.zalrorel.winkchat.model.beans.VipPick
import com.zalrorel.winkchat.model.beans.VipPickState
import com.zalrorel.winkchat.model.beans.WheelWinners
import com.zalrorel.winkchat.model.beans.WheelHistoryBean
import com.zalrorel.winkchat.model.beans.WithdrawalRecordBean
import com.zalrorel.winkchat.model.beans.WxPayBean
import com.zalrorel.winkchat.model.beans.bag.BagData
import com.zalrorel.winkchat.model.beans.bag.PackageData
import com.zalrorel.winkchat.model.beans.mall.MallConfigBean
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.beans.nearby.FeedSlice
import com.zalrorel.winkchat.model.beans.wapper.CallStartResponse
import com.zalrorel.winkchat.model.beans.wapper.DeleteMomentWarpper
import com.zalrorel.winkchat.model.beans.wapper.VideoWapper
import com.zalrorel.winkchat.module.nearby.apply.LikeBean
import com.zalrorel.winkchat.utils.HotFixUtil
import com.zalrorel.winkchat.utils.RomUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.getVersionCode
import com.zalrorel.winkchat.utils.getVersionName
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.view.audio.room.model.Guest
import com.zalrorel.winkchat.view.audio.room.model.LudoGameWrapper
import com.zalrorel.winkchat.view.audio.room.model.RoomCoinRankBean
import com.zalrorel.winkchat.view.audio.room.model.RoomData
import com.zalrorel.winkchat.view.user.bean.UniqueIdWrapper
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IPostRequest {
    /**
     * Uses the same path as getVerifyCode but returns a Call, and it passes token as an HTTP
     * header rather than signing the request with sign and timestamp fields.
     */
    @FormUrlEncoded
    @POST("v1/auth/sms/sendCode")
    fun sendCode(@Field("phone_number") phone_number: String, @Header("token") token: String): Call<BaseBean<SentCode.Result>>

    /**
     * sign and timestamp travel as form fields next to the phone number. A null timestamp is
     * dropped from the body, so the server then receives only phone_number, type and sign.
     */
    @FormUrlEncoded
    @POST("v1/auth/sms/sendCode")
    fun getVerifyCode(@Field("phone_number") phoneNum: String, @Field("type") type: String, @Field("sign") sign: String, @Field("timestamp") timestamp: Long?): Observable<NetBean<VerifyCode>>

    /**
     * The phone_code_hash is sent together with the phone_code being checked. A null phoneNo is
     * left out of the form rather than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("v1/auth/sms/verifyCode")
    fun verifyCode(@Field("phone_no") phoneNo: String?, @Field("phone_code_hash") phoneCodeHash: String, @Field("phone_code") phoneCode: String, @Field("device") deviceInfo: String): Observable<NetBean<VerifyResult>>

    /**
     * Sends the same field set as getVerifyCode to the resend path. A null phoneNum, type or
     * timestamp is each dropped from the body on its own.
     */
    @FormUrlEncoded
    @POST("v1/auth/sms/resendCode")
    fun resendVerifyCode(@Field("phone_number") phoneNum: String?, @Field("type") type: String?, @Field("sign") sign: String, @Field("timestamp") timestamp: Long?): Observable<NetBean<VerifyCode>>

    //检查用户名

    @FormUrlEncoded
    @POST("v1/user/checkUserName")
    fun checkUserName(@Field("reg_token") regToken: String?, @Field("phone_no") phoneNo: String, @Field("name") nickName: String): Observable<NetBean<CheckNickName>>

    /**
     * Only phoneNo and deviceInfo are non-null. A null reg_token, name, gender, photo or birthday
     * is left out, so register(null, "A", p, null, null, d, null) posts just name, phone_no and
     * device.
     */
    @FormUrlEncoded
    @POST("v1/account/register")
    fun register(@Field("reg_token") regToken: String?, @Field("name") name: String?, @Field("phone_no") phoneNo: String, @Field("gender") gender: String?, @Field("photo") photo: String?, @Field("device") deviceInfo: String, @Field("birthday") birthday: String?): Observable<NetBean<RegisterResult>>

    /**
     * Carries reg_token next to the phone and password. All three fields are non-null, so each is
     * always present in the body.
     */
    @FormUrlEncoded
    @POST("v1/auth/setPassword")
    fun setPassword(@Field("phone_no") phoneNo: String, @Field("password") password: String, @Field("reg_token") regToken: String): Observable<NetBean<SetPassResult>>

    /**
     * Each MultipartBody.Part carries its own part name and content, so the caller has to build
     * the phone number and token parts with their names before calling.
     */
    @Multipart
    @POST("v1/upload/uploadPhoto2")
    fun registerUploadAvatar(@Part file: MultipartBody.Part, @Part phoneNo: MultipartBody.Part, @Part token: MultipartBody.Part): Observable<NetBean<UpLoadPhotoBean>>

    //修改个人信息
    @FormUrlEncoded
    @POST("v1/account/updateGender")
    fun updateGender(@Field("gender") gender: Int): Observable<NetBean<UpdateGenderResult>>

    /**
     * Posts to updateGender2 rather than updateGender. gender goes out as its decimal Int text,
     * and the result decodes as SetGender instead of UpdateGenderResult.
     */
    @FormUrlEncoded
    @POST("v1/account/updateGender2")
    fun setGender(@Field("gender") gender: Int): Observable<NetBean<SetGender>>

    /**
     * The reply's result field decodes as a plain String inside NetBean.
     */
    @FormUrlEncoded
    @POST("v1/account/updateName")
    fun setNickName(@Field("name") name: String): Observable<NetBean<String>>

    /**
     * The Kotlin parameter is called name, but its value is sent as the sig field.
     */
    @FormUrlEncoded
    @POST("v1/account/updateSig")
    fun setSign(@Field("sig") name: String): Observable<NetBean<Boolean>>

    /**
     * Returns Call<Any>, so the reply is decoded into a generic object with no typed bean. The
     * height is sent as the text the caller passes.
     */
    @FormUrlEncoded
    @POST("v1/account/updateHeight")
    fun setHeight(@Field("height") name: String): Call<Any>

    /**
     * jobID is sent under the field name career.
     */
    @FormUrlEncoded
    @POST("v1/account/updateCareer")
    fun setJob(@Field("career") jobID: String): Observable<NetBean<Boolean>>

    /**
     * cc is sent exactly as given, and the result decodes as a String.
     */
    @FormUrlEncoded
    @POST("v1/account/updateCountryCode")
    fun setCountry(@Field("cc") cc: String): Observable<NetBean<String>>

    /**
     * position is sent next to photo_id as a decimal number. Both are required.
     */
    @FormUrlEncoded
    @POST("v1/account/updatePhoto")
    fun setHeadPhoto(@Field("photo_id") photo_id: String, @Field("position") position: Int): Observable<NetBean<Boolean>>

    /**
     * Unlike the SMS calls, timestamp here is a non-null Long, so it is always present. phone_no
     * is dropped when null.
     */
    @FormUrlEncoded
    @POST("v1/auth/preLogin")
    fun checkLoginType(@Field("phone_no") phone: String?, @Field("device") deviceInfo: String, @Field("sign") sign: String, @Field("timestamp") timestamp: Long): Observable<NetBean<LoginType>>

    /**
     * All three fields are non-null strings, so an empty password still goes out as an empty
     * field.
     */
    @FormUrlEncoded
    @POST("v1/auth/pwd/signIn")
    fun passLogin(@Field("phone_no") phoneNo: String, @Field("password") password: String, @Field("device") device: String): Observable<NetBean<PassLoginResult>>

    /**
     * plat is sent as a number. The four strings are non-null, so an empty tokenSecret is still
     * posted as an empty field.
     */
    @FormUrlEncoded
    @POST("v1/auth/thirdSignIn")
    fun otherLogin(@Field("plat") plat: Int, @Field("accessToken") accessToken: String, @Field("openId") openId: String, @Field("tokenSecret") tokenSecret: String, @Field("device") device: String): Observable<NetBean<ThirdSign>>

    /**
     * The static header retry: 1 is added to this request. The interface makes one request per
     * call and does not repeat anything itself.
     */
    @FormUrlEncoded
    @Headers("retry:1")
    @POST("v1/account/login")
    fun login(@Field("token") token: String, @Field("device") device: String): Observable<NetBean<LoginData>>

    /**
     * A POST with no annotation parameters, so the request carries no body.
     */
    @POST("v1/account/logOut")
    fun logout(): Observable<NetBean<Boolean>>

    /**
     * Sends four identifier strings under the names androididmd5, imeimd5, oaid and device. None
     * is nullable, so empty strings are still posted.
     */
    @FormUrlEncoded
    @POST("v1/account/androidid")
    fun androidid(@Field("androididmd5") androididmd5: String, @Field("imeimd5") imeimd5: String, @Field("oaid") oaid: String, @Field("device") device: String): Call<BaseBean<Any>>

    @FormUrlEncoded
    @POST
    fun getHtml(@Url path: String, @Field("theme") theme: String): Call<BaseBean<String>>

    /**
     * A bodiless POST whose result decodes as a list of Tag inside BaseBean.
     */
    @POST("v1/account/getTags")
    fun getMyTags(): Call<BaseBean<List<Tag>>>

    /**
     * Returns a bare TagBean rather than BaseBean, so the converter maps the whole reply onto
     * TagBean's own fields.
     */
    @FormUrlEncoded
    @POST("v1/account/createTag")
    fun createTag(@Field("word") word: String): Call<TagBean>

    /**
     * tag_id is passed as a String and sent as given. The result is a Boolean inside BaseBean.
     */
    @FormUrlEncoded
    @POST("v1/account/deleteTag")
    fun deleteTag(@Field("tag_id") tag_id: String): Call<BaseBean<Boolean>>

    /**
     * Same tag_id field as deleteTag, but the result decodes as a String.
     */
    @FormUrlEncoded
    @POST("v1/account/enableTag")
    fun enableTag(@Field("tag_id") tag_id: String): Call<BaseBean<String>>

    /**
     * Counterpart of enableTag on the disable path, with the same field and result type.
     */
    @FormUrlEncoded
    @POST("v1/account/disableTag")
    fun disableTag(@Field("tag_id") tag_id: String): Call<BaseBean<String>>

    /**
     * Same endpoint as rxGetConfig. since is sent as a number, and the whole reply decodes as
     * Config.
     */
    @FormUrlEncoded
    @POST("v1/help/getConfig")
    fun getConfig(@Field("since") since: Int): Call<Config>

    /**
     * Rx twin of getConfig that adds the retry: 1 header. Only the nested Config.result type is
     * decoded inside NetBean.
     */
    @FormUrlEncoded
    @Headers("retry:1")
    @POST("v1/help/getConfig")
    fun rxGetConfig(@Field("since") since: Int): Observable<NetBean<Config.result>>

    /**
     * A GET with a root-relative path, so it ignores any path on the base URL. retry: 3 goes out
     * as a header, and the reply decodes as StaticConfig without any wrapper.
     */
    @GET("/v1/redirect/scfg")
    @Headers("retry:3")
    fun getStaticConfig(): Call<StaticConfig>


    /**
     * type, offset and limit are each sent as numbers. For example, offset 20 with limit 20 posts
     * offset=20&limit=20 next to type.
     */
    @FormUrlEncoded
    @POST("v1/user/getFollowList")
    fun getFollowList(@Field("type") type: Int, @Field("offset") offset: Int, @Field("limit") limit: Int): Observable<NetBean<List<Follow2Bean>>>

    /**
     * peer_userids carries all the ids in one string. A null value drops the field, which leaves
     * the form body without fields.
     */
    @FormUrlEncoded
    @POST("v1/user/getFollowPeerState")
    fun getFollowPeerState(@Field("peer_userids") peer_userids: String?): Call<BaseBean<List<FollowStateBean>>>

    /**
     * Rx twin of getFollowPeerState. Here peer_userids is non-null, so it is always sent.
     */
    @FormUrlEncoded
    @POST("v1/user/getFollowPeerState")
    fun rxGetFollowPeerState(@Field("peer_userids") peer_userids: String): Observable<NetBean<List<FollowStateBean>>>

    /**
     * Every field is non-null, so unused ones, such as a missing video id, must be passed as empty
     * strings and are still posted.
     */
    @FormUrlEncoded
    @POST("v1/feed/create")
    fun publishActivityOrDynamic(
            @Field("type") type: Int,
            @Field("text") text: String,
            @Field("photo_ids") photo_ids: String,
            @Field("video_id") video_id: String,
            @Field("place") place: String,
            @Field("party") party: String,
            @Field("private_photos") private_photos: String): Observable<NetBean<PublishResult>>

    /**
     * Same path as getUserFull and rxGetUserFull. id and with are each omitted when null, and the
     * result decodes as UserInfo.
     */
    @FormUrlEncoded
    @POST("v1/user/getUserFull")
    fun rxGetUserInfo(@Field("id") id: String?, @Field("with") with: String?): Observable<NetBean<UserInfo>>

    /**
     * Sends only id, with no with field, and decodes the whole reply as a bare UserFull.
     */
    @FormUrlEncoded
    @POST("v1/user/getUserFull")
    fun getUserFull(@Field("id") id: String): Call<UserFull>

    /**
     * rxGetUserInfo with the result kept as JSON, for UserInfoResult to decode.
     */
    @FormUrlEncoded
    @POST("v1/user/getUserFull")
    fun rxGetUserFull(@Field("id") id: String?, @Field("with") with: String?): Observable<NetBean<JsonObject>>

    /**
     * Same path as userInfo. The Call form decodes the reply into UserInfoBean.
     */
    @FormUrlEncoded
    @POST("v1/user/getUserSelf")
    fun getUserInfo(@Field("with") with: String): Call<UserInfoBean>

    /**
     * Rx twin of getUserInfo. The reply is decoded as UserInfo inside NetBean instead of
     * UserInfoBean.
     */
    @FormUrlEncoded
    @POST("v1/user/getUserSelf")
    fun userInfo(@Field("with") with: String): Observable<NetBean<UserInfo>>

    /**
     * A single id string is sent, yet the result type is a list of UserStatus.
     */
    @FormUrlEncoded
    @POST("v1/user/getStatus")
    fun userState(@Field("id") user_id: String): Call<BaseBean<List<UserStatus>>>

    /**
     * Same path as searUser. The query text goes out as q, and the reply decodes as a bare
     * UserFull.
     */
    @FormUrlEncoded
    @POST("v1/user/find")
    fun findUser(@Field("q") q: String): Call<UserFull>

    /**
     * Same path as meetUsers, but this one sends a limit field and decodes into UserList.
     */
    @FormUrlEncoded
    @POST("v1/user/getMeetUsers")
    fun getMeetUsers(@Field("limit") limit: Int): Call<UserList>


    /**
     * cancel is sent as a number, so this one endpoint serves both directions, depending on the
     * value the caller passes.
     */
    @FormUrlEncoded
    @POST("v1/user/follow")
    fun follow(@Field("user_id") user_id: String, @Field("cancel") cancel: Int): Observable<NetBean<FollowBean>>

    /**
     * A null offset_id is left out of the form, and limit is always sent.
     */
    @FormUrlEncoded
    @POST("v1/user/talked")
    fun talked(@Field("offset_id") offset_id: Long?, @Field("limit") limit: Int): Call<BaseBean<ArrayList<Talked>>>

    /**
     * The Kotlin parameter tid is sent as the id field and is dropped when null.
     */
    @FormUrlEncoded
    @POST("v1/user/deleteTalked")
    fun deleteTalked(@Field("id") tid: Long?): Call<BaseBean<Boolean>>

    /**
     * user_id, type and scope are all required. type and scope go out as numbers.
     */
    @FormUrlEncoded
    @POST("v1/user/searchRank")
    fun getAllRankList(@Field("user_id") user_id: String, @Field("type") type: Int, @Field("scope") scope: Int): Observable<NetBean<AllRankBean>>

    /**
     * lang is the only field. The result is a list of HotUserBean.
     */
    @FormUrlEncoded
    @POST("v1/user/getHotUsers")
    fun getNearRecommend(@Field("lang") lang: String): Observable<NetBean<List<HotUserBean>>>

    /**
     * A bodiless POST to the web profile path that decodes as MeInfo.
     */
    @POST("v1/web/getProfile")
    fun getMeInfo(): Observable<NetBean<MeInfo>>

    /**
     * Same path as rxGetMyMoneyInfo. This Call form wraps MyCoinBean in BaseBean.
     */
    @POST("v1/account/getWallet")
    fun getMyMoneyInfo(): Call<BaseBean<MyCoinBean>>

    /**
     * Rx twin of getMyMoneyInfo, wrapping the same MyCoinBean in NetBean.
     */
    @POST("v1/account/getWallet")
    fun rxGetMyMoneyInfo(): Observable<NetBean<MyCoinBean>>

    /**
     * A bodiless POST whose result is a list of CardBean.
     */
    @POST("v1/bank/getCards")
    fun rxGetCards(): Observable<NetBean<List<CardBean>>>

    //获取银行卡
    @POST("v1/bank/getBindedPays")
    fun getBindedPays(): Call<BaseBean<BindedPaysBean>>

    /**
     * All eight fields are required non-null strings, so each is present in the form body even
     * when empty.
     */
    @FormUrlEncoded
    @POST("v1/bank/addCard")
    fun addBankCard(@Field("name") name: String, @Field("id_card") id_card: String, @Field("card_no") card_no: String, @Field("bank") bank: String, @Field("swift_code") swift_code: String, @Field("phone_no") phone_no: String, @Field("card_type") card_type: String, @Field("email") email: String): Call<BaseBean<Boolean>>

    /**
     * channel and realname are posted next to the account and token. None may be null.
     */
    @FormUrlEncoded
    @POST("v1/bank/bindThirdPay2")
    fun bind3Pays2(@Field("account") account: String, @Field("token") token: String, @Field("channel") channel: String, @Field("realname") realname: String): Call<BaseBean<Any>>

    //设置银行卡密码
    @FormUrlEncoded
    @POST("v1/bank/setPassword")
    fun rxSetPassword(@Field("password") password: String): Observable<NetBean<String>>

    //验证银行卡密码
    @FormUrlEncoded
    @POST("v1/bank/checkPassword")
    fun writePassword(@Field("password") password: String): Call<BaseBean<String>>

    //获取提款信息
    @POST("v1/bank/getDrawInfo")
    fun getDrawInfo(): Observable<NetBean<ExchangeRateInfoBean>>

    //提现记录
    @FormUrlEncoded
    @POST("v1/account/withdrawBills")
    fun withdrawBills(@Field("min_date") min_date: String, @Field("max_date") max_date: String, @Field("offset_id") offset_id: String, @Field("limit") limit: String): Call<BaseBean<java.util.ArrayList<CashDetailsBean>>>

    /**
     * Same path as withdrawBills, but it sends only offset_id and limit, as numbers, with no date
     * range.
     */
    @FormUrlEncoded
    @POST("v1/account/withdrawBills")
    fun withdrawRecord(@Field("offset_id") offset_id: Long, @Field("limit") limit: Long): Observable<NetBean<java.util.ArrayList<WithdrawalRecordBean>>>

    //提款
    @FormUrlEncoded
    @POST("v1/bank/withdraw")
    fun cashOut(@Field("channel") channel: String, @Field("id") id: String, @Field("money") money: Int, @Field("tax") tax: String): Call<BaseBean<String>>

    //提款税费
    @FormUrlEncoded
    @POST("v1/bank/withdrawTax")
    fun taxDeduction(@Field("channel") channel: String, @Field("id") id: String, @Field("money") money: Int): Call<BaseBean<TaxBean>>

    /**
     * The Kotlin parameter goodsId is sent as the id field together with token.
     */
    @FormUrlEncoded
    @POST("v1/bank/deleteThirdPay")
    fun unBindAliPay(@Field("id") goodsId: String, @Field("token") token: String): Call<BaseBean<String>>

    /**
     * Both card_no and card_type are required strings.
     */
    @FormUrlEncoded
    @POST("v1/bank/unbind")
    fun unBindBankCard(@Field("card_no") card_no: String, @Field("card_type") card_type: String): Call<BaseBean<Boolean>>

    /**
     * scene and scene_id name the object whose comments are searched. A null scene_id, parent_id
     * or since_id is each dropped, so a call with only scene and limit set posts just those two
     * fields.
     */
    @FormUrlEncoded
    @POST("v1/comment/search")
    fun commentSearch(
            @Field("scene") scene: String,
            @Field("scene_id") scene_id: Long?,
            @Field("parent_id") parent_id: Long?,
            @Field("since_id") since_id: Long?,
            @Field("limit") limit: Int): Observable<NetBean<CommentSlice>>

    /**
     * A null id leaves the form without fields. The Boolean result comes inside NetBean.
     */
    @FormUrlEncoded
    @POST("v1/comment/like")
    fun commentLike(@Field("id") id: Long?): Observable<NetBean<Boolean>>

    /**
     * Mirror of commentLike on the unlike path, with the same nullable id.
     */
    @FormUrlEncoded
    @POST("v1/comment/unlike")
    fun commentUnlike(@Field("id") id: Long?): Observable<NetBean<Boolean>>

    /**
     * A null reply_id is left out, and content is always sent.
     */
    @FormUrlEncoded
    @POST("v1/comment/create")
    fun commentCreate(
            @Field("scene") scene: String,
            @Field("scene_id") scene_id: Long?,
            @Field("reply_id") reply_id: Long?,
            @Field("content") content: String
    ): Observable<NetBean<Boolean>>

    /**
     * Same nullable id handling as commentLike.
     */
    @FormUrlEncoded
    @POST("v1/comment/delete")
    fun commentDelete(@Field("id") id: Long?): Observable<NetBean<Boolean>>

    /**
     * Same path as cashOut but with different fields. A null card_no is omitted, while money and
     * diamond are passed as text.
     */
    @FormUrlEncoded
    @POST("v1/bank/withdraw")
    fun withdraw(@Field("card_no") card_no: String?,
                 @Field("channel") channel: String,
                 @Field("currency") currency: String,
                 @Field("money") money: String,
                 @Field("diamond") diamond: String): Observable<NetBean<Boolean>>

    // Checks the diamonds to cash out before the withdrawal page: cash with a bound card, drawMoney
    // without one.
    @FormUrlEncoded
    @POST("v1/bank/cash")
    fun cash(@Field("diamond") diamond: String): Observable<NetBean<Boolean>>

    @FormUrlEncoded
    @POST("v1/bank/drawMoney")
    fun drawMoney(@Field("diamond") diamond: String): Observable<NetBean<Boolean>>

    /**
     * token and card_no are both required.
     */
    @FormUrlEncoded
    @POST("v1/bank/bindCard1")
    fun bindCard1(@Field("token") token: String, @Field("card_no") card_no: String): Call<BaseBean<String>>

    /**
     * The realname parameter goes out as name, and the id number goes out as id_no.
     */
    @FormUrlEncoded
    @POST("v1/bank/bindCard2")
    fun bindCard2(@Field("card_no") card_no: String, @Field("name") realname: String, @Field("id_no") id_no: String, @Field("token") token: String, @Field("phone") phone: String): Call<BaseBean<String>>

    /**
     * Sends phone_code with the card number and phone. All three are required.
     */
    @FormUrlEncoded
    @POST("v1/bank/bindCard3")
    fun bindCard3(@Field("card_no") card_no: String, @Field("phone_code") phone_code: String, @Field("phone") phone: String): Call<BaseBean<String>>

    /**
     * Same path as rxGetCS. The Call form decodes into UserInfoBean.ResultBean.
     */
    @POST("v1/help/getCS")
    fun getCS(): Call<BaseBean<UserInfoBean.ResultBean>>

    /**
     * Rx twin of getCS, decoding the same path as UserInfo.
     */
    @POST("v1/help/getCS")
    fun rxGetCS(): Observable<NetBean<UserInfo>>

    /**
     * A null user_id or scene_id is left out of the form. The reply decodes as a bare IntCall.
     */
    @FormUrlEncoded
    @POST("v1/help/report")
    fun report(@Field("user_id") user_id: String?, @Field("reason_id") reason_id: Int, @Field("scene") scene: String, @Field("scene_id") scene_id: Long?): Call<IntCall>

    /**
     * Same path as report, with description and photo_ids added. Both are required, so they are
     * sent empty when unused.
     */
    @FormUrlEncoded
    @POST("v1/help/report")
    fun rxReport(@Field("user_id") user_id: String?, @Field("reason_id") reason_id: Int, @Field("scene") scene: String, @Field("scene_id") scene_id: Long?, @Field("description") description: String, @Field("photo_ids") photo_ids: String): Observable<NetBean<Int>>

    //获取id

    @FormUrlEncoded
    @POST("v1/call/ping")
    fun getChannelId(@Field("user_id") user_id: String): Call<BaseBean<String>>

    //忘记密码
    @POST("v1/bank/forgotPassword1")
    fun forgotPassword1(): Call<BaseBean<ForgotPhoneCodeBean>>

    /**
     * phone_code_hash, phone_code and the new password are all required strings.
     */
    @FormUrlEncoded
    @POST("v1/bank/forgotPassword2")
    fun forgotPassword2(@Field("phone_code_hash") phone_code_hash: String, @Field("phone_code") phone_code: String, @Field("password") password: String): Call<BaseBean<String>>


//绑定手机

    @FormUrlEncoded
    @POST("v1/account/bindPhone1")
    fun bindPhone1(@Field("phone_number") phone_number: String): Call<BaseBean<BindPhoneCodeBean>>

    /**
     * Sends the phone number again next to the code and its hash.
     */
    @FormUrlEncoded
    @POST("v1/account/bindPhone2")
    fun bindPhone2(@Field("phone_number") phone_number: String, @Field("phone_code") phone_code: String, @Field("phone_code_hash") phone_code_hash: String): Call<BaseBean<String>>

    //第三方绑定
    @POST("v1/account/getBinding")
    fun getAllBind(): Call<BaseBean<BindThreeBean>>


    /**
     * Same path as bindAccount. This Call form decodes the result as a String.
     */
    @FormUrlEncoded
    @POST("v1/account/bindThridPlat")
    fun bindThreid(@Field("plat") plat: Int, @Field("accessToken") accessToken: String, @Field("openId") openId: String, @Field("tokenSecret") tokenSecret: String): Call<BaseBean<String>>

    /**
     * Rx twin of bindThreid. It decodes the result as BindThreeBean.
     */
    @FormUrlEncoded
    @POST("v1/account/bindThridPlat")
    fun bindAccount(@Field("plat") plat: Int, @Field("accessToken") accessToken: String, @Field("openId") openId: String, @Field("tokenSecret") tokenSecret: String): Observable<NetBean<BindThreeBean>>

    /**
     * Both the code hash and the code are required.
     */
    @FormUrlEncoded
    @POST("v1/account/deleteAccount")
    fun deleteUser(@Field("phone_code_hash") phone_code_hash: String, @Field("phone_code") phone_code: String): Call<BaseBean<String>>

    /**
     * file carries its own part name. ignore is sent as a second part named ignore.
     */
    @Multipart
    @POST("v1/upload/uploadPhoto")
    fun uploadPhoto(@Part file: MultipartBody.Part, @Part("ignore") ignore: Int): Call<BaseBean<UpLoadPhotoBean>>

    /**
     * Each entry of partMap becomes a part named by its key, and file follows as a separate part.
     * The reply decodes as VideoWapper.
     */
    @Multipart
    @POST("v1/upload/uploadVideo")
    fun uploadVideo(@PartMap partMap: Map<String, RequestBody>, @Part file: MultipartBody.Part): Call<VideoWapper>

    /**
     * report_id and photo_id are sent as numbers.
     */
    @FormUrlEncoded
    @POST("v1/help/reportScreenshot")
    fun reportScreenshot(@Field("report_id") report_id: Long, @Field("photo_id") photo_id: Long): Call<BaseBean<Boolean>>

    /**
     * Same user_id field as cancelBlock, but the result decodes as Boolean.
     */
    @FormUrlEncoded
    @POST("v1/user/block")
    fun block(@Field("user_id") user_id: String): Call<BaseBean<Boolean>>

    /**
     * The list type allows null User entries, so callers must handle them.
     */
    @POST("v1/account/getSuggestFriends")
    fun getRecommend(): Observable<NetBean<List<User?>>>

    /**
     * All selected ids travel in one user_id string.
     */
    @FormUrlEncoded
    @POST("v1/account/selectSuggestFriends")
    fun commitRecommend(@Field("user_id") ids: String): Observable<NetBean<Boolean>>

    /**
     * The Kotlin parameter id is sent as user_id. The result is a String.
     */
    @FormUrlEncoded
    @POST("v1/user/unblock")
    fun cancelBlock(@Field("user_id") id: String): Call<BaseBean<String>>

    /**
     * offset_id is a String here and limit is an Int, both required.
     */
    @FormUrlEncoded
    @POST("v1/user/getBlocked")
    fun getBlocked(@Field("offset_id") offset_id: String, @Field("limit") limit: Int): Call<BaseBean<List<ContactBlocked>>>

    //获取分享信息

    @FormUrlEncoded
    @POST("v1/share/info")
    fun getShearInfo(@Field("url") url: String): Call<BaseBean<ShearInfoBean>>


    /**
     * A bodiless POST whose result decodes as a String.
     */
    @POST("v1/share/report")
    fun shareOk(): Call<BaseBean<String>>

    /**
     * A bodiless POST returning OffMessageCountBean inside BaseBean.
     */
    @POST("v1/updates/getDifference")
    fun updatesDifference(): Call<BaseBean<OffMessageCountBean>>

    /**
     * Same path as rxTranslate. Both text and lang are required.
     */
    @FormUrlEncoded
    @POST("v1/help/translate")
    fun translate(@Field("text") text: String, @Field("lang") lang: String): Call<BaseBean<String>>

    /**
     * Rx twin of translate with the same fields and a String result.
     */
    @FormUrlEncoded
    @POST("v1/help/translate")
    fun rxTranslate(@Field("text") text: String, @Field("lang") lang: String): Observable<NetBean<String>>

    /**
     * A bodiless POST whose result decodes as a String.
     */
    @POST("v1/account/getCoin")
    fun getCoin(): Call<BaseBean<String>>

    /**
     * diamond is sent as a number.
     */
    @FormUrlEncoded
    @POST("v1/account/d2c")
    fun convert2Coin(@Field("diamond") diamond: Int): Observable<NetBean<Boolean>>

    /**
     * Sends the same diamond field to d2cComplete and decodes the result as ConvertCoin instead of
     * Boolean.
     */
    @FormUrlEncoded
    @POST("v1/help/d2cComplete")
    fun convert2CoinCaculate(@Field("diamond") diamond: Int): Observable<NetBean<ConvertCoin>>

    /**
     * A bodiless POST returning ConvertCoinRuleBean.
     */
    @POST("v1/web/d2cProfile")
    fun getConvertRule(): Observable<NetBean<ConvertCoinRuleBean>>

    //设置通知

    @FormUrlEncoded
    @POST("v1/account/setNotifySetting")
    fun setNotify(@Field("msg") msg: Int, @Field("call") call: Int, @Field("sys") sys: Int): Call<BaseBean<String>>

    //校验支付凭据是否有效
    @FormUrlEncoded
    @POST("v1/alipay/queryOrder")
    fun checkOrderByAliPay(@Field("out_trade_no") out_trade_no: String): Call<BaseBean<String>>

    /**
     * prepay_id is the only field.
     */
    @FormUrlEncoded
    @POST("v1/wxpay/queryOrder")
    fun checkOrderByWxPay(@Field("prepay_id") prepay_id: String): Call<BaseBean<String>>

    //语言编码列表
    @FormUrlEncoded
    @POST("/v1/user/langList")
    fun langList(@Field("code") code: String, @Field("with_pre") with_pre: Int): Observable<NetBean<LangListBean>>

    //某种语言的分包翻译内容
    @FormUrlEncoded
    @POST("/v1/user/langPacket")
    fun langPacket(@Field("code") code: String?): Observable<NetBean<LanguageContentBean>>

    //所有支持的语言列表
    @FormUrlEncoded
    @POST("/v1/user/langShows")
    fun langShows(@Field("with_pre") with_pre: Int): Observable<NetBean<List<LanguageCodeBean>>>

    /**
     * Adds retry: 5 as a header. The Kotlin parameter referer is sent as refer, and all eight
     * fields are required.
     */
    @FormUrlEncoded
    @Headers("retry:5")
    @POST("v1/google/verifyReceipt")
    fun checkGooglePay(@Field("packageName") packageName: String,
                       @Field("productId") productId: String,
                       @Field("token") token: String,
                       @Field("accessToken") accessToken: String,
                       @Field("refer") referer: Int,
                       @Field("receiver_uid") receiver_uid: String,
                       @Field("message") message: String,
                       @Field("pre_order_no") pre_order_no: String): Call<BaseBean<Boolean>>

    /**
     * The root-relative path ignores any path on the base URL. product_id and price are sent as
     * text.
     */
    @FormUrlEncoded
    @POST("/v1/user/preOrderCreate")
    fun preOrderCreateWithGoogle(@Field("product_id") product_id: String, @Field("price") price: String): Observable<NetBean<GoogleOrderBean>>

    /**
     * Takes the same pre_order_no value that checkGooglePay sends.
     */
    @FormUrlEncoded
    @POST("/v1/user/preOrderCancel")
    fun preOrderCancelWithGoogle(@Field("pre_order_no") pre_order_no: String): Observable<NetBean<Any>>


    /**
     * Same path as getUpdateInfo. The Call form decodes UpdateBean.
     */
    @FormUrlEncoded
    @POST("v1/help/getAppUpdate")
    fun getUpdate(@Field("channel") channel: String, @Field("version_code") version_code: Int): Call<BaseBean<UpdateBean>>

    /**
     * Rx twin of getUpdate with the same channel and version_code fields, decoding UpdateInfo.
     */
    @FormUrlEncoded
    @POST("v1/help/getAppUpdate")
    fun getUpdateInfo(@Field("channel") channel: String, @Field("version_code") version_code: Int): Observable<NetBean<UpdateInfo>>

    /**
     * version is sent as text, unlike the Int version_code of getAppUpdate.
     */
    @FormUrlEncoded
    @POST("v1/help/getAppHotfix")
    fun getAppHotfix(@Field("channel") channel: String, @Field("version") version: String): Observable<NetBean<HotFixUtil.HotFixBean>>

    /**
     * All three fields are required strings.
     */
    @FormUrlEncoded
    @POST("v1/help/newIssue")
    fun feedback(@Field("description") description: String, @Field("contact") contact: String, @Field("photo_id") photo_id: String): Call<BaseBean<String>>

    /**
     * refererId goes out as referer, and promote is sent as true or false.
     */
    @FormUrlEncoded
    @POST("v1/alipay/signOrder")
    fun getOrderInfoByAliPay(@Field("goodsId") goodsId: String, @Field("referer") refererId: Int, @Field("promote") promote: Boolean, @Field("bonus_id") bonus_id: Int, @Field("receiver_uid") receiver_uid: String, @Field("message") message: String): Call<BaseBean<String>>

    @Headers("retry:3")
    fun user_getMeetUsers2(@Field("limit") limit: Int, @Field("offset") offset: Int): Observable<NetBean<MeetUsersBean>>

    // The recommended users that replace the meet cards.
    @POST("v1/user/getMeetUsers")
    fun meetUsers(): Observable<NetBean<List<User>>>

    /**
     * Same kinds of fields as getOrderInfoByAliPay, without promote and with bonus_id last. The
     * result decodes as WxPayBean.
     */
    @FormUrlEncoded
    @POST("v1/wxpay/signOrder")
    fun getOrderInfoByWxPay(@Field("goodsId") goodsId: String, @Field("referer") refererId: Int, @Field("receiver_uid") receiver_uid: String, @Field("message") message: String, @Field("bonus_id") bonus_id: Int): Call<BaseBean<WxPayBean>>

    //发布一个动态

    @FormUrlEncoded
    @POST("v1/account/createMoment")
    fun createMoment(@Field("video_id") video_id: Long, @Field("position") position: Int): Call<Moment2>

    /**
     * moment_id is sent as a String. The reply decodes as DeleteMomentWarpper.
     */
    @FormUrlEncoded
    @POST("v1/account/updateMoments")
    fun updateMoments(@Field("moment_id") moment_id: String): Call<DeleteMomentWarpper>

    /**
     * id is sent as a number here, with the same reply type as updateMoments.
     */
    @FormUrlEncoded
    @POST("v1/account/deleteMoment")
    fun deleteMoment(@Field("id") id: Long): Call<DeleteMomentWarpper>

    /**
     * offset_id and limit page the user's moments. Both are required.
     */
    @FormUrlEncoded
    @POST("v1/moment/getMoments")
    fun getMoments(@Field("user_id") user_id: String, @Field("offset_id") offset_id: Long, @Field("limit") limit: Int): Call<Moment>

    /**
     * offset and limit are sent as numbers. The reply decodes as a bare Moment.
     */
    @FormUrlEncoded
    @POST("v1/moment/getHotMoments")
    fun getHotMoments(@Field("offset") offset: Int, @Field("limit") limit: Int): Call<Moment>


    //获取好友列表

    @POST("v1/user/getWtf")
    fun getWtf(): Observable<NetBean<List<FriendsInfo>>>

    /**
     * asc is sent as true or false next to offset_id and limit.
     */
    @FormUrlEncoded
    @POST("v1/account/getLikeds")
    fun whoLikeMe(@Field("offset_id") offset_id: Long, @Field("asc") asc: Boolean, @Field("limit") limit: Int): Observable<NetBean<List<Liked>>>

    /**
     * A bodiless POST returning RecentLikers.
     */
    @POST("v1/account/getRecentLikers")
    fun latelyLikeMe(): Observable<NetBean<RecentLikers>>

    /**
     * lat and lng are sent through Double.toString, so 31.2 goes out as 31.2. The adCode parameter
     * is sent as city.
     */
    @FormUrlEncoded
    @POST("v1/account/updatePos")
    fun updatePos(@Field("lat") lat: Double, @Field("lng") lng: Double, @Field("city") adCode: String): Call<BooleanCall>

    /**
     * online is sent as a number with the position and device.
     */
    @FormUrlEncoded
    @POST("v1/account/updateStatus")
    fun updateStatus(@Field("online") online: Int, @Field("lat") lat: Double, @Field("lng") lng: Double, @Field("device") device: String): Call<BooleanCall>

    //动态

    @FormUrlEncoded
    @POST("v1/moment/like")
    fun like(@Field("id") id: Long): Call<BooleanCall>

    /**
     * Same id field as like, on the unlike path.
     */
    @FormUrlEncoded
    @POST("v1/moment/unlike")
    fun unlike(@Field("id") id: Long): Call<BooleanCall>

    /**
     * The id is sent as a number. The reply decodes as BooleanCall.
     */
    @FormUrlEncoded
    @POST("v1/moment/addViews")
    fun addViews(@Field("id") id: Long): Call<BooleanCall>

    /**
     * The Kotlin parameter id is sent as object_id next to type.
     */
    @FormUrlEncoded
    @POST("v1/album/add")
    fun addAlbum(@Field("type") type: Int, @Field("object_id") id: String): Observable<NetBean<Media>>

    /**
     * mediaId is sent as media_id.
     */
    @FormUrlEncoded
    @POST("v1/album/delete")
    fun delAlbum(@Field("media_id") mediaId: Long): Observable<NetBean<Boolean>>

    /**
     * srcId and toId are sent as src_id and to_id.
     */
    @FormUrlEncoded
    @POST("v1/album/move")
    fun moveAlbum(@Field("src_id") srcId: Long, @Field("to_id") toId: Long): Observable<NetBean<Boolean>>

    /**
     * userId is sent as user_id. The result is a MediaSlice.
     */
    @FormUrlEncoded
    @POST("v1/album/search")
    fun getAlbum(@Field("user_id") userId: String): Observable<NetBean<MediaSlice>>

    /**
     * object_id is a Long here, while addAlbum takes it as a String. Both are sent as text.
     */
    @FormUrlEncoded
    @POST("v1/album/replace")
    fun replace(@Field("type") type: Int, @Field("object_id") object_id: Long, @Field("to") to: Int): Observable<NetBean<Media>>

    /**
     * A null id leaves the form without fields.
     */
    @FormUrlEncoded
    @POST("v1/feed/get")
    fun feedGet(@Field("id") id: Long?): Observable<NetBean<Feed>>

    /**
     * A null since_id is omitted, and limit is always sent.
     */
    @FormUrlEncoded
    @POST("v1/feed/searchFollow")
    fun attentionFeedList(@Field("since_id") since_id: Long?, @Field("limit") limit: Int): Observable<NetBean<FeedSlice>>

    /**
     * offset and limit are both sent as numbers.
     */
    @FormUrlEncoded
    @POST("v1/feed/getMaybeLike")
    fun maybeLikeFeedList(@Field("offset") offset: Int, @Field("limit") limit: Int): Observable<NetBean<FeedSlice>>

    /**
     * Overloads the no-argument getRecommend by its parameters but hits a different path and
     * returns HomeRecommend.
     */
    @FormUrlEncoded
    @POST("v1/feed/getRecommend")
    fun getRecommend(@Field("since_id") id: Long, @Field("limit") limit: Int): Observable<NetBean<HomeRecommend>>

    /**
     * A null since_id is dropped. The coordinates and city are always sent.
     */
    @FormUrlEncoded
    @POST("v1/feed/searchNear")
    fun nearbyFeedList(@Field("lng") lng: Double, @Field("lat") lat: Double, @Field("city") city: String, @Field("since_id") since_id: Long?, @Field("limit") limit: Int): Observable<NetBean<FeedSlice>>

    /**
     * Every field is required except since_id, which is dropped when null.
     */
    @FormUrlEncoded
    @POST("v1/feed/search")
    fun feedList(@Field("user_id") user_id: String, @Field("type") type: Int, @Field("gender") gender: Int, @Field("city") city: String, @Field("pa_type") pa_type: Int, @Field("since_id") since_id: Long?, @Field("limit") limit: Int): Observable<NetBean<FeedSlice>>

    /**
     * A bodiless POST returning PartSetting.
     */
    @POST("v1/feed/setting")
    fun getPartSetting(): Observable<NetBean<PartSetting>>

    /**
     * A null id leaves the form without fields.
     */
    @FormUrlEncoded
    @POST("v1/feed/like")
    fun feedLike(@Field("id") id: Long?): Observable<NetBean<Boolean>>

    /**
     * Posts to v1/feed/rid, which is a different path from feedUnLike's v1/feed/unlike. Here id is
     * non-null.
     */
    @FormUrlEncoded
    @POST("v1/feed/rid")
    fun unLike(@Field("id") feedid: Long): Observable<NetBean<Boolean>>

    /**
     * The nullable id is sent under id to v1/feed/unlike.
     */
    @FormUrlEncoded
    @POST("v1/feed/unlike")
    fun feedUnLike(@Field("id") id: Long?): Observable<NetBean<Boolean>>

    /**
     * Same nullable id handling as feedLike.
     */
    @FormUrlEncoded
    @POST("v1/feed/delete")
    fun feedDelete(@Field("id") id: Long?): Observable<NetBean<Boolean>>

    /**
     * ids is one string of media ids. A null scene_id is omitted.
     */
    @FormUrlEncoded
    @POST("v1/media/privatize")
    fun setPrivate(@Field("media_ids") ids: String,
                   @Field("scene") scene: Int,
                   @Field("scene_id") scene_id: String?): Observable<NetBean<Boolean>>

    /**
     * pay is sent as true or false with the media id and scene.
     */
    @FormUrlEncoded
    @POST("v1/media/unlock")
    fun unlock(@Field("id") id: Long,
               @Field("pay") pay: Boolean,
               @Field("scene") scene: Int): Observable<NetBean<Boolean>>

    /**
     * scene is sent as a number.
     */
    @FormUrlEncoded
    @POST("v1/help/banners")
    fun banners(@Field("scene") scene: Int): Observable<NetBean<BannerSlice>>

    /**
     * types is a single string, and since_id and limit are required numbers.
     */
    @FormUrlEncoded
    @POST("v1/notification/search")
    fun getNotification(@Field("types") types: String, @Field("since_id") since_id: Long, @Field("limit") limit: Int): Observable<NetBean<NotificationSlice>>

    /**
     * id is sent as a number. The reply decodes as NotificationDetail.
     */
    @FormUrlEncoded
    @POST("v1/notification/getDetail")
    fun getNotificationDetail(@Field("id") id: Long): Observable<NetBean<NotificationDetail>>

    /**
     * Sends types as one string and gets back a list of Int counts.
     */
    @FormUrlEncoded
    @POST("v1/notification/unreadCount")
    fun unreadCount(@Field("types") types: String): Observable<NetBean<List<Int>>>

    /**
     * roomid is sent as a number with the password text.
     */
    @FormUrlEncoded
    @POST("v1/room/inputPassword")
    fun checkRoomPwd(@Field("roomid") roomid: Int, @Field("password") password: String): Observable<NetBean<Boolean>>

    /**
     * A bodiless POST returning DiscoveryRoomBean.
     */
    @POST("v1/room/discover")
    fun getDiscoverItems(): Observable<NetBean<DiscoveryRoomBean>>

    /**
     * limit defaults to 20, so getDiscoverRecommendRoom(40) posts offset=40&limit=20.
     */
    @FormUrlEncoded
    @POST("v1/room/discoverRecommend")
    fun getDiscoverRecommendRoom(@Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<List<RoomListItem>>>

    /**
     * limit defaults to 20. type, scope and offset are required.
     */
    @FormUrlEncoded
    @POST("v1/family/rank")
    fun getFamilyRankList(@Field("type") type: Int, @Field("scope") scope: Int, @Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<RankItem>>

    @POST("v1/family/newFamilies")
    @FormUrlEncoded
    fun newFamilies(@Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<List<SimpleFamilyBean>>>

    /**
     * Same path as getPubRoomInfo, with roomid taken as an Int.
     */
    @FormUrlEncoded
    @POST("v1/room/get")
    fun getRoom(@Field("roomid") roomid: Int): Observable<NetBean<ChatRoomBean>>

    /** getRoom with the room id as text. */
    @FormUrlEncoded
    @POST("v1/room/get")
    fun getPubRoomInfo(@Field("roomid") roomid: String): Observable<NetBean<ChatRoomBean>>

    /**
     * The parameters are declared limit first, but the form encodes them by name, so their order
     * does not matter to the server.
     */
    @FormUrlEncoded
    @POST("v1/room/search3")
    fun getRoomList(@Field("limit") limit: Int, @Field("offset") offset: Int, @Field("label_id") label_id: Int): Observable<NetBean<RoomListBean>>

    /**
     * roomid, offset and limit are all sent as numbers.
     */
    @FormUrlEncoded
    @POST("v1/room/searchCoinrank")
    fun getRoomCoinRank(@Field("roomid") roomid: Int, @Field("offset") offset: Int, @Field("limit") limit: Int): Observable<NetBean<List<RoomCoinRankBean>>>

    /**
     * roomid is passed as a String. The result is an ArrayList of SeatProduct.
     */
    @FormUrlEncoded
    @POST("v1/room/getSeatProducts")
    fun getSeatProducts(@Field("roomid") roomid: String): Observable<NetBean<ArrayList<SeatProduct>>>

    /**
     * Same String roomid as getSeatProducts. The result is ViceSeatStatus.
     */
    @FormUrlEncoded
    @POST("v1/room/getVipSeatInfo")
    fun getVipSeatInfo(@Field("roomid") roomid: String): Observable<NetBean<ViceSeatStatus>>

    //设置进房中的角色
    @FormUrlEncoded
    @POST("v1/room/setRole")
    fun setRole(@Field("roomid") roomId: String, @Field("user_id") userId: String, @Field("role") role: Int): Observable<NetBean<Boolean>>

    //获取进房数据
    @FormUrlEncoded
    @Headers("retry:9")
    @POST("v1/room/enter")
    fun getRoomEnterData(@Field("roomid") roomId: String, @Field("recovery") recovery: Boolean, @Field("password") password: String, @Field("a_uid") agoraUid: Int): Observable<NetBean<RoomData>>

    //获取游戏房ID
    @FormUrlEncoded
    @POST("v1/room/bannerLink")
    fun getRoomIdByGame(@Field("game_id") game_id: String): Observable<NetBean<GameRoomBean>>

    //获取新手任务数据
    @POST("v1/user/getNewTaskList")
    fun getTaskData(): Observable<NetBean<TaskData>>

    /**
     * A bodiless POST, unlike getTaskReward, which needs a dbid.
     */
    @POST("v1/user/getTaskList")
    fun getTaskList(): Observable<NetBean<TaskBean>>

    //领取任务奖励

    @FormUrlEncoded
    @POST("v1/user/getTaskReward")
    fun getTaskReward(@Field("dbid") dbid: Long): Observable<NetBean<TaskRewardBean>>

    /**
     * A bodiless POST returning HotRoomListBean.
     */
    @POST("v1/room/hotsearch3")
    fun getHotRoomList(): Observable<NetBean<HotRoomListBean>>

    /**
     * limit defaults to 20.
     */
    @FormUrlEncoded
    @POST("v1/room/searchLabel")
    fun searchRoomListByLabel(@Field("label_id") label_id: Int, @Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<List<RoomListItem>>>

    /**
     * limit defaults to 20, so searchRoomListByCountry(cc, 0) posts cc, offset=0 and limit=20.
     */
    @FormUrlEncoded
    @POST("v1/room/searchCountry")
    fun searchRoomListByCountry(@Field("cc") cc: String, @Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<List<RoomListItem>>>


    /**
     * limit defaults to 20.
     */
    @FormUrlEncoded
    @POST("v1/room/popular")
    fun getPopularRoomList(@Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<PopularRoomListData>>

    /**
     * limit defaults to 20, the same as the other room list calls.
     */
    @FormUrlEncoded
    @POST("v1/room/searchFollow")
    fun searchFollow(@Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<RoomFollowData>>

    /**
     * limit defaults to 20.
     */
    @FormUrlEncoded
    @POST("v1/room/recently")
    fun recentlyRooms(@Field("offset") offset: Int, @Field("limit") limit: Int = 20): Observable<NetBean<RecentlyRoomData>>

    /**
     * All peer ids travel in one string.
     */
    @FormUrlEncoded
    @POST("v1/user/onekeyGreet")
    fun onekeyGreet(@Field("peer_userids") peer_userids: String): Observable<NetBean<Boolean>>

    /**
     * word is the search text. The result is a list of SimpleFamilyBean.
     */
    @FormUrlEncoded
    @POST("v1/family/searchFamily")
    fun searchFamily(@Field("word") word: String): Observable<NetBean<List<SimpleFamilyBean>>>


    /**
     * roomId is sent as roomid with offset and limit.
     */
    @FormUrlEncoded
    @POST("v1/room/searchMembers")
    fun searchMembers(@Field("roomid") roomId: String, @Field("offset") offset: Int, @Field("limit") limit: Int): Observable<NetBean<List<UserInfo>>>

    /**
     * keyword, offset and limit are all required.
     */
    @FormUrlEncoded
    @POST("v1/room/searchMusic")
    fun searchMusic(@Field("keyword") keyword: String, @Field("offset") offset: Int, @Field("limit") limit: Int): Observable<NetBean<List<NetMusicBean>>>

    /**
     * music_id is sent as a number.
     */
    @FormUrlEncoded
    @POST("v1/room/clickMusic")
    fun clickMusic(@Field("music_id") music_id: Int): Observable<NetBean<Boolean>>

    //sys/setting/netable_list

    @POST("/v1/sys/setting/netable_list")
    fun netablelist(): Observable<NetBean<List<TestNetBean>>>

    /**
     * A bodiless POST returning a list of RoomBgBean.
     */
    @POST("v1/user/getRoomBG")
    fun getRoomCustomBg(): Observable<NetBean<List<RoomBgBean>>>

    /**
     * md5 and type are sent as given, and the reply decodes as CheckCustomRoomBgBean.
     */
    @FormUrlEncoded
    @POST("v1/user/checkFile")
    fun checkRoomCustomBg(@Field("md5") md5: String, @Field("type") type: String): Observable<NetBean<CheckCustomRoomBgBean>>

    /**
     * file carries its own part name. The reply decodes as one RoomBgBean.
     */
    @Multipart
    @POST("v1/upload/uploadRoomBG")
    fun uploadRoomCustomBg(@Part file: MultipartBody.Part): Observable<NetBean<RoomBgBean>>

    /**
     * The root-relative path ignores any base URL path. result is a single string.
     */
    @FormUrlEncoded
    @POST("/v1/sys/setting/netable_result")
    fun netableresult(@Field("result") result: String): Observable<NetBean<Boolean>>

    /**
     * effectId is sent as effectid.
     */
    @FormUrlEncoded
    @POST("v1/room/setVipSeat")
    fun setVipSeat(@Field("roomid") roomid: String, @Field("state") state: Int, @Field("effectid") effectId: Long): Observable<NetBean<SetVipSeatResult>>

    /**
     * id is sent as a number with the String roomid.
     */
    @FormUrlEncoded
    @POST("v1/room/buyVipSeat")
    fun buyVipSeat(@Field("roomid") roomid: String, @Field("id") id: Long): Observable<NetBean<Boolean>>

    /**
     * roomid is an Int here, unlike most room calls. index is sent as no.
     */
    @FormUrlEncoded
    @POST("v1/room/sit")
    fun upMick(@Field("roomid") roomid: Int, @Field("no") index: Int): Observable<NetBean<Boolean>>

    /**
     * Only the room id is sent.
     */
    @FormUrlEncoded
    @POST("v1/room/leave")
    fun leaveRoom(@Field("roomid") roomid: String): Observable<NetBean<Boolean>>

    /**
     * roomid is an Int and player_id a String.
     */
    @FormUrlEncoded
    @POST("v1/room/pkvote")
    fun pkvote(@Field("roomid") roomid: Int, @Field("player_id") player_id: String): Observable<NetBean<Boolean>>

    /**
     * The result decodes as Balance rather than Boolean.
     */
    @FormUrlEncoded
    @POST("v1/room/close")
    fun closeRoom(@Field("roomid") roomid: String): Observable<NetBean<Balance>>

    /**
     * Returns an Int result, while unmuteMic returns Boolean.
     */
    @FormUrlEncoded
    @POST("v1/room/muteMic")
    fun muteMic(@Field("roomid") roomid: String, @Field("no") index: Int): Observable<NetBean<Int>>

    /**
     * index is sent as no, as in muteMic.
     */
    @FormUrlEncoded
    @POST("v1/room/unmuteMic")
    fun unmuteMic(@Field("roomid") roomid: String, @Field("no") index: Int): Observable<NetBean<Boolean>>

    /**
     * Sends the target user and the seat number as no.
     */
    @FormUrlEncoded
    @POST("v1/room/asksit")
    fun inviteUp(@Field("roomid") roomid: String, @Field("user_id") user_id: String, @Field("no") no: Int): Observable<NetBean<Boolean>>

    /**
     * auid is sent as a_uid with the room and user.
     */
    @FormUrlEncoded
    @POST("v1/room/kickMic")
    fun downMicr(@Field("roomid") roomid: String, @Field("user_id") user_id: String, @Field("a_uid") auid: Int): Observable<NetBean<Boolean>>

    /**
     * Only the room id is sent.
     */
    @FormUrlEncoded
    @POST("v1/room/waitMic")
    fun applyMicr(@Field("roomid") roomid: String): Observable<NetBean<Boolean>>

    /**
     * Mirror of applyMicr with the same single field.
     */
    @FormUrlEncoded
    @POST("v1/room/cancelWait")
    fun cancelApplyMicr(@Field("roomid") roomid: String): Observable<NetBean<Boolean>>

    /**
     * A null user_id is omitted. The result decodes as Int.
     */
    @FormUrlEncoded
    @POST("v1/room/acceptWait")
    fun acceptApplyMicr(@Field("roomid") roomid: String, @Field("user_id") user_id: String?): Observable<NetBean<Int>>

    /**
     * roomid is an Int here.
     */
    @FormUrlEncoded
    @POST("v1/room/editAnnouncement")
    fun editAnnouncement(@Field("roomid") roomid: Int, @Field("announcement") announcement: String): Observable<NetBean<Boolean>>

    /**
     * All six fields are required, so an unchanged or empty password is still sent.
     */
    @FormUrlEncoded
    @POST("v1/room/edit")
    fun editRoomInfo(@Field("roomid") roomid: Int, @Field("name") name: String, @Field("announcement") announcement: String, @Field("cover_id") cover_id: Long, @Field("password") password: String, @Field("mask") mask: Int): Observable<NetBean<Boolean>>

    //设置房间麦位的tag标签ID
    @FormUrlEncoded
    @POST("/v1/room/tagMic")
    fun setRoomTagId(@Field("roomid") roomid: String, @Field("no") no: Int, @Field("tag_id") tagId: Int): Observable<NetBean<Boolean>>

    /**
     * The root-relative path ignores any base URL path.
     */
    @FormUrlEncoded
    @POST("/v1/room/clearMiccharm")
    fun clearMiccharm(@Field("roomid") roomid: String, @Field("no") no: Int): Observable<NetBean<Boolean>>


    /**
     * The Kotlin parameter roomid is sent as the no field.
     */
    @FormUrlEncoded
    @POST("v1/room/find")
    fun searchRoom(@Field("no") roomid: String): Observable<NetBean<ChatRoomBean>>

    /**
     * useAgora is sent as agora with the value true or false.
     */
    @FormUrlEncoded
    @POST("v1/room/create")
    fun createChatRoom(
            @Field("name") name: String,
            @Field("announcement") announcement: String,
            @Field("cover_id") cover_id: Long,
            @Field("label_id") label_id: Int,
            @Field("password") password: String,
            @Field("mask") mask: Int,
            @Field("agora") useAgora: Boolean
    ): Observable<NetBean<ChatRoomBean>>

    /**
     * A null roomId is omitted, and photo_id is always sent.
     */
    @FormUrlEncoded
    @POST("v1/room/updateBG")
    fun roomBg(@Field("roomid") roomId: String?, @Field("photo_id") photo_id: Long): Observable<NetBean<Boolean>>

    /**
     * mode is sent as a number.
     */
    @FormUrlEncoded
    @POST("v1/room/updateMode")
    fun updateRoomMode(@Field("roomid") roomId: String, @Field("mode") mode: Int): Observable<NetBean<Boolean>>

    /**
     * index is sent as no.
     */
    @FormUrlEncoded
    @POST("v1/room/unlockMic")
    fun unlockMicr(@Field("roomid") roomid: String, @Field("no") index: Int): Observable<NetBean<Boolean>>

    /**
     * Mirror of unlockMicr with the same fields.
     */
    @FormUrlEncoded
    @POST("v1/room/lockMic")
    fun lockMicr(@Field("roomid") roomid: String, @Field("no") index: Int): Observable<NetBean<Boolean>>

    /**
     * Sends the user id and the room id.
     */
    @FormUrlEncoded
    @POST("v1/room/invite")
    fun roomInvite(@Field("user_id") userId: String, @Field("roomid") roomId: String): Observable<NetBean<Boolean>>

    /**
     * block goes out as true or false, and agoraUid as a_uid.
     */
    @FormUrlEncoded
    @POST("v1/room/kick")
    fun killRoom(@Field("roomid") roomId: String, @Field("user_id") userID: String, @Field("block") block: Boolean, @Field("a_uid") agoraUid: Int): Observable<NetBean<Boolean>>

    /**
     * Only the room id is sent.
     */
    @FormUrlEncoded
    @POST("v1/room/knock")
    fun knock(@Field("roomid") roomId: String): Observable<NetBean<Boolean>>

    //设置语言
    @FormUrlEncoded
    @POST("v1/help/setLanguage")
    fun setLanguage(@Field("lang") lang: String): Call<BaseBean<Boolean>>

    /**
     * Same path as findUser, decoded as UserInfo inside NetBean.
     */
    @FormUrlEncoded
    @POST("v1/user/find")
    fun searUser(@Field("q") q: String): Observable<NetBean<UserInfo>>

    /**
     * The root-relative path ignores any base URL path. All five fields are required.
     */
    @FormUrlEncoded
    @POST("/v1/room/searchRank")
    fun searchRank(@Field("roomid") roomid: String, @Field("scope") scope: Int, @Field("type") type: Int, @Field("offset") offset: Int, @Field("limit") limit: Int): Observable<NetBean<List<RoomRankBean>>>

    /**
     * The result decodes as an Int.
     */
    @FormUrlEncoded
    @POST("v1/room/auto_sit")
    fun autoSit(@Field("roomid") roomid: String): Observable<NetBean<Int>>

    /**
     * Adds retry: 3 as a header. channelId is sent as channel_id with a numeric reason.
     */
    @FormUrlEncoded
    @Headers("retry:3")
    @POST("v1/call/hangup")
    fun hangupCall(@Field("channel_id") channelId: String, @Field("reason") reason: Int): Observable<NetBean<Boolean>>

    /**
     * roomid is sent as a number. The result is an ArrayList of ChatRoomBean.
     */
    @FormUrlEncoded
    @POST("v1/room/suggest")
    fun suggestRoom(@Field("roomid") roomid: Int): Observable<NetBean<ArrayList<ChatRoomBean>>>

    /**
     * A form-encoded upload of music metadata, separate from the multipart uploadMusic overload on
     * v1/upload/uploadMusic.
     */
    @FormUrlEncoded
    @POST("v1/room/uploadMusic")
    fun uploadMusic(@Field("sound_id") sound_id: Int, @Field("title") title: String, @Field("artist") artist: String): Call<NetBean<Any>>

    /**
     * Only roomid is sent, and the result is a String.
     */
    @FormUrlEncoded
    @POST("v1/room/getAgoraToken")
    fun getAgoraToken(@Field("roomid") roomid: Int): Observable<NetBean<String>>

    //开盲盒（盲盒筹集）
    @FormUrlEncoded
    @POST("/v1/gift/donateFudai")
    fun donateFudai(@Field("user_id") user_id: String, @Field("fudai_id") fudai_id: Int, @Field("hits") hits: Int, @Field("hit_id") hit_id: String, @Field("scene") scene: String, @Field("scene_id") scene_id: Long): Observable<NetBean<GiftDonateResult>>

    //开盲盒（房间内）
    @FormUrlEncoded
    @POST("/v1/room/donateFudai")
    fun donateFudaiFromRoom(@Field("user_id") user_id: String, @Field("fudai_id") fudai_id: Int, @Field("hits") hits: Int, @Field("hit_id") hit_id: String, @Field("roomid") roomid: Int, @Field("all") all: Boolean, @Field("all_mic") allMic: Boolean): Observable<NetBean<GiftDonateResult>>

    //礼物赠送
    @FormUrlEncoded
    @POST("v1/room/donate")
    fun roomDonate(@Field("roomid") roomid: Int, @Field("user_id") uids: String, @Field("gift_id") gift_id: Int, @Field("hits") hits: Int, @Field("hit_id") hit_id: String, @Field("all") all: Boolean, @Field("bag") bag: Boolean, @Field("amount") amount: Int, @Field("all_mic") allMic: Boolean): Observable<NetBean<GiftDonateResult>>


    //动态赠送礼物

    @FormUrlEncoded
    @POST("v1/gift/donate")
    fun giftDonate(@Field("user_id") user_id: String, @Field("gift_id") gift_id: Int, @Field("amount") amount: Int, @Field("from_bag") from_bag: Boolean,
                   @Field("hits") hits: Int, @Field("hit_id") hit_id: String, @Field("scene") scene: String, @Field("scene_id") moment_id: Long, @Field("bag") bag: Boolean): Call<DonatedCallback>

    /**
     * picked and the two dates are numbers, and offset_id is a String.
     */
    @FormUrlEncoded
    @POST("v1/gift/getReceipts")
    fun getMyGiftList(@Field("picked") picked: Int, @Field("min_date") min_date: Int, @Field("max_date") max_date: Int, @Field("offset_id") offset_id: String, @Field("limit") limit: Int): Call<BaseBean<GiftBean>>

    /**
     * receipt_id is sent as a number.
     */
    @FormUrlEncoded
    @POST("v1/gift/pickup")
    fun getGift(@Field("receipt_id") receipt_id: Int): Call<BaseBean<String>>

    //       以上是动态赠送礼物接口

    @FormUrlEncoded
    @POST("v1/account/getRedpacket")
    fun getRedpacket(@Field("pick_id") id: Long): Call<BaseBean<PickedRedpacket>>

    //        拆取红包
    @FormUrlEncoded
    @POST("v1/account/pickRedpacket")
    fun pickRedpacket(@Field("pick_id") id: Long): Call<BaseBean<PickedRedpacket>>

    //点赞列表

    @FormUrlEncoded
    @POST("v1/feed/likers")
    fun getLikes(@Field("id") id: Long,
                 @Field("since_id") since_id: Long,
                 @Field("limit") limit: Int): Observable<NetBean<ArrayList<LikeBean>>>

    // 家族

    @FormUrlEncoded
    @POST("v1/family/create")
    fun createFamily(@Field("name") name: String, @Field("cover") cover: Int, @Field("anno") anno: String = ""): Observable<NetBean<FamilyBean>>

    fun family_searchFamilyUser(fid: String, no: String): Call<NetBean<FamilySimpleUser>>

    /**
     * invite_id and status are sent as numbers.
     */
    @FormUrlEncoded
    @POST("v1/family/handleInvite")
    fun handleInvite(@Field("invite_id") invite_id: Int, @Field("status") status: Int): Observable<NetBean<Boolean>>

    /**
     * invite_id is the only field.
     */
    @FormUrlEncoded
    @POST("v1/family/checkInviteEvent")
    fun getInviteStatus(@Field("invite_id") invite_id: Int): Observable<NetBean<InviteStatusBean>>

    /**
     * hash and no are sent with the String room id. The result is an Int.
     */
    @FormUrlEncoded
    @POST("v1/room/agreesit")
    fun acceptInviteUp(@Field("roomid") roomid: String, @Field("hash") hash: String, @Field("no") no: Int): Observable<NetBean<Int>>

    /**
     * timeout and type are numbers, and player_id is a String.
     */
    @FormUrlEncoded
    @POST("v1/room/pkstart")
    fun startPK(@Field("roomid") roomid: String, @Field("timeout") timeout: Int, @Field("player_id") player_id: String, @Field("type") type: Int): Observable<NetBean<Boolean>>

    /**
     * Only the room id is sent.
     */
    @FormUrlEncoded
    @POST("v1/room/pkclose")
    fun closePK(@Field("roomid") roomid: String): Observable<NetBean<Boolean>>

    /**
     * roomid and button are numbers. The result is an ArrayList of RoomWheelGrid.
     */
    @FormUrlEncoded
    @POST("v1/room/turnWheel")
    fun turnWheel(@Field("roomid") roomid: Int, @Field("button") button: Int): Observable<NetBean<ArrayList<RoomWheelGrid>>>

    /**
     * The root-relative path ignores any base URL path.
     */
    @FormUrlEncoded
    @POST("/v1/room/searchWheelBills")
    fun searchWheelBills(@Field("offset_id") offset_id: Long, @Field("limit") limit: Int): Observable<NetBean<List<RoomPrizeDrawHistory>>>

    // The wheel history by page, 10 records a page, the first page by default.
    @FormUrlEncoded
    @POST("v1/room/getWheelHistory")
    fun getWheelHistory(@Field("page") page: Int = 1): Observable<WheelHistoryBean>

    @Deprecated("")
    @FormUrlEncoded
    @POST("v1/call/start")
    fun callStart(@Field("peer_id") peer_id: String, @Field("channel_id") channel_id: Long, @Field("call_hash") call_hash: String): Call<CallStartResponse>

    /**
     * accept_hash is sent with peer_id. The reply decodes as a bare CallProof.
     */
    @FormUrlEncoded
    @POST("v1/call/accept")
    fun accept(@Field("peer_id") peer_id: String, @Field("accept_hash") accept_hash: String): Call<CallProof>

    /**
     * liked is sent as true or false, click as a number, and the rest as text.
     */
    @FormUrlEncoded
    @POST("v1/call/match")
    fun match(@Field("gender") gender: String, @Field("area") area: String, @Field("liked") liked: Boolean, @Field("click") click: Int, @Field("click_arg") click_arg: String): Call<CallProof>

    /**
     * The Kotlin parameter id is sent as the id field.
     */
    @FormUrlEncoded
    @POST("v1/user/dislike")
    fun meetDisLike(@Field("id") id: String): Call<BaseBean<Boolean>>

    /**
     * Mirror of meetDisLike on the like path.
     */
    @FormUrlEncoded
    @POST("v1/user/like")
    fun meetLike(@Field("id") id: String): Call<BaseBean<Boolean>>

    /**
     * A bodiless POST returning a Boolean inside BaseBean.
     */
    @POST("v1/user/resetMeet")
    fun resetMeet(): Call<BaseBean<Boolean>>

    ///////////////////////////////////////VIP
    @FormUrlEncoded
    @POST("v1/vip/queryPickState")
    fun queryPickState(@Field("record_id") recordId: Long): Observable<NetBean<VipPickState>>

    /**
     * recordId is sent as record_id.
     */
    @FormUrlEncoded
    @POST("v1/vip/receivePick")
    fun receiveVip(@Field("record_id") recordId: Long): Observable<NetBean<VipPick>>

    /**
     * A bodiless POST. It is a separate request from speedup_confirm, and the caller decides their
     * order.
     */
    @POST("v1/vip/speedup_ready")
    fun speedup_ready(): Observable<NetBean<VIPSpeedBean>>

    /**
     * A bodiless POST that decodes as VIPSpeedupConfirmBean.
     */
    @POST("v1/vip/speedup_confirm")
    fun speedup_confirm(): Observable<NetBean<VIPSpeedupConfirmBean>>

    /**
     * record_id is sent as a number, and the result decodes as Any.
     */
    @FormUrlEncoded
    @POST("v1/vip/resend")
    fun resendVIP(@Field("record_id") record_id: Long): Observable<NetBean<Any>>

    /**
     * A bodiless POST returning VipBean.
     */
    @POST("v1/account/getVip")
    fun getVipInfo(): Observable<NetBean<VipBean>>

    /**
     * A bodiless POST returning a list of VipDescBean.
     */
    @POST("v1/help/vip_rights")
    fun getVipList(): Observable<NetBean<List<VipDescBean>>>

    /**
     * A bodiless POST returning VIPDataBean.
     */
    @POST("v1/account/getVipData")
    fun getVipData(): Observable<NetBean<VIPDataBean>>

    /**
     * offset_record_id and limit are sent as numbers.
     */
    @FormUrlEncoded
    @POST("v1/vip/getBuyRecord")
    fun getBuyRecord(@Field("offset_record_id") offset_record_id: Long, @Field("limit") limit: Int): Observable<NetBean<BuyVIPHistoryBeanWapper>>

    //////////////////////////////////////

    fun account_buyVIP(productId: String, s_receiverId: String = "", receiverMsg: String = ""): Observable<NetBean<Boolean>>

    fun account_exchangeBeans(productId: String?): Observable<NetBean<Boolean>>

    fun account_getCurrency(kind: Int = 1): Observable<NetBean<Int>>

    fun account_minePayPack(): Observable<NetBean<PayPackageBean>>

    fun account_bigWinnerInfo(): Observable<NetBean<BigWinnerInfo>>

    fun account_joinBigWinner(): Observable<NetBean<Boolean>>

    fun account_beansBills2(
            @Field("t") type: Int,
            @Field("min_date") min_date: Int,
            @Field("max_date") max_date: Int,
            @Field("offset_id") offset_id: Int,
            @Field("limit") limit: Int,
    ): Call<BaseBean<DiamondBillBean>>

    fun room_H5Entities(): Observable<NetBean<List<H5Entity>>>

    fun room_getUsersRoomid(user_ids: String): Observable<NetBean<HashMap<String, Int>>>

    //    家族
    fun family_applyJoin(fid: String): Observable<NetBean<Boolean>>

    fun family_getApplyList(offset: Int, limit: Int = 20): Observable<NetBean<List<ApplyInfo>>>

    fun family_handleJoin(apply_id: Int, status: Int): Observable<NetBean<ReasonBean>>

    fun family_checkApply(fid: String): Observable<NetBean<Boolean>>

    fun family_family(@Field("fid") fid: String): Observable<NetBean<FamilyInfo>>

    fun family_inviteStatus(offset: Int, limit: Int = 20): Observable<NetBean<List<AddFamilyBean>>>

    //搜索用户
    fun family_findUser(no: String): Observable<NetBean<AddFamilyBeanWraper>>

    fun family_setAdmin(user_id: String, admin: Boolean): Observable<NetBean<Boolean>>

    //转让会长

    fun family_changeMaster(user_id: String): Observable<NetBean<Boolean>>

    fun family_rooms(fid: String, offset: Int, limit: Int = 20): Observable<NetBean<List<RoomListItem>>>

    //家族的所有用户
    fun family_allMember(fid: String, offset: Int, limit: Int = 20): Observable<NetBean<List<FamilySimpleUser>>>

    fun family_inviteMember(user_id: String, fid: String): Observable<NetBean<ReasonBean>>


    fun family_memberList(
            offset: Int,
            limit: Int = 20,
            order: Boolean = false,
            no_self: Boolean = false,
            score: Boolean = false,
            charm: Boolean = false,
            wealth: Boolean = false,
            active: Boolean = false,
            mute: Boolean = false,
            role: Boolean = false,
            low_power: Boolean = false
    ): Observable<NetBean<List<FamilySimpleUser>>>

    fun family_removeMember(user_ids: String): Observable<NetBean<Boolean>>

    fun family_masterCandidate(offset: Int, limit: Int = 20): Observable<NetBean<List<FamilySimpleUser>>>

    fun family_exit(): Observable<NetBean<Boolean>>

    // The family's invite link ("link") to share.
    fun in_family_invite(): Observable<NetBean<Map<String, Any>>>


    /**
     * Same path as uploadPhoto, without the ignore part, returned as an Observable.
     */
    @Multipart
    @POST("v1/upload/uploadPhoto")
    fun newUploadPhoto(@Part file: MultipartBody.Part): Observable<NetBean<UpLoadPhotoBean>>

    /**
     * Same path and parts as uploadVideo, decoded as Video inside NetBean.
     */
    @Multipart
    @POST("v1/upload/uploadVideo")
    fun newUploadVideo(@PartMap partMap: Map<String, RequestBody>, @Part file: MultipartBody.Part): Observable<NetBean<Video>>

    fun family_updateName(name: String): Observable<NetBean<Boolean>>

    fun family_updateAnno(anno: String): Observable<NetBean<Boolean>>

    fun family_updatePhoto(cover: Long): Observable<NetBean<Boolean>>

    fun family_setJoinMode(fid: String, mode: Int): Observable<NetBean<Boolean>>

    /**
     * file carries its own part name. The result is a list of strings.
     */
    @Multipart
    @POST("v1/upload/uploadEmotions")
    fun uploadEmoji(@Part file: MultipartBody.Part): Call<BaseBean<List<String>>>

    /**
     * The root-relative path ignores any base URL path.
     */
    @FormUrlEncoded
    @POST("/v1/gift/getDetail")
    fun getReceivedGifts(@Field("gift_id") gift_id: Int): Observable<NetBean<GiftDetail>>

    /**
     * A bodiless POST returning BackReceiveGiftItem.
     */
    @POST("v1/gift/backRecive")
    fun backReceive(): Observable<NetBean<BackReceiveGiftItem>>

    // Claims the come-back gifts that backReceive listed.
    @POST("v1/gift/backReceiveGift")
    fun backReceiveGift(): Observable<NetBean<Any>>

    /**
     * A bodiless POST returning Guest.
     */
    @POST("v1/nim/allocGuest")
    fun getGuestInfo(): Observable<NetBean<Guest>>

    /**
     * A bodiless POST whose result decodes as an Int.
     */
    @POST("v1/account/signHand")
    fun dailySign(): Observable<NetBean<Int>>

    /**
     * A bodiless POST returning SignItemBean.
     */
    @POST("v1/account/signList")
    fun dailySignQuery(): Observable<NetBean<SignItemBean>>

    /**
     * A bodiless POST returning a Boolean.
     */
    @POST("v1/account/validCredit")
    fun checkUserDishonesty(): Observable<NetBean<Boolean>>

    /**
     * The root-relative path ignores any base URL path.
     */
    @POST("/v1/account/diamondBillsCondis")
    fun getFilterItems(): Observable<NetBean<List<DiamondBillFilterItemBean>>>

    /**
     * A bodiless POST returning MyCoinBillBean.
     */
    @POST("v1/account/diamondBillsStatis")
    fun getDiamondBill(): Observable<NetBean<MyCoinBillBean>>

    /**
     * A bodiless POST returning RPSInfo.
     */
    @POST("v1/room/fingerInfo")
    fun getRPSInfo(): Observable<NetBean<RPSInfo>>

    /**
     * boutId is the same bout number the other finger calls take.
     */
    @FormUrlEncoded
    @POST("v1/room/fingerLeave")
    fun leaveRPSGame(@Field("boutId") boutId: Long): Observable<NetBean<Boolean>>

    /**
     * Adds retry: 10 as a header. boutId is sent as a number.
     */
    @FormUrlEncoded
    @Headers("retry:10")
    @POST("v1/room/fingerMatch")
    fun startRPSMatch(@Field("boutId") boutId: Long): Observable<NetBean<Boolean>>

    /**
     * shape is sent as the text the caller passes.
     */
    @FormUrlEncoded
    @POST("v1/room/fingerAction")
    fun sendRPSAction(@Field("boutId") boutId: Long, @Field("shape") shape: String): Observable<NetBean<Boolean>>

    /**
     * Returns the RPSGame state for the given bout.
     */
    @FormUrlEncoded
    @POST("v1/room/fingerDxxw")
    fun getCurrRpsGame(@Field("boutId") boutId: Long): Observable<NetBean<RPSGame>>

    /**
     * Same boutId field as askRpsReboot, on the fingerRebout path.
     */
    @FormUrlEncoded
    @POST("v1/room/fingerRebout")
    fun rpsReboot(@Field("boutId") boutId: Long): Observable<NetBean<Boolean>>

    /**
     * boutId is the only field.
     */
    @FormUrlEncoded
    @POST("v1/room/fingerConfirm")
    fun askRpsReboot(@Field("boutId") boutId: Long): Observable<NetBean<Boolean>>

    /**
     * The root-relative path ignores any base URL path.
     */
    @POST("/v1/item/getMallConfig")
    fun getMallConfig(): Observable<NetBean<MallConfigBean>>

    /**
     * type is sent as a number.
     */
    @FormUrlEncoded
    @POST("/v1/item/getByType")
    fun getPropList(@Field("type") type: Int): Observable<NetBean<List<PropListBean>>>

    /**
     * A null userId or dur is omitted, so teamMute(true, true, null, null) posts only
     * mute=true&all=true.
     */
    @FormUrlEncoded
    @POST("v1/family/setMute")
    fun teamMute(@Field("mute") mute: Boolean, @Field("all") all: Boolean, @Field("user_id") userId: String?, @Field("dur") dur: Int?): Observable<NetBean<Boolean>>

    /**
     * The uid parameter is sent as user_id.
     */
    @FormUrlEncoded
    @POST("v1/family/checkMute")
    fun queryTeamMute(@Field("user_id") uid: String): Observable<NetBean<TeamMute>>

    /**
     * The content parameter is sent as anno.
     */
    @FormUrlEncoded
    @POST("v1/family/updateAnno")
    fun updateTeamAnno(@Field("anno") content: String): Observable<NetBean<Boolean>>

    /**
     * name and idcard are both required strings.
     */
    @FormUrlEncoded
    @POST("v1/account/certification")
    fun realNameCertification(@Field("name")name:String,@Field("idcard")idcard:String): Observable<NetBean<Boolean>>

    //        common start

    @FormUrlEncoded
    @POST("v1/gift/getBag")
    fun getBag(@Field("revision") revision: Int): Observable<NetBean<BagBean>>

    /**
     * The type parameter is sent as typ.
     */
    @FormUrlEncoded
    @POST("v1/item/mineBag")
    fun getMyPackage(@Field("typ") type: Int): Observable<NetBean<PackageData>>

    /**
     * kind is sent as a number to v1/item/getBag, which is a different path from getBag's
     * v1/gift/getBag.
     */
    @FormUrlEncoded
    @POST("v1/item/getBag")
    fun getBagOfKind(@Field("kind") kind: Int): Observable<NetBean<BagData>>

    /**
     * give_id defaults to an empty string and is still sent empty. notify defaults to false and is
     * omitted only when null is passed.
     */
    @FormUrlEncoded
    @POST("/v1/item/buy")
    fun itemBuy(@Field("item_id") item_id: Int, @Field("give_id") give_id: String = "", @Field("notify") notify: Boolean? = false): Observable<NetBean<Void>>

    /**
     * target_user is required.
     */
    @FormUrlEncoded
    @POST("v1/item/use")
    fun itemUse(@Field("item_id") item_id: Int, @Field("target_user") target_user: String): Observable<NetBean<Void>>

    /**
     * no is sent as text.
     */
    @FormUrlEncoded
    @POST("v1/item/uniqueNoBuy")
    fun buyUniqueNo(@Field("no") no: String): Observable<NetBean<Boolean>>

    /**
     * conds defaults to null, and a null value is omitted, so getUniqueNoList() posts no fields.
     */
    @FormUrlEncoded
    @POST("v1/item/uniqueNoList")
    fun getUniqueNoList(@Field("conds") conds: String? = null): Observable<NetBean<UniqueIdWrapper>>

    /**
     * item_id is the only field.
     */
    @FormUrlEncoded
    @POST("v1/item/unuse")
    fun itemUnUse(@Field("item_id") item_id: Int): Observable<NetBean<Void>>

    //        common end

    @Headers("retry:2")
    @Multipart
    @POST("/v1/upload/uploadLog")
    fun uploadLog(@Part file: MultipartBody.Part,
                  @PartMap map: Map<String, RequestBody> = mapOf(
                          "channel" to RequestBody.create(MediaType.parse("text/plain"), UpdateUtil.getChannel()),
                          "version_code" to RequestBody.create(MediaType.parse("text/plain"), SampleApplicationLike.getApp().getVersionCode().toString()),
                          "version" to RequestBody.create(MediaType.parse("text/plain"), getVersionName()),
                          "phone_type" to RequestBody.create(MediaType.parse("text/plain"), RomUtil.getName() + " " + Build.MODEL),
                          "phone_os_version" to RequestBody.create(MediaType.parse("text/plain"), "android " + Build.VERSION.RELEASE),
                          "module" to RequestBody.create(MediaType.parse("text/plain"), "all")
                  )): Observable<NetBean<String>>

    /**
     * Adds retry: 5 as a header. Both tokens are required.
     */
    @POST("v1/account/firebaseToken")
    @Headers("retry:5")
    @FormUrlEncoded
    fun submitFireBaseToken(@Field("app_token") app_token: String, @Field("fir_token") fir_token: String): Observable<NetBean<Boolean>>

    //  request start

    @FormUrlEncoded
    @Headers("retry:3")
    @POST("v1/call/request")
    fun createCall(@Field("peer_id") receiveId: String, @Field("referer") referer: Int): Observable<NetBean<CallInfo>>

    /**
     * Adds retry: 3 as a header. It sends channel_id and call_hash.
     */
    @FormUrlEncoded
    @Headers("retry:3")
    @POST("v1/call/create")
    fun callSuccess(@Field("channel_id") channelId: String, @Field("call_hash") callHash: String): Observable<NetBean<Boolean>>

    //房间结束命令
    @FormUrlEncoded
    @POST("https://203.0.113.28:4360/v1/room/ludoGameOver")
    fun test(@Field("roomid") roomid: String, @Field("gameid") gameId: Long, @Field("ranking") ranking: String): Observable<NetBean<Boolean>>

    //ludo取消
    @FormUrlEncoded
    @POST("v1/room/ludoCancel")
    fun cancelLudo(@Field("roomid") roomid: String, @Field("gameid") gameId: Long): Observable<NetBean<Boolean>>

    //创建游戏
    @FormUrlEncoded
    @POST("v1/room/ludoCreate")
    fun createLudo(@Field("roomid") roomid: String,
                   @Field("anteCoin") anteCoin: Int,
                   @Field("seats") seats: String,
                   @Field("mode") mode: Int,
                   @Field("magiced") magiced: Int): Observable<NetBean<Boolean>>

    //加入ludo游戏
    @FormUrlEncoded
    @POST("v1/room/ludoJoin")
    fun joinLudo(@Field("roomid") roomid: String, @Field("gameid") game: Long, @Field("seat") seat: Int): Observable<NetBean<Boolean>>

    /**
     * roomid and gameid are both required.
     */
    @FormUrlEncoded
    @POST("v1/room/ludoLeft")
    fun leaveLudo(@Field("roomid") roomid: String, @Field("gameid") gameId: Long): Observable<NetBean<Boolean>>

    //start ludo game
    @FormUrlEncoded
    @POST("v1/room/ludoStart")
    fun startLudo(@Field("roomid") roomid: String, @Field("gameid") gameId: Long): Observable<NetBean<Boolean>>

    /**
     * Only the room id is sent. The result decodes as LudoGameWrapper.
     */
    @FormUrlEncoded
    @POST("v1/room/ludoInfo")
    fun getLudoInfo(@Field("roomid") roomid: String): Observable<NetBean<LudoGameWrapper>>

    /**
     * open is sent as true or false.
     */
    @FormUrlEncoded
    @POST("/v1/room/toggleMiccharm")
    fun toggleMicCharm(@Field("roomid") roomid: String,
                       @Field("open") open: Boolean): Observable<NetBean<Boolean>>

    /**
     * silent is sent as true or false with the room id.
     */
    @FormUrlEncoded
    @POST("/v1/room/toggleSilent")
    fun toggleSilent(@Field("roomid") roomId: String, @Field("silent") silent: Boolean): Observable<NetBean<Boolean>>

    /**
     * A GET whose type and time go into the URL query string rather than a body.
     */
    @GET("v1/user/getRankList")
    fun getRankList(@Query("type") type: Int, @Query("time") time: Int): Call<RankListBean>

    /**
     * coinNum and userCount are passed as text. The join parameter is sent as withJoin.
     */
    @FormUrlEncoded
    @POST("v1/room/turnCreate")
    fun turnCreate(@Field("roomid") roomid: String, @Field("coinNum") coinNum: String,
                   @Field("userCount") userCount: String, @Field("withJoin") join: Boolean): Observable<NetBean<Boolean>>

    /**
     * gameId is sent as gameid.
     */
    @FormUrlEncoded
    @POST("v1/room/turnJoin")
    fun turnJoin(@Field("roomid") roomid: String, @Field("gameid") gameId: Long): Observable<NetBean<Boolean>>

    /**
     * Same fields as turnJoin, on the turnCancel path.
     */
    @FormUrlEncoded
    @POST("v1/room/turnCancel")
    fun turnCancel(@Field("roomid") roomid: String, @Field("gameid") gameId: Long): Observable<NetBean<Boolean>>

    /**
     * Same fields as turnJoin, on the turnStart path.
     */
    @FormUrlEncoded
    @POST("v1/room/turnStart")
    fun turnStart(@Field("roomid") roomid: String, @Field("gameid") gameId: Long): Observable<NetBean<Boolean>>

    /**
     * The root-relative path ignores any base URL path. on is sent as true or false.
     */
    @FormUrlEncoded
    @POST("/v1/account/turnSwitch")
    fun turnSwitch(@Field("id") id: Int, @Field("on") on: Boolean): Observable<NetBean<Boolean>>

    /**
     * A multipart overload of uploadMusic. Each partMap key names a part, and file is added after
     * them.
     */
    @Multipart
    @POST("v1/upload/uploadMusic")
    fun uploadMusic(@PartMap partMap: Map<String, RequestBody>, @Part file: MultipartBody.Part): Observable<NetBean<UploadMusicBean>>

    @GET
    fun downLoadFile(@Url fileUrl: String): Call<ResponseBody>

    @GET
    @Streaming
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    /**
     * divorce_id is sent as a number with from_id.
     */
    @FormUrlEncoded
    @POST("/v1/cp/consent")
    //同意分手
    fun consent(@Field("from_id") from_id: String, @Field("divorce_id") divorce_id: Int): Observable<NetBean<Boolean>>

    /**
     * A null user_id is omitted, which leaves the form without fields.
     */
    @FormUrlEncoded
    @POST("/v1/cp/getNest")
    //获取用户鸳鸯巢
    fun getCpState(@Field("user_id") user_id: String?): Observable<NetBean<CPStatesBean>>

    /**
     * The result decodes as an Int.
     */
    @FormUrlEncoded
    @POST("/v1/cp/checkProposal")
    //查看是否有提交的请求
    fun getCpMsgState(@Field("from_id") from_id: String, @Field("proposal_id") proposal_id: Int): Observable<NetBean<Int>>

    /**
     * ring_id, peer_id and message are all required.
     */
    @FormUrlEncoded
    @POST("/v1/cp/propose")
    //申请求婚
    fun sendRing(@Field("ring_id") ring_id: Int, @Field("peer_id") peer_id: String, @Field("message") message: String): Observable<NetBean<Boolean>>

    /**
     * Same fields as rejectCp, on the accept path.
     */
    @FormUrlEncoded
    @POST("/v1/cp/accept")
    //接受求婚
    fun acceptCp(@Field("from_id") from_id: String, @Field("proposal_id") proposal_id: Int): Observable<NetBean<Boolean>>

    /**
     * Same fields as acceptCp, on the reject path.
     */
    @FormUrlEncoded
    @POST("/v1/cp/reject")
    //拒绝求婚
    fun rejectCp(@Field("from_id") from_id: String, @Field("proposal_id") proposal_id: Int): Observable<NetBean<Boolean>>

    /**
     * The from_id parameter is sent as ring_id, and isnew as new.
     */
    @FormUrlEncoded
    @POST("/v1/cp/wearRing")
    //切换戒指
    fun changeRing(@Field("ring_id") from_id: Int, @Field("new") isnew: Boolean): Observable<NetBean<Boolean>>

    /**
     * force is the only field, sent as true or false.
     */
    @FormUrlEncoded
    @POST("/v1/cp/divorce")
    fun breakUp(@Field("force") force: Boolean): Observable<NetBean<Boolean>>

    /**
     * Same fields as consent, on the refuse path.
     */
    @FormUrlEncoded
    @POST("/v1/cp/refuse")
    //拒绝分手
    fun refuse(@Field("from_id") from_id: String, @Field("divorce_id") divorce_id: Int): Observable<NetBean<Boolean>>

    // 邀请码
    @FormUrlEncoded
    @POST("v1/share/useInviteCode")
    fun sendInviteCode(@Field("code") code: String): Observable<NetBean<Boolean>>

    //超级转盘
    @POST("v1/room/getWheelState")
    fun getWheelWinners(): Observable<NetBean<WheelWinners>>

    /**
     * A bodiless POST on a root-relative path.
     */
    @POST("/v1/user/getEmotions")
    fun getEmoticons(): Observable<NetBean<List<EmojiBean>>>

    /**
     * emids is one string. The result is a list of EmojiBean.
     */
    @FormUrlEncoded
    @POST("/v1/user/addEmotions")
    fun addEmoticon(@Field("emids") emids: String): Observable<NetBean<List<EmojiBean>>>

    /**
     * The emidsJson parameter is sent as emids.
     */
    @FormUrlEncoded
    @POST("/v1/user/delEmotions")
    fun delEmoticon(@Field("emids") emidsJson: String): Observable<NetBean<Boolean>>

    /**
     * Same emids field as delEmoticon.
     */
    @FormUrlEncoded
    @POST("/v1/user/moveEmotions")
    fun moveEmoticons(@Field("emids") emidsJson: String): Observable<NetBean<Boolean>>

    /**
     * Wraps the list in BaseBean inside an Observable, rather than the NetBean the other Rx calls
     * use.
     */
    @FormUrlEncoded
    @POST("v1/account/bonuses")
    fun myCoupon(@Field("offset") offset: Int, @Field("limit") limit: Int): Observable<BaseBean<List<CouponBean>>>

    /**
     * The dates are Long here, and offset_id is a String.
     */
    @FormUrlEncoded
    @POST("v1/account/coinBills")
    fun getDetailsOfGoldCoins(
            @Field("t") type: Int,
            @Field("min_date") min_date: Long,
            @Field("max_date") max_date: Long,
            @Field("offset_id") offset_id: String,
            @Field("limit") limit: Int): Call<BaseBean<List<GoldCoinInfoBean>>>

    /**
     * typ is a String and the dates are Int. The path is root-relative.
     */
    @FormUrlEncoded
    @POST("/v1/account/diamondBills2")
    fun getDiamondBills(@Field("typ") typ: String,
                        @Field("min_date") min_date: Int,
                        @Field("max_date") max_date: Int,
                        @Field("offset_id") offset_id: Int,
                        @Field("limit") limit: Int,
                        ): Observable<NetBean<DiamondBillBean>>

    /**
     * Posts to coinBills2 with Int dates, but decodes into DiamondBillBean.
     */
    @FormUrlEncoded
    @POST("v1/account/coinBills2")
    fun getDetailOfGoldCoins(@Field("t") type: Int,
                             @Field("min_date") min_date: Int,
                             @Field("max_date") max_date: Int,
                             @Field("offset_id") offset_id: Int,
                             @Field("limit") limit: Int): Call<BaseBean<DiamondBillBean>>
}
