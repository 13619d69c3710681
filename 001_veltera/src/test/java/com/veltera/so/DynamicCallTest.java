/*
 * Calls native functions by name through DynamicCall with the standard C convention, passing
 * alphanumeric items and Java numbers. It checks return values, writes into item memory, library
 * open and unload, and the error for an unknown function.
 */
package com.veltera.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.PicX;
import com.veltera.types.Pic9Comp_5;

/**
 * The surefire settings put libdyncall.so and the test library libvtest.so on the library paths,
 * and list libvtest.so in veltera.shared_library_list.
 */
public class DynamicCallTest {
	private static PicX item(String text) {
		byte[] memory = text.getBytes();
		return Factory.getVarAlphanum(memory, 0, memory.length, false, null, null, null, "ARG", false, false);
	}

	private static String call(String name, Object... args) {
		return new DynamicCall(name, DynamicCall.STDC_CALL_CONV).call(args).toString();
	}

	@Test
	public void callsCFunctionsByName() {
		// The item is raw bytes, so the string carries its own terminating NUL; the length comes
		// back as a Pic9Comp_5.
		Object ret = new DynamicCall("strlen", DynamicCall.STDC_CALL_CONV).call(new Object[] {item("hello\0")});
		assertTrue(ret instanceof Pic9Comp_5);
		assertEquals("5", ret.toString());
		assertEquals("7", call("abs", -7));
	}

	@Test
	public void writesOfTheFunctionLandInTheItem() {
		PicX arg = item("xxxxx");
		// memset fills the item's own bytes, so only the first three of the five change.
		call("memset", arg, (int) 'A', 3L);
		assertEquals("AAAxx", arg.toString());
	}

	@Test
	public void librariesOpenFromTheListByNameAndByOpenAndLoad() {
		assertEquals("42", call("vlist"));
		assertEquals("42", new DynamicCall("vtest", DynamicCall.STDC_CALL_CONV).openAndLoad(new Object[] {6, 7}).toString());
		assertTrue(DynamicCall.open("libm.so.6"));
		// A second unload of the same library returns a non-empty string.
		assertEquals("", DynamicCall.unload("libm.so.6"));
		assertNotEquals("", DynamicCall.unload("libm.so.6"));
	}

	@Test
	public void unknownFunctionIsError2() {
		try {
			call("no_such_function_anywhere", 1);
			fail();
		} catch (VelteraRuntimeException e) {
			assertEquals("Runtime error 2: no_such_function_anywhere", e.getMessage());
		}
	}
}
