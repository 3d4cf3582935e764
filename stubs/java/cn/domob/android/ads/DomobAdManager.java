package cn.domob.android.ads;

/**
 * Stand-in for the Domob ad SDK, which cannot be had here: it keeps the publisher id and fetches no ads.
 */
public class DomobAdManager
{
	static String publisherId;

	public static void setPublisherId(String id)
	{
		publisherId=id;
	}
}
