/*
 * Sets up process-wide services when the app process starts: it keeps itself as a static instance,
 * initializes toasts, configures the shared HTTP client and the refresh widgets' default header
 * and footer, then starts crash reporting. onCreate stores the instance before any initializer
 * runs, so getInstance and instance return null only before onCreate. The HTTP setup builds a Gson
 * whose type adapters come from NullStringToEmptyAdapterFactory and hands it to EasyHttp as the
 * response converter. It also registers shared headers and params, a signing interceptor, and a
 * hostname verifier that defers to the platform default.
 */
package com.renvaria.leap

import android.app.Application
import android.content.Context
import android.os.Process
import androidx.multidex.MultiDex
import com.google.gson.GsonBuilder
import com.hjq.toast.ToastUtils
import com.renvaria.leap.net.CustomSignInterceptor
import com.renvaria.leap.net.NullStringToEmptyAdapterFactory
import com.renvaria.leap.utils.SystemInfoUtils
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.model.HttpParams
import com.zhouyou.http.utils.HttpLog
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import retrofit2.converter.gson.GsonConverterFactory

class RootApplication : Application() {


    companion object {
        //单例 全局上下文
        private var mInstance: RootApplication? = null

        fun getInstance(): RootApplication? {
            return mInstance
        }

        /**
         * Returns the same field as getInstance(). The JvmName is needed because this property's
         * JVM getter would otherwise also be named getInstance and clash with the function above.
         */
        val instance: RootApplication?
            @JvmName("instance") get() = mInstance

    }


    override fun onCreate() {
        super.onCreate()
        mInstance = this
        ToastUtils.init(this)
        //HttpRequest
        initEasyHttp()
        //异常统计
        initBugly()

    }


    private fun initBugly() {
        //腾讯bugly异常统计
        val processName = SystemInfoUtils.getProcessName(Process.myPid())
        val strategy = CrashReport.UserStrategy(applicationContext)
        // Crash reports upload only from the main process, whose name equals the package name. If
        // the process name can't be read, the process is treated as the main one.
        strategy.setUploadProcess(processName == null || processName == packageName)
        // Upgrade checks are not started automatically, and upgrade APK details are not shown.
        Beta.autoCheckUpgrade = false
        Beta.canShowApkInfo = false
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }


    private fun initEasyHttp() {
        //create the gson
        val builder = GsonBuilder()
        // serializeNulls makes null fields appear as JSON null in serialized output instead of
        // being dropped.
        builder.registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).serializeNulls()
        val gson = builder.create()
        //设置全局下拉刷新的Header
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            MaterialHeader(
                context
            )
        }
        //设置全局的Footer
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(
                context
            )
        }
        EasyHttp.init(this)
        val eventHead = HttpHeaders()
        eventHead.put(
            "User-Agent",
            SystemInfoUtils.getUserAgent(applicationContext, "leap")
        )
        val eventParams = HttpParams()
        // The base URL can be overridden through the leap.baseUrl system property. Timeouts are
        // 3000 ms each. With one retry, a delay of 1000 ms and an increase of 1000 ms, a failing
        // call is retried once after about 1 s. The cache cap is 100 × 1024 × 1024 = 104857600
        // bytes, computed as an Int and then widened to Long.
        EasyHttp.getInstance()
            .setBaseUrl(System.getProperty("leap.baseUrl", "https://leap-app-api.example")) //设置全局URL，可由 leap.baseUrl 指定
            .debug("LeapHttp", false)
            .setReadTimeOut(3000)
            .setWriteTimeOut(3000)
            .setConnectTimeout(3000)
            .setRetryCount(1) //默认网络不好自动重试1次
            .setRetryDelay(1000) //每次延时1000ms重试
            .setRetryIncreaseDelay(1000) //每次延时叠加1000ms
            .setCacheDiskConverter(SerializableDiskConverter()) //默认缓存使用序列化转化
            .setCacheMaxSize((100 * 1024 * 1024).toLong()) //设置缓存大小为100M
            .setCacheVersion(20211109)
            .setHostnameVerifier(UnSafeHostnameVerifier("https://leap-app-api.example"))
            .addConverterFactory(GsonConverterFactory.create(gson)) //设置自定义解析方式
            .addCommonHeaders(eventHead)
            .addCommonParams(eventParams)
            .addInterceptor(CustomSignInterceptor())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs after super.attachBaseContext so that the secondary dex files are loaded
        // before onCreate touches any class in them.
        MultiDex.install(this)
    }

    class UnSafeHostnameVerifier(private val host: String) :
        HostnameVerifier {

        init {
            HttpLog.i("###############　UnSafeHostnameVerifier $host")
        }

        /**
         * The result comes only from the platform's default verifier. The host given at
         * construction is used only in log output, and a null session is rejected outright.
         */
        override fun verify(hostname: String, session: SSLSession?): Boolean {
            HttpLog.i("############### verify $hostname $host")
            if (session == null) {
                return false
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)

        }
    }


}
