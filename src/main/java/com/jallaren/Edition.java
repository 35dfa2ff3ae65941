package com.jallaren;

/** Edition 1 is the Chinese build (IP dial, region lookup), 2 the international one (black/white list). */
public class Edition
{
	public static boolean isEdition(int edition)
	{
		String lang = CommonUtil.getLanguage();
		int current = lang.equals("29") || lang.equals("30") || lang.equals("31") ? 1 : 2;
		return current == edition;
	}
}
