/*
 * Declares the Retrofit endpoints the app calls for login and registration, the wallet, belief
 * cards and their income, union members, announcements, charity tasks, banners and raw file
 * downloads. Each method maps to one HTTP verb and path, and Retrofit resolves most paths against
 * its configured base URL and returns an RxJava Observable of the parsed result. Inputs reach the
 * request in three ways: @Body takes a prebuilt RequestBody such as the JSON from toRequestBody in
 * RequestUtils, @Query and @QueryMap add URL query parameters even on POST and PUT, and @PartMap
 * adds multipart form parts. Results are read into the data classes wrapped in Response, or kept
 * as a raw JsonObject or Any where no model is declared.
 */
package com.taldalin.bbc.net

import com.google.gson.JsonObject
import com.taldalin.bbc.data.AssetList
import com.taldalin.bbc.data.AssetZhuanchu
import com.taldalin.bbc.data.BannerList
import com.taldalin.bbc.data.CharityList
import com.taldalin.bbc.data.CharityListTwo
import com.taldalin.bbc.data.ChongbiAddress
import com.taldalin.bbc.data.EarnChart
import com.taldalin.bbc.data.GainRecord
import com.taldalin.bbc.data.HomeCardsDataList
import com.taldalin.bbc.data.HomeMessageDataList
import com.taldalin.bbc.data.LianmengDuiyuanDataArray
import com.taldalin.bbc.data.MyAssetInfo
import com.taldalin.bbc.data.MyFaithCard
import com.taldalin.bbc.data.MyLianmengData
import com.taldalin.bbc.data.OssInfo
import com.taldalin.bbc.data.UpdataInfo
import com.taldalin.bbc.data.UserInfoData
import com.cytevex.pandatools.net.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface APIService {

    /**
     *  用户相关-------------------
     */
    @POST("auth/login")
    fun loginByMobile(@Body requestBody: RequestBody): Observable<Response<JsonObject>>


    /**
     * Every map entry becomes one query string parameter, so the keys callers put in must match
     * the names the server reads.
     */
    @GET("appUser/verifyCode/regist")//验证码
    fun regMobileYanzhengma(@QueryMap map: Map<String, String>): Observable<Response<Any>>

    @POST("appUser/regist")//注册
    fun regMobile(@Body requestBody: RequestBody): Observable<Response<Any>>

    @GET("appUser/verifyCode/password")//忘记密码验证码
    fun wangjimimaYanzhengma(@QueryMap map: Map<String, String>): Observable<Response<Any>>

    @PUT("appUser/password/forget")//忘记密码重置
    fun resetPassword(@Body requestBody: RequestBody): Observable<Response<Any>>

    @GET("appUser")//获取用户信息
    fun getUserInfo(): Observable<Response<UserInfoData>>

    @GET("walletNew/cashWalletInfo")   //账户资产信息
    fun getAsset(): Observable<Response<MyAssetInfo>>

    @PUT("appUser/convertPassword")//设置兑换密码
    fun changeSetDuihuanPassword(@QueryMap params: Map<String, String>): Observable<Response<Any>>

    @PUT("appUser/password")//修改登录密码
    fun changeLoginPassword(@QueryMap params: Map<String, String>): Observable<Response<Any>>

    /**
     * Shares its name with the RequestBody resetPassword above, so Kotlin picks by argument type:
     * a RequestBody goes to password/forget and a String goes to headerUrl.
     */
    @PUT("appUser/headerUrl")//重置头像
    fun resetPassword(@Query("headerUrl") headerUrl: String): Observable<Response<Any>>

    /**
     * POST carrying only query parameters and an empty body, like the other walletNew calls taking
     * a QueryMap.
     */
    @POST("walletNew/detailBySymbol")
    fun assetList(@QueryMap params: Map<String, String>?): Observable<Response<AssetList>>

    @POST("walletNew/receipt")
    fun chongbiAddress(@QueryMap params: Map<String, String>): Observable<Response<ChongbiAddress>>

    @PUT("appUser/email")
    fun setBindEmail(@QueryMap params: Map<String, String>): Observable<Response<Any>>

    @GET("appUser/verifyCode/email")//绑定邮箱获取验证码
    fun getBindEmailYanzhengma(@QueryMap map: Map<String, String>): Observable<Response<Any>>

    @GET("user/checkUpdate/1")
    fun isUpdata(): Observable<Response<UpdataInfo>>

    @POST("walletNew/IsCanOut")//查询是否可提币
    fun isCanTiBi(@QueryMap params: Map<String, String>): Observable<Response<Any>>

    @POST("walletNew/getFee")//手续费查询
    fun getShouxufei(@QueryMap params: Map<String, String>): Observable<Response<AssetZhuanchu>>

    /**
     * Both tiBi overloads hit the same path; the one with no parameters sends no query string at
     * all.
     */
    @POST("walletNew/transferCoin")
    fun tiBi(@QueryMap params: Map<String, String>): Observable<Response<Any>>

    @POST("walletNew/transferCoin")
    fun tiBi(): Observable<Response<Any>>

    @PUT("appUser/userName")//修改用户昵称
    fun setNickname(@QueryMap params: Map<String, String>): Observable<Response<Any>>

    @GET("beliefCard/list")//信仰分类列表
    fun getHomeCard(): Observable<Response<HomeCardsDataList>>

    @POST("beliefCardRecord/add")//信仰卡兑换
    fun duihuanXinyangka(@Body body: RequestBody): Observable<Response<Any>>

    /**
     * The payload is a bare list of cards inside Response, with no paging wrapper.
     */
    @GET("beliefCard/getlistByUser")//信仰卡列表
    fun getlistByUser(): Observable<Response<List<MyFaithCard>>>

    @GET("beliefCardIncome/getUserCanGetIncome")//获取用户可收取收入
    fun getUserCanGetIncome(): Observable<Response<EarnChart>>

    @POST("beliefCardIncome/receiveIncome")//收取收益
    fun receiveIncome(@Body body: RequestBody): Observable<Response<Any>>

    /**
     * Paging is driven by the caller: pageNum and pageSize become query parameters and GainRecord
     * carries that one page.
     */
    @GET("beliefCardIncome/getUserIncomeList")//获取用户收益记录
    fun getUserIncomeList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Observable<Response<GainRecord>>


    @GET("appUser/myUnion")//获取我的联盟
    fun getMyLianmengDetail(): Observable<Response<MyLianmengData>>

    @GET("appUser/member")//获取我的联盟成员
    fun getMyLianmengDuiyuan(@QueryMap map: Map<String, String?>?): Observable<Response<LianmengDuiyuanDataArray>>

    @GET("announcement/page")//获取首页消息列表
    fun getHomeMessage(@QueryMap map: Map<String, String?>?): Observable<Response<HomeMessageDataList>>

    /**
     * Kept as a raw JsonObject, so callers read fields by name instead of through a model class.
     */
    @GET("announcement")//获取首页消息详情
    fun getMessageDetail(@QueryMap map: Map<String, String?>?): Observable<Response<JsonObject>>

    @GET("charityTask/list")//获取慈善任务栏目列表
    fun getCiShanMainList(): Observable<Response<CharityListTwo>>

    @GET("charityTaskRecord/getListByUser")//获取用户任务记录列表
    fun getListByUser(): Observable<Response<List<CharityList>>>

    @GET("charityTaskRecord/getDetailByUser")//获取单个栏目详情
    fun getDetailByUser(@Query("id") id: String?): Observable<Response<CharityList>>

    @Multipart
    @POST("banner/getAll")//获取轮播列表
    fun getAllBanner(@PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>?): Observable<Response<BannerList>>

    @GET("charityTask/getTaskDetail")//获取单个任务详情
    fun getTaskDetail(@Query("id") id: String?): Observable<Response<CharityList>>

    /**
     * Same multipart layout as getAllBanner: each image or field is a RequestBody stored under its
     * part name in the map.
     */
    @Multipart
    @POST("charityTaskRecord/upload")//上传图片
    fun uploadImg(@PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>?): Observable<Response<Any>>

    /**
     * Returns a raw JsonObject, so the caller picks out whatever fields the server sends back for
     * the new record.
     */
    @POST("charityTaskRecord/add")//新增任务栏目
    fun addTask(@Body body: RequestBody?): Observable<Response<JsonObject>>

    @PUT("charityTaskRecord/updateRecord")//修改任务栏目
    fun updateRecord(@QueryMap params: Map<String, String>): Observable<Response<Any>>


    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL, unlike the relative paths elsewhere here.
     */
    @GET("/api/oss/authentication")//获取oss临时密钥
    fun getOssInfo(): Observable<Response<OssInfo>>

    @GET
    @Streaming
    fun executeDownload(@Url url: String?): Observable<ResponseBody?>?

    @POST("appUser/realNameAuth")//实名认证
    fun realNameAuth(@Body body: RequestBody): Observable<Response<Any>>

}
