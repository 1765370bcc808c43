/*
 * Checks the parsing and formatting helpers: JsonUtils' lenient conversion, loose date parsing and
 * formatting, phone-number checks, number scaling and parsing, and query-string helpers. Each
 * assertion pairs one input with its expected output, so the cases double as examples of what each
 * helper accepts.
 */
package com.garlevo.app.build

import com.garlevo.app.extensions.DateUtils
import com.garlevo.app.extensions.NumberUtils
import com.garlevo.app.extensions.PhoneUtils
import com.garlevo.app.extensions.appendQueryParams
import com.garlevo.app.extensions.getLowerCaseScheme
import com.garlevo.app.extensions.hasQueryParameterValue
import com.garlevo.app.extensions.parseQueryParams
import com.garlevo.app.util.TypeUtils
import com.garlevo.app.util.json.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ParsingTest {
    /**
     * Every field starts at -1 or a non-null default, so each assertion shows the parser set a
     * value rather than leaving the default in place.
     */
    class Fields { var name: String? = null; var count = -1; var boxed: Int? = -1; var price = -1f }

    @Test
    fun lenientGsonTurnsNullsAndBadNumbersIntoDefaults() {
        // JSON null becomes "" for a String and 0 for an Int?, 3.9 is truncated to 3, and the
        // non-number "x" becomes 0f for the float.
        val f = JsonUtils.fromJson3("""{"name":null,"count":3.9,"boxed":null,"price":"x"}""", Fields::class.java)!!
        assertEquals("", f.name)
        assertEquals(3, f.count)
        assertEquals(0, f.boxed)
        assertEquals(0f, f.price)
        // Values are converted across types: the string "7" becomes an Int and the number 12
        // becomes the string "12".
        assertEquals(7, JsonUtils.fromJson3("""{"boxed":"7","name":12}""", Fields::class.java)!!.boxed)
        assertEquals("12", JsonUtils.fromJson3("""{"name":12}""", Fields::class.java)!!.name)
        // Malformed JSON returns null instead of throwing.
        assertNull(JsonUtils.fromJson3("{", Fields::class.java))
        assertEquals(mapOf("a" to listOf(1, mapOf("b" to "c"))), JsonUtils.jsonToMap("""{"a":[1,{"b":"c"}]}"""))
        // parseStringMap turns every value into a string, so a nested object comes back as its
        // JSON text.
        assertEquals(mapOf("n" to "12", "b" to "true", "o" to """{"k":1}"""), JsonUtils.parseStringMap("""{"n":12,"b":true,"o":{"k":1}}"""))
    }

    @Test
    fun looseDatesParseAndFormat() {
        // Slashes and one-digit month, day and hour are accepted, and a null or empty pattern
        // formats as year-month-day hours:minutes:seconds.
        assertEquals("2021-03-05 08:07:00", DateUtils.formatDate(DateUtils.parseLooseDate("2021/3/5 8:07"), null))
        assertEquals("2021-12-31 23:59:58", DateUtils.formatDate(DateUtils.parseLooseDate("2021-12-31 23:59:58"), ""))
        // A year alone parses as January 1 of that year.
        assertEquals("2021-01", DateUtils.formatDate(DateUtils.parseLooseDate("2021"), "yyyy-MM"))
        // Month 13 and a two-digit year are both rejected with null.
        assertNull(DateUtils.parseLooseDate("2021-13-01"))
        assertNull(DateUtils.parseLooseDate("21-3-5"))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun phoneNumberAndUrlHelpers() {
        assertTrue(PhoneUtils.isPhoneNumber("13800138000"))
        // Only 11 plain digits count, so a country prefix or a 10-digit number fails.
        assertFalse(PhoneUtils.isPhoneNumber("+8613800138000"))
        assertFalse(PhoneUtils.isPhoneNumber("1380013800"))
        assertEquals(20, NumberUtils.toIntScaled(10))
        assertEquals(7, TypeUtils.parseIntOrDefault(" 7 ", 1))
        // A value that is not a whole number falls back to the default, while surrounding spaces
        // are trimmed.
        assertEquals(1, TypeUtils.parseIntOrDefault("7.5", 1))
        assertEquals("http", getLowerCaseScheme("HTTP://a.b/c"))
        // Percent escapes are decoded and + is read as a space.
        assertEquals(mapOf("a" to "1", "b" to "中 文"), "x?a=1&b=%E4%B8%AD+%E6%96%87".parseQueryParams())
        // A value may contain =, so each pair is split only at its first = sign.
        assertEquals(mapOf("t" to "YWI=", "a" to "1"), "x?t=YWI=&a=1".parseQueryParams())
        // Appended values are encoded with a space as +, an existing ? or trailing ? is reused,
        // and passing false leaves the value raw.
        assertEquals("x?b=2&a=1+2", "x?b=2".appendQueryParams(mapOf("a" to "1 2")))
        assertEquals("x?a=1", "x?".appendQueryParams(mapOf("a" to "1")))
        assertEquals("x?a=1 2", "x".appendQueryParams(mapOf("a" to "1 2"), false))
        assertTrue("hlcd://open?page=map".hasQueryParameterValue("page", "map"))
        // An empty value never counts as a match, even when the asked-for value is empty too.
        assertFalse("hlcd://open?page=".hasQueryParameterValue("page", ""))
    }
}
