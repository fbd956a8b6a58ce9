// Stand-in for Flipper's information state: named values, written from several threads.
package hmi.flipper.informationstate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InformationState
{
	private Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public void set(String name, Object value)
	{
		values.put(name, value);
	}

	/**
	 * Null when the name is unset.
	 */
	public String getString(String name)
	{
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}
}
