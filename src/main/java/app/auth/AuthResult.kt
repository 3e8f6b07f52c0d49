package app.auth

/**
 * 授权请求的结果：成功、失败、取消或没有凭证。
 */
interface AuthResult
