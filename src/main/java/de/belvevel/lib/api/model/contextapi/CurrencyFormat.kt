/*
 * Formats a dot-separated price string for display: thousand separators in the integer part, a
 * trimmed or padded fraction, and the symbol placed before or after.
 */
package de.belvevel.lib.api.model.contextapi

data class CurrencyFormat(
    val code: String,
    val symbol: String,
    val decimalPoint: String,
    val thousandSeparator: String,
    val symbolAfterPrice: Boolean
) {
    /**
     * Inserts separators right to left every three digits, so earlier positions stay valid:
     * "1234567" gets separators at 4, then 1, giving "1,234,567".
     */
    fun formatIntPart(iPart: String): String {
        var tmp = iPart

        var counter = iPart.length - SEPARATOR_DECIMAL_DEGREE

        while (counter > 0) {
            tmp = StringBuffer(tmp).insert(counter, thousandSeparator).toString()

            counter -= SEPARATOR_DECIMAL_DEGREE
        }

        return tmp
    }

    /**
     * A fraction longer than two that ends in zero drops two characters per pass, so "1000"
     * becomes "10"; a single digit is padded, so "5" becomes "50".
     */
    private fun formatRemainder(remainder: String): String {
        var value = remainder

        // FILTER REMAINDER
        if (value.takeLast(1) == "0" && value.length > REMAINDER_CRITICAL_LENGTH) {
            // remove 0
            while (value.takeLast(1) == "0" && value.length > REMAINDER_CRITICAL_LENGTH) {
                value = value.dropLast(DROP_END_REMAINDER)
            }

        } else if (value.length == 1) {
            // add 0
            value = "$value$CLOSING_REMAINDER"
        }

        return value
    }

    fun format(price: String): String {
        // Only the first two parts count: "1234.5" with separator ".", point "," and symbol after
        // gives "1.234,50 €".
        val parts = price.split(".")

        var formattedIntPart = formatIntPart(parts[0])

        if (parts.size > 1) {
            formattedIntPart = formattedIntPart + decimalPoint + formatRemainder(parts[1])
        }

        return if (symbolAfterPrice) {
            "$formattedIntPart $symbol"
        } else {
            "$symbol $formattedIntPart"
        }
    }


    private companion object {
        // int part separation
        const val SEPARATOR_DECIMAL_DEGREE = 3

        // separation after the point
        const val REMAINDER_CRITICAL_LENGTH = 2

        const val DROP_END_REMAINDER = 2

        const val CLOSING_REMAINDER = "0"
    }

}
