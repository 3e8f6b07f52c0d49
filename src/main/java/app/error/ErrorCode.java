/*
 * Lists error codes, each pairing a number with a fixed message, and exposes them in declaration
 * order through a Kotlin EnumEntries list. The codes are not in numeric order and no lookup by
 * code is provided here, so mapping a number back to a constant needs a scan of the entries. Some
 * messages repeat under different codes, e.g. UserNotExists (1304) and UserNotExists2 (531), or
 * PasswordNotMatch (1305) and PasswordNotMatch2 (520), so a message alone does not identify a
 * constant.
 */
package app.error;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ErrorCode {
    TOKEN_IS_EXPIRE(1000,"Token is Expire"),
    USER_NOT_LOGIN(1001,"User not login"),
    IAP_INVALID_ORDER(1010,"Invalid order"),
    IAP_MISSING_APPLE_TRANSACTION_ID(1011,"Apple transaction id is missing"),
    IAP_INVALID_IN_APP_PURCHASE_ID(1012,"Invalid in app purchase id"),
    Generate_Token_Nonce_Failed(1300,"生成nonce失败"),
    Invalid_Sign(1301,"header头中的sign错误"),
    InvalidTokenNonce(1302,"获取nonce失败"),
    QueryUserFailed(1303,"查询数据库抛出异常（数据库异常）"),
    UserNotExists(1304,"用户不存在"),
    PasswordNotMatch(1305,"用户密码错误"),
    InvalidDeviceInformation(1306,"设备信息错误"),
    InvalidAppKey(  1307,"appKey错误"),
    InvalidLoginType(1308,"错误的登录类型"),
    CreateTokenFailed(1309,"创建token失败"),
    ParseTokenFailed(1310,"token失败"),
    InvalidDeviceId(  1311,"设备Id错误"),
    OverDeviceLimit(1312,"App设备登录数量超过后台限制"),
    UserDeleting(1313,"用户账号删除中"),
    SameAsOldPassword(1506,"新密码不能与旧密码相同"),
    RegisterVerificationCodeInvalid(1507,"当前注册用户的验证码失效"),
    REPEAT_PURCHASE(2001,"repeat purchase"),
    INVALID_ORDER_AMOUNT(2007,"Invalid Order Amount"),

    Invalid_token(401,"Invalid token"),
    PAYMENT_INSUFFICIENT_BALANCE(405,"Insufficient balance"),
    PAYMENT_AMOUNT_CHANGED(406,"Amount changed"),
    PAYMENT_INVALID_COUPON(407,"Invalid coupon"),
    PAYMENT_TRIAL_CALCULATION_FAILED(408,"Trial calculation failed"),
    UserExists(530,"用户已存在"),
    UserNotExists2(531,"用户不存在"),
    PasswordNotMatch2(520,"用户密码错误"),
    InvalidVerificationCode(522,"验证码不合规"),
    SmsExceedLimit(523,"验证码发送次数过多，请稍后再试"),
    SmsSendFailed(533,"验证码发送失败，请稍后再试"),
    ErrorCodeApiInvalid(600,"API无效"),
    ErrorCodeApiVersionTooLow(601,"API版本过低"),
    ErrorCodeApiExpired(602,"API已过期"),
    ErrorCodeApiExpiringSoon(603,"API即将过期"),

    UnPaidOrder(2005,"当前产品正在支付中");


    /**
     * Returns the list built once, when the class is initialised, from values().
     */
    public static final EnumEntries getEntries(){
        return entries;
    }
    private final int code;

    private final String message;

    ErrorCode(int code,String message){
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }
    public final String getMessage() {
        return message;
    }
    /**
     * Enum constants are initialised before this static field, so values() already holds every
     * constant when the list is built.
     */
    private static final EnumEntries entries =  EnumEntriesKt.enumEntries(values());

}
