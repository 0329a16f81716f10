/*
 * Gathers constants for the network client: server root addresses, timeouts in seconds, header
 * names with a default user agent, and the business codes counted as success, which can be checked
 * loosely or strictly.
 */
package com.example.androidemptyproject.net.api

object ApiConfig {
    /** 服务器根地址 */
    const val BASE_URL = "https://api.care-service.example/api/"

    /** Release 包服务器根地址 */
    const val RELEASE_BASE_URL = "https://api.care-service.example/api/"

    /** 调试包服务器根地址 */
    const val DEBUG_BASE_URL = "https://api.care-service.example/api/"

    /** 按外部传入的 isDebug 选取当前 baseUrl */
    fun currentBaseUrl(isDebug: Boolean): String =
        if (isDebug) DEBUG_BASE_URL else RELEASE_BASE_URL

    // ── 超时配置（秒）──
    const val CONNECT_TIMEOUT_SECONDS = 10L
    const val READ_TIMEOUT_SECONDS = 15L
    const val WRITE_TIMEOUT_SECONDS = 15L
    const val CALL_TIMEOUT_SECONDS = 30L

    // ── HTTP 请求头 ──
    const val HEADER_AUTHORIZATION = "Authorization"
    /**
     * The prefix ends with a space, so joining it to token abc gives "Bearer abc" as the
     * Authorization value.
     */
    const val BEARER_PREFIX = "Bearer "
    const val HEADER_USER_AGENT = "User-Agent"

    /** 包名请求头 */
    const val HEADER_PACKAGE_NAME = "X-Package-Name"

    // 默认 UA
    const val USER_AGENT_DEFAULT = "AndroidEmptyProject/1.0 (com.example.plantcare; Android)"

    // ── 成功码 ──
    const val CODE_SUCCESS_V2 = 1
    /**
     * isSuccessV2 accepts any of these three codes, while isSuccessV2Strict accepts only 1: code
     * 200 passes the first and fails the second, and a null code fails both.
     */
    const val CODE_SUCCESS = 0
    const val CODE_HTTP_OK = 200

    /**
     * 判断业务 code 是否表示成功（0、1 或 200）
     */
    fun isSuccessV2(code: Int?): Boolean =
        code == CODE_SUCCESS_V2 || code == CODE_SUCCESS || code == CODE_HTTP_OK

    /** 严格模式：仅 CODE_SUCCESS_V2 表示成功 */
    fun isSuccessV2Strict(code: Int?): Boolean = code == CODE_SUCCESS_V2
}
