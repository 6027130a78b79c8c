/*
 * Runs a named JavaScript function through the javax.script engine registered as JavaScript, and
 * splits script source into separate function texts. Each invoke variant takes the source as a
 * stream, string or bytes and creates a fresh engine. It binds the mapped Java objects as script
 * globals, evaluates the whole source and then calls the function by name, so nothing carries over
 * between calls. The plain variants print errors and return null, while the ThrowException
 * variants pass the checked exceptions to the caller. functionAnalysis works on text alone and
 * never runs the script.
 */
package net.sollatec.mland.common.utils.script;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JSEngine {
	/**
	 * A null stream or an empty function name returns null before any engine is built, and an
	 * empty encoding falls back to utf-8.
	 */
	public Object invokeJavaScriptFunction(InputStream jsSource,
			String encoding, String functionName, ArrayList paramList,
			HashMap objectMapping) {
		if (jsSource == null)
			return null;

		if (encoding == null || encoding.equals("")) {
			encoding = "utf-8";
		}
		if (functionName == null || functionName.equals("")) {
			return null;
		}
		Object resultObject = null;

		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		try {
			// Entries with a null or empty key or a null value are skipped. Keys must be Strings,
			// since each one is cast.
			if (objectMapping != null && !objectMapping.isEmpty()) {
				Set keySet = objectMapping.keySet();
				Iterator iterator = keySet.iterator();
				String tempKey = "";
				Object tempObject = null;
				while (iterator.hasNext()) {
					tempKey = (String) iterator.next();
					if (tempKey == null || tempKey.equals("")) {
						continue;
					} else {
						tempObject = objectMapping.get(tempKey);
						if (tempObject == null) {
							continue;
						} else {
							engine.put(tempKey, tempObject);
						}
					}
				}
			}
			InputStreamReader jsFileContent = new InputStreamReader(jsSource,
					encoding);

			// Bindings are put before eval so that top-level script code can already read them.
			// eval must come first so the function exists when it is invoked.
			engine.eval(jsFileContent);
			Invocable invocable = (Invocable) engine;
			if (paramList == null || paramList.isEmpty()) {
				// With no parameters, the function still receives one argument, the empty string,
				// rather than zero arguments.
				resultObject = invocable.invokeFunction(functionName, "");
			} else {
				resultObject = invocable.invokeFunction(functionName, paramList
						.toArray());
			}

		} catch (ScriptException se) {
			System.out.println("Script Exception");
			se.printStackTrace();
		} catch (NoSuchMethodException nsme) {
			System.out.println("nsme");
		} catch (UnsupportedEncodingException usee) {
			// An encoding name the runtime does not know is reported here and yields null.
			System.out.println("usee");
		}
		return resultObject;
	}

	/**
	 * Follows the same flow as the stream variant but evaluates the string directly, so the
	 * encoding is never applied and no encoding exception can occur. The whole source is echoed to
	 * standard output first.
	 */
	public Object invokeJavaScriptFunction(String jsSource, String encoding,
			String functionName, ArrayList paramList, HashMap objectMapping) {
		if (jsSource == null || jsSource.equals(""))
			return null;

		if (encoding == null || encoding.equals("")) {
			encoding = "utf-8";
		}
		if (functionName == null || functionName.equals("")) {
			return null;
		}
		Object resultObject = null;
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		try {
			if (objectMapping != null && !objectMapping.isEmpty()) {
				Set keySet = objectMapping.keySet();
				Iterator iterator = keySet.iterator();
				String tempKey = "";
				Object tempObject = null;
				while (iterator.hasNext()) {
					tempKey = (String) iterator.next();
					if (tempKey == null || tempKey.equals("")) {
						continue;
					} else {
						tempObject = objectMapping.get(tempKey);
						if (tempObject == null) {
							continue;
						} else {
							engine.put(tempKey, tempObject);
						}
					}
				}
			}
			System.out.println(jsSource);
			engine.eval(jsSource);

			Invocable invocable = (Invocable) engine;
			if (paramList == null || paramList.isEmpty()) {
				resultObject = invocable.invokeFunction(functionName, "");
			} else {
				resultObject = invocable.invokeFunction(functionName, paramList
						.toArray());
			}

		} catch (ScriptException se) {
			System.out.println("Script Exception");
			se.printStackTrace();
		} catch (NoSuchMethodException nsme) {
			System.out.println("nsme");
		}
		return resultObject;
	}

	/**
	 * Takes the same steps as the stream variant of invokeJavaScriptFunction, but script,
	 * missing-function and encoding errors propagate to the caller instead of returning null.
	 */
	public Object invokeJavaScriptFunctionThrowException(InputStream jsSource,
			String encoding, String functionName, ArrayList paramList,
			HashMap objectMapping) throws ScriptException,
			NoSuchMethodException, UnsupportedEncodingException {
		if (jsSource == null)
			return null;

		if (encoding == null || encoding.equals("")) {
			encoding = "utf-8";
		}
		if (functionName == null || functionName.equals("")) {
			return null;
		}

		Object resultObject = null;
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");

		if (objectMapping != null && !objectMapping.isEmpty()) {
			Set keySet = objectMapping.keySet();
			Iterator iterator = keySet.iterator();
			String tempKey = "";
			Object tempObject = null;
			while (iterator.hasNext()) {
				tempKey = (String) iterator.next();
				if (tempKey == null || tempKey.equals("")) {
					continue;
				} else {
					tempObject = objectMapping.get(tempKey);
					if (tempObject == null) {
						continue;
					} else {
						engine.put(tempKey, tempObject);
					}
				}
			}
		}
		InputStreamReader jsFileContent = new InputStreamReader(jsSource,
				encoding);

		engine.eval(jsFileContent);
		Invocable invocable = (Invocable) engine;
		if (paramList == null || paramList.isEmpty()) {
			resultObject = invocable.invokeFunction(functionName, "");
		} else {
			resultObject = invocable.invokeFunction(functionName, paramList
					.toArray());
		}

		return resultObject;
	}

	/**
	 * String-source counterpart: errors propagate, and the source is printed before evaluation.
	 */
	public Object invokeJavaScriptFunctionThrowException(String jsSource,
			String encoding, String functionName, ArrayList paramList,
			HashMap objectMapping) throws ScriptException, NoSuchMethodException {
		if (jsSource == null || jsSource.equals(""))
			return null;

		if (encoding == null || encoding.equals("")) {
			encoding = "utf-8";
		}
		if (functionName == null || functionName.equals("")) {
			return null;
		}
		Object resultObject = null;
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		if (objectMapping != null && !objectMapping.isEmpty()) {
			Set keySet = objectMapping.keySet();
			Iterator iterator = keySet.iterator();
			String tempKey = "";
			Object tempObject = null;
			while (iterator.hasNext()) {
				tempKey = (String) iterator.next();
				if (tempKey == null || tempKey.equals("")) {
					continue;
				} else {
					tempObject = objectMapping.get(tempKey);
					if (tempObject == null) {
						continue;
					} else {
						engine.put(tempKey, tempObject);
					}
				}
			}
		}

		System.out.println(jsSource);
		engine.eval(jsSource);

		Invocable invocable = (Invocable) engine;
		if (paramList == null || paramList.isEmpty()) {
			resultObject = invocable.invokeFunction(functionName, "");
		} else {
			resultObject = invocable.invokeFunction(functionName, paramList
					.toArray());
		}

		return resultObject;
	}

	/**
	 * Decodes the bytes with the given encoding before the emptiness check, so an empty array
	 * returns null.
	 */
	public Object invokeJavaScriptFunctionThrowException(byte[] sourceBytes,
			String encoding, String functionName, ArrayList paramList,
			HashMap objectMapping) throws ScriptException,
			NoSuchMethodException, UnsupportedEncodingException {
		if (encoding == null || encoding.equals("")) {
			encoding = "utf-8";
		}
		String jsSource = new String(sourceBytes, encoding);
		if (jsSource == null || jsSource.equals(""))
			return null;

		if (functionName == null || functionName.equals("")) {
			return null;
		}
		Object resultObject = null;
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		if (objectMapping != null && !objectMapping.isEmpty()) {
			Set keySet = objectMapping.keySet();
			Iterator iterator = keySet.iterator();
			String tempKey = "";
			Object tempObject = null;
			while (iterator.hasNext()) {
				tempKey = (String) iterator.next();
				if (tempKey == null || tempKey.equals("")) {
					continue;
				} else {
					tempObject = objectMapping.get(tempKey);
					if (tempObject == null) {
						continue;
					} else {
						engine.put(tempKey, tempObject);
					}
				}
			}
		}

		engine.eval(jsSource);

		Invocable invocable = (Invocable) engine;
		if (paramList == null || paramList.isEmpty()) {
			resultObject = invocable.invokeFunction(functionName, "");
		} else {
			resultObject = invocable.invokeFunction(functionName, paramList
					.toArray());
		}

		return resultObject;
	}

	/**
	 * Finds each function declaration in order and stores its text keyed by name, so a later
	 * function with the same name replaces the earlier entry. Returns null for no bytes or an
	 * unknown encoding.
	 */
	public HashMap<String, byte[]> functionAnalysis(byte[] sourceBytes,
			String encoding) {
		if (sourceBytes == null || sourceBytes.length <= 0)
			return null;
		if (encoding == null || encoding.equals("")) {
			encoding = "utf-8";
		}
		HashMap<String, byte[]> functionMapping = new HashMap<String, byte[]>();
		String source = "";
		try {
			source = new String(sourceBytes, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		String functionName = "";
		String paramsList = "";
		String functionBlock = "";
		int count = 0;
		int index = 0;
		while (source.indexOf("function") != -1) {
			// Anything before the declaration, such as a top-level call, is passed over.
			source = source.substring(source.indexOf("function"));
			// The name is the text between the keyword and the first opening parenthesis, and the
			// parameters are the text up to the first closing one.
			functionName = source.substring(source.indexOf("function"), source
					.indexOf("("));
			functionName = functionName.replaceFirst("function", "").trim();
			paramsList = source.substring(
					source.indexOf("(") + 1,
					source.indexOf(")")
					);
			functionBlock = source.substring(
					source.indexOf("{") + 1, source.length()
					);
			// index tracks the absolute position in source reached by the brace walk, starting
			// just past the body's opening brace.
			index = (source.indexOf("{") + 1);
			count = 1;
			int leftToken = 0;
			int rightToken = 0;
			int tempIndex = 0;
			boolean flag = false;
			// walk braces until the function body's opening brace is balanced
			while (count > 0) {
				leftToken = functionBlock.indexOf("{");
				rightToken = functionBlock.indexOf("}");

				// When no opening brace remains, the closing brace's position is used for both, so
				// the comparison picks it and decrements count.
				leftToken = (leftToken == -1) ? rightToken : leftToken;
				// No closing brace left means the body never balances, so the walk stops and the
				// functions found so far are returned.
				if (rightToken == -1) {
					flag = false;
					break;
				}
				count = (leftToken < rightToken) ? (count + 1) : (count - 1);

				tempIndex = (leftToken < rightToken) ? (leftToken + 1)
						: (rightToken + 1);
				// Example: for function a(x){if(x){return 1;}} the walk starts at 14. index then
				// moves to 20, 30 and 31, each just past the inner {, the inner } and the outer }.
				index += tempIndex;
				functionBlock = functionBlock.substring(tempIndex,
						functionBlock.length());
				flag = true;
			}
			if (!flag) {
				source = source.substring(source.indexOf("function"), source
						.length());
				return functionMapping;
			}
			// Cuts from the opening brace to just past its match, here {if(x){return 1;}}. It then
			// rebuilds the header with single spaces and adds a trailing space.
			functionBlock = source.substring(source.indexOf("{"), index);
			functionBlock = "function " + functionName + " (" + paramsList
					+ ") " + functionBlock + " ";
			// stored in the encoding the source was read with
			functionMapping.put(functionName, functionBlock.getBytes(java.nio.charset.Charset.forName(encoding)));
			// Stops when the closing brace ends the source; otherwise skips the one character
			// after it and searches the rest.
			if ((index + 1) > source.length())
				return functionMapping;
			source = source.substring(index + 1, source.length());
		}

		return functionMapping;
	}
}
