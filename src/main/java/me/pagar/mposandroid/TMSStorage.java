/*
 * Persists terminal configuration tables in Android SharedPreferences and reads them back as maps.
 * Each kind of record (AID, CAPK, application, risk-management profile, acquirer) has its own
 * preferences file holding a string set under the key "content", where each element is one record
 * serialized to JSON by ObjectMapper. The global version is a single plain string in a separate
 * file. Store methods copy the current set, add one JSON string and commit the copy, so records
 * accumulate until purgeIndex clears all six files; read methods parse each element back into a
 * HashMap and silently skip any that fail to parse.
 */
package me.pagar.mposandroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TMSStorage {
	/**
	 * Used to open the preferences file on every call; no handle is cached, so each method sees
	 * whatever was last committed.
	 */
	private Context context;

	public TMSStorage(Context ctx) {
		context = ctx;
	}

	/**
	 * Default for getStringSet in the readers, so a file that was never written gives an empty
	 * loop instead of a null set.
	 */
	private Set<String> EmptySet() {
		return new HashSet<String>();
	}

	/**
	 * Clears every preferences file this class writes, the version included, and commit writes
	 * synchronously, so a store call made afterwards starts from an empty set. Because the store
	 * methods only ever add, this is the only way to drop stale records before loading new tables.
	 */
	public void purgeIndex() {
		context.getSharedPreferences("PagarMeMpos_Version", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("PagarMeMpos_Aid", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("PagarMeMpos_Capk", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("PagarMeMpos_Application", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("PagarMeMpos_RiskManagement", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("PagarMeMpos_Acquirer", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Replaces the single version string that globalVersion reads back.
	 */
	public void storeGlobalVersion(String version) {
		SharedPreferences.Editor editor = context.getSharedPreferences("PagarMeMpos_Version", Context.MODE_PRIVATE).edit();
		editor.putString("content", version);
		editor.commit();
	}

    /**
     * Appends one AID record. Byte arrays are turned into text with the platform default charset
     * over a set count of bytes, so each array must hold at least that many or the String
     * constructor throws before the try block and nothing is saved: merchantId needs 15 bytes,
     * terminalId 8, each TAC 10. The aid array is read for aidLen * 2 bytes, so an aidLen of 7
     * consumes 14 bytes of aid.
     */
    public void storeAid(int acqNumber, int recNumber, int aidLen, byte[] aid, int appType, int appNameLength, byte[] appName, byte[] appVer1, byte[] appVer2, byte[] appVer3, int country, int currency, int exponent, byte[] merchantId, int mcc, byte[] terminalId, byte[] capabilities, byte[] additionalCapabilities, int type, byte[] tacDefault, byte[] tacDenial, byte[] tacOnline, int floorLimit, byte tcc, boolean ctlsZeroAm, int ctlsMode, int ctlsTrxLimit, int ctlsFloorLimit, int ctlsCvmLimit, byte[] ctlsAppVer, int tdolLen, byte[] tdol, int ddolLen, byte[] ddol) {
        SharedPreferences prefs = context.getSharedPreferences("PagarMeMpos_Aid", Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place, so it is copied into a
        // new HashSet and the copy is put back; this is what makes the added record get saved.
        HashSet<String> set = new HashSet<String>();
        Set<String> storedSet = prefs.getStringSet("content", null);
        if (storedSet != null) {
            set.addAll(storedSet);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Tells AID records from CAPK records once getTables merges both files into one list;
        // storeCapk writes false here.
        data.put("IsAid", true);
        data.put("AcquirerNumber", new Integer(acqNumber));
        data.put("RecordNumber", new Integer(recNumber));
        data.put("Aid", new String(aid, 0, aidLen * 2));
        data.put("ApplicationType", new Integer(appType));
        data.put("ApplicationName", new String(appName, 0, appNameLength));
        data.put("AppVersion1", new String(appVer1, 0, 4));
        data.put("AppVersion2", new String(appVer2, 0, 4));
        data.put("AppVersion3", new String(appVer3, 0, 4));
        data.put("CountryCode", new Integer(country));
        data.put("Currency", new Integer(currency));
        data.put("CurrencyExponent", new Integer(exponent));
        data.put("MerchantId", new String(merchantId, 0, 15));
        data.put("Mcc", new Integer(mcc));
        data.put("TerminalId", new String(terminalId, 0, 8));
        data.put("TerminalCapabilities", new String(capabilities, 0, 6));
        data.put("AdditionalTerminalCapabilities", new String(additionalCapabilities, 0, 10));
        data.put("TerminalType", new Integer(type));
        data.put("DefaultTac", new String(tacDefault, 0, 10));
        data.put("DenialTac", new String(tacDenial, 0, 10));
        data.put("OnlineTac", new String(tacOnline, 0, 10));
        data.put("FloorLimit", new Integer(floorLimit));
        data.put("Tcc", new Byte(tcc));
        data.put("CtlsZeroAm", new Boolean(ctlsZeroAm));
        data.put("CtlsMode", new Integer(ctlsMode));
        data.put("CtlsTransactionLimit", new Integer(ctlsTrxLimit));
        data.put("CtlsFloorLimit", new Integer(ctlsFloorLimit));
        data.put("CtlsCvmLimit", new Integer(ctlsCvmLimit));
        data.put("CtlsApplicationVersion", new String(ctlsAppVer, 0, 4));
        data.put("Tdol", new String(tdol, 0, tdolLen));
        data.put("Ddol", new String(ddol, 0, ddolLen));
        // A serialization failure is swallowed, leaving the stored set as it was. Since storage is
        // a set, an identical JSON string adds nothing, but any differing field adds a second
        // entry with the same acquirer and record numbers.
        try {
            String jsonString = new ObjectMapper().writeValueAsString(data);
            set.add(jsonString);
            SharedPreferences.Editor editor = context.getSharedPreferences("PagarMeMpos_Aid", Context.MODE_PRIVATE).edit();
            editor.putStringSet("content", set);
            editor.commit();
        } catch (Exception e) { }
	}

	/**
	 * Appends one CAPK record using the same copy, add and commit steps as storeAid. rid is read
	 * for 10 bytes and checksum always for 40, so checksum must hold 40 bytes whatever hasChecksum
	 * is; exponent and modulus use their given lengths.
	 */
	public void storeCapk(int acqNumber, int recNumber, byte[] rid, int capkIndex, int expLen, byte[] exp, int modLen, byte[] mod, boolean hasChecksum, byte[] checksum) {
        SharedPreferences prefs = context.getSharedPreferences("PagarMeMpos_Capk", Context.MODE_PRIVATE);
        HashSet<String> set = new HashSet<String>();
        Set<String> storedSet = prefs.getStringSet("content", null);
        if (storedSet != null) {
            set.addAll(storedSet);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("IsAid", false);
        data.put("AcquirerNumber", new Integer(acqNumber));
        data.put("RecordNumber", new Integer(recNumber));
        data.put("Rid", new String(rid, 0, 10));
        data.put("PublicKeyIndex", new Integer(capkIndex));
        data.put("Exponent", new String(exp, 0, expLen));
        data.put("Modulus", new String(mod, 0, modLen));
        data.put("Checksum", new String(checksum, 0, 40));
        try {
            String jsonString = new ObjectMapper().writeValueAsString(data);
            set.add(jsonString);
            SharedPreferences.Editor editor = context.getSharedPreferences("PagarMeMpos_Capk", Context.MODE_PRIVATE).edit();
            editor.putStringSet("content", set);
            editor.commit();
        } catch (Exception e) { }
	}

    /**
     * Appends one application record, which getApplicationsWithFilter later matches on
     * PaymentMethod and CardBrand and getBrand on acquirer and record numbers.
     */
    public void storeApplication(int paymentMethod, String cardBrand, int acquirerNumber, int recordNumber, int emvTagsLength, int[] emvTags) {
        SharedPreferences prefs = context.getSharedPreferences("PagarMeMpos_Application", Context.MODE_PRIVATE);
        HashSet<String> set = new HashSet<String>();
        Set<String> storedSet = prefs.getStringSet("content", null);
        if (storedSet != null) {
            set.addAll(storedSet);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("PaymentMethod", new Integer(paymentMethod));
        data.put("CardBrand", cardBrand);
        data.put("AcquirerNumber", new Integer(acquirerNumber));
        data.put("RecordNumber", new Integer(recordNumber));
        List<Integer> list = new ArrayList<Integer>();
        // Only the first emvTagsLength entries are copied, and the list serializes as a JSON
        // array; a length larger than emvTags throws out of the method before anything is saved.
        for (int i = 0; i < emvTagsLength; i++) {
            list.add(Integer.valueOf(emvTags[i]));
        }
        data.put("EmvTags", list);
        try {
            String jsonString = new ObjectMapper().writeValueAsString(data);
            set.add(jsonString);
            SharedPreferences.Editor editor = context.getSharedPreferences("PagarMeMpos_Application", Context.MODE_PRIVATE).edit();
            editor.putStringSet("content", set);
            editor.commit();
        } catch (Exception e) { }
    }

    /**
     * Appends one risk-management record; all fields are numbers or a flag, so only serialization
     * can fail, and that failure is swallowed.
     */
    public void storeRiskManagementProfile(int acquirerNumber, int recordNumber, boolean mustRiskManagement, int floorLimit, int brsPercentage, int brsThreshold, int brsMaxPercentage) {
        SharedPreferences prefs = context.getSharedPreferences("PagarMeMpos_RiskManagement", Context.MODE_PRIVATE);
        HashSet<String> set = new HashSet<String>();
        Set<String> storedSet = prefs.getStringSet("content", null);
        if (storedSet != null) {
            set.addAll(storedSet);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("AcquirerNumber", new Integer(acquirerNumber));
        data.put("RecordNumber", new Integer(recordNumber));
        data.put("MustRiskManagement", new Boolean(mustRiskManagement));
        data.put("FloorLimit", new Integer(floorLimit));
        data.put("BrsPercentage", new Integer(brsPercentage));
        data.put("BrsThreshold", new Integer(brsThreshold));
        data.put("BrsMaxPercentage", new Integer(brsMaxPercentage));
        try {
            String jsonString = new ObjectMapper().writeValueAsString(data);
            set.add(jsonString);
            SharedPreferences.Editor editor = context.getSharedPreferences("PagarMeMpos_RiskManagement", Context.MODE_PRIVATE).edit();
            editor.putStringSet("content", set);
            editor.commit();
        } catch (Exception e) { }
    }

    /**
     * Appends one acquirer record; sessionKey must hold at least 32 bytes, which are stored as
     * text.
     */
    public void storeAcquirer(int number, int cryptographyMethod, int keyIndex, byte[] sessionKey) {
        SharedPreferences prefs = context.getSharedPreferences("PagarMeMpos_Acquirer", Context.MODE_PRIVATE);
        HashSet<String> set = new HashSet<String>();
        Set<String> storedSet = prefs.getStringSet("content", null);
        if (storedSet != null) {
            set.addAll(storedSet);
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("AcquirerNumber", new Integer(number));
        data.put("CryptographyMethod", new Integer(cryptographyMethod));
        data.put("KeyIndex", new Integer(keyIndex));
        data.put("SessionKey", new String(sessionKey, 0, 32));
        try {
            String jsonString = new ObjectMapper().writeValueAsString(data);
            set.add(jsonString);
            SharedPreferences.Editor editor = context.getSharedPreferences("PagarMeMpos_Acquirer", Context.MODE_PRIVATE).edit();
            editor.putStringSet("content", set);
            editor.commit();
        } catch (Exception e) { }
    }

	/**
	 * Returns null until storeGlobalVersion has run, or after purgeIndex.
	 */
	public String globalVersion() {
		return context.getSharedPreferences("PagarMeMpos_Version", Context.MODE_PRIVATE).getString("content", null);
	}

	/**
	 * Returns every AID record followed by every CAPK record; callers separate them by the IsAid
	 * flag. Order within each group follows the set's iteration order, which is unspecified.
	 */
	public ArrayList<HashMap<String, Object>> getTables() {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		Set<String> aidRepresentations = context.getSharedPreferences("PagarMeMpos_Aid", Context.MODE_PRIVATE).getStringSet("content", EmptySet());
        Set<String> capkRepresentations = context.getSharedPreferences("PagarMeMpos_Capk", Context.MODE_PRIVATE).getStringSet("content", EmptySet());
		for (String ns : aidRepresentations) {
			try {
				// Untyped reading into HashMap gives JSON numbers back as Integer when they fit in
				// an int, so the Tcc stored as a Byte returns as an Integer, and booleans come
				// back as Boolean.
				HashMap<String, Object> aid = new ObjectMapper().readValue(ns, HashMap.class);
				ret.add(aid);
			} catch (Exception oops) { }
		}
        for (String ns : capkRepresentations) {
            try {
                HashMap<String, Object> capk = new ObjectMapper().readValue(ns, HashMap.class);
                ret.add(capk);
            } catch (Exception oops) { }
        }
		return ret;
	}

    /**
     * Returns every stored application record, skipping any element that does not parse.
     */
    public ArrayList<HashMap<String, Object>> getApplications() {
        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
        Set<String> appRepresentations = context.getSharedPreferences("PagarMeMpos_Application", Context.MODE_PRIVATE).getStringSet("content", EmptySet());
        for (String ns : appRepresentations) {
            try {
                HashMap<String, Object> app = new ObjectMapper().readValue(ns, HashMap.class);
                ret.add(app);
            } catch (Exception oops) { }
        }
        return ret;
    }

    /**
     * Keeps application records whose PaymentMethod and CardBrand equal those of some filter
     * entry. An empty filter gives an empty list, and a record matching two filter entries is
     * added twice.
     */
    public ArrayList<HashMap<String, Object>> getApplicationsWithFilter(ArrayList<EmvApplication> filter) {
        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
        Set<String> appRepresentations = context.getSharedPreferences("PagarMeMpos_Application", Context.MODE_PRIVATE).getStringSet("content", EmptySet());
        for (String ns : appRepresentations) {
            try {
                HashMap<String, Object> app = new ObjectMapper().readValue(ns, HashMap.class);
                for (EmvApplication emvApplication : filter) {
                    // A record missing either key throws a NullPointerException here, which the
                    // catch turns into skipping that record.
                    if (((Integer)app.get("PaymentMethod")).intValue() == emvApplication.paymentMethod && app.get("CardBrand").equals(emvApplication.cardBrand)) {
                        ret.add(app);
                    }
                }
            } catch (Exception oops) { }
        }
        return ret;
    }

    /**
     * Returns the brand of the first application record whose acquirer and record numbers both
     * match, or an empty string when none does. Set order is unspecified, so if several records
     * match, which brand wins is not fixed.
     */
    public String getBrand(int acquirerNumber, int recordNumber) {
        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
        Set<String> appRepresentations = context.getSharedPreferences("PagarMeMpos_Application", Context.MODE_PRIVATE).getStringSet("content", EmptySet());
        for (String ns : appRepresentations) {
            try {
                HashMap<String, Object> app = new ObjectMapper().readValue(ns, HashMap.class);
                // Casting to Integer and comparing with an int unboxes, so values are compared,
                // not references; a missing key throws and the record is skipped.
                if ((Integer)app.get("AcquirerNumber") == acquirerNumber && (Integer)app.get("RecordNumber") == recordNumber) {
                    return (String)app.get("CardBrand");
                }
            } catch (Exception oops) { }
        }
        return "";
    }

    /**
     * Returns every stored risk-management profile, skipping any element that does not parse.
     */
    public ArrayList<HashMap<String, Object>> getRiskManagementProfiles() {
        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
        Set<String> profileRepresentations = context.getSharedPreferences("PagarMeMpos_RiskManagement", Context.MODE_PRIVATE).getStringSet("content", EmptySet());
        for (String ns : profileRepresentations) {
            try {
                HashMap<String, Object> profile = new ObjectMapper().readValue(ns, HashMap.class);
                ret.add(profile);
            } catch (Exception oops) { }
        }
        return ret;
    }

    /**
     * Returns every stored acquirer record, skipping any element that does not parse.
     */
    public ArrayList<HashMap<String, Object>> getAcquirers() {
        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
        Set<String> acquirerRepresentations = context.getSharedPreferences("PagarMeMpos_Acquirer", Context.MODE_PRIVATE).getStringSet("content", EmptySet());
        for (String ns : acquirerRepresentations) {
            try {
                HashMap<String, Object> acquirer = new ObjectMapper().readValue(ns, HashMap.class);
                ret.add(acquirer);
            } catch (Exception oops) { }
        }
        return ret;
    }
}
