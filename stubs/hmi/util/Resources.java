// Stand-in for Elckerlyc's resources: the files of one classpath folder.
package hmi.util;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class Resources
{
	private String folder;

	public Resources(String folder)
	{
		this.folder = folder;
	}

	public InputStream getInputStream(String file) throws FileNotFoundException
	{
		InputStream in = getClass().getClassLoader().getResourceAsStream(folder + "/" + file);
		if (in == null)
			throw new FileNotFoundException(folder + "/" + file);
		return in;
	}
}
