package com.cytavex.tools.security;

import java.io.Serializable;

/**
 * One file of the encrypted store: its name and the two random file names it is saved under in
 * turn (saveCount tells which is newer).
 */
public class CryptedFile implements Serializable
{
	public String name;
	public String randomName1;
	public String randomName2;
	public int saveCount;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRandomName1()
	{
		return randomName1;
	}

	public void setRandomName1(String randomName1)
	{
		this.randomName1 = randomName1;
	}

	public String getRandomName2()
	{
		return randomName2;
	}

	public void setRandomName2(String randomName2)
	{
		this.randomName2 = randomName2;
	}

	public int getSaveCount()
	{
		return saveCount;
	}

	public void setSaveCount(int saveCount)
	{
		this.saveCount = saveCount;
	}
}
