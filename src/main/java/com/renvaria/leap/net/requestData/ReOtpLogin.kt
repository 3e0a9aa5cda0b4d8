/*
 * OTP login body pairing the one-time code with a nested PhoneNumber.
 */
package com.renvaria.leap.net.requestData

data class ReOtpLogin(
    val otp: String,
    val phone_number: PhoneNumber
)
