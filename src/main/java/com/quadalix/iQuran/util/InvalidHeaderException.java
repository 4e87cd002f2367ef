/*
 * Checked IOException subtype for an invalid header, with an optional message.
 */
package com.quadalix.iQuran.util;

import java.io.IOException;

class InvalidHeaderException extends IOException
{
	public InvalidHeaderException()
	{
		super();
	}

	public InvalidHeaderException(String msg)
	{
		super(msg);
	}

}
