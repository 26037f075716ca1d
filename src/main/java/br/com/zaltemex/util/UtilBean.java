package br.com.zaltemex.util;

import java.util.Date;

public class UtilBean {

    // Data e hora do aparelho, enviada ao servidor como dt_system
    public static String DateSystem() {
        // Day first, 24-hour clock, device time zone.
        return GeneralParser.format_date("dd/MM/yyyy HH:mm:ss", new Date());
    }
}
