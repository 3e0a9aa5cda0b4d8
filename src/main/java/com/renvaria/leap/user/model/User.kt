package com.renvaria.leap.user.model

import java.io.Serializable

/**
 * The signed-in user; en_grade_cn is 1-based into the ClassGrade array.
 */
data class User(
    var uid: String,
    var type: String,
    var nickname: String,
    var en_grade_cn: Int,
    var phone_number: String,
    var country_code: String,
    var avatar_url: String,
    var created_at: String
) : Serializable
