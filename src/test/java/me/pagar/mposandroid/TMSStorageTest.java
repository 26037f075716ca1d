/*
 * Robolectric tests of TMSStorage, which stores the payment terminal's tables: global version,
 * AIDs, CAPKs, applications, risk management profiles and acquirers. Each table is read back as a
 * list of HashMaps keyed by field name. The helpers build byte fields from text, runs of 'A' of a
 * given length, and a complete AID record that varies only by acquirer and record number. The
 * tests cover round trips, duplicate handling, purging, and filtering by payment method and brand.
 */
package me.pagar.mposandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TMSStorageTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets its own TMSStorage.
     */
    private final TMSStorage tms = new TMSStorage(RuntimeEnvironment.getApplication());

    /**
     * Uses the platform default charset, and every text passed here is ASCII.
     */
    private static byte[] b(String s) {
        return s.getBytes();
    }

    private static String x(int n) {
        char[] c = new char[n];
        Arrays.fill(c, 'A');
        return new String(c);
    }

    /**
     * Everything except the acquirer and record number is fixed, so repeated calls with the same
     * pair store the same record again.
     */
    private void aid(int acq, int rec) {
        tms.storeAid(acq, rec, 7, b("A0000000031010FF"), 1, 4, b("VISA CREDITO"), b("0096"), b("0097"), b("0098"), 76, 986, 2,
                b("MERCHANT0000001EXTRA"), 5411, b("TERM0001XX"), b("E0F8C8"), b("6000F0A001"), 22, b("DC4000A800"),
                b("0010000000"), b("DC4004F800"), 0, (byte) 'R', true, 1, 100000, 0, 5000, b("0002"), 3, b("9F37"), 4, b("9F3704"));
    }

    private static EmvApplication emv(int paymentMethod, String cardBrand) {
        EmvApplication e = new EmvApplication();
        e.paymentMethod = paymentMethod;
        e.cardBrand = cardBrand;
        return e;
    }

    @Test
    public void guardaELeTabelasDoTerminal() {
        tms.storeGlobalVersion("123");
        aid(1, 1);
        tms.storeCapk(1, 2, b("A000000003"), 9, 2, b("030000"), 4, b("C696034213"), true, b(x(44)));
        tms.storeApplication(1, "visa", 1, 1, 2, new int[]{0x9F26, 0x9F27, 0x9F10});
        tms.storeRiskManagementProfile(1, 1, true, 0, 0, 0, 99);
        tms.storeAcquirer(1, 3, 12, b(x(40)));

        // The expectations below show byte fields coming back as text cut to a fixed length: 14
        // characters for the AID, 15 for the merchant id, 3 for the TDOL, 40 for the 44-character
        // CAPK checksum and 32 for the 40-character session key.
        assertEquals("123", tms.globalVersion());
        List<HashMap<String, Object>> tabelas = tms.getTables();
        // AIDs and CAPKs share one list, which the IsAid flag tells apart; here the AID comes
        // first.
        assertEquals(2, tabelas.size());
        HashMap<String, Object> a = tabelas.get(0), capk = tabelas.get(1);
        assertEquals(true, a.get("IsAid"));
        assertEquals("A0000000031010", a.get("Aid"));
        assertEquals("MERCHANT0000001", a.get("MerchantId"));
        assertEquals("9F3", a.get("Tdol"));
        assertEquals(false, capk.get("IsAid"));
        assertEquals(x(40), capk.get("Checksum"));
        // Three tags were stored, but only the first two come back.
        assertEquals(Arrays.asList(0x9F26, 0x9F27), tms.getApplications().get(0).get("EmvTags"));
        assertEquals(99, tms.getRiskManagementProfiles().get(0).get("BrsMaxPercentage"));
        assertEquals(x(32), tms.getAcquirers().get(0).get("SessionKey"));
    }

    @Test
    public void acrescentaSemRepetirEPurgeApagaTudo() {
        // Storing the same acquirer and record again keeps one record, while a new record number
        // adds one, so three calls leave two tables.
        aid(1, 1);
        aid(1, 1);
        aid(1, 2);
        tms.storeAcquirer(1, 3, 12, b(x(32)));
        tms.storeAcquirer(2, 3, 12, b(x(32)));
        tms.storeGlobalVersion("7");
        assertEquals(2, tms.getTables().size());
        assertEquals(2, tms.getAcquirers().size());

        // Purging clears every table and also the global version, which then reads as null.
        tms.purgeIndex();
        assertNull(tms.globalVersion());
        assertTrue(tms.getTables().isEmpty());
        assertTrue(tms.getAcquirers().isEmpty());
    }

    @Test
    public void filtroPorFormaEBandeiraEBandeiraPorRegistro() {
        tms.storeApplication(1, "visa", 1, 1, 0, new int[0]);
        tms.storeApplication(2, "visa", 1, 2, 0, new int[0]);
        tms.storeApplication(1, "mastercard", 2, 1, 0, new int[0]);

        ArrayList<HashMap<String, Object>> visaCredito = tms.getApplicationsWithFilter(new ArrayList<>(List.of(emv(1, "visa"))));
        assertEquals(1, visaCredito.size());
        assertEquals(1, visaCredito.get(0).get("RecordNumber"));
        // Filter entries are not merged: a repeated entry returns the same application twice, and
        // entries with different brands add up their matches.
        assertEquals(2, tms.getApplicationsWithFilter(new ArrayList<>(List.of(emv(1, "visa"), emv(1, "visa")))).size());
        assertEquals(2, tms.getApplicationsWithFilter(new ArrayList<>(List.of(emv(1, "visa"), emv(1, "mastercard")))).size());
        assertTrue(tms.getApplicationsWithFilter(new ArrayList<>(List.of(emv(2, "mastercard")))).isEmpty());

        assertEquals("mastercard", tms.getBrand(2, 1));
        assertEquals("visa", tms.getBrand(1, 2));
        // A pair with no application gives an empty string, not null.
        assertEquals("", tms.getBrand(2, 2));
    }
}
