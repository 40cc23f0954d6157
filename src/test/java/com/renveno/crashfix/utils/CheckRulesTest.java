/*
 * Calls InstallCheck, UpdateCheck and Profile directly with the app context, pinning how flags and
 * codes map to kinds, counts and the saved scan. Each test reuses the object getInstance gives, so
 * every assertion reads what the call just before it left.
 */
package com.renveno.crashfix.utils;

import com.renveno.crashfix.AppTestSupport;
import com.renveno.crashfix.bean.GGScanResult;
import com.renveno.crashfix.bean.Profile;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CheckRulesTest extends AppTestSupport {

	@Test
	public void installCheckStatesAndRepairCount() {
		InstallCheck check = InstallCheck.getInstance();
		assertTrue(check.isOK());
		check.setResult(false, true, false, false);
		assertEquals(InstallCheck.GOOGLE.NOGSERVICE, check.google);
		assertEquals(3, check.repairCount());
		check.setResult(true, false, null, null);
		assertEquals(InstallCheck.GOOGLE.NOPLAY, check.google);
		check.setResult(false, false, false, true);
		assertEquals(InstallCheck.GOOGLE.NONE, check.google);
		// an account means a connection
		assertTrue(check.gconnect);
		assertEquals(1, check.repairCount());
		check.setResult(null, true, null, null);
		assertEquals(InstallCheck.GOOGLE.NONE, check.google);
	}

	@Test
	public void installCheckReadsThePhoneAndKeepsAConnectionOnceSeen() {
		install(GSF, LOGIN);
		// check reads the phone, yet gconnect stays true from the scan saved before it, and it is
		// written back to the saved result.
		savedScan(false, true, true, false);
		InstallCheck.getInstance().check(app);
		assertEquals(InstallCheck.GOOGLE.NOPLAY, InstallCheck.getInstance().google);
		assertTrue(!InstallCheck.getInstance().gaccount && InstallCheck.getInstance().gconnect);
		assertTrue(GGScanResult.fromLocal(app).isKey_gconnect());
	}

	@Test
	public void updateCodesGiveTheUpdateKind() throws Exception {
		UpdateCheck update = UpdateCheck.getInstance();
		update.setResult("1", "1", "0");
		assertEquals(UpdateCheck.UPDATE.ALL, update.update);
		update.setResult("1", "0", "0");
		assertEquals(UpdateCheck.UPDATE.PLAY, update.update);
		update.setResult("0", "0", "1");
		assertEquals(UpdateCheck.UPDATE.SERVICE, update.update);
		// A "2" counts as an update like "1", so Play alone gives PLAY.
		update.setResult("2", "0", "0");
		assertEquals(UpdateCheck.UPDATE.PLAY, update.update);
		update.setResult("0", "0", "0");
		assertTrue(update.isOK());
		update.setJsonThenConvert2Result("{\"data\":{\"com.android.vending\":\"1\"}}");
		assertEquals(UpdateCheck.UPDATE.NONE, update.update);
		// Without root, even three "1" codes give NONE.
		unroot();
		update.setResult("1", "1", "1");
		assertEquals(UpdateCheck.UPDATE.NONE, update.update);
	}

	@Test
	public void interCountCountsOnItsOwn() {
		// Two fixCount calls leave the inter count at the single interCount call, so the two
		// counters stay apart.
		Profile.fixCount(app);
		Profile.fixCount(app);
		Profile.interCount(app);
		assertEquals(1, Profile.getInterCount(app));
	}

	@Test
	public void scanResultIsSavedOnlyOnceChecked() {
		GGScanResult scan = new GGScanResult();
		// Registering the result and changing a flag writes nothing. setChecked(true) writes the
		// file, including flags set earlier.
		Profile.setScanResult(app, scan);
		scan.setKey_gplay(true);
		assertFalse(new File(Profile.getScanResultPath(app)).exists());
		scan.setChecked(true);
		GGScanResult saved = GGScanResult.fromLocal(app);
		assertTrue(saved.isChecked() && saved.isKey_gplay());

		// A result never passed to setScanResult is not written even when checked, so the file
		// keeps gaccount false.
		GGScanResult unsaved = new GGScanResult();
		unsaved.setChecked(true);
		unsaved.setKey_gaccount(true);
		assertFalse(GGScanResult.fromLocal(app).isKey_gaccount());
		new File(Profile.getScanResultPath(app)).delete();
		assertNull(GGScanResult.fromLocal(app));
	}
}
