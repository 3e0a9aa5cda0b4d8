package com.renvaria.leap.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

/**
 * This phone's SIM: [SIMCardInfo] reads it once, the getters return what was read.
 */
object PhoneUtil {
    private var phoneNumber: String = ""
    private var simOperator: String = ""
    private var simOperatorName: String = ""

    private val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")

    /** Reads the line number and the SIM operator; without the permission the number stays empty. */
    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    fun SIMCardInfo(context: Context) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        phoneNumber = try {
            tm?.line1Number ?: ""
        } catch (e: SecurityException) {
            ""
        }
        simOperator = tm?.simOperator ?: ""
        simOperatorName = tm?.simOperatorName ?: ""
    }

    /** The line number, "" if none. */
    fun getPhoneNumber(): String = phoneNumber

    /** The carrier's name from the SIM operator code (MCC+MNC), else the name the SIM gives. */
    fun getProvidersName(): String = when (simOperator) {
        "46000", "46002", "46004", "46007" -> "中国移动"
        "46001", "46006", "46009" -> "中国联通"
        "46003", "46005", "46011" -> "中国电信"
        else -> simOperatorName
    }

    /** A mainland mobile number: 11 digits, starting with 13 to 19. */
    fun checkPhone(phone: String): Boolean = PHONE_REGEX.matches(phone)
}
