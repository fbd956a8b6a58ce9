// Stand-in for the Nabaztag rabbit device: its RFID reader is the terminal, one tag id a line.
package sera.dam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nabaztag.REvent;
import nabaztag.RabbitListener;

public class Bugs
{
	private List<RabbitListener> listeners = new CopyOnWriteArrayList<RabbitListener>();

	/**
	 * The tag reader starts with the first listener, so no tag shown before is lost.
	 */
	public synchronized void addRabbitListener(RabbitListener listener, int events)
	{
		listeners.add(listener);
		if (listeners.size() == 1)
			new Thread(this::readTags).start();
	}

	private void readTags()
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				if (line.trim().isEmpty())
					continue;
				for (RabbitListener listener : listeners)
				{
					try
					{
						listener.handleEvent(new REvent(line.trim()));
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
