/*
 * Checks the static helpers of Validator and GeneralParser. Validator handles CPF check digits
 * (with or without punctuation), blank and null strings and integer text. GeneralParser turns
 * malformed numbers into 0 instead of throwing, writes money in Brazilian style and formats dates
 * with a pattern string.
 */
package br.com.zaltemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class UtilTest {

    @Test
    public void cpfDigitosVerificadores() {
        // Under the standard CPF rule, the weights 10 down to 2 over 529982247 sum to 295 and 295
        // mod 11 = 9, so the first digit is 11 - 9 = 2. With that 2 appended, the weights 11 down
        // to 2 sum to 347 and 347 mod 11 = 6, so the second digit is 5.
        assertTrue(Validator.isValidCPF("52998224725"));
        // The punctuation of the usual mask must be ignored, not rejected.
        assertTrue(Validator.isValidCPF("529.982.247-25"));
        assertFalse("1º dígito errado", Validator.isValidCPF("52998224735"));
        assertFalse("2º dígito errado", Validator.isValidCPF("52998224726"));
        // Eleven equal digits pass the check-digit arithmetic (sums 54 and 65, both with remainder
        // 10, which give digit 1), so only a separate rule can reject them.
        assertFalse("repetidos", Validator.isValidCPF("11111111111"));
        assertFalse("10 dígitos", Validator.isValidCPF("5299822472"));
        assertFalse("12 dígitos", Validator.isValidCPF("529982247250"));
        // Null must give false, not an exception.
        assertFalse(Validator.isValidCPF(null));
    }

    @Test
    public void vaziosNulosEInteiros() {
        assertTrue(Validator.isBlankOrNull(null));
        assertTrue(Validator.isBlankOrNull(""));
        // Text that is only whitespace counts as blank, while whitespace around a letter does not.
        assertTrue(Validator.isBlankOrNull("   "));
        assertFalse(Validator.isBlankOrNull(" a "));
        assertEquals("x", Validator.isnull(null, "x"));
        assertEquals("a", Validator.isnull("a", "x"));
        assertTrue(Validator.isValidInteger("12"));
        assertTrue(Validator.isValidInteger("-3"));
        // A decimal point makes the text fail as an integer.
        assertFalse(Validator.isValidInteger("1.5"));
        assertFalse(Validator.isValidInteger("abc"));
        assertFalse(Validator.isValidInteger(null));
    }

    @Test
    public void parseNumerosInvalidosValemZero() {
        // Surrounding spaces are trimmed, but trailing garbage gives 0 rather than the leading 4.
        assertEquals(42, (int) GeneralParser.parseInt(" 42 "));
        assertEquals(0, (int) GeneralParser.parseInt("4x"));
        assertEquals(0, (int) GeneralParser.parseInt(null));
        // Both a decimal comma and a decimal point are accepted, while a currency prefix makes the
        // whole value 0.
        assertEquals(12.5, GeneralParser.parseDouble("12,5"), 0);
        assertEquals(3.25, GeneralParser.parseDouble("3.25"), 0);
        assertEquals(0.0, GeneralParser.parseDouble("R$ 3"), 0);
        assertEquals(0.0, GeneralParser.parseDouble(null), 0);
    }

    @Test
    public void dinheiroEData() {
        // Money is grouped with a point for thousands and a comma for decimals, always with two
        // decimal places, and the minus sign is kept.
        assertEquals("1.234,50", GeneralParser.doubleToStringMoney(1234.5));
        assertEquals("0,00", GeneralParser.doubleToStringMoney(0));
        assertEquals("-80,00", GeneralParser.doubleToStringMoney(-80));
        // Calendar months count from zero, so MARCH is printed as 03 by the pattern "MM" and as 3
        // by "M". The single letters "d" and "M" drop the leading zero.
        Calendar c = new GregorianCalendar(2017, Calendar.MARCH, 5, 9, 7);
        assertEquals("05/03/2017 09:07", GeneralParser.format_date("dd/MM/yyyy HH:mm", c.getTime()));
        assertEquals("5", GeneralParser.format_date("d", c.getTime()));
        assertEquals("3", GeneralParser.format_date("M", c.getTime()));
    }
}
