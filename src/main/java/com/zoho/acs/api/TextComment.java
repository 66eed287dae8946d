/*
 * Passes its FDK to AbstractComment together with the label "text".
 */
package com.zoho.acs.api;

public class TextComment extends AbstractComment
{
	public TextComment()
	{
		super();
	}
	
	public TextComment(FDK fdk)
	{
		super(fdk,"text");
	}
}
