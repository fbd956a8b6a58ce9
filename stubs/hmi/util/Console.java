// Stand-in for Elckerlyc's console window: none is opened, so closing it does nothing.
package hmi.util;

public class Console
{
	public static void close()
	{
	}
}
