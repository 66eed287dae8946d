/*
 * Checks subview filters without a server. A filter whose only match is a property has neither a
 * default nor a fixed value, and addSubview refuses it. Matching the activity type sets the
 * default "type". A fixed value passed to the constructor replaces any default, and matchAny is
 * sent as the condition "ANY".
 */
package com.zoho.acs.api;

import com.zoho.acs.common.exception.ACSException;
import org.junit.jupiter.api.Test;

import java.util.Hashtable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ViewRulesTest
{
	@Test
	void aSubviewFilterNeedsADefaultOrAFixedValue()
	{
		ViewFilter neither = new ViewFilter();
		neither.matchProperty("prio", "high");
		ViewConfiguration conf = new ViewConfiguration(1);
		assertEquals("DefaultValue / FixedValue is not set", assertThrows(ACSException.class, () -> conf.addSubview("PRIO", neither)).getMessage());
		// The refused subview leaves the configuration's props empty.
		assertTrue(conf.getProps().isEmpty());

		ViewFilter byType = new ViewFilter();
		byType.matchActivityType("task");
		assertEquals("type", byType.getHash().get("__defvalue"));
	}

	@Test
	void aFixedValueTakesPrecedenceOverADefault() throws Exception
	{
		ViewFilter fixed = new ViewFilter("open");
		fixed.matchActivityType("task");
		// With a fixed value given, matching the activity type sets no default.
		assertNull(fixed.getHash().get("__defvalue"));

		ViewFilter both = new ViewFilter("open");
		both.matchAny();
		both.matchProperty("prio", "high", true);
		ViewConfiguration conf = new ViewConfiguration(1);
		conf.addSubview("PRIO", both);
		// The subview's table is read from props under sbvfilter and then its name, PRIO.
		Hashtable sent = (Hashtable) ((Hashtable) conf.getProps().get("sbvfilter")).get("PRIO");
		assertEquals("open", sent.get("__fixedvalue"));
		assertEquals("ANY", sent.get("__cond"));
		assertNull(sent.get("__defvalue"));
	}
}
