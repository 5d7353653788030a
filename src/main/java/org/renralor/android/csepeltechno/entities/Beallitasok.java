/*
 * Plain public-field record with an int id and three string fields.
 */
package org.renralor.android.csepeltechno.entities;

public class Beallitasok
{
	public int id;
	public String nev;
	public String tartalom;
	public String modositva;
}
