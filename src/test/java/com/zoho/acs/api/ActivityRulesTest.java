/*
 * Each test builds input that breaks one rule and reads the resulting ACSException message through
 * refusal, which fails unless that exception type is thrown. Messages are asserted in full where
 * their whole text is fixed by the test, and by prefix where only the start is checked. many
 * builds numbered lists one past each size limit to find the edge between refused and accepted.
 */
package com.zoho.acs.api;

import com.zoho.acs.common.exception.ACSException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that activities, comments, keys and lists are checked against before anything is sent.
 */
class ActivityRulesTest extends ServerTest
{
	private static final String USER = "1000:alice";

	/**
	 * Requires the call to throw an ACSException and returns its message for comparison.
	 */
	private static String refusal(Executable call)
	{
		return assertThrows(ACSException.class, call).getMessage();
	}

	/**
	 * Calls make with 0 to count-1 in order, so element i is built from i; an exception from make
	 * passes straight out.
	 */
	private static <T> List<T> many(int count, IntFunctionWithException<T> make) throws Exception
	{
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < count; i++)
		{
			list.add(make.apply(i));
		}
		return list;
	}

	/**
	 * Like IntFunction, but apply may throw checked exceptions, such as the ACSException an FDK
	 * constructor can raise.
	 */
	interface IntFunctionWithException<T>
	{
		T apply(int i) throws Exception;
	}

	@Test
	void activityValidationRules() throws Exception
	{
		TaskActivity noOwner = new TaskActivity(new FDK("rules", "t1"));
		noOwner.propagateByServiceRule();
		// This task has no action owner, which validate reports as "aowner not defined".
		assertEquals("aowner not defined", refusal(noOwner::validate));

		TaskActivity otherProduct = TaskActivity.of("rules", "t1");
		// Replacing the fdk with one under the crm prefix breaks the product rule; the message
		// names the type and the foreign key.
		otherProduct.setFDK(FDK.parse("crm_rules_t1"));
		assertEquals("Service violation - task : crm_rules_t1", refusal(otherProduct::validate));

		TaskActivity otherScope = TaskActivity.of("rules", "t1");
		otherScope.setLRK(new LRK("elsewhere"));
		// An LRK in a different scope from the fdk is refused, and publish runs the same check and
		// throws the same message.
		assertEquals("Scope violation - task : demo_rules_t1 <> demo_elsewhere", refusal(otherScope::validate));
		assertEquals("Scope violation - task : demo_rules_t1 <> demo_elsewhere", refusal(() -> AcsApi.Activity.publish(otherScope)));

		TaskActivity plain = TaskActivity.of("rules", "t1");
		plain.validate();
		// A valid task passes validate, which leaves "demo_rules_t1" under lrk and stamps a
		// positive time.
		assertEquals("demo_rules_t1", plain.getData().get("lrk"));
		assertTrue(plain.getTime() > 0);
	}

	@Test
	void commentValidationRules() throws Exception
	{
		TaskActivity task = TaskActivity.of("rules", "t1");
		TextComment otherProduct = new TextComment();
		otherProduct.getData().put("type", "text");
		otherProduct.getData().put("fdk", "crm_rules_c1");
		assertEquals("Service violation - text : crm_rules_c1", refusal(() -> AcsApi.Comment.post(task, otherProduct)));
		// A comment from the no-argument constructor has no type, and type is checked before fdk.
		assertEquals("type not defined", refusal(new TextComment()::validate));
		TextComment otherScope = new TextComment(new FDK("elsewhere", "c1"));
		assertTrue(refusal(() -> AcsApi.Comment.post(task, otherScope)).startsWith("Scope violation"));
		// The null comment is the second one given, and the message shows [2] along with the
		// activity key.
		assertEquals("Restore Activity Comment is null [2] activity=demo_rules_t1",
				refusal(() -> AcsApi.Activity.restore(new RestorationObject(task, new TextComment(new FDK("rules", "c1")), null))));
	}

	@Test
	void keysParseBackAndRefuseBadText() throws Exception
	{
		// Parsing splits after the product and the scope only, so entity a_b keeps its underscore
		// and the text round-trips.
		FDK fdk = FDK.parse("demo_s_a_b");
		assertEquals("s", fdk.getScopeId());
		assertEquals("a_b", fdk.getEntityId());
		assertEquals("demo_s_a_b", fdk.toString());
		assertInstanceOf(LRK.class, LRK.parse("demo_s"));
		// An empty entity id leaves just product and scope in the text.
		assertEquals("demo_s", new FDK("s", "").toString());
		assertEquals("Invalid FDK String demo", refusal(() -> FDK.parse("demo")));
		// Text with no scope part, or with nothing before its first underscore, is refused with
		// the text quoted.
		assertEquals("Invalid FDK String _s", refusal(() -> FDK.parse("_s")));
		// A blank scope for an FDK and a null one for an LRK get the same message.
		assertEquals("FDK : ScopeID can not be empty", refusal(() -> new FDK(" ")));
		assertEquals("FDK : ScopeID can not be empty", refusal(() -> new LRK(null)));
	}

	@Test
	void listLimits() throws Exception
	{
		// Each list is one past its limit: 26 fdks, 51 LRKs and 101 users; hundred cuts at the
		// last comma to leave u0 to u99.
		List<FDK> fdks = many(26, i -> new FDK("rules", "d" + i));
		List<LRK> lrks = many(51, i -> new LRK("rules" + i));
		String users = many(101, i -> "u" + i).stream().collect(Collectors.joining(","));
		String hundred = users.substring(0, users.lastIndexOf(','));

		// An empty list and a list of 26 both get the fdkList message while 25 is accepted, so 25
		// is the limit for both delete calls.
		assertTrue(refusal(() -> AcsApi.Activity.delete(new ArrayList<FDK>(), USER)).startsWith("fdkList cannot be null/empty"));
		assertTrue(refusal(() -> AcsApi.Activity.delete(fdks, USER)).startsWith("fdkList cannot be null/empty"));
		assertTrue(refusal(() -> AcsApi.Comment.delete(fdks.get(0), fdks, USER)).startsWith("fdkList cannot be null/empty"));
		assertDoesNotThrow(() -> AcsApi.Activity.delete(fdks.subList(0, 25), USER));

		// addUsers accepts 50 LRKs and 100 users; an empty users string is refused the same way as
		// 101 users.
		assertTrue(refusal(() -> AcsApi.ServiceRule.addUsers(lrks, USER)).startsWith("LRKs list cannot be null/empty"));
		assertTrue(refusal(() -> AcsApi.ServiceRule.addUsers(lrks.subList(0, 50), users)).startsWith("users cannot be null/empty"));
		assertTrue(refusal(() -> AcsApi.ServiceRule.addUsers(lrks.subList(0, 50), new String(new char[0]))).startsWith("users cannot be null/empty"));
		assertDoesNotThrow(() -> AcsApi.ServiceRule.addUsers(lrks.subList(0, 50), hundred));
		// removeUser accepts only 25 LRKs, half of what addUsers takes.
		assertTrue(refusal(() -> AcsApi.ServiceRule.removeUser(lrks.subList(0, 26), USER)).startsWith("lrks list cannot be null/empty"));
		assertTrue(refusal(() -> AcsApi.ServiceRule.removeUser(lrks.subList(0, 25), users)).startsWith("users cannot be null/empty"));
		assertDoesNotThrow(() -> AcsApi.ServiceRule.removeUser(lrks.subList(0, 25), hundred));

		LRK lrk = new LRK("rules");
		ArrayList<FDK> thousand = new ArrayList<FDK>(many(1000, i -> new FDK("rules", "p" + i)));
		// Five copies of the first key join 1000 distinct ones, and populate returns 1000 without
		// refusing, so duplicates do not count toward the limit; one new key makes 1001 and is
		// refused.
		thousand.addAll(Collections.nCopies(5, thousand.get(0)));
		assertEquals(1000, AcsApi.ServiceView.populate(lrk, USER, thousand));
		thousand.add(new FDK("rules", "one-more"));
		assertEquals("ActivityList maxsize exceeded (1000)", refusal(() -> AcsApi.ServiceView.populate(lrk, USER, thousand)));
		// An empty list is not an error and returns 0.
		assertEquals(0, AcsApi.ServiceView.populate(lrk, USER, new ArrayList<FDK>()));
	}
}
