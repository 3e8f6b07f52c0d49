/*
 * Formats prices, discounts, dates, file sizes and phone numbers into display strings through
 * helper functions on one object. The numeric formatters share stripZeros to trim trailing zeros
 * after a decimal point. Date formatting goes through SimpleDateFormat patterns, one of them held
 * in a shared field.
 */
package app.util9

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

object FormatUtils {
    
    val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd")
    val CHINESE_DATE_TIME_FORMAT = SimpleDateFormat("yyyy年MM月dd日 a HH:mm")
    
    /**
     * 格式化价格显示
     * @param price 价格
     * @param currency 币种
     * @return 格式化后的价格字符串
     */
    fun formatPrice(price: Float, currency: String?): String {
        // The amount always shows two decimals, so 12.5 with "USD" becomes "$12.50".
        return "${currencySymbol(currency)}${String.format("%.2f", price)}"
    }
    
    /**
     * 获取币种对应的货币符号
     * @param currency 币种
     * @return 货币符号，未知币种返回 "$"
     */
    fun currencySymbol(currency: String?): String {
        return when (currency) {
            "RMB" -> "￥"
            "USD" -> "$"
            "GBP" -> "￡"
            "HKD" -> "HK$"
            "TWD" -> "NT$"
            else -> "$"
        }
    }
    
    /**
     * 格式化折扣显示
     * @param discount 折扣值
     * @param precision 精度格式
     * @return 格式化后的折扣字符串
     */
    fun formatDiscount(discount: Float, precision: String): String {
        // Only values strictly between 0 and 1 produce text. For 0.85 with "%.1f", the scaled 8.5
        // gives "8.5折", and 0.8 gives "8.0", which is trimmed to "8折".
        return if (discount >= 1f || discount <= 0f) {
            ""
        } else {
            val discountValue = String.format(precision, discount * 10)
            "${stripZeros(discountValue)}折"
        }
    }
    
    /**
     * 去除数字字符串末尾的零和小数点
     * @param str 数字字符串
     * @return 去除零后的字符串
     */
    fun stripZeros(str: String): String {
        var result = str
        // Trimming runs only when a dot appears after the first character, so integers such as
        // "100" keep their zeros. "8.50" becomes "8.5", and "8.00" becomes "8." and then "8".
        if (str.indexOf(".") > 0) {
            val pattern = Pattern.compile("0+?$")
            var matcher = pattern.matcher(result)
            result = matcher.replaceAll("")
            val dotPattern = Pattern.compile("[.]$")
            matcher = dotPattern.matcher(result)
            result = matcher.replaceAll("")
        }
        return result
    }
    
    /**
     * 格式化日期时间
     * @param timestamp 时间戳
     * @return 格式化后的日期字符串
     */
    fun formatDate(timestamp: Long): String {
        return DATE_FORMAT.format(Date(timestamp))
    }
    
    /**
     * 格式化日期时间
     * @param timestamp 时间戳
     * @return 格式化后的日期时间字符串
     */
    fun formatDateTime(timestamp: Long): String {
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        return format.format(Date(timestamp))
    }
    
    /**
     * 格式化文件大小
     * @param size 文件大小（字节）
     * @return 格式化后的文件大小字符串
     */
    fun formatFileSize(size: Long): String {
        // Each upper bound is inclusive: 1024 prints "1024B", 1536 prints "1.5K", and 2048 gives
        // "2.0", trimmed to "2K". Negative sizes match no range and land in the G branch.
        return when (size) {
            in 0..1024 -> "${size}B"
            in 1025..(1024 * 1024) -> "${stripZeros(String.format("%.1f", size / 1024.0))}K"
            in (1024 * 1024 + 1)..(1024 * 1024 * 1024) -> "${stripZeros(String.format("%.1f", size / (1024.0 * 1024)))}M"
            else -> "${stripZeros(String.format("%.1f", size / (1024.0 * 1024 * 1024)))}G"
        }
    }
    
    /**
     * 格式化手机号码：中间四个数字替换为星号
     * @param phoneNumber 手机号码
     * @return 格式化后的手机号码字符串
     */
    fun maskPhoneNumber(phoneNumber: String): String {
        if (phoneNumber.length < 7) return phoneNumber
        
        // For 11 characters the start index is 5, so "12345678901" becomes "12345****01". With
        // exactly 7 characters, the last four are replaced.
        val start = (phoneNumber.length - 7) / 2 + 3
        return phoneNumber.replaceRange(start..start + 3, "****")
    }
}
