/*
 * Public-field record with an int id and four strings; getName returns nev.
 */
package org.renralor.android.csepeltechno.entities;

public class Szerelveny
{
	public int id;
	public String mutat;
	public String nev;
	public String letrehozva;
	public String modositva;

	public String getName()
	{
		return nev;
	}
}
