/*
 * Parses an XML classpath resource into Response objects: readData turns each response element's
 * id and text attributes, with the name and value of each argument element inside it, into one
 * Response and appends it to the list that getResponses returns. Each further call of readData
 * appends again.
 */
package hmi.serademo.dm;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the responses from a classpath resource.
 */
public class ResponseReader
{
	private String path;
	private ArrayList<Response> responses = new ArrayList<Response>();

	public ResponseReader(String path)
	{
		this.path = path;
	}

	public void readData()
	{
		try
		{
			// A missing resource or malformed XML throws here and is only printed below, so the
			// list keeps any responses that were added before the failure.
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getResourceAsStream(path)).getElementsByTagName("response");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element element = (Element) list.item(i);
				Response response = new Response(element.getAttribute("id"), element.getAttribute("text"));
				NodeList arguments = element.getElementsByTagName("argument");
				for (int j = 0; j < arguments.getLength(); j++)
					response.addArgument(((Element) arguments.item(j)).getAttribute("name"), ((Element) arguments.item(j)).getAttribute("value"));
				responses.add(response);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<Response> getResponses()
	{
		return responses;
	}
}
