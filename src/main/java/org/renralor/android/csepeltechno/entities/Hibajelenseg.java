/*
 * Public-field record with two int fields and five strings; getName returns nev.
 */
package org.renralor.android.csepeltechno.entities;

public class Hibajelenseg
{
	public int id;
	public int szerelveny_id;
	public String szerelveny_nev;
	public String mutat;
	public String nev;
	public String letrehozva;
	public String modositva;
	
	public String getName()
	{
		return nev;
	}
}
