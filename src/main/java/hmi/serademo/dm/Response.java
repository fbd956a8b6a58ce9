package hmi.serademo.dm;

import java.util.ArrayList;
import java.util.List;

/**
 * One response of responses.xml: its id, its text and its named arguments, such as the beat word
 * and the repeat texts.
 */
public class Response
{
	private String id;
	private String response;
	private List<String> argNames = new ArrayList<String>();
	private List<String> argValues = new ArrayList<String>();

	public Response(String id, String response)
	{
		this.id = id;
		this.response = response;
	}

	public void addArgument(String name, String value)
	{
		argNames.add(name);
		argValues.add(value);
	}

	public String getId()
	{
		return id;
	}

	public String getResponse()
	{
		return response;
	}

	public List<String> getArgNames()
	{
		return argNames;
	}

	public List<String> getArgValues()
	{
		return argValues;
	}
}
