package br.com.zaltemex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralParser {

    /**
     * pt-BR: comma for decimals, dot for thousands.
     */
    private static final Locale BRASIL = new Locale("pt", "BR");

    // Texto em inteiro; texto vazio ou inválido vale 0
    public static Integer parseInt(String valor) {
        try {
            // trim accepts " 12 ". null throws inside the try and also gives 0.
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // Texto em double, com vírgula ou ponto decimal; texto vazio ou inválido vale 0
    public static Double parseDouble(String valor) {
        try {
            // "3,5" gives 3.5, but "1.234,50" becomes "1.234.50", which fails and gives 0.
            return Double.parseDouble(valor.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static String format_date(String pattern, Date data) {
        // A new SimpleDateFormat per call, so threads never share one.
        return new SimpleDateFormat(pattern, BRASIL).format(data);
    }

    // Valor em reais, ex.: 1.234,50
    public static String doubleToStringMoney(double valor) {
        return String.format(BRASIL, "%,.2f", valor);
    }
}
