package app.auth

import app.core3.BookStoreHelper

/**
 * 成功结果
 * @property credential 授权凭证
 */
data class Success(val credential: BookStoreHelper) : AuthResult
