/*
 * Holds a single PhoneNumber, under the property phone_number, as request data.
 */
package com.renvaria.leap.net.requestData

data class ReqPhoneLogin(val phone_number: PhoneNumber)
