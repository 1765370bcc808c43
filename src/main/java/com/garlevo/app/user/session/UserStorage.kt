/*
 * Stores at most one User object under a fixed key in the "user_profile" preferences file, read
 * and written through SharedPrefs' object helpers; clearUser removes only that key.
 */
package com.garlevo.app.user.session

import com.garlevo.app.business.account.entity.User
import com.garlevo.app.storage2.SharedPrefs

object UserStorage : SharedPrefs() {
    private const val FILE_NAME = "user_profile"
    private const val KEY_USER = "user"

    @JvmStatic
    fun saveUser(user: User){
        //保存用户内容
        saveObject(FILE_NAME, KEY_USER, user)
    }

    @JvmStatic
    fun loadUser(): User? {
        return getObject(FILE_NAME, KEY_USER, User::class.java)
    }

    @JvmStatic
    fun clearUser() {
        //移除这些内容
        remove2(FILE_NAME, KEY_USER)
    }
}
