/*
 * Checks FormValidation's verdict on one passing and one failing sample per field. It also checks
 * that a profile stored through DaakDB comes back by its user id with its mobile number, gender
 * and post code unchanged.
 */
package com.seldarel.daak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.FormValidation;
import com.seldarel.daak.user.ProfileData;

import org.junit.Test;

/** The form rules and the profile rows the jobs rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void formRules() {
		FormValidation validator = new FormValidation();
		assertTrue(validator.isEmail("rina@example.com"));
		assertFalse(validator.isEmail("rina@"));
		// These two samples bracket the length rule: a five-character password passes and a
		// four-character one fails.
		assertTrue(validator.isPassword("12345"));
		assertFalse(validator.isPassword("1234"));
		assertTrue(validator.isName("Rina O'Neil-Akter"));
		assertFalse(validator.isName(" "));
		assertTrue(validator.isMobile("+8801711000000"));
		assertFalse(validator.isMobile("0171-100"));
	}

	@Test
	public void storedProfileIsReadBack() {
		DaakDB db = new DaakDB();
		db.storeProfile(new ProfileData("", "Rina Akter", "rina@example.com", "01711000000", "Dhaka", 1207, 1990, "Female", 7, 1));
		// getProfile returns a list; the 7 asked for matches the ninth constructor argument above,
		// and the test reads the list's first entry.
		ProfileData profile = db.getProfile(7).get(0);
		assertEquals("01711000000", profile.getMobileNumber());
		assertEquals("Female", profile.getGerder());
		assertEquals(1207, profile.getPostCode());
	}
}
