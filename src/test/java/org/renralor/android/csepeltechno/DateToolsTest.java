/*
 * Checks DateTools.formatDate for one fixed local date and time under four flag combinations, one
 * of which yields an empty string.
 */
package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.renralor.android.csepeltechno.tools.DateTools;

public class DateToolsTest {

	@Test
	public void formats() {
		Calendar cal = Calendar.getInstance();
		cal.set(2013, Calendar.MARCH, 5, 9, 7, 3);
		Date date = cal.getTime();
		assertEquals("2013. március 5.  9:07:03", DateTools.formatDate(date, true, true, true, true));
		assertEquals("2013. 3. 5.", DateTools.formatDate(date, true, false, false, false));
		assertEquals("9:07", DateTools.formatDate(date, false, true, true, false));
		assertEquals("", DateTools.formatDate(date, false, false, true, true));
	}
}
