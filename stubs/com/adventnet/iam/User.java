package com.adventnet.iam;

/**
 * Stand-in for the sign-in service's signed-in user, which is also its ticket.
 */
public class User implements Ticket
{
	private long zuid;
	private String ticket;

	User(long zuid, String ticket)
	{
		this.zuid = zuid;
		this.ticket = ticket;
	}

	public long getZUID()
	{
		return zuid;
	}

	public String getTicket()
	{
		return ticket;
	}
}
