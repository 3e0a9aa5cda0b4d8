/*
 * Holds the network layer's shared constants: the two base URLs, the endpoint paths, the business
 * codes the server returns, and the header and parameter names. Endpoint paths begin with "/" and
 * are passed as given to HttpRes.requestPost, as the login screen does with login and request_otp.
 */
package com.renvaria.leap.net

/**
 * Http请求地址类
 */
object ApirRequest {
    //生产环境
    const val BASE_URL = "https://app-api.example"

    //测试环境
    const val TEST_BASE_URL = "https://test-api.example/"

    //刷新token
    const val PATH = "/v1/account/token/refresh"

    //登陆页获取验证码
    const val request_otp = "/v1/auth/phone/request_otp"

    //登陆接口
    const val login = "/v1/auth/phone/login"

    //登出接口
    const val logout = "/v1/auth/logout"
    //注销接口
    const val zhuxiao = "/v1/auth/logout"

    //我页面头部用户接口
    const val user = "/v1/user"

    //推荐阅页面
    const val recommendations = "/v1/reading/recommendations"

    //推荐阅页面
    const val recommendations_uid = "/v1/reading/recommendations"

    //练业页面 获得最大能力描述接口
    const val assess_text = "/v1/context/assess_text"

    //练业页面 上传练业结果 /v1/context/text_assessment_history
    const val text_assessment_history = "/v1/context/text_assessment_history"

    //小新学习ui 情感机器人接口
    const val emotion_bot = "/v1/emotion_bot/ask"

    //练业页面 详情接口
    const val text_assessment_history_id = "/v1/context/text_assessment_history/"

    //练能-文本图片识别
    const val recognize_image = "/v1/context/recognize_image"

    //我页面头部用户数据
    const val count_stats = "/v1/user/stats"

    //学能 知识问答
    const val faq_bot = "/v1/leap_bot/ask"

    //设置页面更新
    const val latest_update = "/v1/mobile_app/android/latest_update"
    //设置里面的协议接口
    const val user_agreement = "/v1/company/user_agreement"

    //关于页面接口
    const val about = "/v1/company/about"

    //联系页面接口
    const val contacts = "/v1/company/contacts"


    /**
     * Business codes returned by the server.
     */
    object Code {
        /**
         * Codes are compared against ApiException.code in CustomCallBack.onError, where only
         * ACCESS_TOKEN_EXPIRED (2001) gets its own branch.
         */
        const val HTTP_SUCESS = 200
        const val TIMESTAMP_ERROR = 100010104
        const val ERROR_SIGN = 100010105
        const val ACCESS_TOKEN_EXPIRED = 2001
        const val REFRESH_TOKEN_EXPIRED = 100010102
        const val NO_ACCESS_TOKEN = 100010100

        /**
         * Other codes without a branch of their own fall through to the generic toast in
         * CustomCallBack.
         */
        const val OTHER_PHONE_LOGINED = 100021006
        const val DEVICE_NO_BIND = 100022001


    }

    /**
     * Keys for the values that CustomSignInterceptor adds to each request.
     */
    object Common {
        const val TIMESTAMP = "timestamp"
        const val SIGN = "sign"
        const val APPID = "appId"
        /**
         * CustomSignInterceptor writes "Bearer " plus the token under this key and strips it from
         * the logged copy.
         */
        const val ACCESSTOKEN = "Authorization"
        const val REFRESH_TOKEN = "refreshToken"
        const val AUTH_MODEL = "leap_authModel"
    }
}
