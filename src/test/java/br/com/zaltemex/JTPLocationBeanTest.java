/*
 * Checks JTPLocationBean's origin-to-destination lookup against the stub central's answers. A
 * valid pair yields the duration text, the distance in meters and a true ok flag. Latitude 95 lies
 * outside the valid range of -90 to 90 and gets an INVALID_REQUEST answer, which leaves the
 * duration empty, the distance "0" and the flag false.
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.zaltemex.bean.JTPLocationBean;

@RunWith(RobolectricTestRunner.class)
public class JTPLocationBeanTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    @Test
    public void duracaoEDistanciaEmMetrosDoDistanceMatrix() {
        JTPLocationBean loc = new JTPLocationBean();
        loc.AchaDistanciaTempoOrigemDestinoMap(-22.7550, -43.4600, -22.7590, -43.4510);

        assertEquals("2 mins", loc.getTx_duracao());
        // The stored distance is the meter value 1024, not the "1.0 km" text of the answer.
        assertEquals("1024", loc.getTx_distancia());
        assertTrue(loc.isCk_distancia_ok());
        assertTrue(loc.getTx_resp().contains("<text>1.0 km</text>"));
    }

    @Test
    public void respostaSemDuracaoDeixaDistanciaZero() {
        JTPLocationBean loc = new JTPLocationBean();
        loc.AchaDistanciaTempoOrigemDestinoMap(-22.7550, -43.4600, 95, 0);

        assertTrue(loc.getTx_resp().contains("INVALID_REQUEST"));
        assertEquals("", loc.getTx_duracao());
        assertEquals("0", loc.getTx_distancia());
        assertFalse(loc.isCk_distancia_ok());
    }
}
