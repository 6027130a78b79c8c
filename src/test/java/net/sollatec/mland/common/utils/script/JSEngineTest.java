/*
 * Runs JSEngine's overloads on a two-function script, passing arguments as a list and binding Java
 * objects by name into the script. The non-throwing variants give null on failure, while the
 * ThrowException variants propagate the exception. functionAnalysis splits a script into one
 * normalized source per function.
 */
package net.sollatec.mland.common.utils.script;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.script.ScriptException;

import org.junit.Test;

public class JSEngineTest {

	/**
	 * total returns a*10+b when a>b and otherwise a+b plus the bound rate: arguments 1,2 give
	 * 1+2+100 = 103, and 5,2 give 52 without touching rate.
	 */
	static final String SCRIPT = "function total(a, b) { if (a > b) { return a * 10 + b; } return a + b + rate.get(); }\n"
			+ "function greet(x) { return 'hi' + x; }";

	JSEngine engine = new JSEngine();

	static ArrayList<Object> params(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	static HashMap<String, Object> bound() {
		HashMap<String, Object> objects = new HashMap<String, Object>();
		// Bound under the name rate, on which the script calls get().
		objects.put("rate", new java.util.concurrent.atomic.AtomicInteger(100));
		return objects;
	}

	static double number(Object result) {
		// Any Number result is compared as a double.
		return ((Number) result).doubleValue();
	}

	@Test
	public void everyOverloadCallsTheFunction() throws Exception {
		byte[] bytes = SCRIPT.getBytes("UTF-8");
		assertEquals(103.0, number(engine.invokeJavaScriptFunction(new ByteArrayInputStream(bytes), "utf-8", "total", params(1, 2), bound())), 0);
		// Empty and null encodings are both accepted, as this call and the next one show.
		assertEquals(52.0, number(engine.invokeJavaScriptFunction(SCRIPT, "", "total", params(5, 2), bound())), 0);
		assertEquals(103.0, number(engine.invokeJavaScriptFunctionThrowException(new ByteArrayInputStream(bytes), null, "total", params(1, 2), bound())), 0);
		assertEquals(103.0, number(engine.invokeJavaScriptFunctionThrowException(SCRIPT, "utf-8", "total", params(1, 2), bound())), 0);
		assertEquals("hi", engine.invokeJavaScriptFunctionThrowException(bytes, "utf-8", "greet", null, null));
	}

	@Test
	public void failuresGiveNullOrThrow() throws Exception {
		// A missing function, a syntax error, an empty name and a null script all yield null here,
		// while the throwing variant raises NoSuchMethodException or ScriptException.
		assertNull(engine.invokeJavaScriptFunction(SCRIPT, "utf-8", "missing", null, null));
		assertNull(engine.invokeJavaScriptFunction("function (", "utf-8", "f", null, null));
		assertNull(engine.invokeJavaScriptFunction(SCRIPT, "utf-8", "", null, null));
		assertNull(engine.invokeJavaScriptFunction((String) null, "utf-8", "total", null, null));
		try {
			engine.invokeJavaScriptFunctionThrowException(SCRIPT, "utf-8", "missing", null, null);
			fail();
		} catch (NoSuchMethodException expected) {
		}
		try {
			engine.invokeJavaScriptFunctionThrowException("function (", "utf-8", "f", null, null);
			fail();
		} catch (ScriptException expected) {
		}
	}

	@Test
	public void functionAnalysisSplitsFunctionsWithNestedBraces() throws Exception {
		HashMap<String, byte[]> functions = engine.functionAnalysis(SCRIPT.getBytes("UTF-8"), "utf-8");
		assertEquals(2, functions.size());
		// Each entry is re-spaced as function, name, space, parameters and body, ending in a
		// space; the inner braces of the if stay inside total.
		assertEquals("function total (a, b) { if (a > b) { return a * 10 + b; } return a + b + rate.get(); } ", new String(functions.get("total")));
		assertEquals("function greet (x) { return 'hi' + x; } ", new String(functions.get("greet")));
		// Unbalanced braces produce no entry.
		assertEquals(0, engine.functionAnalysis("function a(){ { }".getBytes(), "").size());
		// Top-level code before the function is dropped.
		assertEquals("function a (x) { return x; } ", new String(engine.functionAnalysis("init(1); function a(x){ return x; }".getBytes(), "").get("a")));
		// Empty input gives null rather than an empty map.
		assertNull(engine.functionAnalysis(new byte[0], "utf-8"));
	}
}
