package com.zoho.acs.common;

import com.zoho.acs.common.exception.ACSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ACS common library's HTTP client. Each parameter travels as JSON text in a
 * form field (an AcsEvent as its wrapped table); the reply body is JSON text.
 */
public class HttpConnection
{
	private String url;
	private StringBuilder form = new StringBuilder();
	private int statusCode = -1;

	public HttpConnection(String url)
	{
		this.url = url;
	}

	public void addParameter(String name, Object value)
	{
		if (value instanceof AcsEvent)
		{
			value = ((AcsEvent) value).wrap();
		}
		form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(JSONDataWraper.getString(value), StandardCharsets.UTF_8));
	}

	public Object doPost() throws ACSException
	{
		return parse(open("POST"));
	}

	public Object doGet() throws ACSException
	{
		return parse(open("GET"));
	}

	public AcsHttpResponse postRequest() throws ACSException
	{
		Object data = doPost();
		return new AcsHttpResponse(statusCode, data);
	}

	/**
	 * The reply body, unread.
	 */
	public InputStream getStream() throws ACSException
	{
		return open("POST");
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	private InputStream open(String method) throws ACSException
	{
		try
		{
			boolean post = method.equals("POST");
			HttpURLConnection con = (HttpURLConnection) new URL(post || form.length() == 0 ? url : url + "?" + form).openConnection();
			con.setRequestMethod(method);
			if (post)
			{
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = con.getOutputStream())
				{
					out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			statusCode = con.getResponseCode();
			InputStream in = statusCode < 400 ? con.getInputStream() : con.getErrorStream();
			return in == null ? InputStream.nullInputStream() : in;
		}
		catch (IOException e)
		{
			throw new ACSException("Unable to reach " + url + " : " + e);
		}
	}

	/**
	 * JSON replies are parsed; any other body comes back as its text.
	 */
	private Object parse(InputStream in) throws ACSException
	{
		String text;
		try (in)
		{
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new ACSException("Unable to read the reply of " + url + " : " + e);
		}
		try
		{
			return JSONDataWraper.getObject(text);
		}
		catch (RuntimeException e)
		{
			return text;
		}
	}
}
