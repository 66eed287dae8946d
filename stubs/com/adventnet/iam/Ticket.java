package com.adventnet.iam;

/**
 * Stand-in for the sign-in service's ticket.
 */
public interface Ticket
{
	String getTicket();
}
