/*
 * Public-field record with two int fields and seven strings, and no methods of its own.
 */
package org.renralor.android.csepeltechno.entities;

public class OkJavitas
{
	public int id;
	public int hibajelenseg_id;
	public String hibaok;
	public String szerelveny_nev;
	public String hibajelenseg;
	public String javitas;
	public String mutat;
	public String letrehozva;
	public String modositva;
}
